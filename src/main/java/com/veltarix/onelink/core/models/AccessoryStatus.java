/*
 * Enumerates the statuses an accessory can show and derives their display text, text and
 * background colors, and severity level. Each constant carries a string resource name that
 * detailStatusText and several overallStatusText branches resolve by name at run time through the
 * application context. Colors come either from app color resources or from fixed ARGB ints.
 * overallIssueState folds the statuses into the four AccessoryIssueState levels, following the
 * same groups as the colors.
 */
package com.veltarix.onelink.core.models;

import android.annotation.SuppressLint;

import com.veltarix.onelink.Application;
import com.veltarix.onelink.R;
import com.veltarix.onelink.ViewModels.OneLinkAccessoryViewModel;

public enum AccessoryStatus {

    /**
     * Each constant's argument is the resource name stored in mValue; microphoneOn and
     * microphoneOff use "ON" and "Mute", which detailStatusText resolves the same way as the
     * others.
     */
    everythingOk ("EVERYTHING_IS_OK"),
    unreachable ("ACCESSORY_UNREACHABLE"),
    lowBattery ("LOW_BATTERY"),
    lowTemperature ("LOW_TEMPERATURE"),
    highTemperature ("HIGH_TEMPERATURE"),
    lowHumidity ("LOW_HUMIDITY"),
    highHumdity ("HIGH_HUMIDITY"),
    firmwareUpdate ("GLOCO_FIRMWARE_UPGRADE_TITLE"),
    setup ("CONTINUE_SETUP"),
    pushDisabled ("PUSH_ALERT_OFF"),
    endOfLife ("PASSED_SERVICE_LIFE"),
    multiMinor ("DEVICE_STATUS_MULTI_MINOR_ISSUES"),
    motionDetected ("PUSH_EC_MOTION_DETECTED"),
    lowRespiration ("LOW_RESPIRATION_DETECTED"),
    highRespiration ("HIGH_RESPIRATION_DETECTED"),
    smokeDetected ("SMOKE_DETECTED"),
    coDetected ("CO_DETECTED_TEXT"),
    multiCritical ("MULTI_CRITICAL_ISSUES"),
    microphoneOn ("ON"),
    microphoneOff ("Mute");

    /**
     * Resource name for this status; it doubles as the toString result and as the key for the
     * run-time string lookups.
     */
    private String mValue;
    AccessoryStatus(String value){
        mValue=value;
    }

    /**
     * Enum constants are single shared instances, so this changes the name for every user of the
     * constant until it is set again, affecting toString and all later lookups.
     */
    public void setValue(String Value){
        mValue = Value;
    }

    /**
     * Because toString returns mValue, name() and valueOf still use the constant names, not these
     * resource names, so valueOf("LOW_BATTERY") throws IllegalArgumentException.
     */
    public String toString(){
        return mValue;
    }

     //MARK:- Computed Properties
    public String cellText() {
        // Only five statuses have short cell text; every other status, such as unreachable or
        // multiMinor, returns the empty string.
        String returnStr = "";
        switch (this) {
            case lowBattery:
                returnStr = "LOW";
                break;
            case endOfLife:
                returnStr = "EOL";
                break;
            case coDetected:
            case smokeDetected:
                returnStr = OneLinkAccessoryViewModel.strAlert;
                break;
            case everythingOk:
                returnStr = OneLinkAccessoryViewModel.strOk;
                break;
            default:
                break;
        }

        return returnStr;
    }

    public String cellAttributedText() {
        // Copies cellText() into a new String, so the content is identical, including the empty
        // string.
        String returnStr = new String(this.cellText());
        return returnStr;
    }

    public int cellTextColor() {

        // Warnings use the yellow resource, critical statuses and microphoneOff a fixed red, low
        // readings the low-temperature color, and the rest, such as everythingOk, endOfLife and
        // microphoneOn, dark grey.
        switch (this) {
            case lowBattery:
            case highTemperature:
            case highHumdity:
            case setup:
            case multiMinor:
            case unreachable:
            case pushDisabled:
            case firmwareUpdate:
                return Application.getInstance().getApplicationContext().getResources().getColor(R.color.oneLinkYellow);

            // -65536 is 0xFFFF0000 as a signed ARGB int, the same value as
            // android.graphics.Color.RED.
            case smokeDetected:
            case coDetected:
            case multiCritical:
            case lowRespiration:
            case highRespiration:
            case microphoneOff:
                // opaque red
                return -65536;

            case lowTemperature:
            case lowHumidity:
                return Application.getInstance().getApplicationContext().getResources().getColor(R.color.oneLinkLowTemperature);

            default:
                return  Application.getInstance().getApplicationContext().getResources().getColor(R.color.oneLinkDarkGrey);
        }
    }

    public String detailStatusText() {
        // getIdentifier returns 0 when no string resource is named mValue, and getString(0) then
        // throws Resources.NotFoundException; the same holds after setValue with a name that has
        // no resource.
        @SuppressLint("DiscouragedApi") int id = Application.getInstance().getApplicationContext().getResources().getIdentifier(mValue, "string", Application.getInstance().getApplicationContext().getPackageName());
        return Application.getInstance().getApplicationContext().getString(id);
    }

