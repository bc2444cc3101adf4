/*
 * Static access point for the UPnP layer. It hands out the singleton callers for AVTransport,
 * RenderingControl, PlayQueue and subscriptions, and lets their delegates be replaced. It also
 * runs action and subscription callbacks on the control point of the application-wide
 * AndroidUpnpService. WiimuUpnpApplication.upnpservice must be set before either execute method is
 * used; until then, every action or subscription the impl classes build is rejected with
 * WiimuUpnpArgumentException.
 */
package com.bravevan.library.upnp.impl;

import com.bravevan.library.app.WiimuUpnpApplication;
import com.bravevan.library.mcu.ISendCmdManager;
import com.bravevan.library.mcu.SendCmdManagerImpl;
import com.bravevan.library.upnp.IWiimuAVTransport;
import com.bravevan.library.upnp.IWiimuPlayQueue;
import com.bravevan.library.upnp.IWiimuRenderingControl;
import com.bravevan.library.upnp.IWiimuSubscriptionEvent;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.controlpoint.SubscriptionCallback;

public class WiimuUpnpActionCaller {

	public static IWiimuAVTransport getAVTransportHelper() {
		return WiimuUpnpAVTransportActionCaller.getInstance();
	}

	public static IWiimuRenderingControl getRenderingControlHelper() {
		return WiimuUpnpRenderingControlActionCaller.getInstance();
	}

	public static IWiimuPlayQueue getPlayQueueHelper() {
		return WiimuUpnpPlayQueueActionCaller.getInstance();
	}

	/**
	 * The getters return shared instances, so a helper set here applies to every later caller.
	 */
	public static void setAVTransportHelper(IWiimuAVTransport avtransportHelper) {
		WiimuUpnpAVTransportActionCaller.getInstance().setAVTransportHelper(
				avtransportHelper);
	}

	public static void setRenderingControlHelper(
			IWiimuRenderingControl playHelper) {
		WiimuUpnpRenderingControlActionCaller.getInstance()
				.setRenderingControlHelper(playHelper);
	}

	public static void setPlayQueueHelper(IWiimuPlayQueue queueHelper) {
		WiimuUpnpPlayQueueActionCaller.getInstance().setPlayQueueHelper(
				queueHelper);

	}

	// 使用 SubscriptionCallback 方式

	public static IWiimuSubscriptionEvent getSubscriptEventHelper() {
		return WiimuUpnpSubscritionCaller.getInstance();
	}

	public static void setSubscriptEventHelper(
			IWiimuSubscriptionEvent subscriptionEvent) {
		WiimuUpnpSubscritionCaller.getInstance().setSubscriptionEventHelper(
				subscriptionEvent);
	}

	/**
	 * The service is checked before the callback, so when both are missing the error names the
	 * uninitialized service.
	 */
	public static void execute(ActionCallback actionCallback) {
		AndroidUpnpService upnpservice = WiimuUpnpApplication.upnpservice;
		if (upnpservice == null) {
			throw new WiimuUpnpArgumentException(
					"AndroidUpnpService  is null , please make sure it initialized");
		}
		if (actionCallback == null) {
			throw new WiimuUpnpArgumentException(
					"ActionCallback is null,please input the correct ActionCallback");
		}
		ControlPoint controlPoint = upnpservice.getControlPoint();
		// The control point runs the action, and results reach the callback's success or failure
		// methods, not the caller of this method.
		controlPoint.execute(actionCallback);
	}

	public static void execute(SubscriptionCallback subscriptionCallback) {
		AndroidUpnpService upnpservice = WiimuUpnpApplication.upnpservice;
		if (upnpservice == null) {
			throw new WiimuUpnpArgumentException(
					"AndroidUpnpService  is null , please make sure it initialized");
		}
		if (subscriptionCallback == null) {
			throw new WiimuUpnpArgumentException(
					"SubscriptionCallback is null,please input the correct SubscriptionCallback");
		}
		ControlPoint controlPoint = upnpservice.getControlPoint();
		// Starts the subscription; its lifecycle notifications then arrive on the callback's
		// overridden methods.
		controlPoint.execute(subscriptionCallback);
	}

	public static ISendCmdManager getSendCmdHelper() {
		return SendCmdManagerImpl.getInstatnce();
	}

}
