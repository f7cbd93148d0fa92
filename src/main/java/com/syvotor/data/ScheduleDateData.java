/*
 * Pairs a schedule date string with the PredictionRouteData for that date. The constructor
 * requires both values, and the setters can replace either one afterward.
 */
package com.syvotor.data;

/**
 * 
 * Support class for schedule data.
 */
public class ScheduleDateData {
	
	private String scheduleDate;
	public String getScheduleDate() {
		return scheduleDate;
	}
	public void setScheduleDate(String scheduleDate) {
		this.scheduleDate = scheduleDate;
	}
	
	public PredictionRouteData getPredictionRouteData() {
		return predictionRouteData;
	}
	public void setPredictionRouteData(PredictionRouteData predictionRouteData) {
		this.predictionRouteData = predictionRouteData;
	}

	private PredictionRouteData predictionRouteData;
	
	/**
	 * Stores both references as given, with no copy and no null check.
	 */
	public ScheduleDateData(String scheduleDate, PredictionRouteData predRouteData) {
		this.scheduleDate = scheduleDate;
		this.predictionRouteData = predRouteData;
	}
}
