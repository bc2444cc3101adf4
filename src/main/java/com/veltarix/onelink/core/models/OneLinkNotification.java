/*
 * Models one alert shown to the user: it records what kind of event occurred, where the
 * notification came from, whether it still needs presenting, and when it was created. The
 * presentation style is taken from the notification type once, in the constructor, and then drives
 * isCritical and, through the nested enum, the text colour. Display text comes from the app's
 * string resources through the Application singleton's context, so an Application instance must
 * exist before getNotificationDisplayText is called.
 */
package com.veltarix.onelink.core.models;

import android.content.Context;
import android.graphics.Color;

import com.veltarix.onelink.Application;
import com.veltarix.onelink.R;
import com.veltarix.onelink.core.helpers.ClassExtensions.OneLinkColor;
import com.veltarix.onelink.core.helpers.ClassExtensions.OneLinkDate;

import java.util.Date;

public class OneLinkNotification {
    public OneLinkNotificationType notificationType;
    /**
     * Copied from notificationType in the constructor and never recomputed, so assigning a new
     * notificationType afterwards leaves this field at the old type's value.
     */
    public OneLinkPresentationType presentationType;
    public OneLinkNotificationSource notificationSource;
    public OneLinkNotificationState notificationState;
    /**
     * Creation time in milliseconds since the epoch from Date.getTime(); a double holds whole
     * millisecond counts exactly up to 2^53, so casting back to long in getTimeStampFormattedText
     * returns the same value.
     */
    double timestamp;
    public String pushText;

    public enum OneLinkNotificationState {
        toBePresented,
        presentedButValid
    }

    public  enum OneLinkPresentationType {
        criticalAlarmView,
        criticalDetail,
        alarmView,
        modal,
        detail,
        none,
        unknown;

        /**
         * Red for the two critical styles and for alarmView, and the shared yellow for every other
         * style, so alarmView is drawn in red without counting as critical in isCritical.
         */
        public int textColor() {
            int finalColor;
            switch (this) {
                case criticalAlarmView:
                case criticalDetail:
                case alarmView:
                    finalColor = Color.RED;
                    break;
                default:
                    finalColor = OneLinkColor.oneLinkYellow;
                    break;
            }
            return finalColor;
        }
    };


    public enum OneLinkNotificationSource {
        notifiableCharacteristic,
        pushNotification,
        error,
        queriedCharacteristic,
        none
    };

    public OneLinkNotification(OneLinkNotificationType type, OneLinkNotificationSource source) {
        // Delegates with state toBePresented and no push text, so pushText is null.
        this(type, source, OneLinkNotificationState.toBePresented, null);
    }


    /**
     * type must be non-null, since its presentationType() is called below and a null type throws
     * NullPointerException; source and pushNotificationText are stored as given, null included.
     */
    public OneLinkNotification(OneLinkNotificationType type, OneLinkNotificationSource source, OneLinkNotificationState state, String pushNotificationText) {
        // Use the default state if the parameter is null.
        OneLinkNotificationState finalState;
        if (state == null) {
            finalState = OneLinkNotificationState.toBePresented;
        } else {
            finalState = state;
        }

        this.notificationType = type;
        this.presentationType = this.notificationType.presentationType();
        this.notificationSource = source;
        this.notificationState = finalState;
        // Stamps the wall-clock time at which this object is built.
        this.timestamp = new Date().getTime();
        this.pushText = pushNotificationText;
    }

    /**
     * True only for criticalDetail and criticalAlarmView; for example a test notification maps to
     * criticalDetail and counts as critical, while lowBattery maps to alarmView and does not.
     */
    public Boolean isCritical() {
        return this.presentationType == OneLinkPresentationType.criticalDetail || this.presentationType == OneLinkPresentationType.criticalAlarmView;
    }


    /**
     * Converts the stored double back to whole milliseconds and lets OneLinkDate produce a
     * relative time description.
     */
    String getTimeStampFormattedText() {
        OneLinkDate timeStamp = new OneLinkDate((long) timestamp);
        String timeText = timeStamp.timeAgoFromNow().description();
        return timeText;
    }

