// Stands in for ChallengeContinuation (in
// com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations) of the AWS Android SDK
// (aws-android-sdk-cognitoidentityprovider): resumes a sign-in that has a custom challenge. The
// stand-in pool sets no challenges, so nothing hands one to the app.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

public class ChallengeContinuation {
    /**
     * Empty here; the SDK sends the challenge answer.
     */
    public void continueTask() {
    }
}
