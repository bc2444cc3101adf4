// Stands in for ForgotPasswordContinuation (in
// com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations) of the AWS Android SDK
// (aws-android-sdk-cognitoidentityprovider): tells where the reset code went; the code is then
// checked by CognitoUser.confirmPassword.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;

public class ForgotPasswordContinuation {
    private final CognitoUserCodeDeliveryDetails parameters;

    public ForgotPasswordContinuation(CognitoUserCodeDeliveryDetails parameters) {
        this.parameters = parameters;
    }

    public CognitoUserCodeDeliveryDetails getParameters() {
        return parameters;
    }
}
