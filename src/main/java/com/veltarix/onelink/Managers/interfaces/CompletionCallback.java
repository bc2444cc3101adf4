/*
 * Callback that reports whether an operation succeeded, as one boolean.
 */
package com.veltarix.onelink.Managers.interfaces;

public interface CompletionCallback {
    void completion(boolean success);
}