    /**
     * Unlike cellTextColor, everythingOk is green here, while lowBattery, setup, unreachable,
     * pushDisabled and microphoneOff fall through to dark grey.
     */
    public int  detailStatusTextColor() {
        switch (this) {
            case smokeDetected:
            case coDetected:
            case multiCritical:
            case lowRespiration:
            case highRespiration:
                // opaque red
                return -65536;

            case everythingOk:
                return Application.getInstance().getApplicationContext().getResources().getColor(R.color.onelink_green);

            case firmwareUpdate:
            case multiMinor:
            case highTemperature:
            case highHumdity:
                return Application.getInstance().getApplicationContext().getResources().getColor(R.color.oneLinkYellow);

            case lowTemperature:
            case lowHumidity:
                return  Application.getInstance().getApplicationContext().getResources().getColor(R.color.oneLinkLowTemperature);

            default:
                return  Application.getInstance().getApplicationContext().getResources().getColor(R.color.oneLinkDarkGrey);
        }
    }

    public String overallStatusText() {
        String returnString;
        // Temperature and humidity issues share one single-issue string, smoke and CO use their
        // own string in upper case, and unlisted statuses such as lowBattery fall back to the
        // mValue string as in detailStatusText.
        switch (this) {
            case highTemperature:
            case lowTemperature:
            case highHumdity:
            case lowHumidity:
                // id is declared in this case and reused by the later cases, which Java allows
                // because the switch body is one block; each case assigns it before reading it.
                @SuppressLint("DiscouragedApi") int id = Application.getInstance().getApplicationContext().getResources().getIdentifier(
                        "OVERALL_STATUS_ONE_MINOR_ISSUE", "string", Application.getInstance().getApplicationContext().getPackageName());
                returnString = Application.getInstance().getApplicationContext().getString(id);
                break;
            case multiMinor:
                 id = Application.getInstance().getApplicationContext().getResources().getIdentifier(
                        "OVERALL_STATUS_MULTI_MINOR_ISSUES", "string", Application.getInstance().getApplicationContext().getPackageName());
                returnString = Application.getInstance().getApplicationContext().getString(id);
                break;
            case firmwareUpdate:
                 id = Application.getInstance().getApplicationContext().getResources().getIdentifier(
                        "FIRMWARE_UPDATE_OVERALL_STATUS", "string", Application.getInstance().getApplicationContext().getPackageName());
                returnString = Application.getInstance().getApplicationContext().getString(id);
                break;

            case multiCritical:
                id = Application.getInstance().getApplicationContext().getResources().getIdentifier(
                    "OVERALL_STATUS_MULTI_CRITICAL_ISSUES", "string", Application.getInstance().getApplicationContext().getPackageName());
                returnString = Application.getInstance().getApplicationContext().getString(id);
                break;
            case smokeDetected:
            case coDetected:
                id = Application.getInstance().getApplicationContext().getResources().getIdentifier(mValue, "string", Application.getInstance().getApplicationContext().getPackageName());
                // toUpperCase() without a Locale follows the device's default locale rules.
                returnString = Application.getInstance().getApplicationContext().getString(id).toUpperCase();
                break;

            case everythingOk:
                id = Application.getInstance().getApplicationContext().getResources().getIdentifier(
                        "OVERALL_STATUS_EVERYTHING_OK", "string", Application.getInstance().getApplicationContext().getPackageName());
                returnString = Application.getInstance().getApplicationContext().getString(id);
                break;
            default:
                id = Application.getInstance().getApplicationContext().getResources().getIdentifier(mValue, "string", Application.getInstance().getApplicationContext().getPackageName());
                returnString = Application.getInstance().getApplicationContext().getString(id);
                break;

        }
        return returnString;
    }

    /**
     * Critical statuses return -1, which is 0xFFFFFFFF, opaque white, while
     * overallStatusBackgroundColor gives the same five statuses the red resource as background.
     */
    public int overallStatusTextColor() {

        switch (this) {
            case firmwareUpdate:
            case highTemperature:
            case multiMinor:
            case highHumdity: {
                return Application.getInstance().getApplicationContext().getResources().getColor(R.color.oneLinkYellow);
            }

            case smokeDetected:
            case coDetected:
            case multiCritical:
            case lowRespiration:
            case highRespiration: {
                return -1;
            }

            case lowHumidity:
            case lowTemperature: {
                int color = Application.getInstance().getApplicationContext().getResources().getColor(R.color.oneLinkLowTemperature);
                return color;
            }

            default:
                return Application.getInstance().getApplicationContext().getResources().getColor(R.color.oneLinkDarkGrey);
        }
    }

    /**
     * Only the five critical statuses get a red background; all others return -1, opaque white.
     */
    public int overallStatusBackgroundColor() {
        switch (this) {
            case coDetected:
            case smokeDetected:
            case multiCritical:
            case highRespiration:
            case lowRespiration:
                return Application.getInstance().getApplicationContext().getResources().getColor(R.color.oneLinkRed);

            default:

                return -1;
        }
    }

    /**
     * The groups match overallStatusTextColor: its yellow cases are minorIssue, the low readings
     * minorIssueBlue and the red-background cases criticalIssue; lowBattery, unreachable,
     * endOfLife and the rest are normal.
     */
    public AccessoryIssueState overallIssueState() {
        switch (this) {
            case firmwareUpdate:
            case highTemperature:
            case highHumdity:
            case multiMinor:
                return AccessoryIssueState.minorIssue;

            case lowHumidity:
            case lowTemperature:
                return AccessoryIssueState.minorIssueBlue;

            case smokeDetected:
            case coDetected:
            case lowRespiration:
            case highRespiration:
            case multiCritical:
                return AccessoryIssueState.criticalIssue;

            default:
                return AccessoryIssueState.normal;
        }
    }
}
