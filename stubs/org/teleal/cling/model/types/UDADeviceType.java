// Stand-in for the Cling UPnP library: a device type of the UPnP forum (schemas-upnp-org).
package org.teleal.cling.model.types;

public class UDADeviceType extends DeviceType {

    public static final String DEFAULT_NAMESPACE = "schemas-upnp-org";

    public UDADeviceType(String type, int version) {
        super(DEFAULT_NAMESPACE, type, version);
    }

    public UDADeviceType(String type) {
        this(type, 1);
    }
}
