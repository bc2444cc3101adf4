// Stand-in for the Cling UPnP library: a service of a device found on the network; its actions are sent to the device.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.ServiceType;

public class RemoteService extends Service<RemoteDevice, RemoteService> {

    public RemoteService(ServiceType serviceType, ServiceId serviceId, Action[] actions) {
        super(serviceType, serviceId, actions);
    }
}
