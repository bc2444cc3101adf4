// Stand-in for the Cling UPnP library: one call of an action, with its input and output values and its failure.
package org.teleal.cling.model.action;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.ActionArgument;

public class ActionInvocation {

    private final Action action;
    private final Map<String, ActionArgumentValue> input = new LinkedHashMap<String, ActionArgumentValue>();
    private final Map<String, ActionArgumentValue> output = new LinkedHashMap<String, ActionArgumentValue>();
    private ActionException failure;

    public ActionInvocation(Action action) {
        if (action == null) throw new IllegalArgumentException("The service has no such action");
        this.action = action;
    }

    public Action getAction() {
        return action;
    }

    public synchronized void setInput(String name, Object value) {
        input.put(name, value(action.getInputArgument(name), name, value));
    }

    public synchronized void setOutput(String name, Object value) {
        output.put(name, value(action.getOutputArgument(name), name, value));
    }

    public synchronized ActionArgumentValue getInput(String name) {
        return input.get(name);
    }

    public synchronized ActionArgumentValue getOutput(String name) {
        return output.get(name);
    }

    public synchronized Map<String, ActionArgumentValue> getInputMap() {
        return Collections.unmodifiableMap(new LinkedHashMap<String, ActionArgumentValue>(input));
    }

    public synchronized Map<String, ActionArgumentValue> getOutputMap() {
        return Collections.unmodifiableMap(new LinkedHashMap<String, ActionArgumentValue>(output));
    }

    public synchronized ActionException getFailure() {
        return failure;
    }

    public synchronized void setFailure(ActionException failure) {
        this.failure = failure;
    }

    private ActionArgumentValue value(ActionArgument argument, String name, Object value) {
        if (argument == null) {
            throw new IllegalArgumentException("Argument not found: " + name + " of action " + action.getName());
        }
        return new ActionArgumentValue(argument, value);
    }

    @Override
    public String toString() {
        return "(ActionInvocation) " + action.getName() + " in " + input.keySet() + " out " + output.keySet();
    }
}
