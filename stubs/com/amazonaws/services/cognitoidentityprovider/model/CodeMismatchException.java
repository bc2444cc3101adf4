// Stands in for com.amazonaws.services.cognitoidentityprovider.model.CodeMismatchException of the
// AWS Android SDK (aws-android-sdk-cognitoidentityprovider): a wrong verification or reset code.
package com.amazonaws.services.cognitoidentityprovider.model;

import com.amazonaws.AmazonServiceException;

public class CodeMismatchException extends AmazonServiceException {
    public CodeMismatchException(String message) {
        super(message, "AmazonCognitoIdentityProvider");
    }
}
