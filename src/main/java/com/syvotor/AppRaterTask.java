/*
 * Runnable that, unless the main activity's mActivity is finishing, runs the AppRater launch hook
 * and, when the "appraterInApp" preference is true, also runs the in-app rater and then clears
 * that flag with a synchronous commit so the in-app rater runs only once.
 */
package com.syvotor;

import android.content.SharedPreferences;

import com.syvotor.services.AppRater;
import com.syvotor.services.AppRaterInApp;

class AppRaterTask implements Runnable {
    final MainActivity activity;
    final SharedPreferences prefs;

    AppRaterTask(MainActivity activityRef, SharedPreferences pref) {
        activity = activityRef;
        prefs = pref;
    }

    @Override
    public void run() {
        if(!activity.mActivity.isFinishing()) {
            AppRater.app_launched(activity.mActivity);

            if(prefs.getBoolean("appraterInApp", false)) {
                AppRaterInApp.app_launched(activity.mActivity);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("appraterInApp", false);
                editor.commit();
            }
        }
    }
}
