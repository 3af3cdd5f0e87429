package com.google.firebase.remoteconfig;

/**
 * Replacement for Firebase Remote Config (not served): developer mode is off.
 */
public class FirebaseRemoteConfigSettings {

    public boolean isDeveloperModeEnabled() {
        // Fixed false, unlike Firebase, which reports what its settings builder set.
        return false;
    }
}
