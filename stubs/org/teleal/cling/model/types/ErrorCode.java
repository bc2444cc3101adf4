// Stand-in for the Cling UPnP library: the UPnP error codes of failed actions.
package org.teleal.cling.model.types;

public enum ErrorCode {

    /**
     * Cling also defines codes 603 to 605 and a lookup by code, neither of which exists here.
     */
    INVALID_ACTION(401, "No action by that name at this service"),
    INVALID_ARGS(402, "Not enough IN arguments, too many IN arguments, or no IN argument by that name"),
    ACTION_FAILED(501, "The action failed"),
    ARGUMENT_VALUE_INVALID(600, "The argument value is invalid"),
    ARGUMENT_VALUE_OUT_OF_RANGE(601, "The argument value is out of range"),
    OPTIONAL_ACTION(602, "The requested action is optional and is not implemented by the device");

    private final int code;
    private final String description;

    ErrorCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

}
