/*
 * Names the accessory kinds the app distinguishes and answers two capability questions about each
 * one.
 */
package com.veltarix.onelink.core.models;

/**
 * The kinds of accessory the app knows. toString() is the constant name; it is what the app stores
 * as the keychain deviceType / devicePowerType and what OneLinkAccessoryDataModel parses back.
 */
public enum OneLinkAccessoryType {
    /**
     * Constant names are persisted and parsed back, so renaming one breaks values already stored.
     */
    prime,
    primeJrBattery,
    primeJrHardwire,
    unknown;

    /**
     * The Prime and both Prime Jr variants share the Prime onboarding, secure API and mesh.
     */
    public boolean isPrimeFamily() {
        // A constant added later falls to default and counts outside the Prime family until it is
        // listed here.
        switch (this) {
            case prime:
            case primeJrBattery:
            case primeJrHardwire:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only the Prime carries the speaker with the voice assistant; the Prime Jr alarms do not.
     */
    public boolean isAlexaSupported() {
        return this == prime;
    }
}
