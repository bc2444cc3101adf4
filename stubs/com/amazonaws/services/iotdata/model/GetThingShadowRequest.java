// Stands in for com.amazonaws.services.iotdata.model.GetThingShadowRequest of the AWS Android SDK
// (aws-android-sdk-iot).
package com.amazonaws.services.iotdata.model;

public class GetThingShadowRequest {
    private String thingName;

    public String getThingName() {
        return thingName;
    }

    public void setThingName(String thingName) {
        this.thingName = thingName;
    }
}
