// Stand-in for the Cling UPnP library: the devices that a UPnP stack knows: the ones it provides and the ones it found,
// which it drops when they leave or are not seen again within their max age.
package org.teleal.cling.registry;

import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.teleal.cling.UpnpService;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.transport.StandInNetwork;

public class Registry {

    private final UpnpService upnpService;
    private final int maxAgeSeconds;
    private final List<RegistryListener> listeners = new CopyOnWriteArrayList<RegistryListener>();
    private final Map<UDN, RemoteDevice> remoteDevices = new LinkedHashMap<UDN, RemoteDevice>();
    private final Map<UDN, Long> expiries = new HashMap<UDN, Long>();
    private final Map<UDN, LocalDevice> localDevices = new LinkedHashMap<UDN, LocalDevice>();
    private final Timer maintainer = new Timer("registry-maintainer", true);

    /**
     * @param maxAgeSeconds how long a found device stays without being seen again; 0 or less
     *                      keeps the max age that the device announces
     */
    public Registry(UpnpService upnpService, int maxAgeSeconds) {
        this.upnpService = upnpService;
        this.maxAgeSeconds = maxAgeSeconds;
        maintainer.schedule(new TimerTask() {
            @Override
            public void run() {
                removeExpired();
            }
        }, 1000, 1000);
    }

    public UpnpService getUpnpService() {
        return upnpService;
    }

    public void addListener(RegistryListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(RegistryListener listener) {
        listeners.remove(listener);
    }

    public synchronized Collection<Device> getDevices() {
        List<Device> all = new ArrayList<Device>(localDevices.values());
        all.addAll(remoteDevices.values());
        return all;
    }

    public synchronized Collection<RemoteDevice> getRemoteDevices() {
        return new ArrayList<RemoteDevice>(remoteDevices.values());
    }

    public synchronized Collection<LocalDevice> getLocalDevices() {
        return new ArrayList<LocalDevice>(localDevices.values());
    }

    /** The device of that UDN, or null; there are no embedded devices, so rootOnly changes nothing. */
    public synchronized Device getDevice(UDN udn, boolean rootOnly) {
        return localDevices.containsKey(udn) ? localDevices.get(udn) : remoteDevices.get(udn);
    }

    /**
     * rootOnly is ignored here; in Cling, passing false also searches embedded devices.
     */
    public synchronized RemoteDevice getRemoteDevice(UDN udn, boolean rootOnly) {
        return remoteDevices.get(udn);
    }

    public synchronized LocalDevice getLocalDevice(UDN udn, boolean rootOnly) {
        return localDevices.get(udn);
    }

    /** Registers a found device, or, when it is known already, counts it as seen again. */
    public void addDevice(RemoteDevice device) {
        UDN udn = device.getIdentity().getUdn();
        boolean known;
        synchronized (this) {
            if (localDevices.containsKey(udn)) return;
            known = remoteDevices.containsKey(udn);
            remoteDevices.put(udn, device);
            expiries.put(udn, expiry(device.getIdentity()));
        }
        for (RegistryListener l : listeners) {
            if (known) l.remoteDeviceUpdated(this, device);
            else l.remoteDeviceAdded(this, device);
        }
    }

    /** Counts a registered device as seen again, so that it does not expire; false if unknown. */
    public boolean update(RemoteDeviceIdentity identity) {
        RemoteDevice device;
        synchronized (this) {
            device = remoteDevices.get(identity.getUdn());
            if (device == null) return false;
            expiries.put(identity.getUdn(), expiry(device.getIdentity()));
        }
        for (RegistryListener l : listeners) l.remoteDeviceUpdated(this, device);
        return true;
    }

    public boolean removeDevice(RemoteDevice device) {
        RemoteDevice removed;
        synchronized (this) {
            removed = remoteDevices.remove(device.getIdentity().getUdn());
            expiries.remove(device.getIdentity().getUdn());
        }
        if (removed == null) return false;
        for (RegistryListener l : listeners) l.remoteDeviceRemoved(this, removed);
        return true;
    }

    /** Provides a device of this process: it is put on the network for others to find. */
    public void addDevice(LocalDevice device) {
        synchronized (this) {
            localDevices.put(device.getIdentity().getUdn(), device);
        }
        try {
            // Cling advertises a local device with SSDP alive notifications; this stub instead
            // hands it to StandInNetwork with a loopback descriptor URL.
            StandInNetwork.join(device, new URL("http", InetAddress.getLoopbackAddress().getHostAddress(), -1,
                    "/dev/" + device.getIdentity().getUdn().getIdentifierString() + "/desc"));
        } catch (java.net.MalformedURLException e) {
            throw new IllegalStateException(e);
        }
        for (RegistryListener l : listeners) l.localDeviceAdded(this, device);
    }

    public boolean removeDevice(LocalDevice device) {
        LocalDevice removed;
        synchronized (this) {
            removed = localDevices.remove(device.getIdentity().getUdn());
        }
        if (removed == null) return false;
        StandInNetwork.leave(removed);
        for (RegistryListener l : listeners) l.localDeviceRemoved(this, removed);
        return true;
    }

    public void notifyDiscoveryStart(RemoteDevice device) {
        for (RegistryListener l : listeners) l.remoteDeviceDiscoveryStarted(this, device);
    }

    public void notifyDiscoveryFailure(RemoteDevice device, Exception ex) {
        for (RegistryListener l : listeners) l.remoteDeviceDiscoveryFailed(this, device, ex);
    }

    public void shutdown() {
        for (RegistryListener l : listeners) l.beforeShutdown(this);
        maintainer.cancel();
        for (LocalDevice d : getLocalDevices()) removeDevice(d);
        synchronized (this) {
            remoteDevices.clear();
            expiries.clear();
        }
        for (RegistryListener l : listeners) l.afterShutdown();
        listeners.clear();
    }

    private long expiry(RemoteDeviceIdentity identity) {
        int age = maxAgeSeconds > 0 ? maxAgeSeconds
                : identity.getMaxAgeSeconds() != null ? identity.getMaxAgeSeconds() : 1800;
        return System.currentTimeMillis() + age * 1000L;
    }

    private void removeExpired() {
        List<RemoteDevice> expired = new ArrayList<RemoteDevice>();
        long now = System.currentTimeMillis();
        synchronized (this) {
            for (Map.Entry<UDN, Long> e : expiries.entrySet()) {
                if (e.getValue() < now) expired.add(remoteDevices.get(e.getKey()));
            }
        }
        for (RemoteDevice d : expired) removeDevice(d);
    }
}
