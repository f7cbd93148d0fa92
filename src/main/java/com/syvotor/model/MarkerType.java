/*
 * Three marker kinds: a stop and two distinct vehicle kinds.
 */
package com.syvotor.model;

public enum MarkerType {
    STOP,
    VEHICLE_NEXT_BUS,
    VEHICLE_GTFS
}
