// Stands in for com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens.CognitoRefreshToken
// of the AWS Android SDK (aws-android-sdk-cognitoidentityprovider).
package com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens;

public class CognitoRefreshToken {
    private final String token;

    public CognitoRefreshToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
