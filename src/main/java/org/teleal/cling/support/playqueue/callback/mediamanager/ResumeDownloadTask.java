/*
 * Wraps the UPnP ResumeDownloadTask action as a Cling ActionCallback. The constructors taking a
 * Service look the action up by name and set its TaskID and TaskContext inputs, passing null for
 * both when none is given. The two taking an ActionInvocation hand a ready invocation to
 * ActionCallback unchanged.
 */
package org.teleal.cling.support.playqueue.callback.mediamanager;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public class ResumeDownloadTask extends ActionCallback {
	/**
	 * These strings must match the action and argument names in the service description, because
	 * getAction and setInput look them up by name.
	 */
	public static final String	ResumeDownloadTaskFun	= "ResumeDownloadTask";
	public static final String	TaskContext				= "TaskContext";
	public static final String	TaskID					= "TaskID";

	public ResumeDownloadTask(ActionInvocation actionInvocation, ControlPoint controlPoint) {
		super(actionInvocation, controlPoint);
	}

	public ResumeDownloadTask(ActionInvocation actionInvocation) {
		super(actionInvocation);
	}

	public ResumeDownloadTask(Service service) {
		// Instance 0 is used when no instance id is given.
		this(new UnsignedIntegerFourBytes(0), service);
	}

	public ResumeDownloadTask(UnsignedIntegerFourBytes instanceId, Service service) {
		this(instanceId, service, null, null);
	}

	public ResumeDownloadTask(Service service, String taskID_in, String taskContext_in) {
		this(new UnsignedIntegerFourBytes(0), service, taskID_in, taskContext_in);
	}

	public ResumeDownloadTask(UnsignedIntegerFourBytes instanceId, Service service, String taskID_in,
			String taskContext_in) {
		super(new ActionInvocation(service.getAction(ResumeDownloadTaskFun)));

		getActionInvocation().setInput(TaskID, taskID_in);
		getActionInvocation().setInput(TaskContext, taskContext_in);
	}

	@Override
	public void success(ActionInvocation invocation) {

	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {

	}
}
