/*
 * Sends rendering-control actions to a media renderer. Each supported method looks up the device's
 * rendering-control service, wraps the matching cling action in an anonymous subclass and hands it
 * to WiimuUpnpActionCaller.execute for the control point to run. Outcomes come back through the
 * caller's IWiimuActionCallback, not as return values. Failures are turned into an exception by
 * WiimuActionFailureException.makeActionException. Successes pass the invocation's output map,
 * except getChannel, which turns the channel number into a WiimuBoxChannel. The equalizer, preset
 * and slave-mask methods send nothing and throw a no-action exception instead.
 */
package com.bravevan.library.upnp.impl;

import android.util.Log;

import com.bravevan.library.model.WiimuBoxChannel;
import com.bravevan.library.upnp.IWiimuActionCallback;
import com.bravevan.library.upnp.IWiimuRenderingControl;

import java.util.HashMap;
import java.util.Map;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.renderingcontrol.callback.GetChannel;
import org.teleal.cling.support.renderingcontrol.callback.GetControlDeviceInfo;
import org.teleal.cling.support.renderingcontrol.callback.GetMute;
import org.teleal.cling.support.renderingcontrol.callback.GetVolume;
import org.teleal.cling.support.renderingcontrol.callback.SetChannel;
import org.teleal.cling.support.renderingcontrol.callback.SetMute;
import org.teleal.cling.support.renderingcontrol.callback.SetVolume;
import org.teleal.cling.support.renderingcontrol.callback.alarm.DeleteAlarmQueue;
import org.teleal.cling.support.renderingcontrol.callback.alarm.GetAlarmQueue;
import org.teleal.cling.support.renderingcontrol.callback.alarm.SetAlarmQueue;

public class WiimuRenderingControlImpl implements IWiimuRenderingControl {

	/**
	 * Reads the current channel and reports it as a WiimuBoxChannel under the key CurrentChannel,
	 * not as the raw output map that the other getters return.
	 */
	@Override
	public void getChannel(Device mediaRender, final IWiimuActionCallback callback) throws Exception {
		Service service = WiimuServiceScanner.findRenderingControlService(mediaRender);
		ActionCallback actionCallback = new GetChannel(service) {

			@Override
			public void failure(ActionInvocation arg0, UpnpResponse arg1, String arg2) {
				// With a null callback the action still runs, but its outcome is dropped; every
				// wrapper below follows this pattern.
				if (callback != null) {
					callback.failure(WiimuActionFailureException.makeActionException(arg0, arg1, arg2));
				}
			}

			// Left empty, because the result is read from the output map in success below.
			@Override
			public void received(ActionInvocation actionInvocation, int currentChannel){}
			
			@Override
			public void success(ActionInvocation invocation) {
				// super.success runs first, so the parent action's own handling happens before the
				// result is converted.
				super.success(invocation);
				if (callback != null) {
					Map<String,ActionArgumentValue> datamap = invocation.getOutputMap();
					// If the reply has no CurrentChannel argument, this throws
					// NullPointerException; parseInt throws NumberFormatException on a non-numeric
					// value.
					String loopModeStr = datamap.get("CurrentChannel").getValue().toString();
					Integer channel = Integer.parseInt(loopModeStr);
					Map< String, WiimuBoxChannel> modeMap = new HashMap<String, WiimuBoxChannel>();
					// The number is used as an ordinal: a reply of "2" maps to
					// WiimuBoxChannel.values()[2], and a negative or too-large value throws
					// ArrayIndexOutOfBoundsException.
					modeMap.put("CurrentChannel", WiimuBoxChannel.values()[channel]);
					callback.success(modeMap);
				}
			} 
		};
		// Throws WiimuUpnpArgumentException if the UPnP service is not initialized; otherwise the
		// outcome arrives later through the overrides above.
		WiimuUpnpActionCaller.execute(actionCallback);
	}

	/**
	 * Passes the invocation's output map through unchanged, so its keys are whatever the device
	 * returns.
	 */
	@Override
	public void getControlDeviceInfo(Device mediaRender, final IWiimuActionCallback callback) throws Exception {
		Service service = WiimuServiceScanner.findRenderingControlService(mediaRender);
		ActionCallback actionCallback = new GetControlDeviceInfo(service) {

			@Override
			public void failure(ActionInvocation arg0, UpnpResponse arg1, String arg2) {
				if (callback != null) {
					callback.failure(WiimuActionFailureException.makeActionException(arg0, arg1, arg2));
				}

			}

			@Override
			public void success(ActionInvocation invocation) {
				if (callback != null) {
					callback.success(invocation.getOutputMap());
				}

			}

		};
		WiimuUpnpActionCaller.execute(actionCallback);
	}

