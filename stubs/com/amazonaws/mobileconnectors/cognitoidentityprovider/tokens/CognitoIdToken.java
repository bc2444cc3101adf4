// Stands in for com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens.CognitoIdToken of the
// AWS Android SDK (aws-android-sdk-cognitoidentityprovider).
package com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens;

public class CognitoIdToken {
    private final String token;

    public CognitoIdToken(String token) {
        this.token = token;
    }

    public String getJWTToken() {
        return token;
    }
}
