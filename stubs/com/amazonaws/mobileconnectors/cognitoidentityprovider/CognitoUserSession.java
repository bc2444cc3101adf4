// Stands in for com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession of the
// AWS Android SDK (aws-android-sdk-cognitoidentityprovider): the tokens that a sign-in gives.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens.CognitoAccessToken;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens.CognitoIdToken;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens.CognitoRefreshToken;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class CognitoUserSession {
    private final CognitoIdToken idToken;
    private final CognitoAccessToken accessToken;
    private final CognitoRefreshToken refreshToken;

    public CognitoUserSession(CognitoIdToken idToken, CognitoAccessToken accessToken, CognitoRefreshToken refreshToken) {
        this.idToken = idToken;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public CognitoIdToken getIdToken() {
        return idToken;
    }

    public CognitoAccessToken getAccessToken() {
        return accessToken;
    }

    public CognitoRefreshToken getRefreshToken() {
        return refreshToken;
    }

    /** Whether the id and access tokens are good for five more minutes. */
    public boolean isValid() {
        long until = System.currentTimeMillis() + 5 * 60 * 1000L;
        return expiry(idToken.getJWTToken()) > until && expiry(accessToken.getJWTToken()) > until;
    }

    private static long expiry(String jwt) {
        try {
            String body = new String(Base64.getUrlDecoder().decode(jwt.split("\\.")[1]), StandardCharsets.UTF_8);
            return new JSONObject(body).getLong("exp") * 1000;
        } catch (Exception e) {
            return 0;
        }
    }
}
