/*
 * Holds a vehicle's passenger load with the time it was last updated, and reports the load as -1
 * once that update is older than five minutes.
 */
package com.syvotor.data;

import com.syvotor.common.Utility;

/**
 * 
 * Passenger load data
 */
public class PassengerLoadData {

	private long LastUpdated;

	public String getLastUpdated() {
		// Appends "000" as text, which multiplies the stored value by 1000, so 12 becomes "12000".
		return LastUpdated + "000";
	}

	public void setLastUpdated(long lastUpdated) {
		LastUpdated = lastUpdated;
	}

	private int Load;

	public int getLoad() {
		// Returns the stored load only when Utility.isNewerThanInputMins reports the scaled
		// timestamp as newer than 5 minutes; otherwise it returns -1.
		if (Utility.isNewerThanInputMins(getLastUpdated(), 5)) {
			return Load;
		} else {
			return -1;
		}
	}

	public void setLoad(int load) {
		Load = load;
	}

	private String Vid;

	public String getVid() {
		return Vid;
	}

	public void setVid(String vid) {
		Vid = vid;
	}


}
