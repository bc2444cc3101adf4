// Stands in for com.amazonaws.services.lambda.model.InvokeRequest of the AWS Android SDK
// (aws-android-sdk-lambda).
package com.amazonaws.services.lambda.model;

import java.nio.ByteBuffer;

public class InvokeRequest {
    private String functionName;
    private ByteBuffer payload;
    /**
     * Unlike the SDK, which keeps a string log type, null until set.
     */
    private LogType logType = LogType.None;

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public ByteBuffer getPayload() {
        return payload;
    }

    public void setPayload(ByteBuffer payload) {
        this.payload = payload;
    }

    public LogType getLogType() {
        return logType;
    }

    public void setLogType(LogType logType) {
        this.logType = logType;
    }
}
