/*
 * Groups the predictions for one agency, route, stop and direction and gives that group string
 * keys for lookup and sorting. The agency type is a bit set tested against AgencyType values to
 * tell GTFS and GTFS-realtime agencies apart. toStopSearchData turns the group's identifiers into
 * a search request. The copy constructor copies each prediction, while the full constructor and
 * setPredictions keep the caller's list.
 */
package com.syvotor.data;

import com.syvotor.common.AgencyType;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * The view model for prediction route data
 */
public class PredictionRouteData implements Comparable<PredictionRouteData> {

    private String agencyTag, agencyTitle, routeTitle, routeTag, stopTitle, stopTag, dirTitle;
    private String directionId;
    private boolean favourite;
    private int agencyType;
    private String routeTitleShortText;
    private String routeColour;
    /**
     * Not copied by the copy constructor, so a copy always starts with false.
     */
    private boolean isSchedulePredictions = false;

    /**
     * The no-argument constructor creates an empty list; the other constructors and setPredictions
     * may leave it null.
     */
    private List<PredictionData> predictions;

    public PredictionRouteData() {
        predictions = new ArrayList<>();
    }

    /**
     * Copies the identifiers, titles, favourite flag, type, direction id, short title and colour,
     * and builds a new list of PredictionData copies, so edits to the copy's elements do not reach
     * the source's elements.
     */
    public PredictionRouteData(final PredictionRouteData source) {

        agencyTag = source.agencyTag;
        agencyTitle = source.agencyTitle;
        routeTitle = source.routeTitle;
        routeTag = source.routeTag;
        stopTitle = source.stopTitle;
        stopTag = source.stopTag;
        dirTitle = source.dirTitle;
        favourite = source.favourite;
        agencyType = source.agencyType;
        directionId = source.directionId;
        routeTitleShortText = source.routeTitleShortText;
        routeColour = source.routeColour;

        List<PredictionData> sourcePredictions = source.getPredictions();

        if (sourcePredictions != null) {
            this.predictions = new ArrayList<PredictionData>();
            for (PredictionData predictionData : sourcePredictions) {
                predictions.add(new PredictionData(predictionData));
            }
        } else {
            // A null source list stays null, so hasPredictions returns false and addPrediction
            // cannot be used until setPredictions supplies a list.
            this.predictions = null;
        }
    }

    /**
     * Keeps the given list reference as is, even null; directionId, routeTitleShortText,
     * routeColour and favourite keep their defaults.
     */
    public PredictionRouteData(String agencyTag,
                               int agencyType,
                               String agencyTitle,
                               String routeTitle,
                               String routeTag,
                               String stopTitle,
                               String stopTag,
                               String dirTitle,
                               List<PredictionData> prediction) {
        this.agencyTag = agencyTag;
        this.agencyType = agencyType;
        this.agencyTitle = agencyTitle;
        this.routeTitle = routeTitle;
        this.routeTag = routeTag;
        this.stopTitle = stopTitle;
        this.stopTag = stopTag;
        this.dirTitle = dirTitle;
        this.predictions = prediction;
    }

    public String getAgencyTitle() {
        return agencyTitle;
    }

    public String getRouteTitle() {
        return routeTitle;
    }

    public String getRouteTag() {
        return routeTag;
    }

    public String getStopTitle() {
        return stopTitle;
    }

    public String getStopTag() {
        return stopTag;
    }

    public String getDirTitle() {
        return dirTitle;
    }

    public List<PredictionData> getPredictions() {
        return predictions;
    }

    public void setAgencyTitle(String agencyTitle) {
        this.agencyTitle = agencyTitle;
    }

    public void setRouteTitle(String routeTitle) {
        this.routeTitle = routeTitle;
    }

    public void setRouteTag(String routeTag) {
        this.routeTag = routeTag;
    }

    public void setStopTitle(String stopTitle) {
        this.stopTitle = stopTitle;
    }

    public void setStopTag(String stopTag) {
        this.stopTag = stopTag;
    }

    public void setDirTitle(String dirTitle) {
        this.dirTitle = dirTitle;
    }

    public void setPredictions(List<PredictionData> predictions) {
        this.predictions = predictions;
    }

    /**
     * Requires a non-null list; it appends to the same list the caller may also hold.
     */
    public void addPrediction(PredictionData prediction) {
        this.predictions.add(prediction);
    }

    public String getDirectionId() {
        return directionId;
    }

    public void setDirectionId(String directionId) {
        this.directionId = directionId;
    }

    public String getRouteTitleShortText() {
        return routeTitleShortText;
    }

    public void setRouteTitleShortText(String routeTitleShortText) {
        this.routeTitleShortText = routeTitleShortText;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public String getAgencyTag() {
        return agencyTag;
    }

    public void setAgencyTag(String agencyTag) {
        this.agencyTag = agencyTag;
    }

    public int getAgencyType() {
        return agencyType;
    }

    public void setAgencyType(int agencyType) {
        this.agencyType = agencyType;
    }

    public boolean isGTFS() {
        // True whenever the GTFS bit is among the flags, even when other type bits are also set.
        return (agencyType & AgencyType.AgencyTypeGtfs.getValue()) != 0;
    }

    public boolean isGTFSRealtimeVehiclePosition() {
        return (agencyType & AgencyType.AgencyTypeGtfsRealtimeVehiclePosition.getValue()) != 0;
    }

    public boolean hasPredictions() {
        // False for both a null list and an empty list.
        return (predictions != null && predictions.size() != 0);
    }

    public StopSearchData toStopSearchData() {
        // Carries only the identifiers and type flags; titles, colour and predictions are not
        // passed on. The route and stop tags are both set and appended to the search lists.
        StopSearchData ssData = new StopSearchData();

        ssData.setAgencyType(this.agencyType);
        ssData.setAgencyTag(this.agencyTag);
        ssData.setRouteTag(this.routeTag);
        ssData.setStopTag(this.stopTag);
        ssData.setDirectionId(this.directionId);
        ssData.addRouteTagToList(this.routeTag);
        ssData.addStopTagToList(this.stopTag);
        ssData.setIsGTFS(isGTFS());

        return ssData;
    }

    public String getKey() {
        // Joins agency, route, stop and direction with dashes, for example "a", "10", "55", "East"
        // gives "a-10-55-East". A null dirTitle becomes an empty part, giving "a-10-55-", while
        // other null parts become the text "null".
        String key = this.agencyTag + "-" + this.routeTag + "-" + this.stopTag;
        String dirKey = (this.dirTitle == null ? "" : this.dirTitle);
        key += "-" + dirKey;

        return key;
    }

    public String getStopKey() {
        // Leaves out direction, so both directions at one stop share a key. GTFS agencies use
        // routeTitle in place of routeTag.
        if (isGTFS()) {
            return this.agencyTag + "-" + this.routeTitle + "-" + this.stopTag;
        } else {
            return this.agencyTag + "-" + this.routeTag + "-" + this.stopTag;
        }
    }

    @Override
    public int compareTo(PredictionRouteData another) {
        // Compares keys as text, character by character, so "a-10-…" sorts before "a-9-…".
        return (this.getKey().compareTo(another.getKey()));
    }

    public String getRouteColour() {
        return routeColour;
    }

    public void setRouteColour(String routeColour) {
        this.routeColour = routeColour;
    }

    public boolean isSchedulePredictions() {
        return this.isSchedulePredictions;
    }

    public void setSchedulePredictions(boolean SchedulePredictions) {
        this.isSchedulePredictions = SchedulePredictions;
    }
}
