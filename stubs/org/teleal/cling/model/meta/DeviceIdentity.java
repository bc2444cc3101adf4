// Stand-in for the Cling UPnP library: the identity of a device, its UDN.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.UDN;

public class DeviceIdentity {

    private final UDN udn;

    public DeviceIdentity(UDN udn) {
        this.udn = udn;
    }

    public UDN getUdn() {
        return udn;
    }

    @Override
    public String toString() {
        return "(" + getClass().getSimpleName() + ") UDN: " + udn;
    }
}
