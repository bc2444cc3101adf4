// Stands in for com.amazonaws.mobileconnectors.iot.AWSIotMqttQos of the AWS Android SDK
// (aws-android-sdk-iot). The in-process broker delivers every message once, whichever is asked.
package com.amazonaws.mobileconnectors.iot;

public enum AWSIotMqttQos {
    QOS0,
    QOS1
}
