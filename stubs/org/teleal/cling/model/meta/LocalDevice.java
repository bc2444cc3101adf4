// Stand-in for the Cling UPnP library: a device that this process provides.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.ValidationException;
import org.teleal.cling.model.types.DeviceType;

public class LocalDevice extends Device {

    public LocalDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details, LocalService... services)
            throws ValidationException {
        super(identity, type, details, services);
        // Checks only these fields, throwing at the first gap; Cling validates the whole device
        // graph, collecting every error.
        if (identity == null || identity.getUdn() == null) throw new ValidationException("A device needs a UDN");
        if (type == null) throw new ValidationException("A device needs a type");
        if (details == null || details.getFriendlyName() == null) throw new ValidationException("A device needs a friendly name");
        for (LocalService s : services) {
            if (s.getServiceType() == null || s.getServiceId() == null) {
                throw new ValidationException("A service needs a type and an id");
            }
        }
    }

    @Override
    public LocalService[] getServices() {
        return (LocalService[]) super.getServices();
    }
}
