// Stands in for com.amazonaws.services.lambda.AWSLambdaClient of the AWS Android SDK
// (aws-android-sdk-lambda): invokes the cloud's functions, here those of
// com.amazonaws.standin.DeviceCloud, with the caller's identity-pool credentials.
package com.amazonaws.services.lambda;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.services.lambda.model.InvokeRequest;
import com.amazonaws.services.lambda.model.InvokeResult;
import com.amazonaws.services.lambda.model.LogType;
import com.amazonaws.standin.CognitoService;
import com.amazonaws.standin.DeviceCloud;
import com.amazonaws.standin.Internet;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

public class AWSLambdaClient {
    private final AWSCredentialsProvider credentialsProvider;

    public AWSLambdaClient(AWSCredentialsProvider credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
    }

    /** Runs the function synchronously; a failing function gives FunctionError "Unhandled" and an error payload. */
    public InvokeResult invoke(InvokeRequest request) {
        Internet.request("lambda");
        if (credentialsProvider == null) throw new AmazonClientException("Unable to load AWS credentials from any provider in the chain");
        CognitoService.checkCredentials(credentialsProvider, "AWSLambda");
        String requestId = UUID.randomUUID().toString();
        String payload = "";
        if (request.getPayload() != null) {
            ByteBuffer in = request.getPayload().duplicate();
            byte[] bytes = new byte[in.remaining()];
            in.get(bytes);
            payload = new String(bytes, StandardCharsets.UTF_8);
        }
        String answer;
        String error = null;
        try {
            answer = DeviceCloud.invoke(request.getFunctionName(), payload);
        } catch (IllegalArgumentException e) {
            throw new AmazonServiceException(e.getMessage(), "AWSLambda");
        } catch (JSONException | RuntimeException e) {
            error = "Unhandled";
            answer = "{\"errorMessage\":" + JSONObject.quote(e.getMessage()) + ",\"errorType\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        String log = null;
        if (request.getLogType() == LogType.Tail) {
            // The tail log holds only START, any error and END; Lambda's also carries the
            // function's output and a REPORT line.
            String text = "START RequestId: " + requestId + "\n" + (error != null ? answer + "\n" : "") + "END RequestId: " + requestId + "\n";
            log = Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
        }
        return new InvokeResult(200, error, log, ByteBuffer.wrap(answer.getBytes(StandardCharsets.UTF_8)));
    }
}
