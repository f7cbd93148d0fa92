// Replacement server (stubs/server, tests only): stands in for Google's web services.
package com.syvotor.stubs;

import com.syvotor.stubs.ReplacementServer.Handler;
import com.syvotor.stubs.ReplacementServer.Reply;
import com.syvotor.stubs.ReplacementServer.Req;
import com.syvotor.stubs.TransitData.Departure;
import com.syvotor.stubs.TransitData.Place;
import com.syvotor.stubs.TransitData.Route;
import com.syvotor.stubs.TransitData.Stop;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Test replacement for Google's geocoding, place autocomplete and directions web services,
 * answered from the small gazetteer places.json and the transit timetable.
 */
class GoogleHandler extends Handler {

    private static final double WALK_KMH = 5;

    GoogleHandler(TransitData data) {
        super(data);
    }

    @Override
    Reply handle(Req req) {
        switch (req.path) {
            case "/geocode/json": return json(geocode(req));
            case "/place/autocomplete/json": return json(autocomplete(req));
            case "/directions/json": return json(directions(req));
            default: return json(404, map("status", "INVALID_REQUEST", "error_message", "Unknown service " + req.path));
        }
    }

    private static Map<String, Object> latLng(double lat, double lng) {
        return map("lat", lat, "lng", lng);
    }

    private static String label(Place p) {
        return p.name + ", " + p.address;
    }

    private static Map<String, Object> status(String key, List<?> list) {
        return map(key, list, "status", list.isEmpty() ? "ZERO_RESULTS" : "OK");
    }

    /** address: places whose name or address holds the text; latlng: places within 2 km, nearest first. */
    private Map<String, Object> geocode(Req req) {
        List<Place> found = new ArrayList<>();
        String address = req.get("address");
        double[] at = point(req.get("latlng"));
        if (address == null && at == null) {
            return map("results", found, "status", "INVALID_REQUEST");
        }
        for (Place p : data.places) {
            String q = address == null ? null : address.toLowerCase(Locale.ROOT).trim();
            // Forward geocoding here only looks for the text inside a gazetteer entry's "name,
            // address" (or a place name inside the text), and reverse geocoding only finds entries
            // within 2 km; any other input gives ZERO_RESULTS, unlike Google, which geocodes
            // arbitrary addresses and points.
            if (q != null ? label(p).toLowerCase(Locale.ROOT).contains(q) || q.contains(p.name.toLowerCase(Locale.ROOT))
                    : TransitData.distanceKm(at[0], at[1], p.lat, p.lng) <= 2) {
                found.add(p);
            }
        }
        if (at != null) {
            found.sort(Comparator.comparingDouble(p -> TransitData.distanceKm(at[0], at[1], p.lat, p.lng)));
        }
        List<Map<String, Object>> results = new ArrayList<>();
        for (Place p : found.subList(0, Math.min(found.size(), 5))) {
            // location_type is always APPROXIMATE in this stub, while Google reports ROOFTOP,
            // RANGE_INTERPOLATED, GEOMETRIC_CENTER or APPROXIMATE depending on the match.
            results.add(map("formatted_address", label(p), "geometry", map("location", latLng(p.lat, p.lng), "location_type", "APPROXIMATE"),
                    "place_id", p.place_id, "types", p.types));
        }
        return status("results", results);
    }

    /** Places where every typed word starts a word of the name or address; nearest first with a location. */
    private Map<String, Object> autocomplete(Req req) {
        String input = req.get("input");
        if (input == null) {
            return map("predictions", new ArrayList<>(), "status", "INVALID_REQUEST");
        }
        List<Place> found = new ArrayList<>();
        for (Place p : data.places) {
            String words = " " + label(p).toLowerCase(Locale.ROOT).replace(",", " ");
            boolean all = true;
            for (String w : input.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
                all &= words.contains(" " + w);
            }
            if (all) {
                found.add(p);
            }
        }
        double[] at = point(req.get("location"));
        found.sort(Comparator.comparingDouble(p -> at == null ? 0 : TransitData.distanceKm(at[0], at[1], p.lat, p.lng)));
        List<Map<String, Object>> predictions = new ArrayList<>();
        for (Place p : found.subList(0, Math.min(found.size(), 5))) {
            predictions.add(map("description", label(p), "place_id", p.place_id, "types", p.types,
                    "structured_formatting", map("main_text", p.name, "secondary_text", p.address)));
        }
        return status("predictions", predictions);
    }

