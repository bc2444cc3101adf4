/*
 * Each constant carries a mutable wire name string; toString and fromString convert between a
 * constant and that name, and equalsAttribute compares against it. characteristicMapping,
 * jsonDataType and customCharacteristic sort each constant into a mapping, a JSON value type and a
 * custom flag, with a default for anything not listed. getAnyValue uses jsonDataType to turn a
 * JSON value string into a typed object. Enum constants are single shared instances, so a name
 * changed through setCharacteristic is seen by every caller and by later fromString lookups.
 */
package com.veltarix.onelink.core.models;

/**
 * Use this enum to specify the name of a characteristic (or attribute) of a device.
 * <p></p>
 * Use toString() to get a String representation of the attribute name.
 * <p></p>
 * Use characteristicMapping() to get the mapping for custom characteristic attributes to one of
 * the SDK's registered attributes. This is useful to get the "unique identifier" for the attribute
 * used throughout the SDK. If the attribute has no specific mapping, it will return 'generalNotify'.
 */
public enum OneLinkDeviceAttribute {
    /**
     * The wire name does not always match the constant name: brightness is "Brightness",
     * firmwareVersion is "Firmware_version" and carbonMonoxideDetected is "coDetected". Lookups
     * match these strings exactly, including case.
     */
    brightness("Brightness"),
    currentDoorState("currentDoorState"),
    currentHumidity("currentHumidity"),
    currentTemperature("currentTemperature"),
    currentLockState("currentLockState"),
    lockTargetState("lockTargetState"),
    model("model"),
    motionDetected("motionDetected"),
    name("name"),
    serialNumber("serialNumber"),
    firmwareVersion("Firmware_version"),
    batteryLevel("Battery_level"),
    carbonMonoxideDetected("coDetected"),
    smokeDetected("smokeDetected"),
    jammedStatus("jammedStatus"),
    lowBatteryStatus("lowBattery"),
    currentCOLevel("currentCOLevel"),
    coPeakLevel("coPeakLevel"),
    setupNeeded("setupNeeded"),
    lightOn("lightOn"),
    humidityLow("humidityLow"),
    humidityHigh("humidityHigh"),
    temperatureLow("temperatureLow"),
    temperatureHigh("temperatureHigh"),
    testingWrite("testingWrite"),
    testingRead("testingRead"),
    silencedWrite("silence"),
    silencedRead("silencedRead"),
    nodeIdRead("nodeIdRead"),
    nodeIdWrite("Pmesh_ID"),
    meshKeyWrite("Pmesh_key"),
    endOfLife("endOfLife"),
    spokenLocation("spokenLocation"),
    firmwareUpdateStatus("firmwareUpdateStatus"),
    firmwareRebootWrite("firmwareReboot"),
    firmwareTargetVersion("firmwareTargetVersion"),
    language("language"),
    deviceSecret("deviceSecret"),
    vendor("vendor"),
    macAddress("macAddress"),
    temperatureState("temperatureState"),
    humidityState("humidityState"),
    lowLevelCODetected("lowLevelCODetected"),
    setNewPin("setNewPin"),
    unlockPin("unlockPin"),
    wacCurrentState("wacCurrentState"),
    wacStartWrite("wacStartWrite"),
    motionSensitivity("motionSensitivity"),
    generalNotify("generalNotify"),
    respirationRate("respirationRate"),
    respirationDelta("respirationDelta"),
    respirationAlarm("respirationAlarm"),
    respirationWaveform("respirationWaveform"),
    respirationBestPixel("respirationBestPixel"),
    respirationCalibrationState("respirationCalibrationState"),
    respirationFPS("respirationFPS"),
    enableRDI("enableRDI"),
    respirationROI("respirationROI"),
    respirationDOB("respirationDOB"),
    noiseSensitivity("noiseSensitivity"),
    eventRecordingOptions("eventRecordingOptions"),
    manualRecord("manualRecord"),
    redrawROI("redrawROI"),
    ipAddress("ipAddress"),
    nightLightOn("Night_light_switch");

    /**
     * Current wire name. It is not final, so it can differ from the constructor argument after
     * setCharacteristic runs.
     */
    private String mAttribute;

