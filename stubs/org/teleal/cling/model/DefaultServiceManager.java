// Stand-in for the Cling UPnP library: holds the implementation object of a local service, made on first use.
package org.teleal.cling.model;

import org.teleal.cling.model.meta.LocalService;

public class DefaultServiceManager<T> {

    private final LocalService service;
    private final Class<T> serviceClass;
    private T implementation;

    public DefaultServiceManager(LocalService service, Class<T> serviceClass) {
        this.service = service;
        this.serviceClass = serviceClass;
    }

    public LocalService getService() {
        return service;
    }

    public synchronized T getImplementation() {
        if (implementation == null) {
            try {
                implementation = serviceClass.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("Cannot make " + serviceClass.getName(), e);
            }
        }
        return implementation;
    }
}
