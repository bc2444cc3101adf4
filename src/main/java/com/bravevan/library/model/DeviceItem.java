/*
 * Wraps a discovered UPnP Device as a serializable pair: its UDN string and the host of its
 * descriptor URL. convert2DeviceItem is the only path that fills both fields from a Device, and it
 * returns null rather than throwing when any step fails.
 */
package com.bravevan.library.model;

import java.io.Serializable;
import java.net.URL;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.ManufacturerDetails;

/**
 * Upnp设备对象封装
 */
public class DeviceItem implements Serializable {
    private String uuid;
    private String IP;

    public DeviceItem() {

    }

    public DeviceItem(String uuid, String IP) {
        this.uuid = uuid;
        this.IP = IP;
    }

    public String getUuid() {
        return uuid;
    }

    public String getIP() {
        return IP;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setIP(String iP) {
        IP = iP;
    }

    /**
     * Any exception, such as missing details or descriptor text that does not parse as a URL, is
     * caught and makes the whole result null, so callers must check for null.
     */
    public static DeviceItem convert2DeviceItem(Device device) {
        DeviceItem deviceItem = null;
        try {
            deviceItem = new DeviceItem();
            DeviceDetails mediaServerDetails = device.getDetails();
            DeviceIdentity deviceIdentity = device.getIdentity();
            ManufacturerDetails manufacturerDetails = mediaServerDetails.getManufacturerDetails();
            manufacturerDetails.getManufacturerURI();
            deviceItem.setUuid(deviceIdentity.getUdn().toString());
            // the host of the descriptor URL that follows "Descriptor" in the identity string
            String descriptorInfo = deviceIdentity.toString();
            int start = descriptorInfo.indexOf("Descriptor");
            // Skips the marker and one further character before parsing. The remainder must be a
            // complete URL, and only its host is kept.
            descriptorInfo = descriptorInfo.substring(start + "Descriptor".length() + 1);
            URL url = new URL(descriptorInfo);
            descriptorInfo = url.getHost();
            deviceItem.setIP(descriptorInfo);
        } catch (Exception e) {
            deviceItem = null;
        }
        return deviceItem;
    }
}
