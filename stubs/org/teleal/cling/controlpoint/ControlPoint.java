// Stand-in for the Cling UPnP library: searches the network for devices and runs actions and subscriptions, each on a
// background thread, as the real stack does.
package org.teleal.cling.controlpoint;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import org.teleal.cling.UpnpService;
import org.teleal.cling.registry.Registry;

/**
 * This is a class in the stub, whereas Cling's ControlPoint is an interface that ControlPointImpl
 * implements.
 */
public class ControlPoint {

    private final UpnpService upnpService;
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "upnp-control-point");
            t.setDaemon(true);
            return t;
        }
    });

    public ControlPoint(UpnpService upnpService) {
        this.upnpService = upnpService;
    }

    public Registry getRegistry() {
        return upnpService.getRegistry();
    }

    /** Searches for all devices; those that answer are put in the registry. */
    public void search() {
        executor.execute(new Runnable() {
            public void run() {
                upnpService.getRouter().search();
            }
        });
    }

    /** The vendor's older search form; on the stand-in network it reaches the same devices. */
    public void searchOld() {
        search();
    }

    public Future execute(ActionCallback callback) {
        callback.setControlPoint(this);
        return executor.submit(callback);
    }

    public void execute(SubscriptionCallback callback) {
        callback.setControlPoint(this);
        executor.execute(callback);
    }

    public void shutdown() {
        executor.shutdownNow();
    }
}
