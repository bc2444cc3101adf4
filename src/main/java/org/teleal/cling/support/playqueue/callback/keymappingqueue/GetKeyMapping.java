/*
 * Wraps the service's GetKeyMapping action as an abstract control-point callback that sets no
 * inputs, so subclasses supply success and failure handling and read the reply themselves.
 */
package org.teleal.cling.support.playqueue.callback.keymappingqueue;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class GetKeyMapping extends ActionCallback {

    public GetKeyMapping(ActionInvocation actionInvocation, ControlPoint controlPoint) {
        super(actionInvocation, controlPoint);
    }

    public GetKeyMapping(ActionInvocation actionInvocation) {
        super(actionInvocation);
    }

    /**
     * Builds the invocation from the action that the service returns for the name GetKeyMapping,
     * with no arguments set.
     */
    public GetKeyMapping(Service service) {
        this(new ActionInvocation(service.getAction("GetKeyMapping")));
    }



}
