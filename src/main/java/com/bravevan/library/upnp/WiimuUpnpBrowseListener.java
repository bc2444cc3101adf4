/*
 * Cling calls these registry methods. Only devices that WiimuDeviceUtils accepts as media
 * renderers are listed, keyed by UDN. On add, the maps are marked, the MCU link is started and
 * then the hook runs. On update, only a new object for a known UDN moves the maps. On remove or
 * shutdown, the maps are cleared and the MCU link is closed.
 */
package com.bravevan.library.upnp;

import android.util.Log;

import com.bravevan.library.app.WiimuUpnpApplication;
import com.bravevan.library.mcu.SendCmdManagerImpl;
import com.bravevan.library.onlineprotect.OnlineDevcieManager;
import com.bravevan.library.onlineprotect.entity.IPScanEntity;
import com.bravevan.library.onlineprotect.utils.IPScanUtils;
import com.bravevan.library.utils.WiimuDeviceUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;

/**
 * Follows the registry and keeps the speakers (MediaRenderer devices) that are online: their list,
 * the online maps that the remembered-devices scan reads (IP to UDN, UDN to scan entry) and one
 * MCU link per speaker. Subclasses hear of each speaker that comes or goes through
 * {@link #onDeviceOnline} and {@link #onDeviceOffline}.
 */
public class WiimuUpnpBrowseListener extends DefaultRegistryListener {

	private static final String TAG = "WiimuSDK";

	/**
	 * Copy-on-write, so getOnlineDevices and the loops here iterate a snapshot while registry
	 * callbacks change the list.
	 */
	private final List<RemoteDevice> onlineDevices = new CopyOnWriteArrayList<RemoteDevice>();

	/**
	 * Read only in remoteDeviceAdded, so a change affects speakers found later, not links already
	 * open.
	 */
	private boolean mcuLinkEnabled = true;

	/**
	 * The speakers online now, in the order they were found.
	 */
	public List<RemoteDevice> getOnlineDevices() {
		// Returns a copy, so callers may keep or change it without touching the live list.
		return new ArrayList<RemoteDevice>(onlineDevices);
	}

	/**
	 * The online speaker with that UDN ("uuid:..."), or null.
	 */
	public RemoteDevice getOnlineDevice(String udn) {
		// Compares the full UDN string, so udn must include the "uuid:" prefix; a null udn matches
		// nothing.
		for (RemoteDevice device : onlineDevices) {
			if (device.getIdentity().getUdn().toString().equals(udn)) {
				return device;
			}
		}
		return null;
	}

	/**
	 * Whether a speaker that comes online gets an MCU link (TCP port 8899); on by default.
	 */
	public void setMcuLinkEnabled(boolean enabled) {
		this.mcuLinkEnabled = enabled;
	}

	@Override
	public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
		super.remoteDeviceAdded(registry, device);
		if (!WiimuDeviceUtils.isMediaRenderDevice(device)) {
			return;
		}
		// A speaker announced again under the same UDN has its old object removed before the new
		// one is added, so it is not listed twice and moves to the end of the list.
		RemoteDevice known = getOnlineDevice(device.getIdentity().getUdn().toString());
		if (known != null) {
			onlineDevices.remove(known);
		}
		onlineDevices.add(device);
		markOnline(device);
		if (mcuLinkEnabled) {
			// A failed MCU link is only logged; the speaker stays listed and onDeviceOnline still
			// runs.
			try {
				SendCmdManagerImpl.getInstatnce().addMCUThread(device);
			} catch (Exception e) {
				Log.e(TAG, "MCU link to " + device.getIdentity().getUdn() + " not opened: " + e);
			}
		}
		Log.i(TAG, "device online: " + device.getDisplayString() + " " + getIp(device));
		onDeviceOnline(device);
	}

	@Override
	public void remoteDeviceUpdated(Registry registry, RemoteDevice device) {
		super.remoteDeviceUpdated(registry, device);
		RemoteDevice known = getOnlineDevice(device.getIdentity().getUdn().toString());
		// Only a different object for a known UDN matters: the old address is unmarked before the
		// new one is marked, and the list slot keeps its position. An unknown UDN, such as a
		// non-renderer, is ignored, and the MCU link is left as it was.
		if (known != null && known != device) {
			// The same speaker announced again, possibly at another address.
			markOffline(known);
			onlineDevices.set(onlineDevices.indexOf(known), device);
			markOnline(device);
		}
	}

	@Override
	public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
		super.remoteDeviceRemoved(registry, device);
		RemoteDevice known = getOnlineDevice(device.getIdentity().getUdn().toString());
		if (known == null) {
			return;
		}
		onlineDevices.remove(known);
		markOffline(known);
		SendCmdManagerImpl.getInstatnce().delMCUThread(known);
		Log.i(TAG, "device offline: " + known.getDisplayString() + " " + getIp(known));
		onDeviceOffline(known);
	}

	@Override
	public void beforeShutdown(Registry registry) {
		super.beforeShutdown(registry);
		// The loop runs over a snapshot, so the clear below does not affect it; onDeviceOffline is
		// not called for these speakers.
		for (RemoteDevice device : onlineDevices) {
			markOffline(device);
			SendCmdManagerImpl.getInstatnce().delMCUThread(device);
		}
		onlineDevices.clear();
	}

	/**
	 * Called after a speaker came online and its MCU link was started.
	 */
	protected void onDeviceOnline(RemoteDevice device) {
	}

	/**
	 * Called after a speaker went away and its MCU link was closed.
	 */
	protected void onDeviceOffline(RemoteDevice device) {
	}

	private static String getIp(RemoteDevice device) {
		URL url = device.getIdentity().getDescriptorURL();
		return url == null ? null : url.getHost();
	}

	private static void markOnline(RemoteDevice device) {
		String ip = getIp(device);
		String udn = device.getIdentity().getUdn().toString();
		// Without an address neither map is written, so the speaker is listed but not marked
		// online.
		if (ip == null) {
			return;
		}
		OnlineDevcieManager.onlineDevMap.put(ip, udn);
		// The scan utilities keep their files under the application's cache, so they need it.
		if (WiimuUpnpApplication.instance != null) {
			IPScanUtils.ssdpScanMap.put(udn, new IPScanEntity(ip, udn));
		}
	}

	private static void markOffline(RemoteDevice device) {
		String ip = getIp(device);
		String udn = device.getIdentity().getUdn().toString();
		if (ip != null) {
			// The two-argument remove drops the entry only while the IP still maps to this UDN, so
			// a newer speaker that took the same IP stays marked.
			OnlineDevcieManager.onlineDevMap.remove(ip, udn);
		}
		if (WiimuUpnpApplication.instance != null) {
			IPScanUtils.ssdpScanMap.remove(udn);
		}
	}
}
