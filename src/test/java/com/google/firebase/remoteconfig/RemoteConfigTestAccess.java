package com.google.firebase.remoteconfig;

/** Lets tests play the Remote Config server. */
public final class RemoteConfigTestAccess {

    public static void setFetched(String key, String value) {
        FirebaseRemoteConfig.fetched.put(key, value);
    }

    public static void reset() {
        FirebaseRemoteConfig.fetched.clear();
    }
}
