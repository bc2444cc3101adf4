/*
 * Binds one accessory data model to one row of the accessory list. The adapter either builds the
 * cell from the row layout, finding each subview once, or wraps an existing ViewHolder. init then
 * attaches the accessory, creates the quick-action grid adapter, and puts a night-light view
 * inside a bottom sheet. Last, setupCell sets the fonts, name, image, setup banner and sensor
 * text. Grid taps send interrupt or privacy-mute operations or open the sheet. As the night-light
 * delegate, the cell forwards each config change to a PrimeAccessoryWriteHandler. Every sensor
 * refresh ends by calling the adapter's callback.
 */
package com.veltarix.onelink.Views.TableViewItems.AccessoryList;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veltarix.onelink.Application;
import com.veltarix.onelink.LifeCycleManager;
import com.veltarix.onelink.Managers.FirmwareManager;
import com.veltarix.onelink.Products.operations.secureAPI.MusicOperation;
import com.veltarix.onelink.Products.operations.secureAPI.PrivacyMuteOperation;
import com.veltarix.onelink.R;
import com.veltarix.onelink.ViewControllers.AccessoryListFragment;
import com.veltarix.onelink.ViewModels.PrimeViewModel;
import com.veltarix.onelink.Views.AccessoryDetails.Prime.OLHNightLightConfigDelegate;
import com.veltarix.onelink.Views.AccessoryDetails.Prime.OLHNightLightView;
import com.veltarix.onelink.core.helpers.BottomSheet;
import com.veltarix.onelink.core.helpers.ClassExtensions.OneLinkColor;
import com.veltarix.onelink.core.models.AccessoryStatus;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.models.OneLinkDataModel;
import com.veltarix.onelink.core.models.OneLinkNotificationType;
import com.veltarix.onelink.core.models.PrimeAccessoryWriteHandler;
import com.veltarix.onelink.core.services.OneLinkNetworkServices;
import com.veltarix.onelink.utils.OLHAutofitTextView;
import com.veltarix.onelink.utils.OLHButton;
import com.veltarix.onelink.utils.OLHFont;
import com.veltarix.onelink.utils.OLHTextView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Objects;

@SuppressLint("ViewConstructor")
public class AccessoryCell implements OneLinkDataModel.OneLinkHomeAccessoryDelegate, OLHNightLightConfigDelegate {
    static String LOG_TAG = AccessoryListFragment.class.getName();
    private static final boolean SHOW_ALEXA_ON_OFF = false;

    /**
     * May be the same object the adapter keeps in its row tag, so a new cell built on a recycled
     * row writes to the same views.
     */
    private ViewHolder viewHolder;

    private Context context;
    private OneLinkAccessoryDataModel accessory;
    AccessoryListAdapterCallback accessoryStatusChanged;
    OLHNightLightView nightLightView;
    BottomSheet bottomSheetController;

    /**
     * Leaves viewHolder null. init and setupCell both need a holder, so cells are made through the
     * two constructors below.
     */
    public AccessoryCell(Context context) {
        this.context = context;
    }

    /**
     * Finds every subview of the row layout once and keeps the references in a new holder.
     */
    public AccessoryCell(Context context, LinearLayout cellBaseLayout) {
        this(context);

        viewHolder = new ViewHolder();

        viewHolder.borderView = cellBaseLayout.findViewById(R.id.borderView);
        viewHolder.setupActionView = cellBaseLayout.findViewById(R.id.SetupActionView);
        viewHolder.acceleratorCollectionView = cellBaseLayout.findViewById(R.id.acceleratorCollectionView);
        viewHolder.accessoryImage = (ImageView) cellBaseLayout.findViewById(R.id.AccessoryImage);
        viewHolder.lowBatteryIndicator = cellBaseLayout.findViewById(R.id.LowBatteryIndicator);
        viewHolder.accessoryName = (OLHTextView) cellBaseLayout.findViewById(R.id.AccessoryName);
        viewHolder.leftDataPointTitle = cellBaseLayout.findViewById(R.id.LeftDataPointTitle);
        viewHolder.centerDataPointTitle = cellBaseLayout.findViewById(R.id.CenterDataPointTitle);
        viewHolder.leftDataPointData = cellBaseLayout.findViewById(R.id.LeftDataPointData);
        viewHolder.centerDataPointData = cellBaseLayout.findViewById(R.id.CenterDataPointData);
        viewHolder.actionButton = cellBaseLayout.findViewById(R.id.ActionButton);
    }

    /**
     * Reuse path: a new cell on views that were already looked up, so no findViewById calls are
     * made.
     */
    public AccessoryCell(Context context, ViewHolder viewHolder) {
        this(context);

        this.viewHolder = viewHolder;
    }

    public ViewHolder getViewHolder() {
        return viewHolder;
    }

