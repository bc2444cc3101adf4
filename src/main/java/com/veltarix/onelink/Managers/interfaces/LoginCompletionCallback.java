/*
 * Callback for login completion that passes back one Error argument.
 */
package com.veltarix.onelink.Managers.interfaces;

public interface LoginCompletionCallback {
    void completion(Error anError);
}
