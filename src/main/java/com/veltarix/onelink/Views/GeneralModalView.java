/*
 * Builds a white modal panel in code for firmware-update, test-confirmation and plain text
 * prompts. It holds a top icon, a title, a body, firmware version labels, an accessory row and a
 * bottom button bar. The three-argument constructor creates every child view, takes the style from
 * the given type and calls setupStyle, which places the children with RelativeLayout rules, sets
 * up the buttons and ends in setupProgressViews. setupValues must be called afterwards to fill in
 * text for each type and report firmware UI state to FirmwareManager. A java.util.Timer ticks the
 * progress bar once per second for the downloading and updating types; it is stopped before either
 * button callback runs, and it is paused on window detach and resumed on attach.
 */
package com.veltarix.onelink.Views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltarix.onelink.Managers.FirmwareManager;
import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.R;
import com.veltarix.onelink.activities.GeneralModalViewController;
import com.veltarix.onelink.activities.ModalActionHandler;
import com.veltarix.onelink.core.helpers.ClassExtensions.OneLinkColor;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.models.OneLinkHomeDataModel;
import com.veltarix.onelink.utils.MeasureUtils;
import com.veltarix.onelink.utils.OLHButton;
import com.veltarix.onelink.utils.OLHFont;

import java.util.Timer;
import java.util.TimerTask;

public class GeneralModalView extends RelativeLayout {
    private static String LOG_TAG = GeneralModalView.class.getSimpleName();
    TextView mainLabel, subLabel, progressViewMainLabel, progressViewSubLabel, firmwareVersionMainLabel, firmwareVersionSubLabel, accessoryRoomLabel;
    OLHButton OKButton, cancelButton;
    LinearLayout buttonContainer;
    ImageView topIcon, accessoryImageView;
    FrameLayout grayLine;
    ProgressBar progressView;
    String modalText;
    /**
     * Callbacks supplied by the owner. When a handler is null, clicking its button does nothing at
     * all, and the progress timer is not stopped either.
     */
    public ModalActionHandler cancel, continueSelected;
    /**
     * Null whenever no tick is scheduled; the lifecycle and timer methods test this field to learn
     * whether a timer is running.
     */
    Timer progressViewTimer;
    Context mContext;
    public GeneralModalViewController.GeneralModalViewType type;
    GeneralModalViewController.GeneralModalViewStyle style;
    /**
     * True only for the four image styles; set once in the constructor and read by setupStyle to
     * show and place the top icon.
     */
    boolean isImageVisible;
    /**
     * Set on detach when a timer was running, so that the next attach starts a fresh one.
     */
    boolean restartTimerOnAttach;

    /**
     * Sets only the default style and type and keeps the context. It creates no child views, so
     * setupStyle and setupValues need an instance built by the three-argument constructor.
     */
    public GeneralModalView(@NonNull Context context) {
        super(context);
        style = GeneralModalViewController.GeneralModalViewStyle.OKOnly;
        type = GeneralModalViewController.GeneralModalViewType.firmwareCheck;
        isImageVisible = false;
        mContext = context;
    }

