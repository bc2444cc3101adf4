/*
 * Abstract control-point callback for the SetKeyMapping action, which sends a queue context string
 * to the service, such as one built by KeyMappingQueueConstants. Subclasses handle the reply.
 */
package org.teleal.cling.support.playqueue.callback.keymappingqueue;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class SetKeyMapping extends ActionCallback {

    /**
     * Copy of the context that was sent, kept for subclasses. It stays null when the object is
     * built from an existing invocation.
     */
    String QueueContext = null;

    public SetKeyMapping(ActionInvocation actionInvocation, ControlPoint controlPoint) {
        super(actionInvocation, controlPoint);
    }

    public SetKeyMapping(ActionInvocation actionInvocation) {
        super(actionInvocation);
    }

    public SetKeyMapping(Service service, String QueueContext_in) {
        this(new ActionInvocation(service.getAction("SetKeyMapping")));
        // The string becomes the QueueContext argument unchanged. No escaping or checking is done
        // here.
        getActionInvocation().setInput("QueueContext", QueueContext_in);
        QueueContext = QueueContext_in;
    }


}
