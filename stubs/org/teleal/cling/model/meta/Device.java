// Stand-in for the Cling UPnP library: a device: identity, type, details and services.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.ServiceId;

public abstract class Device {

    private final DeviceIdentity identity;
    private final DeviceType type;
    private final DeviceDetails details;
    private final Service[] services;

    @SuppressWarnings("unchecked")
    protected Device(DeviceIdentity identity, DeviceType type, DeviceDetails details, Service[] services) {
        this.identity = identity;
        this.type = type;
        this.details = details;
        this.services = services;
        for (Service service : services) {
            service.setDevice(this);
        }
    }

    public DeviceIdentity getIdentity() {
        return identity;
    }

    public DeviceType getType() {
        return type;
    }

    public DeviceDetails getDetails() {
        return details;
    }

    public Service[] getServices() {
        return services;
    }
    /** The service with that id, or null. */
    public Service findService(ServiceId serviceId) {
        // Searches only this device's own services; Cling's Device also searches its embedded
        // devices, which this stub lacks.
        for (Service s : services) {
            if (s.getServiceId().equals(serviceId)) return s;
        }
        return null;
    }

    public String getDisplayString() {
        // Gives the friendly name or the UDN here; Cling builds this string from manufacturer and
        // model details.
        return details != null && details.getFriendlyName() != null ? details.getFriendlyName() : String.valueOf(identity.getUdn());
    }

    @Override
    public String toString() {
        return "(" + getClass().getSimpleName() + ") " + identity + ", " + type;
    }
}
