package com.veltarix.onelink.core.models;

/**
 * Emergency alarm types and their string values
 */
public enum EmergencyAlarmType {
    Smoke("smoke"),
    CarbonMonoxide("co"),
    EndOfLife("eol"),
    Malfunction("malfunction"),
    FirmwareUpdate("firmware"),
    Silenced("silenced"),
    LowBattery("lowbat"),
    HumidityOutOfRange("humidity"),
    TempOutOfRange("temperature"),
    LostDetector("timeout"),
    LowLevelCO("lowlevelco"),
    DeviceCheckin("devicecheckin"),
    Test("test"),
    MotionDetected("motiondetected"),
    Unknown("unknown")
    ;

    private String mValue;

    /**
     * Always returns the shared Unknown constant and overwrites its value. Every holder of Unknown
     * sees the latest value passed in.
     */
    public static EmergencyAlarmType init(String value) {
        EmergencyAlarmType result = Unknown;
        result.mValue = value;
        return result;
    }

    private EmergencyAlarmType(String value) {
        mValue = value;
    }

    public void setValue(String Value) {
        this.mValue = Value;
    }

    /**
     * Compares against the current string value, which setValue and init can change.
     */
    public boolean equalsValue(String otherName){
        return mValue.equals(otherName);
    }

    public boolean equalsValue(EmergencyAlarmType Value) {
        return mValue.equals(Value.toString());
    }

    @Override
    public String toString() {
        return mValue;
    }
}
