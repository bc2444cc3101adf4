// Stands in for com.amazonaws.AmazonServiceException of the AWS Android SDK (aws-android-sdk-core):
// an error answered by a service, with its error code and message.
package com.amazonaws;

public class AmazonServiceException extends AmazonClientException {
    private final String errorMessage;
    private final String serviceName;

    public AmazonServiceException(String errorMessage, String serviceName) {
        super(errorMessage);
        this.errorMessage = errorMessage;
        this.serviceName = serviceName;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /** The service names its errors by the exception's class name. */
    public String getErrorCode() {
        return getClass().getSimpleName();
    }

    @Override
    public String getMessage() {
        // Status Code is always 400 in this stub; the SDK reports the response's real status.
        return errorMessage + " (Service: " + serviceName + "; Status Code: 400; Error Code: " + getErrorCode() + ")";
    }
}