    public GeneralModalView(@NonNull Context context, GeneralModalViewController.GeneralModalViewType genericType, String label) {
        super(context);
        style = GeneralModalViewController.GeneralModalViewStyle.OKOnly;
        type = GeneralModalViewController.GeneralModalViewType.firmwareCheck;
        isImageVisible = false;
        mContext = context;
        mainLabel = new TextView(mContext);
        // Generated ids let RelativeLayout rules such as BELOW and ABOVE name sibling views.
        // progressView gets none because no rule anchors to it.
        mainLabel.setId(View.generateViewId());
        subLabel = new TextView(mContext);
        subLabel.setId(View.generateViewId());
        OKButton = new OLHButton(mContext);
        OKButton.setId(View.generateViewId());
        cancelButton = new OLHButton(mContext);
        cancelButton.setId(View.generateViewId());
        grayLine = new FrameLayout(mContext);
        grayLine.setId(View.generateViewId());
        progressView = new ProgressBar(mContext);
        progressViewMainLabel = new TextView(mContext);
        progressViewMainLabel.setId(View.generateViewId());
        progressViewSubLabel = new TextView(mContext);
        progressViewSubLabel.setId(View.generateViewId());
        topIcon = new ImageView(mContext);
        topIcon.setId(View.generateViewId());
        buttonContainer = new LinearLayout(mContext);
        buttonContainer.setId(View.generateViewId());
        buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
        firmwareVersionMainLabel = new TextView(mContext);
        firmwareVersionMainLabel.setId(View.generateViewId());
        firmwareVersionSubLabel = new TextView(mContext);
        firmwareVersionSubLabel.setId(View.generateViewId());
        accessoryImageView = new ImageView(mContext);
        accessoryImageView.setId(View.generateViewId());
        accessoryRoomLabel = new TextView(mContext);
        accessoryRoomLabel.setId(View.generateViewId());

        // The defaults assigned above are replaced here because setupStyle reads both type and
        // style.
        type = genericType;
        style = type.getStyle();
        modalText = label;
        // Four styles show the top icon; every other style leaves it GONE so it takes no space.
        isImageVisible = style == GeneralModalViewController.GeneralModalViewStyle.OKCancelWithImage || style == GeneralModalViewController.GeneralModalViewStyle.OKOnlyWithImage || style == GeneralModalViewController.GeneralModalViewStyle.allUIItems || style == GeneralModalViewController.GeneralModalViewStyle.allUIItemsSingleButton;
        // Builds the layout now, but no text is set until setupValues runs.
        setupStyle();
    }

