/*
 * Result callback: success carries an untyped payload, fail an Error.
 */
package com.veltarix.onelink.utils;

public interface OLHCallback {
    void success(Object set);

    void fail(Error error);
}
