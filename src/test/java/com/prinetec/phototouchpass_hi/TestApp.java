/*
 * Brings the test application to the state a device gives before app code runs. Every manifest
 * provider is created first, then the native library folder is set, and only then does the normal
 * start run.
 */
package com.prinetec.phototouchpass_hi;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * The host's part under Robolectric: a device fills nativeLibraryDir at install, Robolectric
 * leaves it null, and Fresco's SoLoader needs a folder there. Android also creates the manifest's
 * content providers before the application starts; Robolectric does not.
 */
public class TestApp extends Application {

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate() {
        try {
            for (ProviderInfo info : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                // Each provider is built from its manifest entry and created with that info; any
                // failure here stops the start with IllegalStateException.
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(info.name)).create(info);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        File libs = new File(getCacheDir(), "lib");
        libs.mkdirs();
        getApplicationInfo().nativeLibraryDir = libs.getPath();
        super.onCreate();
    }
}
