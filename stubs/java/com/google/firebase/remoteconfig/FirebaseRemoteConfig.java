// Stand-in for Firebase Remote Config (old API): defaults from an XML resource; a fetch gets the values a test
// put on the stand-in server (setServerValue), activateFetched makes them active; reads fall back to the defaults.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final Map<String, String> server = new HashMap<>();
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;
    private long fetchTime;
    /**
     * These settings are stored but never read, so developer mode does not change how fetch
     * caches, whereas Firebase's developer mode relaxes its fetch throttling.
     */
    private FirebaseRemoteConfigSettings settings;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Test only: the stand-in server answers the next fetch with this value. */
    public static synchronized void setServerValue(String key, String value) {
        server.put(key, value);
    }

    public synchronized void setDefaults(int resourceId) {
        try (XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId)) {
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "key".equals(parser.getName())) {
                    key = parser.nextText();
                } else if (event == XmlPullParser.START_TAG && "value".equals(parser.getName())) {
                    value = parser.nextText();
                } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName()) && key != null) {
                    defaults.put(key, value == null ? "" : value);
                    key = null;
                    value = null;
                }
            }
        } catch (Exception e) {
            Log.e("FirebaseRemoteConfig", "Could not read the defaults resource " + resourceId, e);
        }
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /** Within cacheExpirationSeconds of the last fetch the cached result stands; otherwise the server is asked. */
    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        long now = System.currentTimeMillis();
        if (fetchTime == 0 || now - fetchTime >= cacheExpirationSeconds * 1000) {
            synchronized (FirebaseRemoteConfig.class) {
                fetched = new HashMap<>(server);
            }
            fetchTime = now;
        }
        // The task is already complete and successful; Firebase's completes after a network round
        // trip and can fail, for example when throttled.
        return Tasks.forResult(null);
    }

    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active.putAll(fetched);
        fetched = null;
        return true;
    }

    public boolean getBoolean(String key) {
        return getString(key).toLowerCase().matches("1|true|t|yes|y|on");
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public synchronized String getString(String key) {
        String value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return value == null ? "" : value;
    }
}
