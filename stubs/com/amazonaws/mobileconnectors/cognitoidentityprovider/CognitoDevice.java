// Stands in for com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice of the AWS
// Android SDK (aws-android-sdk-cognitoidentityprovider): a remembered device. The stand-in pool
// remembers no devices, so sign-ins report null for it.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

public class CognitoDevice {
}
