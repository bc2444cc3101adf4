// Stands in for com.amazonaws.services.cognitoidentityprovider.model.UserNotFoundException of the
// AWS Android SDK (aws-android-sdk-cognitoidentityprovider): the user pool knows no such user.
package com.amazonaws.services.cognitoidentityprovider.model;

import com.amazonaws.AmazonServiceException;

public class UserNotFoundException extends AmazonServiceException {
    public UserNotFoundException(String message) {
        super(message, "AmazonCognitoIdentityProvider");
    }
}
