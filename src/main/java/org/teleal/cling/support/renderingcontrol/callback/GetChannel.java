/*
 * Wraps the rendering-control GetChannel action as a control-point callback. The constructors fill
 * InstanceID and the fixed Master channel. On success, the CurrentChannel output is turned into an
 * int and handed to the subclass's received method.
 */
package org.teleal.cling.support.renderingcontrol.callback;

import java.util.logging.Logger;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.model.Channel;

public abstract class GetChannel extends ActionCallback {

    private static Logger log = Logger.getLogger(GetChannel.class.getName());

    /**
     * Targets instance 0.
     */
    public GetChannel(Service service) {
        this(new UnsignedIntegerFourBytes(0), service);
    }

    public GetChannel(UnsignedIntegerFourBytes instanceId, Service service) {
        super(new ActionInvocation(service.getAction("GetChannel")));
        getActionInvocation().setInput("InstanceID", instanceId);
        getActionInvocation().setInput("Channel", Channel.Master.toString());
    }

    @Override
    public void success(ActionInvocation invocation) {
        // The output is read through its string form, so a non-numeric value throws
        // NumberFormatException here and received is not called.
        int currentChannel = Integer.parseInt(invocation.getOutput("CurrentChannel").getValue().toString());
        received(invocation, currentChannel);
    }

    public abstract void received(ActionInvocation actionInvocation, int currentChannel);
}
