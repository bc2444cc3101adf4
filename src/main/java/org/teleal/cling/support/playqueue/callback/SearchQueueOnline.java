/*
 * Sends the SearchQueueOnline action while inheriting whatever result handling BrowseQueue
 * provides. The service constructor builds the invocation from the service's action description
 * and sets the queue name, the search key and a result limit.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.playqueue.callback.browsequeue.BrowseQueue;

public abstract class SearchQueueOnline extends BrowseQueue {
	public SearchQueueOnline(ActionInvocation actionInvocation, ControlPoint controlPoint) {
		super(actionInvocation, controlPoint);
	}

	public SearchQueueOnline(ActionInvocation actionInvocation) {
		super(actionInvocation);
	}

	public SearchQueueOnline(Service service, String QueueName, String SearchKey, int Queuelimit) {
		this(new ActionInvocation(service.getAction("SearchQueueOnline")));
		getActionInvocation().setInput("QueueName", QueueName);
		getActionInvocation().setInput("SearchKey", SearchKey);
		// The int limit is sent as an unsigned 32-bit UPnP value.
		getActionInvocation().setInput("Queuelimit", new UnsignedIntegerFourBytes(Queuelimit));
	}
}
