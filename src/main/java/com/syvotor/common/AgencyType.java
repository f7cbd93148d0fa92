package com.syvotor.common;

/**
 * 1, 2, 4, 16 and 32 are distinct bits, so values can be OR-ed into one int. 0 means none, and 8
 * is unassigned.
 */
public enum AgencyType {
    AgencyTypeNone                      (0),
    // GTFS Schedule data
    AgencyTypeGtfs                      (1),
    // GTFS Schedule data which has Realtime data too
    AgencyTypeGtfsRealtimeSchedule      (2),
    // Vehicle position data
    AgencyTypeGtfsRealtimeVehiclePosition (4),
    // Alerts
    AgencyTypeGtfsAlerts                (16),

    AgencyTypeExpired                   (32);

    private final int value;

    private AgencyType (final int newValue) {
        value = newValue;
    }

    public int getValue() {
        return value;
    }
}
