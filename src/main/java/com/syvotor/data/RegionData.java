package com.syvotor.data;

/**
 * 
 * Wrapper class for the north-east and south-west corner coordinates of a region
 */
public class RegionData {

	/**
	 * Public fields that also have accessors. Both corners start null and the setters store any
	 * pair as given.
	 */
	public CoordinateData NorthEast;

	public CoordinateData getNorthEast() {
	  return NorthEast;
	}

	public CoordinateData getSouthWest() {
	  return SouthWest;
	}

	public void setNorthEast (CoordinateData value) {
	  NorthEast = value;
	}

	public void setSouthWest (CoordinateData value) {
	  SouthWest = value;
	}

	public CoordinateData SouthWest;
}
