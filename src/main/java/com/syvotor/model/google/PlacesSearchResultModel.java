/*
 * Gson target for a place-autocomplete response that holds the "predictions" list and the "status"
 * string. The getters and setters do no checks, so either value is null when the JSON lacks it.
 */
package com.syvotor.model.google;

import com.syvotor.data.google.PlacePredictionData;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlacesSearchResultModel
{
	@SerializedName("predictions")
	private List<PlacePredictionData> predictions;

	@SerializedName("status")
	private String status;


	public PlacesSearchResultModel()
	{
	}



	public List<PlacePredictionData> getPredictions()
	{
		return predictions;
	}


	public String getStatus()
	{
		return status;
	}



	public void setPredictions(List<PlacePredictionData> predictions)
	{
		this.predictions = predictions;
	}


	public void setStatus(String status)
	{
		this.status = status;
	}
}
