/*
 * As an IllegalArgumentException it is unchecked, so it leaves the speaker calls directly instead
 * of reaching the action callback.
 */
package com.bravevan.library.upnp.impl;

/**
 * Thrown when a speaker call cannot be made: no UPnP service yet, no callback, no device, or a
 * service the device lacks.
 */
public class WiimuUpnpArgumentException extends IllegalArgumentException {

	private static final long serialVersionUID = 1L;

	public WiimuUpnpArgumentException(String message) {
		super(message);
	}
}
