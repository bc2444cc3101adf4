// Stands in for com.google.firebase.provider.FirebaseInitProvider of Firebase (firebase-common):
// the content provider, declared in the app's manifest, that sets Firebase up when the app's
// process starts and lets the instance id make this install's push token.
package com.google.firebase.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseInitProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        FirebaseApp.initializeApp(getContext());
        new Thread(() -> FirebaseInstanceId.getInstance().getToken(), "firebase-iid").start();
        return false;
    }

    // The provider serves no data.

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
