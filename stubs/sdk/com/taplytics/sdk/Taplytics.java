// Stand-in for the Taplytics SDK: every feature flag answers off and events only go to the log.
// Test hooks (package-private, reachable from tests in package com.taplytics.sdk):
// setFeatureFlag(name, enabled) and setVariable(name, value) (a null value clears it); userAttributes
// keeps the last attributes sent.
package com.taplytics.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Taplytics {

    private static final String TAG = "Taplytics";

    static final Map<String, Boolean> featureFlags = new HashMap<>();
    static final Map<String, Object> variables = new HashMap<>();
    static JSONObject userAttributes;

    public static void startTaplytics(Context context, String apiKey) {
        Log.d(TAG, "startTaplytics");
    }

    public static void logEvent(String eventName) {
        logEvent(eventName, null, null);
    }

    public static void logEvent(String eventName, Number value, JSONObject metaData) {
        Log.d(TAG, "logEvent " + eventName + " " + metaData);
    }

    public static void setUserAttributes(JSONObject attributes) {
        Log.d(TAG, "setUserAttributes " + attributes);
        userAttributes = attributes;
    }

    public static boolean featureFlagEnabled(String key) {
        Boolean enabled = featureFlags.get(key);
        return enabled != null && enabled;
    }

    static void setFeatureFlag(String key, boolean enabled) {
        featureFlags.put(key, enabled);
    }

    static void setVariable(String name, Object value) {
        if (value == null) {
            variables.remove(name);
        } else {
            variables.put(name, value);
        }
    }
}
