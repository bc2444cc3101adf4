/*
 * Prepares a UPnP BackUpQueue action call that carries one QueueContext string as its input. The
 * invocation is built from the service's action description before the input is set, and
 * subclasses supply the success and failure handling.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class BackUpQueue extends ActionCallback {
	public BackUpQueue(ActionInvocation actionInvocation, ControlPoint controlPoint) {
		super(actionInvocation, controlPoint);
	}

	public BackUpQueue(ActionInvocation actionInvocation) {
		super(actionInvocation);
	}

	public BackUpQueue(Service service, String QueueContext) {
		this(new ActionInvocation(service.getAction("BackUpQueue")));
		getActionInvocation().setInput("QueueContext", QueueContext);
	}
}
