/*
 * Builds a SetQueueRecord action call with three string inputs: queue name, queue ID and action.
 * It is abstract so that a subclass can handle the outcome of the call.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class SetQueueRecord extends ActionCallback {

    public SetQueueRecord(ActionInvocation invocation, ControlPoint controlPoint) {
        super(invocation, controlPoint);
    }

    public SetQueueRecord(ActionInvocation invocation) {
        super(invocation);
    }

	public SetQueueRecord(Service service, String QueueName, String QueueID, String Action) {
        // The action is looked up by name on the given service. The inputs are set after the
        // this(...) call because Java needs that call to come first.
        this(new ActionInvocation(service.getAction("SetQueueRecord")));
        getActionInvocation().setInput("QueueName", QueueName);
        getActionInvocation().setInput("QueueID", QueueID);
        getActionInvocation().setInput("Action", Action);
	}
}
