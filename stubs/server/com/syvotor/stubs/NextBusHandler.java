// Replacement server (stubs/server, tests only): stands in for the NextBus XML feed.
package com.syvotor.stubs;

import com.syvotor.stubs.ReplacementServer.Handler;
import com.syvotor.stubs.ReplacementServer.Reply;
import com.syvotor.stubs.ReplacementServer.Req;
import com.syvotor.stubs.TransitData.Departure;
import com.syvotor.stubs.TransitData.Direction;
import com.syvotor.stubs.TransitData.Route;
import com.syvotor.stubs.TransitData.Stop;
import com.syvotor.stubs.TransitData.Trip;

import java.time.ZonedDateTime;
import java.util.ArrayList;

/**
 * Test replacement for the NextBus XML feed: live times are the timetable of routes marked "live"
 * plus the delay of the vehicle running the trip; routes that are not live get no predictions.
 */
class NextBusHandler extends Handler {

    NextBusHandler(TransitData data) {
        super(data);
    }

    @Override
    Reply handle(Req req) {
        String agency = req.get("a");
        String command = String.valueOf(req.get("command"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<body copyright=\"Test data\">\n");
        if (data.agency(agency) == null) {
            xml.append("<Error shouldRetry=\"false\">Agency parameter \"a=").append(esc(agency)).append("\" is not valid.</Error>\n");
        } else if (command.equals("predictionsForMultiStops")) {
            for (String pair : req.all("stops")) {
                String[] p = pair.split("\\|");
                predictions(xml, agency, p[0], p.length > 1 ? p[1] : "");
            }
        } else if (command.equals("vehicleLocations")) {
            vehicles(xml, agency, req.get("r"));
        } else if (command.equals("routeConfig")) {
            // Without an r parameter the route lookup gives null and the body stays empty, whereas
            // the NextBus routeConfig command then returns the configuration of the agency's
            // routes.
            routeConfig(xml, data.route(agency, req.get("r")));
        } else {
            xml.append("<Error shouldRetry=\"false\">Command \"").append(esc(command)).append("\" is not valid.</Error>\n");
        }
        return new Reply(200, "text/xml; charset=utf-8", xml.append("</body>\n").toString());
    }

    private void predictions(StringBuilder xml, String agency, String routeTag, String stopTag) {
        Route route = data.route(agency, routeTag);
        Stop stop = data.stop(agency, stopTag);
        if (route == null || stop == null || !route.stops.contains(stopTag)) {
            return;
        }
        ZonedDateTime now = ZonedDateTime.now(data.zone(agency));
        StringBuilder directions = new StringBuilder();
        for (Direction dir : route.live ? route.directions : new ArrayList<Direction>()) {
            StringBuilder items = new StringBuilder();
            int count = 0;
            for (Departure d : data.departures(route, stopTag, dir.id, now.minusMinutes(10), now.plusMinutes(60))) {
                TransitData.Vehicle v = data.vehicle(agency, d.trip.vehicle);
                long epoch = d.time().toInstant().toEpochMilli() + (v == null ? 0 : v.delay * 1000L);
                long seconds = (epoch - System.currentTimeMillis()) / 1000;
                if (seconds < 0 || seconds > 3600 || count++ >= 5) {
                    continue;
                }
                items.append("  <prediction epochTime=\"").append(epoch).append("\" seconds=\"").append(seconds)
                        .append("\" minutes=\"").append(seconds / 60).append("\" isDeparture=\"").append(d.index == 0)
                        .append("\" affectedByLayover=\"false\" dirTag=\"").append(esc(dir.tag)).append("\" vehicle=\"")
                        .append(esc(d.trip.vehicle)).append("\" block=\"").append(esc(route.tag + "_" + d.trip.vehicle))
                        .append("\" tripTag=\"").append(esc(d.trip.id())).append("\" />\n");
            }
            if (count > 0) {
                directions.append(" <direction title=\"").append(esc(dir.title)).append("\">\n").append(items).append(" </direction>\n");
            }
        }
        xml.append("<predictions agencyTitle=\"").append(esc(data.agency(agency).Title)).append("\" routeTitle=\"")
                .append(esc(route.title)).append("\" routeTag=\"").append(esc(route.tag)).append("\" stopTitle=\"")
                .append(esc(stop.title)).append("\" stopTag=\"").append(esc(stop.tag)).append("\"");
        if (directions.length() == 0) {
            xml.append(" dirTitleBecauseNoPredictions=\"").append(esc(route.directions.get(0).title)).append("\">\n");
        } else {
            xml.append(">\n").append(directions);
        }
        xml.append("</predictions>\n");
    }

    /** Vehicles of the route, when it is live, on a trip now. */
    private void vehicles(StringBuilder xml, String agency, String routeTag) {
        // The t parameter of vehicleLocations is never read, so each call lists every active trip
        // of a live route, and no lastTime element follows the vehicles as it does in the NextBus
        // feed.
        ZonedDateTime now = ZonedDateTime.now(data.zone(agency)).plusMinutes(ReplacementServer.vehicleMinutesAhead);
        Route r = data.route(agency, routeTag);
        for (Trip trip : r != null && r.live ? data.activeTrips(r, now) : new ArrayList<Trip>()) {
            double[] pos = TransitData.position(trip, now);
            // Positions are interpolated from the timetable rather than reported by a vehicle, and
            // secsSinceReport is the current second of the clock modulo 30, not the age of a
            // position report as in the NextBus feed.
            xml.append("<vehicle id=\"").append(esc(trip.vehicle)).append("\" routeTag=\"").append(esc(r.tag))
                    .append("\" dirTag=\"").append(esc(trip.dir.tag)).append("\" lat=\"").append(pos[0])
                    .append("\" lon=\"").append(pos[1]).append("\" secsSinceReport=\"").append(now.getSecond() % 30)
                    .append("\" predictable=\"true\" heading=\"").append((int) pos[2]).append("\" />\n");
        }
    }

    private void routeConfig(StringBuilder xml, Route r) {
        if (r == null) {
            return;
        }
        StringBuilder stops = new StringBuilder();
        StringBuilder points = new StringBuilder();
        for (String tag : r.stops) {
            Stop s = data.stop(r.agency, tag);
            stops.append(" <stop tag=\"").append(esc(s.tag)).append("\" title=\"").append(esc(s.title)).append("\" lat=\"")
                    .append(s.lat).append("\" lon=\"").append(s.lng).append("\" stopId=\"").append(esc(s.id)).append("\"/>\n");
            points.append("  <point lat=\"").append(s.lat).append("\" lon=\"").append(s.lng).append("\"/>\n");
        }
        xml.append("<route tag=\"").append(esc(r.tag)).append("\" title=\"").append(esc(r.title)).append("\" color=\"")
                .append(esc(r.color)).append("\">\n").append(stops);
        for (int d = 0; d < r.directions.size(); d++) {
            Direction dir = r.directions.get(d);
            xml.append(" <direction tag=\"").append(esc(dir.tag)).append("\" title=\"").append(esc(dir.title))
                    .append("\" name=\"").append(esc(dir.name)).append("\" useForUI=\"true\">\n");
            for (String tag : TransitData.stopTags(r, dir.id)) {
                xml.append("  <stop tag=\"").append(esc(tag)).append("\" />\n");
            }
            xml.append(" </direction>\n");
        }
        xml.append(" <path>\n  <tag id=\"").append(esc(r.tag)).append("_path\"/>\n").append(points).append(" </path>\n</route>\n");
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
