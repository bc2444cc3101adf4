// Stands in for com.amazonaws.services.iotdata.model.GetThingShadowResult of the AWS Android SDK
// (aws-android-sdk-iot): the shadow document, as UTF-8 JSON.
package com.amazonaws.services.iotdata.model;

import java.nio.ByteBuffer;

public class GetThingShadowResult {
    private final ByteBuffer payload;

    public GetThingShadowResult(ByteBuffer payload) {
        this.payload = payload;
    }

    public ByteBuffer getPayload() {
        return payload;
    }
}
