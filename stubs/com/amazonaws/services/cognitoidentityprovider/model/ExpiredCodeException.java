// Stands in for com.amazonaws.services.cognitoidentityprovider.model.ExpiredCodeException of the
// AWS Android SDK (aws-android-sdk-cognitoidentityprovider): a verification or reset code that is
// too old.
package com.amazonaws.services.cognitoidentityprovider.model;

import com.amazonaws.AmazonServiceException;

public class ExpiredCodeException extends AmazonServiceException {
    public ExpiredCodeException(String message) {
        super(message, "AmazonCognitoIdentityProvider");
    }
}
