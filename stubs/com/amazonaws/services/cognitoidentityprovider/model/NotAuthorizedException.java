// Stands in for com.amazonaws.services.cognitoidentityprovider.model.NotAuthorizedException of the
// AWS Android SDK (aws-android-sdk-cognitoidentityprovider): the user pool's answer to a wrong
// password or an invalid token.
package com.amazonaws.services.cognitoidentityprovider.model;

import com.amazonaws.AmazonServiceException;

public class NotAuthorizedException extends AmazonServiceException {
    public NotAuthorizedException(String message) {
        super(message, "AmazonCognitoIdentityProvider");
    }
}
