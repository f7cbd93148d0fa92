/*
 * Holds app-wide constants: content types, millisecond durations, colour strings, event names,
 * storage collection names, key names for passed values, request and result codes, and lookup
 * maps. Every field is static final except DEBUG, so most values are fixed once the class loads.
 * Static helper methods build the two landing-screen maps as unmodifiable maps that invert each
 * other. An instance initializer fills the marker-direction map, and its contents stay mutable.
 */
package com.syvotor.common;

import com.syvotor.geo.CoordinateSpan;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Constants {

    public static final String XML_CONTENT_TYPE = "application/xml; charset=UTF-8";
    public static final String JSON_CONTENT_TYPE = "application/json; charset=UTF-8";

    /**
     * Durations are in milliseconds, so 5 * 1000 gives 5000.
     */
    public static final int FIVE_SECONDS = 5 * 1000;
    public static final int THREE_SECONDS = 3 * 1000;
    /**
     * A Unicode escape keeps the em dash character out of the source text itself.
     */
    public static final String EM_DASH = "\u2014";
    public static final String NOT_APPLICABLE = "N/A";

    /**
     * Colours are hex strings with no leading '#': the route default has six digits and the
     * disabled one has eight.
     */
    public static final String DEFAULT_ROUTE_COLOUR = "000000";
    public static final String DEFAULT_DISABLED_COLOUR = "55D8D8D8";

    //Tap event names
    public static final String TAP_EVENT_ALERTS_BANNER = "Alerts Banner";
    public static final String TAP_EVENT_VANISHING_BUSES = "Vanishing Buses";
    public static final String TAP_EVENT_ALERT_REPORTED = "Alert Reported";
    public static final String TAP_EVENT_CROWDEDNESS_SWIPE = "crowdedness swipe";
    public static final String TAP_EVENT_CROWDEDNESS_VOTE = "crowdedness vote";
    public static final String TAP_EVENT_ARRIVALS_OPEN = "arrivalsScreenOpen";
    public static final String TAP_EVENT_ONBOARDING = "onboarding_view";
    public static final String TAP_EVENT_OFFER_VIEW = "offer_view";
    public static final String TAP_EVENT_OFFER_CLOSE = "offer_close";
    public static final String TAP_EVENT_OFFER_CLICK = "offer_click";

    public static final String FIRESTORE_SETTINGS_COLLECTION = "settingsPreferences";
    public static final String FIRESTORE_FAVS_COLLECTION = "favourites";
    public static final String FIRESTORE_KEY_USER_FAVOURITE = "userFavourite";
    public static final String FIRESTORE_KEY_SCRATCHPAD = "scratchpad";
    /**
     * FirebaseWrapper returns one of these two names, depending on its isTargetingDev flag.
     */
    public static final String FIRESTORE_ROCKETMAN_DEV = "fsDev";
    public static final String FIRESTORE_ROCKETMAN_STORAGE = "fsStorage";
    public static final String FIRESTORE_AUTH_PROVIDER_FACEBOOK = "AUTH_FACEBOOK";
    public static final String FIRESTORE_AUTH_PROVIDER_GOOGLE = "AUTH_GOOGLE";

    public static final String KEY_AF_STATUS = "af_status";
    public static final String KEY_AF_NON_ORGANIC = "Non-organic";

    public static final double MAP_CHANGE_DELTA = 0.00001;
    public static final double NEAR_BY_DELTA = 0.00001;

    public static final float DEFAULT_MAP_ZOOM_LEVEL = 17;

    //Closing period values
    public static final String CLOSE_PERIOD_NEAR_ME = "NearMe";
    public static final String CLOSE_PERIOD_FAVOURITES = "Favourites";
    public static final String CLOSE_PERIOD_ARRIVALS = "Arrivals";


    /**
     * A single instance is created when the class loads, and every reader of this field shares it.
     */
    public static final CoordinateSpan DEFAULT_COORDINATE_SPAN = new CoordinateSpan(0.015, 0.015);
    /**
     * Latitude and longitude are stored as one comma-separated string, not as two numbers.
     */
    public static final String DEFAULT_LAT_LNG = "0,0";

    /**
     * Each of these names is a plain string, so a value is found only when the writer and the
     * reader use the same constant.
     */
    public static final String TRIP_ID_KEY = "TRIP_ID_KEY";
    public static final String VEHICLE_IDS_KEY = "VEHICLE_IDS_KEY";
    public static final String IS_GTFS_KEY = "IS_GTFS_KEY";
    public static final String ROUTE_COLOUR_KEY = "ROUTE_COLOUR_KEY";
    public static final String STOP_TAG_KEY = "STOP_TAG_KEY";
    public static final String DIR_TAGS_KEY = "DIR_TAGS_KEY";
    public static final String DIRECTION_ID_KEY = "DIRECTION_ID_KEY";
    public static final String AGENCY_TAG_KEY = "AGENCY_TAG_KEY";
    public static final String ROUTE_TAG_KEY = "ROUTE_TAG_KEY";
    public static final String DIR_TITLE_KEY = "DIR_TITLE_KEY";

    public static final String AGENCY_TYPE_KEY = "AGENCY_TYPE_KEY";

    public static final String TAG_NEAR_ME = "near_me";
    public static final String TAG_FAVOURITES = "favourites";
    public static final String TAG_ARRIVALS = "arrivals";
    public static final String ADD_FAVOURITE = "ADD_FAVOURITE";
    public static final String PARENT_VIEW = "PARENT_VIEW";
    public static final String SEARCH_FROM_SCREEN = "searchFromScreen";

    public static final String SOURCE = "source";
    public static final String CURRENT_STOP = "CURRENT_STOP";
    public static final String TAG = "Skylark";
    /**
     * The only non-final field here, so it starts false and changes only where code assigns it.
     */
    public static boolean DEBUG;

    public static final String KEY_RM_REWARDS_PILOT = "RM_REWARDS_PILOT";
    public static final String KEY_RM_REWARDS_2 = "RM_REWARDS_WAITLIST";

    public static final String FIREBASE_API_KEY = "FIREBASE_API_KEY";
    public static final String FIREBASE_API_KEY_DEV = "FIREBASE_API_KEY_DEV";
    public static final String FIRESTORE_PROJECT_ID_DEV = "FIRESTORE_PROJECT_ID_DEV";
    public static final String FIRESTORE_APP_ID_DEV = "FIRESTORE_APP_ID_DEV";
    public static final String FIRESTORE_PROJECT_ID = "FIRESTORE_PROJECT_ID";
    public static final String FIRESTORE_APP_ID = "FIRESTORE_APP_ID";

    public static final String OAUTH_WEB_CLIENT_ID = "OAUTH_WEB_CLIENT_ID";

    public static final String TAPLYTICS_APIKEY = "TAPLYTICS_APIKEY";

    /**
     * Unlike the other event names, this one ends with a hyphen.
     */
    public static final String TAPLYTICS_EVENT_LOGIN_V1 = "login-v1-";
    public static final String TAPLYTICS_EVENT_POLLS_V1_2 = "polls-v1-2";
    public static final String TAPLYTICS_EVENT_AMPLI_V1_1 = "ampliLink-v1-1";
    public static final String TAPLYTICS_EVENT_AMPLI_V1_2 = "ampliLink-v1-2";
    public static final String TAPLYTICS_EVENT_AMPLI_V1_3 = "ampliLink-v1-3";
    public static final String TAPLYTICS_EVENT_REWARDS_V1_1 = "rewards-v1-1";

    public static final String TAPLYTICS_EVENT_APP_EVENT = "APPEVENT";
    public static final String TAPLYTICS_EVENT_APP_PAGEVIEW = "PAGEVIEW";
    public static final String TAPLYTICS_EVENT_USER_ACTION = "USERACTION";

    public static final String LICENSE_KEY_1 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtZMlI";
    public static final String LICENSE_KEY_2 = "Zjg35GFQsCjUkCfq2dEsbTMNO/dO3mD8d5xbNfvB/ZLSFNrTN";
    public static final String LICENSE_KEY_3 = "zSfprQ1oY/tWBe2D3q/kkGt0/+s/7DqsughvGRVwKSYc7v8Ue";
    public static final String LICENSE_KEY_4 = "TEatitV0cNHMiqwLG6gRqzIoQoPPG/by5OV2w7Zrf+T9BWVtS";
    public static final String LICENSE_KEY_5 = "r4rBb4jm6oQ40NP1U6ddWjTpjBzo57YnmEaOttRqyFPfmx1EP";
    public static final String LICENSE_KEY_6 = "7uSYGSzP1Mtgn0L6eVq2alpU9jTmxH+NGLqx3lEJKnGTq7r5x";
    public static final String LICENSE_KEY_7 = "W5OcUAl1dj7z4tViMEoDy1jd5Xtut3yCp063m/C3G+2bkuu/i";
    public static final String LICENSE_KEY_8 = "xq8Ynicn+7s0wQyshs9j9PiobXOSfSLOEpAXO1BKwnXLOGEDR";


    public static final String GOOGLE_API = "GOOGLE_API";

    public static final String AF_DEV_KEY = "AF_DEV_KEY";

    /**
     * These are boxed Doubles, so == between two of them compares references; use equals or unbox
     * first.
     */
    public final static Double      TORONTO_LATITUDE = 43.6415733;    // Toronto City Centre Location
    public final static Double      TORONTO_LONGITUDE = -79.3779683;

    /**
     * Campaign types are numeric strings, so match them with equals, not as ints.
     */
    public final static String CAMPAIGN_TYPE_PREDICTIONS = "2";
    public final static String CAMPAIGN_TYPE_IN_FEED = "5";
    public final static String CAMPAIGN_TYPE_BANNER = "6";

    public static final String TAG_IN_FEED = "in_feed";
    public static final String TAG_BANNER = "banner";

    public static final String RM_REWARDS_WELCOME_LINK = "https://portal.company.example/rewards-pilot/welcome";
    public static final String DISCOVER_BASE_URL = "https://portal.company.example/";
    /**
     * The path is appended to DISCOVER_BASE_URL, whose trailing slash supplies the separator.
     */
    public static final String DISCOVER_REWARDS_URL = DISCOVER_BASE_URL + "rewards-pilot/home";

    public static final String CONTACT_US_SUBJECT_PREFIX = "Android Skylark App version";
    public static final String CROWDEDNESS_LEARN_MORE = "https://www.company.example/blog/introducing-crowdedness-2-0-like-the-original-but-better/?utm_source=app&utm_medium=info_button";

    /**
     * Neither string holds a regex metacharacter, so used as a pattern each matches its text
     * literally; together they open and close an HTML comment.
     */
    public static final String DATE_PUBLISHED_REGEX = "<!-- Last Published: ";
    public static final String DATE_PUBLISHED_END_REGEX = " -->";

    /**
     * Request codes sit in the 8011 to 8013 range and result codes in 9011 to 9013, so the two
     * kinds stay in separate ranges.
     */
    public static final int ACCOUNTS_REQUEST_DELETE = 8011;
    public static final int ACCOUNTS_RESULT_DELETE_OK = 9011;
    public static final int ACCOUNTS_RESULT_DELETE_ERROR = 9012;

    public static final int ACCOUNTS_REQUEST_LOGIN = 8012;
    public static final int ACCOUNTS_RESULT_LOGIN_OK = 9013;

    public static final int ACCOUNTS_REQUEST_LOGIN_NAVIGATE = 8013;
    public static final int ACCOUNTS_RESULT_LOGIN_NAVIGATE_OK = 9013;

    public static final String GOOGLE_SERVER_PROPERTY = "GOOGLE_SERVER";

    public static final String KEY_CAMPAIGN = "campaign";
    public static final String GOOGLE_KEY = "GOOGLE_KEY";
    public static final String GOOGLE_KEY_DEBUG = "GOOGLE_KEY_DEBUG";
    public static final String LOKALISE_PROJECT_ID = "LOKALISE_PROJECT_ID";
    public static final String LOKALISE_SDK_TOKEN = "LOKALISE_SDK_TOKEN";

    public static final String NEW_RELIC_APP_TOKEN = "NEW_RELIC_APP_TOKEN";

    public static final String DEFAULT = "Default";

    /**
     * initMap reads no other static field, so its position in the static initialization order does
     * not affect the result.
     */
    public static final Map<String, String> LANDING_SCREEN_VALUES = initMap();

    public static final Map<String, String> LANDING_SCREEN_VALUES_TO_PREFS = initMapPrefs();

    // Direction name to map marker label
    public static final Map<String, String> MAP_MARKER_DIRECTION = new HashMap<String, String>() {
        // An anonymous HashMap subclass filled by an instance initializer; serialVersionUID is
        // declared because HashMap is Serializable. The reference is final, but entries can still
        // be added or changed.
        private static final long serialVersionUID = 1L; {
            // Keys are lowercase and HashMap lookup is case-sensitive, so "West" finds nothing
            // unless the caller lowercases it first.
            put("west", "W");
            put("east", "E");
            put("north", "N");
            put("south", "S");

            put("inbound", "I");
            put("outbound", "O");

            // French direction names
            put("sud", "S");
            put("nord", "N");
            put("est", "E");
            // "ouest" maps to "O", the same label as "outbound".
            put("ouest", "O");
            // "aggregate" yields an empty label, while an unknown direction makes get return null,
            // so callers see two different results.
            put ("aggregate", "");
        }
    };

    public static final String APP_VERSION_PROPERTY = "APP_VERSION";
    public static final String DEBUG_PROPERTY = "DEBUG";

    /**
     * Maps stored digit strings to screen names, for example "1" to "Favs". The returned view
     * throws UnsupportedOperationException on put, and only this method holds the backing map.
     */
    private static Map<String, String> initMap() {
        Map<String, String> map = new HashMap<>();
        map.put("0", "Maps");
        map.put("1", "Favs");
        map.put("2", "NearMe");
        return Collections.unmodifiableMap(map);
    }

    /**
     * The exact inverse of initMap, so "Favs" gives "1" and back again; a new screen must be added
     * to both maps for the round trip to work.
     */
    private static Map<String, String> initMapPrefs() {
        Map<String, String> map = new HashMap<>();
        map.put("Maps", "0");
        map.put("Favs", "1");
        map.put("NearMe", "2");
        return Collections.unmodifiableMap(map);
    }
}
