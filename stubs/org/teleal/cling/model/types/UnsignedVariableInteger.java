// Stand-in for the Cling UPnP library: an unsigned integer of a fixed width (ui1/ui2/ui4).
package org.teleal.cling.model.types;

public abstract class UnsignedVariableInteger {

    private final long value;

    protected UnsignedVariableInteger(long value, int bits) {
        if (value < 0 || value > (1L << bits) - 1) {
            throw new NumberFormatException("Value out of range for " + bits + " bits: " + value);
        }
        this.value = value;
    }

    public Long getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((UnsignedVariableInteger) o).value == value;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(value).hashCode();
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }
}
