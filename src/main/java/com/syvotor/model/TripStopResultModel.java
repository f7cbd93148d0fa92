/*
 * Gson binding for a trip's stop listing: one agency, a direction id, a route colour and tag, a
 * list of ShapeData and a list of StopData. Each field maps to the JSON key in its @SerializedName
 * annotation, and every field has both a getter and a setter, so the model can be built by hand as
 * well as parsed.
 */
package com.syvotor.model;

import com.syvotor.data.AgencyData;
import com.syvotor.data.ShapeData;
import com.syvotor.data.StopData;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TripStopResultModel {

    @SerializedName("Agency")
    private AgencyData Agency;

    /**
     * Held as a String, so callers compare direction ids as text, not as numbers.
     */
    @SerializedName("DirectionId")
    private String DirectionId;

    @SerializedName("RouteColor")
    private String RouteColor;

    @SerializedName("RouteTag")
    private String RouteTag;

    /**
     * Shapes and Stops stay null when their keys are absent from the response, so callers should
     * check before iterating them.
     */
    @SerializedName("Shapes")
    private List<ShapeData> Shapes;

    @SerializedName("Stops")
    private List<StopData> Stops;

    public AgencyData getAgency() {
        return Agency;
    }

    public String getDirectionId() {
        return DirectionId;
    }

    public String getRouteColor() {
        return RouteColor;
    }

    public String getRouteTag() {
        return RouteTag;
    }

    public List<ShapeData> getShapes() {
        return Shapes;
    }

    public List<StopData> getStops() {
        return Stops;
    }

    public void setAgency(AgencyData agency) {
        Agency = agency;
    }

    public void setDirectionId(String directionId) {
        DirectionId = directionId;
    }

    public void setRouteColor(String routeColor) {
        RouteColor = routeColor;
    }

    public void setRouteTag(String routeTag) {
        RouteTag = routeTag;
    }

    public void setShapes(List<ShapeData> shapes) {
        Shapes = shapes;
    }

    public void setStops(List<StopData> stops) {
        Stops = stops;
    }


}
