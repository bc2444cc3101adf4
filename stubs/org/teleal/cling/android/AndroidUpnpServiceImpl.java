// Stand-in for the Cling UPnP library: the Android service that runs the UPnP stack while clients are bound to it.
package org.teleal.cling.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.teleal.cling.UpnpService;
import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public class AndroidUpnpServiceImpl extends Service {

    private static volatile int maxAgeSeconds = 0;

    protected UpnpService upnpService;
    protected Binder binder = new Binder();

    /**
     * The vendor's setting: how long a found device stays registered without being seen again,
     * for stacks made after this call; 0 or less keeps the max age the device announces.
     */
    public static void setMaxAgeSecons(int seconds) {
        maxAgeSeconds = seconds;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        upnpService = new UpnpServiceImpl(maxAgeSeconds);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        if (upnpService != null) upnpService.shutdown();
        super.onDestroy();
    }

    protected class Binder extends android.os.Binder implements AndroidUpnpService {

        public UpnpService get() {
            return upnpService;
        }

        public Registry getRegistry() {
            return upnpService.getRegistry();
        }

        public ControlPoint getControlPoint() {
            return upnpService.getControlPoint();
        }
    }
}
