/*
 * Callback that delivers an onboarding result map together with an Error value.
 */
package com.veltarix.onelink.Managers.interfaces;

import java.util.Map;

public interface CompletionHandlerCallback {
    void completionHandler(Map<String, Object> onboardingResult, Error error);
}
