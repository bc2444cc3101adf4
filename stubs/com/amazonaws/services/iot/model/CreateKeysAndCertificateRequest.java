// Stands in for com.amazonaws.services.iot.model.CreateKeysAndCertificateRequest of the AWS Android
// SDK (aws-android-sdk-iot).
package com.amazonaws.services.iot.model;

public class CreateKeysAndCertificateRequest {
    private Boolean setAsActive;

    public Boolean getSetAsActive() {
        return setAsActive;
    }

    public void setSetAsActive(Boolean setAsActive) {
        this.setAsActive = setAsActive;
    }
}
