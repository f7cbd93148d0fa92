/*
 * Robolectric tests drive MainActivity's offers tab and its cached HTML page. They start a local
 * replacement server once per class on port 8089, which serves the page containing
 * "/offers/promo/C1". The tests control the cache by writing the offer cache file directly. They
 * hold page fetches in a list through ShadowPausedAsyncTask.overrideExecutor, so each test chooses
 * when, or whether, a fetch runs. Links are fed straight to the WebView's client, and each check
 * looks at the URL last loaded or the base64 data last handed to loadData. tearDown resets the
 * Taplytics variables and drains the serial AsyncTask queue, so no state carries into the next
 * test.
 */
package com.syvotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import com.google.android.material.tabs.TabLayout;
import com.syvotor.stubs.ReplacementServer;
import com.taplytics.sdk.TaplyticsTestAccess;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Job 13: the Offers tab, its cached page, links and slide-up page, and GetHTMLTask. */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {

    /**
     * The Robolectric application, fetched again for each test; the cache file and the
     * connectivity service are reached through it.
     */
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start(8089);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // OnboardingV2Test shows that MainActivity opens onboarding v2 while first_install is
        // unset. Setting it to false keeps these tests on the main screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first_install", false).commit();
    }

    @After
    public void tearDown() throws Exception {
        // Clears the tab name set by openOffersTab, so the first test still sees the offers tab
        // hidden when no name is set.
        TaplyticsTestAccess.reset();
        // The page fetches run one after another: this waits for those still running, so none
        // writes the cache during the next test.
        FutureTask<Void> fetchesDone = new FutureTask<>(() -> null);
        // The empty task joins the end of the serial queue, so it runs only after every fetch
        // queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(fetchesDone);
        // Blocks until the queue reaches the empty task. If the fetches take longer than 10
        // seconds, get throws TimeoutException and tearDown fails.
        fetchesDone.get(10, TimeUnit.SECONDS);
    }

    private void writeCache(String html) throws Exception {
        // MODE_PRIVATE truncates the file, so writeCache("") leaves an empty cache, which the
        // second test treats as having no page.
        try (FileOutputStream out = app.openFileOutput(OffersFragment.offerCacheFileName, Context.MODE_PRIVATE)) {
            out.write(html.getBytes(StandardCharsets.UTF_8));
        }
    }

    private String readCache() throws Exception {
        try (FileInputStream in = app.openFileInput(OffersFragment.offerCacheFileName)) {
            // Reads the whole file as UTF-8, matching how writeCache wrote it.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Starts the main screen with the offers tab named and selects it. */
    private MainActivity openOffersTab() {
        // Without this name the main screen shows only two tabs and index 1 is not the offers tab,
        // as the first test checks.
        TaplyticsTestAccess.setVariable("myOffersTabName", "My offers");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals("My offers", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        // Runs the main-looper work posted by the tab selection, so the fragment has loaded its
        // page before the caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static boolean click(WebView view, String url) {
        // Calls the client as the WebView would on a link tap. A true result means the app handled
        // the URL itself instead of letting the WebView load it.
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /** The page last handed to loadData, decoded from its base64 form. */
    private static String shown(WebView page) {
        return new String(Base64.decode(shadowOf(page).getLastLoadData().data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    @Test
    public void tabHiddenUnlessNamedAndShowsCachedPageAndRefreshes() throws Exception {
        // No tab name is set yet, so this activity shows two tabs and no offers tab.
        TabLayout hidden = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.tabs);
        assertEquals(2, hidden.getTabCount());

        // Page fetches wait in this list until the test runs them.
        List<Runnable> fetches = new ArrayList<>();
        // Each page fetch is added to the list instead of running, so the cached page stays on
        // screen until the test runs the list.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        writeCache("<p>Cached offers #1, 50% off</p>");
        MainActivity activity = openOffersTab();
        WebView page = activity.findViewById(R.id.offers_id);
        assertTrue(shown(page).contains("Cached offers #1, 50% off"));

        // A refresh drops the old page and waits for the one the fetches bring from the app's own address.
        assertTrue(click(page, "offers://refresh?"));
        // After a refresh the loading page is loaded by URL, replacing the cached page while the
        // fetch is pending.
        assertEquals("file:///android_asset/html/loading_light.html", shadowOf(page).getLastLoadedUrl());
        // Lets the main-looper work started by the click run before the held fetches are released.
        shadowOf(Looper.getMainLooper()).idle();
        fetches.forEach(Runnable::run);
        // Advances the main looper one second, so the result of the fetch can reach the WebView.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only the server's page contains this path, so finding it shows that the fetched page
        // replaced the cached text.
        assertTrue(shown(page).contains("/offers/promo/C1"));
        assertEquals(View.GONE, activity.findViewById(R.id.offers_slider_parent).getVisibility());
    }

    @Test
    public void emptyCacheWaitsForThePageElseErrorPageAndOfflineShowsNoInternetPage() throws Exception {
        List<Runnable> fetches = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        writeCache("");
        WebView page = openOffersTab().findViewById(R.id.offers_id);
        assertEquals("file:///android_asset/html/loading_light.html", shadowOf(page).getLastLoadedUrl());
        fetches.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With an empty cache, the first page shown through loadData is the fetched one.
        assertTrue(shown(page).contains("/offers/promo/C1"));

        // No page fetch runs, so the cache stays empty: the error page after 15 seconds, and no
        // crash when the tab is left before then.
        ShadowPausedAsyncTask.overrideExecutor(fetch -> { });
        writeCache("");
        page = openOffersTab().findViewById(R.id.offers_id);
        // Fifteen seconds of main-looper time is enough for the wait to give up and load the error
        // page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("file:///android_asset/html/error_light.html", shadowOf(page).getLastLoadedUrl());
        ((TabLayout) openOffersTab().findViewById(R.id.tabs)).getTabAt(0).select();
        // A fresh activity leaves the offers tab at once; running past the 15-second mark then
        // checks that the pending timeout does nothing harmful after the tab is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network becomes the active one, so the next tab opening finds no
        // connection and shows the no-internet page at once, without the loading page.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        page = openOffersTab().findViewById(R.id.offers_id);
        assertEquals("file:///android_asset/html/no_internet_light.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void linkOpensSlideUpPageThatSharesClosesAndBackCloses() throws Exception {
        // A non-empty cache lets the tab show a page straight away, so link taps can be tested
        // without waiting for any fetch.
        writeCache("<p>Cached offers</p>");
        MainActivity activity = openOffersTab();
        WebView page = activity.findViewById(R.id.offers_id);
        WebView slider = activity.findViewById(R.id.offers_slider);
        View parent = activity.findViewById(R.id.offers_slider_parent);
        View header = activity.findViewById(R.id.offers_slider_header);
        View tabs = activity.findViewById(R.id.tabs);
        String link = "http://127.0.0.1:8089/offers/promo/C1";

        // A tap on a link to the server opens it in the slide-up WebView. The tabs and the action
        // bar are hidden while it is open.
        assertTrue(click(page, link));
        assertEquals(View.VISIBLE, parent.getVisibility());
        assertEquals(link, shadowOf(slider).getLastLoadedUrl());
        assertEquals(View.GONE, tabs.getVisibility());
        assertFalse(activity.getSupportActionBar().isShowing());

        assertTrue(click(slider, "promo://hidenav"));
        assertEquals(View.GONE, header.getVisibility());
        assertTrue(click(slider, "promo://share"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent, whose EXTRA_TEXT carries the link that opened
        // the panel.
        assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(click(slider, "promo://close"));
        assertEquals(View.GONE, parent.getVisibility());
        assertEquals(View.VISIBLE, tabs.getVisibility());

        // Adding hidenav=1 to the link hides the header as soon as the panel opens.
        assertTrue(click(page, link + "?hidenav=1"));
        assertEquals(View.GONE, header.getVisibility());
        // The first back press closes the panel, blanks the slide-up WebView and brings back the
        // action bar. Only the second back press finishes the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, parent.getVisibility());
        assertEquals("about:blank", shadowOf(slider).getLastLoadedUrl());
        assertTrue(activity.getSupportActionBar().isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void getHtmlTaskWritesOnlyASuccessfulPage() throws Exception {
        writeCache("old");
        // This path yields no successful page, so the cache keeps "old". get waits up to 10
        // seconds for the task to finish.
        new MainActivity.GetHTMLTask().execute("http://127.0.0.1:8089/offers/nothing").get(10, TimeUnit.SECONDS);
        assertEquals("old", readCache());

        new MainActivity.GetHTMLTask().execute(OffersFragment.promoUrlLight).get(10, TimeUnit.SECONDS);
        String html = readCache();
        assertTrue(html.contains("/offers/promo/C1"));
        assertTrue(html.contains("offers://refresh?"));
    }
}
