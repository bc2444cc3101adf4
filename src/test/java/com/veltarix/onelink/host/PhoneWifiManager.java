/*
 * Replaces WifiManager.startScan for every test with one that only reports the request as
 * accepted. Scan results and their broadcast then change only through PhoneNetwork's periodic
 * scans.
 */
package com.veltarix.onelink.host;

import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * The phone's WifiManager as a phone runs it: a scan an app asks for is not answered at once (the
 * system throttles app scans); the results come with the radio's own periodic scans, which
 * PhoneNetwork plays. Registered for every test in robolectric.properties.
 */
@Implements(WifiManager.class)
public class PhoneWifiManager extends ShadowWifiManager {
    @Implementation
    @Override
    protected boolean startScan() {
        return true;
    }
}
