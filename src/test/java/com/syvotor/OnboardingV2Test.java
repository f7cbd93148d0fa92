/*
 * Robolectric tests drive OnBoardingActivity_v2: paging through its five pages, choosing a home
 * place in SearchAddressActivity, and the heart that saves a nearby stop as a favourite. A saved
 * favourite is checked in two places: the local store through FavouritesFacade, and a Firestore
 * document whose id is the signed-in user's uid joined to the URL-encoded favourite key. setUp
 * clears the local favourites and signs in anonymously. tearDown deletes each favourite's
 * Firestore document before clearing the local list, because the document ids come from that list.
 * waitFor from TestWait polls a condition until it holds.
 */
package com.syvotor;

import static com.syvotor.TestWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.syvotor.common.Constants;
import com.syvotor.common.FirebaseWrapper;
import com.syvotor.common.Utility;
import com.syvotor.data.FavouriteData;
import com.syvotor.enums.FavouriteTagEnum;
import com.syvotor.geo.Coordinate;
import com.syvotor.onboarding_v2.OnBoardingActivity_v2;
import com.syvotor.onboarding_v2.SearchAddressActivity;
import com.syvotor.search.FavouritesFacade;
import com.syvotor.stubs.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowGeocoder;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Job 20: onboarding v2, its pages, the place search and the heart on the stops. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingV2Test {

    /**
     * The auth of the app's named Firebase instance. Its current user's uid forms every favourite
     * document id.
     */
    private FirebaseAuth auth;

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start(8089);
    }

    @Before
    public void setUp() {
        // Geocoder.isPresent() reports false during these tests.
        ShadowGeocoder.setIsPresent(false);
        // Each test starts with no local favourites, so its count checks see only what the test
        // itself saved.
        FavouritesFacade.deleteAllFavourites();
        auth = FirebaseAuth.getInstance(FirebaseApp.getInstance(FirebaseWrapper.getFirebaseInstanceName()));
        // favDoc later reads getCurrentUser().getUid(), so the anonymous sign-in must have
        // completed before any heart is checked.
        auth.signInAnonymously();
    }

    @After
    public void tearDown() {
        // The keys come from the local list, so the Firestore documents must be deleted before
        // deleteAllFavourites empties it.
        for (FavouriteData favourite : FavouritesFacade.getAllFavourites()) {
            favDoc(favourite).delete();
        }
        FavouritesFacade.deleteAllFavourites();
        auth.signOut();
    }

    private DocumentReference favDoc(FavouriteData favourite) {
        // One document per user and favourite key, so saving the same stop under a second tag
        // updates this document instead of adding another.
        return FirebaseFirestore.getInstance(FirebaseApp.getInstance(FirebaseWrapper.getFirebaseInstanceName()))
                .collection(Constants.FIRESTORE_FAVS_COLLECTION)
                .document(auth.getCurrentUser().getUid() + "_" + Utility.urlEncodeString(favourite.getKey()));
    }

    private static View page(OnBoardingActivity_v2 activity, int position) {
        // This is the tag FragmentPagerAdapter gives its page fragments. A page not yet created
        // has no fragment, so getView would be called on null.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.onboardingPager + ":" + position).getView();
    }

    /** Shows the page and waits for its stop list to hold a row. */
    private static RecyclerView stopList(OnBoardingActivity_v2 activity, int position) {
        ((ViewPager) activity.findViewById(R.id.onboardingPager)).setCurrentItem(position);
        // setCurrentItem above makes sure the page exists before its list is looked up.
        RecyclerView list = page(activity, position).findViewById(R.id.rvOnboardingStops);
        // Waits until row 0 exists both in the adapter and as a laid-out view holder, so tapHeart
        // can click it.
        waitFor(() -> list.getAdapter().getItemCount() > 0 && list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    private static TextView tapHeart(RecyclerView list) {
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layoutSaveFavourites).performClick();
        // Runs 100 ms of posted main-looper work, so the label change from the click is applied
        // before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvLabelSave);
    }

    @Test
    public void eachNextPagesOnAndFinishClosesOnboarding() {
        OnBoardingActivity_v2 activity = Robolectric.buildActivity(OnBoardingActivity_v2.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.onboardingPager);
        // Fragment tags count from 1 while pager positions count from 0: position 0 is "v2-1", and
        // position 4 is "v2-5".
        assertEquals("v2-1", OnBoardingActivity_v2.currentFragmentTag);

        // The first page advances on a tap anywhere on its view. Pages 1 to 3 advance through
        // their Next button, reaching position 4.
        page(activity, 0).performClick();
        for (int position = 1; position <= 3; position++) {
            assertEquals(position, pager.getCurrentItem());
            page(activity, position).findViewById(R.id.btnOnboardingNext).performClick();
        }
        assertEquals(4, pager.getCurrentItem());
        assertEquals("v2-5", OnBoardingActivity_v2.currentFragmentTag);

        // Finish on the last page closes onboarding and starts MainActivity.
        page(activity, 4).findViewById(R.id.btnOnboardingFinish).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeSearchFillsStopsAndHeartSavesThenRemovesHomeFavourite() {
        OnBoardingActivity_v2 activity = Robolectric.buildActivity(OnBoardingActivity_v2.class).setup().get();
        TextView search = page(activity, 1).findViewById(R.id.tvOnboardingSearch);
        search.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchAddressActivity.class.getName(), started.getComponent().getClassName());

        // The search activity is built from the intent the onboarding sent, so it gets that
        // intent's extras.
        SearchAddressActivity searchActivity = Robolectric.buildActivity(SearchAddressActivity.class, started).setup().get();
        ((EditText) searchActivity.findViewById(R.id.etSearchAddress)).setText(" central ");
        ListView places = searchActivity.findViewById(R.id.listSearchedRegions);
        // The padded text " central " still returns results from the replacement server.
        waitFor(() -> places.getAdapter().getCount() > 0);
        shadowOf(places).performItemClick(0);
        waitFor(searchActivity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(searchActivity).getResultCode());

        // Hands the search result back to the onboarding as if the search activity had returned
        // normally.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, shadowOf(searchActivity).getResultIntent());
        // The field must start with the chosen place's name, "Central Station".
        assertTrue(search.getText().toString().startsWith("Central Station"));
        RecyclerView list = stopList(activity, 1);

        // The first tap saves the stop under the Home tag of this page. The label switches to the
        // saved-home text, and the local and Firestore tag lists both equal ["Home"].
        assertEquals(activity.getString(R.string.onboarding_tags_saved_home), tapHeart(list).getText().toString());
        List<FavouriteData> saved = FavouritesFacade.getAllFavourites();
        assertEquals(1, saved.size());
        assertEquals(Arrays.asList("Home"), saved.get(0).getUserFavTags());
        assertEquals(Arrays.asList("Home"), favDoc(saved.get(0)).get().getResult().getData().get("userFavTags"));

        // A second tap removes the favourite. The label returns to the plain save text, the local
        // list empties, and the Firestore document no longer exists.
        assertEquals(activity.getString(R.string.arrivals_save), tapHeart(list).getText().toString());
        assertTrue(FavouritesFacade.getAllFavourites().isEmpty());
        assertFalse(favDoc(saved.get(0)).get().getResult().exists());
    }

    @Test
    public void stopSavedUnderHomeThenWorkKeepsBothTags() {
        OnBoardingActivity_v2 activity = Robolectric.buildActivity(OnBoardingActivity_v2.class).setup().get();
        // Calling searchStops directly skips the search screen. Both pages search around the same
        // point, so both lists find the same stop.
        Coordinate central = new Coordinate(43.6478, -79.3805);
        activity.searchStops(FavouriteTagEnum.Home, central);
        tapHeart(stopList(activity, 1));

        // The Work page finds the stop already saved under Home.
        activity.searchStops(FavouriteTagEnum.Work, central);
        // The Work page sees the stop already saved under Home. Its heart adds Work and shows the
        // saved-work label.
        assertEquals(activity.getString(R.string.onboarding_tags_saved_work), tapHeart(stopList(activity, 2)).getText().toString());

        List<FavouriteData> saved = FavouritesFacade.getAllFavourites();
        assertEquals(1, saved.size());
        // Still one favourite, with its tags kept in the order they were added: Home, then Work.
        assertEquals(Arrays.asList("Home", "Work"), saved.get(0).getUserFavTags());
        assertEquals(Arrays.asList("Home", "Work"), favDoc(saved.get(0)).get().getResult().getData().get("userFavTags"));
    }

    @Test
    public void mainActivityOnFirstInstallStartsOnboardingV2AndClearsPref() {
        // first_install is not set in this test, so MainActivity's first-install path runs.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        // MainActivity may start other activities first. The loop skips them until the onboarding
        // intent, and assertNotNull fails if the queue runs out before it.
        do {
            next = shadowOf(main).getNextStartedActivity();
            assertNotNull(next);
        } while (!OnBoardingActivity_v2.class.getName().equals(next.getComponent().getClassName()));
        // Read with a default of true, so false here means the activity actually stored false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("first_install", true));

        // Back ends it on the MainActivity underneath, which does not open again.
        OnBoardingActivity_v2 onboarding = Robolectric.buildActivity(OnBoardingActivity_v2.class, next).setup().get();
        // Back finishes onboarding without starting anything, so MainActivity is not opened a
        // second time.
        onboarding.onBackPressed();
        assertTrue(onboarding.isFinishing());
        assertNull(shadowOf(onboarding).getNextStartedActivity());
    }
}
