package com.google.firebase.remoteconfig;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Replacement for Firebase's start-up provider (not served): as the real SDK does, a provider in
 * the manifest hands the application context to remote config before the app's code runs. It
 * serves no data.
 */
public class FirebaseInitProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Unlike the real provider, no FirebaseApp is set up; only the context is kept for
        // FirebaseRemoteConfig.setDefaults(int).
        FirebaseRemoteConfig.context = getContext().getApplicationContext();
        return false;
    }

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
