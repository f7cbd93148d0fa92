/*
 * Robolectric tests drive the sign-in screen, the Rewards tab of the main screen and the waitlist
 * screen against a local replacement server that is started once for the class on port 8089. Each
 * test builds its activity with the extras a caller would pass (source, userEmailOptIn,
 * authProvider, accountDelete). It then plays the account chooser by answering the
 * started-for-result Intent with stub token and email extras. Finally it idles or polls until the
 * screen finishes and checks the Firebase user, the saved login provider, the next started Intent
 * or the result code. The shared auth field ties the tests together: tearDown deletes the
 * signed-in user's settings document, signs out and clears the static auth-modified flag, so each
 * test begins signed out.
 */
package com.syvotor;

import static com.syvotor.TestWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.syvotor.accounts.RocketmanSignInActivity;
import com.syvotor.common.Constants;
import com.syvotor.common.FirebaseWrapper;
import com.syvotor.common.Utility;
import com.syvotor.rewards.RewardsWaitlistActivity;
import com.syvotor.services.RocketManServer;
import com.syvotor.stubs.ReplacementServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/** Jobs 15, 16 and the sign-up of 19: signed-out Rewards tab, sign-in, mailing list, waitlist. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** The sign-in screen as the app runs it, keeping the mailing list server's reply. */
    public static class ReplyKeeper extends RocketmanSignInActivity {
        /**
         * Stays null until the mailing list callback runs; the Google test parses it as JSON once
         * the activity is finishing, so a null there means the callback never fired.
         */
        String reply;

        @Override
        public void onMailingListResult(String result) {
            // Stored before delegating, so the reply is kept whatever the superclass does
            // afterwards.
            reply = result;
            super.onMailingListResult(result);
        }
    }

    /**
     * Bound to the Firebase app named by FirebaseWrapper rather than the default app; every
     * sign-in, check and sign-out in these tests goes through this one instance.
     */
    private final FirebaseAuth auth = FirebaseAuth.getInstance(FirebaseApp.getInstance(FirebaseWrapper.getFirebaseInstanceName()));
    /**
     * JUnit makes a new instance per test, so each test gets a fresh Google ID token and therefore
     * a fresh account; a test that reuses this token twice reaches the same account both times.
     */
    private final String token = "google-" + UUID.randomUUID();
    /**
     * Sent as the stub email extra with every Google or Facebook answer and expected back on the
     * linked user.
     */
    private static final String EMAIL = "rider@example.com";

    @BeforeClass
    public static void startServer() throws Exception {
        // Not stopped in this class, so the server stays up for every test method here.
        ReplacementServer.start(8089);
    }

    @After
    public void tearDown() {
        FirebaseUser user = auth.getCurrentUser();
        if (user != null) {
            // Runs before signOut because the document is keyed by the current user's uid; the
            // delete is not awaited.
            FirebaseFirestore.getInstance(FirebaseApp.getInstance(FirebaseWrapper.getFirebaseInstanceName()))
                    .collection(Constants.FIRESTORE_SETTINGS_COLLECTION).document(user.getUid()).delete();
        }
        auth.signOut();
        // Static flag, so it would otherwise carry over into the next test.
        Utility.hasUserAuthModified = false;
    }

    private static void idle() {
        // Runs the tasks already posted to the main looper without advancing the clock, so delayed
        // work does not run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the url to the web view's client as a tapped link would. */
    private static boolean follow(WebView view, String url) {
        // Dynamic proxy that answers getUrl with the parsed url and returns null for every other
        // method, so the client sees only the address.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(SignInTest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : null);
        // True means the app's client handled the url itself; false leaves the load to the
        // WebView.
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request);
    }

    private static String remote(String key) {
        // Expected URLs are read from remote config, so the assertions follow whatever the
        // settings hold.
        return FirebaseRemoteConfig.getInstance().getString(key);
    }

    private static <T extends Activity> T signIn(Class<T> type, Intent extras) {
        // setClass points the caller's Intent at the activity type, and setup takes it through
        // create, start and resume before returning it.
        return Robolectric.buildActivity(type, extras.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** Answers the sign-in Intent the activity started with the Google account of the given ID token. */
    private static void answerGoogle(Activity activity, String idToken) {
        ShadowActivity shadow = shadowOf(activity);
        // The activity must already have started the chooser (after a button click, or at once in
        // delete mode); without a pending request this returns null and the next line fails.
        Intent request = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("stub_google_id_token", idToken).putExtra("stub_google_email", EMAIL));
        // Idles so the result handling posted to the main looper runs before the caller checks
        // anything.
        idle();
    }

    @Test
    public void signedOutRewardsTabAgreeingToTermsStartsSignInWithOptIn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Starting MainActivity alone has left an anonymous user signed in.
        assertTrue(auth.getCurrentUser().isAnonymous());
        TabLayout tabs = main.findViewById(R.id.tabs);
        // The Rewards tab is the last tab.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        idle();

        WebView page = main.findViewById(R.id.webViewRewardsSignUp);
        assertEquals(remote("rewards_beta_signup"), shadowOf(page).getLastLoadedUrl());
        // The signup link is handled in the app and opens the terms dialog instead of loading.
        assertTrue(follow(page, "open://signup"));
        Dialog terms = ShadowDialog.getLatestDialog();
        WebView termsPage = terms.findViewById(R.id.webViewTermsConditions);
        assertEquals(remote("rocketman_login"), shadowOf(termsPage).getLastLoadedUrl());

        // The served terms page holds both agree links; the one with email news is followed.
        String served = new String(new URL(remote("rocketman_login")).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(served.contains("href=\"terms://agree?checked=false\""));
        // An ordinary link loads in the dialog, which stays open for the choice.
        assertFalse(follow(termsPage, remote("rocketman_login") + "#more"));
        assertTrue(terms.isShowing());
        // The regex pulls the checked=true agree link out of the served page; if no such link
        // exists, replaceAll returns the whole page unchanged and the assertions below fail.
        follow(termsPage, served.replaceAll("(?s).*href=\"(terms://agree\\?checked=true)\".*", "$1"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RocketmanSignInActivity.class.getName(), next.getComponent().getClassName());
        // The agree link with checked=true becomes the userEmailOptIn extra.
        assertTrue(next.getBooleanExtra("userEmailOptIn", false));
        assertEquals("Rewards", next.getStringExtra("source"));
        assertFalse(terms.isShowing());
    }

    @Test
    public void googleSignInLinksAnonymousUserPostsMailingListAndOpensMain() throws Exception {
        // An anonymous user exists first, so Google sign-in links the credential to it instead of
        // creating a new user.
        FirebaseUser anonymous = auth.signInAnonymously().getResult().getUser();
        ReplyKeeper activity = signIn(ReplyKeeper.class, new Intent().putExtra("source", "Rewards").putExtra("userEmailOptIn", true));
        activity.findViewById(R.id.layoutBtnSignInGoogle).performClick();
        // While the Google request is pending, the other provider's button is disabled.
        assertFalse(activity.findViewById(R.id.layoutBtnSignInFacebook).isEnabled());
        answerGoogle(activity, token);
        // Linking and the mailing list post run in the background, so this polls for up to 10
        // seconds.
        waitFor(activity::isFinishing);

        // Same object, not just the same uid: the anonymous user was upgraded in place.
        assertSame(anonymous, auth.getCurrentUser());
        assertFalse(anonymous.isAnonymous());
        // The mailing list entry takes the signed-in user's email.
        assertEquals(EMAIL, anonymous.getEmail());
        assertEquals("AUTH_GOOGLE", Utility.getSavedSharedPrefsString(activity, "loginProvider", ""));
        JSONObject reply = new JSONObject(activity.reply);
        assertTrue(reply.getBoolean("Success"));
        // Posting the same uid again replaces the stored entry: the count stays when the server holds it.
        String again = RocketManServer.getInstance().getMailingPostApiResponse(RocketManServer.Action.MAILING_LIST,
                "{\"uid\":\"" + anonymous.getUid() + "\"}");
        assertEquals(reply.getInt("Count"), new JSONObject(again).getInt("Count"));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TOP is set so the new MainActivity replaces the stack above it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void facebookSignInFromWaitlistLinksUserAndOpensWaitlist() {
        FirebaseUser anonymous = auth.signInAnonymously().getResult().getUser();
        RocketmanSignInActivity activity = signIn(RocketmanSignInActivity.class, new Intent().putExtra("source", "Waitlist").putExtra("userEmailOptIn", true));
        // The Rewards sign-in label is shown for the Waitlist source.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutLabelRewardsSignIn).getVisibility());
        activity.findViewById(R.id.layoutBtnSignInFacebook).performClick();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        // Answers the Facebook login with stub extras, the counterpart of answerGoogle.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("stub_facebook_token", token).putExtra("stub_facebook_email", EMAIL));
        waitFor(activity::isFinishing);

        assertSame(anonymous, auth.getCurrentUser());
        assertFalse(anonymous.isAnonymous());
        assertEquals(EMAIL, anonymous.getEmail());
        assertEquals("AUTH_FACEBOOK", Utility.getSavedSharedPrefsString(activity, "loginProvider", ""));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The Waitlist source routes to the waitlist screen and passes the opt-in through, unlike
        // the Rewards source, which opens MainActivity.
        assertEquals(RewardsWaitlistActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("userEmailOptIn", false));
    }

    @Test
    public void googleResultWithoutAccountShowsErrorDialogWhoseCancelCloses() {
        auth.signInAnonymously();
        RocketmanSignInActivity activity = signIn(RocketmanSignInActivity.class, new Intent());
        activity.findViewById(R.id.layoutBtnSignInGoogle).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // RESULT_OK with an empty Intent carries no account, which the screen treats as a failed
        // sign-in.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());

        // The other provider's button is enabled again after the failure.
        assertTrue(activity.findViewById(R.id.layoutBtnSignInFacebook).isEnabled());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.settings_login_error_body),
                ((TextView) dialog.findViewById(R.id.tvDialogMessage)).getText().toString());
        dialog.findViewById(R.id.tvBtnCancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel in the error dialog closes both the dialog and the screen, and the anonymous user
        // is kept.
        assertTrue(activity.isFinishing());
        assertTrue(auth.getCurrentUser().isAnonymous());
    }

    @Test
    public void reAuthContinueWithoutAccountSignsOutAndOpensMain() {
        auth.signInWithCredential(GoogleAuthProvider.getCredential(token, null));
        Utility.saveSharedPrefsString(RuntimeEnvironment.getApplication(), "loginProvider", "AUTH_GOOGLE");
        // The authProvider extra opens re-authentication for the saved provider, which hides the
        // other provider's button.
        RocketmanSignInActivity activity = signIn(RocketmanSignInActivity.class, new Intent().putExtra("authProvider", "AUTH_GOOGLE"));
        assertEquals(View.GONE, activity.findViewById(R.id.layoutBtnSignInFacebook).getVisibility());
        activity.findViewById(R.id.btnContinueWithoutAccount).performClick();

        // Continuing without an account signs out completely, clears the saved provider and
        // disables sign-in on the way to MainActivity.
        assertNull(auth.getCurrentUser());
        assertEquals("", Utility.getSavedSharedPrefsString(activity, "loginProvider", ""));
        assertFalse(activity.findViewById(R.id.layoutBtnSignInGoogle).isEnabled());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void credentialHeldByAnotherAccountSignsInToThatAccount() {
        // The token is first bound to a real account, then an anonymous user replaces it as
        // current.
        FirebaseUser existing = auth.signInWithCredential(GoogleAuthProvider.getCredential(token, null)).getResult().getUser();
        FirebaseUser anonymous = auth.signInAnonymously().getResult().getUser();
        RocketmanSignInActivity activity = signIn(RocketmanSignInActivity.class, new Intent());
        activity.findViewById(R.id.layoutBtnSignInGoogle).performClick();
        // The same token is answered, so the credential already belongs to the first account; the
        // screen switches to it, and the anonymous user is left unlinked.
        answerGoogle(activity, token);
        waitFor(activity::isFinishing);

        assertSame(existing, auth.getCurrentUser());
        assertTrue(anonymous.isAnonymous());
        // No source: the caller gets 9013.
        assertEquals(9013, shadowOf(activity).getResultCode());
    }

    @Test
    public void deleteAccountReauthenticatesDeletesAndReturns9011() {
        auth.signInWithCredential(GoogleAuthProvider.getCredential(token, null));
        Utility.saveSharedPrefsString(RuntimeEnvironment.getApplication(), "loginProvider", "AUTH_GOOGLE");
        RocketmanSignInActivity activity = signIn(RocketmanSignInActivity.class, new Intent().putExtra("accountDelete", true));
        // Delete mode swaps the sign-in layout for the delete layout.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutDelete).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutSignIn).getVisibility());
        // The saved provider's sign-in opens at once.
        answerGoogle(activity, token);
        waitFor(activity::isFinishing);

        // Re-authenticating with the same account deletes it: the result is 9011 and no user
        // remains.
        assertEquals(9011, shadowOf(activity).getResultCode());
        assertNull(auth.getCurrentUser());
    }

    @Test
    public void deleteAccountWithAnotherAccountReturns9012AndKeepsUser() {
        FirebaseUser user = auth.signInWithCredential(GoogleAuthProvider.getCredential(token, null)).getResult().getUser();
        Utility.saveSharedPrefsString(RuntimeEnvironment.getApplication(), "loginProvider", "AUTH_GOOGLE");
        RocketmanSignInActivity activity = signIn(RocketmanSignInActivity.class, new Intent().putExtra("accountDelete", true));
        // A new random token is a different account than the signed-in one.
        answerGoogle(activity, "google-" + UUID.randomUUID());

        // Finishing is already set after answerGoogle idles, so no polling is needed.
        assertTrue(activity.isFinishing());
        // 9012 reports the mismatch, and the signed-in user is neither deleted nor replaced.
        assertEquals(9012, shadowOf(activity).getResultCode());
        assertSame(user, auth.getCurrentUser());
    }

    @Test
    public void offlineShowsErrorViewAndRetryOnlineEnablesSignIn() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored later in the test.
        android.net.NetworkInfo online = manager.getActiveNetworkInfo();
        // A null active network makes the screen see the device as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        RocketmanSignInActivity activity = signIn(RocketmanSignInActivity.class, new Intent());
        View error = activity.findViewById(R.id.layoutError);
        assertEquals(View.VISIBLE, error.getVisibility());
        activity.findViewById(R.id.layoutBtnRetry).performClick();
        // Retry while still offline leaves the error view visible.
        assertEquals(View.VISIBLE, error.getVisibility());

        shadowOf(manager).setActiveNetworkInfo(online);
        activity.findViewById(R.id.layoutBtnRetry).performClick();
        assertEquals(View.GONE, error.getVisibility());
        activity.findViewById(R.id.layoutBtnSignInGoogle).performClick();
        // With the network back, Google sign-in starts its chooser with request code 9001.
        assertEquals(9001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void waitlistSignUpIsRecordedForTheUser() {
        FirebaseUser user = auth.signInWithCredential(GoogleAuthProvider.getCredential(token, null)).getResult().getUser();
        RewardsWaitlistActivity activity = signIn(RewardsWaitlistActivity.class, new Intent().putExtra("userEmailOptIn", true));
        // Lets the screen's posted startup work, including the Firestore write, run before the
        // read below.
        idle();

        Map<String, Object> prefs = FirebaseFirestore.getInstance(FirebaseApp.getInstance(FirebaseWrapper.getFirebaseInstanceName()))
                .collection(Constants.FIRESTORE_SETTINGS_COLLECTION).document(user.getUid()).get().getResult().getData();
        // Compares a boxed Boolean, so the stored field must be a real boolean, not a string.
        assertEquals(true, prefs.get("addedToWaitlist"));
        assertEquals(activity.getString(R.string.rewards_waitlist_added_email),
                ((TextView) activity.findViewById(R.id.tvWaitlistMessage)).getText().toString());
    }
}
