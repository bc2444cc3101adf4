// Stand-in for the Cling UPnP library: the UPnP ui2 type.
package org.teleal.cling.model.types;

public final class UnsignedIntegerTwoBytes extends UnsignedVariableInteger {

    public UnsignedIntegerTwoBytes(long value) {
        super(value, 16);
    }
}
