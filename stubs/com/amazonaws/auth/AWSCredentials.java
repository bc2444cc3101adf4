// Stands in for com.amazonaws.auth.AWSCredentials of the AWS Android SDK (aws-android-sdk-core).
package com.amazonaws.auth;

public interface AWSCredentials {
    /**
     * The SDK's interface also declares getAWSSecretKey; this stub does not.
     */
    String getAWSAccessKeyId();
}
