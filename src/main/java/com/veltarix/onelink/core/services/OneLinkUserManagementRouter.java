/*
 * Builds the HTTP requests of the account service as OkHttp Request objects. asRequest reads the
 * current user and the verification key from the UserManager singleton at the moment it is called.
 * Those fields are added to the base JSON body and posted to the users path.
 */
package com.veltarix.onelink.core.services;

import com.veltarix.onelink.Managers.UserManager;
import com.veltarix.onelink.core.models.User;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Requests of the account service, each built fresh from the signed-in user's state when it is
 * sent.
 */
public enum OneLinkUserManagementRouter {
    /**
     * Confirms the current user's email with the key from the verification mail:
     * POST users() with the base coder plus "email" and "verification_key".
     */
    verifyEmail;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public Request asRequest() {
        // verifyEmail shares the default branch, so every constant, including any added later
        // without its own case, builds this same request.
        switch (this) {
            case verifyEmail:
            default:
                UserManager userManager = UserManager.getInstance();
                User user = userManager.currentUser;
                JSONObject body = OneLinkNetworkServices.createOneLinkBaseCoder();
                try {
                    // With no current user, the email is null. JSONObject.put with a null value
                    // removes the name, so the body then has no "email" field; the same holds for
                    // a null key.
                    body.put("email", user != null ? user.email : null);
                    body.put("verification_key", userManager.emailVerificationKey);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new Request.Builder()
                        .url(ServiceConstants.Paths.users())
                        .addHeader("Content-type", "application/json")
                        .post(RequestBody.create(JSON, body.toString()))
                        .build();
        }
    }
}
