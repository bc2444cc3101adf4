// Stands in for com.amazonaws.services.iotdata.model.UpdateThingShadowRequest of the AWS Android
// SDK (aws-android-sdk-iot).
package com.amazonaws.services.iotdata.model;

import java.nio.ByteBuffer;

public class UpdateThingShadowRequest {
    private String thingName;
    private ByteBuffer payload;

    public String getThingName() {
        return thingName;
    }

    public void setThingName(String thingName) {
        this.thingName = thingName;
    }

    public ByteBuffer getPayload() {
        return payload;
    }

    public void setPayload(ByteBuffer payload) {
        this.payload = payload;
    }
}
