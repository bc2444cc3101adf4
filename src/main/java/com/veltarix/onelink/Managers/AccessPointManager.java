/*
 * Singleton that, while at least one listener is registered, reacts to Wi-Fi scan-result
 * broadcasts, keeps only networks whose SSID contains both "Onelink " and " Sound", and hands that
 * list to every listener. The first added listener registers the broadcast receiver and removing
 * the last one unregisters it, with isStarted recording which state it is in. The context is held
 * weakly and checked before each use. After each delivery the receiver asks WifiManager for a new
 * scan, so results keep arriving while it stays registered.
 */
package com.veltarix.onelink.Managers;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.veltarix.onelink.core.models.WiFiNetwork;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AccessPointManager {

    private static AccessPointManager instance;
    /**
     * May be cleared by the garbage collector; getInstance swaps in a new context when that
     * happens, and start and stop skip the receiver calls while it is empty.
     */
    private WeakReference<Context> weakContext;
    private WifiManager wifiManager;

    private List<AccessPointsListener> listeners;
    public interface AccessPointsListener {
        void onAccessPointsChanged(List<WiFiNetwork> networks);
    }

    /**
     * Stops the receiver from being registered twice or unregistered when it was never registered.
     */
    private boolean isStarted = false;

    private AccessPointManager(Application context) {
        this.weakContext = new WeakReference<>(context);
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        listeners = new ArrayList<>();
    }

    /**
     * Synchronized so concurrent first calls build only one instance; once it exists, the context
     * argument is used only if the held one has been collected.
     */
    public static synchronized AccessPointManager getInstance(Application context) {
        if (instance == null) {
            instance = new AccessPointManager(context);
        } else if (instance.weakContext.get() == null) {
            instance.weakContext = new WeakReference<>(context);
        }
        return instance;
    }

    /**
     * A listener already in the list is rejected with false; start is called on each successful
     * add but does work only the first time.
     */
    public boolean addListener(AccessPointsListener listener) {
        if (listeners.contains(listener)) {
            return false;
        } else {
            listeners.add(listener);
            this.start();
        }

        return true;
    }

    public boolean removeListener(AccessPointsListener listener) {
        if (!listeners.contains(listener)) {
            return false;
        } else {
            listeners.remove(listener);

            // The receiver is unregistered only when the last listener leaves.
            if (listeners.size() == 0) {
                this.stop();
            }
        }

        return true;
    }

    private void start() {

        if (!isStarted) {
            if (weakContext.get() != null) {

                // Have Wifi manager send broadcast when results come back
                weakContext.get().registerReceiver(this.broadcastReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            }

            isStarted = true;
        }
    }

    private void stop() {
        if (isStarted) {
            if (weakContext.get() != null) {
                weakContext.get().unregisterReceiver(this.broadcastReceiver);
            }

            isStarted = false;
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            List<WiFiNetwork> networks = new ArrayList<>();

            // The whole current scan list is read on each broadcast, not just the newest results.
            List<ScanResult> wifiList = wifiManager.getScanResults();
            for (ScanResult s:wifiList) {
                try {
                    // The plain SSID and the capability flags of the scan result.
                    String ssid = s.SSID;
                    String capability = s.capabilities;

                    // Example: "Onelink Kitchen Sound" passes; "Onelink Sound" also passes,
                    // because the shared space satisfies both checks.
                    if (ssid.contains("Onelink ") && ssid.contains(" Sound") && ssid.length() != 0) {
                        networks.add(new WiFiNetwork(ssid, capability));
                    }
                } catch (Exception e) {
                    // Scan result could not be parsed; skip it
                }
            }

            // Listeners get a fresh list on every broadcast, and an empty list when nothing
            // matches.
            // A copy is walked, because a listener may remove itself when told.
            for (AccessPointsListener listener: new ArrayList<>(listeners)) {
                // Each listener gets the same list instance for this broadcast.
                listener.onAccessPointsChanged(networks);
            }

            // The next scan is requested only after all listeners have been told.
            wifiManager.startScan();
        }
    };

}
