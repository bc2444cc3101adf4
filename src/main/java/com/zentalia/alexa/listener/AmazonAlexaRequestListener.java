/*
 * Callback for an asynchronous request, reporting either the exception or the result as a string.
 */
package com.zentalia.alexa.listener;

public interface AmazonAlexaRequestListener {
    void onFailure(Exception e);

    void onSuccess(String ret);
}
