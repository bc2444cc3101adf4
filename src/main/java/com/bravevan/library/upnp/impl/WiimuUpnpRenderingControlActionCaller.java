/*
 * Gives one shared entry point for rendering-control requests such as volume, mute, equalizer,
 * channel, preset and alarm-queue calls, and hands each to a replaceable IWiimuRenderingControl
 * helper. Every method forwards its arguments unchanged to the helper current at call time.
 * Results come back through IWiimuActionCallback, and exceptions from the helper propagate. The
 * helper starts as a WiimuRenderingControlImpl and is swapped through setRenderingControlHelper.
 */
package com.bravevan.library.upnp.impl;

import com.bravevan.library.model.WiimuBoxChannel;
import com.bravevan.library.upnp.IWiimuActionCallback;
import com.bravevan.library.upnp.IWiimuRenderingControl;

import org.teleal.cling.model.meta.Device;

/*
 * WiimuUpnpRenderingControl
 * Forwards rendering control calls to the configured helper
 */
public class WiimuUpnpRenderingControlActionCaller implements IWiimuRenderingControl {
	
	/**
	 * The delegate is read on every call; setting it to null makes each forwarding method throw
	 * NullPointerException.
	 */
	private IWiimuRenderingControl playHelper = new WiimuRenderingControlImpl();

	/**
	 * Returns the one shared caller, so a helper set through setRenderingControlHelper is seen by
	 * every later call.
	 */
	public static WiimuUpnpRenderingControlActionCaller getInstance() {
		
		return InstanceBinder.getCaller();
	} 
	
	/**
	 * This holder class is initialized by the JVM on the first getInstance call, which creates
	 * INSTANCE exactly once even when threads race on that first call.
	 */
	private static class InstanceBinder {
		private static final WiimuUpnpRenderingControlActionCaller INSTANCE = new WiimuUpnpRenderingControlActionCaller();

		public static WiimuUpnpRenderingControlActionCaller getCaller() {
			return INSTANCE;
		}
	}

	/**
	 * Private, so the instance from getInstance is the only one.
	 */
	private WiimuUpnpRenderingControlActionCaller () {
		
	}
	
	/**
	 * Returns the same helper object this caller forwards to.
	 */
	public IWiimuRenderingControl getRenderingControlHelper() {
		return playHelper;
	}

	public void setRenderingControlHelper(IWiimuRenderingControl renderControlHelper) {
		this.playHelper = renderControlHelper;
	}
	
	@Override
	public void setEqualizer(String desiredEqualizer, Device mediaRender,
			IWiimuActionCallback callback) throws Exception {
		
		// The equalizer name is passed as a raw String, with no check against any set of names
		// here.
		this.playHelper.setEqualizer(desiredEqualizer, mediaRender, callback);
		
	}

	@Override
	public void getChannel(Device mediaRender, IWiimuActionCallback callback)
			throws Exception {
		
		this.playHelper.getChannel(mediaRender, callback);
		
	}

	@Override
	public void getControlDeviceInfo(Device mediaRender,
			IWiimuActionCallback callback) throws Exception {
		
		this.playHelper.getControlDeviceInfo(mediaRender, callback);
		
	}

	@Override
	public void getEqualizer(Device mediaRender, IWiimuActionCallback callback)
			throws Exception {
		
		this.playHelper.getEqualizer(mediaRender, callback);
		
	}

	@Override
	public void getMute(Device mediaRender, IWiimuActionCallback callback)
			throws Exception {
		
		this.playHelper.getMute(mediaRender, callback);
		
	}

	@Override
	public void getVolume(Device mediaRender, IWiimuActionCallback callback)
			throws Exception {
		
		this.playHelper.getVolume(mediaRender, callback);
		
	}

	@Override
	public void listPresets(Device mediaRender, IWiimuActionCallback callback)
			throws Exception {
		
		this.playHelper.listPresets(mediaRender, callback);
		
	}

	@Override
	public void multiPlaySlaveMask(Device mediaRender, IWiimuActionCallback callback)
			throws Exception {
		
		this.playHelper.multiPlaySlaveMask(mediaRender, callback);
		
	}

	/**
	 * Takes no preset argument, so which preset is chosen is left entirely to the helper.
	 */
	@Override
	public void selectPreset(Device mediaRender, IWiimuActionCallback callback)
			throws Exception {
		
		this.playHelper.selectPreset(mediaRender, callback);
		
	}

	@Override
	public void setChannel(WiimuBoxChannel channel, Device mediaRender,
			IWiimuActionCallback callback) throws Exception {
		
		this.playHelper.setChannel(channel, mediaRender, callback);
		
	}

	@Override
	public void setMute(boolean desiredMute, Device mediaRender,
			IWiimuActionCallback callback) throws Exception {
		
		this.playHelper.setMute(desiredMute, mediaRender, callback);
		
	}

	@Override
	public void setVolume(int volume, Device mediaRender,
			IWiimuActionCallback callback) throws Exception {
		
		// The volume int is forwarded as is; no range is enforced here.
		this.playHelper.setVolume(volume, mediaRender, callback);
		
	}

	@Override
	public void setAlarmQueue(String alarmContext, Device mediaRender,
			IWiimuActionCallback callback) throws Exception {
		
		// Alarm calls share this caller's helper, so replacing the helper also redirects them.
		this.playHelper.setAlarmQueue(alarmContext, mediaRender, callback);
		
	}

	@Override
	public void deleteAlarmQueue(String alarmName, Device mediaRender,
			IWiimuActionCallback callback) throws Exception {
		
		this.playHelper.deleteAlarmQueue(alarmName, mediaRender, callback);
		
	}

	@Override
	public void getAlarmQueue(String alarmName, Device mediaRender,
			IWiimuActionCallback callback) throws Exception {
		
		this.playHelper.getAlarmQueue(alarmName, mediaRender, callback);
		
	}

}