	/**
	 * No request is sent: the service lookup runs and its result is discarded, then the method
	 * always throws the no-action exception, so callback is never invoked.
	 */
	@Override
	public void getEqualizer(Device mediaRender, final IWiimuActionCallback callback) throws Exception {
		WiimuServiceScanner.findRenderingControlService(mediaRender);
		throw WiimuActionFailureException.makeNoActionException(" getEqualizer  ", "");
	}

	@Override
	public void getMute(Device mediaRender, final IWiimuActionCallback callback) throws Exception {
		Service service = WiimuServiceScanner.findRenderingControlService(mediaRender);
		// received is left empty; the caller reads the mute state from the output map passed to
		// success.
		ActionCallback actionCallback = new GetMute(service) {

			@Override
			public void failure(ActionInvocation arg0, UpnpResponse arg1, String arg2) {
				if (callback != null) {
					callback.failure(WiimuActionFailureException.makeActionException(arg0, arg1, arg2));
				}

			}

			@Override
			public void received(ActionInvocation actionInvocation, String currentMute) {
				
			}

			@Override
			public void success(ActionInvocation invocation) {
				if (callback != null) {
					callback.success(invocation.getOutputMap());
				}

			}

		};
		WiimuUpnpActionCaller.execute(actionCallback);

	}

	@Override
	public void getVolume(Device mediaRender, final IWiimuActionCallback callback) throws Exception {
		Service service = WiimuServiceScanner.findRenderingControlService(mediaRender);
		// As with getMute, the volume is not parsed here; the caller gets it from the raw output
		// map.
		ActionCallback actionCallback = new GetVolume(service) {

			@Override
			public void failure(ActionInvocation arg0, UpnpResponse arg1, String arg2) {
				if (callback != null) {
					callback.failure(WiimuActionFailureException.makeActionException(arg0, arg1, arg2));
				}

			}

			@Override
			public void received(ActionInvocation actionInvocation, int currentVolume) {

			}

			@Override
			public void success(ActionInvocation invocation) {
				if (callback != null) {
					callback.success(invocation.getOutputMap());
				}

			}

		};
		WiimuUpnpActionCaller.execute(actionCallback);

	}

	/**
	 * Same shape as getEqualizer: nothing goes out and the method always throws.
	 */
	@Override
	public void listPresets(Device mediaRender, final IWiimuActionCallback callback) throws Exception {
		WiimuServiceScanner.findRenderingControlService(mediaRender);
		throw WiimuActionFailureException.makeNoActionException(" listPresets  ", "");
	} 

	/**
	 * Always throws after the lookup; callback is never called.
	 */
	@Override
	public void multiPlaySlaveMask(Device mediaRender, final IWiimuActionCallback callback) throws Exception {
		WiimuServiceScanner.findRenderingControlService(mediaRender);
		throw WiimuActionFailureException.makeNoActionException(" multiPlaySlaveMask  ", "");
	}

	/**
	 * Always throws after the lookup; callback is never called.
	 */
	@Override
	public void selectPreset(Device mediaRender, final IWiimuActionCallback callback) throws Exception {
		WiimuServiceScanner.findRenderingControlService(mediaRender);
		throw WiimuActionFailureException.makeNoActionException(" selectPreset  ", "");
	}

	/**
	 * Sends the enum's ordinal as the channel number, so the third constant goes out as 2.
	 * getChannel decodes with values()[n], so the declaration order of WiimuBoxChannel must match
	 * the device's numbering in both directions.
	 */
	@Override
	public void setChannel(WiimuBoxChannel channel, Device mediaRender, final IWiimuActionCallback callback) throws Exception {
		Service service = WiimuServiceScanner.findRenderingControlService(mediaRender);
		// A missing service is only logged under the WiimuSDK tag; the action is still built with
		// it and executed.
		if(service == null){
			Log.i("WiimuSDK", "findRenderingControlService: "+mediaRender+" return null");
		}
		// A null channel throws NullPointerException here, before any request is made.
		int chan = channel.ordinal();

		ActionCallback actionCallback = new SetChannel(service, chan) {

			@Override
			public void failure(ActionInvocation arg0, UpnpResponse arg1, String arg2) {
				if (callback != null) {
					callback.failure(WiimuActionFailureException.makeActionException(arg0, arg1, arg2));
				}

			}

			@Override
			public void success(ActionInvocation invocation) {
				if (callback != null) {
					callback.success(invocation.getOutputMap());
				}

			}

		};
		WiimuUpnpActionCaller.execute(actionCallback);

	}
 
	/**
	 * desiredEqualizer is never sent; the method always throws the no-action exception.
	 */
	@Override
	public void setEqualizer(String desiredEqualizer, Device mediaRender, final IWiimuActionCallback callback) throws Exception {
		WiimuServiceScanner.findRenderingControlService(mediaRender);
		throw WiimuActionFailureException.makeNoActionException(" setEqualizer "," desiredEqualizer");
	}

