// Stands in for com.amazonaws.services.iot.model.CreateKeysAndCertificateResult of the AWS Android
// SDK (aws-android-sdk-iot).
package com.amazonaws.services.iot.model;

public class CreateKeysAndCertificateResult {
    private final String certificateArn;
    private final String certificatePem;
    private final KeyPair keyPair;

    /**
     * Unlike the SDK class, which has setters, values come only from here.
     */
    public CreateKeysAndCertificateResult(String certificateArn, String certificatePem, KeyPair keyPair) {
        this.certificateArn = certificateArn;
        this.certificatePem = certificatePem;
        this.keyPair = keyPair;
    }

    public String getCertificateArn() {
        return certificateArn;
    }

    public String getCertificatePem() {
        return certificatePem;
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }
}
