/*
 * Enumerates accessory log event kinds; getByName maps event name strings to nine of them and
 * falls back to UNKNOWN.
 */
package com.veltarix.onelink.core.models;

/**
 * Enum: AccessoryLogType
 */
public enum AccessoryLogType {
    SMOKE,
    CARBON_MONOXIDE,
    TESTING,
    SILENCE,
    LOW_BATTERY,
    MALFUNCTION,
    END_OF_LIFE,
    CHECK_IN,
    CLEAR,
    LOW_LEVEL_CO,
    TEMP_ABOVE_RANGE,
    TEMP_IN_RANGE,
    TEMP_BELOW_RANGE,
    HUMIDITY_ABOVE_RANGE,
    HUMIDITY_IN_RANGE,
    HUMIDITY_BELOW_RANGE,
    MOTION_DETECTED,
    UNKNOWN,
    DISCONNECTED,
    FIRMWARE,
    FIRMWARE_UPDATED;

    /**
     * Method Name: getByName
     * Method Purpose: getByName packet name
     * Parameter: name
     * Return Type: AccessoryLogType
     */
    public static AccessoryLogType getByName(String name) {
        AccessoryLogType logType;
        // Matching is exact and case-sensitive, and a null name throws NullPointerException.
        switch (name) {
            case "smoke_detected":
                logType = SMOKE;
                break;
            case "co_detected":
                logType = CARBON_MONOXIDE;
                break;
            case "test_detected":
                logType = TESTING;
                break;
            case "lowbattery_detected":
                logType = LOW_BATTERY;
                break;
            case "malfunction_detected":
                logType = MALFUNCTION;
                break;
            case "eol_detected":
                logType = END_OF_LIFE;
                break;
            case "disconnect_detected":
                logType = DISCONNECTED;
                break;
            case "firmware_detected":
                logType = FIRMWARE;
                break;
            case "firmware_updated":
                logType = FIRMWARE_UPDATED;
                break;
            // Any other name lands here, e.g. "SMOKE_DETECTED" gives UNKNOWN while
            // "smoke_detected" gives SMOKE; SILENCE, CHECK_IN, CLEAR, LOW_LEVEL_CO,
            // MOTION_DETECTED and the temperature and humidity kinds are never returned by this
            // method.
            default:
                logType = UNKNOWN;
                break;
        }
        return logType;
    }
}
