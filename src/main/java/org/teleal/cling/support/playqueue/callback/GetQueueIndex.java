/*
 * Builds a GetQueueIndex action call whose only input is a queue name. The service-based
 * constructors chain toward the three-argument one, filling in instance 0 and, when no name is
 * given, a null name. That constructor creates the invocation from the service's action
 * description and sets QueueName. Unlike its sibling callbacks the class is concrete, overriding
 * both result handlers, so it can be created directly.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public class GetQueueIndex extends ActionCallback {
	public GetQueueIndex(ActionInvocation actionInvocation, ControlPoint controlPoint) {
		super(actionInvocation, controlPoint);
	}

	public GetQueueIndex(ActionInvocation actionInvocation) {
		super(actionInvocation);
	}

	public GetQueueIndex(Service service) {
		this(new UnsignedIntegerFourBytes(0), service);
	}

	public GetQueueIndex(UnsignedIntegerFourBytes instanceId, Service service) {
		this(instanceId, service, null);
	}

	public GetQueueIndex(Service service, String QueueName) {
		this(new UnsignedIntegerFourBytes(0), service, QueueName);
	}

	public GetQueueIndex(UnsignedIntegerFourBytes instanceId, Service service, String QueueName) {
		super(new ActionInvocation(service.getAction("GetQueueIndex")));
		getActionInvocation().setInput("QueueName", QueueName);
	}

	@Override
	public void success(ActionInvocation invocation) {

	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {

	}
}
