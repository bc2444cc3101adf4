/*
 * Callback for an asynchronous profile fetch, reporting either the exception or the resulting
 * profile.
 */
package com.zentalia.alexa.listener;

import com.zentalia.alexa.model.AlexaProfileInfo;

public interface AmazonAlexaProfileListener {
    void onFailure(Exception e);

    void onSuccess(AlexaProfileInfo alexaProfileInfo);
}
