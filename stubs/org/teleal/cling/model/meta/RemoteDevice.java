// Stand-in for the Cling UPnP library: a device found on the network, as the registry keeps it.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;

public class RemoteDevice extends Device {

    /** A device known only by its announcement, before (or without) its description. */
    public RemoteDevice(RemoteDeviceIdentity identity) {
        this(identity, null, null);
    }

    public RemoteDevice(RemoteDeviceIdentity identity, DeviceType type, DeviceDetails details, RemoteService... services) {
        super(identity, type, details, services);
    }

    @Override
    public RemoteDeviceIdentity getIdentity() {
        return (RemoteDeviceIdentity) super.getIdentity();
    }

    @Override
    public RemoteService[] getServices() {
        return (RemoteService[]) super.getServices();
    }
}
