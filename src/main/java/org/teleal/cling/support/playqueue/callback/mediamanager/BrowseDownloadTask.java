/*
 * Control-point callback for the BrowseDownloadTask action, which asks the service for one page of
 * download tasks by task name. The shorter constructors fill in defaults and pass them down to the
 * five-argument constructor, which alone builds the invocation and sets TaskName, PerPage and
 * Page. success and failure are empty, so a caller that needs the reply must override them.
 */
package org.teleal.cling.support.playqueue.callback.mediamanager;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public class BrowseDownloadTask extends ActionCallback {

    public static final String BrowseDownloadTaskFun = "BrowseDownloadTask";

    /**
     * Argument names as they appear in the action. TaskContext is declared, but this class sets no
     * input under it.
     */
    public static final String TaskName = "TaskName";
    public static final String PerPage = "PerPage";
    public static final String Page = "Page";
    public static final String TaskContext = "TaskContext";

    public BrowseDownloadTask(ActionInvocation actionInvocation, ControlPoint controlPoint) {
        super(actionInvocation, controlPoint);
    }

    public BrowseDownloadTask(ActionInvocation actionInvocation) {
        super(actionInvocation);
    }

    public BrowseDownloadTask(Service service) {
        this(new UnsignedIntegerFourBytes(0),service);
    }

    /**
     * Defaults to a null task name and zero for both page size and page number.
     */
    public BrowseDownloadTask(UnsignedIntegerFourBytes InstanceID, Service service) {
        this(InstanceID, service, null, 0, 0);
    }

    public BrowseDownloadTask(Service service, String TaskName_in, int perPage_in, int page_in) {
        this(new UnsignedIntegerFourBytes(0),service, TaskName_in, perPage_in, page_in);
    }

    /**
     * The task name is passed as given, null included. PerPage and Page go in as unsigned
     * four-byte values, so page 2 of 20 tasks sends PerPage 20 and Page 2.
     */
    public BrowseDownloadTask(UnsignedIntegerFourBytes InstanceID, Service service, String TaskName_in, int perPage_in, int page_in) {
        super(new ActionInvocation(service.getAction(BrowseDownloadTaskFun)));
        getActionInvocation().setInput(TaskName, TaskName_in);
        getActionInvocation().setInput(PerPage, new UnsignedIntegerFourBytes(perPage_in));
        getActionInvocation().setInput(Page, new UnsignedIntegerFourBytes(page_in));
    }

    /**
     * Does nothing, so the reply is lost unless a subclass or anonymous override reads it.
     */
    @Override
    public void success(ActionInvocation invocation) {
    }

    @Override
    public void failure(ActionInvocation invocation,
                        UpnpResponse operation, String defaultMsg) {
    }
}
