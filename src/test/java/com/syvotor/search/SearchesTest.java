/*
 * Runs each search through the app's services against the server that ReplacementServer starts on
 * port 8089, and compares the answers with values worked out from the server's data. Scheduled
 * times are not written out by hand: starts, schedule and runs rebuild them from a timetable row
 * (first and last start in minutes of the day, headway) in the America/Toronto zone, so the
 * expected departures and vehicles follow the clock at which the test runs. SearchRulesTest reuses
 * listener and favourite. The campaign test sets static fields of Utility and restores
 * isAppFirstInstall in a finally block.
 */
package com.syvotor.search;

import static com.syvotor.TestWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syvotor.common.Utility;
import com.syvotor.data.AlertAgencyData;
import com.syvotor.data.AlertCategoryData;
import com.syvotor.data.AlertData;
import com.syvotor.data.FavouriteData;
import com.syvotor.data.PassengerLoadData;
import com.syvotor.data.PredictionData;
import com.syvotor.data.PredictionRouteData;
import com.syvotor.data.StationData;
import com.syvotor.data.StopSearchData;
import com.syvotor.data.ValidateFavouriteData;
import com.syvotor.data.VehicleData;
import com.syvotor.data.VehicleSearchData;
import com.syvotor.data.google.GeocodeResultData;
import com.syvotor.data.google.PlacePredictionData;
import com.syvotor.geo.Coordinate;
import com.syvotor.geo.CoordinateRegion;
import com.syvotor.interfaces.OnVolleyResponseListener;
import com.syvotor.model.AlertSearchModel;
import com.syvotor.model.CrowdednessResponseModel;
import com.syvotor.model.google.GeocodeSearchResultModel;
import com.syvotor.services.GoogleServer;
import com.syvotor.services.RocketManServer;
import com.syvotor.stubs.ReplacementServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowGeocoder;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/** Job 12: each search through HTTPService against the replacement server; expected values from stubs/server/data. */
@RunWith(RobolectricTestRunner.class)
public class SearchesTest {

