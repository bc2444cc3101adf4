// Stands in for com.amazonaws.services.lambda.model.LogType of the AWS Android SDK
// (aws-android-sdk-lambda): whether an invocation returns the tail of its log.
package com.amazonaws.services.lambda.model;

/**
 * No fromValue(String) here, unlike the SDK's LogType.
 */
public enum LogType {
    None,
    Tail
}
