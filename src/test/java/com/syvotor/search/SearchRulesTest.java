/*
 * Checks the rules the searches rest on, against the server that ReplacementServer starts on port
 * 8089 once for the whole class. One test parses NextBus prediction XML directly, then reads
 * predictions and a route path through NextBusSearch. Another checks that answers with nothing in
 * them come back as empty lists, ZERO_RESULTS or null, and that refused requests do too. A third
 * stops the server and checks that each search returns null, an empty list or an error callback
 * instead of throwing, then restarts the server in a finally block so later tests still reach it.
 */
package com.syvotor.search;

import static com.syvotor.TestWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvotor.common.AgencyType;
import com.syvotor.data.PredictionRouteData;
import com.syvotor.data.StopSearchData;
import com.syvotor.data.VehicleSearchData;
import com.syvotor.geo.Coordinate;
import com.syvotor.model.RouteConfigResultModel;
import com.syvotor.parser.NextBusParser;
import com.syvotor.services.RocketManServer;
import com.syvotor.stubs.ReplacementServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The rules the searches rest on: NextBus XML parsing and empty or failed answers. */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start(8089);
    }

    /**
     * Builds a query for exactly one agency, one route and one stop; each add call puts a single
     * tag in its list.
     */
    static StopSearchData stop(String agency, String route, String stop) {
        StopSearchData s = new StopSearchData();
        s.setAgencyTag(agency);
        s.addRouteTagToList(route);
        s.addStopTagToList(stop);
        return s;
    }

    @Test
    public void nextBusXmlIsParsedIntoRoutesDirectionsAndStops() {
        // Two direction elements give two rows, one per direction, whatever the number of
        // predictions inside each.
        List<PredictionRouteData> rows = new NextBusParser("metro", AgencyType.AgencyTypeNone.getValue()).parsePredictionsByXML(
                "<body><predictions routeTag=\"10\" stopTag=\"1003\"><direction title=\"North\"><prediction minutes=\"1\"/>"
                + "<prediction minutes=\"11\" vehicle=\"4102\"/></direction><direction title=\"South\"><prediction "
                + "isDeparture=\"true\"/></direction></predictions></body>");
        assertEquals(2, rows.size());
        // The key joins agency, route tag, stop tag and direction title with hyphens.
        assertEquals("metro-10-1003-North", rows.get(0).getKey());
        assertEquals("4102", rows.get(0).getPredictions().get(1).getVehicle());
        assertEquals(11, rows.get(0).getPredictions().get(1).getMinutes());
        assertTrue(rows.get(1).getPredictions().get(0).isIs_departed());
        // Truncated XML gives an empty list rather than an exception.
        assertTrue(new NextBusParser().parsePredictionsByXML("<body><predictions").isEmpty());

        // routes.json: 99 is not live, so NextBus names its first direction and gives no times
        rows = NextBusSearch.search(stop("metro", "99", "1003"), false, null).getPredictionData();
        assertEquals(1, rows.size());
        assertEquals("Northbound to College St", rows.get(0).getDirTitle());
        // A route with no times has a null prediction list, not an empty one, so callers must
        // check for null.
        assertNull(rows.get(0).getPredictions());

        // route 22 serves 1003, 1005, 1006; direction 1 runs them backwards
        RouteConfigResultModel config = NextBusSearch.searchRoutePath("metro", "22");
        assertEquals(3, config.getStops().size());
        // The stop id (5006) is separate from the tag (1006) used to look the stop up.
        assertEquals("5006", config.getStopByTag("1006").getStopId());
        assertEquals(Arrays.asList("1003", "1005", "1006"), config.getDirections().get(0).getStops());
        assertEquals(Arrays.asList("1006", "1005", "1003"), config.getDirections().get(1).getStops());
    }

    @Test
    public void emptyAnswersGiveEmptyResults() throws Exception {
        // nothing in stops.json or places.json lies in the middle of the lake
        assertTrue(TransitSearch.searchTransitStopsByCoordinate(new Coordinate(43.3, -79.0)).getStops().isEmpty());
        // An autocomplete that matches nothing still returns a model with status ZERO_RESULTS;
        // null is kept for a failed request.
        assertEquals("ZERO_RESULTS", GoogleSearch.autocomplete("zz").getStatus());
        // the server refuses a report level it does not know (400) and a GET of the mailing list (405)
        assertNull(RocketManServer.getInstance().getCrowdednessPostApiResponse("{\"agency\":\"metro\",\"route\":\"10\",\"report\":\"Full\"}"));
        assertVolleyError(RocketManServer.Action.MAILING_LIST);
    }

    /**
     * The answer arrives asynchronously through the listener, so the helper waits until an error
     * is recorded and then checks that no body was delivered as well.
     */
    private static void assertVolleyError(RocketManServer.Action action) {
        AtomicReference<String> body = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        RocketManServer.getInstance().sendVolleyGetRequest(RuntimeEnvironment.getApplication(), action, null,
                SearchesTest.listener(body, error));
        waitFor(() -> error.get() != null);
        assertNull(body.get());
    }

    @Test
    public void stoppedServerGivesEmptyResultsNotCrashes() throws Exception {
        // With the server down, every call below fails at the connection.
        ReplacementServer.stop();
        try {
            assertNull(TransitSearch.searchTransitStopsByCoordinate(new Coordinate(43.648, -79.38)));
            assertNull(StopTimeSearch.searchStopTime(stop("metro", "10", "1003"), null));
            // This search reports failure as an empty list, where most others here return null.
            assertTrue(TransitSearch.searchForStopID(5003).isEmpty());
            assertNull(ValidateFavourites.validate(Arrays.asList(SearchesTest.favourite("metro", "10", "1002"))));
            // Here the model itself is returned and only its vehicle list is null.
            assertNull(VehiclesSearch.search(new VehicleSearchData("metro", "10", null, null, false)).getVehicles());
            assertNull(GoogleSearch.autocomplete("cen"));
            assertNull(RocketManServer.getInstance().getCrowdednessApiResponse("me", "metro", "10"));
            assertVolleyError(RocketManServer.Action.POLLS);
        } finally {
            // The restart is in finally so a failed assertion above does not leave the server down
            // for the other tests.
            ReplacementServer.start(8089);
        }
    }
}