    public OneLinkAccessoryDataModel getAccessory() {
        return accessory;
    }

    /**
     * The order matters. The grid adapter, the action button reset and the night-light sheet must
     * exist before setupCell, which reads them. Each call makes a new grid adapter and a new
     * bottom sheet.
     */
    public void init(OneLinkAccessoryDataModel accessory, AccessoryListAdapterCallback accessoryStatusChanged) {
        this.accessory = accessory;
        this.accessoryStatusChanged = accessoryStatusChanged;

        viewHolder.acceleratorCollectionViewAdapter = new OLHAcceleratorCollectionAdapter(context, accessory.mAccessoryType, accessory.thingName());
        viewHolder.acceleratorCollectionView.setAdapter(viewHolder.acceleratorCollectionViewAdapter);
        viewHolder.acceleratorCollectionView.setOnItemClickListener(acceleratorCollectionViewItemClicked);


        // Clears the title a recycled row may still show from its previous accessory, before
        // updateUIForAccessory picks a new one.
        viewHolder.actionButton.setText("");
        viewHolder.actionButton.setTextColor(OneLinkColor.oneLinkYellow);
        viewHolder.actionButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);


        nightLightView = new OLHNightLightView(context);
        nightLightView.setAccessory(accessory);
        nightLightView.delegate = this;

        // The sheet's height wraps the night-light view. Because it is cancelable, the user can
        // dismiss it without going through dismissAreaTapped.
        bottomSheetController = BottomSheet.newInstance(context, nightLightView, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomSheetController.setCancelable(true);

        setupCell();
    }

    void setupCell() {
        // Name and data values use the regular weight, and the two data titles use the light
        // weight.
        viewHolder.accessoryName.setTypeface(OLHFont.MONTSERRAT_REGULAR.asTypeface(Application.getInstance().getApplicationContext()));
        viewHolder.leftDataPointTitle.setTypeface(OLHFont.MONSERRAT_LIGHT.asTypeface(Application.getInstance().getApplicationContext()));
        viewHolder.centerDataPointTitle.setTypeface(OLHFont.MONSERRAT_LIGHT.asTypeface(Application.getInstance().getApplicationContext()));
        viewHolder.leftDataPointData.setTypeface(OLHFont.MONTSERRAT_REGULAR.asTypeface(Application.getInstance().getApplicationContext()));
        viewHolder.centerDataPointData.setTypeface(OLHFont.MONTSERRAT_REGULAR.asTypeface(Application.getInstance().getApplicationContext()));

        if (accessory != null) {
            if (accessory.mRoomName != null) {
                // Only the room name is shown, upper-cased. If it is null, the text is left as it
                // was, including text from a previous row.
                viewHolder.accessoryName.setText(accessory.mRoomName.toUpperCase());
            }

            updateUIForAccessory(accessory);
            // Adds this cell to the accessory's delegate list so the data model can call back into
            // it.
            accessory.mAccessoryDelegate.add(this);

            Drawable accImage = null;

            viewHolder.acceleratorCollectionViewAdapter.setData(accessory.mAccessoryType);
            if (viewHolder != null && viewHolder.acceleratorCollectionViewAdapter != null) {
                // Posts the grid's enabled state to the UI thread. When there is no top activity,
                // the grid keeps its adapter's initial state.
                Activity topActivity = LifeCycleManager.getInstance().topActivity;
                if (topActivity != null) {
                    topActivity.runOnUiThread(() -> viewHolder.acceleratorCollectionViewAdapter.setAlexaEnabled(accessory.isAlexaEnabled()));
                }
            }

            // The center column is shown by default and only the prime case hides it, so the Jr
            // types keep the last-checked-battery column.
            viewHolder.centerDataPointTitle.setVisibility(View.VISIBLE);
            viewHolder.centerDataPointData.setVisibility(View.VISIBLE);
            // Types not matched here leave accImage null, so the image view is cleared below.
            switch (accessory.mAccessoryType) {
                case prime:
                    accImage = context.getResources().getDrawable(R.drawable.accessory_list_safe_and_sound);
                    viewHolder.centerDataPointTitle.setVisibility(View.GONE);
                    viewHolder.centerDataPointData.setVisibility(View.GONE);

                    if(nightLightView != null) {
                        // Points the sheet's night-light view at the current model again.
                        nightLightView.setAccessory(accessory);
                    }
                    break;
                case primeJrBattery:
                    accImage = context.getResources().getDrawable(R.drawable.onboarding_prime_jr_battery);
                    break;
                case primeJrHardwire:
                    accImage = context.getResources().getDrawable(R.drawable.onboarding_prime_jr_hardwire);
                    break;
            }

            // A null drawable clears whatever image the recycled row had.
            viewHolder.accessoryImage.setImageDrawable(accImage);
        }
    }

