// Stands in for AuthenticationContinuation (in
// com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations) of the AWS Android SDK
// (aws-android-sdk-cognitoidentityprovider): resumes a sign-in once the app gives the password.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

public class AuthenticationContinuation {
    /** The rest of the sign-in, given the details (null when none were set). */
    public interface Task {
        void run(AuthenticationDetails details);
    }

    private final Task task;
    private AuthenticationDetails details;

    public AuthenticationContinuation(Task task) {
        this.task = task;
    }

    public void setAuthenticationDetails(AuthenticationDetails details) {
        this.details = details;
    }

    public void continueTask() {
        task.run(details);
    }
}
