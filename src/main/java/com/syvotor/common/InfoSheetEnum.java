/*
 * Lists four info-sheet kinds as plain constants with no values.
 */
package com.syvotor.common;

public enum InfoSheetEnum {
    INFO_TYPE_UG_CROWDEDNESS,
    INFO_TYPE_FEED_STATUS,
    INFO_TYPE_TTC_PASSENGER_LOAD,
    INFO_TYPE_GTFS_OCCUPANCY
}
