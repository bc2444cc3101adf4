// Stand-in for the Cling UPnP library: the UPnP stack of a process: registry, control point and router.
package org.teleal.cling;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.transport.Router;

/**
 * Cling's interface also has getConfiguration and getProtocolFactory, which this stub lacks.
 */
public interface UpnpService {

    Registry getRegistry();

    ControlPoint getControlPoint();

    Router getRouter();

    void shutdown();
}
