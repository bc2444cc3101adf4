/*
 * Callers of every catalogue request interface pass an implementation as the last argument and get
 * the result only through it.
 */
package com.bravevan.library.net;

/**
 * Receives the outcome of one HTTP request: the response body on status 200, otherwise the error.
 */
public interface HttpResponseHandler {

	void onSuccess(String content);

	void onFailure(Throwable error);
}
