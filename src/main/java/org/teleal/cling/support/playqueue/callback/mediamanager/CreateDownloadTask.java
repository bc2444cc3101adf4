/*
 * Control-point callback for the CreateDownloadTask action, which passes a single TaskContext
 * string to the service. Every constructor that takes a Service ends in the three-argument form,
 * which builds the invocation. success and failure are empty so that callers can override them.
 */
package org.teleal.cling.support.playqueue.callback.mediamanager;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public class CreateDownloadTask extends ActionCallback {

    public static final String CreateDownloadTaskFun = "CreateDownloadTask";

    public static final String TaskContext = "TaskContext";

    public CreateDownloadTask(ActionInvocation actionInvocation, ControlPoint controlPoint) {
        super(actionInvocation, controlPoint);
    }

    public CreateDownloadTask(ActionInvocation actionInvocation) {
        super(actionInvocation);
    }

    public CreateDownloadTask(Service service) {
        this(new UnsignedIntegerFourBytes(0),service);
    }

    /**
     * Sends a null TaskContext.
     */
    public CreateDownloadTask(UnsignedIntegerFourBytes InstanceID, Service service) {
        this(InstanceID, service, null);
    }

    public CreateDownloadTask(Service service, String TaskContext_in) {
        this(new UnsignedIntegerFourBytes(0),service, TaskContext_in);
    }

    /**
     * The context string is set without any checking or escaping.
     */
    public CreateDownloadTask(UnsignedIntegerFourBytes InstanceID, Service service, String TaskContext_in) {
        super(new ActionInvocation(service.getAction(CreateDownloadTaskFun)));
        getActionInvocation().setInput(TaskContext, TaskContext_in);
    }

    /**
     * Does nothing; override it to receive the reply.
     */
    @Override
    public void success(ActionInvocation invocation) {
    }

    @Override
    public void failure(ActionInvocation invocation,
                        UpnpResponse operation, String defaultMsg) {
    }
}
