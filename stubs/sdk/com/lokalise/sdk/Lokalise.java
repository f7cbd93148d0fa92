// Stand-in for the Lokalise SDK: no over-the-air translations; the app's own string resources apply.
package com.lokalise.sdk;

import android.content.Context;
import android.util.Log;

public class Lokalise {

    private static final String TAG = "Lokalise";

    public static void init(Context context, String sdkToken, String projectId) {
        Log.d(TAG, "init");
    }

    public static void setPreRelease(boolean preRelease) {
    }

    public static void updateTranslations() {
    }
}
