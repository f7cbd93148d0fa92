// Stand-in for the AppsFlyer SDK: nothing is sent; init keeps the conversion listener so a caller
// can hand it attribution data. Test hook (package-private, for tests in package com.appsflyer):
// getConversionListener().
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private AppsFlyerConversionListener conversionListener;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        conversionListener = listener;
        return this;
    }

    public void setMinTimeBetweenSessions(int seconds) {
    }

    public void start(Context context) {
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d("AppsFlyer", "logEvent " + eventName);
    }

    static AppsFlyerConversionListener getConversionListener() {
        return instance.conversionListener;
    }
}
