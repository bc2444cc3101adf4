/*
 * Result callback: success carries an untyped payload, fail an Error.
 */
package com.veltarix.onelink.utils;

public interface ConnectToWiFiNetworkCallback {
    void success(Object info);

    void fail(Error error);
}
