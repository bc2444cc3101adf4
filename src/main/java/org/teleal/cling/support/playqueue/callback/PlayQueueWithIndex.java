/*
 * Wraps the PlayQueueWithIndex action. The service constructor sets the queue name and the start
 * index as inputs, and subclasses implement success and failure.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

/**
 * Abstract callback for PlayQueueWithIndex: starts the named queue at the track Index.
 */
public abstract class PlayQueueWithIndex extends ActionCallback {
	public PlayQueueWithIndex(ActionInvocation actionInvocation, ControlPoint controlPoint) {
		super(actionInvocation, controlPoint);
	}

	public PlayQueueWithIndex(ActionInvocation actionInvocation) {
		super(actionInvocation);
	}

	public PlayQueueWithIndex(Service service, String QueueName, UnsignedIntegerFourBytes Index) {
		this(new ActionInvocation(service.getAction("PlayQueueWithIndex")));
		getActionInvocation().setInput("QueueName", QueueName);
		// Index already arrives as an UnsignedIntegerFourBytes, so its range was settled where the
		// caller built it. Contrast RemoveTracksInQueue, which converts int bounds.
		getActionInvocation().setInput("Index", Index);
	}
}
