/*
 * A one-method callback type whose execute takes no arguments and returns nothing.
 */
package com.veltarix.onelink.Products.structs;

public interface SecondaryButtonAction {
    void execute();
}
