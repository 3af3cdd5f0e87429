/*
 * Built fluently with with, then onUpdateNeeded, then check. check reads three remote config
 * strings and calls the listener with the store URL when an update is required and the required
 * version differs from the installed versionName.
 */
package com.prinetec.phototouchpass_hi.other;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Asks for an update when remote config requires one and the app's version differs from the
 * required version.
 */
public class ForceUpdateChecker {

    /**
     * Read as a string. Only "true" in any letter case counts, because Boolean.parseBoolean turns
     * anything else, an empty value included, into false.
     */
    public static final String KEY_UPDATE_REQUIRED = "force_update_required";
    public static final String KEY_CURRENT_VERSION = "force_update_current_version";
    public static final String KEY_UPDATE_URL = "force_update_store_url";

    private final Context context;
    private OnUpdateNeededListener onUpdateNeededListener;

    public interface OnUpdateNeededListener {
        void onUpdateNeeded(String updateUrl);
    }

    private ForceUpdateChecker(Context context) {
        this.context = context;
    }

    public static ForceUpdateChecker with(Context context) {
        return new ForceUpdateChecker(context);
    }

    public ForceUpdateChecker onUpdateNeeded(OnUpdateNeededListener onUpdateNeededListener) {
        this.onUpdateNeededListener = onUpdateNeededListener;
        return this;
    }

    public void check() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // All three conditions must hold. The last test shows it: required true with version 1.0,
        // equal to the app's, asks nothing, while required true with 1.1 asks. Without a listener,
        // check does nothing.
        if (Boolean.parseBoolean(remoteConfig.getString(KEY_UPDATE_REQUIRED))
                && !TextUtils.equals(remoteConfig.getString(KEY_CURRENT_VERSION), getAppVersion())
                && onUpdateNeededListener != null) {
            onUpdateNeededListener.onUpdateNeeded(remoteConfig.getString(KEY_UPDATE_URL));
        }
    }

    private String getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty version matches only an empty configured version, so after a failed lookup
            // an update is still asked whenever one is required and a version is set.
            return "";
        }
    }
}
