/*
 * Control-point callback for the DeleteMedia action, which identifies media by object ID, media
 * type, filter and file ID. The shorter constructors pass null for every string down to the
 * six-argument form, which builds the invocation and sets the four inputs. success and failure are
 * empty for callers to override.
 */
package org.teleal.cling.support.playqueue.callback.mediamanager;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public class DeleteMedia extends ActionCallback {

    public static final String DeleteMediaFun = "DeleteMedia";

    /**
     * Argument names. The constructor sets inputs with the same literal strings rather than these
     * constants, so renaming an argument means changing both places.
     */
    public static final String ObjectID = "ObjectID";
    public static final String MediaType = "MediaType";
    public static final String Filter = "Filter";
    public static final String FileID = "FileID";

    public DeleteMedia(ActionInvocation actionInvocation, ControlPoint controlPoint) {
        super(actionInvocation, controlPoint);
    }

    public DeleteMedia(ActionInvocation actionInvocation) {
        super(actionInvocation);
    }

    public DeleteMedia(Service service) {
        this(new UnsignedIntegerFourBytes(0),service);
    }

    /**
     * All four inputs default to null.
     */
    public DeleteMedia(UnsignedIntegerFourBytes InstanceID, Service service) {
        this(InstanceID, service, null, null, null, null);
    }

    public DeleteMedia(Service service, String ObjectID_in, String MediaType_in, String Filter_in, String FileID_in) {
        this(new UnsignedIntegerFourBytes(0),service,ObjectID_in, MediaType_in, Filter_in, FileID_in);
    }

    /**
     * Each string is passed as given, including null, with no checks.
     */
    public DeleteMedia(UnsignedIntegerFourBytes InstanceID, Service service, String ObjectID_in, String MediaType_in, String Filter_in, String FileID_in) {
        super(new ActionInvocation(service.getAction(DeleteMediaFun)));
        getActionInvocation().setInput("ObjectID", ObjectID_in);
        getActionInvocation().setInput("MediaType", MediaType_in);
        getActionInvocation().setInput("Filter", Filter_in);
        getActionInvocation().setInput("FileID", FileID_in);
    }

    /**
     * Does nothing; override it to act on the reply.
     */
    @Override
    public void success(ActionInvocation invocation) {
    }

    @Override
    public void failure(ActionInvocation invocation,
                        UpnpResponse operation,
                        String defaultMsg) {
    }
}
