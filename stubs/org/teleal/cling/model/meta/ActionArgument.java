// Stand-in for the Cling UPnP library: an argument of an action, by name and direction.
package org.teleal.cling.model.meta;

public class ActionArgument {

    public enum Direction {
        IN, OUT
    }

    private final String name;
    private final Direction direction;

    public ActionArgument(String name, Direction direction) {
        this.name = name;
        this.direction = direction;
    }

    public String getName() {
        return name;
    }

    public Direction getDirection() {
        return direction;
    }

    @Override
    public String toString() {
        return direction + " " + name;
    }
}
