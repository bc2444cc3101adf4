/*
 * Sends the rendering-control SetChannel action for the Master channel with a desired channel
 * number. Success is only logged at fine level, and the class stays abstract for the rest of the
 * result handling.
 */
package org.teleal.cling.support.renderingcontrol.callback;

import java.util.logging.Logger;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.model.types.UnsignedIntegerTwoBytes;
import org.teleal.cling.support.model.Channel;

public abstract class SetChannel extends ActionCallback {

    private static Logger log = Logger.getLogger(SetChannel.class.getName());

    /**
     * Targets instance 0.
     */
    public SetChannel(Service service, int desireChannel) {
        this(new UnsignedIntegerFourBytes(0), service, desireChannel);
    }

    public SetChannel(UnsignedIntegerFourBytes instanceId, Service service, int desireChannel) {
        super(new ActionInvocation(service.getAction("SetChannel")));
        getActionInvocation().setInput("InstanceID", instanceId);
        getActionInvocation().setInput("Channel", Channel.Master.toString());
        // DesiredChannel is sent as an unsigned two-byte value built from the int argument.
        getActionInvocation().setInput("DesiredChannel", new UnsignedIntegerTwoBytes(desireChannel));
    }

    @Override
    public void success(ActionInvocation invocation) {
        log.fine("Executed successfully");
    }
}
