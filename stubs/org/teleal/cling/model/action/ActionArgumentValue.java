// Stand-in for the Cling UPnP library: the value of one argument of an action invocation.
package org.teleal.cling.model.action;

import org.teleal.cling.model.meta.ActionArgument;

public class ActionArgumentValue {

    private final ActionArgument argument;
    private final Object value;

    /**
     * Any value is kept as given, whereas Cling checks it against the argument's datatype and
     * throws on a mismatch.
     */
    public ActionArgumentValue(ActionArgument argument, Object value) {
        this.argument = argument;
        this.value = value;
    }

    public ActionArgument getArgument() {
        return argument;
    }

    public Object getValue() {
        return value;
    }

    /** The value as UPnP sends it: booleans as 1/0, everything else as its text. */
    @Override
    public String toString() {
        if (value instanceof Boolean) return ((Boolean) value) ? "1" : "0";
        return value == null ? "" : value.toString();
    }
}
