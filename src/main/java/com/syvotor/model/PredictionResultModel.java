/*
 * Plain holder for a list of PredictionRouteData; with no @SerializedName it is filled through its
 * setter or by a mapper matching the field name predictionData.
 */
package com.syvotor.model;

import com.syvotor.data.PredictionRouteData;

import java.util.List;

public class PredictionResultModel {
    private List<PredictionRouteData> predictionData;

    public List<PredictionRouteData> getPredictionData() {
        return predictionData;
    }

    public void setPredictionData(List<PredictionRouteData> predictionData) {
        this.predictionData = predictionData;
    }

}
