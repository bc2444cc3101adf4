/*
 * Builds a MultiPlaySlaveMask action invocation carrying InstanceID and a SlaveMask flag. The
 * class stays abstract and leaves all result handling to subclasses.
 */
package org.teleal.cling.support.renderingcontrol.callback;

import java.util.logging.Logger;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class MultiPlaySlaveMask extends ActionCallback {

    private static Logger log = Logger.getLogger(MultiPlaySlaveMask.class.getName());

    /**
     * Defaults to instance 0.
     */
    public MultiPlaySlaveMask(Service service, int ui_4_maskFlag) {
        this(new UnsignedIntegerFourBytes(0), service, ui_4_maskFlag);
    }

    public MultiPlaySlaveMask(UnsignedIntegerFourBytes instanceId, Service service, int ui_4_maskFlag) {
        super(new ActionInvocation(service.getAction("MultiPlaySlaveMask")));
        getActionInvocation().setInput("InstanceID", instanceId);
        // The int flag is sent as an unsigned four-byte value.
        getActionInvocation().setInput("SlaveMask", new UnsignedIntegerFourBytes(ui_4_maskFlag));

    }
}
