// Stand-in for the Cling UPnP library: what carries out the actions of a local service: it reads the inputs of the
// invocation, sets its outputs, or throws the failure.
package org.teleal.cling.model.action;

public interface ActionExecutor {

    void execute(ActionInvocation invocation) throws ActionException;
}
