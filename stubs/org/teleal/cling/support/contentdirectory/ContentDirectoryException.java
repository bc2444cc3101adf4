// Stand-in for the Cling UPnP library: the failure of a ContentDirectory action.
package org.teleal.cling.support.contentdirectory;

import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.types.ErrorCode;

public class ContentDirectoryException extends ActionException {

    public ContentDirectoryException(int errorCode, String message) {
        super(errorCode, message);
    }

    public ContentDirectoryException(ErrorCode errorCode, String message) {
        super(errorCode, message);
    }
}
