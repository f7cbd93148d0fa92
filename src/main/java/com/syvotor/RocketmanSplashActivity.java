/*
 * Shows a splash screen, decides where the app starts, and tracks connectivity into
 * Utility.isInternetConnected while visible. onCreate sends users to an update screen when a
 * Taplytics flag is on, and otherwise schedules navigateToMain after one second. On a first
 * install it waits for the Taplytics "onboarding_variant" value, with a five-second timer that
 * falls back to "v1". initOnboarding, guarded by an atomic flag, opens the matching screen once.
 * Later launches go straight to MainActivity. onStop cancels the pending navigation and timer, and
 * onRestart schedules them again.
 */
package com.syvotor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.syvotor.common.RocketmanBaseActivity;
import com.syvotor.common.Utility;
import com.syvotor.onboarding_v1.OnBoardingActivity_v1;
import com.syvotor.onboarding_v2.OnBoardingActivity_v2;
import com.newrelic.agent.android.NewRelic;
import com.taplytics.sdk.Taplytics;
import com.taplytics.sdk.TaplyticsVar;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class RocketmanSplashActivity extends RocketmanBaseActivity {

    /**
     * Delay in milliseconds before navigateToMain runs.
     */
    private final static int SPLASH_TIME_OUT = 1000 ;
    /**
     * Milliseconds to wait for the Taplytics variant before falling back to "v1".
     */
    private final static int VAR_LISTENER_TIMEOUT_IN_MS = 5000 ;
    private ConnectivityManager manager;

    /**
     * Rocketman splash activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rocketman_splash);

        // Registered before the early return below; onStop unregisters it.
        initNetworkCallback();

        // If the feature-flag check throws, the error is printed and startup continues normally.
        try {
            // Check if the below flag "androidUpdateOs" is true, then show upgrade OS screen
            if (Taplytics.featureFlagEnabled("androidUpdateOs")) {
                startActivity(new Intent(RocketmanSplashActivity.this, UpdateScreenActivity.class));
                finish();
                return;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        if (Utility.showingRewardsWelcomePage) {
            // These are static fields, so values left from earlier in the same process are reset
            // here on each splash.
            Utility.showingRewardsWelcomePage = false;
        }

        // to trigger campaigns once the app starts
        if (!Utility.showCampaigns) {
            Utility.showCampaigns = true;
        }

        mSplashhandler = new Handler();
        mSplashRunnable = () -> navigateToMain();
        // The handler and runnable are kept in fields so cancelHandler and onRestart can remove or
        // repost the same runnable.
        mSplashhandler.postDelayed(mSplashRunnable , SPLASH_TIME_OUT);
    }

    private void navigateToMain() {
        // Removing the runnable keeps a second scheduled copy from running navigateToMain again.
        cancelHandler();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RocketmanSplashActivity.this);
        // Both must hold: the package has never been updated, and the "first_install" preference,
        // default true, has not yet been cleared. An app updated since install, or any later
        // launch, takes the else path.
        if (isFirstInstall() && prefs.getBoolean("first_install", true)) {

            // Mark the first install as handled
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("first_install", false);
            // Cleared before onboarding starts, so a later launch never enters this branch again,
            // even if onboarding is left unfinished.
            editor.apply();

            // The timer starts before the listener is created, so a variant that never arrives
            // still leads to initOnboarding("v1") after five seconds.
            startVarListenerEndTimer();
            // String.valueOf turns a null value into "null", which the switch in initOnboarding
            // sends to MainActivity.
            new TaplyticsVar<>("onboarding_variant", "v1", output -> initOnboarding(String.valueOf(output)));

        } else {

            // A launch that is not a first install resets the shared flag so no later screen
            // treats it as fresh.
            if (Utility.isAppFirstInstall) {
                Utility.isAppFirstInstall = false;
            }

            // While a rewards welcome page is showing, the splash just finishes without opening
            // MainActivity.
            if (!Utility.showingRewardsWelcomePage){
                Intent intent = new Intent(RocketmanSplashActivity.this, MainActivity.class);
                startActivity(intent);
            }
            finish();
        }
    }

    private Runnable mSplashRunnable;
    private Handler mSplashhandler;

    /**
     * Once created it is never set back to null, so onRestart uses its presence to tell the
     * onboarding wait from the plain splash delay.
     */
    private Timer timerVarListener;
    // Set by the first initOnboarding call, whether the timer's or the listener's.
    private final AtomicBoolean onboardingStarted = new AtomicBoolean();

    private void startVarListenerEndTimer() {
        // Cancels any earlier timer so a restart never leaves two fallbacks scheduled.
        cancelVarListenerTimer();

        timerVarListener = new Timer();
        // The task runs on the Timer's own background thread, not the main thread, which is why
        // initOnboarding guards with an AtomicBoolean.
        timerVarListener.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // Falls back to "v1" when the Taplytics listener has not answered in time.
                    initOnboarding("v1");
                } catch (Exception e) {
                    e.printStackTrace();
                    NewRelic.recordHandledException(e);
                }
            }
        }, VAR_LISTENER_TIMEOUT_IN_MS);
    }

    private void cancelVarListenerTimer(){
        try {
            if (timerVarListener != null) {
                timerVarListener.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
            NewRelic.recordHandledException(e);
        }
    }

    private void initOnboarding(String onboardingvariant) {
        // The timer and the listener may both answer; only the first one opens a screen.
        if (!onboardingStarted.compareAndSet(false, true)) {
            return;
        }
        // Stops the fallback timer when the listener answered first.
        cancelVarListenerTimer();

        // Marks the session as a fresh install for other code reading this shared flag.
        Utility.isAppFirstInstall = true;

        // Near-me and arrival hints are enabled for the v1 variant
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RocketmanSplashActivity.this).edit();
        // Both hints are on only for "v1", compared ignoring case; for example "v2" writes false
        // to both.
        editor.putBoolean("nearme_by", onboardingvariant.equalsIgnoreCase("v1"));
        editor.putBoolean("arrival_tooltip", onboardingvariant.equalsIgnoreCase("v1"));
        editor.apply();

        // Start Onboarding activity
        if (!Utility.showingRewardsWelcomePage) {
            // The switch matches exactly: "v1" and "v2" open their onboarding screens, and any
            // other value, such as "V1" or "null", opens MainActivity.
            switch (onboardingvariant) {
                case "v1":
                    startActivity(new Intent(this, OnBoardingActivity_v1.class));
                    break;
                case "v2":
                    startActivity(new Intent(this, OnBoardingActivity_v2.class));
                    break;
                default:
                    startActivity(new Intent(this, MainActivity.class));
            }
        }
        // Finishes even when the rewards welcome page suppressed every screen above.
        finish();
    }



    private void cancelHandler() {
        try {
            if (mSplashhandler != null && mSplashRunnable != null) {
                mSplashhandler.removeCallbacks(mSplashRunnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
            NewRelic.recordHandledException(e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pending navigation and the fallback timer are dropped whenever the activity stops;
        // onRestart starts them again.
        cancelHandler();
        cancelVarListenerTimer();
        try {
            // The callback is registered only on Android O and later, so unregistering is limited
            // to the same versions.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && manager != null) {
                manager.unregisterNetworkCallback(networkCallback);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // What onStop dropped starts again: the fallback timer while the onboarding variant is
        // awaited, else the pending navigation.
        if (timerVarListener != null) {
            startVarListenerEndTimer();
        } else {
            mSplashhandler.postDelayed(mSplashRunnable, SPLASH_TIME_OUT);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelHandler();
        cancelVarListenerTimer();
    }

    public boolean isFirstInstall()
    { try {
            // A package that has never been updated has equal first-install and last-update times;
            // any update since install makes this false.
            return getApplication().getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime == getApplication().getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the package info cannot be found, the launch is treated as a first install.
        return true;
    }

    private ConnectivityManager.NetworkCallback networkCallback;
    void initNetworkCallback() {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Starts as not connected until the system reports an available default network
            // through onAvailable.
            Utility.isInternetConnected = false;

            networkCallback =
                    new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(@NonNull Network network) {
                            super.onAvailable(network);
                            Utility.isInternetConnected = true;
                        }

                        @Override
                        public void onLosing(@NonNull Network network, int maxMsToLive) {
                            super.onLosing(network, maxMsToLive);
                            // A network that is about to be lost already counts as disconnected.
                            Utility.isInternetConnected = false;
                        }

                        @Override
                        public void onLost(@NonNull Network network) {
                            super.onLost(network);
                            Utility.isInternetConnected = false;
                        }

                        @Override
                        public void onUnavailable() {
                            super.onUnavailable();
                            Utility.isInternetConnected = false;
                        }
                    };
            manager = (ConnectivityManager) getSystemService(
                    Context.CONNECTIVITY_SERVICE);

            if (manager != null) {
                // Follows only the system's default network, so a switch between networks updates
                // the flag through this one callback.
                manager.registerDefaultNetworkCallback(networkCallback);
            }
        }
    }
}
