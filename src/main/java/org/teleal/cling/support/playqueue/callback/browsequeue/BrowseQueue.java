/*
 * Wraps the BrowseQueue action and passes the single QueueContext output to the subclass's
 * received, together with the queue name this callback asked for. The name is kept in a field
 * because the reply carries only the context. Failure stays abstract.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * Callback for BrowseQueue that reports the returned QueueContext together with the queue name it
 * asked for. Subclasses name the queue (CurrentQueue, TotalQueue, a source's queue) or reuse the
 * result handling for another action that answers with QueueContext.
 */
public abstract class BrowseQueue extends ActionCallback {
	/**
	 * Stays null when the callback is built from a bare invocation, so received then gets a null
	 * name.
	 */
	protected String QueueName;

	public BrowseQueue(ActionInvocation actionInvocation, ControlPoint controlPoint) {
		super(actionInvocation, controlPoint);
	}

	public BrowseQueue(ActionInvocation actionInvocation) {
		super(actionInvocation);
	}

	public BrowseQueue(Service service, String QueueName) {
		this(new ActionInvocation(service.getAction("BrowseQueue")));
		getActionInvocation().setInput("QueueName", QueueName);
		this.QueueName = QueueName;
	}

	/**
	 * A missing QueueContext output, or an exception thrown by received, is routed to failure with
	 * a null response.
	 */
	@Override
	public void success(ActionInvocation invocation) {
		try {
			// If the output is missing, getOutput yields null and the resulting exception lands in
			// the catch below.
			Object queueContext = invocation.getOutput("QueueContext").getValue();
			received(QueueName, queueContext);
		} catch (Exception ex) {
			failure(invocation, null, ex.toString());
		}
	}

	public abstract void received(String QueueName, Object QueueContext);
}
