// Stand-in for the Cling UPnP library: asks a RenderingControl whether the Master channel is muted; in the vendor's
// form the answer is the text of CurrentMute.
package org.teleal.cling.support.renderingcontrol.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.model.Channel;

public abstract class GetMute extends ActionCallback {

    public GetMute(Service service) {
        this(new UnsignedIntegerFourBytes(0), service);
    }

    public GetMute(UnsignedIntegerFourBytes instanceId, Service service) {
        super(new ActionInvocation(service.getAction("GetMute")));
        getActionInvocation().setInput("InstanceID", instanceId);
        getActionInvocation().setInput("Channel", Channel.Master.toString());
    }

    @Override
    public void success(ActionInvocation invocation) {
        ActionArgumentValue currentMute = invocation.getOutput("CurrentMute");
        received(invocation, currentMute == null ? null : currentMute.toString());
    }

    public abstract void received(ActionInvocation actionInvocation, String currentMute);
}
