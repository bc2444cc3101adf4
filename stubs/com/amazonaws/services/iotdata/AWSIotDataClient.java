// Stands in for com.amazonaws.services.iotdata.AWSIotDataClient of the AWS Android SDK
// (aws-android-sdk-iot): the HTTP client of the device shadow service
// (com.amazonaws.standin.IotCloud), called with the caller's identity-pool credentials. An accepted
// update is also published on the thing's MQTT shadow topics, as AWS IoT does.
package com.amazonaws.services.iotdata;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.services.iotdata.model.GetThingShadowRequest;
import com.amazonaws.services.iotdata.model.GetThingShadowResult;
import com.amazonaws.services.iotdata.model.UpdateThingShadowRequest;
import com.amazonaws.services.iotdata.model.UpdateThingShadowResult;
import com.amazonaws.standin.CognitoService;
import com.amazonaws.standin.IotCloud;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class AWSIotDataClient {
    private final AWSCredentialsProvider credentialsProvider;

    public AWSIotDataClient(AWSCredentialsProvider credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
    }

    public void setEndpoint(String endpoint) {
        // One shadow service only: requests reach IotCloud whatever the endpoint.
    }

    public UpdateThingShadowResult updateThingShadow(UpdateThingShadowRequest request) {
        checkCredentials();
        ByteBuffer in = request.getPayload().duplicate();
        byte[] bytes = new byte[in.remaining()];
        in.get(bytes);
        String accepted = IotCloud.updateShadow(request.getThingName(), new String(bytes, StandardCharsets.UTF_8));
        return new UpdateThingShadowResult(ByteBuffer.wrap(accepted.getBytes(StandardCharsets.UTF_8)));
    }

    public GetThingShadowResult getThingShadow(GetThingShadowRequest request) {
        checkCredentials();
        String document = IotCloud.getShadow(request.getThingName());
        return new GetThingShadowResult(ByteBuffer.wrap(document.getBytes(StandardCharsets.UTF_8)));
    }

    private void checkCredentials() {
        AWSCredentials credentials = credentialsProvider == null ? null : credentialsProvider.getCredentials();
        if (credentials == null || !CognitoService.credentialsValid(credentials.getAWSAccessKeyId())) {
            throw new AmazonServiceException("The security token included in the request is invalid.", "AWSIotData");
        }
    }
}
