// Stand-in for the New Relic agent: starting does nothing and handled exceptions only go to the log.
package com.newrelic.agent.android;

import android.content.Context;
import android.util.Log;

public class NewRelic {

    private static final String TAG = "NewRelic";

    private NewRelic() {
    }

    public static NewRelic withApplicationToken(String token) {
        return new NewRelic();
    }

    public void start(Context context) {
        Log.d(TAG, "start");
    }

    public static boolean recordHandledException(Exception exception) {
        Log.w(TAG, "handled exception", exception);
        return true;
    }
}
