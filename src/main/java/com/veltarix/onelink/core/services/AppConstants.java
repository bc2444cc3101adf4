/*
 * Holds one public, reassignable app-name string that ends in a period.
 */
package com.veltarix.onelink.core.services;

public class AppConstants {
    public static String appName = "OneLinkHome.";
}
