// Stands in for com.amazonaws.services.cognitoidentityprovider.model.UsernameExistsException of the
// AWS Android SDK (aws-android-sdk-cognitoidentityprovider): sign-up with a user name or email that
// the pool already has.
package com.amazonaws.services.cognitoidentityprovider.model;

import com.amazonaws.AmazonServiceException;

public class UsernameExistsException extends AmazonServiceException {
    public UsernameExistsException(String message) {
        super(message, "AmazonCognitoIdentityProvider");
    }
}
