// Stands in for CognitoUserCodeDeliveryDetails (in
// com.amazonaws.mobileconnectors.cognitoidentityprovider) of the AWS Android SDK
// (aws-android-sdk-cognitoidentityprovider): where a verification link or reset code was sent.
// The app reads none of it, so it carries nothing.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

public class CognitoUserCodeDeliveryDetails {
}
