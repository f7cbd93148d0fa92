package com.taplytics.sdk;

import org.json.JSONObject;

/** Lets tests set what the Taplytics stand-in answers. */
public final class TaplyticsTestAccess {

    public static void setFlag(String key, boolean enabled) {
        Taplytics.setFeatureFlag(key, enabled);
    }

    public static void setVariable(String name, Object value) {
        Taplytics.setVariable(name, value);
    }

    /** The attributes last sent with setUserAttributes, or null. */
    public static JSONObject userAttributes() {
        return Taplytics.userAttributes;
    }

    public static void reset() {
        Taplytics.featureFlags.clear();
        Taplytics.variables.clear();
        Taplytics.userAttributes = null;
    }
}
