// Stand-in for the Cling UPnP library: a service of a device: its type, id and actions.
package org.teleal.cling.model.meta;

import java.util.LinkedHashMap;
import java.util.Map;

import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.ServiceType;

public abstract class Service<D extends Device, S extends Service> {

    private final ServiceType serviceType;
    private final ServiceId serviceId;
    private final Map<String, Action> actions = new LinkedHashMap<String, Action>();
    private D device;

    /**
     * Unlike Cling's Service, this stub takes no state variables and declares no
     * ValidationException.
     */
    protected Service(ServiceType serviceType, ServiceId serviceId, Action[] actions) {
        this.serviceType = serviceType;
        this.serviceId = serviceId;
        if (actions != null) {
            for (Action action : actions) {
                action.setService(this);
                this.actions.put(action.getName(), action);
            }
        }
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public ServiceId getServiceId() {
        return serviceId;
    }

    /** The action of that name, or null when the service has none. */
    public Action getAction(String name) {
        return actions.get(name);
    }

    public Action[] getActions() {
        return actions.values().toArray(new Action[actions.size()]);
    }

    public D getDevice() {
        return device;
    }

    void setDevice(D device) {
        this.device = device;
    }

    @Override
    public String toString() {
        return "(" + getClass().getSimpleName() + ") " + serviceId;
    }
}