    OneLinkDeviceAttribute(String attributeName) {
        mAttribute = attributeName;
    }
    /**
     * Replaces the name for the whole process. Afterwards fromString with the old name no longer
     * finds this constant, and toString returns the new one.
     */
    public void setCharacteristic(String attribute) {
        mAttribute = attribute;
    }

    /**
     * Case-sensitive exact comparison against the current wire name.
     */
    public boolean equalsAttribute(String otherName){
        return mAttribute.equals(otherName);
    }

    /**
     * Compares the two constants' current wire names, not their identities, so two constants given
     * the same name through setCharacteristic compare equal.
     */
    public boolean equalsAttribute(OneLinkDeviceAttribute attribute){
        return mAttribute.equals(attribute.toString());
    }

    @Override
     public String toString(){
        return mAttribute;
    }

    /**
     * Returns null for null or empty input and when no name matches. Otherwise it scans values()
     * in declaration order and returns the first constant whose current name equals the label
     * exactly. For example, "coDetected" gives carbonMonoxideDetected, while
     * "carbonMonoxideDetected" gives null.
     */
    public static  OneLinkDeviceAttribute fromString(String label){
        if (label == null || label.isEmpty() || label.equals("")) return  null;
        for(OneLinkDeviceAttribute attribute : OneLinkDeviceAttribute.values()){
            String attr = attribute.toString();
            if(attr.equals(label)){
                return attribute;
            }
        }
        return null;
    }

        // characteristic mapping (these shouldn't be overlapping with other names)
    OneLinkCharacteristicMapping characteristicMapping(){
            OneLinkCharacteristicMapping mapping ;
            // Each listed constant maps to the mapping constant of the same name. Everything else
            // falls through to the default.
            switch (this){
                case batteryLevel:
                    mapping = OneLinkCharacteristicMapping.batteryLevel;
                    break;
                case brightness:
                    mapping = OneLinkCharacteristicMapping.brightness;
                    break;
                case carbonMonoxideDetected:
                    mapping = OneLinkCharacteristicMapping.carbonMonoxideDetected;
                    break;
                case endOfLife:
                    mapping = OneLinkCharacteristicMapping.endOfLife;
                    break;
                case firmwareRebootWrite:
                    mapping = OneLinkCharacteristicMapping.firmwareRebootWrite;
                    break;
                case firmwareVersion:
                    mapping = OneLinkCharacteristicMapping.firmwareVersion;
                    break;
                case firmwareUpdateStatus:
                    mapping = OneLinkCharacteristicMapping.firmwareUpdateStatus;
                    break;
                case firmwareTargetVersion:
                    mapping = OneLinkCharacteristicMapping.firmwareTargetVersion;
                    break;
                case language:
                    mapping = OneLinkCharacteristicMapping.language;
                    break;
                case lowBatteryStatus:
                    mapping = OneLinkCharacteristicMapping.lowBatteryStatus;
                    break;
                case meshKeyWrite:
                    mapping = OneLinkCharacteristicMapping.meshKeyWrite;
                    break;
                case model:
                    mapping = OneLinkCharacteristicMapping.model;
                    break;
                case name:
                    mapping = OneLinkCharacteristicMapping.name;
                    break;
                case nodeIdRead:
                    mapping = OneLinkCharacteristicMapping.nodeIdRead;
                    break;
                case nodeIdWrite:
                    mapping = OneLinkCharacteristicMapping.nodeIdWrite;
                    break;
                case serialNumber:
                    mapping = OneLinkCharacteristicMapping.serialNumber;
                    break;
                case silencedRead:
                    mapping = OneLinkCharacteristicMapping.silencedRead;
                    break;
                case silencedWrite:
                    mapping = OneLinkCharacteristicMapping.silencedWrite;
                    break;
                case smokeDetected:
                    mapping = OneLinkCharacteristicMapping.smokeDetected;
                    break;
                case spokenLocation:
                    mapping = OneLinkCharacteristicMapping.spokenLocation;
                    break;
                case testingRead:
                    mapping = OneLinkCharacteristicMapping.testingRead;
                    break;
                case testingWrite:
                    mapping = OneLinkCharacteristicMapping.testingWrite;
                    break;
                case vendor:
                    mapping = OneLinkCharacteristicMapping.vendor;
                    break;
                case wacStartWrite:
                    mapping = OneLinkCharacteristicMapping.wacStartWrite;
                    break;
                case wacCurrentState:
                    mapping = OneLinkCharacteristicMapping.wacCurrentState;
                    break;
                // Unlisted constants such as currentHumidity, currentTemperature and generalNotify
                // itself all map to generalNotify.
                default:
                    mapping = OneLinkCharacteristicMapping.generalNotify;
                    break;
            }
            return mapping;
        }

