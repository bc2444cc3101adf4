// Stand-in for the Cling UPnP library: a device or service model that is not valid.
package org.teleal.cling.model;

public class ValidationException extends Exception {

    public ValidationException(String message) {
        super(message);
    }
}
