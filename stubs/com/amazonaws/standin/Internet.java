// Stands in for the phone's way out to the internet, as the AWS SDK's clients meet it: each request
// that the SDK stand-ins send to the stand-in cloud (sign-in, credentials, Lambda, IoT) passes here
// first. The host takes the phone offline and back online; while it is offline a request fails as
// the SDK's HTTP client fails with no network. The phone's local Wi-Fi (an accessory's access point,
// its HTTP API on the home network) and the host's own calls to the cloud do not pass here.
package com.amazonaws.standin;

import com.amazonaws.AmazonClientException;

import java.net.UnknownHostException;

public final class Internet {
    private static volatile boolean phoneOnline = true;

    private Internet() {
    }

    public static void setPhoneOnline(boolean online) {
        phoneOnline = online;
    }

    public static boolean phoneOnline() {
        return phoneOnline;
    }

    /** A request from the phone to a service (e.g. "lambda"); while the phone is offline it cannot resolve the service's host. */
    public static void request(String service) {
        if (phoneOnline) return;
        String reason = "Unable to resolve host \"" + service + "." + CognitoService.REGION + ".amazonaws.com\": No address associated with hostname";
        throw new AmazonClientException("Unable to execute HTTP request: " + reason, new UnknownHostException(reason));
    }
}
