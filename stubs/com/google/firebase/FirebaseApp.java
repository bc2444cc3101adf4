// Stands in for com.google.firebase.FirebaseApp of Firebase (firebase-common): holds the app's
// context for the other Firebase stand-ins. FirebaseInitProvider sets it up when the app starts.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Kept for the process; a new application object (a new process) gets a new one. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        FirebaseApp app = new FirebaseApp(context);
        // Another application context replaces the kept app here; Firebase returns the existing
        // default app, or null when no FirebaseOptions resources exist.
        if (instance == null || instance.context != app.context) instance = app;
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                    + "Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
