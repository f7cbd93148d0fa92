package com.syvotor.data.google;

/**
 * One place autocomplete prediction, filled by Gson from the field names.
 */
public class PlacePredictionData {

    private String description;
    private String place_id;

    public String getDescription() {
        return description;
    }

    public String getPlace_id() {
        return place_id;
    }
}
