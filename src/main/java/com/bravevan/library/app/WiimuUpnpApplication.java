/*
 * Application base class that sets up UPnP discovery for the whole process and leaves policy to
 * subclass hooks. onCreate stores the instance in a static field. init then applies the logging
 * switch, builds the WiimuUpnpTemplate around the subclass's browse listener, registers a
 * connectivity receiver, starts a repeating search timer and starts an OnlineDevcieManager, which
 * onTerminate stops. When Wi-Fi reports CONNECTED, the receiver takes the write lock, calls
 * onWifiReconnected, drops the known devices from the UPnP registry and restarts the search.
 */
package com.bravevan.library.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bravevan.library.onlineprotect.OnlineDevcieManager;
import com.bravevan.library.upnp.WiimuUpnpBrowseListener;
import com.bravevan.library.upnp.WiimuUpnpTemplate;

import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.Registry;

public abstract class WiimuUpnpApplication extends Application {

	public static WiimuUpnpApplication instance;
	WiimuUpnpTemplate wiimuUpnpTemplate;
	public static final String ACTION_EASY_LINK_OK ="easy link successful";

	private OnlineDevcieManager devcieProtect;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before init runs, so code reached from init that reads the static instance
		// already finds this object.
		instance = this;
		init();
	}

	private void init(){
		// Applied first, so logging from the rest of setup already obeys the subclass's choice.
		setEnableWiimuLoger(enableWiimuLogger());
		wiimuUpnpBrowseListener = newWiimuUpnpBrowseListener();
		// The listener is wired into the template next, so a null return stops startup here with
		// an explicit message.
		if(wiimuUpnpBrowseListener == null) throw new IllegalArgumentException("the method newWiimuUpnpBrowseListener() returns null");
		wiimuUpnpTemplate = new WiimuUpnpTemplate(this);
		wiimuUpnpTemplate.setRegistryListener(wiimuUpnpBrowseListener);

		// 注册网络变化广播接口
		IntentFilter wffilter = new IntentFilter();
		wffilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(wifiChangedCast, wffilter);
		
		executeUpnpSearchByTimer();

		devcieProtect = new OnlineDevcieManager();
		devcieProtect.startWork();
		
	}

	public WiimuUpnpTemplate getWiimuUpnpTemplate() {
		return wiimuUpnpTemplate;
	}

	public  WiimuUpnpBrowseListener getWiimuUpnpBrowseListener(){
		return wiimuUpnpBrowseListener;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

		if(devcieProtect != null)
			devcieProtect.stopWork();
	}
	/**
	 * the max maintain age of device, in seconds
	 */
	public int getRegisterItemMaintainMaxAgeSeconds(){
		// Subclasses may override this 60-second default for how long a registered device is kept.
		return 60;
	}

	public abstract boolean enableSearchDevice();

	public abstract boolean enableWiimuLogger();

	private void setEnableWiimuLoger(boolean isLogEnabled){
		WiimuLogger.setEnableLogged(isLogEnabled);
	}

	public abstract WiimuUpnpBrowseListener newWiimuUpnpBrowseListener();

	public abstract void onWifiReconnected();

	public static AndroidUpnpService upnpservice = null;
	/**
	 * In this class only the receiver's reconnect path takes this lock, and it takes the write
	 * side.
	 */
	ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	private WiimuUpnpBrowseListener wiimuUpnpBrowseListener;
	/**
	 * wifi网络监听接口
	 */
	private BroadcastReceiver wifiChangedCast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();
			if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
				
				ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				// Every connectivity change is judged by the Wi-Fi state alone. Only CONNECTED
				// leads to any action, and the other branches do nothing.
				NetworkInfo.State state = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
				if (state == NetworkInfo.State.CONNECTED) {

					// The subclass hook runs first, then old devices are dropped and the search is
					// restarted.
					lock.writeLock().lock();;
					WiimuLogger.logE("wfstate","wifi changed and State="+state);
					onWifiReconnected();
					restartUpnpSearchTask();
					
						
					lock.writeLock().unlock();
				} else if (state == NetworkInfo.State.DISCONNECTED) {
					
				} else if (state == NetworkInfo.State.CONNECTING) {
					
				} else if (state == NetworkInfo.State.UNKNOWN) {
					
				}
			}
		}
		/**
		 * Device连接上的话，就开启Upnp搜索任务，如有旧设备，就删除
		 */
		private void restartUpnpSearchTask(){
			WiimuUpnpTemplate upnptempl = getWiimuUpnpTemplate();
			if(upnptempl!=null){
				// Devices from the previous network are removed before stop and init, so the new
				// search fills the registry from scratch.
				removeAndrefreshDevices();
				upnptempl.stopUpnpSearch();
				upnptempl.initUpnpSearch();
			}
		}
	};
	Timer timer=null;

	private void executeUpnpSearchByTimer(){
		if(timer==null) {
			// The timer is created once, and each call to this method adds another fixed-rate task
			// to it.
			timer = new Timer();
		}
		// The first run comes after 1500 ms and then every 3000 ms (1.5 s, 4.5 s, 7.5 s and so
		// on). enableSearchDevice is checked on each run, so a subclass can pause searching
		// without cancelling the timer.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				if(!enableSearchDevice()) return;
				if(getWiimuUpnpTemplate()!=null){
					getWiimuUpnpTemplate().executeUpnpSearch();
				}
			}
		}, 1500, 3000);
	}
	public void removeAndrefreshDevices(){
		// Takes every device the template's registry listener knows and removes it from the
		// service registry. It checks for LocalDevice or RemoteDevice because Registry has a
		// separate removeDevice overload for each.
		WiimuUpnpTemplate upnptempl = getWiimuUpnpTemplate();
		if(upnptempl!=null){
			Registry regListener = upnptempl.getRegistryListener();
			if(regListener!=null) {
				Collection<Device> lastDevices = regListener.getDevices();
				for (Device d : lastDevices) {
					// The service is fetched for each device. A null service or a null entry skips
					// that device instead of failing.
					AndroidUpnpService upnpservice = upnptempl.getUpnpService();
					if(upnpservice!=null && d!=null) {
						if (d instanceof LocalDevice) {
							upnpservice.getRegistry().removeDevice((LocalDevice) d);
						} else if (d instanceof RemoteDevice) {
							upnpservice.getRegistry().removeDevice((RemoteDevice) d);
						}
					}
				}
			}
		}
	}


	/**
	 * app 是否在前台运行
	 */
	public boolean isAppOnForeground() {
		ActivityManager activityManager =(ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)) {
				int importance = appProcess.importance;
				}
		}
		// Foreground means a process whose name equals the package name and whose importance is
		// IMPORTANCE_FOREGROUND. A null process list counts as background.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
}
