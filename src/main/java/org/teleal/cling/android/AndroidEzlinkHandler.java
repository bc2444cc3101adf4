/*
 * Process-wide observable that broadcasts device-online events to registered java.util.Observer
 * instances. Callers reach it through me() and pass a string map to notifyDeviceOnline, and each
 * observer's update then receives a NotifyItem tagged DEVICE_ON_LINE that carries that same map.
 */
package org.teleal.cling.android;

import java.util.Map;
import java.util.Observable;

public class AndroidEzlinkHandler extends Observable {
    private AndroidEzlinkHandler() {
    }

    /**
     * Returns the single shared instance, which is created when the holder class is first loaded.
     */
    public static AndroidEzlinkHandler me()
    {
        return IEZLINKBINDER.instance;
    }

    // Holder class for the lazily created singleton
    private static class IEZLINKBINDER {
        public static AndroidEzlinkHandler instance = new AndroidEzlinkHandler();
    }

    public enum NotifyType {
        DEVICE_ON_LINE
    }

    public static class NotifyItem {
        NotifyType type = NotifyType.DEVICE_ON_LINE;
        Map<String, String> message;

        public NotifyItem(NotifyType type, Map<String, String> message) {
            this.type = type;
            this.message = message;
        }

        public NotifyType getType() {
            return type;
        }

        public Map<String, String> getMessage() {
            return message;
        }
    }

    public void notifyDeviceOnline(Map<String, String> messageItem) {
        // Without setChanged, notifyObservers would return without calling any observer.
        setChanged();
        notifyObservers(new NotifyItem(NotifyType.DEVICE_ON_LINE, messageItem));
        System.out.println("parse ok all -----notifyDeviceOnline");
    }
}
