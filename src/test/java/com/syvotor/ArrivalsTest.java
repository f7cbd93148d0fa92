/*
 * Tests open ArrivalsActivity for a stop built in code, wait until its status text leaves the
 * loading message, then read rows by asking the list adapter for each position's view. Searches
 * reach the server that startServer starts once on port 8089, and favourites are cleared before
 * every test because the favourites store outlives a single test. Rows are picked by their
 * direction title, and time texts are matched against the TIME pattern rather than exact strings.
 * The last three tests reach the rules under the screen directly: FavouritesFacade via the heart
 * icon, StopTimeSearch.moveNoPredictionToBottom through reflection and PredictionData's countdown
 * texts with fixed second counts.
 */
package com.syvotor;

import static com.syvotor.TestWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvotor.adapters.ArrivalsListAdapter;
import com.syvotor.common.Constants;
import com.syvotor.data.FavouriteData;
import com.syvotor.data.PredictionData;
import com.syvotor.data.PredictionRouteData;
import com.syvotor.data.StopSearchData;
import com.syvotor.search.FavouritesFacade;
import com.syvotor.search.StopTimeSearch;
import com.syvotor.stubs.ReplacementServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** Job 9: arrivals for a stop, the favourite toggle and the two route actions; the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class ArrivalsTest {

    /**
     * One time text in each form countdownTexts shows: "Due", "< 1 min", whole minutes such as "10
     * min", or hours with two-digit minutes such as "1h 05 min".
     */
    private static final String TIME = "(Due|< 1 min|\\d+ min|\\d+h \\d\\d min)";
    /**
     * Direction title of the LS rail row at stop R01, used to pick that row out of the list.
     */
    private static final String RAIL_EAST = "Eastbound to Eastport";

    @BeforeClass
    public static void startServer() throws IOException {
        // Runs once for the whole class, so every test shares the one server on port 8089.
        ReplacementServer.start(8089);
    }

    @Before
    public void clearFavourites() {
        // Clearing here lets favouriteToggleStoresAndRemovesTheRoute expect exactly one favourite
        // after its first tap.
        FavouritesFacade.deleteAllFavourites();
    }

    /** A stop as the searches hand it on: one route tag, stop tag and colour per route. */
    static StopSearchData stop(String agency, String stopTag, String title, boolean gtfs, String... routeTags) {
        StopSearchData stop = new StopSearchData();
        stop.setAgencyTag(agency);
        stop.setStopTag(stopTag);
        // The stop id is "S" plus the tag, so R01 becomes SR01, the id the favourite assertion
        // expects.
        stop.setStopId("S" + stopTag);
        stop.setStopTitle(title);
        stop.setIsGTFS(gtfs);
        // routeTags must hold at least one tag, since element 0 becomes the stop's single route
        // tag.
        stop.setRouteTag(routeTags[0]);
        for (String routeTag : routeTags) {
            stop.addRouteTagToList(routeTag);
            // The three lists grow together, one entry per route, so index i of each describes
            // route i; every route gets the same stop tag and colour 336699.
            stop.addStopTagToList(stopTag);
            stop.addColourToList("336699");
        }
        return stop;
    }

    private static ArrivalsActivity openArrivals(StopSearchData stop) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArrivalsActivity.class)
                .putExtra(Constants.CURRENT_STOP, stop).putExtra("PARENT_VIEW", "Favorites");
        ArrivalsActivity activity = Robolectric.buildActivity(ArrivalsActivity.class, intent).setup().get();
        TextView status = activity.findViewById(R.id.tvArrivalsStatus);
        String loading = activity.getString(R.string.transit_loading);
        // contentEquals compares the CharSequence from getText with the loading string; the wait
        // ends once the status is hidden or shows any other text.
        waitFor(() -> status.getVisibility() == View.GONE || !loading.contentEquals(status.getText()));
        return activity;
    }

    private static List<View> rows(ArrivalsActivity activity) {
        ListView list = activity.findViewById(R.id.arrivals_list);
        ListAdapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a new view for each position instead of
            // reusing one.
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    private static View row(ArrivalsActivity activity, String direction) {
        for (View row : rows(activity)) {
            if (text(row, R.id.tvRouteDirection).equals(direction)) {
                return row;
            }
        }
        // Failing with the direction name makes a missing row show which direction was looked for.
        throw new AssertionError("no row " + direction);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void nextBusStopShowsEachRouteWithItsTimes() {
        // Route 99 is the one whose rows rely on scheduled times, checked at the end of this test.
        ArrivalsActivity activity = openArrivals(stop("metro", "1003", "Central Station", false, "10", "22", "99"));

        assertEquals("Central Station", text(activity.getWindow().getDecorView(), R.id.tvStopTitle));
        HashSet<String> routes = new HashSet<>();
        for (View row : rows(activity)) {
            routes.add(text(row, R.id.tvRouteTag));
            String times = text(row, R.id.tvPredictions);
            // Each row shows an optional "Scheduled: " prefix and one to three times joined by
            // comma and space, for example "Scheduled: 5 min, 12 min, 1h 05 min".
            assertTrue(times, times.matches("(Scheduled: )?" + TIME + "(, " + TIME + "){0,2}"));
        }
        // A set is compared because row order depends on the search result, not on the order the
        // tags were given.
        assertEquals(new HashSet<>(Arrays.asList("10", "22", "99")), routes);
        // 99 has no live times: its next three come from the schedule
        assertTrue(text(row(activity, "Northbound to College St"), R.id.tvPredictions)
                .matches("Scheduled: " + TIME + ", " + TIME + ", " + TIME));
    }

    @Test
    public void favouriteToggleStoresAndRemovesTheRoute() {
        StopSearchData stop = stop("rail", "R01", "Central Station Rail", true, "LS");
        row(openArrivals(stop), RAIL_EAST).findViewById(R.id.ivFavourite).performClick();

        List<FavouriteData> favourites = FavouritesFacade.getAllFavourites();
        assertEquals(1, favourites.size());
        FavouriteData favourite = favourites.get(0);
        // The route title and direction come from the arrivals response, since the stop built here
        // has neither; SR01 and "0" are the stop id and direction id.
        assertEquals(Arrays.asList("rail", "LS", "Lakeshore Line", "R01", "SR01", "Central Station Rail", RAIL_EAST, "0"),
                Arrays.asList(favourite.getAgencyTag(), favourite.getRouteTag(), favourite.getRouteTitle(), favourite.getStopTag(),
                        favourite.getStopID(), favourite.getStopTitle(), favourite.getDirTitle(), favourite.getDirectionID()));

        // a new search marks the stored route as a favourite; a tap there removes it
        ImageView heart = row(openArrivals(stop), RAIL_EAST).findViewById(R.id.ivFavourite);
        // getCreatedFromResId names the drawable resource the heart was set from, so the filled
        // icon proves the stored favourite was recognised.
        assertEquals(R.drawable.ic_favourite_fill, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        assertTrue(FavouritesFacade.getAllFavourites().isEmpty());
    }

    @Test
    public void routeActionsOpenVehiclesAndScheduleOfThatRoute() {
        StopSearchData stop = stop("rail", "R01", "Central Station Rail", true, "LS");
        ArrivalsActivity activity = openArrivals(stop);
        View row = row(activity, RAIL_EAST);

        row.findViewById(R.id.tvVehicleLocation).performClick();
        Intent vehicles = shadowOf(activity).getNextStartedActivity();
        assertEquals(VehiclesActivity.class.getName(), vehicles.getComponent().getClassName());
        assertEquals(Arrays.asList("rail", "LS", "R01", "0", RAIL_EAST),
                Arrays.asList(vehicles.getStringExtra(Constants.AGENCY_TAG_KEY), vehicles.getStringExtra(Constants.ROUTE_TAG_KEY),
                        vehicles.getStringExtra(Constants.STOP_TAG_KEY), vehicles.getStringExtra(Constants.DIRECTION_ID_KEY),
                        vehicles.getStringExtra(Constants.DIR_TITLE_KEY)));
        assertTrue(vehicles.getBooleanExtra(Constants.IS_GTFS_KEY, false));
        // The activity passes the stop it was opened with on to the vehicles screen.
        assertEquals("R01", ((StopSearchData) vehicles.getParcelableExtra(Constants.CURRENT_STOP)).getStopTag());

        row.findViewById(R.id.tvAllDaySchedule).performClick();
        Intent schedule = shadowOf(activity).getNextStartedActivity();
        assertEquals(AllDayScheduleActivity.class.getName(), schedule.getComponent().getClassName());
        // The schedule screen gets a stop built for this one route, carrying the route tag,
        // direction id and the colour 336699 from the stop's colour list.
        StopSearchData routeStop = schedule.getParcelableExtra(Constants.CURRENT_STOP);
        assertEquals(Arrays.asList("rail", "LS", "R01", "0", "Central Station Rail", "336699"),
                Arrays.asList(routeStop.getAgencyTag(), routeStop.getRouteTag(), routeStop.getStopTag(),
                        routeStop.getDirectionId(), routeStop.getStopTitle(), routeStop.getRouteColor()));
        assertTrue(routeStop.isIsGTFS());
    }

    @Test
    public void routeRowOfTheStopListOpensItsArrivalsOnEveryClick() {
        // Both rows map to the same stop object that lists routes 10 and 22.
        StopSearchData stop = stop("metro", "1003", "Central Station", false, "10", "22");
        Map<String, StopSearchData> rows = new HashMap<>();
        rows.put("10", stop);
        rows.put("22", stop);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Position 1 is route 22, the second entry in the route order list.
        View title = new ArrivalsListAdapter(Arrays.asList("10", "22"), rows, activity, activity)
                .getView(1, null, new ListView(activity)).findViewById(R.id.arrival_title);
        // Two clicks on the same row must each open a stop whose route list is exactly ["22"], not
        // the shared stop's two routes, showing the first click did not change what the second
        // sends.
        for (int click = 0; click < 2; click++) {
            title.performClick();
            StopSearchData opened = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Constants.CURRENT_STOP);
            assertEquals(Arrays.asList("22"), opened.getRouteTagArray());
        }
    }

    @Test
    public void stopNeitherSourceKnowsSaysNoRoutes() {
        // Route 77 is unknown to both the live and the scheduled source, so the status shows the
        // no-routes text and the list stays empty.
        ArrivalsActivity activity = openArrivals(stop("metro", "1003", "Central Station", false, "77"));

        assertEquals(activity.getString(R.string.transit_no_routes), text(activity.getWindow().getDecorView(), R.id.tvArrivalsStatus));
        assertTrue(rows(activity).isEmpty());
    }

    @Test
    public void offlineSaysSoWithoutSearching() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network is set before the activity is built, so its first connectivity
        // check already sees no network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ArrivalsActivity activity = openArrivals(stop("rail", "R01", "Central Station Rail", true, "LS"));

        assertEquals(app.getString(R.string.transit_offline), text(activity.getWindow().getDecorView(), R.id.tvArrivalsStatus));
        assertTrue(rows(activity).isEmpty());
    }

    @Test
    public void routesWithoutPredictionsMoveBelowTheOthers() throws Exception {
        // Routes A to D, where only B and D get a prediction.
        List<PredictionRouteData> routes = new ArrayList<>();
        for (String tag : new String[]{"A", "B", "C", "D"}) {
            PredictionRouteData route = new PredictionRouteData();
            route.setRouteTag(tag);
            if (tag.equals("B") || tag.equals("D")) {
                route.addPrediction(new PredictionData());
            }
            routes.add(route);
        }
        // The method is private and static, so it is reached by reflection and invoked with a null
        // receiver; renaming it makes getDeclaredMethod throw NoSuchMethodException.
        Method move = StopTimeSearch.class.getDeclaredMethod("moveNoPredictionToBottom", List.class);
        move.setAccessible(true);
        move.invoke(null, routes);

        // B and D keep their relative order at the top; A and C are compared as a set because
        // their order below is not asserted.
        assertEquals("B", routes.get(0).getRouteTag());
        assertEquals("D", routes.get(1).getRouteTag());
        assertEquals(new HashSet<>(Arrays.asList("A", "C")),
                new HashSet<>(Arrays.asList(routes.get(2).getRouteTag(), routes.get(3).getRouteTag())));
    }

    private static String countdown(int seconds) {
        PredictionData prediction = new PredictionData();
        prediction.setSeconds(seconds);
        return prediction.getCountDownDisplayHoursMinutes();
    }

    @Test
    public void countdownTexts() {
        // Traced: -30 and 0 give "Due", 45 gives "< 1 min", 600 gives 10 min, 3599 gives 59 min
        // with the seconds dropped, and 3900 is 65 minutes, so "1h 05 min".
        assertEquals(Arrays.asList("Due", "Due", "< 1 min", "10 min", "59 min", "1h 05 min"),
                Arrays.asList(countdown(-30), countdown(0), countdown(45), countdown(600), countdown(3599), countdown(3900)));

        PredictionData prediction = new PredictionData();
        prediction.setSeconds(125);
        // 125 seconds is 2 min 5 s, "2:05"; passing true adds the hour field, "0:02:05"; 3725 is 1
        // h 2 min 5 s, so the hour shows even with false.
        assertEquals("2:05", prediction.getCountDownDisplay(false));
        assertEquals("0:02:05", prediction.getCountDownDisplay(true));
        prediction.setSeconds(3725);
        assertEquals("1:02:05", prediction.getCountDownDisplay(false));
    }
}
