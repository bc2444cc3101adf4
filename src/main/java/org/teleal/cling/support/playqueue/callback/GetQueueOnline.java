/*
 * Prepares a GetQueueOnline action call with five inputs that describe the online queue to fetch:
 * a name, an id, a type, a track limit and an auto-insert flag string. The invocation is built
 * from the service's action description first, and then each input is set in turn; subclasses
 * supply the result handlers.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class GetQueueOnline extends ActionCallback {
	public GetQueueOnline(ActionInvocation actionInvocation, ControlPoint controlPoint) {
		super(actionInvocation, controlPoint);
	}

	public GetQueueOnline(ActionInvocation actionInvocation) {
		super(actionInvocation);
	}

	public GetQueueOnline(Service service, String QueueName, String QueueID, String QueueType, int Queuelimit,
			String QueueAutoInsert) {
		this(new ActionInvocation(service.getAction("GetQueueOnline")));
		getActionInvocation().setInput("QueueName", QueueName);
		getActionInvocation().setInput("QueueID", QueueID);
		getActionInvocation().setInput("QueueType", QueueType);
		// The int limit is wrapped as an unsigned 32-bit UPnP value before it is sent.
		getActionInvocation().setInput("Queuelimit", new UnsignedIntegerFourBytes(Queuelimit));
		getActionInvocation().setInput("QueueAutoInsert", QueueAutoInsert);
	}
}
