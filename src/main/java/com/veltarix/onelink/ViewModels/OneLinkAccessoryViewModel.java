/*
 * Turns one accessory's characteristic readings and queued notifications into display state:
 * per-sensor statuses, temperature and humidity text, and one overall status that sets the
 * accessory name colour. The check methods read characteristics from the wrapped data model and
 * compare them with the accessory's own thresholds. They then either hand a new notification to
 * the notification manager or remove the matching one from the accessory. determineDeviceState
 * walks the accessory's notification queue to derive the overall status and the per-sensor flags,
 * then has the notification manager reprioritise app-wide state. getTimeForAccessoryLogType builds
 * the "last checked" text from the event logs in the device data and a saved last-contact time.
 */
package com.veltarix.onelink.ViewModels;

import android.content.Context;

import com.veltarix.onelink.Application;
import com.veltarix.onelink.Helpers.DB.DBRoom;
import com.veltarix.onelink.Managers.NotificationManager.OnelinkNotificationManager;
import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.R;
import com.veltarix.onelink.api.domain.firmware.FirmwareStatus;
import com.veltarix.onelink.core.helpers.ClassExtensions.OneLinkColor;
import com.veltarix.onelink.core.helpers.ClassExtensions.OneLinkDate;
import com.veltarix.onelink.core.helpers.ClassExtensions.OneLinkString;
import com.veltarix.onelink.core.helpers.Temperature;
import com.veltarix.onelink.core.helpers.TimeAgo;
import com.veltarix.onelink.core.models.AccessoryIssueState;
import com.veltarix.onelink.core.models.AccessoryLog;
import com.veltarix.onelink.core.models.AccessoryLogType;
import com.veltarix.onelink.core.models.AccessoryStatus;
import com.veltarix.onelink.core.models.KeychainStringSuffixMapping;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.models.OneLinkCharacteristicMapping;
import com.veltarix.onelink.core.models.OneLinkNotification;
import com.veltarix.onelink.core.models.OneLinkNotificationType;
import com.veltarix.onelink.core.models.OneLinkRoomDataModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * The fields are public and mutable, and the check and determine methods write them directly, so
 * callers should read them only after running those methods.
 */
public class OneLinkAccessoryViewModel {

    public static String strAlert = "Alrt";
    public static String strOk = "Ok";
    /**
     * accessoryNameColor reads this field. Only setAccessoryStatus notifies the data manager
     * delegate when it changes; resetStates, updateOverallState and determineDeviceState assign it
     * without notifying.
     */
    public AccessoryStatus status = AccessoryStatus.everythingOk;
    public AccessoryStatus airQualityState = AccessoryStatus.everythingOk;
    public AccessoryStatus batteryState = AccessoryStatus.everythingOk;
    public AccessoryStatus temperatureState = AccessoryStatus.everythingOk;
    /**
     * These defaults are read from the application's resources as each instance is built, so
     * Application.getInstance() must already have a context before a view model is created.
     */
    public String temperatureText = Application.getInstance().getApplicationContext().getResources().getString(R.string.NO_VALUE);
    public AccessoryStatus humidityState = AccessoryStatus.everythingOk;
    public String humidityText = Application.getInstance().getApplicationContext().getResources().getString(R.string.NO_VALUE);
    public boolean setupNeeded = false;
    public boolean otaNeeded = false;
    public boolean pushDisabled = false;
    /**
     * Starts as on, and no method here changes it; resetStates leaves it as it is.
     */
    public AccessoryStatus microphoneState = AccessoryStatus.microphoneOn;
    public String microphoneStateText = Application.getInstance().getApplicationContext().getResources().getString(R.string.ON);
    OneLinkAccessoryDataModel accessory;
    /**
     * Holds the current reading in the user's unit as a whole number. checkTemperatureState sets
     * it and resetDeviceState sets it back to zero.
     */
    int temperature = 0;

    /**
     * The context argument is not stored, so every later read goes through the accessory model.
     */
    public OneLinkAccessoryViewModel(Context context, OneLinkAccessoryDataModel accessory) {
        this.accessory = accessory;
    }

