// Stands in for com.amazonaws.services.iotdata.model.UpdateThingShadowResult of the AWS Android SDK
// (aws-android-sdk-iot): the accepted document, as UTF-8 JSON.
package com.amazonaws.services.iotdata.model;

import java.nio.ByteBuffer;

public class UpdateThingShadowResult {
    private final ByteBuffer payload;

    public UpdateThingShadowResult(ByteBuffer payload) {
        this.payload = payload;
    }

    public ByteBuffer getPayload() {
        return payload;
    }
}