    /**
     * Each type resolves to its text in one of three ways: a fixed resource ID, a resource found
     * at runtime by the name given by an AccessoryStatus value's toString(), or a literal.
     */
    public String getNotificationDisplayText() {
        String info = "";
        Context context = Application.getInstance().getApplicationContext();
        switch (this.notificationType) {
            case unreachable:
                AccessoryStatus status = AccessoryStatus.unreachable;
                // getIdentifier returns 0 when no string resource has that name, and getString(0)
                // then throws Resources.NotFoundException, so every status used here needs a
                // matching resource.
                int unreachableId = context.getResources().getIdentifier(status.toString(), "string", context.getPackageName());
                info = context.getString(unreachableId);
                break;

            // Resolves to the same text as lowRespiration, as both use the lowRespiration status.
            case respiration:
                AccessoryStatus lowRespiration = AccessoryStatus.lowRespiration;
                int respirationId = context.getResources().getIdentifier(lowRespiration.toString(), "string", context.getPackageName());
                info = context.getString(respirationId);
                break;

            // pmeshNeeded and setup share a single message.
            case pmeshNeeded:
            case setup:
                info = context.getString(R.string.PMESH_SETUP);
                break;
            case humidityOutOfRange:
                info = context.getString(R.string.Accessor1HumidifRange);
                break;
            case motionDetected:
                AccessoryStatus motion = AccessoryStatus.motionDetected;
                int motionId = context.getResources().getIdentifier(motion.toString(), "string", context.getPackageName());
                info = context.getString(motionId);
                break;
            case endOfLife:
                AccessoryStatus eol = AccessoryStatus.endOfLife;
                int eolID = context.getResources().getIdentifier(eol.toString(), "string", context.getPackageName());
                info = context.getString(eolID);
                break;
            case informational:
                // A fixed literal, not a localized resource, so it reads the same in every
                // language.
                info = "INFORMATIONAL";
                break;
            case silenced:
                info = context.getString(R.string.Accessor4Silenced);
                break;
            case firmwareUpdate:
                AccessoryStatus fwUpdate = AccessoryStatus.firmwareUpdate;
                int fwUpdateId = context.getResources().getIdentifier(fwUpdate.toString(), "string", context.getPackageName());
                info = context.getString(fwUpdateId);
                break;
            case lostDetector:
                info = context.getString(R.string.LOST_DETECTOR);
                break;
            case smoke:
                AccessoryStatus smoke = AccessoryStatus.smokeDetected;
                int smokeId = context.getResources().getIdentifier(smoke.toString(), "string", context.getPackageName());
                info = context.getString(smokeId);
                break;

            case test:
                info = context.getString(R.string.Accessor1Tested);
                break;
            case malfunction:
                info = context.getString(R.string.DEVICE_MALFUNCTION);
                break;
            case deviceCheckin:
                info = context.getString(R.string.DEVICE_CHECKIN);
                break;
            // Both push-disabled types show the same pushDisabled status text.
            case pushDisabled:
            case globalPushDisabled:
                AccessoryStatus push = AccessoryStatus.pushDisabled;
                int pushID = context.getResources().getIdentifier(push.toString(), "string", context.getPackageName());
                info = context.getString(pushID);
                break;
            case lowBattery:
                AccessoryStatus lowBat = AccessoryStatus.lowBattery;
                int lowBatID = context.getResources().getIdentifier(lowBat.toString(), "string", context.getPackageName());
                info = context.getString(lowBatID);
                break;
            // Uses the lowBattery status, so batteryLevel and lowBattery display identical text.
            case batteryLevel:
                AccessoryStatus batteryNotification = AccessoryStatus.lowBattery;
                int batteryNotificationId = context.getResources().getIdentifier(batteryNotification.toString(), "string", context.getPackageName());
                info = context.getString(batteryNotificationId);
                break;
            case carbonMonoxide:
                AccessoryStatus coDetect = AccessoryStatus.coDetected;
                int coDetectID = context.getResources().getIdentifier(coDetect.toString(), "string", context.getPackageName());
                info = context.getString(coDetectID);
                break;
            case highRespiration:
                AccessoryStatus highResp = AccessoryStatus.highRespiration;
                int highRespID = context.getResources().getIdentifier(highResp.toString(), "string", context.getPackageName());
                info = context.getString(highRespID);
                break;
            case lowRespiration:
                AccessoryStatus lowResp = AccessoryStatus.lowRespiration;
                int lowRespID = context.getResources().getIdentifier(lowResp.toString(), "string", context.getPackageName());
                info = context.getString(lowRespID);
                break;
            case unknown:
                // Placeholder text for an unknown type; no resource is read.
                info = "---";
                break;
            case tempOutOfRange:
                info = context.getString(R.string.ONBOARDING_NOTIFICATION_OUT_OF_RANGE_TEMPERATURE);
                break;
            case lowLevelCO:
                info = context.getString(R.string.LOWCO_MORE_INFORMATION_TITLE);
                break;
            // Every constant of OneLinkNotificationType has a case above, so this branch is
            // reached only by a constant not listed there, which yields the empty string.
            default:
                break;
        }
        return info;
    }
}