    void setupStyle() {
        //Custom sets
        setBackgroundColor(Color.WHITE);

        //Add on parent view
        addView(topIcon);
        // Children added later draw above earlier ones where they overlap.
        addView(mainLabel);
        addView(subLabel);
        addView(progressView);
        addView(progressViewMainLabel);
        addView(progressViewSubLabel);
        addView(grayLine);
        addView(firmwareVersionMainLabel);
        addView(firmwareVersionSubLabel);
        addView(buttonContainer);

        //Add on parent extra views
        buttonContainer.addView(OKButton);
        // Both buttons are always added; setupButtons or the no-button branch below decides which
        // ones are seen.
        buttonContainer.addView(cancelButton);
        int xPadding = MeasureUtils.getPixelsFromDp(24);

        //Setup layout
        topIcon.setVisibility(isImageVisible ? View.VISIBLE : View.GONE);
        // Layout params are only needed when the icon shows, because a GONE view takes no space.
        if(isImageVisible) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MeasureUtils.getPixelsFromDp(50), MeasureUtils.getPixelsFromDp(50));
            params.setMargins(0, MeasureUtils.getPixelsFromDp(24), 0, 0);
            params.addRule(ALIGN_PARENT_TOP);
            params.addRule(CENTER_HORIZONTAL);
            topIcon.setLayoutParams(params);
        }

        // Picks the icon by type: check-for-update, a green checkmark for the three success-like
        // types, an error icon, or the Bluetooth header for every other type.
        switch(type) {
            case firmwareCheck:
                topIcon.setImageResource(R.drawable.ota_check_for_update);
                break;
            case firmwareUpToDate:
            case firmwareUpdateSuccess:
            case testConfirmation:
                topIcon.setImageResource(R.drawable.checkmark_green_circle);
                break;
            case firmwareError:
                topIcon.setImageResource(R.drawable.icon_update_status_error);
                break;
            default:
                topIcon.setImageResource(R.drawable.bluetooth_header_icon);
                break;
        }

        setupLabel(mainLabel, true);

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Places the title 24dp below the icon with 24dp side padding; the body follows 4dp below
        // the title with the same padding.
        params1.setMargins(xPadding, MeasureUtils.getPixelsFromDp(24), xPadding, 0);
        params1.addRule(RelativeLayout.BELOW, topIcon.getId());
        mainLabel.setLayoutParams(params1);

        setupLabel(subLabel, false);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.setMargins(xPadding, MeasureUtils.getPixelsFromDp(4), xPadding, 0);
        params2.addRule(RelativeLayout.BELOW, mainLabel.getId());
        subLabel.setLayoutParams(params2);

        buttonContainer.setBackgroundColor(Color.TRANSPARENT);
        // The button bar is a fixed 79dp strip pinned to the bottom. The 1dp divider and the
        // firmware labels are chained upward from it.
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MeasureUtils.getPixelsFromDp(79));
        params3.setMargins(0, 0, 0, 0);
        params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonContainer.setLayoutParams(params3);

        grayLine.setBackgroundColor(OneLinkColor.oneLinkVeryLightGrey);
        // The divider is hidden for the two styles without buttons. INVISIBLE rather than GONE
        // keeps its space, so the firmware labels anchored above it keep their position.
        grayLine.setVisibility((style == GeneralModalViewController.GeneralModalViewStyle.progressBarNoButton || style == GeneralModalViewController.GeneralModalViewStyle.noButton) ?
                INVISIBLE : VISIBLE);

        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MeasureUtils.getPixelsFromDp(1));
        params4.setMargins(0, 0, 0, 0);
        params4.addRule(RelativeLayout.ABOVE, buttonContainer.getId());
        grayLine.setLayoutParams(params4);

        // Alpha 0 keeps the bar laid out but unseen; setupProgressViews sets its alpha.
        progressView.setAlpha(0); //Hidden initially
        progressView.setBackgroundColor(OneLinkColor.oneLinkLightGrey);
        RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pinned 124dp above the bottom edge, which puts it above the 79dp button strip.
        params8.setMargins(xPadding, 0, xPadding, MeasureUtils.getPixelsFromDp(124));
        params8.addRule(ALIGN_PARENT_BOTTOM);
        progressView.setLayoutParams(params8);

        Typeface _detailFont = OLHFont.GOTHAM_BOOK.asTypeface(mContext);
        progressViewMainLabel.setTypeface(_detailFont);
        progressViewMainLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        progressViewMainLabel.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        progressViewMainLabel.setTextColor(OneLinkColor.oneLinkDarkGrey);
        progressViewMainLabel.setVisibility(View.INVISIBLE); //not visible by default

        progressViewSubLabel.setTypeface(_detailFont);
        progressViewSubLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        progressViewSubLabel.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        progressViewSubLabel.setTextColor(OneLinkColor.oneLinkLightGrey);
        progressViewSubLabel.setLines(0);
        progressViewSubLabel.setVisibility(View.INVISIBLE); //not visible by default

        firmwareVersionSubLabel.setTypeface(_detailFont);
        firmwareVersionSubLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        firmwareVersionSubLabel.setTextColor(OneLinkColor.oneLinkLightGrey);
        // The firmware version, accessory icon and room label are shown only for firmwareNeeded.
        // For other types they are INVISIBLE rather than GONE, so the views anchored to them keep
        // resolving.
        firmwareVersionSubLabel.setVisibility(type == GeneralModalViewController.GeneralModalViewType.firmwareNeeded ? View.VISIBLE : View.INVISIBLE);

        RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Stacks upward from the divider: the version value sits 24dp above the line and its
        // caption 4dp above that.
        params9.setMargins(0, 0, 0, MeasureUtils.getPixelsFromDp(24));
        params9.addRule(CENTER_HORIZONTAL);
        params9.addRule(ABOVE, grayLine.getId());
        firmwareVersionSubLabel.setLayoutParams(params9);

        firmwareVersionMainLabel.setTypeface(_detailFont);
        firmwareVersionMainLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        firmwareVersionMainLabel.setText(R.string.Firmware1Firmwaersion);
        firmwareVersionMainLabel.setTextColor(OneLinkColor.oneLinkDarkGrey);
        firmwareVersionMainLabel.setVisibility(type == GeneralModalViewController.GeneralModalViewType.firmwareNeeded ? View.VISIBLE : View.INVISIBLE);

        RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params10.setMargins(0, 0, 0, MeasureUtils.getPixelsFromDp(4));
        params10.addRule(CENTER_HORIZONTAL);
        params10.addRule(ABOVE, firmwareVersionSubLabel.getId());
        firmwareVersionMainLabel.setLayoutParams(params10);

        addView(accessoryImageView);
        accessoryImageView.setVisibility(type == GeneralModalViewController.GeneralModalViewType.firmwareNeeded ? VISIBLE : INVISIBLE);

        RelativeLayout.LayoutParams params11 = new RelativeLayout.LayoutParams(MeasureUtils.getPixelsFromDp(35), MeasureUtils.getPixelsFromDp(35));
        // The accessory icon is 35dp square, 60dp from the left edge and 24dp below the body text;
        // the room label sits 10dp to its right, aligned with its top.
        params11.setMargins(MeasureUtils.getPixelsFromDp(60), MeasureUtils.getPixelsFromDp(24), 0, 0);
        params11.addRule(RelativeLayout.BELOW, subLabel.getId());
        params11.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        accessoryImageView.setLayoutParams(params11);

        addView(accessoryRoomLabel);
        accessoryRoomLabel.setVisibility(type == GeneralModalViewController.GeneralModalViewType.firmwareNeeded ? View.VISIBLE : View.INVISIBLE);

        accessoryRoomLabel.setTypeface(_detailFont);
        accessoryRoomLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        accessoryRoomLabel.setTextColor(OneLinkColor.oneLinkGreen);

        RelativeLayout.LayoutParams params12 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params12.setMargins(MeasureUtils.getPixelsFromDp(10), 0, 0, 0);
        params12.addRule(RelativeLayout.RIGHT_OF, accessoryImageView.getId());
        params12.addRule(RelativeLayout.ALIGN_TOP, accessoryImageView.getId());
        accessoryRoomLabel.setLayoutParams(params12);

        // For the no-button styles both buttons are only made invisible, and no click listeners
        // are attached, so neither callback can fire from them.
        if(style == GeneralModalViewController.GeneralModalViewStyle.noButton || style == GeneralModalViewController.GeneralModalViewStyle.progressBarNoButton) {
            OKButton.setVisibility(View.INVISIBLE);
            cancelButton.setVisibility(View.INVISIBLE);
        } else {
            // Only OK is shown for allUIItemsSingleButton, OKOnly and OKOnlyWithImage. For
            // example, OKCancelWithImage passes false and gets two equal buttons.
            setupButtons(style == GeneralModalViewController.GeneralModalViewStyle.allUIItemsSingleButton || style == GeneralModalViewController.GeneralModalViewStyle.OKOnly || style == GeneralModalViewController.GeneralModalViewStyle.OKOnlyWithImage);
        }

        // Ends by arming the progress timer, so a downloading or updating modal starts ticking as
        // soon as it is built.
        setupProgressViews();
    }

    void setupProgressViews() {
        // Clearing first keeps at most one timer scheduled, even though this runs both from
        // setupStyle and again from setupValues.
        invalidateProgressTimer();
        switch(type) {
            case firmwareUpdating:
            case firmwareDownloading:
                // Only these two types tick the progress bar; every other type leaves the timer
                // null.
                setUpProgressViewTimer();
                break;
            default:
                break;
        }

        // Progress views are always kept hidden
        boolean displayProgress = false;
        progressViewMainLabel.setVisibility(displayProgress ? VISIBLE : INVISIBLE);
        progressViewSubLabel.setVisibility(displayProgress ? VISIBLE : INVISIBLE);
        progressView.setAlpha(displayProgress ? 1 : 0);
        grayLine.setVisibility(!displayProgress ? VISIBLE : INVISIBLE);
    }

    void setupButtons(boolean allottedSingle) {
        if(allottedSingle) {
            // In single-button mode OK fills the whole bar, and cancel is GONE so it takes no
            // width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, 0);
            OKButton.setLayoutParams(params);
            cancelButton.setVisibility(View.GONE);
        } else {
            // Width 0 with weight 1 on each button splits the bar into two equal halves.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.setMargins(0, 0, 0, 0);
            OKButton.setLayoutParams(params);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params1.setMargins(0, 0, 0, 0);
            cancelButton.setLayoutParams(params1);
        }
        OKButton.setTypeface(OLHFont.GOTHAM_BOOK.asTypeface(mContext));
        OKButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        OKButton.setTextColor(OneLinkColor.oneLinkBlue);
        cancelButton.setTypeface(OLHFont.GOTHAM_BOOK.asTypeface(mContext));
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        cancelButton.setTextColor(OneLinkColor.oneLinkLightGrey);

        // Both listeners route through methods that stop the timer before running the owner's
        // handler.
        OKButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveForward();
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelModal();
            }
        });
    }

    /**
     * The title uses 16sp in black and the body 15sp in light grey; both are centred in the same
     * font.
     */
    void setupLabel(@NonNull TextView label, boolean top) {
        label.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        label.setTypeface(OLHFont.GOTHAM_BOOK.asTypeface(mContext));
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, top ? 16 : 15);
        label.setTextColor(top ? OneLinkColor.oneLinkBlack : OneLinkColor.oneLinkLightGrey);
    }

    public void setupValues() {
        // Stops any ticking timer while the labels change; setupProgressViews at the end restarts
        // it for the two progress types.
        invalidateProgressTimer();
        switch(type) {
            case firmwareCheck:
                mainLabel.setText(R.string.CheckFor1Checkfpdates);
                subLabel.setText(R.string.FIMRWARE_UPDATE_CHECK_FOR_UPDATE_DESCRIPTION);
                // The OK button carries the cancel text here, but pressing it still runs
                // continueSelected through moveForward.
                FirmwareManager.getInstance().updateState(FirmwareManager.FirmwareUIState.checkingFirmware);
                OKButton.setText(R.string.CANCEL);
                break;
            case firmwareUpToDate:
                FirmwareManager.getInstance().updateState(FirmwareManager.FirmwareUIState.firmwareUpToDate);

                mainLabel.setText(R.string.FIRMWARE_UP_TO_DATE);
                OKButton.setText(R.string.OK);
                break;
            case firmwareUpdateSuccess:
                FirmwareManager.getInstance().updateState(FirmwareManager.FirmwareUIState.firmwareUpdateSuccess);

                mainLabel.setText(R.string.FIRMWARE_UPDATE_SUCCESSFUL);
                subLabel.setText(R.string.FIRMWARE_UPDATE_SUCCESSFUL_DESCRIPTION);
                OKButton.setText(R.string.OK);
                break;
            case testConfirmation:
                mainLabel.setText(R.string.TEST_COMPLETE);
                // With no current home, neither the body text nor the button text is set, so both
                // keep whatever they held before.
                OneLinkHomeDataModel _selectedHome = OneLinkDataManager.getInstance().getCurrentHome();
                if(_selectedHome != null) {
                    // Joins the success sentence, filled with the room name (or UNKNOWN_ROOM when
                    // the current accessory has none) and the home name, to the monthly reminder.
                    // A literal space stays on each side of the blank line between them.
                    String confirmationText = String.format("%s \n\n %s",
                            String.format(getResources().getString(R.string.TEST_COMPLETE_SUCCESS),
                                    _selectedHome.currentAccessory.mRoomName != null ? _selectedHome.currentAccessory.mRoomName : "UNKNOWN_ROOM",
                                    _selectedHome.name),
                            getResources().getString(R.string.TEST_COMPLETE_MONTHLY));
                    setBodyText(confirmationText);
                    OKButton.setText(R.string.OtherAla6Close);
                }
                break;
            case firmwareError:
                mainLabel.setText(R.string.FIRMWARE_UPDATE_STATUS_ERROR);
                // The body is the error description, a blank line, then the no-internet text. The
                // cancel button is relabelled Help and still runs the cancel handler.
                subLabel.setText(String.format("%s\n\n%s",
                        getResources().getString(R.string.FIRMWARE_UPDATE_STATUS_ERROR_DESCRIPTION),
                        getResources().getString(R.string.NO_INTERNET_CONNECTION)));
                OKButton.setText(R.string.OK);
                cancelButton.setText(R.string.HELP);
                break;
            case firmwareDownloading:
                mainLabel.setText(R.string.FIRMWARE_UPDATING_TOP);
                subLabel.setText(R.string.FIRMWARE_UPDATE_DOWNLOAD_FIRMWARE);
                // The step string receives "1" and "2" here and "2" and "2" for updating, so the
                // two phases share one format.
                progressViewMainLabel.setText(String.format(getResources().getString(R.string.FIRMWARE_UPDATING_STEP), "1", "2"));
                progressViewSubLabel.setText(R.string.STAY_IN_BT_RANGE);
                FirmwareManager.getInstance().updateState(FirmwareManager.FirmwareUIState.firmwareDownloading);
                break;
            case firmwareUpdating:
                mainLabel.setText(R.string.FIRMWARE_UPDATING_TOP);
                subLabel.setText(R.string.FIRMWARE_UPDATING);
                progressViewMainLabel.setText(String.format(getResources().getString(R.string.FIRMWARE_UPDATING_STEP), "2", "2"));
                progressViewSubLabel.setText(R.string.STAY_IN_BT_RANGE);
                // The updating type reports confirmUpdate rather than a separate updating state.
                FirmwareManager.getInstance().updateState(FirmwareManager.FirmwareUIState.confirmUpdate);
                break;
            case firmwareNeeded:
                FirmwareManager.getInstance().updateState(FirmwareManager.FirmwareUIState.firmwareAvailable);
                // Shows the manager's target firmware version under the version caption and clears
                // the room label.
                firmwareVersionSubLabel.setText(FirmwareManager.getInstance().targetFWVersion);
                mainLabel.setText(R.string.FIRMWARE_UPDATE_AVAILABLE);
                subLabel.setText(R.string.FIRMWARE_UPDATE_AVAILABLE);
                accessoryRoomLabel.setText("");
                OneLinkAccessoryDataModel accessoryModel = FirmwareManager.getInstance().accessoryModel;
                accessoryImageView.setImageResource(R.drawable.settings_icon);

                OKButton.setText(R.string.UPDATE);
                cancelButton.setText(R.string.DISMISS);
                break;
            case textOnly:
            case viewCancel:
            case loadingScreen:
            case textTitleOnly:
                // A null modalText leaves the title unchanged instead of blanking it.
                if(modalText != null) {
                    mainLabel.setText(modalText);
                }
                // Text-only variants hide the body and both progress labels.
                subLabel.setVisibility(View.INVISIBLE);
                progressViewMainLabel.setVisibility(View.INVISIBLE);
                progressViewSubLabel.setVisibility(View.INVISIBLE);
                // textOnly gets a single OK label; the other three get View and Cancel labels.
                if(type == GeneralModalViewController.GeneralModalViewType.textOnly) {
                    OKButton.setText(R.string.OK);
                } else {
                    OKButton.setText(R.string.VIEW);
                    cancelButton.setText(R.string.CANCEL);
                }
                break;
        }
        // Re-arms the timer after the text is set, only for the downloading and updating types.
        setupProgressViews();
    }

    void setBodyText(String text) {
        subLabel.setText(text);
    }

    void moveForward() {
        if(continueSelected != null) {
            // Stops ticking before handing control to the owner, so no tick lands after the modal
            // moves on.
            invalidateProgressTimer();
            continueSelected.callback();
        }
    }

    void cancelModal() {
        if(cancel != null) {
            // Same order as moveForward: the timer stops first, then the cancel handler runs.
            invalidateProgressTimer();
            cancel.callback();
        }
    }

    void invalidateProgressTimer() {
        if(progressViewTimer != null) {
            // cancel stops future runs and purge drops them from the queue.
            progressViewTimer.cancel();
            progressViewTimer.purge();
        }
        // Nulling marks that no timer exists, so repeated calls do no harm.
        progressViewTimer = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only when a timer was running at detach and none has been made since.
        if(restartTimerOnAttach && progressViewTimer == null) {
            setUpProgressViewTimer();
        }
        // Cleared on every attach so the flag never carries over to a later attach.
        restartTimerOnAttach = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Must be read before invalidateProgressTimer, which nulls the field and would make the
        // flag always false.
        restartTimerOnAttach = progressViewTimer != null;
        invalidateProgressTimer();
        super.onDetachedFromWindow();
    }

    void setUpProgressViewTimer() {
        // Replaces any running timer so two never tick at once.
        if(progressViewTimer != null) {
            progressViewTimer.cancel();
            progressViewTimer.purge();
            progressViewTimer = null;
        }
        progressViewTimer = new Timer();
        // The first tick comes after one second and then once every second, on the Timer's own
        // background thread.
        progressViewTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Views may only be touched on the main thread, so each tick posts its work to the
                // main looper.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = () -> {
                    int currentProgress = progressView.getProgress();
                    // Adds 5 per tick and wraps to 0 on reaching 1000; for example, 990 goes to
                    // 995, then 1000, which resets to 0.
                    int newProgress = currentProgress + 5;

                    if(newProgress >= 1000) {
                        newProgress = 0;
                    }
                    // The animated setProgress overload exists only from API 24, so the update
                    // runs only on those versions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        progressView.setProgress(newProgress, true);
                    }
                };
                mainHandler.post(myRunnable);
            }
        }, 1 * 1000, 1 * 1000);
    }
}
