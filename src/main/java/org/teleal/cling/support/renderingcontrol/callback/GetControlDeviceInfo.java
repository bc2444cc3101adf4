/*
 * Builds a GetControlDeviceInfo action invocation whose only input is InstanceID. The class adds
 * no result handling and stays abstract, so subclasses supply it.
 */
package org.teleal.cling.support.renderingcontrol.callback;

import java.util.logging.Logger;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class GetControlDeviceInfo extends ActionCallback {

    private static Logger log = Logger.getLogger(GetControlDeviceInfo.class.getName());

    /**
     * Defaults to instance 0.
     */
    public GetControlDeviceInfo(Service service) {
        this(new UnsignedIntegerFourBytes(0), service);
    }

    public GetControlDeviceInfo(UnsignedIntegerFourBytes instanceId, Service service) {
        super(new ActionInvocation(service.getAction("GetControlDeviceInfo")));
        getActionInvocation().setInput("InstanceID", instanceId);

    }
}
