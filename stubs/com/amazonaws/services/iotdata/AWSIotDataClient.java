// Stands in for com.amazonaws.services.iotdata.AWSIotDataClient of the AWS Android SDK
// (aws-android-sdk-iot): the HTTP client of the device shadow service. The app only points it at
// an endpoint; shadow updates go out over MQTT (AWSIotMqttManager).
package com.amazonaws.services.iotdata;

import com.amazonaws.auth.AWSCredentialsProvider;

public class AWSIotDataClient {
    public AWSIotDataClient(AWSCredentialsProvider credentialsProvider) {
    }

    public void setEndpoint(String endpoint) {
        // One shadow service only: the endpoint is not used.
    }
}
