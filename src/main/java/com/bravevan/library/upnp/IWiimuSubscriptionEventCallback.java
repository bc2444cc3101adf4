/*
 * The methods mirror Cling's subscription callback: established once set up, eventReceived per
 * event, eventsMissed with the count skipped, failed when setup fails, and ended with the cancel
 * reason.
 */
package com.bravevan.library.upnp;

import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.message.UpnpResponse;

/**
 * Receives the life cycle and the events of one GENA subscription to a speaker service.
 */
public interface IWiimuSubscriptionEventCallback {

	void established(GENASubscription subscription);

	void eventReceived(GENASubscription subscription);

	void eventsMissed(GENASubscription subscription, int numberOfMissedEvents);

	void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception, String defaultMsg);

	void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus);
}
