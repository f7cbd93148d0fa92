/*
 * Robolectric tests drive PollActivity against the local replacement server. A test reads the
 * server's first poll and passes it through the static PollActivity.pollsDataToParcel field, and
 * the Intent carries only a "source" extra. The tests click through the landing page, the question
 * pager and the results, then compare the screen with the vote counts a second fetch returns. That
 * static field and Utility.hasUserAuthModified outlive each test instance, so tearDown clears both
 * after every test.
 */
package com.syvotor;

import static com.syvotor.TestWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;
import com.syvotor.common.Utility;
import com.syvotor.data.PollOptionsData;
import com.syvotor.data.PollsData;
import com.syvotor.data.PollsResponseModel;
import com.syvotor.rewards.PollActivity;
import com.syvotor.stubs.ReplacementServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Job 18: PollActivity's landing page, a question, the vote sent to the replacement server and its results. */
@RunWith(RobolectricTestRunner.class)
public class PollsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the class, and the port must match the one in the URL that serverPoll
        // reads.
        ReplacementServer.start(8089);
    }

    @After
    public void tearDown() {
        PollActivity.pollsDataToParcel = null;
        Utility.hasUserAuthModified = false;
    }

    /** The first poll the server offers, as the Rewards tab receives it. */
    private static PollsData serverPoll() throws Exception {
        // Each call opens a fresh connection and reads the whole reply, so a call made after
        // voting returns the updated counts, not the ones read first.
        try (InputStream in = new URL("http://127.0.0.1:8089/api/polls?cohortid=-1").openStream()) {
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new Gson().fromJson(json, PollsResponseModel.class).getPolls().get(0);
        }
    }

    private static PollActivity open(PollsData poll, String source) {
        // The poll goes into the static field before the activity is built because the Intent
        // carries no poll, only the label that the back button later shows.
        PollActivity.pollsDataToParcel = poll;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PollActivity.class).putExtra("source", source);
        PollActivity activity = Robolectric.buildActivity(PollActivity.class, intent).setup().get();
        // Runs the work posted to the main looper during setup, so the pager and the RecyclerView
        // rows exist before the test looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View option(PollActivity activity, int position) {
        RecyclerView options = activity.findViewById(R.id.recyclerPollOptions);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this is
        // only called after the looper is idled. The result is the row's btnOptions view, not the
        // row itself.
        return options.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btnOptions);
    }

    @Test
    public void takePollVoteIsCountedAndResultsShown() throws Exception {
        PollsData poll = serverPoll();
        List<PollOptionsData> before = poll.getQuestions().get(0).getOptions();
        // Sum of every option's votes before voting; one more than this is the denominator of the
        // expected percentage.
        int total = 0;
        for (PollOptionsData option : before) {
            total += option.getVotes();
        }
        PollActivity activity = open(poll, "Rewards");
        assertEquals("Rewards", ((TextView) activity.findViewById(R.id.tvBtnBack)).getText().toString());
        assertEquals("Commute", ((TextView) activity.findViewById(R.id.tvPollName)).getText().toString());
        assertEquals("Earn $0.25", ((TextView) activity.findViewById(R.id.tvPollValue)).getText().toString());

        activity.findViewById(R.id.btnTakeThePoll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager2) activity.findViewById(R.id.viewPager2Polls)).getCurrentItem());
        assertEquals("Question 1 of 1", ((TextView) activity.findViewById(R.id.tvQuestionNumber)).getText().toString());
        assertEquals("Train", ((TextView) option(activity, 1)).getText().toString());

        option(activity, 1).performClick();
        // The options list hides at once on click, but the results list only appears after the
        // server's reply, hence the wait that follows.
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerPollOptions).getVisibility());
        RecyclerView results = activity.findViewById(R.id.recyclerPollResult);
        waitFor(() -> results.getVisibility() == View.VISIBLE);
        assertEquals(before.get(1).getVotes() + 1, serverPoll().getQuestions().get(0).getOptions().get(1).getVotes());
        shadowOf(Looper.getMainLooper()).idle();
        TextView train = results.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvOptionsResult);
        // Rounds half up by adding 0.5 before truncating. With Train at 3 of 9 votes before, (3 +
        // 1) * 100 / 10 = 40.0 gives 40. With 2 of 6, 3 * 100 / 7 = 42.86, plus 0.5, gives 43.
        int percent = (int) ((before.get(1).getVotes() + 1) * 100.0 / (total + 1) + 0.5);
        assertEquals(percent + "% - Train", train.getText().toString());

        TextView done = activity.findViewById(R.id.btnPollNext);
        assertEquals("Done", done.getText().toString());
        done.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedVoteBringsTheOptionsBack() throws Exception {
        PollsData poll = serverPoll();
        // Changing the poll's id makes the server refuse the vote, so the options come back, the
        // results stay hidden and a toast explains.
        poll.setPollId(999);
        PollActivity activity = open(poll, "Rewards");
        activity.findViewById(R.id.btnTakeThePoll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        option(activity, 0).performClick();
        View options = activity.findViewById(R.id.recyclerPollOptions);
        waitFor(() -> options.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerPollResult).getVisibility());
        assertEquals("Your vote couldn't be sent. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backFinishesOrReturnsToMainAfterAuthChange() throws Exception {
        PollsData poll = serverPoll();
        PollActivity plain = open(poll, "Rewards");
        // With no listener and the flag false, the back label only finishes the activity and
        // starts nothing.
        plain.findViewById(R.id.tvBtnBack).performClick();
        assertTrue(plain.isFinishing());
        assertNull(shadowOf(plain).getNextStartedActivity());

        PollActivity listened = open(poll, "Rewards");
        listened.setOnFragmentBackPressListener(() -> { });
        listened.onBackPressed();
        assertFalse(listened.isFinishing());

        PollActivity signedIn = open(poll, "Rewards");
        // The flag is set after the activity is built, so only its value at the back press counts.
        // With source Rewards it starts MainActivity with NEW_TASK and CLEAR_TOP and finishes.
        Utility.hasUserAuthModified = true;
        signedIn.onBackPressed();
        Intent main = shadowOf(signedIn).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
        assertTrue(signedIn.isFinishing());

        // Opened from Arrivals, the same flag starts nothing, and the activity just finishes.
        PollActivity fromArrivals = open(poll, "Arrivals");
        Utility.hasUserAuthModified = true;
        fromArrivals.onBackPressed();
        assertNull(shadowOf(fromArrivals).getNextStartedActivity());
        assertTrue(fromArrivals.isFinishing());
    }
}
