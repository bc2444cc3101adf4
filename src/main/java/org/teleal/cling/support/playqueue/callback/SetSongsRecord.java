/*
 * Builds a SetSongsRecord action call with three string inputs: queue name, song ID and action. It
 * is abstract so that a subclass can handle the outcome of the call.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class SetSongsRecord extends ActionCallback {

    public SetSongsRecord(ActionInvocation invocation, ControlPoint controlPoint) {
        super(invocation, controlPoint);
    }

    public SetSongsRecord(ActionInvocation invocation) {
        super(invocation);
    }

	public SetSongsRecord(Service service, String QueueName, String SongID, String Action) {
        // The action is looked up by name on the given service. The inputs are set after the
        // this(...) call because Java needs that call to come first.
        this(new ActionInvocation(service.getAction("SetSongsRecord")));
        getActionInvocation().setInput("QueueName", QueueName);
        getActionInvocation().setInput("SongID", SongID);
        getActionInvocation().setInput("Action", Action);
	}
}
