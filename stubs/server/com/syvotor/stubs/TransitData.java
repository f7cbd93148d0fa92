// Replacement server (stubs/server, tests only): stands in for the servers' transit data.
package com.syvotor.stubs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Test replacement: the data set of the replacement server (stubs/server/data) and what is
 * computed from it - trips of the timetable, departures at a stop and vehicle positions.
 */
class TransitData {

    static class Corner { double Lat, Lng; }
    static class Region { Corner NorthEast, SouthWest; }
    static class Agency { String Tag, Title, TZ, RegionTitle; int Sys, Type; Region Region; }
    static class Stop { String agency, tag, id, title, platform; double lat, lng; }
    static class Direction { String id, tag, name, title; }
    static class Route { String agency, tag, title, color; boolean live; List<String> stops; List<Direction> directions; }
    static class Timetable { String agency, route, first, last; int headway, gap; }
    static class Vehicle { String id, agency, route; int load, delay; }
    static class Station { int ID, Bike, Dock; String Name; double Lat, Lng; }
    static class Alert { String ID, agency, category, RouteTag, StopTag, Message, Link, from, to; List<String> Images; }
    static class Campaign { String ID, Type, Title, Message, Link, Image, OsType; double Lat, Lng, RadiusKm; List<String> AppsFlyerIds; }
    static class Option { int OptionId, Votes; String Option; }
    static class Question { int QuestionId; String Question; List<Option> Options; }
    static class Poll { int PollId, Value; String Name, Description, SponsoredLogo, SponsoredMessage, OnTime, OffTime;
        boolean Published, Sponsored; List<String> Cohorts; List<Question> Questions; }
    static class Place { String place_id, name, address; double lat, lng; List<String> types; }
    static class Page { String title, body; }

    static final DateTimeFormatter DEPARTURE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** One run of a route in one direction on one service day. */
    class Trip {
        final Route route;
        final Direction dir;
        final List<Stop> stops;
        final ZonedDateTime start;
        final int gap;
        final String vehicle;

        Trip(Route route, int dirIndex, LocalDate day, int startMinute, int index, int gap) {
            this.route = route;
            this.dir = route.directions.get(dirIndex);
            this.stops = stopTags(route, dir.id).stream().map(tag -> stop(route.agency, tag)).collect(Collectors.toList());
            this.start = day.atStartOfDay().plusMinutes(startMinute).atZone(zone(route.agency));
            this.gap = gap;
            List<Vehicle> fleet = fleet(route);
            // consecutive runs alternate between the vehicles of the route
            this.vehicle = fleet.isEmpty() ? "" : fleet.get((index * 2 + dirIndex) % fleet.size()).id;
        }

        String id() {
            return route.tag + "-" + dir.id + "-" + start.format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmm"));
        }

        ZonedDateTime at(int stopIndex) {
            return start.plusMinutes((long) stopIndex * gap);
        }

        ZonedDateTime end() {
            return at(stops.size() - 1);
        }

        int indexOf(String stopTag) {
            for (int i = 0; i < stops.size(); i++) {
                if (stops.get(i).tag.equals(stopTag)) {
                    return i;
                }
            }
            return -1;
        }
    }

    /** A trip passing one stop. */
    static class Departure {
        final Trip trip;
        final Stop stop;
        final int index;

        Departure(Trip trip, int index) {
            this.trip = trip;
            this.index = index;
            this.stop = trip.stops.get(index);
        }

        ZonedDateTime time() {
            return trip.at(index);
        }
    }

    final List<Agency> agencies;
    final List<Stop> stops;
    final List<Route> routes;
    final List<Timetable> timetable;
    final List<Vehicle> vehicles;
    final List<Station> stations;
    final List<Alert> alerts;
    final List<Campaign> campaigns;
    final List<Poll> polls;
    final List<Place> places;
    final Map<String, Page> pages;

    TransitData(File dir) throws IOException {
        agencies = read(dir, "agencies.json", new TypeToken<List<Agency>>() {}.getType());
        stops = read(dir, "stops.json", new TypeToken<List<Stop>>() {}.getType());
        routes = read(dir, "routes.json", new TypeToken<List<Route>>() {}.getType());
        timetable = read(dir, "timetable.json", new TypeToken<List<Timetable>>() {}.getType());
        vehicles = read(dir, "vehicles.json", new TypeToken<List<Vehicle>>() {}.getType());
        stations = read(dir, "stations.json", new TypeToken<List<Station>>() {}.getType());
        alerts = read(dir, "alerts.json", new TypeToken<List<Alert>>() {}.getType());
        campaigns = read(dir, "campaigns.json", new TypeToken<List<Campaign>>() {}.getType());
        polls = read(dir, "polls.json", new TypeToken<List<Poll>>() {}.getType());
        places = read(dir, "places.json", new TypeToken<List<Place>>() {}.getType());
        pages = read(dir, "pages.json", new TypeToken<Map<String, Page>>() {}.getType());
    }

