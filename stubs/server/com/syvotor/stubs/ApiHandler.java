// Replacement server (stubs/server, tests only): stands in for the app's own API.
package com.syvotor.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvotor.stubs.ReplacementServer.Handler;
import com.syvotor.stubs.ReplacementServer.Reply;
import com.syvotor.stubs.ReplacementServer.Req;
import com.syvotor.stubs.TransitData.Agency;
import com.syvotor.stubs.TransitData.Departure;
import com.syvotor.stubs.TransitData.Route;
import com.syvotor.stubs.TransitData.Stop;
import com.syvotor.stubs.TransitData.Trip;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;

/**
 * Test replacement for the app's own API (RocketManServer and the search classes).
 */
class ApiHandler extends Handler {

    private static final int MAX_ROWS = 100;
    private static final String[] LEVELS = {"SeatingAvailable", "StandingRoom", "NotStopping"};
    private static final String[] OCCUPANCY = {"EMPTY", "MANY_SEATS_AVAILABLE", "FEW_SEATS_AVAILABLE", "STANDING_ROOM_ONLY"};
    /** The same levels on the app's passenger load scale: 0 not crowded, 5 getting crowded, 10 crowded. */
    private static final int[] PASSENGER_LOAD = {0, 0, 5, 10};

    private final Map<String, JsonObject> mailingList = new LinkedHashMap<>();
    private final Map<String, Integer> votes = new HashMap<>();
    private final List<Report> crowdReports = new ArrayList<>();

    ApiHandler(TransitData data) {
        super(data);
    }

    @Override
    synchronized Reply handle(Req req) throws Exception {
        String path = req.path.replaceAll("^/+|/+$", "");
        if (path.isEmpty() && req.rawQuery != null && req.rawQuery.startsWith("search/stopid")) {
            String id = req.rawQuery.substring("search/stopid".length());
            return json(stopRows((r, s) -> s.id.equals(id), null, MAX_ROWS));
        }
        if (path.startsWith("search/route/")) {
            return json(searchRoute(path.substring("search/route/".length()), point(req.get("point"))));
        }
        switch (path) {
            case "search": return search(req);
            case "stoptime": return json(stopTime(req));
            case "vehicleposition": return json(vehiclePositions(req));
            case "tripstops": return json(tripStops(req));
            case "agency": return json(map("Agency", agencies(point(req.get("center")))));
            case "alert": return json(map("AlertAgency", alerts(req)));
            case "campaigns": return json(map("Campaigns", campaigns(req)));
            case "validateRouteStop": return json(map("RouteStops", validate(req.get("items"))));
            case "mailinglist": return mailingList(req);
            case "polls": return json(map("Polls", polls(req.get("cohortid"))));
            case "pollvote": return pollVote(req);
            case "crowdedness": return crowdedness(req);
            case "vehiclePassengerLoad": return json(map("PassengerLoad", passengerLoad(req.get("agency"), req.get("vehicleids"))));
            case "discoverurl": return json(discover(req));
            default: return json(404, map("Error", "Unknown action " + path));
        }
    }

    // ---- stops and stations

    private static Map<String, Object> row(Route r, Stop s) {
        List<String> names = new ArrayList<>();
        for (TransitData.Direction d : r.directions) {
            names.add(d.name);
        }
        return map("AgencyTag", r.agency, "RouteTag", r.tag, "RouteTitle", r.title, "RouteColor", r.color,
                "StopTag", s.tag, "StopId", s.id, "StopTitle", s.title, "Lat", s.lat, "Lng", s.lng, "DirName", String.join(" / ", names));
    }

