/*
 * Control-point callback for the BrowseMedia action, which pages through the service's media by
 * object ID, browse flag, media type and filter. All constructors that take a Service end in the
 * eight-argument form, which builds the invocation and sets six inputs. The shorter forms supply
 * null strings and zero paging. success and failure do nothing, so callers override them to act on
 * the reply.
 */
package org.teleal.cling.support.playqueue.callback.mediamanager;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public class BrowseMedia extends ActionCallback {

    public static final String BrowseMediaFun = "BrowseMedia";

    public static final String ObjectID = "ObjectID";
    public static final String BrowseFlag = "BrowseFlag";
    public static final String MediaType = "MediaType";
    public static final String Filter = "Filter";
    public static final String PerPage = "PerPage";
    public static final String Page = "Page";
    /**
     * Name of the output argument, for reading the reply from the invocation in an overridden
     * success. No code here reads it.
     */
    public static final String Result = "Result";

    public BrowseMedia(ActionInvocation actionInvocation, ControlPoint controlPoint) {
        super(actionInvocation, controlPoint);
    }

    public BrowseMedia(ActionInvocation actionInvocation) {
        super(actionInvocation);
    }

    public BrowseMedia(Service service) {
        this(new UnsignedIntegerFourBytes(0),service);
    }

    /**
     * Every string input is left null, and PerPage and Page are zero.
     */
    public BrowseMedia(UnsignedIntegerFourBytes InstanceID, Service service) {
        this(InstanceID, service, null, null, null, null, 0, 0);
    }

    public BrowseMedia(Service service, String ObjectID_in, String BrowseFlag_in, String MediaType_in, String Filter_in, int perPage_in, int page_in) {
        this(new UnsignedIntegerFourBytes(0),service, ObjectID_in, BrowseFlag_in, MediaType_in, Filter_in, perPage_in, page_in);
    }

    /**
     * The four strings go in as given. The two paging numbers are wrapped as unsigned four-byte
     * values, so perPage 50 with page 1 sends PerPage 50 and Page 1.
     */
    public BrowseMedia(UnsignedIntegerFourBytes InstanceID, Service service, String ObjectID_in, String BrowseFlag_in, String MediaType_in, String Filter_in, int perPage_in, int page_in) {
        super(new ActionInvocation(service.getAction(BrowseMediaFun)));
        getActionInvocation().setInput(ObjectID, ObjectID_in);
        getActionInvocation().setInput(BrowseFlag, BrowseFlag_in);
        getActionInvocation().setInput(MediaType, MediaType_in);
        getActionInvocation().setInput(Filter, Filter_in);
        getActionInvocation().setInput(PerPage, new UnsignedIntegerFourBytes(perPage_in));
        getActionInvocation().setInput(Page, new UnsignedIntegerFourBytes(page_in));
    }

    /**
     * Empty, so the Result output is only used if a subclass reads it here.
     */
    @Override
    public void success(ActionInvocation invocation) {
    }

    @Override
    public void failure(ActionInvocation invocation,
                        UpnpResponse operation, String defaultMsg) {
    }
}
