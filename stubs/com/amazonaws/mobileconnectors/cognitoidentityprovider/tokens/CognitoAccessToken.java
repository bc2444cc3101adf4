// Stands in for com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens.CognitoAccessToken of
// the AWS Android SDK (aws-android-sdk-cognitoidentityprovider).
package com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens;

public class CognitoAccessToken {
    private final String token;

    public CognitoAccessToken(String token) {
        this.token = token;
    }

    public String getJWTToken() {
        return token;
    }
}
