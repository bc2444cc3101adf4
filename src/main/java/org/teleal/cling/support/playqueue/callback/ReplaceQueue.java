/*
 * Prepares a UPnP ReplaceQueue action call whose single input is a QueueContext string. The
 * invocation comes from the service's action description, and subclasses handle the outcome.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class ReplaceQueue extends ActionCallback {
	public ReplaceQueue(ActionInvocation actionInvocation, ControlPoint controlPoint) {
		super(actionInvocation, controlPoint);
	}

	public ReplaceQueue(ActionInvocation actionInvocation) {
		super(actionInvocation);
	}

	public ReplaceQueue(Service service, String QueueContext) {
		this(new ActionInvocation(service.getAction("ReplaceQueue")));
		getActionInvocation().setInput("QueueContext", QueueContext);
	}
}
