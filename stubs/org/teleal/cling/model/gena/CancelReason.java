// Stand-in for the Cling UPnP library: why a subscription ended without being cancelled.
package org.teleal.cling.model.gena;

public enum CancelReason {
    RENEWAL_FAILED,
    DEVICE_WAS_REMOVED
}
