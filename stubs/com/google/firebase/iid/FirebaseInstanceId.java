// Stands in for com.google.firebase.iid.FirebaseInstanceId of Firebase (firebase-iid): this
// install's push token. It is made once and kept in the app's preferences for the life of the
// install; when it is made, the app's FirebaseInstanceIdService is told (onTokenRefresh).
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    static final String TOKEN_REFRESH_ACTION = "com.google.firebase.INSTANCE_ID_EVENT";
    private static final String TOKEN_KEY = "|T|token";
    private static FirebaseInstanceId instance;
    private final Context context;
    private final SharedPreferences prefs;

    private FirebaseInstanceId(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseInstanceId getInstance() {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        if (instance == null || instance.context != context) instance = new FirebaseInstanceId(context);
        return instance;
    }

    /** The install's token, made on first use. */
    public String getToken() {
        // Here the token is made on the first call and returned at once; Firebase's getToken
        // returns null until a token has been fetched in the background.
        String token;
        synchronized (this) {
            token = prefs.getString(TOKEN_KEY, null);
            if (token != null) return token;
            SecureRandom random = new SecureRandom();
            byte[] id = new byte[8];
            byte[] secret = new byte[100];
            random.nextBytes(id);
            random.nextBytes(secret);
            int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
            token = Base64.encodeToString(id, flags).substring(0, 11) + ":APA91b" + Base64.encodeToString(secret, flags);
            prefs.edit().putString(TOKEN_KEY, token).commit();
        }
        try {
            context.startService(new Intent(TOKEN_REFRESH_ACTION).setPackage(context.getPackageName()));
        } catch (RuntimeException e) {
            // The app is in the background and may not start services; the token stays readable.
        }
        return token;
    }
}
