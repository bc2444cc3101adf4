/*
 * WiimuAVTransportImpl calls one of these methods for each action, and skips the call when no
 * callback was given.
 */
package com.bravevan.library.upnp;

import java.util.Map;

/**
 * Result of one speaker action: the action's output values on success, the cause on failure.
 */
public interface IWiimuActionCallback {

	/**
	 * The values are the action's output arguments by name (or, for an MCU frame, its "result").
	 */
	void success(Map<String, ?> data);

	void failure(Throwable e);
}
