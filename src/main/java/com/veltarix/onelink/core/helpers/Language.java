/*
 * Maps each supported language to a display name, an integer code from 1 to 3 and a system
 * language code. Lookups by name fall back to English, while lookups by code or system string
 * return null when unmatched.
 */
package com.veltarix.onelink.core.helpers;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Purpose of enum is to mimic a language and keep track of the system language.
 */

public enum Language {

    English("English"),
    Spanish("Spanish"),
    FrenchCanadian("French(Canada)");

    private String mValue;

    public static Language init (String description) {
        for (Language language: Language.allRawValues()) {
            // Exact, case-sensitive match: "French(Canada)" gives FrenchCanadian, "French" gives
            // English.
            if (language.description().equals(description)) {
                language.mValue = description;
                return language;
            }
        }

        return Language.English;
    }

    Language(String value) {
        mValue = value;
    }

    public String description() {
        return mValue;
    }

    static List<Language> allRawValues() {
        return Arrays.asList(new Language[]{Language.English , Language.Spanish, Language.FrenchCanadian});
    }

    /**
     * Inverse of toInt; 0 or 4 returns null.
     */
    public static Language init (int Int) {
        switch (Int) {
            case 1: return Language.English;
            case 2: return Language.Spanish;
            case 3: return Language.FrenchCanadian;
        }
        return null;
    }

    public int toInt() {
        switch (this) {
            case English:  return 1;
            case Spanish:  return 2;
            case FrenchCanadian:  return 3;
            default:       return 1;
        }
    }

    public static Language initSystemString(String systemString) {

        // A null systemString throws NullPointerException from the string switch.
        switch (systemString) {
            case "en": return Language.English;
            case "es": return Language.Spanish;
            case "fr": return Language.FrenchCanadian;
            case "fr-CA": return Language.FrenchCanadian;
        }
        return null;
    }

    public static Language systemLanguage() {
        Locale locale = Locale.getDefault();
        // getLanguage gives only the language part, e.g. "fr" for French in Canada, so it maps to
        // FrenchCanadian through the "fr" case; an unlisted code such as "de" yields null.
        String languageCode = locale.getLanguage();
        Language lang = Language.initSystemString(languageCode);
        return lang;
    }
}
