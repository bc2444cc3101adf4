// Stands in for com.amazonaws.services.cognitoidentity.model.NotAuthorizedException of the AWS
// Android SDK (aws-android-sdk-core): the identity pool refuses a login token.
package com.amazonaws.services.cognitoidentity.model;

import com.amazonaws.AmazonServiceException;

public class NotAuthorizedException extends AmazonServiceException {
    public NotAuthorizedException(String message) {
        super(message, "AmazonCognitoIdentity");
    }
}
