/*
 * Thin wrappers over Android's WifiManager for reading the current connection, listing scan
 * results, and testing the connected access point's BSSID prefix.
 */
package com.bravevan.library.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

public class WiimuWifiScanner {

	public static WifiInfo getCurrentWifiInfo(Context context) {
		
		WifiManager mWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		
		WifiInfo wifiInfo = mWifi.getConnectionInfo();
		
		return wifiInfo;

	}

	public static List<ScanResult> scanWifi(Context context) {

		WifiManager wfman = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		// startScan only requests a scan; getScanResults returns whatever results the manager
		// holds now, which may come from an earlier scan.
		wfman.startScan();

		List<ScanResult> scanResult = wfman.getScanResults();

		return scanResult;

	}
	

    /**
     * Checks whether the connected access point's BSSID
     * starts with the MAC OUI 00:22:6c.
     **/
    public static boolean isWiimuWifi(Context context) {
    	
    	boolean isWiimuWifi = false;
    	WifiInfo wifiInfo = getCurrentWifiInfo(context);
    	
    	if (wifiInfo != null) {
    		String BSSID = wifiInfo.getBSSID();
    		// startsWith is case-sensitive, so only a lower-case BSSID string with this prefix
    		// matches; a null BSSID yields false.
    		if (BSSID != null && BSSID.startsWith("00:22:6c")) {
    			isWiimuWifi = true;
    		}
    	}
    	
    	return isWiimuWifi;
    }

}
