package com.veltarix.onelink.core.services;

import java.util.Map;

/**
 * The closure to be evaluated when an SDK callback response is received
 */
public interface OneLinkAccessoryCloudServiceCompletionHandler {
    /**
     * error is a String here, unlike the Exception used by the request callbacks.
     */
    void callback(
            Map<String, Object> response,
            String error);
}
