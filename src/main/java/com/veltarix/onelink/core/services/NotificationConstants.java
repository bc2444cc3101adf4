/*
 * Holds two public, reassignable notification-name strings, each ending in the word Notification.
 */
package com.veltarix.onelink.core.services;

public class NotificationConstants{
    public static String LastUpdatedLabel = "LastUpdatedLabelNotification";
    public static String HomeManagerDidUpdateHomes = "HomeManagerDidUpdateHomesNotification";

}
