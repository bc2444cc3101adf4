/*
 * Wraps the CreateQueue action. The service constructor builds the invocation and sets
 * QueueContext. Subclasses must supply success and failure, because this class leaves them
 * abstract.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * Abstract callback for CreateQueue; the new queue is passed as one QueueContext string, such as
 * the output of PlayQueueXmlCreator.createXml4CreateQueue.
 */
public abstract class CreateQueue extends ActionCallback {
	public CreateQueue(ActionInvocation actionInvocation, ControlPoint controlPoint) {
		super(actionInvocation, controlPoint);
	}

	public CreateQueue(ActionInvocation actionInvocation) {
		super(actionInvocation);
	}

	public CreateQueue(Service service, String QueueContext) {
		this(new ActionInvocation(service.getAction("CreateQueue")));
		// The QueueContext string is sent exactly as given; no escaping happens here.
		getActionInvocation().setInput("QueueContext", QueueContext);
	}
}
