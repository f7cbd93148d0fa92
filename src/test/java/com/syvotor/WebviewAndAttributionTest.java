/*
 * Robolectric tests cover two parts of the app: the in-app web page screen and the AppsFlyer
 * attribution listener. For the page screen they check the title bar and how links are routed by
 * scheme and by the rmBrowser query parameter. For the listener they check that it saves campaign
 * names, sends them to Taplytics as user attributes, and opens the welcome page or the waitlist
 * dashboard for particular campaigns. Test-access classes expose the listener and the last
 * attributes sent. tearDown resets that record, clears the static welcome-page flag, signs out and
 * deletes any waitlist document a test wrote, because all of these outlive a single test.
 */
package com.syvotor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerTestAccess;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.syvotor.common.FirebaseWrapper;
import com.syvotor.common.Utility;
import com.syvotor.rewards.RewardsWaitlistDashbordActivity;
import com.syvotor.stubs.ReplacementServer;
import com.taplytics.sdk.TaplyticsTestAccess;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Jobs 2, 14 and the dashboard of 19: attribution, the web page screen and the waitlist dashboard. */
@RunWith(RobolectricTestRunner.class)
public class WebviewAndAttributionTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by the dashboard test; tearDown deletes it when present.
     */
    private DocumentReference waitlistDoc;

    @After
    public void tearDown() {
        // Clears the last sent attributes so a null check in the next test is meaningful.
        TaplyticsTestAccess.reset();
        Utility.showingRewardsWelcomePage = false;
        FirebaseAuth auth = FirebaseAuth.getInstance(FirebaseApp.getInstance(FirebaseWrapper.getFirebaseInstanceName()));
        auth.signOut();
        if (waitlistDoc != null) {
            waitlistDoc.delete();
        }
    }

    private RocketmanWebviewActivity openPage(String title) {
        // The link points at a page on the replacement server; a null title leaves the title bar
        // hidden.
        Intent intent = new Intent(app, RocketmanWebviewActivity.class)
                .putExtra("link", "http://127.0.0.1:8089/pages/rocketman_site").putExtra("title", title);
        return Robolectric.buildActivity(RocketmanWebviewActivity.class, intent).setup().get();
    }

    private static boolean click(Activity activity, String url) {
        WebView view = activity.findViewById(R.id.report_webview);
        // Uses the String overload of shouldOverrideUrlLoading; true means the page screen handled
        // the link itself.
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    @Test
    public void titleBarShowsTitleAndDoneCloses() {
        assertEquals(View.GONE, openPage(null).findViewById(R.id.relCustomBarLayout).getVisibility());
        RocketmanWebviewActivity page = openPage("Help");
        assertEquals("Help", ((TextView) page.findViewById(R.id.tvBarScreenTitle)).getText().toString());
        page.findViewById(R.id.tvBtnDone).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void linksOpenMailSystemBrowserAndWaitlist() {
        RocketmanWebviewActivity page = openPage("Help");
        // The mailto link becomes an ACTION_SENDTO Intent, with the address split out and the
        // subject taken from the query.
        assertTrue(click(page, "mailto:help@rocket.example?subject=Hi"));
        Intent mail = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"help@rocket.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // rmBrowser=system hands the full url, query included, to the system browser via
        // ACTION_VIEW.
        String external = "http://127.0.0.1:8089/pages/rocketman_site?rmBrowser=system";
        assertTrue(click(page, external));
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(external), view.getData());

        assertTrue(click(page, "http://127.0.0.1:8089/pages/rocketman_site?rmBrowser=waitList"));
        Intent waitlist = shadowOf(page).getNextStartedActivity();
        assertEquals(RewardsWaitlistDashbordActivity.class.getName(), waitlist.getComponent().getClassName());

        // A plain link returns false, so the WebView loads it and the screen stays open.
        assertFalse(click(page, "http://127.0.0.1:8089/pages/other"));
        assertFalse(page.isFinishing());
    }

    @Test
    public void closeAndSignupLinksFinish() {
        RocketmanWebviewActivity signup = openPage("Help");
        assertTrue(click(signup, "open://signup"));
        // The signup link finishes with result 9013, the same code the sign-in screen returns when
        // no source is given.
        assertEquals(9013, shadowOf(signup).getResultCode());
        assertTrue(signup.isFinishing());

        RocketmanWebviewActivity campaign = openPage("Help");
        assertTrue(click(campaign, "campaign://hide"));
        assertTrue(campaign.isFinishing());
        assertNull(shadowOf(campaign).getNextStartedActivity());

        // The rewards welcome page has nothing under it, so closing it opens the main screen.
        Utility.showingRewardsWelcomePage = true;
        RocketmanWebviewActivity welcome = openPage("");
        assertTrue(click(welcome, "promo://close"));
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Utility.showingRewardsWelcomePage);
        assertTrue(welcome.isFinishing());
    }

    private static Map<String, Object> conversion(String campaign) {
        // Minimal conversion payload: a non-organic status plus the campaign name.
        Map<String, Object> data = new HashMap<>();
        data.put("af_status", "Non-organic");
        data.put("campaign", campaign);
        return data;
    }

    @Test
    public void newCampaignIsSavedAndSentOnce() throws Exception {
        // One campaign is already saved, so the new one must be added to it, not replace it.
        Utility.saveSharedPrefsSet(app, "afCampaigns", new HashSet<>(Collections.singleton("WINTER")));
        AppsFlyerTestAccess.listener().onConversionDataSuccess(conversion("SPRING"));

        assertEquals("SPRING", Utility.CAMPAIGN_NAME);
        Set<String> saved = Utility.getSavedSharedPrefsSet(app, "afCampaigns", new HashSet<>());
        assertEquals(new HashSet<>(Arrays.asList("WINTER", "SPRING")), saved);
        // Every saved campaign is sent, here 2: the stored WINTER plus the new SPRING.
        JSONArray sent = TaplyticsTestAccess.userAttributes().getJSONArray("attribution_ids");
        assertEquals(2, sent.length());
        assertTrue(sent.toString().contains("SPRING") && sent.toString().contains("WINTER"));

        TaplyticsTestAccess.reset();
        // An app-open attribution for a campaign already saved sends no attributes, which is what
        // makes the send happen once.
        AppsFlyerTestAccess.listener().onAppOpenAttribution(Collections.singletonMap("campaign", "SPRING"));
        assertNull(TaplyticsTestAccess.userAttributes());
    }

    @Test
    public void pilotCampaignOpensWelcomePageOnce() throws Exception {
        AppsFlyerTestAccess.listener().onConversionDataSuccess(conversion("RM_REWARDS_PILOT"));
        // The pilot campaign opens the page screen at once instead of saving the campaign.
        Intent welcome = shadowOf(app).getNextStartedActivity();
        assertEquals(RocketmanWebviewActivity.class.getName(), welcome.getComponent().getClassName());
        // The welcome page's address comes from the settings and the replacement server serves it.
        ReplacementServer.start(8089);
        assertEquals(200, ((HttpURLConnection) new URL(welcome.getStringExtra("link")).openConnection()).getResponseCode());
        assertTrue(Utility.showingRewardsWelcomePage);
        assertTrue(Utility.getSavedSharedPrefsBoolean(app, "rmRewards", false));
        // The pilot campaign sets the rmRewards flag but is not added to the saved campaigns.
        assertTrue(Utility.getSavedSharedPrefsSet(app, "afCampaigns", new HashSet<>()).isEmpty());

        AppsFlyerTestAccess.listener().onConversionDataSuccess(conversion("RM_REWARDS_PILOT"));
        // With rmRewards now saved, a repeat pilot conversion starts no screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void waitlistCampaignOpensDashboardShowingTheUsersState() {
        // Goes through app-open attribution rather than conversion data; the waitlist campaign
        // opens the dashboard.
        AppsFlyerTestAccess.listener().onAppOpenAttribution(Collections.singletonMap("campaign", "RM_REWARDS_WAITLIST"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(RewardsWaitlistDashbordActivity.class.getName(), intent.getComponent().getClassName());

        FirebaseApp fbApp = FirebaseApp.getInstance(FirebaseWrapper.getFirebaseInstanceName());
        FirebaseAuth auth = FirebaseAuth.getInstance(fbApp);
        auth.signInWithCredential(GoogleAuthProvider.getCredential("waitlist-dashboard-test", null));
        waitlistDoc = FirebaseFirestore.getInstance(fbApp).collection("settingsPreferences").document(auth.getCurrentUser().getUid());
        // The waitlist document is written before the dashboard is built, so the screen reads the
        // added state.
        waitlistDoc.set(Collections.singletonMap("addedToWaitlist", true));

        RewardsWaitlistDashbordActivity dashboard = Robolectric.buildActivity(RewardsWaitlistDashbordActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.rewards_waitlist_added_title),
                ((TextView) dashboard.findViewById(R.id.tvWaitlistTitle)).getText().toString());
        // A user already on the waitlist sees the added title and no join button.
        assertEquals(View.GONE, dashboard.findViewById(R.id.btnWaitlistJoin).getVisibility());
        dashboard.findViewById(R.id.btnWaitlistDone).performClick();
        // Done always goes to MainActivity and finishes the dashboard.
        assertEquals(MainActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
    }
}
