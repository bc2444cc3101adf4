// Stands in for com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback of the AWS
// Android SDK (aws-android-sdk-iot): reports the state of the MQTT connection.
package com.amazonaws.mobileconnectors.iot;

public interface AWSIotMqttClientStatusCallback {
    enum AWSIotMqttClientStatus {
        Connecting,
        Connected,
        ConnectionLost,
        Reconnecting
    }

    void onStatusChanged(AWSIotMqttClientStatus status, Throwable throwable);
}
