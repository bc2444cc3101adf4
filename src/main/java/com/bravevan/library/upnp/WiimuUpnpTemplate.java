/*
 * Owns the app's binding to the Cling Android UPnP service and exposes its control point and
 * registry. initUpnpSearch sets the registration max age and binds. On connection the callback
 * stores the service handle, also in a static field on the application, attaches the registry
 * listener, publishes the local media server and starts a search. stopUpnpSearch unbinds and
 * clears both handles. Until connection and after a stop, the accessors return null and the search
 * methods do nothing.
 */
package com.bravevan.library.upnp;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.bravevan.library.app.WiimuLogger;
import com.bravevan.library.app.WiimuUpnpApplication;

import org.lanvalia.mediaserver.MediaServer;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.RegistryListener;

public class WiimuUpnpTemplate {
	Application app;
	private AndroidUpnpService upnpService;
	static final String UpnpLog="UpnpLog"; 
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Set only here, so stopUpnpSearch unbinds nothing if it is called before the service
			// connects.
			serviceIsBinded = true;
			WiimuLogger.logD(UpnpLog,"<<initUpnpSearch onServiceConnected... isAndroidUpnpService=" + service.getClass().getSimpleName() + ":"  
		              + (service instanceof AndroidUpnpService));
			// A binder of any other type leaves every handle null, so the template stays unusable.
			if (service instanceof AndroidUpnpService) {
				upnpService = (AndroidUpnpService) service;
				WiimuUpnpApplication.upnpservice = upnpService;

				// The listener is attached before the search below, so it receives devices that
				// the search finds.
				upnpService.getRegistry().addListener(registryListener);
				// The phone's own media server goes on the network with the stack, for the speakers
				// to fetch the phone's music from.
				MediaServer.publish(app, upnpService.getRegistry());
				upnpService.getControlPoint().search();
				WiimuLogger.logD(UpnpLog, "<<Service Creating  Ssuccess...");
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			// The listener is null when the one-argument constructor was used and no setter call
			// followed.
			if (upnpService != null && registryListener != null) {
				upnpService.getRegistry().removeListener(registryListener);
			}
			upnpService = null;
			serviceIsBinded = false;
			WiimuLogger.logD(UpnpLog, "<<Service Disconnected Success...");
		}
	};
	private boolean serviceIsBinded = false;	
	
	
	private RegistryListener registryListener;
	
	public WiimuUpnpTemplate(Application app) {
		this.app = app;
	}
	
	public WiimuUpnpTemplate(Application app, RegistryListener registerListener) {
		this.app = app;
		this.registryListener = registerListener;
	}
	
	public synchronized boolean initUpnpSearch() {
		// The cast throws ClassCastException unless the Application is a WiimuUpnpApplication; the
		// max age is set before the bind call.
		int maxAgeSeconds = ((WiimuUpnpApplication)app).getRegisterItemMaintainMaxAgeSeconds();
		AndroidUpnpServiceImpl.setMaxAgeSecons(maxAgeSeconds);
        
    	// Returns whether binding started; the service handle arrives later in onServiceConnected.
    	boolean isOK = app.bindService(new Intent(app, AndroidUpnpServiceImpl.class), serviceConnection, Context.BIND_AUTO_CREATE);
    	return isOK;
    }
	
	public void executeUpnpSearch() {
		if (upnpService != null) {
			upnpService.getControlPoint().search();
		}
	}
	
	public void executeUpnpSearchOld() {
		if (upnpService != null) {
			upnpService.getControlPoint().searchOld();
		}
	}
	
	public ControlPoint getControlPoint() {
		return (upnpService != null) ? upnpService.getControlPoint() : null;
	}
	
	/**
	 * Returns the registry itself, not a listener.
	 */
	public Registry getRegistryListener() {
		return (upnpService != null) ? upnpService.getRegistry() : null;
	}
	
	public synchronized void stopUpnpSearch() {
        if (serviceIsBinded && serviceConnection != null) {
        	app.unbindService(serviceConnection);
            serviceIsBinded = false;
            // No onServiceDisconnected follows an unbind, so the handles are dropped here.
            upnpService = null;
            WiimuUpnpApplication.upnpservice = null;
        }
	}
    
    public AndroidUpnpService getUpnpService() {
    	return upnpService;
    }

	/**
	 * Takes effect only at the next connection, since the listener is added in onServiceConnected.
	 */
	public void setRegistryListener(RegistryListener registryListener) {
		this.registryListener = registryListener;
	}
	
	public static class StrictModeUtil {
		
    }
	
}
