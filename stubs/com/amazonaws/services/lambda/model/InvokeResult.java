// Stands in for com.amazonaws.services.lambda.model.InvokeResult of the AWS Android SDK
// (aws-android-sdk-lambda).
package com.amazonaws.services.lambda.model;

import java.nio.ByteBuffer;

public class InvokeResult {
    private final Integer statusCode;
    private final String functionError;
    private final String logResult;
    private final ByteBuffer payload;

    /**
     * Unlike the SDK class: no setters, and no getters for the status code or log result.
     */
    public InvokeResult(Integer statusCode, String functionError, String logResult, ByteBuffer payload) {
        this.statusCode = statusCode;
        this.functionError = functionError;
        this.logResult = logResult;
        this.payload = payload;
    }

    /** "Unhandled" when the function failed; null when it answered. */
    public String getFunctionError() {
        return functionError;
    }

    public ByteBuffer getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "{StatusCode: " + statusCode + "," + (functionError != null ? "FunctionError: " + functionError + "," : "")
                + (logResult != null ? "LogResult: " + logResult + "," : "") + "Payload: " + payload + "}";
    }
}
