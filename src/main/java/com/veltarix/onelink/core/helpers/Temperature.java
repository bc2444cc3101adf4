/*
 * Holds one temperature, always stored in Celsius, and converts it to the unit the user should
 * see. Metric is chosen from a stored SharedPreferences flag when one exists, and otherwise from
 * the default locale's country.
 */
package com.veltarix.onelink.core.helpers;

import android.content.SharedPreferences;

import com.veltarix.onelink.Application;

import java.util.Locale;

public class Temperature {

    /**
     * Useful because we have C and F, and also want to store in CELSIUS
     * <p>
     * Stored as celsius, converted to Celsius or Fahrenheit depending on the unit preference
     */

    float _celsius;
    int decimalPrecision = 1;

    public float celsius() { return _celsius; }

    float fahrenheit() {
        // Example: 20 °C gives 20 × 1.8 + 32 = 68 °F.
        return (float) ((_celsius * 1.8) + 32);
    }

    public Temperature initWithCelsius(float celsius) {
        _celsius = celsius;
        return this;
    }

    public Temperature initWithFahrenheit(float fahrenheit) {
        // Inverse of fahrenheit(). Example: 68 °F gives (68 − 32) / 1.8 = 20 °C.
        _celsius = (float) ((fahrenheit - 32.0F) / 1.8);
        return this;
    }

    // MARK: - Metric and Unit Preference

    static Boolean systemPrefersMetric() {

        String countryCode = Locale.getDefault().getCountry().toUpperCase();

        // Three country codes fall back to Fahrenheit, and every other code to Celsius.
        switch (countryCode) {
            case "US":
            case "LR":
            case "MM":
                return false;
            default:
                return true;
        }
    }

    // Returns null when the user has not set a preference
    static Boolean userPrefersMetric() {
        SharedPreferences prefs = Application.getInstance().getApplicationContext().
                getSharedPreferences("com.veltarix", 0);
        // The contains check separates "not set" from "false", which getBoolean's default of false
        // would hide.
        if (!prefs.contains("UserPrefersMetricSystem")) {
            return null;
        }
        return prefs.getBoolean("UserPrefersMetricSystem", false);
    }

    static void setMetricPreference(Boolean usesMetric) {
        SharedPreferences prefs = Application.getInstance().getApplicationContext().
                getSharedPreferences("com.veltarix", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("UserPrefersMetricSystem", usesMetric);
        // commit writes synchronously, so the next useMetric call sees the new value.
        editor.commit();
    }

    public static boolean useMetric() {
        // A stored user choice overrides the locale; the preference is read a second time to
        // return it.
        return userPrefersMetric() == null ? systemPrefersMetric() : userPrefersMetric();
    }


    public float convertToUserUnit() {
        return useMetric() ? celsius() : fahrenheit();
    }

    public int convertToUserUnitAsInt() {
        // Math.round rounds halves up; for example, 21.5 becomes 22.
        return Math.round(convertToUserUnit());
    }

    String temperatureUnit() {
        return "";
    }

    String temperatureLetter() {
        return useMetric() ? "C" : "F";
    }

    public boolean equals(Temperature obj) {
        // Compares the stored Celsius floats exactly, so a value built from Fahrenheit matches
        // only if the division yields the identical float.
        return _celsius == obj._celsius;
    }
}
