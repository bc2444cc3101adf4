/*
 * Maps each kind of per-accessory or per-home keychain entry to the text that toString() appends
 * to the owner's identifier to form the entry's key.
 */
package com.veltarix.onelink.core.models;

/**
 * Suffixes of the keychain keys kept per accessory or per home: the key is the owner's identifier
 * followed by toString(), e.g. "12CloudKey". Every suffix starts with a letter, so a numeric
 * identifier and the suffix never run into each other ("1" + "2x" cannot equal "12" + "x"), and no
 * suffix is used twice. Changing a string orphans values saved under the old one.
 * uuidRid is the exception: its key is built as "rid_" + rid + "_uuid" (reverse lookup).
 */
public enum KeychainStringSuffixMapping {
    /**
     * Keys are built from the suffix strings, not from name(), so renaming a constant leaves saved
     * values reachable, while editing a string does not.
     */
    accessToken("AccessToken"),
    apns("APNSSubscription"),
    cloudKey("CloudKey"),
    devicePowerType("DevicePowerType"),
    deviceType("DeviceType"),
    encryption("Encryption"),
    firmwareVersion("FirmwareVersion"),
    ip("IPAddress"),
    key("CloudAccessKey"),
    lastDeviceToAppCommunication("LastDeviceToAppCommunication"),
    lastExositeSync("LastCloudSync"),
    mesh("MeshKey"),
    nodeId("NodeID"),
    rid("CloudRID"),
    serialNumber("SerialNumber"),
    thingName("ThingName"),
    uuidRid("UUIDForRID");

    private final String mSuffix;

    KeychainStringSuffixMapping(String suffix) {
        mSuffix = suffix;
    }

    @Override
    public String toString() {
        return mSuffix;
    }
}
