// Stands in for the radio surroundings of the phone and the OneLink accessory: the Wi-Fi access
// points in range (the home network with its password, an accessory's own access point in setup
// mode), the network the phone is on, and the mDNS (_onelink._tcp.) services announced on each
// network. The host plays the phone's radio from it; the stand-in accessory joins networks and
// announces itself through it.
package com.veltarix.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInWifi {
    /** An access point in range. security is "OPEN" or e.g. "WPA2PSK"; encry is "NONE" or "AES". */
    public static final class AccessPoint {
        public final String ssid;
        public final String password;
        public final String security;
        public final String encry;
        public final int channel;
        public final int rssi;

        public AccessPoint(String ssid, String password, int channel, int rssi) {
            this.ssid = ssid;
            this.password = password;
            this.security = password == null ? "OPEN" : "WPA2PSK";
            this.encry = password == null ? "NONE" : "AES";
            this.channel = channel;
            this.rssi = rssi;
        }
    }

    /** A service announced by mDNS on one network. */
    public static final class Service {
        public final String network;
        public final String name;
        public final String address;
        public final int port;
        public final Map<String, String> txt;

        public Service(String network, String name, String address, int port, Map<String, String> txt) {
            this.network = network;
            this.name = name;
            this.address = address;
            this.port = port;
            this.txt = Collections.unmodifiableMap(new LinkedHashMap<>(txt));
        }
    }

    /** Told when access points, services or the phone's network change. */
    public interface Listener {
        void changed();
    }

    private static final Map<String, AccessPoint> accessPoints = new LinkedHashMap<>();
    private static final Map<String, Service> services = new LinkedHashMap<>();
    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private static String phoneNetwork;

    private StandInWifi() {
    }

    /** Forgets all access points, services and the phone's network; listeners stay. */
    public static void reset() {
        synchronized (StandInWifi.class) {
            accessPoints.clear();
            services.clear();
            phoneNetwork = null;
        }
        changed();
    }

    /** Puts an access point in range; password null means an open network. */
    public static void addAccessPoint(AccessPoint ap) {
        synchronized (StandInWifi.class) {
            accessPoints.put(ap.ssid, ap);
        }
        changed();
    }

    public static void removeAccessPoint(String ssid) {
        synchronized (StandInWifi.class) {
            if (accessPoints.remove(ssid) == null) return;
            if (ssid.equals(phoneNetwork)) phoneNetwork = "";
        }
        changed();
    }

    public static synchronized List<AccessPoint> accessPoints() {
        return new ArrayList<>(accessPoints.values());
    }

    public static synchronized AccessPoint accessPoint(String ssid) {
        return ssid == null ? null : accessPoints.get(ssid);
    }

    /** Whether a station with this password is let in: the network is in range and the password is its own. */
    public static synchronized boolean accepts(String ssid, String password) {
        AccessPoint ap = accessPoint(ssid);
        return ap != null && (ap.password == null || ap.password.equals(password));
    }

    /** The network the phone is on: null when nobody plays the phone, "" when it is on none. */
    public static synchronized String phoneNetwork() {
        return phoneNetwork;
    }

    public static void setPhoneNetwork(String ssid) {
        synchronized (StandInWifi.class) {
            phoneNetwork = ssid;
        }
        changed();
    }

    /** Whether the phone can reach a device on this network (always, when nobody plays the phone). */
    public static synchronized boolean phoneReaches(String network) {
        return phoneNetwork == null || phoneNetwork.equals(network);
    }

    public static void announce(Service service) {
        synchronized (StandInWifi.class) {
            services.put(service.name, service);
        }
        changed();
    }

    public static void withdraw(String name) {
        synchronized (StandInWifi.class) {
            if (services.remove(name) == null) return;
        }
        changed();
    }

    /** The services announced on a network. */
    public static synchronized List<Service> services(String network) {
        List<Service> list = new ArrayList<>();
        for (Service s : services.values()) {
            if (s.network.equals(network)) list.add(s);
        }
        return list;
    }

    public static void addListener(Listener listener) {
        listeners.add(listener);
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private static void changed() {
        for (Listener l : listeners) l.changed();
    }
}
