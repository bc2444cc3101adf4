/*
 * Keeps the app's current AWS environment in one static field, chosen from a fixed three-entry
 * table. Static accessors expose its Cognito IDs, IoT endpoint and function names, and they read
 * that field on every call. setSharedPreferences restores a saved choice and should run first,
 * because setAwsEnvironment saves the new name only once preferences are set. The class also
 * decodes a JSON Web Token's payload to read the user's sub claim, and it reads a login flag from
 * the top activity's preferences.
 */
package com.veltarix.onelink.core.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.veltarix.onelink.LifeCycleManager;
import com.veltarix.onelink.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

    public class AWSConstants {
        public static final String AWS_IOT_POLICY_NAME = "AppBasedPolicy";
        public static final String CERTIFICATE_ID = "default";
        public static final String KEYSTORE_NAME = "iot_keystore";
        public static final String KEYSTORE_PASSWORD = "password";

        // Predefined list of AWS environments
        private static AWSEnvironment[] environments = {
                // Production
                new AWSEnvironment.Builder("Production")
                        .cognitoUserPoolId("PRODUCTION_USER_POOL_ID")
                        .cognitoUserPoolClientId("PRODUCTION_USER_POOL_CLIENT_ID")
                        .cognitoUserPoolClientSecret("PRODUCTION_USER_POOL_CLIENT_SECRET")
                        .cognitoIdentityPoolId("PRODUCTION_IDENTITY_POOL_ID")
                        .iotEndpoint("production-iot.example")
                        .build(),
                // Development
                new AWSEnvironment.Builder("Development")
                        .cognitoUserPoolId("DEVELOPMENT_USER_POOL_ID")
                        .cognitoUserPoolClientId("DEVELOPMENT_USER_POOL_CLIENT_ID")
                        .cognitoUserPoolClientSecret("DEVELOPMENT_USER_POOL_CLIENT_SECRET")
                        .cognitoIdentityPoolId("DEVELOPMENT_IDENTITY_POOL_ID")
                        .iotEndpoint("development-iot.example")
                        .build(),
                // Staging
                new AWSEnvironment.Builder("Staging")
                        .cognitoUserPoolId("STAGING_USER_POOL_ID")
                        .cognitoUserPoolClientId("STAGING_USER_POOL_CLIENT_ID")
                        .cognitoUserPoolClientSecret("STAGING_USER_POOL_CLIENT_SECRET")
                        .cognitoIdentityPoolId("STAGING_IDENTITY_POOL_ID")
                        .iotEndpoint("staging-iot.example")
                        .build(),
        };

        /**
         * Only IOT_ENDPOINT_SHORT_VERSION reads this; it is separate from each environment's own
         * region, so changing one leaves the other as it was.
         */
        public static Regions AwsRegion = Regions.US_EAST_1;
        private static SharedPreferences sharedPreferences;
        /**
         * Every accessor below reads this field, and only setSharedPreferences and
         * setAwsEnvironment replace it.
         */
        private static AWSEnvironment awsEnvironment = environments[0]; // default is Production

        /**
         * A missing key yields the empty default, and an unknown name yields null from the lookup;
         * in both cases the current environment stays.
         */
        public static void setSharedPreferences(SharedPreferences sharedPreferences) {
            AWSConstants.sharedPreferences = sharedPreferences;
            String environmentName = sharedPreferences.getString("selectedEnvironment", "");
            if (!environmentName.isEmpty()) {
                AWSEnvironment environment = getEnvironmentByName(environmentName);
                if (environment != null) {
                    awsEnvironment = environment;
                }
            }
        }

        public static AWSEnvironment getAwsEnvironment() {
            return awsEnvironment;
        }

        public static void setAwsEnvironment(AWSEnvironment awsEnvironment) {
            // A null argument is ignored; apply writes the name in the background, while later
            // reads of the preferences see it at once.
            if (awsEnvironment != null) {
                AWSConstants.awsEnvironment = awsEnvironment;
                if (sharedPreferences != null)
                {
                    sharedPreferences.edit().putString("selectedEnvironment", awsEnvironment.getName()).apply();
                }
            }
        }

        /**
         * Scans the table by name, matching case exactly; it returns null when nothing matches,
         * including for a null name.
         */
        public static AWSEnvironment getEnvironmentByName(String name) {
            for (AWSEnvironment environment : environments) {
                if (environment.getName().equals(name)) {
                    return environment;
                }
            }

            return null;
        }

        /**
         * Builds a new list on each call, in table order: Production, Development, Staging.
         */
        public static List<String> getEnvironmentNames() {
            List<String> names = new ArrayList<>();
            for (AWSEnvironment environment : environments) {
                names.add(environment.getName());
            }
            return names;
        }

        public enum AWSConnectionState {
            notConnected, connecting, connected
        };

        public static boolean AWSLoginEnabled () {
            // Needs a current top activity; the flag defaults to true when the key was never
            // written.
            Context a = LifeCycleManager.getInstance().topActivity;
            SharedPreferences sharedPref = a.getSharedPreferences(a.getString(R.string.PREFERENCE_FILE_KEY), Context.MODE_PRIVATE);
            boolean awsLogin = sharedPref.getBoolean("awsLogin", true);
            return awsLogin;
        }

        /**
         * Like the other accessors, this reads the environment at call time, so a later
         * setAwsEnvironment changes what it returns.
         */
        public static String CognitoUserPoolClientId() {
            String CognitoUserPoolClientId = awsEnvironment.getCognitoUserPoolClientId();
            return CognitoUserPoolClientId;
        }

        public static String CognitoUserPoolClientSecret() {
            String CognitoUserPoolClientSecret = awsEnvironment.getCognitoUserPoolClientSecret();
            return CognitoUserPoolClientSecret;
        }

        public static String CognitoIdentityPoolId() {
            String CognitoIdentityPoolId = awsEnvironment.getCognitoIdentityPoolId();
            return CognitoIdentityPoolId;
        }

        public static String CognitoUserPoolId() {
            String CognitoUserPoolId = awsEnvironment.getCognitoUserPoolId();
            return CognitoUserPoolId;
        }

        public static String IOT_ENDPOINT() {
            String IOT_ENDPOINT = awsEnvironment.getIotEndpoint();
            return IOT_ENDPOINT;
        }

        public static String IOT_ENDPOINT_SHORT_VERSION() {
            // Region.getRegion(...) prints as its name, so the default US_EAST_1 gives
            // iot.us-east-1.amazonaws.com.
            String IOT_ENDPOINT = "iot." + Region.getRegion(AwsRegion) + ".amazonaws.com";
            return IOT_ENDPOINT;
        }

        public static String eventLog() {
            // The table sets none of the function names, so each environment returns the Builder's
            // default, such as onelink_event_history_get here.
            return awsEnvironment.getEventLog();
        }

        public static String getUserLambda() {
            return awsEnvironment.getGetUserLambda();
        }

        public static String userGet() {
            return awsEnvironment.getUserGet();
        }

        public static String updateCert() {
            return awsEnvironment.getUpdateCert();
        }

        public static String getDeviceList() {
            // This and the next five return the same name, so changing getUserLambda on an
            // environment changes all six.
            return getUserLambda();
        }

        public static String addDevice() {
            return getUserLambda();
        }

        public static String addSub() {
            return getUserLambda();
        }

        public static String removeDevice() {
            return getUserLambda();
        }

        public static String removeSub() {
            return getUserLambda();
        }

        public static String updateLambda() {
            return getUserLambda();
        }

        public static String getNamedUserId(String id_token) {
            // Yields null when the payload has no sub claim or cannot be decoded, since decode
            // then returns an empty map.
            Map<String, Object> decodedToken = decode(id_token);
            String namedUserID = (String) decodedToken.get("sub");

            return namedUserID;
        }

        private static Map<String, Object> decode(String encodedToken) {
            // The regex escapes the dot; a token splits into header, payload and signature, and
            // index 1 is the payload.
            String[] parts = encodedToken.split("\\.");
            if (parts.length == 0) {
                return new HashMap<>();
            }

            // A null from decodeJWTPart becomes an empty map, so callers never get null; when
            // decoding succeeds, the payload is decoded twice.
            Map<String, Object> retVal = decodeJWTPart(parts[1]) != null ? decodeJWTPart(parts[1]) : new HashMap<>();
            return retVal;
        }

        /**
         * Turns base64url text into standard Base64 by swapping the two URL-safe characters back
         * and restoring the padding that tokens omit.
         */
        private static byte[] base64UrlDecode(String input) {
            String result = input;
            result = result.replaceAll("-", "+");
            result = result.replaceAll("_", "/");

            // Pad with trailing '='s
            int byteCount = result.getBytes(Charset.forName("UTF-8")).length;  // get byte count
            // Rounds up to a multiple of four: a 10-byte segment needs ceil(10 / 4.0) * 4 = 12, so
            // two '=' are added, while 12 bytes get none.
            double requredByteCount = Math.ceil(byteCount / 4.0) * 4;
            int padding = (int) requredByteCount - byteCount;
            if (padding > 0) {
                String padChar = StringUtils.rightPad("", padding, "=");
                result += padChar;
            }

            byte[] retData = Base64.decode(result, Base64.DEFAULT);
            return retData;
        }

        /**
         * Gson reads JSON numbers into a Map<String, Object> as Double values; invalid JSON is
         * printed and yields null.
         */
        private static Map<String, Object> decodeJWTPart(String jwtBody) {
            Map<String, Object> retVal;
            byte[] bodyData = base64UrlDecode(jwtBody);
            if (bodyData != null) {
                Gson gson = new Gson();

                try {
                    String stringVal = new String(bodyData, "UTF-8");
                    retVal = gson.fromJson(stringVal, new TypeToken<Map<String, Object>>() {
                    }.getType());
                    return retVal;
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

            }

            return null;
        }
    }
