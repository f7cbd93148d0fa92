package com.syvotor.cache;

import android.graphics.Bitmap;

import com.syvotor.common.Utility;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Holds one marker bitmap per colour pair, direction and accessibility setting so repeated map
 * draws reuse icons instead of rebuilding them. Entries are never evicted.
 */
public class MapMarkerCache {
    private static Map<MapMarkerCacheKey, Bitmap> bitmap_cache = null;

    /**
     * Runs once, when the holder class is first loaded. It assigns the static map that get()
     * reads.
     */
    private MapMarkerCache() {
        //lazy load constructor
        bitmap_cache = new HashMap<MapMarkerCacheKey, Bitmap>();
    }

    /**
     * The holder idiom creates the instance on the first call, and the JVM's class initialisation
     * makes that creation happen once.
     */
    public static MapMarkerCache getInstance() {
        return MapMarkerCacheHolder.mInstance;
    }

    private static class MapMarkerCacheHolder {
        private static final MapMarkerCache mInstance = new MapMarkerCache();
    }

    public Bitmap get(int color, int color2, String direction, boolean isAccessibilityOn) {
        // The second colour and the accessibility flag are part of the key, so icons differing in
        // either are cached separately.
        MapMarkerCacheKey key = new MapMarkerCacheKey(color, color2, direction, isAccessibilityOn);

        Bitmap value = bitmap_cache.get(key);
        // A null value is not remembered: HashMap.get gives null for both a missing key and a
        // stored null, so such an entry is rebuilt on the next call.
        if (value == null) {
            if(isAccessibilityOn) {
                value = Utility.getAccessibleMarkerIcon(color, color2, direction);
            } else {
                // Standard markers are drawn at scale 1.0.
                value = Utility.createMapMarkerIcon(color, color2, direction, 1.0);
            }
            bitmap_cache.put(key, value);
        }

        return value;
    }

    /**
     * equals and hashCode both use all four fields and accept a null direction through Objects.
     */
    private class MapMarkerCacheKey implements Comparable<MapMarkerCacheKey> {
        public int        colour;
        public int        colour2;
        public String    direction;
        public boolean   isAccessibilityOn;

        public MapMarkerCacheKey(int colour, int colour2, String direction, boolean accessibilityOn) {
            super();
            this.colour    = colour;
            this.colour2   = colour2;
            this.direction = direction;
            isAccessibilityOn = accessibilityOn;
        }

        @Override
        public int compareTo(MapMarkerCacheKey rhs) {
            return String.valueOf(colour).compareToIgnoreCase(String.valueOf(rhs.colour))
                    + direction.compareToIgnoreCase(rhs.direction);
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof MapMarkerCacheKey)) {
                return false;
            }
            MapMarkerCacheKey other = (MapMarkerCacheKey) obj;
            return colour == other.colour && colour2 == other.colour2
                    && isAccessibilityOn == other.isAccessibilityOn
                    && Objects.equals(direction, other.direction);
        }

        @Override
        public int hashCode() {
            return Objects.hash(colour, colour2, direction, isAccessibilityOn);
        }
    }
}
