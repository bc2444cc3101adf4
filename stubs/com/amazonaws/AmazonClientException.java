// Stands in for com.amazonaws.AmazonClientException of the AWS Android SDK (aws-android-sdk-core):
// the base of every error the SDK's clients raise.
package com.amazonaws;

public class AmazonClientException extends RuntimeException {
    public AmazonClientException(String message) {
        super(message);
    }

    public AmazonClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
