/*
 * Prepares a UPnP DeleteQueue action call that names the queue to remove. The invocation is built
 * from the service's action description before the QueueName input is set, and subclasses handle
 * the outcome.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class DeleteQueue extends ActionCallback {
	public DeleteQueue(ActionInvocation actionInvocation, ControlPoint controlPoint) {
		super(actionInvocation, controlPoint);
	}

	public DeleteQueue(ActionInvocation actionInvocation) {
		super(actionInvocation);
	}

	public DeleteQueue(Service service, String QueueName) {
		this(new ActionInvocation(service.getAction("DeleteQueue")));
		getActionInvocation().setInput("QueueName", QueueName);
	}
}
