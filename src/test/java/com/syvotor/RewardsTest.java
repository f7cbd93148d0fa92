/*
 * Robolectric tests sign a fresh Google user into the named Firebase app and write its
 * settingsPreferences and scratchpad documents to Firestore. They then open MainActivity's last
 * tab and check RewardsFragment's balances, its link status rows and the cards its ViewPager2
 * adapter creates. Polls come from the replacement server, started once for the class. openRewards
 * links the two documents by storing the scratchpad id "sp-" plus the uid under "scratchpadid".
 * tearDown deletes each created document, signs out and clears the static poll field of
 * PollActivity.
 */
package com.syvotor;

import static com.syvotor.TestWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.syvotor.common.FirebaseWrapper;
import com.syvotor.rewards.AmpliBankLinkErrorPagerFragment;
import com.syvotor.rewards.AmpliBankLinkPagerFragment;
import com.syvotor.rewards.AmpliEmailErrorPagerFragment;
import com.syvotor.rewards.AmpliGenericErrorPagerFragment;
import com.syvotor.rewards.AmpliLinkActivity;
import com.syvotor.rewards.AmpliLinkPagerFragment;
import com.syvotor.rewards.FirstPollFragment;
import com.syvotor.rewards.PollActivity;
import com.syvotor.stubs.ReplacementServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Job 17: the signed-in Rewards tab built from Firestore and the polls reply. */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    /**
     * The named Firebase app from FirebaseWrapper; the auth and Firestore calls here all go
     * through it.
     */
    private final FirebaseApp app = FirebaseApp.getInstance(FirebaseWrapper.getFirebaseInstanceName());
    /**
     * Every document written by openRewards, across repeated calls in one test, so that tearDown
     * can delete them all.
     */
    private final List<DocumentReference> created = new ArrayList<>();
    /**
     * The MainActivity from the latest openRewards call, where tests look for activities started
     * by a click.
     */
    private MainActivity main;
    /**
     * The settings document of the most recent user, read back after clicks that write to it.
     */
    private DocumentReference prefsDoc;

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start(8089);
    }

    @After
    public void tearDown() {
        created.forEach(DocumentReference::delete);
        FirebaseAuth.getInstance(app).signOut();
        PollActivity.pollsDataToParcel = null;
    }

    /**
     * Pairs alternating arguments into a mutable HashMap. An odd count throws
     * ArrayIndexOutOfBoundsException, a non-String key throws ClassCastException, and a repeated
     * key keeps its last value. The map must be mutable because openRewards adds scratchpadid to
     * it.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Signs a Google user in, stores its settings and scratchpad, opens MainActivity's Rewards tab and waits for the polls reply. */
    private RewardsFragment openRewards(Map<String, Object> prefs, Map<String, Object> scratchpad) {
        FirebaseAuth auth = FirebaseAuth.getInstance(app);
        // The random suffix gives each call a new user and so new document ids, which lets one
        // test open the tab several times.
        auth.signInWithCredential(GoogleAuthProvider.getCredential("rewards-" + UUID.randomUUID(), null));
        String uid = auth.getCurrentUser().getUid();
        FirebaseFirestore db = FirebaseFirestore.getInstance(app);
        prefsDoc = db.collection("settingsPreferences").document(uid);
        DocumentReference scratchDoc = db.collection("scratchpad").document("sp-" + uid);
        created.addAll(Arrays.asList(prefsDoc, scratchDoc));
        // The caller's map is changed in place before it is written.
        prefs.put("scratchpadid", "sp-" + uid);
        prefsDoc.set(prefs);
        scratchDoc.set(scratchpad);

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        // Rewards is the last tab.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        shadowOf(Looper.getMainLooper()).idle();
        RewardsFragment rewards = (RewardsFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        View progress = rewards.getView().findViewById(R.id.frameProgress);
        // The progress frame is hidden once the polls reply is handled, so the cards and balances
        // are settled after this wait.
        waitFor(() -> progress.getVisibility() == View.GONE);
        return rewards;
    }

    private static String text(RewardsFragment rewards, int id) {
        return ((TextView) rewards.getView().findViewById(id)).getText().toString();
    }

    /**
     * Finds each card's type by asking the adapter to create the fragment for every position. An
     * unset adapter yields an empty list.
     */
    private static List<Class<?>> cards(RewardsFragment rewards) {
        List<Class<?>> cards = new ArrayList<>();
        RecyclerView.Adapter<?> adapter = ((ViewPager2) rewards.getView().findViewById(R.id.viewPagerRewards)).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            cards.add(((RewardsFragment.AppPagerAdapter) adapter).createFragment(i).getClass());
        }
        return cards;
    }

    private static View card(RewardsFragment rewards, int position) {
        ViewPager2 pager = rewards.getView().findViewById(R.id.viewPagerRewards);
        // Returns the view of the fragment the adapter creates for that position; Fragment.getView
        // is null until that fragment's view exists.
        return ((RewardsFragment.AppPagerAdapter) pager.getAdapter()).createFragment(position).getView();
    }

    private int visibility(RewardsFragment rewards, int id) {
        return rewards.getView().findViewById(id).getVisibility();
    }

    @Test
    public void linkedUserShowsBalancesAndNoCards() {
        // Cents become dollars: 750 shows as $7.50 and 1234 as $12.34 lifetime. Remaining is the
        // $20.00 cap less the current balance, 20.00 - 7.50 = 12.50.
        RewardsFragment rewards = openRewards(map(), map("Status", "Linked", "CurrentBalanceCENTS", 750,
                "TotalBalanceCENTS", 1234, "PollsAnswered", Arrays.asList(1)));
        assertEquals("$7.50", text(rewards, R.id.tvCurrentBalance));
        assertEquals("/$20.00", text(rewards, R.id.tvAmpliBalance));
        assertEquals("$12.50 remaining", text(rewards, R.id.tvRemainingBalance));
        assertEquals("$12.34", text(rewards, R.id.tvLifetimeBalance));
        assertEquals("Linked", text(rewards, R.id.tvAmpliLinkStatus));
        assertEquals("Linked", text(rewards, R.id.tvBankLinkStatus));
        // When linked, the AMPLI row has no chevron and no click listener, and with no cards the
        // empty-state image shows.
        assertEquals(View.GONE, visibility(rewards, R.id.ivChevronAmpliStatus));
        assertEquals(View.GONE, visibility(rewards, R.id.ivPaydayAlert));
        assertFalse(rewards.getView().findViewById(R.id.layoutAmpliLinkStatus).hasOnClickListeners());
        assertTrue(cards(rewards).isEmpty());
        assertEquals(View.VISIBLE, visibility(rewards, R.id.ivRewardsEmptyState));

        rewards.getView().findViewById(R.id.tvContactUsPrefs).performClick();
        Intent email = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The contact email's text ends with the signed-in user's id.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).endsWith("ID: " + FirebaseAuth.getInstance(app).getCurrentUser().getUid()));

        // Offline the error card shows with a Retry, which reloads once online again.
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is kept so it can be restored before Retry is clicked.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Resuming again makes the fragment see no network, so the error card with Retry shows.
        rewards.onResume();
        View retry = rewards.getView().findViewById(R.id.layoutBtnRetry);
        assertTrue(retry.isShown());
        shadowOf(cm).setActiveNetworkInfo(online);
        retry.performClick();
        // Back online, Retry reloads and hides the error card.
        assertEquals(View.GONE, visibility(rewards, R.id.tvErrorCard));
    }

    @Test
    public void newUserGetsPollThenLinkCardsAndLinksAmpli() {
        // No TotalBalanceCENTS and no PollsAnswered: lifetime shows a dash and remaining is the
        // full $20.00.
        RewardsFragment rewards = openRewards(map(), map("Status", "New", "CurrentBalanceCENTS", 0));
        assertEquals("$0.00", text(rewards, R.id.tvCurrentBalance));
        assertEquals("$20.00 remaining", text(rewards, R.id.tvRemainingBalance));
        assertEquals("—", text(rewards, R.id.tvLifetimeBalance));
        assertEquals("Not linked", text(rewards, R.id.tvAmpliLinkStatus));
        assertEquals("Not linked", text(rewards, R.id.tvBankLinkStatus));
        assertEquals(View.VISIBLE, visibility(rewards, R.id.ivPaydayAlert));
        // With no answered polls the first-poll card comes first. Every other test here stores
        // PollsAnswered and never gets that card.
        assertEquals(Arrays.asList(FirstPollFragment.class, AmpliLinkPagerFragment.class, AmpliBankLinkPagerFragment.class), cards(rewards));
        assertEquals(View.GONE, visibility(rewards, R.id.ivRewardsEmptyState));

        // The poll card's action opens PollActivity with source Rewards, after putting the
        // server's poll in PollActivity.pollsDataToParcel.
        card(rewards, 0).findViewById(R.id.btnCardAction).performClick();
        Intent poll = shadowOf(main).getNextStartedActivity();
        assertEquals(PollActivity.class.getName(), poll.getComponent().getClassName());
        assertEquals("Rewards", poll.getStringExtra("source"));
        assertEquals("Commute", PollActivity.pollsDataToParcel.getName());

        // Dismissing the bank card removes it from the adapter and marks the bank link Pending.
        card(rewards, 2).findViewById(R.id.btnCardDontShow).performClick();
        assertEquals(Arrays.asList(FirstPollFragment.class, AmpliLinkPagerFragment.class), cards(rewards));
        assertEquals("Pending", text(rewards, R.id.tvBankLinkStatus));

        // The AMPLI status row opens AmpliLinkActivity, whose button stores and opens the AMPLI link.
        rewards.getView().findViewById(R.id.layoutAmpliLinkStatus).performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(AmpliLinkActivity.class.getName(), link.getComponent().getClassName());
        AmpliLinkActivity ampli = Robolectric.buildActivity(AmpliLinkActivity.class, link).setup().get();
        ampli.findViewById(R.id.btnAmpliLink).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String oneLink = "http://127.0.0.1:8089/pages/ampli_onelink";
        // The button stores the link in the user's settings document and starts an activity on
        // that link before finishing.
        assertEquals(oneLink, prefsDoc.get().getResult().getData().get("AmpliLink"));
        assertEquals(oneLink, shadowOf(ampli).getNextStartedActivity().getDataString());
        assertTrue(ampli.isFinishing());

        // The pages belong to the tab: leaving it leaves none of them in the main screen.
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        // After switching away from Rewards one fragment remains in MainActivity's manager, so the
        // card fragments are not left there.
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void cardsFollowStatusAndSettings() {
        // Each openRewards call below signs in a new user and builds a new MainActivity.
        List<Object> answered = Arrays.asList(1);
        RewardsFragment rejected = openRewards(map(), map("Status", "Rejected", "PollsAnswered", answered));
        // Rejected shows the email error card ahead of the bank link card.
        assertEquals(Arrays.asList(AmpliEmailErrorPagerFragment.class, AmpliBankLinkPagerFragment.class), cards(rejected));

        // With an AmpliLink already stored, the email error card is dropped and the AMPLI row
        // reads Pending.
        RewardsFragment pendingLink = openRewards(map("AmpliLink", "http://x"), map("Status", "Rejected", "PollsAnswered", answered));
        assertEquals(Arrays.asList(AmpliBankLinkPagerFragment.class), cards(pendingLink));
        assertEquals("Pending", text(pendingLink, R.id.tvAmpliLinkStatus));

        // Invalid with pendingChange set leaves only the generic error card, marks the bank link
        // Pending and hides the payday alert.
        RewardsFragment invalid = openRewards(map("pendingChange", true), map("Status", "Invalid", "PollsAnswered", answered));
        assertEquals(Arrays.asList(AmpliGenericErrorPagerFragment.class), cards(invalid));
        assertEquals("Pending", text(invalid, R.id.tvBankLinkStatus));
        assertEquals(View.GONE, visibility(invalid, R.id.ivPaydayAlert));
    }

    @Test
    public void approvedUserLinksBankOrHidesTheBankCard() {
        RewardsFragment rewards = openRewards(map(), map("Status", "Approved", "CurrentBalanceCENTS", 2500,
                "PollsAnswered", Arrays.asList(1)));
        // A balance above the cap makes remaining negative: 20.00 - 25.00 prints as $-5.00.
        assertEquals("$-5.00 remaining", text(rewards, R.id.tvRemainingBalance));
        assertEquals("Linked", text(rewards, R.id.tvAmpliLinkStatus));
        assertEquals("Not linked", text(rewards, R.id.tvBankLinkStatus));
        assertEquals(Arrays.asList(AmpliBankLinkErrorPagerFragment.class), cards(rewards));

        // The bank card's action writes pendingChange as true to the settings document and opens
        // the bank link page on the replacement server.
        card(rewards, 0).findViewById(R.id.btnCardAction).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, prefsDoc.get().getResult().getData().get("pendingChange"));
        assertEquals("http://127.0.0.1:8089/pages/ampli_bank_link", shadowOf(main).getNextStartedActivity().getDataString());

        // Dismissing the card empties the list, so the empty state shows and the bank link reads
        // Pending.
        card(rewards, 0).findViewById(R.id.btnCardDontShow).performClick();
        assertTrue(cards(rewards).isEmpty());
        assertEquals("Pending", text(rewards, R.id.tvBankLinkStatus));
        assertEquals(View.VISIBLE, visibility(rewards, R.id.ivRewardsEmptyState));
    }
}
