// Stands in for com.amazonaws.services.iot.model.KeyPair of the AWS Android SDK
// (aws-android-sdk-iot): the PEM keys that AWS IoT made for a new certificate.
package com.amazonaws.services.iot.model;

public class KeyPair {
    private final String privateKey;

    public KeyPair(String privateKey) {
        this.privateKey = privateKey;
    }

    public String getPrivateKey() {
        return privateKey;
    }
}