	/**
	 * Forwards the boolean to SetMute and reports the raw output map.
	 */
	@Override
	public void setMute(boolean desiredMute, Device mediaRender, final IWiimuActionCallback callback) throws Exception {
		Service service = WiimuServiceScanner.findRenderingControlService(mediaRender);
		if(service == null){
			Log.i("WiimuSDK", "findRenderingControlService: "+mediaRender+" return null");
		}
		ActionCallback actionCallback = new SetMute(service, desiredMute) {

			@Override
			public void failure(ActionInvocation arg0, UpnpResponse arg1, String arg2) {

				if (callback != null) {
					callback.failure(WiimuActionFailureException.makeActionException(arg0, arg1, arg2));
				}

			}

			@Override
			public void success(ActionInvocation invocation) {

				if (callback != null) {
					callback.success(invocation.getOutputMap());
				}

			}

		};
		WiimuUpnpActionCaller.execute(actionCallback); 

	}

	/**
	 * The volume is passed to SetVolume unchecked; this method enforces no range.
	 */
	@Override
	public void setVolume(int volume, Device mediaRender, final IWiimuActionCallback callback) throws Exception {
		Service service = WiimuServiceScanner.findRenderingControlService(mediaRender);
		if(service == null){
			Log.i("WiimuSDK", "findRenderingControlService: "+mediaRender+" return null");
		}
		ActionCallback actionCallback = new SetVolume(service, volume) {

			@Override
			public void failure(ActionInvocation arg0, UpnpResponse arg1, String arg2) {
				if (callback != null) {
					callback.failure(WiimuActionFailureException.makeActionException(arg0, arg1, arg2));
				}

			}

			@Override
			public void success(ActionInvocation invocation) {
				if (callback != null) {
					callback.success(invocation.getOutputMap());
				}

			}

		};
		WiimuUpnpActionCaller.execute(actionCallback); 

	}

	/**
	 * alarmContext goes to SetAlarmQueue as given; as in the other setters, a null service is
	 * logged but not rejected.
	 */
	@Override
	public void setAlarmQueue(String alarmContext, Device mediaRender, final IWiimuActionCallback callback) throws Exception {
		Service service = WiimuServiceScanner.findRenderingControlService(mediaRender);
		if(service == null){
			Log.i("WiimuSDK", "findRenderingControlService: "+mediaRender+" return null");
		}
		ActionCallback actionCallback = new SetAlarmQueue(service, alarmContext) {

			@Override
			public void failure(ActionInvocation arg0, UpnpResponse arg1, String arg2) {
				if (callback != null) {
					callback.failure(WiimuActionFailureException.makeActionException(arg0, arg1, arg2));
				}

			}

			@Override
			public void success(ActionInvocation invocation) {
				if (callback != null) {
					callback.success(invocation.getOutputMap());
				}

			}

		};
		
		WiimuUpnpActionCaller.execute(actionCallback);
	}

	/**
	 * Unlike the setters, this method does not check or log a null service before building the
	 * action.
	 */
	@Override
	public void deleteAlarmQueue(String alarmName, Device mediaRender, final IWiimuActionCallback callback) throws Exception {
		Service service = WiimuServiceScanner.findRenderingControlService(mediaRender);
		ActionCallback actionCallback = new DeleteAlarmQueue(service,alarmName) {

			@Override
			public void failure(ActionInvocation arg0, UpnpResponse arg1, String arg2) {
				if (callback != null) {
					callback.failure(WiimuActionFailureException.makeActionException(arg0, arg1, arg2));
				}

			}

			@Override
			public void success(ActionInvocation invocation) {
				if (callback != null) {
					callback.success(invocation.getOutputMap());
				}

			}

		};
		
		WiimuUpnpActionCaller.execute(actionCallback);
		
	}

	/**
	 * Reports the raw output map for the named alarm queue; no parsing happens here.
	 */
	@Override
	public void getAlarmQueue(String alarmName, Device mediaRender, final IWiimuActionCallback callback) throws Exception {
		Service service = WiimuServiceScanner.findRenderingControlService(mediaRender);
		ActionCallback actionCallback = new GetAlarmQueue(service,alarmName) {

			@Override
			public void failure(ActionInvocation arg0, UpnpResponse arg1, String arg2) {
				if (callback != null) {
					callback.failure(WiimuActionFailureException.makeActionException(arg0, arg1, arg2));
				}

			}

			@Override
			public void success(ActionInvocation invocation) {
				if (callback != null) {
					callback.success(invocation.getOutputMap());
				}

			}
		};
		WiimuUpnpActionCaller.execute(actionCallback);
		
	}


}
