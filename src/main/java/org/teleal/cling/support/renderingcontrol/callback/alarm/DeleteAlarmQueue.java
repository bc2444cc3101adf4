/*
 * Wraps the DeleteAlarmQueue action, which takes the alarm's name as AlarmName. Two constructors
 * accept a prepared invocation, optionally with a control point, and the class stays abstract for
 * result handling.
 */
package org.teleal.cling.support.renderingcontrol.callback.alarm;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;

public abstract class DeleteAlarmQueue extends ActionCallback {

	public DeleteAlarmQueue(ActionInvocation actionInvocation,
			ControlPoint controlPoint) {
		super(actionInvocation, controlPoint);
	}

	public DeleteAlarmQueue(ActionInvocation actionInvocation) {
		super(actionInvocation);
	}

	/**
	 * Looks up the action on the service and sets the name as its only input.
	 */
	public DeleteAlarmQueue(Service<Device, Service> service, String AlarmName) {
		this(new ActionInvocation(service.getAction("DeleteAlarmQueue")));
		this.getActionInvocation().setInput("AlarmName", AlarmName);
	}

}
