/*
 * Robolectric tests check four things against the replacement server: AllDayScheduleActivity, the
 * two schedule adapters, the vehicle markers of VehiclesActivity's map and TrackInfoWindowAdapter.
 * The schedule tests build stops with ArrivalsTest.stop and wait until the list has the expected
 * number of day groups. The vehicle tests set the static ReplacementServer.vehicleMinutesAhead so
 * that the server reports the vehicles of 12:04 in the America/Toronto zone. Markers and the info
 * window adapter are read through GoogleMapTestAccess.
 */
package com.syvotor;

import static com.syvotor.TestWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapTestAccess;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.syvotor.adapters.ScheduleDateListAdapter;
import com.syvotor.adapters.ScheduleRecyclerViewAdapter;
import com.syvotor.adapters.TrackInfoWindowAdapter;
import com.syvotor.common.Constants;
import com.syvotor.data.PredictionData;
import com.syvotor.data.PredictionRouteData;
import com.syvotor.data.ScheduleDateData;
import com.syvotor.data.StopSearchData;
import com.syvotor.model.MarkerInfoData;
import com.syvotor.stubs.ReplacementServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Jobs 10 and 11: the all-day schedule of a route at a stop, and the vehicles of a route on the map. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleAndVehiclesTest {

    @BeforeClass
    public static void startServer() throws IOException {
        ReplacementServer.start(8089);
    }

    @After
    public void tearDown() {
        // The offset is static on the server, so it goes back to zero after each test.
        ReplacementServer.vehicleMinutesAhead = 0;
    }

    private static String title(View view) {
        return ((TextView) view.findViewById(R.id.title)).getText().toString();
    }

    /** The Lakeshore Line leaves R01 eastbound 12 minutes after each half-hourly start, 05:45 to 23:45. */
    private static void assertRailDay(ExpandableListView list, int group, Date day) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The group header is the day formatted in the default locale, so the expected text is
        // built with the same pattern.
        assertEquals(new SimpleDateFormat("EEE, MMM dd, yyyy", Locale.getDefault()).format(day),
                title(adapter.getGroupView(group, false, null, list)));
        // 05:45 to 23:45 spans 18 hours, 36 half-hour steps, so there are 37 starts. The first
        // leaves 05:45 + 12 = 5:57 AM and the last 23:45 + 12 = 11:57 PM.
        assertEquals(37, adapter.getChildrenCount(group));
        assertEquals("5:57 AM", title(adapter.getChildView(group, 0, false, null, list)));
        assertEquals("11:57 PM", title(adapter.getChildView(group, 36, true, null, list)));
    }

    @Test
    public void allDayScheduleShowsTheDayAndLoadsTheNextOne() {
        StopSearchData stop = ArrivalsTest.stop("rail", "R01", "Central Station Rail", true, "LS");
        // Direction 0 selects the eastbound departures that assertRailDay expects.
        stop.setDirectionId("0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllDayScheduleActivity.class)
                .putExtra(Constants.CURRENT_STOP, stop);
        ExpandableListView list = Robolectric.buildActivity(AllDayScheduleActivity.class, intent).setup().get()
                .findViewById(R.id.schedule_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Two groups: today's departures and a final row that loads the next day.
        waitFor(() -> adapter.getGroupCount() == 2);
        assertRailDay(list, 0, new Date());

        // Clicking that final row fetches tomorrow, which adds tomorrow's group before a new load
        // row, making three.
        list.performItemClick(adapter.getGroupView(1, false, null, list), 1, 1);
        waitFor(() -> adapter.getGroupCount() == 3);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        assertRailDay(list, 1, tomorrow.getTime());
        assertEquals("Load next day", title(adapter.getGroupView(2, false, null, list)));
    }

    @Test
    public void scheduleDayWithNoTimesSaysSo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The day's route data holds no times, so the no-schedule text shows.
        ArrayList<ScheduleDateData> days = new ArrayList<>(Collections.singletonList(new ScheduleDateData("Mon, Jan 01, 2024", new PredictionRouteData())));
        View day = new ScheduleDateListAdapter(activity, days, 1080).getView(0, null, new ListView(activity));
        assertEquals(View.VISIBLE, day.findViewById(R.id.tvNoSchedule).getVisibility());
    }

    /** Today's 12:00 AM has passed and 11:59 PM has not; the passed one stays tinted when bound again. */
    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void passedTimesStayTintedWhenBoundAgain() throws InterruptedException {
        Calendar day = Calendar.getInstance();
        // In the day's first and last minute one of the two times is the current one: wait it out.
        while ((day.get(Calendar.HOUR_OF_DAY) * 60 + day.get(Calendar.MINUTE)) % (23 * 60 + 59) == 0) {
            Thread.sleep(1000);
            day = Calendar.getInstance();
        }
        List<PredictionData> times = new ArrayList<>();
        for (int hourMinute : new int[]{0, 23 * 60 + 59}) {
            // Only hour and minute change on today's date; seconds and milliseconds keep the
            // current reading.
            day.set(Calendar.HOUR_OF_DAY, hourMinute / 60);
            day.set(Calendar.MINUTE, hourMinute % 60);
            PredictionData time = new PredictionData();
            time.setEpoch_time(day.getTimeInMillis());
            time.setAgencyTimeZone(TimeZone.getDefault());
            times.add(time);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView.Adapter adapter = new ScheduleRecyclerViewAdapter(times, activity, 1080, 3, true);
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), 0);
        // One holder is bound to 0, then 1, then 0, so the last bind must restore the passed tint
        // after position 1 set plain grey.
        for (int position : new int[]{0, 1, 0}) {
            adapter.bindViewHolder(holder, position);
            assertEquals(activity.getColor(position == 0 ? R.color.grey_tint : R.color.grey),
                    ((TextView) holder.itemView.findViewById(R.id.title)).getCurrentTextColor());
        }
    }

    /**
     * Opens the vehicles screen with the extras ArrivalsActivity gives it; the server reports the
     * vehicles of 12:04 in the agencies' zone, when both routes run.
     */
    private static GoogleMap showVehicles(StopSearchData stop, String directionId, String dirTitle, String... dirTags) {
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of("America/Toronto"));
        // Minutes from now until 12:04 today in that zone, truncated toward zero and negative once
        // that time has passed. At 09:30 this is 154 and at 15:00 it is -176.
        ReplacementServer.vehicleMinutesAhead = Duration.between(now, now.with(LocalTime.of(12, 4))).toMinutes();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VehiclesActivity.class)
                .putExtra(Constants.AGENCY_TAG_KEY, stop.getAgencyTag())
                .putExtra(Constants.ROUTE_TAG_KEY, stop.getRouteTag())
                .putExtra(Constants.STOP_TAG_KEY, stop.getStopTag())
                .putExtra(Constants.DIRECTION_ID_KEY, directionId)
                .putExtra(Constants.DIR_TITLE_KEY, dirTitle)
                .putExtra(Constants.IS_GTFS_KEY, stop.isIsGTFS())
                .putStringArrayListExtra(Constants.DIR_TAGS_KEY, new ArrayList<>(Arrays.asList(dirTags)))
                .putExtra(Constants.CURRENT_STOP, stop);
        VehiclesActivity activity = Robolectric.buildActivity(VehiclesActivity.class, intent).setup().get();
        Fragment vehicles = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // A one-element array lets the map callback store its result for the wait below.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) vehicles.getChildFragmentManager().findFragmentById(R.id.vehicles_map)).getMapAsync(m -> map[0] = m);
        // Waits for both the map and at least one vehicle marker.
        waitFor(() -> map[0] != null && !GoogleMapTestAccess.getMarkers(map[0]).isEmpty());
        return map[0];
    }

    /** Title and snippet of the marker's info window, as TrackInfoWindowAdapter fills them. */
    private static List<String> infoWindow(GoogleMap map, Marker marker) {
        View info = GoogleMapTestAccess.getInfoWindowAdapter(map).getInfoContents(marker);
        // Every info window checked here shows the prediction status image.
        assertEquals(View.VISIBLE, info.findViewById(R.id.imgPredStatus).getVisibility());
        return Arrays.asList(((TextView) info.findViewById(R.id.tv_info_title)).getText().toString().trim(),
                ((TextView) info.findViewById(R.id.tv_info_snippet)).getText().toString());
    }

    @Test
    public void nextBusVehicleOfTheRowsDirectionIsAMarker() {
        StopSearchData stop = ArrivalsTest.stop("metro", "1003", "Central Station", false, "10");
        // No direction id; the single dir tag limits the markers to the northbound direction.
        GoogleMap map = showVehicles(stop, null, "Northbound to Queen St & Park Ave", "10_0_10");

        // the 12:00 runs: 4103 northbound (10_0_10), 4104 southbound
        List<Marker> markers = GoogleMapTestAccess.getMarkers(map);
        // Of the two runs, only the northbound vehicle becomes a marker.
        assertEquals(1, markers.size());
        assertEquals(Arrays.asList("Veh: 4103 Arriving at Central Station", "Northbound to Queen St & Park Ave"),
                infoWindow(map, markers.get(0)));
    }

    @Test
    public void gtfsVehicleOfTheDirectionIsAMarker() {
        StopSearchData stop = ArrivalsTest.stop("rail", "R01", "Central Station Rail", true, "LS");
        // A GTFS stop with direction 0 and no dir tags.
        GoogleMap map = showVehicles(stop, "0", "Eastbound to Eastport");

        // the 11:45 eastbound run of train 701
        List<Marker> markers = GoogleMapTestAccess.getMarkers(map);
        assertEquals(1, markers.size());
        assertEquals(Arrays.asList("Arriving at Central Station Rail", "Eastbound to Eastport"), infoWindow(map, markers.get(0)));
        // The marker's tag is its MarkerInfoData, which carries the vehicle and trip ids.
        MarkerInfoData info = (MarkerInfoData) markers.get(0).getTag();
        assertEquals("701", info.getVehicle_id());
        assertEquals(true, info.getTrip_id().startsWith("LS-0-") && info.getTrip_id().endsWith("-1145"));
    }

    @Test
    public void infoWindowOfAMarkerWithoutSnippetKeepsNoOldSnippet() {
        GoogleMap[] map = new GoogleMap[1];
        // Even an unattached SupportMapFragment delivers a map once the main looper is idled.
        new SupportMapFragment().getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        TrackInfoWindowAdapter adapter = new TrackInfoWindowAdapter(Robolectric.buildActivity(Activity.class).setup().get());
        adapter.getInfoContents(map[0].addMarker(new MarkerOptions().title("Central Station").snippet("Northbound")));
        // The same adapter fills a second marker that has no snippet, so the snippet view must not
        // keep the first marker's text.
        View info = adapter.getInfoContents(map[0].addMarker(new MarkerOptions().title("Queen St")));
        assertEquals("", ((TextView) info.findViewById(R.id.tv_info_snippet)).getText().toString());
    }
}
