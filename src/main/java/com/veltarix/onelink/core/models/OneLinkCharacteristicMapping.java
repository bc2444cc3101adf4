/*
 * Ties each characteristic the app handles to its key in the shadow document and to the JSON kind
 * of its value. It also converts stored text into that kind. A constant built from an
 * OneLinkDeviceAttribute keeps the attribute and resolves its key through the attribute's
 * toString() each time it is asked. A constant built from a string keeps the key itself. Both
 * constructors set the data type, which alone decides how getAnyValue parses. Since four constants
 * share "alarmState", shadowKey() is not unique, and a map keyed by it holds only one of them for
 * that key.
 */
package com.veltarix.onelink.core.models;

import java.math.BigDecimal;

/**
 * The characteristics the app reads and writes on an accessory. Each one names the key it has in
 * the accessory's shadow document (shadowKey) and how its value is carried there (jsonDataType).
 * Where OneLinkDeviceAttribute has the characteristic, the key is that attribute's wire string,
 * so OneLinkDeviceAttribute.characteristicMapping() and shadowKey() lead back to each other.
 * The exception is the alarm: the accessory reports one numeric alarm code (the AlarmState ids: 0
 * idle, 1 testing, 2 smoke, 3 carbon monoxide) under "alarmState", and alarmState, testingRead,
 * smokeDetected and carbonMonoxideDetected all read that one key.
 */
public enum OneLinkCharacteristicMapping {
    /**
     * ALARM_CODE_KEY is declared below but is a constant variable, so the compiler puts its text
     * in here. The qualified name avoids the forward-reference error that a simple name would
     * raise. If the field stopped being a compile-time constant, these constants would get a null
     * key.
     */
    alarmState(OneLinkCharacteristicMapping.ALARM_CODE_KEY, OneLinkCharacteristicJSONDataType.cString),
    alexaEnabled("alexaEnabled", OneLinkCharacteristicJSONDataType.cBool),
    alexaInterrupt("alexaInterrupt", OneLinkCharacteristicJSONDataType.cBool),
    autoBrightness("autoBrightness", OneLinkCharacteristicJSONDataType.cBool),
    batteryLevel(OneLinkDeviceAttribute.batteryLevel, OneLinkCharacteristicJSONDataType.cInt),
    brightness(OneLinkDeviceAttribute.brightness, OneLinkCharacteristicJSONDataType.cInt),
    carbonMonoxideDetected(OneLinkCharacteristicMapping.ALARM_CODE_KEY, OneLinkCharacteristicJSONDataType.cInt),
    currentHumidity(OneLinkDeviceAttribute.currentHumidity, OneLinkCharacteristicJSONDataType.cString),
    currentTemperature(OneLinkDeviceAttribute.currentTemperature, OneLinkCharacteristicJSONDataType.cFloat),
    deviceSecret(OneLinkDeviceAttribute.deviceSecret, OneLinkCharacteristicJSONDataType.cString),
    endOfLife(OneLinkDeviceAttribute.endOfLife, OneLinkCharacteristicJSONDataType.cBool),
    factoryReset("factoryReset", OneLinkCharacteristicJSONDataType.cInt),
    firmwareRebootWrite(OneLinkDeviceAttribute.firmwareRebootWrite, OneLinkCharacteristicJSONDataType.cBool),
    firmwareTargetVersion(OneLinkDeviceAttribute.firmwareTargetVersion, OneLinkCharacteristicJSONDataType.cString),
    firmwareUpdateStatus(OneLinkDeviceAttribute.firmwareUpdateStatus, OneLinkCharacteristicJSONDataType.cInt),
    firmwareVersion(OneLinkDeviceAttribute.firmwareVersion, OneLinkCharacteristicJSONDataType.cString),
    generalNotify(OneLinkDeviceAttribute.generalNotify, OneLinkCharacteristicJSONDataType.cString),
    hueSaturation("hueSaturation", OneLinkCharacteristicJSONDataType.cHexString),
    humidityHigh(OneLinkDeviceAttribute.humidityHigh, OneLinkCharacteristicJSONDataType.cString),
    humidityLow(OneLinkDeviceAttribute.humidityLow, OneLinkCharacteristicJSONDataType.cString),
    language(OneLinkDeviceAttribute.language, OneLinkCharacteristicJSONDataType.cInt),
    lightOn(OneLinkDeviceAttribute.nightLightOn, OneLinkCharacteristicJSONDataType.cBool),
    lowBatteryStatus(OneLinkDeviceAttribute.lowBatteryStatus, OneLinkCharacteristicJSONDataType.cBool),
    meshKeyWrite(OneLinkDeviceAttribute.meshKeyWrite, OneLinkCharacteristicJSONDataType.cHexString),
    model(OneLinkDeviceAttribute.model, OneLinkCharacteristicJSONDataType.cString),
    musicBrowse("musicBrowse", OneLinkCharacteristicJSONDataType.cString),
    musicPlay("musicPlay", OneLinkCharacteristicJSONDataType.cString),
    name(OneLinkDeviceAttribute.name, OneLinkCharacteristicJSONDataType.cString),
    nodeIdRead(OneLinkDeviceAttribute.nodeIdRead, OneLinkCharacteristicJSONDataType.cHexString),
    nodeIdWrite(OneLinkDeviceAttribute.nodeIdWrite, OneLinkCharacteristicJSONDataType.cHexString),
    /**
     * The cast picks the String constructor; a bare null would match both constructors and not
     * compile.
     */
    none((String) null, OneLinkCharacteristicJSONDataType.cString),
    otaStatus("otaStatus", OneLinkCharacteristicJSONDataType.cString),
    serialNumber(OneLinkDeviceAttribute.serialNumber, OneLinkCharacteristicJSONDataType.cString),
    silencedRead(OneLinkDeviceAttribute.silencedRead, OneLinkCharacteristicJSONDataType.cBool),
    silencedWrite(OneLinkDeviceAttribute.silencedWrite, OneLinkCharacteristicJSONDataType.cBool),
    smokeDetected(OneLinkCharacteristicMapping.ALARM_CODE_KEY, OneLinkCharacteristicJSONDataType.cInt),
    speakerMode("speakerMode", OneLinkCharacteristicJSONDataType.cString),
    spokenLocation(OneLinkDeviceAttribute.spokenLocation, OneLinkCharacteristicJSONDataType.cInt),
    temperatureHigh(OneLinkDeviceAttribute.temperatureHigh, OneLinkCharacteristicJSONDataType.cString),
    temperatureLow(OneLinkDeviceAttribute.temperatureLow, OneLinkCharacteristicJSONDataType.cString),
    testingRead(OneLinkCharacteristicMapping.ALARM_CODE_KEY, OneLinkCharacteristicJSONDataType.cInt),
    testingWrite(OneLinkDeviceAttribute.testingWrite, OneLinkCharacteristicJSONDataType.cBool),
    vendor(OneLinkDeviceAttribute.vendor, OneLinkCharacteristicJSONDataType.cString),
    volume("volume", OneLinkCharacteristicJSONDataType.cInt),
    wacCurrentState(OneLinkDeviceAttribute.wacCurrentState, OneLinkCharacteristicJSONDataType.cBool),
    wacStartWrite(OneLinkDeviceAttribute.wacStartWrite, OneLinkCharacteristicJSONDataType.cInt);

