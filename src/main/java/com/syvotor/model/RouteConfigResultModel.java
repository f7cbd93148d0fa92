/*
 * Holds a route's directions, its list of paths and a map of stops keyed by stop tag, with
 * getStopByTag as the keyed lookup.
 */
package com.syvotor.model;

import com.syvotor.data.DirectionData;
import com.syvotor.data.PathData;
import com.syvotor.data.StopData;

import java.util.List;
import java.util.Map;

public class RouteConfigResultModel {

    private List<DirectionData> directions;

    private List<PathData> RoutePaths;

    /**
     * Keys are stop tags, as getStopByTag looks stops up by tag in this map.
     */
    private Map<String, StopData> stops;

    public List<PathData> getRoutePaths() {
        return RoutePaths;
    }

    public void setRoutePaths(List<PathData> routePaths) {
        RoutePaths = routePaths;
    }

    public Map<String, StopData> getStops() {
        return stops;
    }

    public void setStops(Map<String, StopData> stops) {
        this.stops = stops;
    }

    public List<DirectionData> getDirections() {
        return directions;
    }

    public void setDirections(List<DirectionData> directions) {
        this.directions = directions;
    }

    public StopData getStopByTag(String stopTag) {
        // Plain map lookup: returns null for an unknown tag, and throws NullPointerException if
        // the stops map was never set.
        return stops.get(stopTag);
    }
}
