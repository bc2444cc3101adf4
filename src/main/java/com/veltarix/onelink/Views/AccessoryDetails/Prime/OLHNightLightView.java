/*
 * Presents a night light editor with a color wheel, a color preview oval, a brightness slider, on
 * and auto mode switches and a reset-to-white button. Each user change is reported to the delegate
 * through nightLightConfigChanged, with only the changed arguments non-null and the rest passed as
 * null. setAccessory posts reloadUI to the handler, which copies the accessory's brightness,
 * hue/saturation, on and auto brightness values into the controls. While that reload runs,
 * isUpdatingUI and a detached wheel delegate keep the loaded values from being sent back to the
 * delegate as if the user had changed them.
 */
package com.veltarix.onelink.Views.AccessoryDetails.Prime;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.veltarix.onelink.R;
import com.veltarix.onelink.core.helpers.ClassExtensions.OneLinkColor;
import com.veltarix.onelink.core.helpers.ThirdParty.ColorPicker.ColorPicker;
import com.veltarix.onelink.core.helpers.ThirdParty.ColorPicker.ColorPickerDelegate;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.models.OneLinkCharacteristicMapping;
import com.veltarix.onelink.utils.OLHAutoResizeTextView;
import com.veltarix.onelink.utils.OLHButton;
import com.veltarix.onelink.utils.OLHFont;
import com.veltarix.onelink.utils.OLHTextView;

/**
 * A class which presents a color wheel and in app observable color wheel
 */

