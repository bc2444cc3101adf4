// Stand-in for the Cling UPnP library: the failure of an action, with its UPnP error code.
package org.teleal.cling.model.action;

import org.teleal.cling.model.types.ErrorCode;

public class ActionException extends Exception {

    private final int errorCode;

    public ActionException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public ActionException(ErrorCode errorCode, String message) {
        this(errorCode.getCode(), errorCode.getDescription() + ". " + message + ".");
    }

    public ActionException(ErrorCode errorCode, String message, Throwable cause) {
        this(errorCode, message);
        initCause(cause);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
