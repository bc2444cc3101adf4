/*
 * Keeps a lazily created shared caller that forwards AVTransport, play-queue and rendering-control
 * event subscriptions to a replaceable IWiimuSubscriptionEvent helper, initially a
 * WiimuSubscriptionEventImpl. Each method checks the helper for null first, so clearing it turns
 * subscriptions into silent no-ops. Exceptions from a non-null helper still propagate.
 */
package com.bravevan.library.upnp.impl;

import com.bravevan.library.upnp.IWiimuSubscriptionEvent;
import com.bravevan.library.upnp.IWiimuSubscriptionEventCallback;

import org.teleal.cling.model.meta.Device;

public class WiimuUpnpSubscritionCaller implements IWiimuSubscriptionEvent {
	
	/**
	 * Package-private, so code in this package can replace it directly without going through the
	 * setter.
	 */
	IWiimuSubscriptionEvent subscriptionEventHelper = new WiimuSubscriptionEventImpl();
	
	public IWiimuSubscriptionEvent getSubscriptionEventHelper() {
		return subscriptionEventHelper;
	}

	public void setSubscriptionEventHelper(
			IWiimuSubscriptionEvent subscriptionEventHelper) {
		this.subscriptionEventHelper = subscriptionEventHelper;
	}

	public static WiimuUpnpSubscritionCaller getInstance() {
		
		return WiimuUpnpSubscritionBinder.caller;
	} 
	
	/**
	 * The holder builds caller on the first getInstance call, and class initialization runs once.
	 */
	private static class WiimuUpnpSubscritionBinder {
		static WiimuUpnpSubscritionCaller caller = new WiimuUpnpSubscritionCaller();
	}
	
	private WiimuUpnpSubscritionCaller () {
		
	}
	
	@Override
	public void subscriptEventAVTransport(Device device,
			IWiimuSubscriptionEventCallback eventCallback) throws Exception {

		// With a null helper the request is dropped and eventCallback is never invoked by this
		// class.
		if (this.subscriptionEventHelper != null) {
			subscriptionEventHelper.subscriptEventAVTransport(device, eventCallback);
		}
		
	}

	@Override
	public void subscriptEventPlayQueue(Device device,
			IWiimuSubscriptionEventCallback eventCallback) throws Exception {

		if (this.subscriptionEventHelper != null) {
			subscriptionEventHelper.subscriptEventPlayQueue(device, eventCallback);
		}
	}

	@Override
	public void subscriptEventRenderingControl(Device device,
			IWiimuSubscriptionEventCallback eventCallback) throws Exception {

		if (this.subscriptionEventHelper != null) {
			subscriptionEventHelper.subscriptEventRenderingControl(device, eventCallback);
		}
	}	
	
}
