// Stand-in for the Cling UPnP library: a service type of the UPnP forum (schemas-upnp-org).
package org.teleal.cling.model.types;

public class UDAServiceType extends ServiceType {

    public static final String DEFAULT_NAMESPACE = "schemas-upnp-org";

    public UDAServiceType(String type, int version) {
        super(DEFAULT_NAMESPACE, type, version);
    }

    public UDAServiceType(String type) {
        this(type, 1);
    }
}
