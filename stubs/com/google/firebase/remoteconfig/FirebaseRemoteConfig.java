package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Replacement for Firebase Remote Config (not served, and its server can't be had): the values
 * are the defaults, read from the app's defaults XML; no remote values exist, so a fetch finishes
 * with nothing new.
 */
public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    /** The application context, handed in by FirebaseInitProvider at start. */
    static Context context;

    private final Map<String, Object> defaults = new HashMap<>();

    /**
     * Needs no FirebaseApp, unlike the library, which throws when no default app was initialized.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Reads a defaults XML: defaultsMap / entry / key and value. */
    public void setDefaults(int resourceId) {
        Map<String, Object> values = new HashMap<>();
        XmlResourceParser parser = context.getResources().getXml(resourceId);
        try {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        values.put(key, value == null ? "" : value);
                        key = value = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            Log.e("FirebaseRemoteConfig", "could not read the defaults", e);
        } finally {
            parser.close();
        }
        setDefaults(values);
    }

    /** Replaces the defaults. */
    public void setDefaults(Map<String, Object> values) {
        defaults.clear();
        defaults.putAll(values);
    }

    /** The value of a key, "" when it has none. */
    public String getString(String key) {
        Object value = defaults.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        // Unlike the library, no server is reached: the task completes at once with a null result,
        // and the expiration is ignored.
        return Tasks.forResult(null);
    }

    /** Nothing was fetched, so nothing is activated. */
    public boolean activateFetched() {
        return false;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo();
    }
}
