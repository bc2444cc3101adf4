/*
 * Builds a UserRegister action call that sends a queue name, a user name and a password as inputs.
 * It is abstract so that a subclass can handle the outcome of the call.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class UserRegister extends ActionCallback {

    public UserRegister(ActionInvocation invocation, ControlPoint controlPoint) {
        super(invocation, controlPoint);
    }

    public UserRegister(ActionInvocation invocation) {
        super(invocation);
    }

	public UserRegister(Service service, String QueueName, String UserName, String PassWord) {
        // The action is looked up by name on the given service. The inputs are set after the
        // this(...) call because Java needs that call to come first.
        this(new ActionInvocation(service.getAction("UserRegister")));
        getActionInvocation().setInput("QueueName", QueueName);
        getActionInvocation().setInput("UserName", UserName);
        getActionInvocation().setInput("PassWord", PassWord);
	}
}
