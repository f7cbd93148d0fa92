package com.taplytics.sdk;

/** Lets tests set what the Taplytics stand-in answers. */
public final class TaplyticsTestAccess {

    public static void setFlag(String key, boolean enabled) {
        Taplytics.setFeatureFlag(key, enabled);
    }

    public static void setVariable(String name, Object value) {
        Taplytics.setVariable(name, value);
    }

    public static void reset() {
        Taplytics.featureFlags.clear();
        Taplytics.variables.clear();
    }
}
