/*
 * Each method covers one of the three services that WiimuServiceScanner finds; the given callback
 * then hears that subscription's life cycle and its events.
 */
package com.bravevan.library.upnp;

import org.teleal.cling.model.meta.Device;

/**
 * Subscriptions to the events of a speaker's services.
 */
public interface IWiimuSubscriptionEvent {

	void subscriptEventAVTransport(Device mediaRender, IWiimuSubscriptionEventCallback eventCallback) throws Exception;

	void subscriptEventPlayQueue(Device mediaRender, IWiimuSubscriptionEventCallback eventCallback) throws Exception;

	void subscriptEventRenderingControl(Device mediaRender, IWiimuSubscriptionEventCallback eventCallback) throws Exception;
}
