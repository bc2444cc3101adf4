/*
 * Callback that reports, through one boolean, whether push notifications are enabled.
 */
package com.veltarix.onelink.Managers.NotificationManager;

public interface CheckPushNotificationsEnableCallback {
    void complete(boolean isEnable);
}
