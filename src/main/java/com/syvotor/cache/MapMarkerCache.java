package com.syvotor.cache;

import android.graphics.Bitmap;

import com.syvotor.common.Utility;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Holds one marker bitmap per colour, direction and accessibility setting so repeated map draws
 * reuse icons instead of rebuilding them. Entries are never evicted.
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
        // The accessibility flag is part of the key, so the plain and accessible icons for the
        // same colour and direction are cached separately.
        MapMarkerCacheKey key = new MapMarkerCacheKey(color, direction, isAccessibilityOn);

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
     * equals and hashCode both use all three fields and accept a null direction through Objects.
     */
    private class MapMarkerCacheKey implements Comparable<MapMarkerCacheKey> {
        public int        colour;
        public String    direction;
        public boolean   isAccessibilityOn;

        public MapMarkerCacheKey(int colour, String direction, boolean accessibilityOn) {
            super();
            this.colour    = colour;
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
            return colour == other.colour && isAccessibilityOn == other.isAccessibilityOn
                    && Objects.equals(direction, other.direction);
        }

        @Override
        public int hashCode() {
            return Objects.hash(colour, direction, isAccessibilityOn);
        }
    }
}
