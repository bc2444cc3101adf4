/*
 * Wraps the SetAlarmQueue action, whose single input AlarmContext is an alarm description string.
 * Callers pass either that string or an AlarmInfo, which is converted to its XML form first.
 */
package org.teleal.cling.support.renderingcontrol.callback.alarm;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;

public abstract class SetAlarmQueue extends ActionCallback {

	public SetAlarmQueue(ActionInvocation actionInvocation,
			ControlPoint controlPoint) {
		super(actionInvocation, controlPoint);
	}

	public SetAlarmQueue(ActionInvocation actionInvocation) {
		super(actionInvocation);
	}

	public SetAlarmQueue(Service<Device, Service> service, String AlarmContext) {
		this(new ActionInvocation(service.getAction("SetAlarmQueue")));
		this.getActionInvocation().setInput("AlarmContext", AlarmContext);
	}

	/**
	 * AlarmInfo.toString returns the convert2AlarmXml document, so this sends the same text as the
	 * string constructor given that document.
	 */
	public SetAlarmQueue(Service<Device, Service> service, AlarmInfo AlarmContext) {
		this(new ActionInvocation(service.getAction("SetAlarmQueue")));
		this.getActionInvocation().setInput("AlarmContext",
				AlarmContext.toString());
	}
}
