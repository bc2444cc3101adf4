/*
 * Listener the notification manager calls when a test notification is handled.
 */
package com.veltarix.onelink.Managers.NotificationManager;

public interface NotificationDelegate {
    void pushReceived();
}
