// Stands in for com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback of the AWS Android
// SDK (aws-android-sdk-iot): receives the messages of a subscribed topic.
package com.amazonaws.mobileconnectors.iot;

public interface AWSIotMqttNewMessageCallback {
    void onMessageArrived(String topic, byte[] data);
}
