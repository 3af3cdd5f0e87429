package com.google.firebase.remoteconfig;

/**
 * Replacement for Firebase Remote Config (not served): the settings in force.
 */
public class FirebaseRemoteConfigInfo {

    public FirebaseRemoteConfigSettings getConfigSettings() {
        // Always a new default settings object, unlike Firebase, which returns the settings last
        // applied.
        return new FirebaseRemoteConfigSettings();
    }
}
