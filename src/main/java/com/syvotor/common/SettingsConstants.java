/*
 * Holds the string keys under which app settings are stored, so every reader and writer of a
 * setting uses the same key; the class has only constants.
 */
package com.syvotor.common;

public class SettingsConstants {

    public static final String PREF_SERVER = "server";
    public static final String PREF_DISCOVER_CONTENT_LATLNG = "discover_content_latlng";
    public static final String PREF_DISCOVER_CONTENT_REGION = "discover_content_region";
    public static final String PREF_LANDING_TAB_KEY = "landing_tab";
    public static final String PREF_RM_ACCESSIBILITY = "accessibilityMode";
    public static final String PREF_SORT_FAVOURITES_BY_NEAREST = "sort_favourites_by_nearest";
}
