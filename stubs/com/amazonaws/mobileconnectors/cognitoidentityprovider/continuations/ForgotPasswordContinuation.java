// Stands in for ForgotPasswordContinuation (in
// com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations) of the AWS Android SDK
// (aws-android-sdk-cognitoidentityprovider): tells that the reset code went out; the code is then
// checked by CognitoUser.confirmPassword.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

/**
 * Empty, unlike the SDK class, which has continueTask.
 */
public class ForgotPasswordContinuation {
}
