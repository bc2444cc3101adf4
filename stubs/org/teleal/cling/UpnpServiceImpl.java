// Stand-in for the Cling UPnP library: the UPnP stack, attached to the in-process stand-in network.
package org.teleal.cling;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.transport.Router;

public class UpnpServiceImpl implements UpnpService {

    private final Registry registry;
    private final ControlPoint controlPoint;
    private final Router router;

    public UpnpServiceImpl() {
        this(0);
    }

    /**
     * @param maxAgeSeconds how long a found device stays registered without being seen again;
     *                      0 or less keeps the max age that the device announces
     */
    public UpnpServiceImpl(int maxAgeSeconds) {
        registry = new Registry(this, maxAgeSeconds);
        controlPoint = new ControlPoint(this);
        router = new Router(this);
    }

    public Registry getRegistry() {
        return registry;
    }

    public ControlPoint getControlPoint() {
        return controlPoint;
    }

    public Router getRouter() {
        return router;
    }

    public void shutdown() {
        registry.shutdown();
        router.shutdown();
        controlPoint.shutdown();
    }
}
