/*
 * UPnP AVTransport action callback that builds a GetTransportSettings invocation with an
 * InstanceID input. Its success and failure handlers are empty, so results can only be read
 * through the invocation itself.
 */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public class GetTransportSettings extends ActionCallback {
    public GetTransportSettings(ActionInvocation invocation, ControlPoint controlPoint) {
        super(invocation, controlPoint);
    }

    public GetTransportSettings(ActionInvocation invocation) {
        super(invocation);
    }

    /**
     * Uses instance 0 when no InstanceID is given.
     */
    public GetTransportSettings(Service service) {
        this(new UnsignedIntegerFourBytes(0), service);
    }

    public GetTransportSettings(UnsignedIntegerFourBytes instanceId, Service service) {
        // Looks up the action by name on the given service, then sets its single input.
        super(new ActionInvocation(service.getAction("GetTransportSettings")));
        getActionInvocation().setInput("InstanceID", instanceId);
    }

    public void success(ActionInvocation invocation) {
    }

    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
    }
}
