/*
 * Keeps remote UPnP devices in the shared registry fresh by probing them on the network. run only
 * starts a Timer, so this thread ends at once and the Timer's own thread does the work. While the
 * app is in the foreground, each tick hands one PingThread per device to a ten-thread pool; a
 * reachable device's identity goes to the registry's update.
 */
package com.bravevan.library.onlineprotect;

import android.util.Log;

import com.bravevan.library.app.WiimuUpnpApplication;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Collection;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;

/**
 * Periodically pings known remote devices while the app is in the foreground
 * and refreshes their registry entries when they are reachable.
 */
public class UpdateDeviceThread extends Thread {
	private Timer pingTimer;
	private ExecutorService executorService = Executors.newFixedThreadPool(10);			
	
	@Override
	public void run() {
		startPingTimer();
	}
	
	private void startPingTimer() {
		pingTimer = new Timer();
		// The first run is immediate (delay 0), then the task repeats every 5000 ms at fixed
		// delay.
		pingTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				boolean isForceGround = WiimuUpnpApplication.instance.isAppOnForeground();
				if (isForceGround) {
					// An exception escaping a TimerTask ends the Timer's thread and every later
					// tick, so all failures are swallowed here.
					try {
						doPing();
					} catch(Exception e) {
					}
				}
			}

		}, 0, 5 * 1000L);
	}
	
	private void doPing() {
		if (WiimuUpnpApplication.instance.getWiimuUpnpTemplate() == null) {
    		return;
    	}
		
		Collection<RemoteDevice> devices = WiimuUpnpApplication.instance.getWiimuUpnpTemplate().getUpnpService().getRegistry().getRemoteDevices();
		Iterator<RemoteDevice> iterator = devices.iterator();
		while (iterator.hasNext()) {
			try {
				RemoteDevice rd = iterator.next();
				// Devices without a UDN are skipped; the host of the descriptor URL is the address
				// probed.
				if (rd.getIdentity().getUdn() != null) {
					String ip = rd.getIdentity().getDescriptorURL().getHost();
					// PingThread is used only as a Runnable here; a pool worker runs it and it is
					// never started as its own thread.
					executorService.execute(new PingThread(ip, rd.getIdentity()));
				}
			} catch (Exception e) {
			}
		}
	}
	
	public void stopPingTimer() {
		if (pingTimer != null) {
			pingTimer.cancel();
			pingTimer = null;
		}
	}
	
	private class PingThread extends Thread {
		private String ip;
		private RemoteDeviceIdentity identity;
		
		/**
		 * Instantiates a new ping thread.
		 *
		 * @param ip the ip
		 * @param identity the identity
		 */
		public PingThread(String ip, RemoteDeviceIdentity identity) {
			this.ip = ip;
			this.identity = identity;
		}

		@Override
		public void run() {
			try {
				if (ping(ip)) {
					boolean updateFlag = WiimuUpnpApplication.instance.getWiimuUpnpTemplate().getUpnpService().getRegistry().update(identity);
					Log.i("WiimuSDK", "updateFlag : " + updateFlag + " " + ip);
				}
			} catch(Exception e) {
				
			}
		}
		
        private boolean ping(String ipAddress) {
        	// isReachable blocks up to 3000 ms; an IOException, such as an unknown host, yields
        	// false.
        	int timeOut =  3000 ;  
        	boolean status = false;
        	try {
	        	status = InetAddress.getByName(ipAddress).isReachable(timeOut);
	        } catch (IOException e) {
	        	e.printStackTrace();
	        }
	        return status;
        }
	}
	
}
