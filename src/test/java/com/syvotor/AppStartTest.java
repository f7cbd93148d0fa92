/*
 * Tests run under Robolectric against the application object, first checking what its startup
 * loaded and registered, then driving RocketmanSplashActivity through its lifecycle and the main
 * looper clock to see which activity it starts next. Taplytics variables and flags, fetched Remote
 * Config values and FirebaseWrapper.isTargetingDev are static, so each test sets them before
 * building the splash and tearDown resets them. startSplash fixes the package install times that
 * decide first-install routing, and runSplash then lets two seconds of looper time pass so the
 * splash's delayed navigation runs. Onboarding v1 is tested by calling its click handlers
 * directly.
 */
package com.syvotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;


import androidx.viewpager2.widget.ViewPager2;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.RemoteConfigTestAccess;
import com.syvotor.common.Constants;
import com.syvotor.common.FirebaseWrapper;
import com.syvotor.common.RocketManApp;
import com.syvotor.onboarding_v1.OnBoardingActivity_v1;
import com.syvotor.onboarding_v2.OnBoardingActivity_v2;
import com.taplytics.sdk.TaplyticsTestAccess;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Jobs 1, 3 and 4: the application start, the splash routing (to onboarding v1 or v2) and onboarding v1. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() {
        TaplyticsTestAccess.reset();
        RemoteConfigTestAccess.reset();
        // apidevProdValueTargetsDev sets this static to true; without this reset, the assertFalse
        // in startLoadsPropertiesAndRegistersStorage would pass or fail depending on test order.
        FirebaseWrapper.isTargetingDev = false;
    }

    @Test
    public void startLoadsPropertiesAndRegistersStorage() {
        // Robolectric creates the application before each test, so these values are what its
        // startup loaded; only the DEBUG and APP_VERSION keys are checked.
        assertEquals("false", RocketManApp.properties.getProperty("DEBUG"));
        assertEquals("1040", RocketManApp.properties.getProperty("APP_VERSION"));
        assertNotNull(FirebaseApp.getInstance(Constants.FIRESTORE_ROCKETMAN_STORAGE));
        assertFalse(FirebaseWrapper.isTargetingDev);
    }

    @Test
    public void apidevProdValueTargetsDev() {
        // The fetched value is set before addDevFirebaseInstanceIfApplicable runs, because that
        // call decides from it; a prod API URL ending in /apidev is the case that adds the dev
        // Firestore instance and makes getServerName report "dev".
        RemoteConfigTestAccess.setFetched("rocketmanApi_prod", "http://127.0.0.1:8089/apidev");
        RocketManApp app = (RocketManApp) RuntimeEnvironment.getApplication();
        app.addDevFirebaseInstanceIfApplicable();
        assertTrue(FirebaseWrapper.isTargetingDev);
        assertNotNull(FirebaseApp.getInstance(Constants.FIRESTORE_ROCKETMAN_DEV));
        assertEquals("dev", FirebaseWrapper.getServerName());
    }

    private ActivityController<RocketmanSplashActivity> startSplash(boolean firstInstall) {
        RocketManApp app = (RocketManApp) RuntimeEnvironment.getApplication();
        // The shadow package manager hands out this same PackageInfo, so the splash sees the
        // edited times: 1000 and 1000 are equal and count as a first install, while 1000 and 2000
        // look like an update.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.firstInstallTime = 1000;
        info.lastUpdateTime = firstInstall ? 1000 : 2000;
        // The times are set before setup() runs create, start and resume, since the splash reads
        // them while starting.
        return Robolectric.buildActivity(RocketmanSplashActivity.class).setup();
    }

    private RocketmanSplashActivity runSplash(boolean firstInstall) {
        RocketmanSplashActivity splash = startSplash(firstInstall).get();
        // Idling two seconds runs every task posted with a delay within that span, so the routing
        // step has fired before the caller reads the started intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return splash;
    }

    @Test
    public void splashOpensMainWhenNotFirstInstall() {
        Intent next = shadowOf(runSplash(false)).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void splashLeftWithinTheFirstSecondOpensMainOnReturn() {
        // The splash is stopped before any looper time passes and stays stopped through two
        // seconds; the MainActivity intent that appears after restart, resume and two more seconds
        // shows the pending navigation is not lost.
        ActivityController<RocketmanSplashActivity> splash = startSplash(false).pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        splash.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashOpensOnboardingV1OnFirstInstall() {
        Intent next = shadowOf(runSplash(true)).getNextStartedActivity();
        assertEquals(OnBoardingActivity_v1.class.getName(), next.getComponent().getClassName());
        // getBoolean defaults to false, so these pass only if the first-install route wrote both
        // preferences as true.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("nearme_by", false));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("arrival_tooltip", false));
    }

    @Test
    public void variantAnsweringAfterTheFallbackOpensNoSecondScreen() throws Exception {
        RocketmanSplashActivity splash = startSplash(true).get();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Only one queued task runs here; anything queued behind it stays pending until the idle
        // call below.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The 5 second fallback runs on its own thread while the variant's answer waits.
        for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
            // The loop polls in real time, at most 100 sleeps of 100 ms, so about 10 seconds, and
            // stops as soon as the splash is finishing.
            Thread.sleep(100);
        }
        // Draining the looper now delivers the held-back answer; getNextStartedActivity hands out
        // intents one at a time, so v1 followed by null shows that the late answer started
        // nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OnBoardingActivity_v1.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void splashWithVariantV2OpensOnboardingV2() {
        // The variable must be set before runSplash builds the activity, which reads it during
        // routing.
        TaplyticsTestAccess.setVariable("onboarding_variant", "v2");
        RocketmanSplashActivity splash = runSplash(true);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(OnBoardingActivity_v2.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashOpensUpdateScreenWhenFlagged() {
        TaplyticsTestAccess.setFlag("androidUpdateOs", true);
        // No looper time is advanced and no install times are set, so the update route is taken
        // during setup itself, before the delayed routing step.
        RocketmanSplashActivity splash = Robolectric.buildActivity(RocketmanSplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(UpdateScreenActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void onboardingV1NextPagesAndSkipOpensMain() {
        OnBoardingActivity_v1 onboarding = Robolectric.buildActivity(OnBoardingActivity_v1.class).setup().get();
        ViewPager2 pager = onboarding.findViewById(R.id.onboarding);
        // The handlers are called with a null view; idling lets the pager's page change settle,
        // moving it from page 0 to 1.
        onboarding.onNextPageClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        onboarding.onSkipButton(null);
        Intent next = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("v1", next.getStringExtra("onboarding_variant"));
        assertTrue(onboarding.isFinishing());
    }
}
