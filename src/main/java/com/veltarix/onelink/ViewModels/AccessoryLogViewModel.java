/*
 * Turns accessory log entries into display rows. Each row holds a date string, a status string and
 * a main text, and offers a status-circle size and a status color chosen by event type. viewModels
 * builds one row per type of each AccessoryLog. events builds one row per entry of an "events"
 * JSON array, reading the type name and timestamp as text. Both constructors set what they have
 * and then call init, which fills the status and main text from string resources according to the
 * type. Rows built from JSON have no log, so packet readings show as empty, and low battery gets
 * the smaller circle and yellow.
 */
package com.veltarix.onelink.ViewModels;

import android.os.Build;
import android.util.Size;

import com.veltarix.onelink.Application;
import com.veltarix.onelink.R;
import com.veltarix.onelink.core.helpers.ClassExtensions.OneLinkColor;
import com.veltarix.onelink.core.models.AccessoryLog;
import com.veltarix.onelink.core.models.AccessoryLogType;
import com.veltarix.onelink.utils.MeasureUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccessoryLogViewModel {

    /**
     * Every switch here depends on it; both constructors set it before calling init.
     */
    private AccessoryLogType logType;
    public String logDate;
    public String logEventStatus;
    public String logMainText;
    private String logSubText = "";
    /**
     * Null for rows built from JSON. Packet readings such as CO level, battery and malfunction are
     * read only when it is set.
     */
    private AccessoryLog log;

    /**
     * One row stands for one type of a log, so a log with several types yields several rows that
     * share the same date.
     */
    public AccessoryLogViewModel(AccessoryLog accessoryLog, AccessoryLogType type, boolean longDateFormat) {
        this.logType = type;
        this.log = accessoryLog;
        logDate = accessoryLog.date.stringWithOnelinkFormat(longDateFormat);
        logSubText = "";
        init();
    }

    private AccessoryLogViewModel(JSONObject logJSONObject) {
        String type = "";
        // JSONObject.get throws JSONException for a missing key rather than returning null, so a
        // missing "event" leaves type as the empty string.
        try {
            if      (logJSONObject.get("event")     != null) { type      = logJSONObject.get("event").toString();     }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // A missing timestamp likewise ends in the catch, which sets logDate to empty. Any
            // present value, number or string, becomes text through toString.
            if      (logJSONObject.get("timestamp") != null) { logDate   = logJSONObject.get("timestamp").toString(); }
            else                                             { logDate   = "";                                         }
        } catch (JSONException e) {
            e.printStackTrace();
            logDate = "";
        }
        logSubText = "";
        // Resolved before init, because init switches on logType.
        logType = AccessoryLogType.getByName(type);
        init();
    }

    private void init() {
        // A type with no case here leaves logEventStatus and logMainText null.
        switch (logType)
        {
            case CHECK_IN:
                logEventStatus = Application.getInstance().getApplicationContext().getResources().getString(R.string.ACCESSORY_EVENT_STATUS_ALL_NORMAL);
                logMainText = Application.getInstance().getApplicationContext().getResources().getString(R.string.HEALTH_CHECK_TITLE);
                break;
            case CLEAR:
                logEventStatus = Application.getInstance().getApplicationContext().getResources().getString(R.string.ACCESSORY_EVENT_STATUS_ALL_NORMAL);
                logMainText = Application.getInstance().getApplicationContext().getResources().getString(R.string.ACCESSORY_EVENT_ALARM_CLEAR);
                break;
            case CARBON_MONOXIDE:
                // The status shows the reading, e.g. a COLevel of 50 gives "50PPM"; its two bytes are
                // high then low, as the packet's nodeID.
                logEventStatus = log != null ? ((((log.packet.COLevel[0] & 0xFF) << 8) | (log.packet.COLevel[1] & 0xFF)) + "PPM") : "";
                logMainText = Application.getInstance().getApplicationContext().getResources().getString(R.string.CO_DETECTED);
                break;
            case DISCONNECTED:
                logEventStatus = Application.getInstance().getApplicationContext().getResources().getString(R.string.log_warning);
                logMainText = Application.getInstance().getApplicationContext().getResources().getString(R.string.log_message_wifiConnectionLost);
                break;
            case END_OF_LIFE:
                logEventStatus = Application.getInstance().getApplicationContext().getResources().getString(R.string.ALERT);
                logMainText = Application.getInstance().getApplicationContext().getResources().getString(R.string.EndOfLif1Endoflife);
                break;
            case FIRMWARE:
                logEventStatus = Application.getInstance().getApplicationContext().getResources().getString(R.string.log_firmware);
                logMainText = Application.getInstance().getApplicationContext().getResources().getString(R.string.log_message_firmwareUpdateAvailable);
                break;
            case FIRMWARE_UPDATED:
                logEventStatus = Application.getInstance().getApplicationContext().getResources().getString(R.string.log_firmware_updated);
                logMainText = Application.getInstance().getApplicationContext().getResources().getString(R.string.log_message_firmware_update_completed);
                break;
            case HUMIDITY_ABOVE_RANGE:
                logEventStatus = Application.getInstance().getApplicationContext().getResources().getString(R.string.HIGH_HUMIDITY);
                logMainText = Application.getInstance().getApplicationContext().getResources().getString(R.string.Accessor1HumidifRange);
                break;
            case HUMIDITY_BELOW_RANGE:
                logEventStatus = Application.getInstance().getApplicationContext().getResources().getString(R.string.LOW_HUMIDITY);
                logMainText = Application.getInstance().getApplicationContext().getResources().getString(R.string.Accessor1HumidifRange);
                break;
            case HUMIDITY_IN_RANGE:
                logEventStatus = Application.getInstance().getApplicationContext().getResources().getString(R.string.HUMIDITY_NORMAL);
                logMainText = Application.getInstance().getApplicationContext().getResources().getString(R.string.Accessor2HumidinRange);
                break;
            case LOW_BATTERY:
                // Battery is shown as a percent: a reading of 20 gives "20%". Without a log the
                // status is empty.
                logEventStatus = log != null ? (String.valueOf(log.packet.battery)+"%") : "";
                logMainText = Application.getInstance().getApplicationContext().getResources().getString(R.string.Accessor5LowBattery);
                break;
            case LOW_LEVEL_CO:
                // Each element is masked to its low 8 bits and the first is shifted up by 8. For
                // example, 0x01 and 0x2C give 256 + 44 = 300, shown as "300PPM".
                logEventStatus = log != null ? ((((log.packet.COLevel[0] & 0xFF) << 8) | (log.packet.COLevel[1] & 0xFF)) + "PPM") : "";
                logMainText = Application.getInstance().getApplicationContext().getResources().getString(R.string.LOW_CO);
                break;
            case MALFUNCTION:
                // Shows the malfunction value in its plain string form, or empty without a log.
                logEventStatus = log != null ? String.valueOf(log.packet.malfunction) : "";
                logMainText = Application.getInstance().getApplicationContext().getResources().getString(R.string.DEVICE_MALFUNCTION);
                break;
            case MOTION_DETECTED:
                logEventStatus = Application.getInstance().getApplicationContext().getResources().getString(R.string.ALERT);
                logMainText = "MOTION DETECTED";
                break;
            case SILENCE:
                logEventStatus = Application.getInstance().getApplicationContext().getResources().getString(R.string.ACCESSORY_EVENT_STATUS_ALL_NORMAL);
                logMainText = Application.getInstance().getApplicationContext().getResources().getString(R.string.Accessor4Silenced);
                break;
            case SMOKE:
                logEventStatus = Application.getInstance().getApplicationContext().getResources().getString(R.string.ALERT);
                logMainText = Application.getInstance().getApplicationContext().getResources().getString(R.string.Accessor3SmokeDtected);
                break;
            case TEMP_ABOVE_RANGE:
                logEventStatus = Application.getInstance().getApplicationContext().getResources().getString(R.string.HIGH_TEMPERATURE);
                logMainText = Application.getInstance().getApplicationContext().getResources().getString(R.string.Accessor3TempOufRange);
                break;
            case TEMP_BELOW_RANGE:
                logEventStatus = Application.getInstance().getApplicationContext().getResources().getString(R.string.LOW_TEMPERATURE);
                logMainText = Application.getInstance().getApplicationContext().getResources().getString(R.string.Accessor3TempOufRange);
                break;
            case TEMP_IN_RANGE:
                logEventStatus = Application.getInstance().getApplicationContext().getResources().getString(R.string.TEMPERATURE_NORMAL);
                logMainText = Application.getInstance().getApplicationContext().getResources().getString(R.string.Accessor4TempInRange);
                break;
            case TESTING:
                logEventStatus = Application.getInstance().getApplicationContext().getResources().getString(R.string.ACCESSORY_EVENT_STATUS_ALL_NORMAL);
                logMainText = Application.getInstance().getApplicationContext().getResources().getString(R.string.ACCESSORY_EVENT_ALARM_TESTED);
                break;
            case UNKNOWN:
                logEventStatus = Application.getInstance().getApplicationContext().getResources().getString(R.string.log_warning);
                logMainText = Application.getInstance().getApplicationContext().getResources().getString(R.string.log_message_unknownEvent);
                break;
            default:
                break;
        }
    }

    /**
     * Sizes are in dp and converted to pixels by MeasureUtils. Normal events get 10, silence and
     * range warnings 15, low battery 16 (or 21 when under 25%), and every other type 21. For
     * example, a battery of 24 gives 21 dp and 25 gives 16 dp.
     */
    public Size eventStatusCircleSize() {
        double size;
        switch (this.logType)
        {
            case CHECK_IN:
            case CLEAR:
            case TESTING:
            case HUMIDITY_IN_RANGE:
            case TEMP_IN_RANGE:
            case FIRMWARE_UPDATED:
                size = 10;
                break;
            case SILENCE:
            case TEMP_BELOW_RANGE:
            case TEMP_ABOVE_RANGE:
            case HUMIDITY_BELOW_RANGE:
            case HUMIDITY_ABOVE_RANGE:
                size = 15;
                break;
            case LOW_BATTERY:
                size = 16;
                if(log !=null && log.packet.battery < 25){
                    size = 21;
                }
                break;
            default:
                size = 21;
                break;
        }
        // android.util.Size exists only from API 21, so older devices get null and callers must
        // handle it.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            return new Size(MeasureUtils.getPixelsFromDp(size), MeasureUtils.getPixelsFromDp(size));
        }else{
            return null;
        }
    }

    /**
     * Green for normal events, the low-temperature color for both below-range cases, red for
     * alarms and failures, and yellow otherwise. TEMP_ABOVE_RANGE reaches yellow through the final
     * return.
     */
    public int eventStatusTextColor() {
        switch (this.logType) {
            case CHECK_IN:
            case CLEAR:
            case TESTING:
            case HUMIDITY_IN_RANGE:
            case TEMP_IN_RANGE:
            case FIRMWARE_UPDATED:
                return OneLinkColor.oneLinkGreen;
            case HUMIDITY_BELOW_RANGE:
            case TEMP_BELOW_RANGE:
                return OneLinkColor.oneLinkLowTemperature;
            case HUMIDITY_ABOVE_RANGE:
                return OneLinkColor.oneLinkYellow;
            case CARBON_MONOXIDE:
            case LOW_LEVEL_CO:
            case SMOKE:
            case END_OF_LIFE:
            case MALFUNCTION:
                return OneLinkColor.oneLinkRed;
            case LOW_BATTERY:
                // Uses the same 25 threshold as the circle size. Under 25 is red; 25 or more, or
                // no log, is yellow.
                if (log != null && log.packet.battery < 25) {
                    return OneLinkColor.oneLinkRed;
                }else{
                    return OneLinkColor.oneLinkYellow;
                }
        }
        // Reached by every type without a case, for example SILENCE, TEMP_ABOVE_RANGE or UNKNOWN.
        return OneLinkColor.oneLinkYellow;
    }

    /**
     * Each row is inserted at index 0, so the output runs in reverse. Logs [A, B], where A has
     * types [x, y], give rows B, A-y, A-x.
     */
    public static List<AccessoryLogViewModel> viewModels(List<AccessoryLog> logs, boolean longDateFormat) {
        List<AccessoryLogViewModel> viewModels = new ArrayList<AccessoryLogViewModel>();
        for (AccessoryLog accessoryLog : logs) {
            for (AccessoryLogType type: accessoryLog.types) {
                viewModels.add(0, new AccessoryLogViewModel(accessoryLog, type, longDateFormat));
            }
        }
        return viewModels;
    }

    /**
     * Uses the same front insertion, so the last array entry comes first.
     */
    public static List<AccessoryLogViewModel> events(JSONObject logsJSONObject) {
        List<AccessoryLogViewModel> viewModels = new ArrayList<AccessoryLogViewModel>();
        try{
            // getJSONArray throws when "events" is missing or not an array, and the catch then
            // returns an empty list.
            JSONArray logs = logsJSONObject.getJSONArray("events");
            if (logs != null) {
                for (int i=0; i < logs.length(); i++){
                    JSONObject jsonObject = logs.getJSONObject(i);
                    viewModels.add(0, new AccessoryLogViewModel(jsonObject));
                }
            }
        }catch (Exception e){
            // An error partway through keeps the rows already added before it.
            e.printStackTrace();
        }
        return viewModels;
    }
}
