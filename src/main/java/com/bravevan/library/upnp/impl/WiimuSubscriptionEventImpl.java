/*
 * Subscribes to event notifications from one of a renderer's services: AVTransport, PlayQueue or
 * RenderingControl. Each public method looks up its service on the device and passes it to
 * subscriptionEvent. That method wraps the caller's IWiimuSubscriptionEventCallback in a cling
 * SubscriptionCallback and starts it through WiimuUpnpActionCaller.execute. Each lifecycle
 * notification is relayed with its arguments unchanged.
 */
package com.bravevan.library.upnp.impl;

import com.bravevan.library.upnp.IWiimuSubscriptionEvent;
import com.bravevan.library.upnp.IWiimuSubscriptionEventCallback;

import org.teleal.cling.controlpoint.SubscriptionCallback;
import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;

public class WiimuSubscriptionEventImpl implements IWiimuSubscriptionEvent {

	/**
	 * The three public methods differ only in which service lookup they use.
	 */
	@Override
	public void subscriptEventAVTransport(Device mediaRender,
			IWiimuSubscriptionEventCallback eventCallback) throws Exception {
		Service service = WiimuServiceScanner
				.findAVTranportService(mediaRender);
		subscriptionEvent(service, eventCallback);
	}

	@Override
	public void subscriptEventPlayQueue(Device mediaRender,
			IWiimuSubscriptionEventCallback eventCallback) throws Exception {
		Service service = WiimuServiceScanner.findPlayQueueService(mediaRender);
		subscriptionEvent(service, eventCallback);
	}

	@Override
	public void subscriptEventRenderingControl(Device mediaRender,
			IWiimuSubscriptionEventCallback eventCallback) throws Exception {
		Service service = WiimuServiceScanner
				.findRenderingControlService(mediaRender);
		subscriptionEvent(service, eventCallback);
	}

	private void subscriptionEvent(Service<Device, Service> service,
			final IWiimuSubscriptionEventCallback eventCallback) {

		// A device without the requested service is rejected with WiimuUpnpArgumentException
		// before any subscription is attempted.
		if (service == null) {
			throw new WiimuUpnpArgumentException(
					"this service subscription  is not supported ");
		}

		// Each override checks eventCallback for null, so a subscription without a listener still
		// runs but reports nothing.
		SubscriptionCallback callback = new SubscriptionCallback(service) {
			@Override
			protected void failed(GENASubscription subscription,
					UpnpResponse responseStatus, Exception exception,
					String defaultMsg) {

				if (eventCallback != null) {
					eventCallback.failed(subscription, responseStatus,
							exception, defaultMsg);
				}
			}

			@Override
			protected void eventsMissed(GENASubscription subscription,
					int numberOfMissedEvents) {
				if (eventCallback != null) {
					eventCallback.eventsMissed(subscription,
							numberOfMissedEvents);
				}
			}

			@Override
			protected void eventReceived(GENASubscription subscription) {
				if (eventCallback != null) {
					eventCallback.eventReceived(subscription);
				}
			}

			@Override
			protected void established(GENASubscription subscription) {
				if (eventCallback != null) {
					eventCallback.established(subscription);
				}
			}

			@Override
			protected void ended(GENASubscription subscription,
					CancelReason reason, UpnpResponse responseStatus) {
				if (eventCallback != null) {
					eventCallback.ended(subscription, reason, responseStatus);
				}
			}
		};
		// Also throws WiimuUpnpArgumentException while the UPnP service is not yet initialized.
		WiimuUpnpActionCaller.execute(callback);
	}

}