public class OLHNightLightView
        extends RelativeLayout
        implements ColorPickerDelegate
{
    Context mContext;

    // Properties
    public OLHNightLightConfigDelegate delegate;
    /**
     * True only while reloadUI runs, so the switch and slider listeners skip reporting values that
     * were set by code rather than by the user.
     */
    private boolean isUpdatingUI = false;
    OLHAutoResizeTextView titleLabel;
    OLHAutoResizeTextView descriptionLabel;
    OLHTextView nightLightLabel;
    SwitchCompat nightLightSwitch;
    SeekBar lightBrightnessSlider;
    RelativeLayout colorPreviewView;
    RelativeLayout colorPickerRootView;
    RelativeLayout brightnessSliderView;
    RelativeLayout backgroundTapView;
    OLHTextView autoModeLabel;
    SwitchCompat autoModeSwitch;
    OLHButton whiteColorButton;
    private OneLinkAccessoryDataModel accessory;
    Handler uiHandler;
    ColorPicker colorPickerWheel;

    /**
     * Runs even during a reload, so a loaded auto mode value also hides or shows the brightness
     * slider, but the delegate only hears of user toggles, receiving just the autoMode argument.
     */
    CompoundButton.OnCheckedChangeListener autoModeSwitchValueChanged = (compoundButton, isChecked) -> {
        animateBrightnessSliderView(autoModeSwitch.isChecked());

        if (delegate != null && isUpdatingUI == false) {
            delegate.nightLightConfigChanged(null, null, null, null, autoModeSwitch.isChecked());
        }
    };
    /**
     * Reports only the on/off argument, and only for user toggles.
     */
    CompoundButton.OnCheckedChangeListener nightLightModeValueChanged = (compoundButton, isChecked) -> {
        if (delegate != null && !isUpdatingUI) {
            delegate.nightLightConfigChanged(null, null, null, nightLightSwitch.isChecked(), null);
        }
    };
    /**
     * Brightness is sent once, when the finger lifts, not on every progress step.
     */
    SeekBar.OnSeekBarChangeListener brightnessLevelChanged = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The slider stores brightness minus 15, so progress 50 is sent as brightness 65, and
            // reloadUI applies the reverse offset.
            if (delegate != null && isUpdatingUI == false) {
                /*
                Add 15 to progress for actual brightness value
                 */
                int brightness = lightBrightnessSlider.getProgress() + 15;
                Log.d(OLHNightLightView.class.getName(), "Brightness: " + brightness);
                delegate.nightLightConfigChanged(null, null, brightness, null, null);
            }
        }
    };
    /**
     * White is sent as hue 0 and saturation 0. The wheel and preview are set to white before the
     * delegate call, and this listener does not check isUpdatingUI.
     */
    View.OnClickListener whiteButtonColorPressed = view -> {
        colorPickerWheel.setColor(Color.WHITE);
        drawColorOval(Color.WHITE);
        if (delegate != null) {
            delegate.nightLightConfigChanged(0, 0, null, null, null);
        }
    };

    /**
     * By default the view fills its parent's width and wraps its content's height.
     */
    public OLHNightLightView(Context context) {
        this(context, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public OLHNightLightView(Context context, RelativeLayout.LayoutParams rootViewLayoutParams) {
        super(context);
        mContext = context;
        // The Handler is bound to the looper of the thread that runs the constructor, and reloads
        // and preview redraws are posted to it.
        uiHandler = new Handler();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View view = inflater.inflate(R.layout.olh_night_light_view, this, true);
            // The given params are applied to this root view after inflation.
            this.setLayoutParams(rootViewLayoutParams);

            titleLabel = (OLHAutoResizeTextView) view.findViewById(R.id.titleLabel);
            descriptionLabel = (OLHAutoResizeTextView) view.findViewById(R.id.descriptionLabel);
            nightLightLabel = (OLHTextView) view.findViewById(R.id.nightLightLabel);
            nightLightSwitch = (SwitchCompat) view.findViewById(R.id.nightLightSwitch);
            lightBrightnessSlider = (SeekBar) view.findViewById(R.id.lightBrightnessSlider);
            colorPreviewView = (RelativeLayout) view.findViewById(R.id.colorPreviewView);
            colorPickerRootView = (RelativeLayout) view.findViewById(R.id.colorPickerRootView);
            brightnessSliderView = (RelativeLayout) view.findViewById(R.id.brightnessSliderView);
            backgroundTapView = (RelativeLayout) view.findViewById(R.id.backgroundTapView);
            autoModeLabel = (OLHTextView) view.findViewById(R.id.autoModeLabel);
            autoModeSwitch = (SwitchCompat) view.findViewById(R.id.autoModeSwitch);
            whiteColorButton = (OLHButton) view.findViewById(R.id.whiteColorButton);

            nightLightSwitch.setOnCheckedChangeListener(nightLightModeValueChanged);
            autoModeSwitch.setOnCheckedChangeListener(autoModeSwitchValueChanged);
            lightBrightnessSlider.setOnSeekBarChangeListener(brightnessLevelChanged);

            whiteColorButton.setOnClickListener(whiteButtonColorPressed);
            backgroundTapView.setOnClickListener(v -> {
                if (delegate != null) {
                    delegate.dismissAreaTapped();
                }
            });
            titleLabel.setCustomFont(OLHFont.nightlightTitleText());
            titleLabel.setTextColor(OneLinkColor.oneLinkBlack);

            titleLabel.setText(R.string.ADJUST_NIGHTLIGHT);
            descriptionLabel.setCustomFont(OLHFont.nightlightMainText());
            descriptionLabel.setTextColor(OneLinkColor.oneLinkGreyText);
            descriptionLabel.setText(R.string.CUSTOMIZE_NIGHTLIGHT);

            nightLightLabel.setCustomFont(OLHFont.nightlightLabelText());
            nightLightLabel.setTextColor(OneLinkColor.oneLinkDarkGrey);
            nightLightLabel.setText(R.string.NIGHT_LIGHT_ON);

            // The wheel is created in code and added to fill colorPickerRootView. Setting its
            // delegate to this routes drag updates to colorWheelDidChangeColor and final picks to
            // colorWheelColorPicked.
            colorPickerWheel = new ColorPicker(mContext);
            colorPickerWheel.setEnabled(true);
            colorPickerWheel.delegate = this;
            colorPickerRootView.addView(colorPickerWheel, -1, -1);
            RelativeLayout.LayoutParams rgbColorPickerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rgbColorPickerParams.setMargins(0, 0, 0, 0);
            colorPickerWheel.setLayoutParams(rgbColorPickerParams);

            colorPreviewView.setEnabled(true);
            // The preview starts with whatever color the new wheel reports.
            drawColorOval(colorPickerWheel.getColor());
            autoModeLabel.setCustomFont(OLHFont.nightlightLabelText());
            autoModeLabel.setTextColor(OneLinkColor.oneLinkDarkGrey);
            autoModeLabel.setText(R.string.AUTO_MODE);

            whiteColorButton.setText(R.string.RESET);
            whiteColorButton.setTextColor(OneLinkColor.oneLinkBlack);
            whiteColorButton.setCustomFont(OLHFont.nightlightResetText());
        }
    }

    /**
     * The reload is posted rather than run directly, so the controls update on the handler's
     * thread after this call returns.
     */
    public void setAccessory(OneLinkAccessoryDataModel accessory) {
        this.accessory = accessory;
        if (uiHandler != null) {
            uiHandler.post(this::reloadUI);
        }
    }

    /*************************************************************************/
    // pragma mark - Data Management
    /*************************************************************************/

    private void reloadUI() {
        // Set before any setChecked or setProgress call, because those calls fire their listeners
        // synchronously.
        isUpdatingUI = true;

        if (accessory != null) {
            // The wheel delegate is detached for the reload and restored at the end, but only
            // inside this accessory branch.
            colorPickerWheel.delegate = null;
            // Load the light brightness
            Object brightness = accessory.getCharacteristicValue(OneLinkCharacteristicMapping.brightness);
            if (brightness != null) {
                // Reverses the slider's +15 offset and clamps at zero. For example, brightness 65
                // gives progress 50, and brightness 10 gives max(-5, 0) = 0. A value whose text is
                // not a decimal integer makes Integer.valueOf throw.
                lightBrightnessSlider.setProgress(Math.max(Integer.valueOf(brightness.toString()) - 15, 0));
            }

            // Load the hue saturation data
            Object _hueSaturation = accessory.getCharacteristicValue(OneLinkCharacteristicMapping.hueSaturation);
            // Only a six-character value is parsed. Anything else falls to the white branch. For
            // example, "6400B4" splits into saturation 0x64 = 100 and hue 0x00B4 = 180.
            if (_hueSaturation != null && _hueSaturation.toString().length() == 6) {
                String hsString = _hueSaturation.toString();
                // First two hex digits are the saturation, last four the hue
                String saturationString = hsString.substring(0, 2);
                String hueString = hsString.substring(2, 6);
                Log.d("View", hueString + ", " + saturationString);
                Long hue = Long.parseLong(hueString, 16);
                Long saturation = Long.parseLong(saturationString, 16);

                // Hue is used in degrees, and saturation is scaled from 0 to 100 down to 0.0 to
                // 1.0, with value fixed at full. Hue 180 with saturation 100 gives [180, 1.0,
                // 1.0], which HSVToColor turns into opaque cyan. Only the preview oval is redrawn
                // here, not the wheel.
                float[] hsv = {(float) hue, (float) saturation / 100, 1.0f};

                int color = Color.HSVToColor(0xff, hsv);

                drawColorOval(color);
            } else {
                // White will be LED set to pure white
                colorPickerWheel.setColor(Color.WHITE);
                // In this branch the wheel and its background are set to white, but the preview
                // oval is not redrawn.
                colorPickerWheel.setBackgroundColor(Color.WHITE);
            }

            // bulb should be on or off
            Object _bulbOn = accessory.getCharacteristicValue(OneLinkCharacteristicMapping.lightOn);
            if (_bulbOn != null) {
                // Boolean.valueOf is true only for the text "true", ignoring case, so any other
                // value turns the switch off.
                Boolean bulbOn = Boolean.valueOf(_bulbOn.toString());
                nightLightSwitch.setChecked(bulbOn);
            }

            // is auto brightness on?
            Object _autoBrightness = accessory.getCharacteristicValue(OneLinkCharacteristicMapping.autoBrightness);
            if (_autoBrightness != null) {
                Boolean autoBrightness = Boolean.valueOf(_autoBrightness.toString());
                autoModeSwitch.setChecked(autoBrightness);
            }
            colorPickerWheel.delegate = this;
        }

        // Cleared after all controls are set, so later user changes reach the delegate again.
        isUpdatingUI = false;
    }

    /**
     * Draws the oval shape filled with the given color as the background of the color preview view.
     */
    private void drawColorOval(int color) {
        GradientDrawable ovalShape = (GradientDrawable) getResources().getDrawable(R.drawable.oval_shape);
        ovalShape.setColor(color);
        colorPreviewView.setBackground(ovalShape);
    }

    /*************************************************************************/
    // pragma mark - ColorPickerDelegate Methods
    /*************************************************************************/

    @Override
    public void colorWheelDidChangeColor(int newColor) {
        // Drag updates only redraw the preview, posted to the handler, and are never sent to the
        // delegate.
        uiHandler.post(() -> drawColorOval(newColor));
    }

    @Override
    public void colorWheelColorPicked(int newColor) {
        // Only the final pick is reported. Hue is truncated to whole degrees, and saturation is
        // scaled to 0 to 100 and truncated. For example, pure red gives HSV [0, 1.0, 1.0], which
        // is sent as hue 0 and saturation 100. This matches the division by 100 in reloadUI.
        if (delegate != null) {
            // Reminder: saturation is between 0.0 and 1.0, apply multiplier of 100 for range 0 to 100
            // Pass back three nil object to not update except hue and saturation values
            float[] hsv = new float[3];
            Color.colorToHSV(newColor, hsv);
            int calculatedHue = (int) hsv[0];
            int calculatedSaturation = (int) (hsv[1] * 100);

            delegate.nightLightConfigChanged(calculatedHue, calculatedSaturation, null, null, null);
        }
    }

    /*************************************************************************/
    // pragma mark - User Interaction Methods
    /*************************************************************************/

    private void animateBrightnessSliderView(boolean hide) {
        // When hide is true, which means auto mode is on, the description switches to the auto
        // mode text. The slider becomes GONE, so it takes no layout space.
        if (hide) {
            descriptionLabel.setText(R.string.AUTO_MODE_DESCRIPTION);
        } else {
            descriptionLabel.setText(R.string.CUSTOMIZE_NIGHTLIGHT);
        }
        brightnessSliderView.setVisibility(hide ? RelativeLayout.GONE : RelativeLayout.VISIBLE);
    }
}
