/*
 * The three finders call findService with a fixed type name. Callers such as WiimuAVTransportImpl
 * turn a null result into WiimuUpnpArgumentException, so a device that lacks a service fails
 * before any action is built.
 */
package com.bravevan.library.upnp.impl;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;

/**
 * Finds a speaker's services by their service type: the UPnP AVTransport and RenderingControl and
 * the vendor's PlayQueue (urn:schemas-wiimu-com:service:PlayQueue:1). Any version matches.
 */
public class WiimuServiceScanner {

	public static final String AVTRANSPORT = "AVTransport";
	public static final String RENDERING_CONTROL = "RenderingControl";
	public static final String PLAY_QUEUE = "PlayQueue";

	public static Service findAVTranportService(Device device) {
		return findService(device, AVTRANSPORT);
	}

	public static Service findRenderingControlService(Device device) {
		return findService(device, RENDERING_CONTROL);
	}

	public static Service findPlayQueueService(Device device) {
		return findService(device, PLAY_QUEUE);
	}

	/**
	 * The first service of the device whose type name is serviceTypeName, or null when it has
	 * none. A null device is refused.
	 */
	public static Service findService(Device device, String serviceTypeName) {
		if (device == null) {
			throw new WiimuUpnpArgumentException("the media render device is null");
		}
		Service[] services = device.getServices();
		if (services == null) {
			return null;
		}
		for (Service service : services) {
			// Only getType is compared, not the namespace or the version; null services and
			// services with no type are skipped, and the first match in array order wins.
			if (service != null && service.getServiceType() != null
					&& serviceTypeName.equals(service.getServiceType().getType())) {
				return service;
			}
		}
		return null;
	}
}
