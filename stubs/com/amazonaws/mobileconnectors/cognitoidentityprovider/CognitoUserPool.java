// Stands in for com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool of the AWS
// Android SDK (aws-android-sdk-cognitoidentityprovider): the app's side of a Cognito user pool. The
// service's side is com.amazonaws.standin.CognitoService.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.SignUpHandler;
import com.amazonaws.regions.Regions;
import com.amazonaws.standin.CognitoService;
import com.amazonaws.standin.Internet;

import java.util.Map;

public class CognitoUserPool {
    final String userPoolId;
    final String clientId;
    /** Tokens and the last signed-in user, kept as the SDK keeps them. */
    final SharedPreferences cache;

    /**
     * clientSecret and region go unused here; the SDK adds a secret hash computed from the secret
     * to its requests and calls the region's endpoint.
     */
    public CognitoUserPool(Context context, String userPoolId, String clientId, String clientSecret, Regions region) {
        this.userPoolId = userPoolId;
        this.clientId = clientId;
        this.cache = context.getSharedPreferences("CognitoIdentityProviderCache", Context.MODE_PRIVATE);
    }

    public String getUserPoolId() {
        return userPoolId;
    }

    /** A user with no id, as in the SDK. */
    public CognitoUser getUser() {
        return new CognitoUser(this, null);
    }

    /** A user by user name or email. */
    public CognitoUser getUser(String userId) {
        return new CognitoUser(this, userId);
    }

    /** The last user who signed in on this install (its id is null when there is none). */
    public CognitoUser getCurrentUser() {
        return new CognitoUser(this, cache.getString(lastAuthUserKey(), null));
    }

    /** Runs on the calling thread, as in the SDK. New users stay unconfirmed until they follow the mailed link. */
    public void signUp(String userId, String password, CognitoUserAttributes userAttributes,
                       Map<String, String> validationData, SignUpHandler callback) {
        try {
            Internet.request("cognito-idp");
            // validationData is dropped in this stub; the SDK sends it with the sign-up request.
            CognitoService.signUp(userPoolId, clientId, userId, password, userAttributes.getAttributes());
        } catch (Exception e) {
            callback.onFailure(e);
            return;
        }
        callback.onSuccess(getUser(userId), false, new CognitoUserCodeDeliveryDetails());
    }

    String lastAuthUserKey() {
        return "CognitoIdentityProvider." + clientId + ".LastAuthUser";
    }
}
