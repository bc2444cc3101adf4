/*
 * Control-point callback for the DeleteDownloadTask action, which sends a task ID, a numeric
 * DeleteFile choice and a context string. The shorter constructors pass defaults down to the
 * five-argument form, which builds the invocation and sets all three inputs. success and failure
 * are empty for callers to override.
 */
package org.teleal.cling.support.playqueue.callback.mediamanager;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public class DeleteDownloadTask extends ActionCallback {

    public static final String DeleteDownloadTaskFun = "DeleteDownloadTask";

    public static final String TaskID = "TaskID";
    public static final String DeleteFile = "DeleteFile";
    public static final String TaskContext = "TaskContext";

    /**
     * The two values offered for the DeleteFile argument. The default path sends DeleteFile_Task,
     * that is 0.
     */
    public static final int DeleteFile_Task = 0;
    public static final int DeleteFile_Task_And_File = 1;

    public DeleteDownloadTask(ActionInvocation actionInvocation, ControlPoint controlPoint) {
        super(actionInvocation, controlPoint);
    }

    public DeleteDownloadTask(ActionInvocation actionInvocation) {
        super(actionInvocation);
    }

    public DeleteDownloadTask(Service service) {
        this(new UnsignedIntegerFourBytes(0),service);
    }

    public DeleteDownloadTask(UnsignedIntegerFourBytes InstanceID, Service service) {
        // Defaults to a null task ID, DeleteFile 0 and a null context.
        this(InstanceID, service, null, DeleteFile_Task, null);
    }

    public DeleteDownloadTask(Service service, String TaskID_in, int DeleteFile_in, String TaskContext_in) {
        this(new UnsignedIntegerFourBytes(0),service, TaskID_in, DeleteFile_in, TaskContext_in);
    }

    public DeleteDownloadTask(UnsignedIntegerFourBytes InstanceID, Service service, String TaskID_in, int DeleteFile_in, String TaskContext_in) {
        super(new ActionInvocation(service.getAction(DeleteDownloadTaskFun)));
        getActionInvocation().setInput(TaskID, TaskID_in);
        // DeleteFile is sent as an unsigned four-byte number, so DeleteFile_Task_And_File goes out
        // as 1. The strings are passed as given.
        getActionInvocation().setInput(DeleteFile, new UnsignedIntegerFourBytes(DeleteFile_in));
        getActionInvocation().setInput(TaskContext, TaskContext_in);
    }

    /**
     * Does nothing; a subclass or anonymous override must handle the reply.
     */
    @Override
    public void success(ActionInvocation invocation) {
    }

    @Override
    public void failure(ActionInvocation invocation,
                        UpnpResponse operation, String defaultMsg) {
    }
}
