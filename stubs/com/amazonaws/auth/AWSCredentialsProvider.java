// Stands in for com.amazonaws.auth.AWSCredentialsProvider of the AWS Android SDK
// (aws-android-sdk-core): what every service client signs its requests with.
package com.amazonaws.auth;

public interface AWSCredentialsProvider {
    AWSCredentials getCredentials();

    void refresh();
}
