/*
 * Gson target for a geocoding response that holds the "results" list and the "status" string, with
 * accessors and a helper that reduces the response to one coordinate. getCoordinate reads only the
 * first result. It walks from result to geometry to location and returns null at the first missing
 * link.
 */
package com.syvotor.model.google;

import com.syvotor.data.google.GeocodeGeometryData;
import com.syvotor.data.google.GeocodeLocationData;
import com.syvotor.data.google.GeocodeResultData;
import com.syvotor.geo.Coordinate;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GeocodeSearchResultModel
{
	@SerializedName("results")
	private List<GeocodeResultData>	results;

	@SerializedName("status")
	private String status;

	public GeocodeSearchResultModel()
	{
	}


	public List<GeocodeResultData> getResults()
	{
		return results;
	}

	public String getStatus()
	{
		return status;
	}


	public void setResults(List<GeocodeResultData> response)
	{
		this.results = response;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}


	public Coordinate getCoordinate()
	{
		Coordinate coordinate = null;
		// An absent or empty list gives null rather than an exception, so a response with zero
		// results returns null.
		if (results == null || results.size() == 0)
		{
			return coordinate;
		}
		GeocodeResultData geocoderResultData = results.get(0);
		if (geocoderResultData == null)
		{
			return coordinate;
		}
		GeocodeGeometryData geocodeGeometryData = geocoderResultData.getGeometry();
		if (geocodeGeometryData == null)
		{
			return coordinate;
		}
		GeocodeLocationData geocodeLocationData = geocodeGeometryData.getLocation();
		if (geocodeLocationData == null)
		{
			return coordinate;
		}
		// Latitude and longitude are passed in that order, straight from the location data, with
		// no range check.
		coordinate = new Coordinate(geocodeLocationData.getLat(), geocodeLocationData.getLng());
		return coordinate;
	}
}
