/*
 * Guards calls that need a media renderer. forbidNullMediaRender returns true for a null device
 * and reports an IllegalArgumentException through the handler's onFailure, so callers only need to
 * stop when it returns true.
 */
package com.bravevan.library.musicsource;

import com.bravevan.library.net.HttpResponseHandler;

import org.teleal.cling.model.meta.Device;

public class NullDeviceController {
    public static Throwable getIllegalMessage(String message) {
        return new IllegalArgumentException(message);
    }

    public static Throwable getDefualtMessage() {
        return getIllegalMessage(" media render device is null ");
    }

    /**
     * A null responseHandler still gets true back, only without the failure callback.
     */
    public static boolean forbidNullMediaRender(Device mediaRender, HttpResponseHandler responseHandler) {
        boolean forbid = false;
        if (mediaRender == null) {
            forbid = true;
            if (responseHandler != null) {
                responseHandler.onFailure(getDefualtMessage());
            }
        }
        return forbid;
    }
}