    /** "lat,lng", "place_id:..." or a text found in the gazetteer, as {lat, lng} plus its address. */
    private Object[] resolve(String text) {
        if (text == null) {
            return null;
        }
        if (text.matches("\\s*-?[0-9.]+\\s*,\\s*-?[0-9.]+\\s*")) {
            return new Object[]{point(text), text.replace(" ", "")};
        }
        for (Place p : data.places) {
            if (text.equals("place_id:" + p.place_id) || label(p).toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT).trim())) {
                return new Object[]{new double[]{p.lat, p.lng}, label(p)};
            }
        }
        return null;
    }

    private static Map<String, Object> value(long value, String text) {
        return map("text", text, "value", value);
    }

    private static Map<String, Object> distance(double km) {
        return value(Math.round(km * 1000), km < 1 ? Math.round(km * 1000) + " m" : String.format(Locale.ROOT, "%.1f km", km));
    }

    private static Map<String, Object> duration(long seconds) {
        long min = Math.max(1, Math.round(seconds / 60.0));
        return value(seconds, min < 60 ? min + " mins" : min / 60 + " hours " + min % 60 + " mins");
    }

    private static Map<String, Object> clock(ZonedDateTime t) {
        return map("text", t.format(DateTimeFormatter.ofPattern("h:mma", Locale.ROOT)).toLowerCase(Locale.ROOT),
                "time_zone", t.getZone().getId(), "value", t.toEpochSecond());
    }

    private static Map<String, Object> step(String mode, double[] from, double[] to, long seconds, String text, List<double[]> path) {
        return map("distance", distance(TransitData.distanceKm(from[0], from[1], to[0], to[1])), "duration", duration(seconds),
                "start_location", latLng(from[0], from[1]), "end_location", latLng(to[0], to[1]), "html_instructions", text,
                "polyline", map("points", polyline(path)), "travel_mode", mode);
    }

    private static long walkSeconds(double[] a, double[] b) {
        return Math.round(TransitData.distanceKm(a[0], a[1], b[0], b[1]) / WALK_KMH * 3600);
    }

    /**
     * Transit: for each route the stop pair with the least walking (at most 2 km each end), on the
     * next trip after departure_time; other modes: one straight step at walking, cycling or driving
     * speed.
     */
    private Map<String, Object> directions(Req req) {
        Object[] origin = resolve(req.get("origin"));
        Object[] dest = resolve(req.get("destination"));
        if (origin == null || dest == null) {
            return map("routes", new ArrayList<>(), "status", "NOT_FOUND");
        }
        double[] o = (double[]) origin[0];
        double[] d = (double[]) dest[0];
        String mode = req.get("mode") == null ? "driving" : req.get("mode").toLowerCase(Locale.ROOT);
        String dep = req.get("departure_time");
        Instant leave = dep == null || dep.equals("now") ? Instant.now() : Instant.ofEpochSecond(Long.parseLong(dep));
        List<Map<String, Object>> routes = new ArrayList<>();
        List<Long> arrivals = new ArrayList<>();
        // Walking, bicycling and driving are one straight-line step at a fixed 5, 15 or 40 km/h,
        // and an unknown mode falls to 40. Google follows the street network and adds traffic to
        // driving times.
        if (!mode.equals("transit")) {
            double kmh = mode.equals("walking") ? WALK_KMH : mode.equals("bicycling") ? 15 : 40;
            double km = TransitData.distanceKm(o[0], o[1], d[0], d[1]);
            long seconds = Math.round(km / kmh * 3600);
            List<double[]> path = List.of(o, d);
            routes.add(route(origin, dest, km, seconds, List.of(step(mode.toUpperCase(Locale.ROOT), o, d, seconds,
                    "Head to " + dest[1], path)), path, null, null));
        }
        // Each transit answer rides exactly one route between two of its stops, with no transfers.
        // Google's transit directions can chain several lines.
        for (Route r : mode.equals("transit") ? data.routes : new ArrayList<Route>()) {
            int bi = -1, bj = -1;
            double best = 4;
            for (int i = 0; i < r.stops.size(); i++) {
                for (int j = 0; j < r.stops.size(); j++) {
                    Stop a = data.stop(r.agency, r.stops.get(i));
                    Stop b = data.stop(r.agency, r.stops.get(j));
                    double w1 = TransitData.distanceKm(o[0], o[1], a.lat, a.lng);
                    double w2 = TransitData.distanceKm(b.lat, b.lng, d[0], d[1]);
                    if (i != j && w1 <= 2 && w2 <= 2 && w1 + w2 < best) {
                        best = w1 + w2;
                        bi = i;
                        bj = j;
                    }
                }
            }
            if (bi < 0) {
                continue;
            }
            Stop a = data.stop(r.agency, r.stops.get(bi));
            Stop b = data.stop(r.agency, r.stops.get(bj));
            double[] pa = {a.lat, a.lng};
            double[] pb = {b.lat, b.lng};
            ZonedDateTime atStop = leave.plusSeconds(walkSeconds(o, pa)).atZone(data.zone(r.agency));
            String dirId = r.directions.get(bi < bj ? 0 : 1).id;
            List<Departure> next = data.departures(r, a.tag, dirId, atStop, atStop.plusHours(24));
            if (next.isEmpty()) {
                continue;
            }
            TransitData.Trip trip = next.get(0).trip;
            int from = trip.indexOf(a.tag);
            int to = trip.indexOf(b.tag);
            List<double[]> ride = new ArrayList<>();
            for (int k = from; k <= to; k++) {
                ride.add(new double[]{trip.stops.get(k).lat, trip.stops.get(k).lng});
            }
            ZonedDateTime off = trip.at(to);
            ZonedDateTime end = off.plusSeconds(walkSeconds(pb, d));
            Map<String, Object> transit = step("TRANSIT", pa, pb, off.toEpochSecond() - trip.at(from).toEpochSecond(),
                    r.title + ": " + trip.dir.title, ride);
            // text_color is always white here, whereas Google gives each line's own text colour.
            transit.put("transit_details", map("arrival_stop", map("location", latLng(b.lat, b.lng), "name", b.title),
                    "arrival_time", clock(off), "departure_stop", map("location", latLng(a.lat, a.lng), "name", a.title),
                    "departure_time", clock(trip.at(from)), "headsign", trip.dir.title, "num_stops", to - from,
                    "line", map("name", r.title, "short_name", r.tag, "color", "#" + r.color, "text_color", "#ffffff")));
            List<Map<String, Object>> steps = List.of(step("WALKING", o, pa, walkSeconds(o, pa), "Walk to " + a.title, List.of(o, pa)),
                    transit, step("WALKING", pb, d, walkSeconds(pb, d), "Walk to " + dest[1], List.of(pb, d)));
            List<double[]> path = new ArrayList<>(List.of(o));
            path.addAll(ride);
            path.add(d);
            double km = 0;
            for (int k = 1; k < path.size(); k++) {
                km += TransitData.distanceKm(path.get(k - 1)[0], path.get(k - 1)[1], path.get(k)[0], path.get(k)[1]);
            }
            ZonedDateTime start = leave.atZone(data.zone(r.agency));
            Map<String, Object> route = route(origin, dest, km, end.toEpochSecond() - start.toEpochSecond(), steps, path, start, end);
            int at = 0;
            while (at < arrivals.size() && arrivals.get(at) <= end.toEpochSecond()) {
                at++;
            }
            arrivals.add(at, end.toEpochSecond());
            routes.add(at, route);
        }
        int max = "true".equals(req.get("alternatives")) ? 3 : 1;
        return status("routes", routes.subList(0, Math.min(routes.size(), max)));
    }

    private static Map<String, Object> route(Object[] origin, Object[] dest, double km, long seconds, List<Map<String, Object>> steps,
                                             List<double[]> path, ZonedDateTime start, ZonedDateTime end) {
        double[] o = (double[]) origin[0];
        double[] d = (double[]) dest[0];
        Map<String, Object> leg = map("distance", distance(km), "duration", duration(seconds), "start_address", origin[1],
                "end_address", dest[1], "start_location", latLng(o[0], o[1]), "end_location", latLng(d[0], d[1]), "steps", steps);
        if (start != null) {
            leg.put("departure_time", clock(start));
            leg.put("arrival_time", clock(end));
        }
        double latMin = 90, latMax = -90, lngMin = 180, lngMax = -180;
        for (double[] p : path) {
            latMin = Math.min(latMin, p[0]);
            latMax = Math.max(latMax, p[0]);
            lngMin = Math.min(lngMin, p[1]);
            lngMax = Math.max(lngMax, p[1]);
        }
        return map("legs", List.of(leg), "bounds", map("northeast", latLng(latMax, lngMax), "southwest", latLng(latMin, lngMin)),
                "overview_polyline", map("points", polyline(path)), "summary", steps.size() > 1 ? steps.get(1).get("html_instructions") : "");
    }

    /** Google's encoded polyline format (1e5 precision, zigzag, 5-bit chunks). */
    static String polyline(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            for (long delta : new long[]{lat - lastLat, lng - lastLng}) {
                long v = delta < 0 ? ~(delta << 1) : delta << 1;
                while (v >= 0x20) {
                    sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                sb.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }
}
