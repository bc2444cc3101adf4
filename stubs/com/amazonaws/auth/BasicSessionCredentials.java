// Stands in for com.amazonaws.auth.BasicSessionCredentials of the AWS Android SDK
// (aws-android-sdk-core): temporary credentials; the stand-in services check the access key id.
package com.amazonaws.auth;

public class BasicSessionCredentials implements AWSCredentials {
    private final String accessKeyId;

    /**
     * The SDK's constructor also takes a secret key and a session token.
     */
    public BasicSessionCredentials(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    @Override
    public String getAWSAccessKeyId() {
        return accessKeyId;
    }
}
