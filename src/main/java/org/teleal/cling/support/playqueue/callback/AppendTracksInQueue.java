/*
 * Wraps the AppendTracksInQueue action for a Cling control point. The service constructor looks up
 * the action and sets the QueueContext input, and the inherited run sends it. Success logs the
 * output map at fine level, and failure logs the default message as a warning.
 */
package org.teleal.cling.support.playqueue.callback;

import java.util.logging.Logger;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;

/**
 * Callback for AppendTracksInQueue: the tracks to add come as one QueueContext string, such as
 * the output of PlayQueueXmlCreator.createXml4AppendTracksInQueueEx. The outcome is only logged
 * here; subclasses extend success and failure.
 */
public class AppendTracksInQueue extends ActionCallback {

	private static Logger log = Logger.getLogger(AppendTracksInQueue.class.getName());

	public AppendTracksInQueue(ActionInvocation actionInvocation, ControlPoint controlPoint) {
		super(actionInvocation, controlPoint);
	}

	public AppendTracksInQueue(ActionInvocation actionInvocation) {
		super(actionInvocation);
	}

	public AppendTracksInQueue(Service service, String QueueContext) {
		this(new ActionInvocation(service.getAction("AppendTracksInQueue")));
		// this(...) must come first, so the input is set afterwards on the invocation that the
		// delegated constructor created.
		getActionInvocation().setInput("QueueContext", QueueContext);
	}

	@Override
	public void success(ActionInvocation invocation) {
		// A subclass that overrides success or failure without calling super loses this logging.
		log.fine("AppendTracksInQueue done: " + invocation.getOutputMap());
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
		log.warning("AppendTracksInQueue failed: " + defaultMsg);
	}
}
