// Stand-in for Firebase Remote Config: nothing is fetched; values come from the defaults XML given to
// setDefaultsAsync (<defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>),
// read through the application's context (no FirebaseApp is needed, as none is started here). A missing key answers "" / 0.
package com.google.firebase.remoteconfig;

import android.app.AppGlobals;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private final Map<String, String> defaults = new HashMap<>();
    /** Values the Remote Config server would send; only code in this package (tests) sets them. */
    static final Map<String, String> fetched = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> read = new HashMap<>();
        try (XmlResourceParser parser = AppGlobals.getInitialApplication()
                .getResources().getXml(resourceId)) {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                    if ("entry".equals(parser.getName())) {
                        if (key != null) {
                            // An entry without a value is stored as "" here; Remote Config skips
                            // such an entry with a warning.
                            read.put(key, value == null ? "" : value);
                        }
                        key = null;
                        value = null;
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e("FirebaseRemoteConfig", "Unable to read the defaults", e);
        }
        synchronized (defaults) {
            defaults.clear();
            defaults.putAll(read);
        }
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        // No server: only values set in this package are activated.
        return Tasks.forResult(!fetched.isEmpty());
    }

    public String getString(String key) {
        synchronized (defaults) {
            // Values put in fetched answer at once, with no fetchAndActivate call needed, whereas
            // Remote Config serves fetched values only after they are activated.
            String value = fetched.containsKey(key) ? fetched.get(key) : defaults.get(key);
            return value == null ? "" : value;
        }
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