    /**
     * The shadow key of the accessory's numeric alarm code.
     */
    static final String ALARM_CODE_KEY = "alarmState";

    /**
     * Exactly one of mAttribute and mShadowKey is set by each constructor; none has neither.
     */
    private final OneLinkDeviceAttribute mAttribute;
    private final String mShadowKey;
    private final OneLinkCharacteristicJSONDataType mDataType;

    OneLinkCharacteristicMapping(OneLinkDeviceAttribute attribute, OneLinkCharacteristicJSONDataType dataType) {
        mAttribute = attribute;
        mShadowKey = null;
        mDataType = dataType;
    }

    OneLinkCharacteristicMapping(String shadowKey, OneLinkCharacteristicJSONDataType dataType) {
        mAttribute = null;
        mShadowKey = shadowKey;
        mDataType = dataType;
    }

    /**
     * The key of this characteristic in the shadow's reported and desired state; null for none,
     * which has no value on the accessory.
     */
    public String shadowKey() {
        // For attribute-built constants the key follows the attribute's toString(), so changing
        // that string changes the shadow key too.
        return mAttribute != null ? mAttribute.toString() : mShadowKey;
    }

    public OneLinkCharacteristicJSONDataType jsonDataType() {
        return mDataType;
    }

    /**
     * Identity: a characteristic model matches only its own mapping.
     */
    public boolean equalsCharacteristic(OneLinkCharacteristicMapping mapping) {
        // Enum constants are single instances, so identity is the same as equals here.
        return this == mapping;
    }

    /**
     * Turns the text of a stored value into the type of jsonDataType: Boolean (true for "true" in
     * any case or a non-zero number), Float, Integer (a whole number, also written as "2.0") or the
     * text itself, hex in upper case. Null, or text that does not fit the type, gives null.
     */
    public Object getAnyValue(String json) {
        if (json == null) {
            return null;
        }
        // Trimming applies to every kind but cString, which returns the text as given, surrounding
        // spaces included.
        String text = json.trim();
        try {
            switch (mDataType) {
                case cBool:
                    if (text.equalsIgnoreCase("true")) {
                        return true;
                    }
                    if (text.equalsIgnoreCase("false")) {
                        return false;
                    }
                    // Any other text must be a number: "0" or "0.0" give false, "1" or "-2.5" give
                    // true, and "yes" throws and gives null.
                    return new BigDecimal(text).signum() != 0;
                case cFloat:
                    // For example "21.5" gives 21.5f, while "abc" throws NumberFormatException and
                    // gives null.
                    return Float.valueOf(text);
                case cInt:
                    // intValueExact rejects fractions and values outside the int range: "2.0"
                    // gives 2, while "2.5" and "3000000000" throw ArithmeticException and give
                    // null.
                    return new BigDecimal(text).intValueExact();
                case cHexString:
                    // The case is only changed; the text is not checked to be hex.
                    return text.toUpperCase();
                case cString:
                default:
                    return json;
            }
        } catch (NumberFormatException | ArithmeticException e) {
            return null;
        }
    }
}