    private void updateCenterDataPointData(Boolean isLoggedIn) {
        // Schedules the text change on the Android main thread through RxJava. For example, true
        // shows "On" and false shows "Off".
        AndroidSchedulers.mainThread().scheduleDirect(() -> viewHolder.centerDataPointData.setText(isLoggedIn ? "On" : "Off"));
    }

    /**
     * For example, an accessory with both pmeshNeeded and otaNeeded gets "PMESH_SETUP" and no
     * click listener, because the first matching branch wins.
     */
    void updateUIForAccessory(OneLinkAccessoryDataModel accessory) {
        String actionButtonTitle = "";

        // Priority: pmesh setup, then push disabled, then OTA. Only the OTA case installs a click
        // listener; a recycled row's button first drops the listener of the accessory it showed.
        viewHolder.actionButton.setOnClickListener(null);
        if (accessory.hasNotification(OneLinkNotificationType.pmeshNeeded)) {
            actionButtonTitle = "PMESH_SETUP";
        } else if (accessory.hasNotification(OneLinkNotificationType.pushDisabled)) {
            actionButtonTitle = "PUSH_ALERT_OFF";
        } else if (accessory.viewModel.otaNeeded) {
            actionButtonTitle = "FIRMWARE UPGRADE";

            viewHolder.actionButton.setOnClickListener(v -> {
                FirmwareManager.getInstance().beginFirmwareProcess(accessory);
                FirmwareManager.getInstance().modalViewController.show();
            });
        }

        if (!Objects.equals(actionButtonTitle, "")) {
            viewHolder.actionButton.setText(actionButtonTitle);
        } else {
            viewHolder.actionButton.setText("");
        }

        // The setup banner is visible exactly when one of the three cases above chose a title.
        showSetup(!Objects.equals(actionButtonTitle, ""));

        // Always ends in updateSensors, so every UI update also notifies the adapter callback.
        updateSensors();
    }

    void showSetup(boolean showSetupActionView) {
        viewHolder.setupActionView.setVisibility(showSetupActionView ? View.VISIBLE : View.GONE);
    }

    /**
     * Resets the placeholders first: types without a case below show "--", a hidden battery icon,
     * and the battery-check title.
     */
    void updateSensors() {
        viewHolder.lowBatteryIndicator.setVisibility(View.INVISIBLE);
        viewHolder.leftDataPointTitle.setText(R.string.SENSORS);
        viewHolder.leftDataPointData.setText("--");
        viewHolder.leftDataPointData.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        viewHolder.centerDataPointTitle.setText(R.string.ACCESSORY_LAST_CHECKED_BATTERY);


        switch (accessory.mAccessoryType) {
            case prime:
                // Only the prime type has a case, and it assumes the view model is a
                // PrimeViewModel.
                PrimeViewModel accessoryState = (PrimeViewModel) accessory.viewModel;
                accessoryState.getLastCheckedTime(null, true, false);
                viewHolder.leftDataPointData.setText(((PrimeViewModel) accessory.viewModel).airQualityState.cellAttributedText());
                // The icon shows for any battery state other than everythingOk, not only for low
                // battery.
                viewHolder.lowBatteryIndicator.setVisibility(accessoryState.batteryState != AccessoryStatus.everythingOk ? View.VISIBLE : View.INVISIBLE);
                break;
        }

        // Lets the list owner react after each refresh. A null callback is skipped.
        if (accessoryStatusChanged != null) {
            accessoryStatusChanged.callback();
        }
    }

    @Override
    public void accessoryChanged(OneLinkAccessoryDataModel accessory) {
    }

    /**
     * Called by the night-light view when its dismiss area is tapped, and closes the sheet that
     * hosts it.
     */
    @Override
    public void dismissAreaTapped() {
        Log.d(LOG_TAG, "dismissAreaTapped: ");
        bottomSheetController.dismiss();
    }

    /**
     * A new write handler is built for each change. It receives the hue, saturation, brightness,
     * on flag and auto mode unchanged, and its callback only logs the result.
     */
    @Override
    public void nightLightConfigChanged(Integer hkHueValue, Integer hkSaturationValue, Integer hkBrightnessValue, Boolean nightLightON, Boolean autoMode){
        Log.d(LOG_TAG, "werewr: " + nightLightView.isAttachedToWindow());
        Log.d(LOG_TAG, "werewr: " + nightLightView.isEnabled());

        PrimeAccessoryWriteHandler handler = new PrimeAccessoryWriteHandler(accessory, new  OneLinkAccessoryDataModel.OneLinkAccessoryDataCallback() {
            @Override
            public void callback(Object val, Error err) {
                if(err != null) {
                    Log.e("NightLight:Error", err.getMessage());
                } else {
                    Log.d("NightLight","Updated.");
                }
            }
        });

        handler.nightLightConfigChanged(hkHueValue, hkSaturationValue, hkBrightnessValue, nightLightON, autoMode);
    }

