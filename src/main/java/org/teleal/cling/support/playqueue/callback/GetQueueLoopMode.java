/*
 * Wraps the GetQueueLoopMode action, which takes no inputs. Subclasses implement success and
 * failure and read the LoopMode output from the invocation themselves.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * Abstract callback for GetQueueLoopMode; the reply carries the mode code as output LoopMode.
 */
public abstract class GetQueueLoopMode extends ActionCallback {
	public GetQueueLoopMode(ActionInvocation actionInvocation, ControlPoint controlPoint) {
		super(actionInvocation, controlPoint);
	}

	public GetQueueLoopMode(ActionInvocation actionInvocation) {
		super(actionInvocation);
	}

	public GetQueueLoopMode(Service service) {
		// Only the invocation is built here; the action has no input to set.
		this(new ActionInvocation(service.getAction("GetQueueLoopMode")));
	}
}
