// Stands in for com.amazonaws.auth.CognitoCachingCredentialsProvider of the AWS Android SDK
// (aws-android-sdk-core): temporary credentials from a Cognito identity pool, for a guest or for
// the user whose pool token is set with setLogins. The identity id is kept in the app's
// preferences, as the SDK does.
package com.amazonaws.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazonaws.regions.Regions;
import com.amazonaws.standin.CognitoService;
import com.amazonaws.standin.Internet;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CognitoCachingCredentialsProvider implements AWSCredentialsProvider {
    private static final long REFRESH_MARGIN = 60 * 1000L;
    private final String identityPoolId;
    private final SharedPreferences prefs;
    private Map<String, String> logins = new HashMap<>();
    /**
     * Credentials are held only in memory here, so a new provider always calls the service; the
     * SDK also caches them in preferences and reads them back.
     */
    private BasicSessionCredentials credentials;
    private Date expiration;

    /**
     * The region goes unused in this stub; the SDK sends its requests to that region's Cognito
     * endpoints.
     */
    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
        this.identityPoolId = identityPoolId;
        this.prefs = context.getSharedPreferences("com.amazonaws.android.auth", Context.MODE_PRIVATE);
    }

    /** The cached credentials, fetched again when they are missing or about to expire. */
    @Override
    public synchronized AWSCredentials getCredentials() {
        if (credentials == null || expiration.getTime() - System.currentTimeMillis() < REFRESH_MARGIN) refresh();
        return credentials;
    }

    /** Asks the identity pool for new credentials; a rejected login token throws NotAuthorizedException. */
    @Override
    public synchronized void refresh() {
        Internet.request("cognito-identity");
        String idKey = identityPoolId + ".identityId";
        CognitoService.Credentials c = CognitoService.getCredentials(identityPoolId, prefs.getString(idKey, null), logins);
        prefs.edit().putString(idKey, c.identityId).apply();
        credentials = new BasicSessionCredentials(c.accessKeyId);
        expiration = c.expiration;
    }

    /** (The SDK spells it this way.) Null until credentials have been fetched. */
    public synchronized Date getSessionCredentitalsExpiration() {
        return expiration;
    }

    public synchronized void setLogins(Map<String, String> logins) {
        this.logins = logins == null ? new HashMap<String, String>() : new HashMap<>(logins);
        clearCredentials();
    }

    public synchronized void clearCredentials() {
        credentials = null;
        expiration = null;
    }
}
