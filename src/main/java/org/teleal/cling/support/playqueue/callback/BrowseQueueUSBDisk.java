/*
 * Issues the BrowseQueue action for a named queue, defaulting to the USB disk queue. It hands the
 * returned QueueContext value, together with the queue name, to the subclass's received method,
 * and turns any error while reading the reply into a failure call.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class BrowseQueueUSBDisk extends ActionCallback {
	/**
	 * Set only by the service-based constructor so that success can report which queue answered.
	 * It stays null when the object is built from an existing invocation.
	 */
	String QueueName;

	public BrowseQueueUSBDisk(ActionInvocation actionInvocation, ControlPoint controlPoint) {
		super(actionInvocation, controlPoint);
	}

	public BrowseQueueUSBDisk(ActionInvocation actionInvocation) {
		super(actionInvocation);
	}

	public BrowseQueueUSBDisk(Service service, String QueueName) {
		this(new ActionInvocation(service.getAction("BrowseQueue")));
		getActionInvocation().setInput("QueueName", QueueName);
		this.QueueName = QueueName;
	}

	/**
	 * With no name given, the queue name defaults to USBDiskQueue.
	 */
	public BrowseQueueUSBDisk(Service service) {
		this(service, "USBDiskQueue");
	}

	@Override
	public void success(ActionInvocation invocation) {

		try {
			Object queueContext = invocation.getOutput("QueueContext").getValue();
			received(QueueName, queueContext);
		} catch (Exception ex) {
			// Any exception while reading the output goes to failure with no UPnP response and the
			// exception text as the message.
			failure(invocation, null, ex.toString());
		}
	}

	public abstract void received(String QueueName, Object QueueContext);

}