    private static <T> T read(File dir, String name, Type type) throws IOException {
        return new Gson().fromJson(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8), type);
    }

    Agency agency(String tag) {
        return agencies.stream().filter(a -> a.Tag.equals(tag)).findFirst().orElse(null);
    }

    ZoneId zone(String agencyTag) {
        Agency a = agency(agencyTag);
        return ZoneId.of(a != null && a.TZ != null ? a.TZ : "UTC");
    }

    Stop stop(String agencyTag, String tag) {
        return stops.stream().filter(s -> s.agency.equals(agencyTag) && s.tag.equals(tag)).findFirst().orElse(null);
    }

    Route route(String agencyTag, String tag) {
        return routes.stream().filter(r -> r.agency.equals(agencyTag) && r.tag.equals(tag)).findFirst().orElse(null);
    }

    List<Vehicle> fleet(Route route) {
        return vehicles.stream().filter(v -> v.agency.equals(route.agency) && v.route.equals(route.tag)).collect(Collectors.toList());
    }

    Vehicle vehicle(String agencyTag, String id) {
        return vehicles.stream().filter(v -> v.agency.equals(agencyTag) && v.id.equals(id)).findFirst().orElse(null);
    }

    /** Trips of the route on the service day, both directions, from the headway timetable. */
    List<Trip> trips(Route route, LocalDate day) {
        List<Trip> trips = new ArrayList<>();
        for (Timetable t : timetable) {
            if (!t.agency.equals(route.agency) || !t.route.equals(route.tag)) {
                continue;
            }
            int index = 0;
            for (int m = minutes(t.first); m <= minutes(t.last); m += t.headway, index++) {
                for (int d = 0; d < route.directions.size(); d++) {
                    trips.add(new Trip(route, d, day, m, index, t.gap));
                }
            }
        }
        return trips;
    }

    private static int minutes(String hhmm) {
        String[] p = hhmm.split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    /**
     * Departures of the route at the stop in [from, to), sorted by time. Trips of the day before
     * are included, since a timetable may run past midnight.
     */
    List<Departure> departures(Route route, String stopTag, String directionId, ZonedDateTime from, ZonedDateTime to) {
        List<Departure> result = new ArrayList<>();
        ZoneId zone = zone(route.agency);
        LocalDate last = to.withZoneSameInstant(zone).toLocalDate();
        for (LocalDate day = from.withZoneSameInstant(zone).toLocalDate().minusDays(1); !day.isAfter(last); day = day.plusDays(1)) {
            for (Trip trip : trips(route, day)) {
                int i = trip.indexOf(stopTag);
                if (i < 0 || (directionId != null && !directionId.equals(trip.dir.id))) {
                    continue;
                }
                ZonedDateTime t = trip.at(i);
                if (!t.isBefore(from) && t.isBefore(to)) {
                    result.add(new Departure(trip, i));
                }
            }
        }
        result.sort(Comparator.comparing(Departure::time));
        return result;
    }

    /** Trips of the route under way at the instant. */
    List<Trip> activeTrips(Route route, ZonedDateTime now) {
        List<Trip> result = new ArrayList<>();
        LocalDate today = now.withZoneSameInstant(zone(route.agency)).toLocalDate();
        for (LocalDate day = today.minusDays(1); !day.isAfter(today); day = day.plusDays(1)) {
            for (Trip trip : trips(route, day)) {
                if (!now.isBefore(trip.start) && !now.isAfter(trip.end())) {
                    result.add(trip);
                }
            }
        }
        return result;
    }

    Trip trip(Route route, String tripId, ZonedDateTime near) {
        LocalDate today = near.withZoneSameInstant(zone(route.agency)).toLocalDate();
        for (LocalDate day = today.minusDays(1); !day.isAfter(today.plusDays(1)); day = day.plusDays(1)) {
            for (Trip trip : trips(route, day)) {
                if (trip.id().equals(tripId)) {
                    return trip;
                }
            }
        }
        return null;
    }

    /** Stop tags of the route in the order of the direction (1 runs the list backwards). */
    static List<String> stopTags(Route route, String directionId) {
        List<String> tags = new ArrayList<>(route.stops);
        if ("1".equals(directionId)) {
            Collections.reverse(tags);
        }
        return tags;
    }

    /** {lat, lng, heading} of a trip at the instant, between the two stops it is travelling. */
    static double[] position(Trip trip, ZonedDateTime now) {
        double minutes = (now.toEpochSecond() - trip.start.toEpochSecond()) / 60.0;
        int seg = Math.min((int) (minutes / trip.gap), trip.stops.size() - 2);
        double f = Math.min(1.0, (minutes - seg * trip.gap) / trip.gap);
        Stop a = trip.stops.get(seg);
        Stop b = trip.stops.get(seg + 1);
        return new double[]{a.lat + (b.lat - a.lat) * f, a.lng + (b.lng - a.lng) * f, bearing(a.lat, a.lng, b.lat, b.lng)};
    }

    /** Base load of the vehicle, one step more in the rush hours, from 0 (empty) to 3 (standing). */
    int load(Vehicle v, ZonedDateTime now) {
        int hour = now.withZoneSameInstant(zone(v.agency)).getHour();
        boolean rush = (hour >= 7 && hour < 9) || (hour >= 16 && hour < 18);
        return Math.min(3, v.load + (rush ? 1 : 0));
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    static int bearing(double lat1, double lng1, double lat2, double lng2) {
        double y = Math.sin(Math.toRadians(lng2 - lng1)) * Math.cos(Math.toRadians(lat2));
        double x = Math.cos(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2))
                - Math.sin(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(lng2 - lng1));
        return (int) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }
}
