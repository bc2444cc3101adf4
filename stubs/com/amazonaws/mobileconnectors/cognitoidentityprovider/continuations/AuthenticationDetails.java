// Stands in for AuthenticationDetails (in
// com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations) of the AWS Android SDK
// (aws-android-sdk-cognitoidentityprovider): user and password for a sign-in.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

import java.util.Map;

public class AuthenticationDetails {
    private final String userId;
    private final String password;

    /**
     * The SDK class keeps validationData for the sign-in; this stub drops it.
     */
    public AuthenticationDetails(String userId, String password, Map<String, String> validationData) {
        this.userId = userId;
        this.password = password;
    }

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }
}
