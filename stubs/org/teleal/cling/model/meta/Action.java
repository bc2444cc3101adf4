// Stand-in for the Cling UPnP library: an action of a service with its input and output arguments.
package org.teleal.cling.model.meta;

import java.util.ArrayList;
import java.util.List;

public class Action {

    private final String name;
    private final ActionArgument[] arguments;
    private Service service;

    public Action(String name, ActionArgument[] arguments) {
        this.name = name;
        this.arguments = arguments == null ? new ActionArgument[0] : arguments;
    }

    public String getName() {
        return name;
    }

    public ActionArgument[] getArguments() {
        return arguments;
    }

    public List<ActionArgument> getInputArguments() {
        return arguments(ActionArgument.Direction.IN);
    }

    public ActionArgument getInputArgument(String name) {
        return find(name, ActionArgument.Direction.IN);
    }

    public ActionArgument getOutputArgument(String name) {
        return find(name, ActionArgument.Direction.OUT);
    }

    public Service getService() {
        return service;
    }

    void setService(Service service) {
        this.service = service;
    }

    private List<ActionArgument> arguments(ActionArgument.Direction direction) {
        List<ActionArgument> list = new ArrayList<ActionArgument>();
        for (ActionArgument a : arguments) {
            if (a.getDirection() == direction) list.add(a);
        }
        return list;
    }

    /**
     * Only the exact name matches here, unlike Cling, which also matches an argument by its alias.
     */
    private ActionArgument find(String name, ActionArgument.Direction direction) {
        for (ActionArgument a : arguments) {
            if (a.getDirection() == direction && a.getName().equals(name)) return a;
        }
        return null;
    }

    @Override
    public String toString() {
        return "(Action) " + name;
    }
}
