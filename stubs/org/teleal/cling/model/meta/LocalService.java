// Stand-in for the Cling UPnP library: a service that this process provides; its executor carries out the actions.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.DefaultServiceManager;
import org.teleal.cling.model.action.ActionExecutor;
import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.ServiceType;

public class LocalService extends Service<LocalDevice, LocalService> {

    private ActionExecutor executor;
    private DefaultServiceManager manager;

    public LocalService(ServiceType serviceType, ServiceId serviceId, Action[] actions) {
        super(serviceType, serviceId, actions);
    }

    /**
     * One executor serves every action here; Cling's LocalService keeps an executor for each
     * action.
     */
    public ActionExecutor getExecutor() {
        return executor;
    }

    public void setExecutor(ActionExecutor executor) {
        this.executor = executor;
    }

    public DefaultServiceManager getManager() {
        return manager;
    }

    public void setManager(DefaultServiceManager manager) {
        this.manager = manager;
    }
}
