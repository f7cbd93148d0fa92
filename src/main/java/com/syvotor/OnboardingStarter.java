/*
 * Runnable that opens the second onboarding activity with the flag saying the main activity stays
 * underneath, then marks the first install as done and sets "nearme_by" and "arrival_tooltip" to
 * true, writing all three preferences together through apply() in the background.
 */
package com.syvotor;

import android.content.Intent;
import android.content.SharedPreferences;
import com.syvotor.onboarding_v2.OnBoardingActivity_v2;

class OnboardingStarter implements Runnable{
    final MainActivity activity;
    final SharedPreferences sharedPref;
    OnboardingStarter(MainActivity activityRef, SharedPreferences pref) {
        activity = activityRef;
        sharedPref = pref;
    }
    @Override
    public void run() {
        Intent launchIntent = new Intent(activity.getApplicationContext(), OnBoardingActivity_v2.class)
                .putExtra(OnBoardingActivity_v2.EXTRA_MAIN_UNDERNEATH, true);
        activity.startActivity(launchIntent);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("nearme_by", true);
        editor.putBoolean("arrival_tooltip", true);
        editor.putBoolean("first_install", false);
        editor.apply();
    }
}
