// Stands in for com.amazonaws.services.iotdata.model.UpdateThingShadowRequest of the AWS Android
// SDK (aws-android-sdk-iot). The app fills one in but never sends it, so it keeps nothing.
package com.amazonaws.services.iotdata.model;

import java.nio.ByteBuffer;

public class UpdateThingShadowRequest {
    public void setThingName(String thingName) {
    }

    public void setPayload(ByteBuffer payload) {
    }
}
