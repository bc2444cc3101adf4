// Stands in for MultiFactorAuthenticationContinuation (in
// com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations) of the AWS Android SDK
// (aws-android-sdk-cognitoidentityprovider): resumes a sign-in that asks for a second factor. The
// stand-in pool asks for none, so nothing hands one to the app.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

public class MultiFactorAuthenticationContinuation {
    /**
     * Empty here; the SDK sends the code.
     */
    public void continueTask() {
    }
}
