/*
 * Tests put favourites both in the local DAO and as Firestore documents, then check that the two
 * stay in step through MainActivity's Favourites tab and through direct FavouritesFacade calls.
 * Each test signs in anonymously so its documents carry a fresh uid; firestoreFavourites picks the
 * "favourites/" documents by that uid, and tearDown deletes documents whose path contains it,
 * clears the local store and signs out. UI tests set first_install to false before building
 * MainActivity, let the looper run, then act on DragSortListView children, the edit and save menu
 * items and the remove confirm dialog, with taps sent as touch events through the window. Order
 * checks read stop tag plus direction from getAllFavourites.
 */
package com.syvotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirestoreTestAccess;
import com.mobeta.android.dslv.DragSortListView;
import com.syvotor.common.FirebaseWrapper;
import com.syvotor.common.Utility;
import com.syvotor.data.FavouriteData;
import com.syvotor.data.PredictionRouteData;
import com.syvotor.data.StopSearchData;
import com.syvotor.database.dao.FavouritesDAO;
import com.syvotor.enums.FavOperationEnum;
import com.syvotor.enums.FavouriteTagEnum;
import com.syvotor.search.FavouritesFacade;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Jobs 7 and 8: the Favourites tab, the local favourites store and its Firestore sync. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    private FirebaseAuth auth;
    private String uid;
    private MainActivity main;
    private DragSortListView list;

    @Before
    public void setUp() {
        // Clearing first makes every count start from zero, whatever earlier tests left in the
        // store.
        FavouritesFacade.deleteAllFavourites();
        auth = FirebaseAuth.getInstance(app());
        // getResult is read at once, so the sign-in task must already be complete when returned.
        uid = auth.signInAnonymously().getResult().getUser().getUid();
    }

    @After
    public void tearDown() {
        FavouritesFacade.deleteAllFavourites();
        // removeIf on the key set removes the matching entries from the documents map itself.
        FirestoreTestAccess.documents(app()).keySet().removeIf(path -> path.contains(uid));
        auth.signOut();
    }

    private static FirebaseApp app() {
        // The app is looked up by the instance name FirebaseWrapper reports, so tests read that
        // app's auth and Firestore documents.
        return FirebaseApp.getInstance(FirebaseWrapper.getFirebaseInstanceName());
    }

    private static FavouriteData fav(String route, String stop, String dir) {
        // The direction text fills the two leading string fields; coordinates, agency ttc, colour
        // FF0000 and an empty tag list are the same for every favourite, so route, stop and
        // direction alone tell them apart.
        return new FavouriteData(0, dir, dir, route, "Route " + route, stop, 43.6, -79.4, stop, "Stop " + stop,
                0, 0, "0", "ttc", "FF0000", new ArrayList<>(), false);
    }

    /** Stores favourites the way the app does: the local DB and the user's Firestore documents. */
    private static void store(FavouriteData... favourites) {
        for (FavouriteData f : favourites) {
            FavouritesDAO.getInstance().insertFavourite(f);
            // Each favourite goes to both stores with the Add operation, so the local rows and the
            // user's documents start equal.
            Utility.updateFavsToFireStore(f, FavOperationEnum.Add, false, null);
        }
    }

    /** The signed-in user's favourite documents in Firestore. */
    private List<Map<String, Object>> firestoreFavourites() {
        List<Map<String, Object>> docs = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> doc : FirestoreTestAccess.documents(app()).entrySet()) {
            // Only documents under "favourites/" whose uid field matches this test's user count.
            if (doc.getKey().startsWith("favourites/") && uid.equals(doc.getValue().get("uid"))) {
                docs.add(doc.getValue());
            }
        }
        return docs;
    }

    private static List<String> storedOrder() {
        List<String> order = new ArrayList<>();
        for (FavouriteData f : FavouritesFacade.getAllFavourites()) {
            // For example stop "10" and direction "North" give "10North".
            order.add(f.getStopTag() + f.getDirTitle());
        }
        return order;
    }

    private void startMain() {
        // commit writes synchronously, so MainActivity reads false as soon as it is created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("first_install", false).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the work the activity posted, so the favourites list is filled before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        list = main.findViewById(R.id.favourites_list);
    }

    @Test
    public void tabListsFavouritesWithOnePrimaryRowPerGroup() {
        store(fav("1", "10", "North"), fav("1", "10", "South"), fav("2", "20", "East"));
        startMain();

        // Three favourites form two groups, route 1 at stop 10 in both directions and route 2 at
        // stop 20, hence two visible next arrows, one per group's primary row.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.GONE, main.findViewById(R.id.no_favourites_container).getVisibility());
        int arrows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            arrows += list.getChildAt(i).findViewById(R.id.ivNext).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(2, arrows);
        assertEquals("South", ((TextView) list.getChildAt(1).findViewById(R.id.tvRouteDirection)).getText().toString());
        assertEquals("Stop 20", ((TextView) list.getChildAt(2).findViewById(R.id.tvStopTitle)).getText().toString());
    }

    @Test
    public void dragThenHomeDiscardsAndDragThenSaveStoresOrder() {
        store(fav("1", "10", "North"), fav("2", "20", "East"), fav("3", "30", "West"));
        startMain();

        shadowOf(main).clickMenuItem(R.id.action_edit);
        // In edit mode the move takes 10North from the top to the end, so stop 20 moves up to
        // position 0.
        list.moveItem(0, 2);
        assertEquals("20", ((FavouriteData) list.getItemAtPosition(0)).getStopTag());
        // Home leaves edit mode without saving: the stored order stays as inserted and the list
        // returns to it.
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertEquals(Arrays.asList("10North", "20East", "30West"), storedOrder());
        assertEquals("10", ((FavouriteData) list.getItemAtPosition(0)).getStopTag());

        // Out of edit mode the list has no drop listener: a move changes nothing.
        list.moveItem(0, 2);
        assertEquals("10", ((FavouriteData) list.getItemAtPosition(0)).getStopTag());

        shadowOf(main).clickMenuItem(R.id.action_edit);
        list.moveItem(0, 2);
        shadowOf(main).clickMenuItem(R.id.action_save);
        assertEquals(Arrays.asList("20East", "30West", "10North"), storedOrder());
        // getBoolean defaults to true, so false proves that saving a manual order switched off
        // sorting by nearest.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("sort_favourites_by_nearest", true));
    }

    @Test
    public void removeAsksFirstAndYesDeletesFromDbAndFirestore() {
        store(fav("1", "10", "North"), fav("1", "10", "South"), fav("2", "20", "East"));
        startMain();
        assertEquals(3, firestoreFavourites().size());

        shadowOf(main).clickMenuItem(R.id.action_edit);
        // The negative answer keeps all three favourites locally and in Firestore.
        confirmRemove(1, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("10North", "10South", "20East"), storedOrder());
        assertEquals(3, firestoreFavourites().size());

        // The store removes the row's whole group (both directions of the stop), locally and in Firestore.
        confirmRemove(1, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("20East"), storedOrder());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, firestoreFavourites().size());
        assertEquals("20", firestoreFavourites().get(0).get("stopTag"));
    }

    /** Taps the middle of the view on screen, as a finger does, through the window. */
    private void tap(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // The tap point is the view's centre in screen coordinates: its on-screen corner plus half
        // its size.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = main.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point 50 ms apart form a click rather than a long press or a
        // drag.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // One second of looper time lets click handling posted with a delay run before the caller
        // looks at the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the row's remove mark, then answers the confirm dialog. */
    private void confirmRemove(int position, int button) {
        tap(list.getChildAt(position).findViewById(R.id.click_remove));
        // The dialog is taken as the latest one shown, which the remove mark's tap opened.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tapOnPrimaryRowOpensArrivalsForItsStop() {
        store(fav("1", "10", "North"), fav("1", "10", "South"));
        startMain();

        // Row 1 is the second direction of stop 10, not the group's primary row, so tapping it
        // starts nothing.
        tap(list.getChildAt(1).findViewById(R.id.tvStopTitle));
        assertNull(shadowOf(main).getNextStartedActivity());

        tap(list.getChildAt(0).findViewById(R.id.tvStopTitle));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ArrivalsActivity.class.getName(), intent.getComponent().getClassName());
        StopSearchData stop = intent.getParcelableExtra("CURRENT_STOP");
        assertEquals("10", stop.getStopTag());
        assertEquals("Stop 10", stop.getStopTitle());
    }

    @Test
    public void addAndRemoveByRouteKeepDbAndFirestoreInStep() {
        store(fav("1", "10", "North"));
        PredictionRouteData route = new PredictionRouteData();
        route.setAgencyTag("ttc");
        route.setRouteTag("5");
        route.setRouteTitle("Route 5");
        route.setStopTag("50");
        route.setDirTitle("East");
        StopSearchData stop = new StopSearchData();
        stop.setStopTitle("Stop 50");
        stop.setStopId("50");

        // This stores route 5 at stop 50 eastbound, with stop id 50 and its title taken from the
        // stop.
        FavouritesFacade.addFavourite(route, stop);
        store(fav("5", "50", "West"));
        assertTrue(FavouritesFacade.isFavourite(route));
        // 50West is a second direction of the same route and stop, so removing by route below has
        // two rows to delete.
        assertEquals(Arrays.asList("10North", "50East", "50West"), storedOrder());
        assertEquals(3, firestoreFavourites().size());

        // Like the local store, Firestore loses every direction of the route at the stop.
        FavouritesFacade.removeFavourite(route);
        assertFalse(FavouritesFacade.isFavourite(route));
        assertEquals(Arrays.asList("10North"), storedOrder());
        assertEquals(1, firestoreFavourites().size());
    }

    @Test
    public void tagUpdateReachesDbAndFirestore() {
        // With a null direction the favourite becomes a stop-level entry once converted to
        // StopSearchData.
        StopSearchData stop = fav("7", "70", null).toStopSearchData();
        stop.setStopTitle("Stop 70");
        stop.setUserFavTags(new ArrayList<>(Arrays.asList(FavouriteTagEnum.Home.getValue())));
        FavouritesFacade.addFavourite(stop);
        assertEquals(Arrays.asList("Home"), firestoreFavourites().get(0).get("userFavTags"));

        FavouriteData stored = FavouritesFacade.getAllFavourites().get(0);
        assertEquals(Arrays.asList("Home"), stored.getUserFavTags());
        stored.getUserFavTags().add(FavouriteTagEnum.Work.getValue());
        // UpdateTags writes the longer list to both stores.
        Utility.updateFavsToFireStore(stored, FavOperationEnum.UpdateTags, false, null);

        assertEquals(Arrays.asList("Home", "Work"), FavouritesFacade.getAllFavourites().get(0).getUserFavTags());
        // Still one document, so the tag update changed the existing document instead of adding
        // another.
        assertEquals(1, firestoreFavourites().size());
        assertEquals(Arrays.asList("Home", "Work"), firestoreFavourites().get(0).get("userFavTags"));
    }

    @Test
    public void swapMovesOneFavouriteAndShiftsThoseBetween() {
        store(fav("1", "1", "A"), fav("2", "2", "B"), fav("3", "3", "C"), fav("4", "4", "D"));

        // Moving position 0 to 2 shifts the rows between up one place: 1A, 2B, 3C, 4D becomes 2B,
        // 3C, 1A, 4D.
        FavouritesFacade.swapFavourite(0, 2);
        assertEquals(Arrays.asList("2B", "3C", "1A", "4D"), storedOrder());

        // Moving position 3 to 0 shifts the others down: 4D goes to the top.
        FavouritesFacade.swapFavourite(3, 0);
        assertEquals(Arrays.asList("4D", "2B", "3C", "1A"), storedOrder());

        // A removal leaves a gap in the order numbers; positions still name the listed rows.
        FavouritesDAO.getInstance().removeFavouriteByGroup(fav("2", "2", "B"));
        // After removal the list is 4D, 3C, 1A; moving position 1 to 2 gives 4D, 1A, 3C.
        FavouritesFacade.swapFavourite(1, 2);
        assertEquals(Arrays.asList("4D", "1A", "3C"), storedOrder());
    }

    @Test
    public void favouritesWithKeyGroupDirectionsAndGtfsRouteTitles() {
        FavouriteData gtfsA = fav("X1", "9", "In");
        gtfsA.setAgencyType(1);
        // Agency type 1 marks these as GTFS routes; both get the same route title "Route X1" while
        // keeping different route tags.
        FavouriteData gtfsB = fav("X2", "9", "Out");
        gtfsB.setAgencyType(1);
        gtfsB.setRouteTitle(gtfsA.getRouteTitle());
        store(fav("1", "10", "North"), fav("1", "10", "South"), fav("2", "10", "North"), gtfsA, gtfsB);

        // Keys are agency, route and stop joined by hyphens; for the GTFS favourites the route
        // title replaces the route tag, so X1 and X2 share "ttc-Route X1-9".
        Map<String, FavouriteData> byKey = FavouritesFacade.getAllFavouritesWithKey();

        // Five favourites collapse into three keys; where keys repeat, the entry stored later
        // wins, so South over North and Out over In.
        assertEquals(3, byKey.size());
        assertEquals("South", byKey.get("ttc-1-10").getDirTitle());
        assertEquals("North", byKey.get("ttc-2-10").getDirTitle());
        assertEquals("Out", byKey.get("ttc-Route X1-9").getDirTitle());
    }
}
