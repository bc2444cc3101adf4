/*
 * Derives the display state of one accessory from its data model and keeps its setup notification
 * in step. update runs in a fixed order: resetDeviceState returns the status fields to their
 * defaults, then checkCharacteristicsForAlarms refreshes state and checks battery, end of life and
 * pending actions. determineDeviceState then combines the results, and the parent update follows.
 * In checkForActions, a WAC state value other than true raises a setup notification; true, or a
 * failed read, removes it. Helpers format last-tested and last-checked text from the TESTING,
 * CARBON_MONOXIDE and SMOKE log times.
 */
package com.veltarix.onelink.ViewModels;

import android.content.Context;

import com.veltarix.onelink.Application;
import com.veltarix.onelink.Managers.NotificationManager.OnelinkNotificationManager;
import com.veltarix.onelink.R;
import com.veltarix.onelink.core.helpers.ClassExtensions.OneLinkColor;
import com.veltarix.onelink.core.models.AccessoryLogType;
import com.veltarix.onelink.core.models.AccessoryStatus;
import com.veltarix.onelink.core.models.KeychainStringSuffixMapping;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.models.OneLinkCharacteristicMapping;
import com.veltarix.onelink.core.models.OneLinkNotification;
import com.veltarix.onelink.core.models.OneLinkNotificationType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

public class CloverViewModel extends OneLinkAccessoryViewModel {
    public boolean pmeshNeeded = false;
    public boolean userInitiatedPmesh  = false;

    public CloverViewModel(Context context, OneLinkAccessoryDataModel accessory)
    {
        super(context, accessory);
    }

    @Override
    public void update()
    {
        // Reset comes first so each pass starts from defaults rather than from the previous pass's
        // results.
        resetDeviceState();
        checkCharacteristicsForAlarms();
        determineDeviceState();
        // The parent update runs last, after this class has set its own state.
        super.update();
    }

    @Override
    void resetDeviceState()
    {
        airQualityState = AccessoryStatus.everythingOk;
        batteryState = AccessoryStatus.everythingOk;
        temperatureState = AccessoryStatus.everythingOk;
        temperature = 0;
        temperatureText = "69o";
        humidityState = AccessoryStatus.everythingOk;
        humidityText = "82%";
        status = AccessoryStatus.everythingOk;
        setupNeeded = false;
        pushDisabled = false;
        microphoneState = AccessoryStatus.microphoneOn;
    }

    void checkCharacteristicsForAlarms()
    {
        // temperature, humidity, smoke and CO
        refreshAccessoryState();
        checkLowBatteryState();
        checkEndOfLifeState();
        checkForActions();
    }

    public String lastTested() {
        return lastTested(false);
    }

    /**
     * Returns empty when the TESTING time equals the not-checked resource text. Otherwise it
     * returns the time, prefixed with the last-updated label and two spaces unless timeOnly is
     * set.
     */
    String lastTested(boolean timeOnly){
        String test = getTimeForAccessoryLogType(AccessoryLogType.TESTING);
        if(!test.equals(Application.getInstance().getApplicationContext().getResources().getString(R.string.ACCESSORY_LAST_CHECKED_NOT_CHECKED))) {
            if(!timeOnly) {
                test = Application.getInstance().getApplicationContext().getResources().getString(R.string.AccessoryListLastUpdated)+":  "+ test;
            }
        }else{
            test = "";
        }
        return test;
    }

