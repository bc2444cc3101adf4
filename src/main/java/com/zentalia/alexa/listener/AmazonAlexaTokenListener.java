/*
 * Callback for a token request, reporting either the exception or the login item it produced.
 */
package com.zentalia.alexa.listener;

import com.zentalia.alexa.model.AlexaLoginItem;

public interface AmazonAlexaTokenListener {
    void onFailure(Exception e);

    void onTokenSuccess(AlexaLoginItem alexaLoginItem);
}
