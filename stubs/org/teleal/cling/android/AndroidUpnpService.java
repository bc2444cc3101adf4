// Stand-in for the Cling UPnP library: what the bound Android UPnP service gives its clients.
package org.teleal.cling.android;

import org.teleal.cling.UpnpService;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

/**
 * Cling's interface also has getConfiguration, which this stub lacks.
 */
public interface AndroidUpnpService {

    UpnpService get();

    Registry getRegistry();

    ControlPoint getControlPoint();
}
