package com.veltarix.onelink.host;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Pair;

import com.amazonaws.standin.AmazonSignIn;
import com.amazonaws.standin.Internet;
import com.veltarix.standin.StandInAccessory;
import com.veltarix.standin.StandInWifi;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's Wi-Fi radio and local network, played from StandInWifi each time the main thread
 * turns: the scan results (a scan-results broadcast every 2 s), joining a network that the app
 * enables (it connects only with that network's password), and the _onelink._tcp. services
 * announced on the phone's network, handed to the app's NsdManager discovery and resolve listeners.
 * The phone starts on the home network HOME (password HOME_PASSWORD), a neighbour's network is in range,
 * and online: offline, the cloud's calls fail while the local Wi-Fi still works. The phone finds the
 * voice-assistant sign-in service on this machine (the JVM's hosts file names it) and trusts its
 * certificate.
 */
public final class PhoneNetwork {
    /**
     * Network names are kept unquoted here and quoted only where Android's Wi-Fi classes store
     * them.
     */
    public static final String HOME = "HomeNetwork";
    public static final String HOME_PASSWORD = "secret123";
    /**
     * The trailing dot matches the type the app's discovery listeners are registered with, which
     * announce looks up.
     */
    public static final String SERVICE_TYPE = "_onelink._tcp.";

    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final ShadowWifiManager wifiShadow = shadowOf(wifi);
    private final ShadowNsdManager nsdShadow = shadowOf((NsdManager) app.getSystemService(Context.NSD_SERVICE));
    /**
     * For each discovery listener, the services it has been told about, by name. Keys are compared
     * by identity, so two listeners that are equal still keep separate lists.
     */
    private final Map<NsdManager.DiscoveryListener, Map<String, NsdServiceInfo>> found = new IdentityHashMap<>();
    /**
     * Resolve listeners that have already been answered; each gets exactly one onServiceResolved.
     */
    private final Set<NsdManager.ResolveListener> answered = java.util.Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Written by the StandInWifi listener and read in turn; volatile makes a write from another
     * thread visible. It starts true so the first turn scans at once.
     */
    private volatile boolean airChanged = true;
    /**
     * The enable request already handled, so a turn joins only when the app enables a network
     * again.
     */
    private Pair<Integer, Boolean> lastEnabled;
    /**
     * Time of the last scan in milliseconds, 0 until the first one.
     */
    private long lastScan;

    /** Puts the home network in range, the phone on it, and plays the radio with the host from now on. */
    public PhoneNetwork(Host host) {
        StandInAccessory.powerOffAll();
        // Clears access points, services and the phone's network left by an earlier test before
        // the new ones are added.
        StandInWifi.reset();
        Internet.setPhoneOnline(true);
        // Home is on channel 11 at -50 dBm; the neighbour's network is on channel 1 at -80 dBm,
        // weaker.
        StandInWifi.addAccessPoint(new StandInWifi.AccessPoint(HOME, HOME_PASSWORD, 11, -50));
        StandInWifi.addAccessPoint(new StandInWifi.AccessPoint("Neighbours", "their-secret", 1, -80));
        StandInWifi.addListener(() -> airChanged = true);
        WifiConfiguration saved = new WifiConfiguration();
        // Saved quoted, as Android stores WifiConfiguration strings; turn unquotes them before
        // joining.
        saved.SSID = "\"" + HOME + "\"";
        saved.preSharedKey = "\"" + HOME_PASSWORD + "\"";
        wifi.addNetwork(saved);
        // The phone starts on home directly, without going through join's password check.
        connected(HOME);
        // the user lets the app see Wi-Fi scans (location)
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION);
        // From now on, turn runs each time the host's main thread goes idle.
        host.everyIdle(this::turn);
        AmazonSignIn.start();
        // Runs after the sign-in service has started, because its certificate is read here.
        trustSignInService();
    }

    private static void trustSignInService() {
        try {
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty store, so the certificate below is the only
            // trusted entry.
            trusted.load(null, null);
            trusted.setCertificateEntry("sign-in-service", AmazonSignIn.certificate());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trusted);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(null, tmf.getTrustManagers(), null);
            // From here on, connections that use the default socket factory accept only
            // certificates that this trust store validates.
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        } catch (GeneralSecurityException | IOException e) {
            // Any failure here is rethrown unchecked, so the constructor fails instead of running
            // without trust.
            throw new IllegalStateException(e);
        }
    }

    /** Joins a network as the phone's settings would; false (and on no network) with a wrong password. */
    public boolean join(String ssid, String password) {
        if (!StandInWifi.accepts(ssid, password)) {
            // A refused password drops the phone off Wi-Fi entirely; it does not stay on its
            // previous network.
            disconnected();
            return false;
        }
        connected(ssid);
        return true;
    }

    public String current() {
        // An empty string after a failed join, since disconnected stores "".
        return StandInWifi.phoneNetwork();
    }

    /** Takes the phone off the internet or back on it; its Wi-Fi and the networks stay as they are. */
    public void online(boolean online) {
        Internet.setPhoneOnline(online);
    }

    public boolean online() {
        return Internet.phoneOnline();
    }

    public List<String> inRange() {
        List<String> list = new ArrayList<>();
        // Open networks have a null password and are marked " (open)".
        for (StandInWifi.AccessPoint ap : StandInWifi.accessPoints()) list.add(ap.ssid + (ap.password == null ? " (open)" : ""));
        return list;
    }

    private void connected(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        // The signal strength is always -50 here, whatever the access point's own strength is.
        shadowOf(info).setRssi(-50);
        // The loopback address makes the phone's address this machine, which the media server uses
        // for its item addresses.
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress()); // the phone's address: this machine
        wifiShadow.setConnectionInfo(info);
        StandInWifi.setPhoneNetwork(ssid);
    }

    private void disconnected() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // No SSID is set, so the app sees a disconnected supplicant with no network.
        shadowOf(info).setSupplicantState(SupplicantState.DISCONNECTED);
        wifiShadow.setConnectionInfo(info);
        StandInWifi.setPhoneNetwork("");
    }

    /** One turn of the radio. */
    private void turn() {
        Pair<Integer, Boolean> enabled = wifiShadow.getLastEnabledNetwork();
        if (enabled != null && enabled != lastEnabled) {
            lastEnabled = enabled;
            // The enabled network's id is looked up in the saved configurations. An id with no
            // configuration is ignored, but it still counts as handled.
            WifiConfiguration config = wifiShadow.getWifiConfiguration(enabled.first);
            // Quoted values are unquoted first, so the saved home configuration joins HOME with
            // HOME_PASSWORD.
            if (config != null) join(unquote(config.SSID), unquote(config.preSharedKey));
        }
        // the radio scans every 2 s, and at once when the air changes
        if (airChanged || System.currentTimeMillis() - lastScan > 2000) {
            // Cleared before the scan, so a change that arrives during the scan triggers one more
            // scan on the next turn.
            airChanged = false;
            lastScan = System.currentTimeMillis();
            scan();
        }
        // Discovery is reconciled on every turn, not only when a scan runs.
        announce();
    }

    private void scan() {
        List<ScanResult> results = new ArrayList<>();
        int n = 0;
        for (StandInWifi.AccessPoint ap : StandInWifi.accessPoints()) {
            // Secured networks get a WPA2 capability string, so the app sees that they need a
            // password.
            String caps = ap.password == null ? "[ESS]" : "[WPA2-PSK-CCMP][ESS]";
            // The 2.4 GHz channel formula: channel 11 gives 2462 MHz and channel 1 gives 2412 MHz.
            int frequency = 2407 + 5 * ap.channel;
            // BSSIDs are numbered in list order, the first ending in 01.
            results.add(ShadowScanResult.newInstance(ap.ssid, String.format("02:00:00:00:00:%02x", ++n), caps, ap.rssi, frequency));
        }
        wifiShadow.setScanResults(results);
        // The broadcast tells scan receivers that new results are ready, as the system does after
        // its own scans.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    private void announce() {
        String network = StandInWifi.phoneNetwork();
        Map<String, StandInWifi.Service> present = new HashMap<>();
        // With no current network the lookup uses "", so services are listed for no network.
        for (StandInWifi.Service s : StandInWifi.services(network == null ? "" : network)) present.put(s.name, s);
        List<NsdManager.DiscoveryListener> listeners = nsdShadow.getDiscoveryListeners(SERVICE_TYPE);
        // With no discovery running every listener is dropped below, so a later discovery starts
        // from nothing and hears every service as new.
        if (listeners == null) listeners = new ArrayList<>();
        // Forgets listeners whose discovery has stopped, so their lists are not kept.
        found.keySet().retainAll(listeners);
        for (NsdManager.DiscoveryListener listener : listeners) {
            Map<String, NsdServiceInfo> known = found.get(listener);
            if (known == null) found.put(listener, known = new HashMap<>());
            // The keys are copied because entries are removed while looping.
            for (String name : new ArrayList<>(known.keySet())) {
                // A lost service is reported with the same NsdServiceInfo object it was found
                // with.
                if (!present.containsKey(name)) listener.onServiceLost(known.remove(name));
            }
            for (StandInWifi.Service s : present.values()) {
                // Names already reported are skipped, so onServiceFound fires once per name for
                // each listener.
                if (known.containsKey(s.name)) continue;
                NsdServiceInfo info = new NsdServiceInfo();
                info.setServiceName(s.name);
                info.setServiceType(SERVICE_TYPE);
                known.put(s.name, info);
                listener.onServiceFound(info);
            }
            // After the two loops above, every known name is also present, so present.get always
            // finds a service here.
            for (NsdServiceInfo info : known.values()) {
                for (NsdManager.ResolveListener resolver : nsdShadow.getResolveListeners(info)) {
                    // answered.add is false on a repeat, so a resolve listener registered for
                    // several infos or seen on later turns is answered only once.
                    if (answered.add(resolver)) resolver.onServiceResolved(resolved(present.get(info.getServiceName())));
                }
            }
        }
    }

    /**
     * Builds a fresh info carrying what discovery leaves out: port, host address and TXT
     * attributes.
     */
    private static NsdServiceInfo resolved(StandInWifi.Service s) {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(s.name);
        info.setServiceType(SERVICE_TYPE);
        info.setPort(s.port);
        try {
            // A literal IP address is parsed without a lookup; a name is resolved by the JVM, and
            // an unknown one fails the turn with IllegalStateException.
            info.setHost(InetAddress.getByName(s.address));
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
        for (Map.Entry<String, String> e : s.txt.entrySet()) info.setAttribute(e.getKey(), e.getValue());
        return info;
    }

    private static String unquote(String s) {
        // Strips one pair of surrounding double quotes, e.g. "\"HomeNetwork\"" gives HomeNetwork;
        // null, short or unquoted strings come back unchanged.
        return s != null && s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }
}