    /*
     * Handles taps on the quick actions grid of an accessory cell
     */
    AdapterView.OnItemClickListener acceleratorCollectionViewItemClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The grid positions map to actions. Position 0 interrupts a prime but opens the
            // night-light sheet for a primeJrHardwire, and does nothing for a primeJrBattery.
            if (position == 0) {
                Log.d(LOG_TAG, "-Interrupt/barge pressed-");
                switch (accessory.mAccessoryType) {
                    case prime:
                        interruptPrime();
                        break;
                    case primeJrHardwire:
                        if (bottomSheetController != null) {
                            // Casts the top activity to FragmentActivity to get a support fragment
                            // manager, so the top activity must be one.
                            bottomSheetController.show(((FragmentActivity) LifeCycleManager.getInstance().topActivity).getSupportFragmentManager(), bottomSheetController.getTag());
                        }
                        break;
                }
            } else if (position == 1) {
                Log.d(LOG_TAG, "-Privacy mute pressed-");
                // Position 1 toggles privacy mute for any accessory type.
                toggleAlexEnabled();

            } else if (position == 2) {
                // Position 2 opens the night-light sheet for any accessory type.
                if (bottomSheetController != null) {
                    bottomSheetController.show(((FragmentActivity) LifeCycleManager.getInstance().topActivity).getSupportFragmentManager(), bottomSheetController.getTag());
                }
            }
        }
    };

    void toggleAlexEnabled() {
        Log.d(LOG_TAG, "-Privacy mute-");
        // The requested value is the opposite of the current one. For example, an accessory with
        // isAlexaEnabled true sends false, and the grid shows false at once.
        boolean newAlexaEnabled = !accessory.isAlexaEnabled();
        if (accessory != null) {
            PrivacyMuteOperation privacyOp = new PrivacyMuteOperation(accessory, newAlexaEnabled, (error) -> {
                if (viewHolder != null && viewHolder.acceleratorCollectionViewAdapter != null) {
                    Activity topActivity = LifeCycleManager.getInstance().topActivity;
                    if (topActivity != null) {
                        // The operation calls back only when the command failed; the grid goes
                        // back to the previous value (!newAlexaEnabled), undoing the optimistic
                        // update below.
                        topActivity.runOnUiThread(() -> viewHolder.acceleratorCollectionViewAdapter.setAlexaEnabled(!newAlexaEnabled));
                    }
                }
            });

            // Starts the operation before the grid is updated. A later failure callback then
            // restores the earlier value.
            privacyOp.main();

            if (viewHolder != null && viewHolder.acceleratorCollectionViewAdapter != null) {
                // Optimistic update applied right after the operation starts; the callback above
                // reverts it if the command fails.
                viewHolder.acceleratorCollectionViewAdapter.setAlexaEnabled(newAlexaEnabled);
            }
        }
    }

    /**
     * Sends the interrupt key with the value true through a MusicOperation. The callback does no
     * UI work.
     */
    void interruptPrime() {
        Log.d(LOG_TAG, "-Interrupt pressed-");
        if (accessory != null) {
            MusicOperation op = new MusicOperation(accessory, OneLinkNetworkServices.OnelinkSecureAPIKeys.interrupt, true, new MusicOperation.MusicOperationCallback() {
                @Override
                public void callback(Error err) {
                    Log.d(LOG_TAG, "-Interrupt pressed-");
                    Activity topActivity = LifeCycleManager.getInstance().topActivity;
                    if (topActivity != null) {
                        topActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                }
            });

            op.main();
        }

    }

    /**
     * Holds one row's subview references so a recycled row can skip the lookups. The adapter keeps
     * it inside its own row holder.
     */
    static class ViewHolder {
        /// The border view that wraps the entire cell.
        LinearLayout borderView;

        /// The action view that alerts users when their accessory needs attention
        LinearLayout setupActionView;

        /// The grid view that shows the quick actions for an accessory.
        GridView acceleratorCollectionView;
        /// The adapter for the grid view
        OLHAcceleratorCollectionAdapter acceleratorCollectionViewAdapter;

        /// The image view that holds the accessory image.
        ImageView accessoryImage;
        /// The low battery indicator on the accessory image
        ImageView lowBatteryIndicator;

        /// The accessory name. Defaults to the room name if it exists.
        OLHTextView accessoryName;

        /// The title for left data point.  Defaults to "SENSORS".
        OLHAutofitTextView leftDataPointTitle;
        /// The data for the left data point.  Defaults to "--" placeholder.
        OLHAutofitTextView leftDataPointData;

        /// The title for center data point.
        OLHAutofitTextView centerDataPointTitle;
        /// The data for center data point.
        OLHAutofitTextView centerDataPointData;

        /// The action button shown when there are setup issues.
        OLHButton actionButton;
    }
}
