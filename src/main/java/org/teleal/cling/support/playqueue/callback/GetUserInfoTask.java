/*
 * Prepares a UPnP GetUserInfo action call that names the account source to query. The invocation
 * comes from the service's action description, and subclasses supply success and failure handling.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class GetUserInfoTask extends ActionCallback {
	public GetUserInfoTask(ActionInvocation actionInvocation, ControlPoint controlPoint) {
		super(actionInvocation, controlPoint);
	}

	public GetUserInfoTask(ActionInvocation actionInvocation) {
		super(actionInvocation);
	}

	public GetUserInfoTask(Service service, String AccountSource) {
		this(new ActionInvocation(service.getAction("GetUserInfo")));
		getActionInvocation().setInput("AccountSource", AccountSource);
	}
}
