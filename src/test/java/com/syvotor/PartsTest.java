/*
 * Robolectric tests exercise parts that have no screen of their own, each called as its caller
 * would: the alert list and its dialog, the two agency lists, the geocode and places search
 * adapters, the map marker icon cache, UserSession's stop and station markers, and the rocket
 * loader. A plain Activity built for each test serves as context and host. The places search and
 * the geocode rows use the replacement server on port 8089. UserSession and
 * MainActivity.MyCurrentLocation are static state shared across tests, so tearDown resets both.
 */
package com.syvotor;

import static com.syvotor.TestWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.syvotor.adapters.AgencyListAdapter;
import com.syvotor.adapters.AlertListAdapter;
import com.syvotor.adapters.GeocodeAutoCompleteAdapter;
import com.syvotor.adapters.GooglePlacesAutocompleteAdapter;
import com.syvotor.adapters.OnAlertClickListener;
import com.syvotor.adapters.OnboardingAgencyListAdapter;
import com.syvotor.cache.MapMarkerCache;
import com.syvotor.common.RocketmanProgressView;
import com.syvotor.common.Utility;
import com.syvotor.data.AgencyListItemData;
import com.syvotor.data.AgencyListItemHeader;
import com.syvotor.data.AlertListItemData;
import com.syvotor.data.AlertListItemHeader;
import com.syvotor.data.ListItem;
import com.syvotor.data.ListItem.ListItemType;
import com.syvotor.data.StationData;
import com.syvotor.data.StopSearchData;
import com.syvotor.data.google.GeocodeResultData;
import com.syvotor.session.UserSession;
import com.syvotor.stubs.ReplacementServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Job 22: the parts with no screen of their own, called as their callers would. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own freshly built Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start(8089);
    }

    @After
    public void tearDown() {
        // Only placesSearchListsNearestStopsThenPlaces sets this static location. Clearing it
        // keeps that location out of later tests.
        MainActivity.MyCurrentLocation = null;
        // UserSession is a single shared instance, so markers added in
        // pruneDropsMarkersOutsideTheView would otherwise remain for later tests.
        UserSession.getInstance().clearMarkers();
    }

    @Test
    public void alertRowShowsTwoAlertsAndOpensTheOthers() {
        // Four alerts under one route header. Only the second has both a link and a status; the
        // last two have no link.
        ArrayList<AlertListItemData> alerts = new ArrayList<>(Arrays.asList(
                new AlertListItemData("Detour", null, "https://t.example/a", null),
                new AlertListItemData("Elevator fixed", null, "https://t.example/b", "All is good"),
                new AlertListItemData("Stop moved", null, null, null),
                new AlertListItemData("Delays", null, null, "Delayed")));
        List<String> links = new ArrayList<>();
        AlertListAdapter adapter = alertAdapter(alerts, links);
        ListView parent = new ListView(activity);
        // Position 0 is the single header row holding all four alerts, and its view type is 0.
        assertEquals(0, adapter.getItemViewType(0));
        View row = adapter.getView(0, null, parent);

        LinearLayout inline = row.findViewById(R.id.alertItemsLayout);
        // The row shows only the first two alerts inline. Clicking the first one's link reports
        // its URL to the listener.
        assertEquals(2, inline.getChildCount());
        inline.getChildAt(0).findViewById(R.id.link).performClick();
        assertEquals(Collections.singletonList("https://t.example/a"), links);
        View second = inline.getChildAt(1);
        assertEquals(View.GONE, second.findViewById(R.id.status).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.link).getVisibility());

        TextView more = row.findViewById(R.id.tvMoreAlerts);
        // The count covers the alerts not shown inline: 4 alerts minus 2 shown gives "2 other
        // alerts".
        assertEquals("2 other alerts", more.getText().toString());
        more.performClick();
        ListView others = ShadowDialog.getLatestDialog().findViewById(R.id.alert_notification_list);
        // The dialog lists all four alerts, not only the two left out of the row.
        assertEquals(4, others.getAdapter().getCount());
        View otherSecond = others.getAdapter().getView(1, null, others);
        assertEquals(View.VISIBLE, otherSecond.findViewById(R.id.status).getVisibility());
        // In the dialog the second alert shows its status, and tapping it reports the alert's
        // link. It lands at index 1 because the earlier inline click filled index 0.
        otherSecond.findViewById(R.id.status).performClick();
        assertEquals("https://t.example/b", links.get(1));
    }

    /** Alert times come in UTC as "yyyy-MM-dd HH:mm"; a hidden status leaves the link on the link view. */
    @Test
    public void alertRowsReadNoonTimesAndKeepEachLinkOnItsOwnRow() {
        ArrayList<AlertListItemData> alerts = new ArrayList<>(Arrays.asList(
                new AlertListItemData("Detour", "2024-01-01 12:30", "https://t.example/a", ""),
                new AlertListItemData("Delays", null, "https://t.example/b", "Delayed"),
                new AlertListItemData("Stop moved", null, null, "Delayed")));
        List<String> links = new ArrayList<>();
        AlertListAdapter adapter = alertAdapter(alerts, links);
        // The expected text is 12:30 UTC shown in the default time zone and locale. In a UTC+2
        // zone, for example, the view must read "2024-01-01 14:30".
        String noon = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date.from(Instant.parse("2024-01-01T12:30:00Z")));
        View row = adapter.getView(0, null, new ListView(activity));
        View first = ((LinearLayout) row.findViewById(R.id.alertItemsLayout)).getChildAt(0);
        assertEquals(noon, ((TextView) first.findViewById(R.id.time)).getText().toString());
        // The first alert's status is empty, so its link view carries the click and reports link
        // a.
        first.findViewById(R.id.link).performClick();

        row.findViewById(R.id.tvMoreAlerts).performClick();
        ListView others = ShadowDialog.getLatestDialog().findViewById(R.id.alert_notification_list);
        View other = others.getAdapter().getView(0, null, others);
        assertEquals(noon, ((TextView) other.findViewById(R.id.time)).getText().toString());
        // Row 0 of the dialog reports the same link a through its link view.
        other.findViewById(R.id.link).performClick();
        // Row 1 ("Delays", with link b and a status) is passed as the recycled view for row 2,
        // which has no link. Tapping the reused status must not report link b, so the list ends
        // with exactly two entries of link a.
        other = others.getAdapter().getView(2, others.getAdapter().getView(1, null, others), others);
        other.findViewById(R.id.status).performClick();
        assertEquals(Arrays.asList("https://t.example/a", "https://t.example/a"), links);
    }

    @Test
    public void agencySelectionTogglesItemsOnly() {
        // Rows are a header, Metro built with false, and Rail built with true.
        List<ListItem> rows = Arrays.asList(new AgencyListItemHeader("Nearby", ListItemType.HEADER),
                new AgencyListItemData("Metro", "metro", ListItemType.ITEM, false),
                new AgencyListItemData("Rail", "rail", ListItemType.ITEM, true));
        ListView parent = new ListView(activity);
        AgencyListAdapter agencies = new AgencyListAdapter(activity, rows);
        // A click on the header changes nothing, and the click on Metro selects it. The
        // one-argument click on Rail turns it off, leaving only "metro" selected.
        agencies.itemClicked(0, true);
        agencies.itemClicked(1, true);
        agencies.itemClicked(2);
        assertEquals(Collections.singletonList("metro"), agencies.getSelectedAgencies());
        // A selected agency's title is drawn in white.
        assertEquals(Color.WHITE, ((TextView) agencies.getView(1, null, parent).findViewById(R.id.title)).getCurrentTextColor());

        OnboardingAgencyListAdapter onboarding = new OnboardingAgencyListAdapter(activity, rows);
        // The onboarding adapter gets the same row objects. Its checkboxes follow the state the
        // clicks above left, Metro on and Rail off, not the flags the rows were built with.
        assertTrue(((CheckBox) onboarding.getView(1, null, parent).findViewById(R.id.checkboxItem)).isChecked());
        assertFalse(((CheckBox) onboarding.getView(2, null, parent).findViewById(R.id.checkboxItem)).isChecked());
        onboarding.itemClicked(2);
        // Clicking Rail turns it back on, and the selection is listed in row order.
        assertEquals(Arrays.asList("metro", "rail"), onboarding.getSelectedAgencies());
    }

    @Test
    public void onboardingLastAgencyBelowAnotherClosesTheCard() {
        OnboardingAgencyListAdapter onboarding = new OnboardingAgencyListAdapter(activity, Arrays.asList(
                new AgencyListItemHeader("Nearby", ListItemType.HEADER),
                new AgencyListItemData("Metro", "metro", ListItemType.ITEM, false),
                new AgencyListItemData("Rail", "rail", ListItemType.ITEM, false)));
        // Position 2 is the last item and follows another item, so its card gets a 5 dp bottom
        // margin, converted through dpiToPixels.
        View card = onboarding.getView(2, null, new ListView(activity)).findViewById(R.id.layoutAgency);
        assertEquals(Utility.dpiToPixels(5), ((ViewGroup.MarginLayoutParams) card.getLayoutParams()).bottomMargin);
    }

    @Test
    public void geocodePlaceholderStaysDisabledWhenFilteredAgain() {
        GeocodeAutoCompleteAdapter adapter = new GeocodeAutoCompleteAdapter(activity, R.layout.google_places_list_item);
        Filter filter = adapter.getFilter();
        // The first two queries have no predictions, so position 0 holds a placeholder that must
        // stay disabled when filtered again. Predictions are set only before "central", and only
        // then is position 0 enabled.
        for (String typed : new String[]{"nowhere", "nowhere at all", "central"}) {
            if (typed.equals("central")) {
                GeocodeResultData found = new GeocodeResultData();
                found.setFormatted_address("100 Station St");
                adapter.setPredictions(new ArrayList<>(Collections.singletonList(found)));
            }
            boolean[] published = {false};
            // Filtering runs off the calling thread. The listener flags when results are
            // published, and waitFor polls that flag.
            filter.filter(typed, count -> published[0] = true);
            waitFor(() -> published[0]);
            assertEquals(typed.equals("central"), adapter.isEnabled(0));
        }
        // After filtering, position 0 is the prediction set just before, not a placeholder.
        assertEquals("100 Station St", adapter.getItem(0).getFormatted_address());
    }

    @Test
    public void markerCacheDrawsOneIconPerKey() {
        MapMarkerCache cache = MapMarkerCache.getInstance();
        // A repeat call with the same four arguments returns the same Bitmap object. Changing
        // either colour or the label draws a different one.
        Bitmap plain = cache.get(Color.RED, Color.WHITE, "N", false);
        assertSame(plain, cache.get(Color.RED, Color.WHITE, "N", false));
        assertNotSame(plain, cache.get(Color.RED, Color.WHITE, "S", false));
        assertNotSame(plain, cache.get(Color.BLUE, Color.WHITE, "N", false));
        assertNotSame(plain, cache.get(Color.RED, Color.BLACK, "N", false));
        // The last argument is part of the key too, so the wider icon is cached apart from the
        // plain one.
        Bitmap accessible = cache.get(Color.RED, Color.WHITE, "N", true);
        assertSame(accessible, cache.get(Color.RED, Color.WHITE, "N", true));
        // The accessible icon is 1.5 times as wide, using integer division: a 40 px plain icon
        // gives 60 px, and a 41 px one gives 61.
        assertEquals(plain.getWidth() * 3 / 2, accessible.getWidth());
    }

    private AlertListAdapter alertAdapter(ArrayList<AlertListItemData> alerts, List<String> links) {
        // All alerts sit under one header. The listener records each reported link in order and
        // ignores shares.
        AlertListAdapter adapter = new AlertListAdapter(activity, Collections.singletonList(
                new AlertListItemHeader("10-Harbour", ListItemType.HEADER, alerts)));
        // linkClicked appends each reported URL, so the tests can check both which links were
        // reported and in what order.
        adapter.setAlertListener(new OnAlertClickListener() {
            public void linkClicked(String url) { links.add(url); }
            public void shareClicked(AlertListItemData data) { }
        });
        return adapter;
    }

    private static StopSearchData stop(double lat, double lng) {
        StopSearchData stop = new StopSearchData();
        stop.setLat(lat);
        stop.setLng(lng);
        return stop;
    }

    @Test
    public void pruneDropsMarkersOutsideTheView() {
        GoogleMap[] map = new GoogleMap[1];
        // The map arrives through a callback, so it is kept in a one-slot array and the looper is
        // idled to deliver it.
        new SupportMapFragment().getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        UserSession session = UserSession.getInstance();
        LatLng central = new LatLng(43.648, -79.380);
        Marker first = map[0].addMarker(new MarkerOptions().position(central));
        session.addMarker(first, stop(43.648, -79.380));
        Marker same = map[0].addMarker(new MarkerOptions().position(central));
        // A second marker for a stop at the same point replaces the first, which is why the first
        // marker's id no longer maps to a stop.
        session.addMarker(same, stop(43.648, -79.380));
        assertNull(session.getStop(first.getId()));
        // Coordinates in another city, far outside the view set up below.
        Marker far = map[0].addMarker(new MarkerOptions().position(new LatLng(45.42, -75.69)));
        session.addMarker(far, stop(45.42, -75.69));
        StationData station = new StationData();
        station.setID(9);
        // A station with ID 9 is added by its marker, also placed in that distant city.
        session.addMarker(map[0].addMarker(new MarkerOptions().position(new LatLng(45.43, -75.68))), station);

        // At zoom 10 around the central point, the distant markers fall outside the visible
        // region.
        map[0].moveCamera(CameraUpdateFactory.newLatLngZoom(central, 10));
        // Pruning keeps the marker inside the view and drops both the distant stop and the distant
        // station.
        session.pruneMarkers(map[0]);
        assertTrue(session.getStop(same.getId()) != null);
        assertNull(session.getStop(far.getId()));
        assertFalse(session.stationExists(station));
        // stop markers have no station counts to show, and keep their icons
        session.changeStationType(StationData.StationType.Bike);
    }

    @Test
    public void loaderDismissedBeforeItAppearsStopsItsTimers() throws Exception {
        View frame = activity.getLayoutInflater().inflate(R.layout.layout_progress, null);
        // The loader is built over an inflated layout_progress view, with an empty string as its
        // last argument.
        RocketmanProgressView progress = new RocketmanProgressView(frame, activity, "");
        progress.showLoadingView();
        progress.dismissLoadingView();
        // Real time rather than looper time: 1200 ms is more than two 500 ms dot ticks. The idle
        // then runs anything those timers posted to the main looper.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        // a running dot timer would have put "." here at 500 ms
        assertEquals("", ((TextView) frame.findViewById(R.id.tvLoaderDots)).getText().toString());
    }

    @Test
    public void placesSearchListsNearestStopsThenPlaces() {
        Location here = new Location("test");
        here.setLatitude(43.648);
        here.setLongitude(-79.380);
        // A static location near Central Station, read by the adapter when it lists the nearest
        // stops.
        MainActivity.MyCurrentLocation = here;
        GooglePlacesAutocompleteAdapter adapter = new GooglePlacesAutocompleteAdapter(activity, 0, AutocompleteSessionToken.newInstance());
        // Filtering "central" fetches stops and places from the replacement server. waitFor holds
        // until rows appear.
        adapter.getFilterResults().filter("central");
        waitFor(() -> adapter.getCount() > 0);
        // Six rows, with headers at positions 0 and 4. Position 1 is a stop row and position 5 is
        // a place row.
        assertEquals(6, adapter.getCount());
        assertEquals("Routes and Stops", adapter.getItem(0).getName());
        // Header rows cannot be selected.
        assertFalse(adapter.isEnabled(0));
        assertEquals("Locations", adapter.getItem(4).getName());
        ListView parent = new ListView(activity);
        View stopRow = adapter.getView(1, null, parent);
        // A stop row shows its route chip, with the route name as title and the stop name as the
        // secondary text.
        assertEquals(View.VISIBLE, stopRow.findViewById(R.id.route_info).getVisibility());
        assertEquals("10-Harbour", ((TextView) stopRow.findViewById(R.id.route_title)).getText().toString());
        assertEquals("Central Station", ((TextView) stopRow.findViewById(R.id.google_place_prediction_secondary)).getText().toString());
        View placeRow = adapter.getView(5, null, parent);
        // A place row hides the route chip and shows the full address, and its item keeps the
        // place id.
        assertEquals(View.GONE, placeRow.findViewById(R.id.route_info).getVisibility());
        assertEquals("100 Station St, Harbourton, ON", ((TextView) placeRow.findViewById(R.id.google_place_prediction_secondary)).getText().toString());
        assertEquals("pl-central", adapter.getItem(5).getPlaceId());
        // Recycled rows lose the old look: a route row reused as a header hides its chip, and
        // that header reused as a place row loses its grey.
        View header = adapter.getView(0, stopRow, parent);
        assertEquals(View.GONE, header.findViewById(R.id.route_info).getVisibility());
        // A place row built from a recycled header view must have no background left from the
        // header.
        assertNull(adapter.getView(5, header, parent).getBackground());
    }
}
