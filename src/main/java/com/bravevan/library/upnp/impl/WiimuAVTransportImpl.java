/*
 * Each public method first looks up the AVTransport service, then builds an invocation with any
 * extra inputs and hands it to WiimuUpnpActionCaller.execute. The control point later calls
 * success or failure, which pass the result on to the caller's callback. A device without the
 * service fails at once with WiimuUpnpArgumentException, before anything is sent.
 */
package com.bravevan.library.upnp.impl;

import android.util.Log;

import com.bravevan.library.upnp.IWiimuAVTransport;
import com.bravevan.library.upnp.IWiimuActionCallback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.avtransport.callback.GetTransportSettings;

/**
 * Implements AVTransport actions on instance 0 of the speaker's AVTransport service. Each result
 * reaches the optional IWiimuActionCallback as the action's output map, and each failure as a
 * WiimuActionFailureException. Every action runs through WiimuUpnpActionCaller.execute, so it
 * throws at once if the UPnP service is not initialised.
 */
public class WiimuAVTransportImpl implements IWiimuAVTransport {

	/**
	 * One AVTransport action on instance 0 that hands its outcome to the caller's callback.
	 */
	private static class AVTransportAction extends ActionCallback {
		/**
		 * May be null; both outcome methods then drop the result.
		 */
		private final IWiimuActionCallback callback;

		AVTransportAction(Service service, String actionName, IWiimuActionCallback callback) {
			// The action is looked up by its exact UPnP name, so the string passed in must match
			// the name in the speaker's service description.
			super(new ActionInvocation(service.getAction(actionName)));
			getActionInvocation().setInput("InstanceID", new UnsignedIntegerFourBytes(0));
			this.callback = callback;
		}

		/**
		 * Returns this so that extra inputs can be chained before execution, as play, seek and
		 * setAVTransportURI do.
		 */
		AVTransportAction input(String name, Object value) {
			getActionInvocation().setInput(name, value);
			return this;
		}

		@Override
		public void success(ActionInvocation invocation) {
			if (callback != null) {
				callback.success(invocation.getOutputMap());
			}
		}

		@Override
		public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
			if (callback != null) {
				// The exception carries the UPnP error code and the HTTP status, each -1 when
				// absent.
				callback.failure(WiimuActionFailureException.makeActionException(invocation, operation, defaultMsg));
			}
		}
	}

	private Service findService(Device mediaRender) {
		Service service = WiimuServiceScanner.findAVTranportService(mediaRender);
		// A missing service is thrown as an unchecked exception, so the caller sees it
		// synchronously instead of through the callback.
		if (service == null) {
			Log.i("WiimuSDK", "findAVTranportService: " + mediaRender + " return null");
			throw new WiimuUpnpArgumentException("the device has no AVTransport service");
		}
		return service;
	}

	/**
	 * Runs the named action, which takes only InstanceID.
	 */
	private void execute(String actionName, Device mediaRender, IWiimuActionCallback callback) {
		// findService runs before the action is built, so a device without the service never
		// reaches execute.
		WiimuUpnpActionCaller.execute(new AVTransportAction(findService(mediaRender), actionName, callback));
	}

	@Override
	public void getCurrentTranportActions(Device mediaRender, IWiimuActionCallback callback) throws Exception {
		execute("GetCurrentTransportActions", mediaRender, callback);
	}

	@Override
	public void getDeviceCapabilities(Device mediaRender, IWiimuActionCallback callback) throws Exception {
		execute("GetDeviceCapabilities", mediaRender, callback);
	}

	@Override
	public void getInfoEx(Device mediaRender, IWiimuActionCallback callback) throws Exception {
		execute("GetInfoEx", mediaRender, callback);
	}

	@Override
	public void getMediaInfo(Device mediaRender, IWiimuActionCallback callback) throws Exception {
		execute("GetMediaInfo", mediaRender, callback);
	}

	@Override
	public void getPlayType(Device mediaRender, IWiimuActionCallback callback) throws Exception {
		execute("GetPlayType", mediaRender, callback);
	}

	@Override
	public void getPositionInfo(Device mediaRender, IWiimuActionCallback callback) throws Exception {
		execute("GetPositionInfo", mediaRender, callback);
	}

	@Override
	public void getTransportInfo(Device mediaRender, IWiimuActionCallback callback) throws Exception {
		execute("GetTransportInfo", mediaRender, callback);
	}

	@Override
	public void getTransportSettings(Device mediaRender, final IWiimuActionCallback callback) throws Exception {
		// Built from Cling's GetTransportSettings instead of AVTransportAction, with both outcome
		// methods overridden, so the callback receives the same output map and failure exception
		// as every other action.
		Service service = findService(mediaRender);
		ActionCallback actionCallback = new GetTransportSettings(service) {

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

	@Override
	public void next(Device mediaRender, IWiimuActionCallback callback) throws Exception {
		execute("Next", mediaRender, callback);
	}

	@Override
	public void pause(Device mediaRender, IWiimuActionCallback callback) throws Exception {
		execute("Pause", mediaRender, callback);
	}

	@Override
	public void play(Device mediaRender, IWiimuActionCallback callback) throws Exception {
		// Play requires a Speed input; "1" is normal speed.
		WiimuUpnpActionCaller.execute(new AVTransportAction(findService(mediaRender), "Play", callback)
				.input("Speed", "1"));
	}

	@Override
	public void previous(Device mediaRender, IWiimuActionCallback callback) throws Exception {
		execute("Previous", mediaRender, callback);
	}

	/**
	 * Seeks to newpos seconds from the start of the track (REL_TIME, e.g. 75 gives "00:01:15").
	 */
	@Override
	public void seek(int newpos, Device mediaRender, IWiimuActionCallback callback) throws Exception {
		// A negative position is refused before the service lookup, with an unchecked exception
		// rather than a callback failure.
		if (newpos < 0) {
			throw new WiimuUpnpArgumentException("the seek position must not be negative: " + newpos);
		}
		// REL_TIME seeks within the current track; ModelUtil.toTimeString turns the seconds into
		// an H:MM:SS string.
		WiimuUpnpActionCaller.execute(new AVTransportAction(findService(mediaRender), "Seek", callback)
				.input("Unit", "REL_TIME")
				.input("Target", ModelUtil.toTimeString(newpos)));
	}

	/**
	 * Sets the track to play: its URI and its DIDL-Lite metadata (empty when xml is null).
	 */
	@Override
	public void setAVTransportURI(String playUri, String xml, Device mediaRender, IWiimuActionCallback callback) throws Exception {
		// CurrentURIMetaData is always set, so a null xml is sent as the empty string; playUri is
		// passed as it is.
		WiimuUpnpActionCaller.execute(new AVTransportAction(findService(mediaRender), "SetAVTransportURI", callback)
				.input("CurrentURI", playUri)
				.input("CurrentURIMetaData", xml == null ? "" : xml));
	}

	@Override
	public void stop(Device mediaRender, IWiimuActionCallback callback) throws Exception {
		execute("Stop", mediaRender, callback);
	}
}
