// Stands in for com.amazonaws.services.cognitoidentityprovider.model.InvalidParameterException of
// the AWS Android SDK (aws-android-sdk-cognitoidentityprovider): a request the user pool refuses in
// the user's present state.
package com.amazonaws.services.cognitoidentityprovider.model;

import com.amazonaws.AmazonServiceException;

public class InvalidParameterException extends AmazonServiceException {
    public InvalidParameterException(String message) {
        super(message, "AmazonCognitoIdentityProvider");
    }
}
