// Stands in for com.amazonaws.services.iot.AWSIotClient of the AWS Android SDK
// (aws-android-sdk-iot): the AWS IoT control plane (certificates and policies), here
// com.amazonaws.standin.IotCloud, called with the caller's identity-pool credentials.
package com.amazonaws.services.iot;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.services.iot.model.AttachPrincipalPolicyRequest;
import com.amazonaws.services.iot.model.CreateKeysAndCertificateRequest;
import com.amazonaws.services.iot.model.CreateKeysAndCertificateResult;
import com.amazonaws.services.iot.model.KeyPair;
import com.amazonaws.standin.CognitoService;
import com.amazonaws.standin.Internet;
import com.amazonaws.standin.IotCloud;

public class AWSIotClient {
    private final AWSCredentialsProvider credentialsProvider;

    public AWSIotClient(AWSCredentialsProvider credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
    }

    public void setRegion(Region region) {
        // One region only: the stand-in cloud lives in CognitoService.REGION.
    }

    public CreateKeysAndCertificateResult createKeysAndCertificate(CreateKeysAndCertificateRequest request) {
        Internet.request("iot");
        CognitoService.checkCredentials(credentialsProvider, "AWSIot");
        String[] made = IotCloud.createKeysAndCertificate(Boolean.TRUE.equals(request.getSetAsActive()));
        return new CreateKeysAndCertificateResult(made[1], made[2], new KeyPair(made[3]));
    }

    public void attachPrincipalPolicy(AttachPrincipalPolicyRequest request) {
        Internet.request("iot");
        CognitoService.checkCredentials(credentialsProvider, "AWSIot");
        IotCloud.attachPrincipalPolicy(request.getPolicyName(), request.getPrincipal());
    }
}
