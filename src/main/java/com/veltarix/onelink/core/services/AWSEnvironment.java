/*
 * Describes one AWS deployment: its name, region, Cognito pool and client IDs, IoT endpoint and
 * four function names. Instances come only from the nested Builder. Each of its setters stores one
 * value and returns the builder for chaining, and build copies the values into a new object. No
 * setters exist on the environment itself, so it is fixed once built.
 */
package com.veltarix.onelink.core.services;

import com.amazonaws.regions.Regions;

public class AWSEnvironment {
    private final String name;
    private final Regions region;
    private final String cognitoUserPoolId;
    private final String cognitoUserPoolClientId;
    private final String cognitoUserPoolClientSecret;
    private final String cognitoIdentityPoolId;
    private final String iotEndpoint;
    /**
     * These four fields are not final, yet no method assigns them after construction.
     */
    private String eventLog;
    private String getUserLambda;
    private String userGet;
    private String updateCert;

    /**
     * Private, so callers must go through Builder; the arguments arrive in the order build passes
     * them, and swapping two adjacent String arguments there would mix up values without any
     * compile error.
     */
    private AWSEnvironment(String name, Regions region, String cognitoUserPoolId, String cognitoUserPoolClientId,
                           String cognitoUserPoolClientSecret, String cognitoIdentityPoolId, String iotEndpoint,
                           String eventLog, String getUserLambda, String userGet, String updateCert) {
        this.name = name;
        this.region = region;
        this.cognitoUserPoolId = cognitoUserPoolId;
        this.cognitoUserPoolClientId = cognitoUserPoolClientId;
        this.cognitoUserPoolClientSecret = cognitoUserPoolClientSecret;
        this.cognitoIdentityPoolId = cognitoIdentityPoolId;
        this.iotEndpoint = iotEndpoint;
        this.eventLog = eventLog;
        this.getUserLambda = getUserLambda;
        this.userGet = userGet;
        this.updateCert = updateCert;
    }

    public String getName() {
        return name;
    }

    public Regions getRegion() {
        return region;
    }

    public String getCognitoUserPoolId() {
        return cognitoUserPoolId;
    }

    public String getCognitoUserPoolClientId() {
        return cognitoUserPoolClientId;
    }

    public String getCognitoUserPoolClientSecret() {
        return cognitoUserPoolClientSecret;
    }

    public String getCognitoIdentityPoolId() {
        return cognitoIdentityPoolId;
    }

    public String getIotEndpoint() {
        return iotEndpoint;
    }

    public String getEventLog() {
        return eventLog;
    }

    public String getGetUserLambda() {
        return getUserLambda;
    }

    public String getUserGet() {
        return userGet;
    }

    public String getUpdateCert() {
        return updateCert;
    }

    public static class Builder {
        private final String name;
        /**
         * These defaults apply when a setter is not called: region US_EAST_1 here and the four
         * function names below; the Cognito and endpoint fields have no default and stay null.
         */
        private Regions region = Regions.US_EAST_1;
        private String cognitoUserPoolId;
        private String cognitoUserPoolClientId;
        private String cognitoUserPoolClientSecret;
        private String cognitoIdentityPoolId;
        private String iotEndpoint;
        /**
         * These four names are shared by every environment built without overriding them, as all
         * three in AWSConstants are.
         */
        private String eventLog = "onelink_event_history_get";
        private String getUserLambda = "onelink_user";
        private String userGet = "onelink_user_get";
        private String updateCert = "onelink_update_cert";

        /**
         * The name is the only required value, and it is what AWSConstants matches when looking
         * environments up.
         */
        public Builder(String name) {
            this.name = name;
        }

        /**
         * A setter called twice keeps the last value, since each one simply overwrites its field.
         */
        public Builder region(Regions region) {
            this.region = region;
            return this;
        }

        public Builder cognitoUserPoolId(String cognitoUserPoolId) {
            this.cognitoUserPoolId = cognitoUserPoolId;
            return this;
        }

        public Builder cognitoUserPoolClientId(String cognitoUserPoolClientId) {
            this.cognitoUserPoolClientId = cognitoUserPoolClientId;
            return this;
        }

        public Builder cognitoUserPoolClientSecret(String cognitoUserPoolClientSecret) {
            this.cognitoUserPoolClientSecret = cognitoUserPoolClientSecret;
            return this;
        }

        public Builder cognitoIdentityPoolId(String cognitoIdentityPoolId) {
            this.cognitoIdentityPoolId = cognitoIdentityPoolId;
            return this;
        }

        public Builder iotEndpoint(String iotEndpoint) {
            this.iotEndpoint = iotEndpoint;
            return this;
        }

        public Builder eventLog(String eventLog) {
            this.eventLog = eventLog;
            return this;
        }

        public Builder getUserLambda(String getUserLambda) {
            this.getUserLambda = getUserLambda;
            return this;
        }

        public Builder userGet(String userGet) {
            this.userGet = userGet;
            return this;
        }

        public Builder updateCert(String updateCert) {
            this.updateCert = updateCert;
            return this;
        }

        public AWSEnvironment build() {
            // Each call makes a new environment from the builder's current values, so one builder
            // can produce several, and later setter calls don't affect the ones already built.
            return new AWSEnvironment(name, region, cognitoUserPoolId, cognitoUserPoolClientId, cognitoUserPoolClientSecret,
                    cognitoIdentityPoolId, iotEndpoint, eventLog, getUserLambda, userGet, updateCert);
        }
    }
}
