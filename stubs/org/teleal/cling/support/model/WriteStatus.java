// Stand-in for the Cling UPnP library: whether a DIDL-Lite object may be changed.
package org.teleal.cling.support.model;

public enum WriteStatus {
    WRITABLE,
    PROTECTED,
    NOT_WRITABLE,
    UNKNOWN,
    MIXED
}
