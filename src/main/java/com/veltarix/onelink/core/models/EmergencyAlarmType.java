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
     * Returns the type whose string value matches the one passed in, or Unknown when none does.
     */
    public static EmergencyAlarmType init(String value) {
        for (EmergencyAlarmType type : values()) {
            if (type.mValue.equals(value)) {
                return type;
            }
        }
        return Unknown;
    }

    private EmergencyAlarmType(String value) {
        mValue = value;
    }

    public void setValue(String Value) {
        this.mValue = Value;
    }

    /**
     * Compares against the current string value, which setValue can change.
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
