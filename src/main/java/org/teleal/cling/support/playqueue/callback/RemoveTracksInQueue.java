/*
 * Wraps the RemoveTracksInQueue action. The service constructor sets the queue name and converts
 * both int range bounds into unsigned four-byte inputs. Subclasses implement success and failure.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

/**
 * Abstract callback for RemoveTracksInQueue: removes the tracks RangeStart to RangeEnd of the named
 * queue.
 */
public abstract class RemoveTracksInQueue extends ActionCallback {
	public RemoveTracksInQueue(ActionInvocation actionInvocation, ControlPoint controlPoint) {
		super(actionInvocation, controlPoint);
	}

	public RemoveTracksInQueue(ActionInvocation actionInvocation) {
		super(actionInvocation);
	}

	/**
	 * Each bound is converted on its own, and nothing here compares RangeStart with RangeEnd.
	 */
	public RemoveTracksInQueue(Service service, String QueueName, int RangeStart, int RangeEnd) {
		this(new ActionInvocation(service.getAction("RemoveTracksInQueue")));
		getActionInvocation().setInput("QueueName", QueueName);
		// Both bounds are sent as unsigned four-byte values, so negative bounds are not accepted.
		getActionInvocation().setInput("RangeStart", new UnsignedIntegerFourBytes(RangeStart));
		getActionInvocation().setInput("RangeEnd", new UnsignedIntegerFourBytes(RangeEnd));
	}
}
