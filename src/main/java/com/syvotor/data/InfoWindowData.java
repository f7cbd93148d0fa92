/*
 * Holds what a map info window shows for one vehicle: load, vehicle id, ETA, route tag,
 * route-with-direction text and an occupancy string. Defaults are -1 and empty strings, so the
 * getters return non-null values unless a setter stores null.
 */
package com.syvotor.data;

/**
 * 
 * Info window data
 */
public class InfoWindowData {

	/**
	 * -1 is the default load until setLoad is called.
	 */
	private int Load = -1;
	private String Vid = "";
	private String ETA = "";
	private String routetag = "";
	private String routeWithDir = "";

	public int getLoad() {
		return Load;
	}

	public void setLoad(int load) {
		Load = load;
	}

	public String getVid() {
		return Vid;
	}

	public void setVid(String vid) {
		Vid = vid;
	}

	public String getETA() {
		// Adds the " ETA " prefix only when a value is present, so "5 min" becomes " ETA 5 min"
		// and an empty value stays empty; a null stored by setETA would fail on isEmpty.
		return (!ETA.isEmpty() ? " ETA " + ETA : ETA);
	}
	
	/**
	 * Unprefixed counterpart of getETA, returning exactly what setETA stored.
	 */
	public String getETARaw() {
		return this.ETA;
	}

	public void setETA(String eTA) {
		ETA = eTA;
	}

	public String getRoutetag() {
		return routetag;
	}

	public void setRoutetag(String routetag) {
		this.routetag = routetag;
	}

	public String getRouteWithDir() {
		return routeWithDir;
	}

	public void setRouteWithDir(String routeWithDir) {
		this.routeWithDir = routeWithDir;
	}

	private String gtfsOccupancy = "";

	public String getGtfsOccupancy() {
		return this.gtfsOccupancy;
	}

	public void setGtfsOccupancy(String gtfsOccupancy) {
		this.gtfsOccupancy = gtfsOccupancy;
	}

}
