/*
 * Gson target for a directions response that keeps only its "routes" array as route data.
 */
package com.syvotor.model.google;

import com.syvotor.data.google.DirectionRouteData;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DirectionSearchResultModel
{
	@SerializedName("routes")
	private List<DirectionRouteData>	routes;
}
