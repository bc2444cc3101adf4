// Stands in for com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser of the AWS
// Android SDK (aws-android-sdk-cognitoidentityprovider): sign-in with cached and refreshed tokens,
// sign-out, password reset and verification resend for one user of the pool.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import android.os.Handler;
import android.os.Looper;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.VerificationHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens.CognitoAccessToken;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens.CognitoIdToken;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens.CognitoRefreshToken;
import com.amazonaws.standin.CognitoService;
import com.amazonaws.standin.Internet;

public class CognitoUser {
    private final CognitoUserPool pool;
    private final String userId;

    CognitoUser(CognitoUserPool pool, String userId) {
        this.pool = pool;
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    /** On the calling thread: the cached session, refreshed if needed, or a sign-in with the details the handler gives. */
    public void getSession(AuthenticationHandler callback) {
        findSession(callback, false);
    }

    /** As getSession, on a worker thread, with the callbacks on the main thread. */
    public void getSessionInBackground(final AuthenticationHandler callback) {
        new Thread(() -> findSession(callback, true)).start();
    }

    private void findSession(final AuthenticationHandler callback, final boolean background) {
        final CognitoUserSession cached = cachedSession();
        if (cached != null) {
            deliver(background, () -> callback.onSuccess(cached, null));
            return;
        }
        final AuthenticationContinuation continuation = new AuthenticationContinuation(details -> {
            Runnable signIn = () -> {
                try {
                    CognitoUserSession session = signIn(details);
                    // The second onSuccess argument, the new device, is always null in this stub;
                    // the SDK passes a CognitoDevice when device tracking gives one.
                    deliver(background, () -> callback.onSuccess(session, null));
                } catch (Exception e) {
                    deliver(background, () -> callback.onFailure(e));
                }
            };
            if (background) new Thread(signIn).start(); else signIn.run();
        });
        deliver(background, () -> callback.getAuthenticationDetails(continuation, userId));
    }

    private CognitoUserSession signIn(AuthenticationDetails details) {
        if (details == null) throw new AmazonClientException("Authentication details are required");
        Internet.request("cognito-idp");
        // This stub never stops for MFA or a custom challenge; the SDK calls the handler's
        // getMFACode or authenticationChallenge when the pool asks for one.
        String[] tokens = CognitoService.initiateAuth(pool.userPoolId, pool.clientId, details.getUserId(), details.getPassword());
        pool.cache.edit().putString(pool.lastAuthUserKey(), userId).apply();
        return cache(tokens);
    }

    private CognitoUserSession cachedSession() {
        if (userId == null) return null;
        String id = pool.cache.getString(key("idToken"), null);
        String access = pool.cache.getString(key("accessToken"), null);
        String refresh = pool.cache.getString(key("refreshToken"), null);
        if (id == null || access == null || refresh == null) return null;
        CognitoUserSession session = new CognitoUserSession(new CognitoIdToken(id), new CognitoAccessToken(access), new CognitoRefreshToken(refresh));
        if (session.isValid()) return session;
        try {
            Internet.request("cognito-idp");
            return cache(CognitoService.refresh(pool.userPoolId, pool.clientId, refresh));
        } catch (RuntimeException e) {
            clearTokens();
            return null;
        }
    }

    private CognitoUserSession cache(String[] tokens) {
        pool.cache.edit().putString(key("idToken"), tokens[0]).putString(key("accessToken"), tokens[1])
                .putString(key("refreshToken"), tokens[2]).apply();
        return new CognitoUserSession(new CognitoIdToken(tokens[0]), new CognitoAccessToken(tokens[1]), new CognitoRefreshToken(tokens[2]));
    }

    /** Forgets this user's tokens on this install. */
    public void signOut() {
        clearTokens();
        if (userId != null && userId.equals(pool.cache.getString(pool.lastAuthUserKey(), null))) {
            pool.cache.edit().remove(pool.lastAuthUserKey()).apply();
        }
    }

    private void clearTokens() {
        pool.cache.edit().remove(key("idToken")).remove(key("accessToken")).remove(key("refreshToken")).apply();
    }

    /** On the calling thread: mails a reset code and tells the handler. */
    public void forgotPassword(ForgotPasswordHandler callback) {
        try {
            Internet.request("cognito-idp");
            CognitoService.forgotPassword(pool.userPoolId, userId);
        } catch (Exception e) {
            callback.onFailure(e);
            return;
        }
        callback.getResetCode(new ForgotPasswordContinuation());
    }

    /** On the calling thread: sets the new password if the mailed reset code matches. */
    public void confirmPassword(String verificationCode, String newPassword, ForgotPasswordHandler callback) {
        try {
            Internet.request("cognito-idp");
            CognitoService.confirmForgotPassword(pool.userPoolId, userId, verificationCode, newPassword);
        } catch (Exception e) {
            callback.onFailure(e);
            return;
        }
        callback.onSuccess();
    }

    /** On the calling thread: mails a new verification link. */
    public void resendConfirmationCode(VerificationHandler callback) {
        try {
            Internet.request("cognito-idp");
            CognitoService.resendConfirmationCode(pool.userPoolId, pool.clientId, userId);
        } catch (Exception e) {
            callback.onFailure(e);
            return;
        }
        // The delivery details are empty here; the SDK's carry the destination, delivery medium
        // and attribute name that the service reported.
        callback.onSuccess(new CognitoUserCodeDeliveryDetails());
    }

    private String key(String token) {
        return "CognitoIdentityProvider." + pool.clientId + "." + userId + "." + token;
    }

    private void deliver(boolean background, Runnable r) {
        if (background) new Handler(Looper.getMainLooper()).post(r); else r.run();
    }
}
