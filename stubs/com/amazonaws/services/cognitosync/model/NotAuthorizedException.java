// Stands in for com.amazonaws.services.cognitosync.model.NotAuthorizedException of the AWS Android
// SDK (aws-android-sdk-cognito): Cognito Sync refuses the caller's credentials (nothing raises it
// here: the app's datasets are never synced).
package com.amazonaws.services.cognitosync.model;

import com.amazonaws.AmazonServiceException;

public class NotAuthorizedException extends AmazonServiceException {
    public NotAuthorizedException(String message) {
        super(message, "AmazonCognitoSync");
    }
}
