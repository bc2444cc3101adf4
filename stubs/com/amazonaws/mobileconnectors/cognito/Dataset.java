// Stands in for com.amazonaws.mobileconnectors.cognito.Dataset of the AWS Android SDK
// (aws-android-sdk-cognito): a synced key/value dataset. The app only declares a field of this type
// and never opens one, so it has no members here.
package com.amazonaws.mobileconnectors.cognito;

public interface Dataset {
}