    /**
     * Returns two parallel columns in a two-element list, labels first and times second, one line
     * per label. The alarm (marked with a check mark) and smoke rows appear only when event logs
     * exist, and the alarm row uses the CARBON_MONOXIDE time. The voice row shows not-checked, and
     * the battery label has no time line of its own.
     */
    List<String> lastCheckedStatus()
    {
        String eventStatus = "";
        String eventTime = "";
        if(this.accessory.exositeDeviceData().getEventLogs() != null){
            eventStatus += "\u2713 " +Application.getInstance().getApplicationContext().getResources().getString(R.string.ALARM)+"\n";
            eventTime += getTimeForAccessoryLogType(AccessoryLogType.CARBON_MONOXIDE)+"\n";
            eventStatus += Application.getInstance().getApplicationContext().getResources().getString(R.string.ACCESSORY_LAST_CHECKED_SMOKE)+"\n";
            eventTime += getTimeForAccessoryLogType(AccessoryLogType.SMOKE)+"\n";
        }

        eventStatus += Application.getInstance().getApplicationContext().getResources().getString(R.string.ACCESSORY_LAST_CHECKED_VOICE)+"\n";
        eventTime += Application.getInstance().getApplicationContext().getResources().getString(R.string.ACCESSORY_LAST_CHECKED_NOT_CHECKED)+"\n";
        eventStatus += Application.getInstance().getApplicationContext().getResources().getString(R.string.ACCESSORY_LAST_CHECKED_BATTERY);
        return new ArrayList<String>(Arrays.asList(eventStatus, eventTime));
    }

    int eventLogStatusColor() {
        return OneLinkColor.oneLinkLightGrey;
    }

    String getLastCheckedTime(){
        return getLastCheckedTime(null, false, false);
    }

    public String getLastCheckedTime(AccessoryLogType type, boolean shortHand, boolean forCloud){
        return this.getTimeForAccessoryLogType(null, shortHand, forCloud);
    }

    @Override
    void checkForActions()
    {
        boolean shouldUpdateSetupNotification = false;

        if(!accessory.loadBoolValue(KeychainStringSuffixMapping.encryption)) {
            shouldUpdateSetupNotification = false;
        }
        try {
            // The value is read as text. Boolean.valueOf accepts only "true" in any letter case as
            // complete, and a null value throws in toString and lands in the catch.
            Object data = accessory.getCharacteristicValue(OneLinkCharacteristicMapping.wacCurrentState, null);
            boolean wacComplete = Boolean.valueOf(data.toString());
            if (!wacComplete) {
                shouldUpdateSetupNotification = true;
            } else {
                shouldUpdateSetupNotification = false;
            }
        } catch (Exception exception) {
            shouldUpdateSetupNotification = false;
        }
        // Passes added as true, which updateSetupNotification forwards to removeNotificationFor
        // when clearing.
        updateSetupNotification(shouldUpdateSetupNotification, true);
        // The OTA check runs only when no setup notification is being raised.
        if(!shouldUpdateSetupNotification){
            checkForOTA();
        }
    }

    @Override
    void updateSetupNotification(boolean shouldNotify)
    {
        updateSetupNotification(shouldNotify, false);
    }

    @Override
    void updateSetupNotification(boolean shouldNotify, boolean added)
    {
        // Raising sets setupNeeded and hands a setup notification from the
        // notifiable-characteristic source to the notification manager for this accessory.
        // Clearing resets the flag and removes the setup notification.
        if (shouldNotify)
        {
            setupNeeded = true;
            OnelinkNotificationManager.getInstance().handle(generateUserNotification(OneLinkNotificationType.setup, OneLinkNotification.OneLinkNotificationSource.notifiableCharacteristic), accessory);
        }
        else
        {
            setupNeeded = false;
            accessory.removeNotificationFor(OneLinkNotificationType.setup, false, added);
        }
    }

    void checkForOTA() {
        Executors.newSingleThreadExecutor();
    }

    private void updateFirmwareNotification(boolean isNeeded)
    {
        otaNeeded = isNeeded;
        if (isNeeded)
        {
            OnelinkNotificationManager.getInstance().handle(generateUserNotification(OneLinkNotificationType.firmwareUpdate, OneLinkNotification.OneLinkNotificationSource.notifiableCharacteristic), accessory);
        }
        else
        {
            accessory.removeNotificationFor(OneLinkNotificationType.firmwareUpdate);
            checkIfPushNotificationsDisabled();
        }
    }

    @Override
    public boolean needsSetup() {
        return accessory.hasNotification(OneLinkNotificationType.setup) ||
            accessory.hasNotification(OneLinkNotificationType.pmeshNeeded) ||
            accessory.hasNotification(OneLinkNotificationType.pushDisabled);
    }
}
