/*
 * Wraps the SetQueueLoopMode action. The service constructor turns the int mode into an unsigned
 * four-byte LoopMode input, and subclasses implement success and failure.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

/**
 * Abstract callback for SetQueueLoopMode; the mode code (a WiimuQueueLoopMode ordinal) is sent as
 * LoopMode.
 */
public abstract class SetQueueLoopMode extends ActionCallback {
	public SetQueueLoopMode(ActionInvocation actionInvocation, ControlPoint controlPoint) {
		super(actionInvocation, controlPoint);
	}

	public SetQueueLoopMode(ActionInvocation actionInvocation) {
		super(actionInvocation);
	}

	/**
	 * The int goes through unchanged; which codes are accepted is left to the service.
	 */
	public SetQueueLoopMode(Service service, int LoopMode) {
		this(new ActionInvocation(service.getAction("SetQueueLoopMode")));
		// Sent as an unsigned four-byte value, so a negative mode is not accepted.
		getActionInvocation().setInput("LoopMode", new UnsignedIntegerFourBytes(LoopMode));
	}
}
