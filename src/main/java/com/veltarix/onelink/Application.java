/*
 * Sets up the process when it starts: publishes the instance for the static accessors, sets the
 * default font, registers the activity tracker and hands the app's preference file to
 * AWSConstants. The speaker SDK base class reads the overrides below to decide whether to search
 * for devices, whether to log and which browse listener to use. The static getters read the stored
 * instance, so they need onCreate to have run.
 */
package com.veltarix.onelink;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;

import com.bravevan.library.app.WiimuUpnpApplication;
import com.bravevan.library.upnp.WiimuUpnpBrowseListener;
import com.veltarix.onelink.core.services.AWSConstants;
import com.veltarix.onelink.core.services.browsers.TinyDNSBrowser;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * The app's process-wide entry: keeps the instance for static access, sets the default font,
 * registers the life-cycle tracker and restores the selected cloud environment; as a
 * WiimuUpnpApplication it also runs the speaker SDK (UPnP search and the online speakers).
 */
public class Application extends WiimuUpnpApplication {

    /**
     * Set once in onCreate and never cleared; null before then.
     */
    private static Application application;

    public static Application getInstance() {
        return application;
    }

    @Override
    public void onCreate() {
        // Stored before super.onCreate, so code run by the base class that calls getInstance
        // already gets this instance.
        application = this;
        super.onCreate();

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Montserrat-Regular.ttf")
                .build());

        // Registered in onCreate, before any activity is created, so the tracker sees every screen
        // from the first one.
        registerActivityLifecycleCallbacks(LifeCycleManager.getInstance());

        AWSConstants.setSharedPreferences(getSharedPreferences(getString(R.string.PREFERENCE_FILE_KEY), Context.MODE_PRIVATE));
    }

    /**
     * The mDNS browser shared by onboarding and the cloud device list.
     */
    public static TinyDNSBrowser getDnsBrowser() {
        return TinyDNSBrowser.sharedInstance(application.getApplicationContext());
    }

    public static ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public boolean enableSearchDevice() {
        return true;
    }

    /** The SDK logs in debuggable builds. */
    @Override
    public boolean enableWiimuLogger() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public WiimuUpnpBrowseListener newWiimuUpnpBrowseListener() {
        return new WiimuUpnpBrowseListener();
    }

    /** The SDK clears its devices and restarts the search after this; the app has nothing else to redo. */
    @Override
    public void onWifiReconnected() {
    }
}