    /** One row per route and stop the test accepts, nearest first when a center is given; Agency lists their agencies. */
    private Map<String, Object> stopRows(BiPredicate<Route, Stop> accept, double[] center, int limit) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Route r : data.routes) {
            for (String tag : r.stops) {
                Stop s = data.stop(r.agency, tag);
                if (accept.test(r, s)) {
                    rows.add(row(r, s));
                }
            }
        }
        if (center != null) {
            rows.sort(Comparator.comparingDouble(m -> TransitData.distanceKm(center[0], center[1], (double) m.get("Lat"), (double) m.get("Lng"))));
        }
        boolean more = rows.size() > limit;
        rows = rows.subList(0, Math.min(rows.size(), limit));
        List<Agency> agencies = rows.stream().map(m -> data.agency((String) m.get("AgencyTag"))).distinct().collect(Collectors.toList());
        return map("Agency", agencies, "Stops", rows, "More", more ? "1" : "0");
    }

    /** Inside the box center +- span/2, or within 1 km of the center when no span is given. */
    private static boolean inside(double[] center, double[] span, double lat, double lng) {
        if (span == null) {
            return TransitData.distanceKm(center[0], center[1], lat, lng) <= 1.0;
        }
        return Math.abs(lat - center[0]) <= span[0] / 2 && Math.abs(lng - center[1]) <= span[1] / 2;
    }

    private Reply search(Req req) {
        double[] center = point(req.get("center"));
        double[] span = point(req.get("span"));
        if (center == null) {
            return json(400, map("Error", "center is required"));
        }
        if ("1".equals(req.get("tt"))) {
            List<TransitData.Station> stations = new ArrayList<>();
            for (TransitData.Station s : data.stations) {
                if (inside(center, span, s.Lat, s.Lng)) {
                    stations.add(s);
                }
            }
            return json(map("Stations", stations, "More", "0"));
        }
        return json(stopRows((r, s) -> inside(center, span, s.lat, s.lng), center, MAX_ROWS));
    }

    /** Stops whose route tag, route title or stop title matches the typed text. */
    private Map<String, Object> searchRoute(String input, double[] point) {
        String q = input.trim().toLowerCase();
        return stopRows((r, s) -> !q.isEmpty() && (r.tag.equalsIgnoreCase(q) || r.title.toLowerCase().contains(q)
                || s.title.toLowerCase().contains(q)), point, 20);
    }

    // ---- timetable answers

    private static ZonedDateTime time(Req req, ZoneId zone) {
        String dt = req.get("dt");
        long millis = dt == null ? System.currentTimeMillis() : (long) (Double.parseDouble(dt) * 1000);
        return Instant.ofEpochMilli(millis).atZone(zone);
    }

    private static List<String> list(String csv) {
        return csv == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(csv.split(",")));
    }

    private String occupancy(Trip trip, ZonedDateTime at) {
        TransitData.Vehicle v = data.vehicle(trip.route.agency, trip.vehicle);
        return v == null ? null : OCCUPANCY[data.load(v, at)];
    }

    /** Departures at the route|stop pairs after dt (next three per direction), or all day long. */
    private Map<String, Object> stopTime(Req req) {
        String agencyTag = req.get("agencyTag");
        Agency agency = data.agency(agencyTag);
        List<Map<String, Object>> times = new ArrayList<>();
        if (agency == null) {
            return map("Agency", map("Tag", agencyTag), "Times", times);
        }
        ZoneId zone = data.zone(agencyTag);
        List<String> routeTags = list(req.get("routeTags"));
        List<String> stopTags = list(req.get("stopTags"));
        boolean allDay = "1".equals(req.get("allday"));
        ZonedDateTime at = time(req, zone);
        ZonedDateTime from = allDay ? at.toLocalDate().atStartOfDay(zone) : at;
        ZonedDateTime to = allDay ? from.plusDays(1) : at.plusHours(24);
        Set<String> pairs = new LinkedHashSet<>();
        for (int i = 0; i < Math.max(routeTags.size(), stopTags.size()); i++) {
            // a single route or stop tag pairs with every tag of the other list
            String r = routeTags.size() == 1 ? routeTags.get(0) : i < routeTags.size() ? routeTags.get(i) : null;
            String s = stopTags.size() == 1 ? stopTags.get(0) : i < stopTags.size() ? stopTags.get(i) : null;
            pairs.add(r + "|" + s);
        }
        List<Departure> found = new ArrayList<>();
        for (String pair : pairs) {
            String[] p = pair.split("\\|");
            Route route = data.route(agencyTag, p[0]);
            if (route == null) {
                continue;
            }
            Map<String, Integer> perDirection = new HashMap<>();
            for (Departure d : data.departures(route, p[1], req.get("direction_id"), from, to)) {
                if (allDay || perDirection.merge(d.trip.dir.id, 1, Integer::sum) <= 3) {
                    found.add(d);
                }
            }
        }
        found.sort(Comparator.comparing(Departure::time));
        DateTimeFormatter hms = DateTimeFormatter.ofPattern("HH:mm:ss");
        for (Departure d : found) {
            times.add(map("Departure", d.time().format(TransitData.DEPARTURE), "Direction", d.trip.dir.title,
                    "DirectionId", d.trip.dir.id, "RouteTag", d.trip.route.tag, "RouteTitle", d.trip.route.title,
                    "StopTag", d.stop.tag, "TripId", d.trip.id(), "platform", d.stop.platform,
                    "startTime", d.trip.start.format(hms), "endTime", d.trip.end().format(hms), "delaySeconds", "0",
                    "isSynced", false, "OccupancyStatus", occupancy(d.trip, d.time())));
        }
        return map("Agency", agency, "Times", times);
    }

    private Map<String, Object> vehiclePositions(Req req) {
        String agencyTag = req.get("agencyTag");
        List<Map<String, Object>> vehicles = new ArrayList<>();
        ZonedDateTime now = time(req, data.zone(agencyTag)).plusMinutes(ReplacementServer.vehicleMinutesAhead);
        for (String tag : list(req.get("routeTags"))) {
            Route route = data.route(agencyTag, tag);
            if (route == null) {
                continue;
            }
            for (Trip trip : data.activeTrips(route, now)) {
                if (req.get("direction_id") != null && !req.get("direction_id").equals(trip.dir.id)) {
                    continue;
                }
                double[] pos = TransitData.position(trip, now);
                vehicles.add(map("Id", trip.vehicle, "Lat", pos[0], "Lng", pos[1], "SubTitle", trip.dir.title,
                        "dirTag", trip.dir.tag, "TripId", trip.id(), "routeTag", route.tag, "Bearing", (int) pos[2],
                        "predictable", true, "secsSinceReport", now.getSecond() % 30, "inTrip", true));
            }
        }
        return map("Vehicles", vehicles);
    }

    private Map<String, Object> tripStops(Req req) {
        String agencyTag = req.get("agencyTag");
        Route route = data.route(agencyTag, req.get("routeTag"));
        if (route == null) {
            return map("Agency", data.agency(agencyTag));
        }
        Trip trip = data.trip(route, req.get("trip_id"), time(req, data.zone(agencyTag)));
        String dirId = trip != null ? trip.dir.id : req.get("direction_id") != null ? req.get("direction_id") : "0";
        List<String> tags = TransitData.stopTags(route, dirId);
        List<Map<String, Object>> stops = new ArrayList<>();
        List<Map<String, Object>> shapes = new ArrayList<>();
        for (int i = 0; i < tags.size(); i++) {
            Stop s = data.stop(route.agency, tags.get(i));
            stops.add(map("Lat", s.lat, "Lng", s.lng, "StopTitle", s.title, "StopTag", s.tag, "StopId", s.id,
                    "Departure", trip == null ? null : trip.at(i).format(TransitData.DEPARTURE)));
            shapes.add(map("Lat", s.lat, "Lng", s.lng, "i", i));
        }
        return map("Agency", data.agency(agencyTag), "DirectionId", dirId, "RouteColor", route.color, "RouteTag", route.tag,
                "Shapes", "1".equals(req.get("shapes")) ? shapes : null, "Stops", stops);
    }

    // ---- agencies, alerts, campaigns, favourites

    /** Agencies whose region is within 50 km of the center; all of them without a center. */
    private List<Agency> agencies(double[] center) {
        List<Agency> result = new ArrayList<>();
        for (Agency a : data.agencies) {
            if (center == null) {
                result.add(a);
                continue;
            }
            double lat = Math.max(a.Region.SouthWest.Lat, Math.min(a.Region.NorthEast.Lat, center[0]));
            double lng = Math.max(a.Region.SouthWest.Lng, Math.min(a.Region.NorthEast.Lng, center[1]));
            if (TransitData.distanceKm(center[0], center[1], lat, lng) <= 50) {
                result.add(a);
            }
        }
        return result;
    }

    private List<Map<String, Object>> alerts(Req req) {
        boolean activeOnly = "true".equals(req.get("filter"));
        List<Map<String, Object>> result = new ArrayList<>();
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        for (String tag : list(req.get("agencytags"))) {
            Agency agency = data.agency(tag);
            if (agency == null) {
                continue;
            }
            Map<String, List<Map<String, Object>>> categories = new LinkedHashMap<>();
            for (TransitData.Alert a : data.alerts) {
                if (!a.agency.equals(tag)) {
                    continue;
                }
                LocalDateTime from = LocalDateTime.parse(a.from);
                LocalDateTime to = LocalDateTime.parse(a.to);
                String status = now.isBefore(from) ? "Upcoming" : now.isAfter(to) ? "Resolved" : "Active";
                if (activeOnly && !status.equals("Active")) {
                    continue;
                }
                Stop stop = a.StopTag == null ? null : data.stop(tag, a.StopTag);
                categories.computeIfAbsent(a.category, k -> new ArrayList<>()).add(map("ID", a.ID, "Message", a.Message,
                        "Time", a.from.replace('T', ' '), "Link", req.url(a.Link),
                        "Status", status, "StatusTextColor", status.equals("Active") ? "#D32F2F" : status.equals("Upcoming") ? "#FF8C00" : "#808080",
                        "RouteTag", a.RouteTag, "StopTag", a.StopTag, "StopTitle", stop == null ? null : stop.title, "Images", a.Images));
            }
            List<Map<String, Object>> category = new ArrayList<>();
            categories.forEach((name, list) -> category.add(map("Name", name, "Alerts", list)));
            result.add(map("AgencyTag", tag, "AgencyTitle", agency.Title,
                    "notSupported", (agency.Type & 16) == 0, "Category", category));
        }
        return result;
    }

    private List<Map<String, Object>> campaigns(Req req) {
        double lat = Double.parseDouble(req.get("latitude"));
        double lng = Double.parseDouble(req.get("longitude"));
        String os = req.get("osType");
        String attribution = req.get("appsFlyerIds");
        List<TransitData.Campaign> found = new ArrayList<>();
        for (TransitData.Campaign c : data.campaigns) {
            if (c.Type.equals(req.get("campaignType"))
                    && TransitData.distanceKm(lat, lng, c.Lat, c.Lng) <= c.RadiusKm
                    && (c.OsType.equals("all") || c.OsType.equalsIgnoreCase(os))
                    && (c.AppsFlyerIds == null || c.AppsFlyerIds.contains(attribution))) {
                found.add(c);
            }
        }
        found.sort(Comparator.comparingDouble(c -> TransitData.distanceKm(lat, lng, c.Lat, c.Lng)));
        List<Map<String, Object>> result = new ArrayList<>();
        for (TransitData.Campaign c : found) {
            result.add(map("ID", c.ID, "Type", c.Type, "Title", c.Title, "Message", c.Message, "Link", req.url(c.Link),
                    "Image", c.Image, "Lat", c.Lat, "Lng", c.Lng));
        }
        return result;
    }

    /** Each item agency|route|stop|title is valid while the route still serves the stop. */
    private List<Map<String, Object>> validate(String items) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (String item : list(items)) {
            String[] p = item.split("\\|", 4);
            Route route = p.length < 3 ? null : data.route(p[0], p[1]);
            boolean valid = route != null && route.stops.contains(p[2]);
            result.add(map("AgencyTag", p[0], "RouteTag", p.length > 1 ? p[1] : null, "StopTag", p.length > 2 ? p[2] : null,
                    "RouteColor", route != null ? route.color : null, "valid", valid,
                    "ShortTitle", route != null ? route.title : p.length > 3 ? p[3] : null));
        }
        return result;
    }

    // ---- mailing list, polls, crowdedness, passenger load, discover

    /** Stores the posted entry {uid, token, email, optIn}, one per user (a later post replaces it). */
    private Reply mailingList(Req req) {
        if (!req.method.equals("POST")) {
            return json(405, map("Error", "POST only"));
        }
        JsonObject entry = JsonParser.parseString(req.body).getAsJsonObject();
        mailingList.put(text(entry, "uid"), entry);
        return json(map("Success", true, "Count", mailingList.size()));
    }

    private List<TransitData.Poll> polls(String cohort) {
        List<TransitData.Poll> result = new ArrayList<>();
        String now = LocalDateTime.now(ZoneOffset.UTC).format(TransitData.DEPARTURE);
        for (TransitData.Poll p : data.polls) {
            if (p.Published && p.OnTime.compareTo(now) <= 0 && p.OffTime.compareTo(now) >= 0
                    && (p.Cohorts == null || p.Cohorts.isEmpty() || p.Cohorts.contains(cohort))) {
                result.add(p);
            }
        }
        return result;
    }

    /**
     * Counts a vote {pollId, questionId, optionId, scratchPadId} and answers the question with its
     * options and votes; a voter (scratchPadId) who votes again on the same question moves the vote.
     */
    private Reply pollVote(Req req) {
        JsonObject vote = JsonParser.parseString(req.body).getAsJsonObject();
        int pollId = vote.get("pollId").getAsInt();
        int questionId = vote.get("questionId").getAsInt();
        int optionId = vote.get("optionId").getAsInt();
        TransitData.Question q = data.polls.stream().filter(p -> p.PollId == pollId).flatMap(p -> p.Questions.stream())
                .filter(x -> x.QuestionId == questionId && x.Options.stream().anyMatch(o -> o.OptionId == optionId))
                .findFirst().orElse(null);
        if (q == null) {
            return json(404, map("Error", "Unknown poll option"));
        }
        String voter = text(vote, "scratchPadId");
        Integer previous = voter != null ? votes.put(voter + "|" + pollId + "|" + questionId, optionId) : null;
        int total = 0;
        for (TransitData.Option o : q.Options) {
            o.Votes += (o.OptionId == optionId ? 1 : 0) - (previous != null && o.OptionId == previous ? 1 : 0);
            total += o.Votes;
        }
        return json(map("PollId", pollId, "QuestionId", q.QuestionId, "Question", q.Question, "Options", q.Options, "TotalVotes", total));
    }

    /** Reports of the last 30 minutes for the route, per level (count, last time); POST adds one first. */
    private Reply crowdedness(Req req) {
        Report asked = new Report(req.get("uuid"), req.get("agency"), req.get("route"), null, 0);
        if (req.method.equals("POST")) {
            JsonObject in = JsonParser.parseString(req.body).getAsJsonObject();
            String level = in.has("report") ? in.get("report").getAsString() : null;
            if (!Arrays.asList(LEVELS).contains(level)) {
                return json(400, map("Error", "report must be one of " + Arrays.toString(LEVELS)));
            }
            asked = new Report(text(in, "uuid"), text(in, "agency"), text(in, "route"), level, Instant.now().getEpochSecond());
            crowdReports.add(asked);
        }
        long since = Instant.now().getEpochSecond() - 30 * 60;
        Map<String, Object> reply = new LinkedHashMap<>();
        String userReport = null;
        for (String level : LEVELS) {
            int count = 0;
            long last = 0;
            for (Report r : crowdReports) {
                if (r.time >= since && r.level.equals(level) && Objects.equals(r.agency, asked.agency) && Objects.equals(r.route, asked.route)) {
                    count++;
                    last = Math.max(last, r.time);
                    userReport = Objects.equals(r.uuid, asked.uuid) ? level : userReport;
                }
            }
            reply.put(level, map("Count", count, "LastReport", last));
        }
        reply.put("UserReport", userReport);
        reply.put("RouteTag", asked.route);
        return json(reply);
    }

    private record Report(String uuid, String agency, String route, String level, long time) {
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private List<Map<String, Object>> passengerLoad(String agency, String vehicleIds) {
        List<Map<String, Object>> result = new ArrayList<>();
        ZonedDateTime now = ZonedDateTime.now();
        for (String id : list(vehicleIds)) {
            TransitData.Vehicle v = data.vehicle(agency, id.trim());
            if (v != null) {
                result.add(map("Vid", v.id, "Load", PASSENGER_LOAD[data.load(v, now)], "LastUpdated", now.toEpochSecond()));
            }
        }
        return result;
    }

    /** The region of the point and the offers page for it. */
    private Map<String, Object> discover(Req req) {
        double[] p = point(req.get("point"));
        for (Agency a : data.agencies) {
            if (p != null && p[0] >= a.Region.SouthWest.Lat && p[0] <= a.Region.NorthEast.Lat
                    && p[1] >= a.Region.SouthWest.Lng && p[1] <= a.Region.NorthEast.Lng) {
                return map("Region", a.RegionTitle, "Url", req.base + "/offers/?point=" + encode(req.get("point")));
            }
        }
        return map("Region", null, "Url", req.base + "/offers/");
    }
}