        /**
         * Picks the type that getAnyValue parses a JSON value into. Grouped cases share one
         * assignment. Any constant not listed, such as currentHumidity or motionDetected, gets
         * cString and is passed through as text.
         */
        OneLinkCharacteristicJSONDataType jsonDataType(){
            OneLinkCharacteristicJSONDataType dataType;
            switch (this){
                case batteryLevel:
                case brightness:
                case firmwareUpdateStatus:
                case language:
                case spokenLocation:
                case wacStartWrite:
                    // Values of these constants are parsed with Integer.valueOf, so the JSON text
                    // must be a plain integer.
                    dataType = OneLinkCharacteristicJSONDataType.cInt;
                    break;


                case carbonMonoxideDetected:
                case endOfLife:
                case firmwareRebootWrite:
                case lowBatteryStatus:
                case silencedWrite:
                case smokeDetected:
                case testingRead:
                case testingWrite:
                case wacCurrentState:
                case lowLevelCODetected:
                    // Values of these constants are parsed with Boolean.valueOf.
                    dataType = OneLinkCharacteristicJSONDataType.cBool;
                    break;

                case firmwareVersion:
                case firmwareTargetVersion:
                case model:
                case name:
                case serialNumber:
                case vendor:
                    dataType = OneLinkCharacteristicJSONDataType.cString;
                    break;

                case meshKeyWrite:
                case nodeIdRead:
                case nodeIdWrite:
                    // Hex strings are kept as text; getAnyValue treats cHexString exactly like
                    // cString.
                    dataType = OneLinkCharacteristicJSONDataType.cHexString;
                    break;

                // currentTemperature is the only float here. It is not listed in
                // characteristicMapping, so its mapping is generalNotify.
                case currentTemperature:
                    dataType = OneLinkCharacteristicJSONDataType.cFloat;
                    break;

                default:
                    dataType = OneLinkCharacteristicJSONDataType.cString;
                    break; }

            return dataType;
        }

        /**
         * Returns false only for the constants listed below and true for every other one,
         * including generalNotify and the respiration attributes.
         */
        boolean customCharacteristic(){
            boolean custom;
            switch (this){
                case batteryLevel:
                case brightness:
                case carbonMonoxideDetected:
                case firmwareVersion:
                case lowBatteryStatus:
                case model:
                case name:
                case serialNumber:
                case smokeDetected:
                case currentTemperature:
                case currentDoorState:
                case currentHumidity:
                case currentLockState:
                case lockTargetState:
                case motionDetected:
                case currentCOLevel:
                case coPeakLevel:
                case setupNeeded:
                    custom = false;
                    break;
                default:
                    custom = true;
                    break;
            }
            return custom;
        }

        /**
         * Dispatches on jsonDataType and returns a boxed value that the caller must cast.
         * Boolean.valueOf gives true only for "true" in any case, and false for anything else,
         * including null. Integer.valueOf and Float.valueOf throw on non-numeric text. For
         * example, batteryLevel with "85" gives Integer 85, but "85.0" throws
         * NumberFormatException.
         */
        Object getAnyValue(String json){
            Object value;
            switch (this.jsonDataType()){
                case cBool:
                    value = Boolean.valueOf(json);
                    break;
                case cFloat:
                    value =  Float.valueOf(json);
                    break;
                case cInt:
                    value =  Integer.valueOf(json);
                    break;
                case cString:
                case cHexString:
                    // String.valueOf turns a null json into the text "null" instead of returning
                    // null.
                    value =  String.valueOf(json);
                    break;
                default:
                    value =  String.valueOf(json);
                    break;
            }
            return value;
        }
    }