    /**
     * Timetable minutes are counted from local midnight in this zone, so a start is atStartOfDay
     * here plus the minutes, which keeps clock times right across daylight-saving changes.
     */
    static final ZoneId TORONTO = ZoneId.of("America/Toronto");

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start(8089);
    }

    /** Run starts of a timetable.json row (minutes of the day, past 24:00 allowed) on the days around the instant. */
    static Stream<ZonedDateTime> starts(int first, int last, int headway, Instant at) {
        // The stream covers three local days, from the day before the instant to the day after, so
        // runs past 24:00 that belong to the previous day and the next day's first runs are both
        // included.
        LocalDate day = at.atZone(TORONTO).toLocalDate().minusDays(1);
        // Minutes step from first by headway while they do not pass last; for example 370, 1540,
        // 30 gives 06:10, 06:40 … 25:40, the last being 01:40 of the next day. Days are joined in
        // order, and the rows used here end before the next day's first start (1540 − 1440 = 100 <
        // 370), so the whole stream is in time order, which the limit in schedule depends on.
        return IntStream.range(0, 3).boxed().flatMap(d -> IntStream.iterate(first, m -> m <= last, m -> m + headway)
                .mapToObj(m -> day.plusDays(d).atStartOfDay(TORONTO).plusMinutes(m)));
    }

    /** The next count departures from the instant at a stop reached offset minutes after the start. */
    static List<String> schedule(int first, int last, int headway, int offset, Instant from, int count) {
        // Each start is moved by the stop's offset and departures before from are dropped (one
        // exactly at from is kept). The first count remaining are formatted as yyyy-MM-dd
        // HH:mm:ss, the text the tests compare with each departure; for example the 12:10 start
        // with offset 5 gives 12:15:00.
        return starts(first, last, headway, from).map(s -> s.plusMinutes(offset)).filter(t -> !t.toInstant().isBefore(from))
                .limit(count).map(t -> t.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))).collect(Collectors.toList());
    }

    /** Starts of the runs under way at the instant, each lasting the given minutes. */
    static List<ZonedDateTime> runs(int first, int last, int headway, int minutes, Instant now) {
        // A run is under way when now lies between its start and its start plus minutes, both ends
        // included; with a headway of 10 and runs of 9 minutes, at most one start matches at any
        // instant.
        return starts(first, last, headway, now).filter(s -> !now.isBefore(s.toInstant())
                && !now.isAfter(s.plusMinutes(minutes).toInstant())).collect(Collectors.toList());
    }

    /**
     * Takes the departure texts in order; the route must have a non-null prediction list.
     */
    static List<String> departures(PredictionRouteData route) {
        return route.getPredictions().stream().map(PredictionData::getDepature).collect(Collectors.toList());
    }

    /**
     * Records a success body or an error in the given references, so a test can wait for the one
     * that should be set and then check that the other stayed null.
     */
    static OnVolleyResponseListener listener(AtomicReference<String> body, AtomicReference<Exception> error) {
        return new OnVolleyResponseListener() {
            @Override
            public void onVolleyResponse(String result) {
                body.set(result);
            }

            @Override
            public void onVolleyResponseError(Exception e) {
                error.set(e);
            }
        };
    }

    @Test
    public void regionSearchGroupsStopsByRouteAndFindsBikeStations() {
        CoordinateRegion region = new CoordinateRegion(43.6455, -79.377, 0.012, 0.02);
        Map<String, List<String>> routesAtStop = new TreeMap<>();
        for (StopSearchData s : TransitSearch.searchRouteStopsViaSearchRouteSummary(
                TransitSearch.searchTransitStopsByCoordinateRegion(region).getStops())) {
            // A GTFS stop gets /gtfs added to its key so that a rail stop is told apart from a bus
            // stop. The TreeMap sorts the keys, so the toString comparison does not depend on the
            // order of the answer.
            routesAtStop.put(s.getStopTag() + (s.isIsGTFS() ? "/gtfs" : ""), s.getRouteTagArray());
        }
        // stops.json: 1001-1003 and R01 lie in the box; routes.json: the routes serving each; rail has Sys 1
        assertEquals("{1001=[10], 1002=[10, 99], 1003=[10, 22, 99], R01/gtfs=[LS]}", routesAtStop.toString());

        // Sorted by station name for the same reason as the stop map.
        Map<String, Integer> bikes = new TreeMap<>();
        for (StationData s : TransitSearch.searchBixieStationsByCoordinateRegion(region).getStations()) {
            bikes.put(s.getName(), s.getBike());
        }
        assertEquals("{Central Station Bikes=11, Harbour Sq Bikes=7, Market St Bikes=3}", bikes.toString());
    }

    @Test
    public void stopTimeFillsRoutesWithoutLiveTimesFromSchedule() {
        // Stop id 5003 is looked up first, and the route summary then fills in the route tags that
        // the stop-time search needs.
        StopSearchData central = TransitSearch.searchRouteStopsViaSearchRouteSummary(TransitSearch.searchForStopID(5003)).get(0);
        assertEquals(Arrays.asList("10", "22", "99"), central.getRouteTagArray());
        // from is read before the search, and schedule keeps only departures at or after it.
        Instant from = Instant.now();
        Set<String> routes = new TreeSet<>();
        for (PredictionRouteData r : StopTimeSearch.searchStopTime(central, null).getPredictionData()) {
            routes.add(r.getRouteTag());
            assertTrue(r.hasPredictions());
            // only schedule (GTFS) times carry their departure text, and only they are flagged
            assertEquals(r.getKey(), r.getPredictions().get(0).getDepature() != null, r.isSchedulePredictions());
            if (r.getRouteTag().equals("99")) {
                // 99 is not live: stoptime times, 06:10-25:40 every 30 min, at Central Station 5 min after the start
                assertTrue(r.isSchedulePredictions());
                // 370 and 1540 are 06:10 and 25:40 in minutes of the day; the next three
                // departures from from are compared as formatted text.
                assertEquals(schedule(370, 1540, 30, 5, from, 3), departures(r));
            } else if (!r.isSchedulePredictions()) {
                for (PredictionData p : r.getPredictions()) {
                    // Live rows carry vehicle ids, 4101-4104 on route 10 and 4201-4204 on route
                    // 22.
                    assertTrue(p.getVehicle().matches(r.getRouteTag().equals("10") ? "410[1-4]" : "420[1-4]"));
                }
            }
        }
        assertEquals("[10, 22, 99]", routes.toString());
    }

    @Test
    public void allDaySearchGroupsTheDayOfAGtfsStopByDirection() {
        StopSearchData rail = TransitSearch.searchForStopID(7001).get(0);
        // A fixed date makes the full-day list independent of when the test runs.
        ZonedDateTime day = ZonedDateTime.of(2030, 6, 3, 0, 0, 0, 0, TORONTO);
        List<PredictionRouteData> dirs = StopTimeSearch.allDaySearch(rail, Date.from(day.plusHours(12).toInstant())).getPredictionData();
        // LS: 05:45-23:45 every 30 min both ways; Central Station Rail is the second stop, 12 min on
        assertEquals("Eastbound to Eastport", dirs.get(0).getDirTitle());
        assertEquals("Westbound to Lakeview", dirs.get(1).getDirTitle());
        assertEquals(2, dirs.size());
        for (PredictionRouteData d : dirs) {
            // Counting from midnight, starts from 345 (05:45) to 1425 (23:45) every 30 minutes
            // give (1425 − 345) / 30 + 1 = 37 runs, reaching this stop from 05:57 to 23:57. The
            // previous day's runs all arrive before midnight and are filtered out, so exactly 37
            // are expected in each direction.
            assertEquals(schedule(345, 1425, 30, 12, day.toInstant(), 37), departures(d));
            assertEquals("3", d.getPredictions().get(0).getPlatform());
        }
        // dt keeps the second: a second before the 11:27 departure it is still the next one
        ZonedDateTime beforeDeparture = day.plusHours(11).plusMinutes(27).minusSeconds(1);
        // 11:27 is the stop time of the 11:15 start (675 minutes, the twelfth run), so it must
        // still be the first of the three departures compared.
        PredictionRouteData next = GTFSSearch.search(rail, false, Date.from(beforeDeparture.toInstant()), true).getPredictionData().get(0);
        assertEquals(schedule(345, 1425, 30, 12, beforeDeparture.toInstant(), 3), departures(next));
    }

    @Test
    public void vehiclesComeFromGtfsOrNextBus() {
        Instant now = Instant.now();
        Set<String> trips = new TreeSet<>();
        for (VehicleData v : VehiclesSearch.search(new VehicleSearchData("rail", "LS", "R01", null, true)).getVehicles()) {
            trips.add(v.getTripId());
            assertTrue(v.getHeading() > 0);
            // The digit after LS- in the trip id gives the direction: 0 is eastbound and 1
            // westbound.
            assertEquals(v.getTripId().startsWith("LS-0") ? "Eastbound to Eastport" : "Westbound to Lakeview", v.getSubTitle());
        }
        // LS runs take 24 min (3 stops, 12 min apart); trip ids are route-direction-start
        Set<String> expected = new TreeSet<>();
        // Each run under way contributes one trip id per direction, and comparing sets ignores the
        // order of the answer.
        for (ZonedDateTime s : runs(345, 1425, 30, 24, now)) {
            // The start is written as date then time, for example -0545 after the date for the
            // 05:45 run.
            String start = s.format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmm"));
            expected.addAll(Arrays.asList("LS-0-" + start, "LS-1-" + start));
        }
        assertEquals(expected, trips);

        // route 10 is live on NextBus: 05:30-24:30 every 10 min, runs of 9 min, buses 4101-4104
        int before = runs(330, 1470, 10, 9, Instant.now()).size();
        List<VehicleData> buses = VehiclesSearch.search(new VehicleSearchData("metro", "10", "1003", null, false)).getVehicles();
        int after = runs(330, 1470, 10, 9, Instant.now()).size();
        assertTrue(buses.size() == 2 * before || buses.size() == 2 * after);
        for (VehicleData v : buses) {
            assertTrue(v.getId().matches("410[1-4]") && v.getRouteTag().equals("10"));
        }
    }

    /**
     * Reduces an alert model to text: each agency tag and a colon, then for each alert a space,
     * the first letter of its category, its ID and the first letter of its status, as in SA2R for
     * the Resolved A2 in Service Changes. Agencies follow one another with no separator, as
     * EA3Arail: shows.
     */
    static String describe(AlertSearchModel model) {
        StringBuilder sb = new StringBuilder();
        for (AlertAgencyData agency : model.getAlertAgency()) {
            sb.append(agency.getAgencyTag()).append(":");
            for (AlertCategoryData category : agency.getCategory()) {
                for (AlertData alert : category.getAlerts()) {
                    sb.append(" ").append(category.getName().charAt(0)).append(alert.getID()).append(alert.getStatus().charAt(0));
                }
            }
        }
        return sb.toString();
    }

    @Test
    public void alertsAndAgenciesWithAlertSupport() {
        // alerts.json by category (Service Changes, Elevators): A2 ended in 2020 (Resolved), A4 starts in 2099 (Upcoming)
        assertEquals("metro: SA1A EA3Arail:", describe(AlertSearch.getAlertsForAgency("metro,rail", true)));
        assertEquals("metro: SA1A SA2R EA3Arail: SA4U", describe(AlertSearch.getAlertsForAgency("metro,rail", false)));
        // agencies.json: metro (16) and rail (21) have the alerts bit, valley (1) does not
        assertEquals(2, AlertSearch.getAgencyWithAlertSupport(new Coordinate(43.65, -79.38)).getAgency().size());
        // A point far from these agencies gives an empty list, not null.
        assertTrue(AlertSearch.getAgencyWithAlertSupport(new Coordinate(45.42, -75.69)).getAgency().isEmpty());
    }

    /**
     * Converts the campaign model to a Gson tree and reads the ID of each element of its Campaigns
     * array, so this works for any model whose JSON has that array.
     */
    static String ids(Object campaignModel) {
        List<String> ids = new ArrayList<>();
        for (JsonElement c : new Gson().toJsonTree(campaignModel).getAsJsonObject().getAsJsonArray("Campaigns")) {
            ids.add(c.getAsJsonObject().get("ID").getAsString());
        }
        return ids.toString();
    }

    @Test
    public void campaignsByTypeNearThePoint() {
        Coordinate central = new Coordinate(43.648, -79.38);
        // The campaign search reads both static fields, so they are set before it runs;
        // isAppFirstInstall is put back to false in finally so later tests see the default.
        Utility.CAMPAIGN_NAME = null;
        Utility.isAppFirstInstall = false;
        try {
            assertEquals("[C1]", ids(CampaignSearch.searchCampaignByCoordinate(central)));
            // C5 is only for the first-install attribution id
            assertEquals("[]", ids(CampaignSearch.searchCampaignsByType(central, "5")));
            Utility.isAppFirstInstall = true;
            assertEquals("[C5]", ids(CampaignSearch.searchCampaignsByType(central, "5")));
        } finally {
            Utility.isAppFirstInstall = false;
        }
    }

    @Test
    public void geocodeAndReverseGeocodeUseTheWebServiceWithoutADeviceGeocoder() {
        // With no device geocoder reported, geocode and reverseGeocode must get their answers from
        // the web service that the server answers.
        ShadowGeocoder.setIsPresent(false);
        GeocodeSearchResultModel market = GoogleSearch.geocode("Market Hall");
        assertEquals("Market Hall, 45 Market St, Harbourton, ON", market.getResults().get(0).getFormatted_address());
        // The coordinate prints as latitude,longitude.
        assertEquals("43.6455,-79.3735", market.getCoordinate().toString());
        // places.json: within 2 km of Central Station, nearest first, at most 5
        List<String> near = new ArrayList<>();
        for (GeocodeResultData r : GoogleSearch.reverseGeocode(new Coordinate(43.6478, -79.3805)).getResults()) {
            // Only the part of the address before the first comma, the place name, is kept.
            near.add(r.getFormatted_address().split(",")[0]);
        }
        assertEquals("[Central Station, Market Hall, Harbour Square Park, City Library, Harbourton College]", near.toString());
    }

    @Test
    public void autocompleteAndTransitDirections() {
        List<String> names = new ArrayList<>();
        for (PlacePredictionData p : GoogleSearch.autocomplete("c").getPredictions()) {
            // Only the place name before the first comma is compared.
            names.add(p.getDescription().split(",")[0]);
        }
        // places whose name or address has a word starting with "c", in data order
        assertEquals("[Central Station, City Library, Harbourton College, University Circle, Valley Centre]", names.toString());

        // 2030-06-03 12:00: 22 (runs from 06:00 every 15 min) leaves Central Station 12:15, 2 stops to University
        // Circle; 99 leaves 12:15 too (5 min after its 12:10 run), 1 stop, then a longer walk, so it comes second
        JsonObject result = new Gson().toJsonTree(GoogleSearch.getDirection("transit", "Central Station", "University Circle",
                String.valueOf(ZonedDateTime.of(2030, 6, 3, 12, 0, 0, 0, TORONTO).toEpochSecond()))).getAsJsonObject();
        List<String> lines = new ArrayList<>();
        for (JsonElement route : result.getAsJsonArray("routes")) {
            // The second step of each route's first leg is read as the transit step; the line,
            // departure text and stop count come from its transit_details.
            JsonObject t = route.getAsJsonObject().getAsJsonArray("legs").get(0).getAsJsonObject().getAsJsonArray("steps")
                    .get(1).getAsJsonObject().getAsJsonObject("transit_details");
            lines.add(t.getAsJsonObject("line").get("short_name").getAsString() + " "
                    + t.getAsJsonObject("departure_time").get("text").getAsString() + " " + t.get("num_stops"));
        }
        assertEquals("[22 12:15pm 2, 99 12:15pm 1]", lines.toString());
        // a content type built at run time asks for the json service, as the literal does
        assertEquals(200, GoogleServer.getInstance().sendHttpGetRequestForDirection(Collections.emptyMap(),
                String.join("; ", "application/json", "charset=UTF-8")).getStatusCode());
    }

    /**
     * Builds a favourite for one agency, route and stop; SearchRulesTest uses it as well.
     */
    static FavouriteData favourite(String agency, String route, String stop) {
        FavouriteData f = new FavouriteData();
        f.setRouteTag(route);
        f.setAgencyTag(agency);
        f.setStopTag(stop);
        return f;
    }

    @Test
    public void validateFavouritesFlagsStopsNoLongerServed() {
        List<ValidateFavouriteData> items = ValidateFavourites.validate(Arrays.asList(favourite("metro", "10", "1002"),
                favourite("metro", "22", "1002"), favourite("rail", "LS", "R01"))).getValidatedFavoriteModelList();
        // routes.json: 22 does not serve 1002
        assertEquals(Arrays.asList(true, false, true), items.stream().map(ValidateFavouriteData::isValid).collect(Collectors.toList()));
        // The route title is filled in for a valid rail favourite.
        assertEquals("Lakeshore Line", items.get(2).getRouteTitle());
    }

    @Test
    public void crowdednessReportIsCountedForTheRoute() {
        RocketManServer server = RocketManServer.getInstance();
        // A fresh uuid per run means no earlier report by this user is present, and the count is
        // read first, so the check does not depend on reports left by earlier runs.
        String me = UUID.randomUUID().toString();
        int before = server.getCrowdednessApiResponse(me, "valley", "1").getStandingRoom().getCount();
        CrowdednessResponseModel posted = server.getCrowdednessPostApiResponse(
                "{\"uuid\":\"" + me + "\",\"agency\":\"valley\",\"route\":\"1\",\"report\":\"StandingRoom\"}");
        // Posting a report returns the updated counts, one more standing-room report, along with
        // the user's own report.
        assertEquals(before + 1, posted.getStandingRoom().getCount());
        assertEquals("StandingRoom", posted.getUserReport());
        // Another new uuid has no report of its own, even though the route now has one.
        assertNull(server.getCrowdednessApiResponse(UUID.randomUUID().toString(), "valley", "1").getUserReport());

        // vehicles.json: 4101-4104 carry loads 0-2 (3 at rush hour), answered on the app's 0 / 5 / 10 scale
        List<Integer> loads = server.getCrowdednessIndicatorApiResponse("metro", "4101,4102,4103,4104").getPassengerLoad()
                .stream().map(PassengerLoadData::getLoad).collect(Collectors.toList());
        assertEquals(4, loads.size());
        // Every load must be 0, 5 or 10, and at least one must be 5; the list is passed as the
        // message so that a failure shows the actual loads.
        assertTrue(loads.toString(), Arrays.asList(0, 5, 10).containsAll(loads) && loads.contains(5));
    }

    @Test
    public void volleyGetDeliversTheAnswerOnTheMainLooper() throws Exception {
        AtomicReference<String> body = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        RocketManServer.getInstance().sendVolleyGetRequest(RuntimeEnvironment.getApplication(), RocketManServer.Action.POLLS,
                Collections.singletonMap("cohortid", "rail-pilot"), listener(body, error));
        // The body arrives later on the main looper, so the test waits for it before parsing.
        waitFor(() -> body.get() != null);
        JSONArray polls = new JSONObject(body.get()).getJSONArray("Polls");
        // polls.json: poll 3 closed in 2020, poll 2 is for the rail-pilot cohort
        assertEquals(2, polls.length());
        assertEquals("Commute", polls.getJSONObject(0).getString("Name"));
        assertEquals("Rail riders", polls.getJSONObject(1).getString("Name"));
        assertNull(error.get());
    }
}