    /**
     * Nothing is written or announced when the status is unchanged, so repeated calls with the
     * same value cause no extra dataManagerUpdate. With no delegate set, the new value is stored
     * silently.
     */
    public void setAccessoryStatus(AccessoryStatus newStatus) {
        if (this.status != newStatus) {
            this.status = newStatus;
            if (OneLinkDataManager.getInstance().managerDelegate != null) {
                OneLinkDataManager.getInstance().managerDelegate.dataManagerUpdate();
            }
        }
    }

    /**
     * The name turns red only for statuses whose overallIssueState is criticalIssue; minor issues
     * and everythingOk both use dark grey.
     */
    public int accessoryNameColor() {
        return status.overallIssueState() == AccessoryIssueState.criticalIssue ? OneLinkColor.oneLinkRed : OneLinkColor.oneLinkDarkGrey;
    }

    /**
     * Reads the otaStatus characteristic as JSON text, and otaNeeded becomes true only when its
     * statusCode equals the READY_TO_UPDATE id. If the characteristic is absent, or the text fails
     * to parse or has no statusCode, the exception is printed and otaNeeded keeps its previous
     * value.
     */
    public void update() {
        try {
            Object otaObject = this.accessory.getCharacteristicValue(OneLinkCharacteristicMapping.otaStatus);

            if (otaObject != null) {
                JSONObject ota = new JSONObject(String.valueOf(otaObject));
                this.otaNeeded = (ota.getInt("statusCode") == FirmwareStatus.Status.READY_TO_UPDATE.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike resetStates, this also clears the readings and shows the no-value placeholder for
     * temperature and humidity.
     */
    void resetDeviceState() {
        this.temperature = 0;
        this.temperatureText = Application.getInstance().getApplicationContext().getResources().getString(R.string.NO_VALUE);
        this.humidityText = Application.getInstance().getApplicationContext().getResources().getString(R.string.NO_VALUE);
        this.resetStates();
    }

    /**
     * Clears only the status flags; the temperature number, the texts and the microphone state
     * stay as they are.
     */
    void resetStates() {
        this.airQualityState = AccessoryStatus.everythingOk;
        this.batteryState = AccessoryStatus.everythingOk;
        this.temperatureState = AccessoryStatus.everythingOk;
        this.humidityState = AccessoryStatus.everythingOk;
        // The overall status is assigned directly here, so no delegate update is sent for this
        // reset.
        this.status = AccessoryStatus.everythingOk;
        this.setupNeeded = false;
        this.otaNeeded = false;
        this.pushDisabled = false;
    }

    /**
     * Sets the per-sensor field that a notification concerns. Types with no such field, such as
     * temperature, humidity, respiration, setup and unreachable, change nothing here. Fields are
     * only raised, never lowered, so a cleared condition drops out only after resetStates.
     */
    void updateUIState(OneLinkNotification notification) {
        switch (notification.notificationType) {
            case smoke:
                airQualityState = AccessoryStatus.smokeDetected;
                break;
            case carbonMonoxide:
                airQualityState = AccessoryStatus.coDetected;
                break;
            case lowBattery:
                batteryState = AccessoryStatus.lowBattery;
                break;
            case endOfLife:
                batteryState = AccessoryStatus.endOfLife;
                break;
            case firmwareUpdate:
                otaNeeded = true;
                break;
            case pushDisabled:
                pushDisabled = true;
                break;

            default:
                break;
        }
    }

    /**
     * Maps one notification type to the overall status. For temperature and humidity, the specific
     * low or high state left by the last check wins, and the high variant is the fallback. For
     * example, tempOutOfRange with temperatureState lowTemperature gives lowTemperature, and with
     * everythingOk it gives highTemperature.
     */
    void updateOverallState(OneLinkNotification notification) {
        switch (notification.notificationType) {
            case smoke:
                status = AccessoryStatus.smokeDetected;
                break;
            case carbonMonoxide:
                status = AccessoryStatus.coDetected;
                break;
            case lowBattery:
                status = AccessoryStatus.lowBattery;
                break;
            case endOfLife:
                status = AccessoryStatus.endOfLife;
                break;
            case firmwareUpdate:
                status = AccessoryStatus.firmwareUpdate;
                break;
            case pushDisabled:
                status = AccessoryStatus.pushDisabled;
                break;
            case lowRespiration:
                status = AccessoryStatus.lowRespiration;
                break;
            case highRespiration:
                status = AccessoryStatus.highRespiration;
                break;
            case tempOutOfRange:
                if (temperatureState != AccessoryStatus.everythingOk) {
                    status = temperatureState;
                } else {
                    status = AccessoryStatus.highTemperature;
                }
                break;
            case humidityOutOfRange:
                if (humidityState != AccessoryStatus.everythingOk) {
                    status = humidityState;
                } else {
                    status = AccessoryStatus.highHumdity;
                }
                break;
            case setup:
                status = AccessoryStatus.setup;
                break;
            case unreachable:
                status = AccessoryStatus.unreachable;
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the per-sensor flags from earlier runs; the overload with true rebuilds them from the
     * queue alone.
     */
    public void determineDeviceState() {
        this.determineDeviceState(false);
    }

    /**
     * With resetState true, resetStates runs first, so the status and flags reflect only the
     * notifications now queued.
     */
    public void determineDeviceState(boolean resetState) {

        if (resetState) {
            resetStates();
        }

        // Order in the queue matters: each notification that reaches updateOverallState overwrites
        // the status set by the ones before it.
        List<OneLinkNotification> notifications = accessory.notificationsQueue;
        for (OneLinkNotification n : notifications) {
            // For each critical notification, every critical entry in the whole queue is counted.
            // Two or more give multiCritical no matter which one is being visited, and a single
            // one gives that notification's own status.
            if (n.isCritical()) {

                //multi critical check
                List<OneLinkNotification> criticalIssues = new ArrayList<>();
                for (OneLinkNotification nn : notifications) {

                    if (nn.isCritical()) {
                        criticalIssues.add(nn);
                    }
                }

                if (criticalIssues.size() > 1) {
                    status = AccessoryStatus.multiCritical;
                } else {

                    updateOverallState(n);
                }
            }

            // This branch runs only while the current status is not critical and this notification
            // is not shown as a critical alarm view. Once an earlier iteration has set a critical
            // status, later minor notifications cannot replace it.
            if (status.overallIssueState() != AccessoryIssueState.criticalIssue && n.presentationType != OneLinkNotification.OneLinkPresentationType.criticalAlarmView) {

                // The count covers every queued notification not presented as a critical alarm
                // view, including ones already visited. Two such entries give multiMinor on the
                // first of them, and a lone one gives its own status.
                List<OneLinkNotification> minorIssues = new ArrayList<>();
                for (OneLinkNotification nn : notifications) {
                    if (nn.presentationType != OneLinkNotification.OneLinkPresentationType.criticalAlarmView) {
                        minorIssues.add(nn);
                    }
                }

                if (minorIssues.size() > 1) {
                    status = AccessoryStatus.multiMinor;
                } else {

                    updateOverallState(n);
                }
            }

            // The per-sensor flags are updated for every notification, whether or not it changed
            // the overall status.
            updateUIState(n);
        }

        // These run after the loop so that the accessory delegate and the notification manager's
        // reprioritisation both see the final status, not a partial one.
        accessory.updateDelegate();
        OnelinkNotificationManager.getInstance().prioritizeNotificationsAndUpdateOverallAppState();
    }

    void updateSetupNotification(boolean needed) {
        this.updateSetupNotification(needed, false);
    }

    void updateSetupNotification(boolean needed, boolean updateState) {
    }

    public boolean needsSetup() {
        return false;
    }

    void checkForActions() {

    }

    /**
     * Assumes a reachable accessory with no push text, so the notification starts in the
     * toBePresented state.
     */
    public OneLinkNotification generateUserNotification(OneLinkNotificationType type, OneLinkNotification.OneLinkNotificationSource source) {
        return this.generateUserNotification(type, source, true, null);
    }

    OneLinkNotification generateUserNotification(OneLinkNotificationType type, OneLinkNotification.OneLinkNotificationSource source, String pushText) {
        return this.generateUserNotification(type, source, true, pushText);
    }

    /**
     * The reachable flag picks the initial state: true gives toBePresented and false gives
     * presentedButValid.
     */
    OneLinkNotification generateUserNotification(OneLinkNotificationType type, OneLinkNotification.OneLinkNotificationSource source, boolean reachable, String pushText) {
        OneLinkNotification.OneLinkNotificationState state = reachable ? OneLinkNotification.OneLinkNotificationState.toBePresented : OneLinkNotification.OneLinkNotificationState.presentedButValid;

        return new OneLinkNotification(type, source, state, pushText);
    }

    /**
     * Passing no log type, no short-hand and not-for-cloud asks for the general last-communication
     * text.
     */
    String getTimeForAccessoryLogType() {
        return this.getTimeForAccessoryLogType(null, false, false);
    }

    String getTimeForAccessoryLogType(AccessoryLogType logType) {
        return this.getTimeForAccessoryLogType(logType, false, false);
    }

    /**
     * Returns one of these: the age of the newest log entry carrying logType; for no type, "now"
     * when reachable locally, the saved last-contact age when it is older than the newest log, or
     * OK or "> 30 days"; otherwise a fallback text. shortHand picks the compact form. forCloud
     * skips the local reachability and saved-time paths.
     */
    String getTimeForAccessoryLogType(AccessoryLogType logType, boolean shortHand, boolean forCloud) {

        List<AccessoryLog> exositeLogs = this.accessory.exositeDeviceData().getEventLogs();

        // if we have exosite logs, used them -- they will tell us if the
        // device has had some event.
        if (exositeLogs != null) {

            // newest first
            Collections.sort(exositeLogs, new Comparator<AccessoryLog>() {
                @Override
                public int compare(AccessoryLog n1, AccessoryLog n2) {
                    // The arguments are reversed so later timestamps sort first, and the list
                    // returned by exositeDeviceData is sorted in place.
                    return Long.compare(n2.date.getTime(), n1.date.getTime());
                }
            });

            // Scans newest first and returns the age of the first entry whose types include
            // logType. If nothing matches, control falls to the fallback text at the end.
            if (logType != null) {
                for (AccessoryLog log : exositeLogs) {
                    for (AccessoryLogType type : log.types) {
                        if (type == logType) {
                            TimeAgo ago = log.date.timeAgoFromNow();
                            return shortHand ? ago.getAttributedShortHand() : OneLinkString.makeAttributed(ago.description());
                        }
                    }
                }
            } else {

                // An empty log list also leads to the fallback text.
                if (exositeLogs.size() > 0) {

                    // When the accessory is reachable and the call is not for the cloud, the
                    // answer is always "now". That moment is saved so that later calls made while
                    // unreachable can compare against it.
                    if (this.accessory.mIsReachable && (!forCloud)) {
                        // reachable accessory: report now as the last communication
                        OneLinkDate now = new OneLinkDate();

                        // save this value for the UI to compare even if its old
                        this.accessory.saveStringValue(KeychainStringSuffixMapping.lastDeviceToAppCommunication,
                                String.valueOf(now.getTime()), null);

                        // The age of a date taken just now is about zero, so this yields the
                        // just-now wording.
                        TimeAgo ago = now.timeAgoFromNow();
                        return shortHand ? ago.getAttributedShortHand() : OneLinkString.makeAttributed(ago.description());
                    } else {

                        // otherwise use the most recent exosite device
                        // communication date
                        OneLinkDate mostRecentDate = exositeLogs.get(0).date;
                        // This age is used only to choose between OK and "> 30 days" in the switch
                        // below.
                        TimeAgo exositeDateAgo = mostRecentDate.timeAgoFromNow();

                        // Without a saved last-contact value, none of the returns below are
                        // reached and the method ends with the fallback text, not OK.
                        if (this.accessory.loadStringValue(KeychainStringSuffixMapping.lastDeviceToAppCommunication) != null) {

                            // The saved value is the millisecond string stored by the reachable
                            // branch above, turned back into a date.
                            OneLinkDate lastDeviceToAppCommunicationDate = OneLinkString.getDateFromTimeIntervalString(this.accessory
                                    .loadStringValue(KeychainStringSuffixMapping.lastDeviceToAppCommunication));

                            //compare this value to the saved exositeDateTime
                            if (lastDeviceToAppCommunicationDate != null && lastDeviceToAppCommunicationDate.compareTo(mostRecentDate) == -1 && !forCloud) {
                                // Reached when the saved local contact is earlier than the newest
                                // log entry and the call is not for the cloud; the text then shows
                                // how long ago that local contact was.
                                TimeAgo lastDeviceToAppCommunicationTimeAgo = lastDeviceToAppCommunicationDate.timeAgoFromNow();
                                return shortHand ? lastDeviceToAppCommunicationTimeAgo.getAttributedShortHand() : OneLinkString.makeAttributed(lastDeviceToAppCommunicationTimeAgo.description());
                            } else {
                                // otherwise report OK, or more than 30 days when older than 4 weeks
                                switch (exositeDateAgo.type) {
                                    case weeks: {
                                        // The threshold is strict: 5 weeks gives "> " plus the
                                        // DAYS_AGO text formatted with 30, while exactly 4 weeks
                                        // still gives OK.
                                        if (exositeDateAgo.weeks > 4) {
                                            return OneLinkString.makeAttributed("> " + String.format(Application.getInstance().getApplicationContext().getResources().getString(R.string.DAYS_AGO), 30));
                                        } else {
                                            return OneLinkString.makeAttributed(Application.getInstance().getApplicationContext().getResources().getString(R.string.OK));
                                        }
                                    }
                                    case days: {
                                        return OneLinkString.makeAttributed(Application.getInstance().getApplicationContext().getResources().getString(R.string.OK));
                                    }
                                    // The default case falls through into hours, so any other age
                                    // type also reports OK.
                                    default:
                                        // FALL THROUGH
                                    case hours: {
                                        return OneLinkString.makeAttributed(Application.getInstance().getApplicationContext().getResources().getString(R.string.OK));
                                    }
                                    case minutes: {
                                        return OneLinkString.makeAttributed(Application.getInstance().getApplicationContext().getResources().getString(R.string.OK));
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }

        // The fallback is "> 30 days" for the cloud, the no-value placeholder in short-hand, and
        // the not-checked text otherwise.
        return forCloud ? OneLinkString.makeAttributed("> " + String.format(Application.getInstance().getApplicationContext().getResources().getString(R.string.DAYS_AGO), 30)) :
                shortHand ? OneLinkString.makeAttributed(Application.getInstance().getApplicationContext().getResources().getString(R.string.NO_VALUE)) : OneLinkString.makeAttributed(Application.getInstance().getApplicationContext().getResources().getString(R.string.ACCESSORY_LAST_CHECKED_NOT_CHECKED));
    }


    /**
     * Returns null when no room is stored for the accessory.
     */
    String displayRoomName() {
        DBRoom room = this.accessory.dataStorageRef.getRoom();
        if (room != null) {
            return new OneLinkRoomDataModel(room).displayRoomName();
        } else {
            return null;
        }
    }

    /**
     * Runs only while the accessory is reachable; when it is not, the existing CO notification and
     * airQualityState stay as they are. The reading counts as detected only if its string form is
     * "true" in any letter case, so a value like "1" clears the notification.
     */
    void checkCODetectedState() {
        if (this.accessory.mIsReachable) {
            Object object = this.accessory.getCharacteristicValue(OneLinkCharacteristicMapping.carbonMonoxideDetected, null);

            if (object != null && (Boolean.valueOf(object.toString()) == true)) {
                this.airQualityState = AccessoryStatus.coDetected;
                OnelinkNotificationManager.getInstance().handle(this.generateUserNotification(OneLinkNotificationType.carbonMonoxide,
                        OneLinkNotification.OneLinkNotificationSource.notifiableCharacteristic), this.accessory);

            } else {
                this.accessory.removeNotificationFor(OneLinkNotificationType.carbonMonoxide);
            }
        }
    }

    /**
     * Follows the same rules as the CO check. Both checks write airQualityState, so whichever
     * detected condition is checked last decides its value.
     */
    void checkSmokeDetectedState() {
        if (this.accessory.mIsReachable) {
            Object object = this.accessory.getCharacteristicValue(OneLinkCharacteristicMapping.smokeDetected, null);

            if (object != null && (Boolean.valueOf(object.toString()) == true)) {
                this.airQualityState = AccessoryStatus.smokeDetected;
                OnelinkNotificationManager.getInstance().handle(this.generateUserNotification(OneLinkNotificationType.smoke,
                        OneLinkNotification.OneLinkNotificationSource.notifiableCharacteristic), this.accessory);
            } else {
                this.accessory.removeNotificationFor(OneLinkNotificationType.smoke);
            }
        }
    }

    /**
     * Runs whether or not the accessory is reachable. A true synchronous reading raises the
     * notification but leaves batteryState unchanged. Otherwise the value is requested again
     * through the callback form, which sets batteryState and raises the notification on true, and
     * removes the notification on false, missing or any exception.
     */
    void checkLowBatteryState() {
        Object object = this.accessory.getCharacteristicValue(OneLinkCharacteristicMapping.lowBatteryStatus, null);

        if (object != null && (Boolean.valueOf(object.toString()) == true)) {
            OnelinkNotificationManager.getInstance().handle(this.generateUserNotification(OneLinkNotificationType.lowBattery,
                    OneLinkNotification.OneLinkNotificationSource.notifiableCharacteristic), this.accessory);
        } else {
            this.accessory.getCharacteristicValue(OneLinkCharacteristicMapping.lowBatteryStatus,
                    new OneLinkAccessoryDataModel.OneLinkAccessoryDataCallback() {
                        @Override
                        public void callback(Object val, Error error) {
                            try {

                                if (val != null && (Boolean.valueOf(val.toString()) == true)) {
                                    OneLinkAccessoryViewModel.this.batteryState = AccessoryStatus.lowBattery;
                                    OnelinkNotificationManager.getInstance().handle(OneLinkAccessoryViewModel.this.generateUserNotification(OneLinkNotificationType.lowBattery,
                                            OneLinkNotification.OneLinkNotificationSource.notifiableCharacteristic), OneLinkAccessoryViewModel.this.accessory);
                                } else {
                                    OneLinkAccessoryViewModel.this.accessory.removeNotificationFor(OneLinkNotificationType.lowBattery);
                                }
                            } catch (Exception e) {
                                OneLinkAccessoryViewModel.this.accessory.removeNotificationFor(OneLinkNotificationType.lowBattery);
                            }
                        }
                    });
        }
    }

    /**
     * The accessory reports that it has passed its service life.
     */
    void checkEndOfLifeState() {
        // Runs whether or not the accessory is reachable, and uses the same "true" string test as
        // the other alarm checks.
        Object object = this.accessory.getCharacteristicValue(OneLinkCharacteristicMapping.endOfLife, null);

        if (object != null && (Boolean.valueOf(object.toString()) == true)) {
            this.batteryState = AccessoryStatus.endOfLife;
            OnelinkNotificationManager.getInstance().handle(this.generateUserNotification(OneLinkNotificationType.endOfLife,
                    OneLinkNotification.OneLinkNotificationSource.notifiableCharacteristic), this.accessory);
        } else {
            this.accessory.removeNotificationFor(OneLinkNotificationType.endOfLife);
        }
    }

    /**
     * Returns null when the reading is missing or is not a number. The value is taken as Celsius.
     */
    Temperature getTemperature() {
        Temperature temp = null;
        Object object = this.accessory.getCharacteristicValue(OneLinkCharacteristicMapping.currentTemperature, null);

        if (object != null) {

            try {
                Float tempAsFloat = Float.valueOf(object.toString());

                if (tempAsFloat != null) {
                    temp = new Temperature().initWithCelsius(Float.valueOf(object.toString()));
                }

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return temp;
    }

    /**
     * The text is reset first, so a missing reading or a failed threshold read leaves the
     * placeholder showing. A missing threshold makes toString throw, and the catch below absorbs
     * it.
     */
    void checkTemperatureState() {

        this.temperatureText = Application.getInstance().getApplicationContext().getResources().getString(R.string.NO_VALUE);

        try {
            Temperature temp = this.getTemperature();

            // An accessory that reports no temperature has no thresholds either: nothing to check.
            if (temp != null) {
                float floatlowTemp = Float.valueOf(this.accessory.getCharacteristicValue(OneLinkCharacteristicMapping.temperatureLow, null).toString());
                float floatHighTemp = Float.valueOf(this.accessory.getCharacteristicValue(OneLinkCharacteristicMapping.temperatureHigh, null).toString());
                // The display number uses the user's unit, but the threshold comparisons below
                // stay in Celsius, so the unit setting never shifts them.
                this.temperature = temp.convertToUserUnitAsInt();
                this.temperatureText = String.valueOf(this.temperature);
                Temperature lowTemp = new Temperature().initWithCelsius(floatlowTemp);
                Temperature highTemp = new Temperature().initWithCelsius(floatHighTemp);

                // Both bounds are inclusive. With low 10 and high 30, a reading of 10 is low, 30
                // is high, and 20 leaves temperatureState as it was.
                if (temp.celsius() <= lowTemp.celsius()) {
                    this.temperatureState = AccessoryStatus.lowTemperature;
                } else if (temp.celsius() >= highTemp.celsius()) {
                    this.temperatureState = AccessoryStatus.highTemperature;
                }

                // Uses the field's current value, so a low or high state from an earlier run still
                // raises the notification unless resetStates cleared it first.
                if ((this.temperatureState == AccessoryStatus.highTemperature) ||
                        (this.temperatureState == AccessoryStatus.lowTemperature)) {
                    OnelinkNotificationManager.getInstance().handle(this.generateUserNotification(OneLinkNotificationType.tempOutOfRange,
                            OneLinkNotification.OneLinkNotificationSource.notifiableCharacteristic), this.accessory);
                } else {

                    this.accessory.removeNotificationFor(OneLinkNotificationType.tempOutOfRange);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same steps as the temperature check, but with whole-number humidity and no unit
     * conversion.
     */
    void checkHumidityState() {
        this.humidityText = Application.getInstance().getApplicationContext().getResources().getString(R.string.NO_VALUE);
        try {
            Integer humidity = this.getHumidity();

            if (humidity != null) {
                float floatlowHumidity = Float.valueOf(this.accessory.getCharacteristicValue(OneLinkCharacteristicMapping.humidityLow, null).toString());
                float floatHighHumidity = Float.valueOf(this.accessory.getCharacteristicValue(OneLinkCharacteristicMapping.humidityHigh, null).toString());
                this.humidityText = String.valueOf(humidity);
                // The thresholds are cut to whole numbers, not rounded: a low threshold of 39.9
                // becomes 39, so a humidity of 39 already counts as low.
                int lowHumidity = (int) floatlowHumidity;
                int highHumidity = (int) floatHighHumidity;
                if (humidity <= lowHumidity) {
                    this.humidityState = AccessoryStatus.lowHumidity;
                } else if (humidity >= highHumidity) {
                    this.humidityState = AccessoryStatus.highHumdity;
                }

                if ((this.humidityState == AccessoryStatus.highHumdity) ||
                        (this.humidityState == AccessoryStatus.lowHumidity)) {
                    OnelinkNotificationManager.getInstance().handle(this.generateUserNotification(OneLinkNotificationType.humidityOutOfRange,
                            OneLinkNotification.OneLinkNotificationSource.notifiableCharacteristic), this.accessory);
                } else {

                    this.accessory.removeNotificationFor(OneLinkNotificationType.humidityOutOfRange);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the reading is missing or is not whole-number text; for example, "45.5"
     * fails Integer.valueOf.
     */
    Integer getHumidity() {
        Integer humidity = null;
        Object object = this.accessory.getCharacteristicValue(OneLinkCharacteristicMapping.currentHumidity, null);
        if (object == null) {
            return null;
        }
        try {
            humidity = Integer.valueOf(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return humidity;
    }

    void checkIfPushNotificationsDisabled() {
        // Push counts as disabled when this accessory has no stored apns value or when the
        // notification manager reports push turned off.
        this.setPushNotificationState(this.accessory.loadStringValue(KeychainStringSuffixMapping.apns)==null || !OnelinkNotificationManager.getInstance().pushNotificationEnabled);

    }

    /**
     * True hands a pushDisabled notification to the manager. False removes it through the overload
     * that takes two extra flags.
     */
    public void setPushNotificationState(boolean disabled) {
        if (disabled) {
            OnelinkNotificationManager.getInstance().handle(this.generateUserNotification(OneLinkNotificationType.pushDisabled,
                    OneLinkNotification.OneLinkNotificationSource.notifiableCharacteristic), this.accessory);
        } else {
            this.accessory.removeNotificationFor(OneLinkNotificationType.pushDisabled,false,true);
        }
    }

    /**
     * Runs temperature, humidity, smoke and then CO; battery, end-of-life and push state are not
     * refreshed here. If both smoke and CO are detected, airQualityState ends as coDetected.
     */
    void refreshAccessoryState() {
        this.checkTemperatureState();
        this.checkHumidityState();
        this.checkSmokeDetectedState();
        this.checkCODetectedState();
    }
}
