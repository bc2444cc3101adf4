/*
 * Gives callbacks one checked exception for a failed or unsupported speaker action.
 * makeActionException reads what the control point reported after a failure. makeNoActionException
 * covers actions refused before sending. A caller checks getErrorCode and getStatusCode against -1
 * to learn which parts are known.
 */
package com.bravevan.library.upnp.impl;

import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;

/**
 * A speaker action that failed, or that this SDK does not support. Carries the action name, the
 * UPnP error code (-1 when none) and the HTTP status (-1 when no response came).
 */
public class WiimuActionFailureException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String actionName;
	private final int errorCode;
	private final int statusCode;

	public WiimuActionFailureException(String actionName, int errorCode, int statusCode, String message) {
		super(message);
		this.actionName = actionName;
		this.errorCode = errorCode;
		this.statusCode = statusCode;
	}

	/**
	 * Builds the exception for a failed invocation from its failure, the response and the default
	 * message of the control point.
	 */
	public static WiimuActionFailureException makeActionException(ActionInvocation invocation, UpnpResponse response, String defaultMsg) {
		// Each part is guarded on its own, so a null invocation, action or response gives a null
		// name or -1 instead of a NullPointerException.
		String action = (invocation != null && invocation.getAction() != null) ? invocation.getAction().getName() : null;
		ActionException failure = invocation != null ? invocation.getFailure() : null;
		int errorCode = failure != null ? failure.getErrorCode() : -1;
		int statusCode = response != null ? response.getStatusCode() : -1;
		StringBuilder sb = new StringBuilder();
		sb.append("action ").append(action).append(" failed");
		// The control point's message wins; the failure's own message is used only when defaultMsg
		// is null or empty, and with neither the text ends at "failed".
		if (defaultMsg != null && defaultMsg.length() > 0) {
			sb.append(": ").append(defaultMsg);
		} else if (failure != null) {
			sb.append(": ").append(failure.getMessage());
		}
		WiimuActionFailureException e = new WiimuActionFailureException(action, errorCode, statusCode, sb.toString());
		if (failure != null) {
			// The ActionException becomes the cause, so its details and stack trace are kept.
			e.initCause(failure);
		}
		return e;
	}

	/**
	 * Builds the exception for an action (or an argument of it) that is not supported.
	 */
	public static WiimuActionFailureException makeNoActionException(String action, String arg) {
		String name = action == null ? "" : action.trim();
		String argument = arg == null ? "" : arg.trim();
		// For example, ("Seek", " Unit ") gives "action Seek with Unit is not supported"; a null
		// or blank arg leaves out the "with" part.
		String msg = "action " + name + (argument.length() > 0 ? " with " + argument : "") + " is not supported";
		return new WiimuActionFailureException(name, -1, -1, msg);
	}

	public String getActionName() {
		return actionName;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
