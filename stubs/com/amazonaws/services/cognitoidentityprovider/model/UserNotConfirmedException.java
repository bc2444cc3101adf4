// Stands in for com.amazonaws.services.cognitoidentityprovider.model.UserNotConfirmedException of
// the AWS Android SDK (aws-android-sdk-cognitoidentityprovider): the user has not followed the
// verification link yet.
package com.amazonaws.services.cognitoidentityprovider.model;

import com.amazonaws.AmazonServiceException;

public class UserNotConfirmedException extends AmazonServiceException {
    public UserNotConfirmedException(String message) {
        super(message, "AmazonCognitoIdentityProvider");
    }
}
