/*
 * Declares service identifiers as uppercase UUID-format strings; interface fields are implicitly
 * static and final, so these are compile-time constants, and an exact String.equals match needs
 * the compared value in uppercase too.
 */
package com.veltarix.onelink.core.models;

public interface OneLinkServiceMapping {
    public static final String lockMechanismService = "00000045-0000-1000-8000-0026BB765291";
    public static final String carbonMonoxideService = "0000007F-0000-1000-8000-0026BB765291";         // CarbonMonoxideSensor
    public static final String humidityService = "00000082-0000-1000-8000-0026BB765291";               // HumiditySensor
    public static final String temperatureService = "0000008A-0000-1000-8000-0026BB765291";            // TemperatureSensor
    public static final String oneLinkService = "22B114D4-FC19-11E4-B939-0800200C9A66";
    public static final String firmwareService = "22B114D3-FC19-11E4-B939-0800200C9A66";
    public static final String respirationService = "22B114D6-FC19-11E4-B939-0800200C9A66";
}
