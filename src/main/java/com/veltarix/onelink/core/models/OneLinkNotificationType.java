/*
 * Enumerates the kinds of event a notification can report and supplies, for each kind, the text of
 * an associated action and a presentation style. OneLinkNotification calls presentationType once
 * in its constructor, so this mapping decides which notifications are critical and which are drawn
 * in red. Both methods compute their results in switch statements rather than reading fields, and
 * a constant missing from them falls back to empty action text and the unknown style.
 */
package com.veltarix.onelink.core.models;

import com.veltarix.onelink.Application;
import com.veltarix.onelink.R;

public enum  OneLinkNotificationType {
    smoke,
    carbonMonoxide,
    respiration,
    highRespiration,
    lowRespiration,
    endOfLife,
    malfunction,
    setup,
    pmeshNeeded,
    pushDisabled,
    globalPushDisabled,
    firmwareUpdate,
    silenced,
    lowBattery,
    batteryLevel,
    humidityOutOfRange,
    tempOutOfRange,
    lostDetector,
    lowLevelCO,
    deviceCheckin,
    test,
    motionDetected,
    informational,
    unreachable,
    unknown;

    /**
     * Only firmwareUpdate, pushDisabled and globalPushDisabled get localized text; every other
     * constant is listed only to break out, which leaves the empty string.
     */
    public String actionText() {
        String actionText = "";
        switch (this) {
            case firmwareUpdate:
                actionText = Application.getInstance().getApplicationContext().getString(R.string.UPDATE);
                break;
            case pushDisabled:
                actionText = Application.getInstance().getApplicationContext().getString(R.string.ENABLE);
                break;
            case globalPushDisabled:
                actionText = Application.getInstance().getApplicationContext().getString(R.string.OPEN_SETTINGS);
                break;
            case unknown:
            case carbonMonoxide:
            case respiration:
            case highRespiration:
            case lowRespiration:
            case endOfLife:
            case malfunction:
            case setup:
            case batteryLevel:
            case pmeshNeeded:
            case silenced:
            case test:
            case smoke:
            case tempOutOfRange:
            case lowBattery:
            case deviceCheckin:
            case lostDetector:
            case lowLevelCO:
            case motionDetected:
            case informational:
            case unreachable:
            case humidityOutOfRange:
                break;
        }
        return actionText;
    }

    /**
     * For example, lowLevelCO maps to criticalAlarmView, so a notification of that type is
     * critical and red, while humidityOutOfRange maps to detail and is neither.
     */
    public OneLinkNotification.OneLinkPresentationType presentationType() {
        OneLinkNotification.OneLinkPresentationType type;
        switch (this) {
            case smoke:
            case carbonMonoxide:
            case lowLevelCO:
                type = OneLinkNotification.OneLinkPresentationType.criticalAlarmView;
                break;
            case highRespiration:
            case lowRespiration:
            case respiration:
            case test:
                type = OneLinkNotification.OneLinkPresentationType.criticalDetail;
                break;
            case endOfLife:
            case malfunction:
            case lowBattery:
            case batteryLevel:
                type = OneLinkNotification.OneLinkPresentationType.alarmView;
                break;
            case firmwareUpdate:
                type = OneLinkNotification.OneLinkPresentationType.modal;
                break;
            case humidityOutOfRange:
            case tempOutOfRange:
            case silenced:
            case deviceCheckin:
            case lostDetector:
            case motionDetected:
                type = OneLinkNotification.OneLinkPresentationType.detail;
                break;
            case setup:
            case pushDisabled:
            case unreachable:
            case pmeshNeeded:
                type = OneLinkNotification.OneLinkPresentationType.none;
                break;
            case informational:
            case globalPushDisabled:
            case unknown:
                type = OneLinkNotification.OneLinkPresentationType.unknown;
                break;
            // Reached only by a constant without a case above; it gives the same unknown style as
            // informational, globalPushDisabled and unknown.
            default:
                type = OneLinkNotification.OneLinkPresentationType.unknown;
                break;
        }
        return type;
    }
}
