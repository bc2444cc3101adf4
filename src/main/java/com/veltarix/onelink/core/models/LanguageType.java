/*
 * Lists the accessory's voice languages and converts between each one and its numeric accessory
 * code. init scans allValues() for a matching code, and toString() yields the resource key.
 */
package com.veltarix.onelink.core.models;

import java.util.Arrays;
import java.util.List;

/**
 * The languages of the accessory's voice. Each carries the code the accessory uses ("lang" of the
 * secure API) and a key that is both its toString() and the name of its string resource.
 * Codes start at 1 and follow the order of allValues(), so row p of the list is code p + 1.
 */
public enum LanguageType {
    English(1, "LANGUAGE_ENGLISH"),
    Spanish(2, "LANGUAGE_SPANISH"),
    FrenchCanadian(3, "LANGUAGE_FRENCH_CANADIAN");

    private final int mCode;
    private final String mValue;

    LanguageType(int code, String value) {
        mCode = code;
        mValue = value;
    }

    /**
     * Returns a new fixed-size list on each call; its order sets the row order and must stay in
     * step with the codes.
     */
    public static List<LanguageType> allValues() {
        return Arrays.asList(English, Spanish, FrenchCanadian);
    }

    /**
     * The language of an accessory code; an unknown code gives null (no row is selected).
     */
    public static LanguageType init(int code) {
        // This is a linear scan, for example init(3) gives FrenchCanadian and init(0) gives null.
        for (LanguageType type : allValues()) {
            if (type.mCode == code) {
                return type;
            }
        }
        return null;
    }

    /**
     * Returns the code boxed as an Integer.
     */
    public Integer intValue() {
        return mCode;
    }

    @Override
    public String toString() {
        return mValue;
    }
}
