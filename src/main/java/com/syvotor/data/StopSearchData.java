/*
 * Carries one stop-and-route search result and can be passed between Android components as a
 * Parcelable. Besides single route, stop and direction values, it keeps three lists, StopTagArray,
 * RouteTagArray and ColourArray, whose entries line up by index so that getColourForTag can map a
 * route and stop pair to a colour. DirName and RouteTagWithDirection grow as " or "-joined lists
 * through the addTo methods, which skip repeats regardless of case. The copy constructor and
 * getCopy give an object with new lists, while getKey and getKeyWithDirection build dash-joined
 * identity strings from agency, route and stop.
 */
package com.syvotor.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.syvotor.common.Constants;

import java.util.ArrayList;
import java.util.List;

public class StopSearchData implements Parcelable {
    private String AgencyTag;
    private String DirName;
    private double Lat;
    private double Lng;
    private String RouteColor;
    private String RouteTag;
    private String RouteTitle;
    private String StopId;
    private String StopTag;
    private String StopTitle;
    private String RouteTagShortText;
    /**
     * Parallel to RouteTagArray and ColourArray: index i in all three describes one entry, and
     * getColourForTag relies on that alignment, so adds and removes have to keep the three lists
     * in step.
     */
    private List<String> StopTagArray;
    private List<String> RouteTagArray;
    private List<String> ColourArray;
    private double GeoID;
    private boolean IsGTFS;
    private String DirectionId;
    private String DirTitle;

    private int agencyType;

    /**
     * Neither written to the parcel nor copied by the copy constructor, so it is null after either
     * path, and getUserFavTags then returns an empty list.
     */
    private ArrayList<String> userFavTags;

    /**
     * While this is null, getRouteTagWithDirection builds a value on demand from the display tag
     * and DirName.
     */
    private String RouteTagWithDirection;

    /**
     * The lists start empty so that the add, remove and lookup methods can run without a null
     * check.
     */
    public StopSearchData() {
        StopTagArray = new ArrayList<>();
        RouteTagArray = new ArrayList<>();
        ColourArray = new ArrayList<>();

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any field that is added or
     * moved has to change both methods the same way, or every later value is read from the wrong
     * position.
     */
    public StopSearchData(Parcel in) {
        StopTagArray = new ArrayList<>();
        RouteTagArray = new ArrayList<>();
        ColourArray = new ArrayList<>();

        AgencyTag = in.readString();
        DirName = in.readString();
        Lat = in.readDouble();
        Lng = in.readDouble();
        RouteColor = in.readString();
        RouteTag = in.readString();
        RouteTitle = in.readString();
        StopId = in.readString();
        StopTag = in.readString();
        StopTitle = in.readString();
        DirectionId = in.readString();
        agencyType = in.readInt();
        RouteTagShortText = in.readString();
        // readList appends into the lists created above, which is why they are allocated before
        // any reading.
        in.readList(StopTagArray, String.class.getClassLoader());
        in.readList(RouteTagArray, String.class.getClassLoader());
        in.readList(ColourArray, String.class.getClassLoader());

        GeoID = in.readDouble();
        // The boolean travels as one byte: nonzero reads as true, matching the 1 or 0 written in
        // writeToParcel.
        IsGTFS = in.readByte() != 0;
        DirTitle = in.readString();
        RouteTagWithDirection = in.readString();
    }

    /**
     * Copies every field except userFavTags. The three lists become new ArrayLists holding the
     * same elements, so adding to or removing from the copy leaves the source lists untouched. A
     * source list set to null makes the ArrayList constructor throw here.
     */
    public StopSearchData(StopSearchData data) {
        this.AgencyTag = data.AgencyTag;
        this.DirName = data.DirName;
        this.Lat = data.Lat;
        this.Lng = data.Lng;
        this.RouteColor = data.RouteColor;
        this.RouteTag = data.RouteTag;
        this.RouteTitle = data.RouteTitle;
        this.StopId = data.StopId;
        this.StopTag = data.StopTag;
        this.StopTitle = data.StopTitle;
        this.DirectionId = data.DirectionId;
        this.agencyType = data.agencyType;
        this.RouteTagShortText = data.RouteTagShortText;
        this.RouteTagWithDirection = data.RouteTagWithDirection;

        StopTagArray = new ArrayList<>(data.StopTagArray);
        RouteTagArray = new ArrayList<>(data.RouteTagArray);
        ColourArray = new ArrayList<>(data.ColourArray);

        this.GeoID = data.GeoID;
        this.IsGTFS = data.IsGTFS;
        this.DirTitle = data.DirTitle;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(AgencyTag);
        out.writeString(DirName);
        out.writeDouble(Lat);
        out.writeDouble(Lng);
        out.writeString(RouteColor);
        out.writeString(RouteTag);
        out.writeString(RouteTitle);
        out.writeString(StopId);
        out.writeString(StopTag);
        out.writeString(StopTitle);
        out.writeString(DirectionId);
        out.writeInt(agencyType);
        out.writeString(RouteTagShortText);
        out.writeList(StopTagArray);
        out.writeList(RouteTagArray);
        out.writeList(ColourArray);

        out.writeDouble(GeoID);
        out.writeByte((byte) (IsGTFS ? 1 : 0));
        out.writeString(DirTitle);
        out.writeString(RouteTagWithDirection);
    }

    /**
     * The Parcelable contract requires this CREATOR; the system calls createFromParcel to rebuild
     * an instance through the Parcel constructor.
     */
    public static final Parcelable.Creator<StopSearchData> CREATOR = new Parcelable.Creator<StopSearchData>() {
        public StopSearchData createFromParcel(Parcel in) {
            return new StopSearchData(in);
        }

        public StopSearchData[] newArray(int size) {
            return new StopSearchData[size];
        }
    };

    public StopSearchData getCopy() {
        return new StopSearchData(this);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written, so no special content flags apply.
        return 0;
    }

    public String getAgencyTag() {
        return AgencyTag;
    }

    public void setAgencyTag(String agencyTag) {
        AgencyTag = agencyTag;
    }

    public String getDirName() {
        return DirName;
    }

    public void setDirName(String dirName) {
        DirName = dirName;
    }

    public double getLat() {
        return Lat;
    }

    public void setLat(double lat) {
        Lat = lat;
    }

    public double getLng() {
        return Lng;
    }

    public void setLng(double lng) {
        Lng = lng;
    }

    public String getRouteColor() {
        // A null or empty colour yields Constants.DEFAULT_ROUTE_COLOUR. This check is needed even
        // with the setter's fallback because the Parcel and copy constructors assign the field
        // directly.
        if (RouteColor == null || RouteColor.isEmpty()) {
            return Constants.DEFAULT_ROUTE_COLOUR;
        }
        return RouteColor;
    }

    public void setRouteColor(String routeColor) {
        RouteColor = routeColor;
        // Applies the same fallback when the value is written, so passing null or "" stores the
        // default colour.
        if (RouteColor == null || RouteColor.isEmpty()) {
            RouteColor = Constants.DEFAULT_ROUTE_COLOUR;
        }
    }

    public String getRouteTag() {
        return RouteTag;
    }

    public void setRouteTag(String routeTag) {
        RouteTag = routeTag;
    }

    public String getRouteTitle() {
        return RouteTitle;
    }

    public void setRouteTitle(String routeTitle) {
        RouteTitle = routeTitle;
    }

    public String getStopId() {
        return StopId;
    }

    public void setStopId(String stopId) {
        StopId = stopId;
    }

    /**
     * Parses StopId as a decimal int. A null, non-numeric or out-of-range id yields 0: "1234"
     * gives 1234, while "12a" gives 0.
     */
    public Integer getStopIdInteger() {
        try {
            return Integer.parseInt(StopId);
        } catch (Exception e) {
            return 0;
        }
    }

    public String getStopTag() {
        return StopTag;
    }

    public void setStopTag(String stopTag) {
        StopTag = stopTag;
    }

    public String getStopTitle() {
        return StopTitle;
    }

    public void setStopTitle(String stopTitle) {
        StopTitle = stopTitle;
    }

    public String getRouteTagShortText() {
        return RouteTagShortText;
    }

    public List<String> getStopTagArray() {
        return StopTagArray;
    }

    public List<String> getRouteTagArray() {
        return RouteTagArray;
    }

    public double getGeoID() {
        return GeoID;
    }

    public boolean isIsGTFS() {
        return IsGTFS;
    }

    public void setRouteTagShortText(String routeTagShortText) {
        RouteTagShortText = routeTagShortText;
    }

    /**
     * Stores the given list itself, not a copy, so later changes by the caller show up here. A
     * null argument makes addStopTagToList and the other list methods throw.
     */
    public void setStopTagArray(List<String> stopTagArray) {
        StopTagArray = stopTagArray;
    }

    public void setRouteTagArray(List<String> routeTagArray) {
        RouteTagArray = routeTagArray;
    }

    public List<String> getColourArray() {
        return ColourArray;
    }

    public void setColourArray(List<String> colourArray) {
        ColourArray = colourArray;
    }

    public void setGeoID(double geoID) {
        GeoID = geoID;
    }

    public void setIsGTFS(boolean isGTFS) {
        IsGTFS = isGTFS;
    }

    public void addStopTagToList(String stopTag) {
        StopTagArray.add(stopTag);
    }

    public void removeStopTagFromList(String stopTag) {
        // List.remove(Object) drops only the first equal entry, and only from this list, so
        // RouteTagArray and ColourArray are not adjusted to match.
        StopTagArray.remove(stopTag);
    }

    public void addRouteTagToList(String routeTag) {
        RouteTagArray.add(routeTag);
    }

    public void removeRouteTagFromList(String routeTag) {
        RouteTagArray.remove(routeTag);
    }

    public void addColourToList(String color) {
        ColourArray.add(color);
    }

    public void removeColourFromList(String color) {
        ColourArray.remove(color);
    }

    /**
     * With no stored value, returns the display tag, a space and DirName. For example, short text
     * "N" and DirName "Inbound" give "N Inbound", and a null DirName gives "N null".
     */
    public String getRouteTagWithDirection() {
        if (RouteTagWithDirection == null) {
            return getRouteTagDisplayText() + " " + DirName;
        }
        return RouteTagWithDirection;
    }

    public void setRouteTagWithDirection(String routeTagWithDirection) {
        RouteTagWithDirection = routeTagWithDirection;
    }

    /**
     * Treats the stored string as an " or "-separated set, matching without regard to case. With
     * "5 or 6", adding "6" changes nothing and adding "7" gives "5 or 6 or 7". A null or empty
     * current value is simply replaced.
     */
    public void addToRouteTagWithDirection(String directionID) {
        if (RouteTagWithDirection == null || RouteTagWithDirection.isEmpty()) {
            RouteTagWithDirection = directionID;
        } else {
            boolean isContained = false;
            String[] directionIDs = TextUtils.split(RouteTagWithDirection, " or ");
            for (String direction : directionIDs) {
                if (direction.equalsIgnoreCase(directionID)) {
                    isContained = true;
                }
            }

            if (!isContained) {
                RouteTagWithDirection += " or " + directionID;
            }
        }
    }

    /**
     * Merges into DirName by the same rule: "North" plus "north" stays "North", and "North" plus
     * "South" becomes "North or South".
     */
    public void addToDirName(String dirName) {
        if (DirName == null || DirName.isEmpty()) {
            DirName = dirName;
        } else {
            boolean isContained = false;
            String[] dirNames = TextUtils.split(DirName, " or ");
            for (String direction : dirNames) {
                if (direction.equalsIgnoreCase(dirName)) {
                    isContained = true;
                }
            }

            if (!isContained) {
                DirName += " or " + dirName;
            }
        }
    }

    /**
     * Prefers RouteTagShortText. Only a null short text falls back to RouteTag, so an empty short
     * text is returned as it is.
     */
    public String getRouteTagDisplayText() {
        if (RouteTagShortText == null) {
            return RouteTag;
        }

        return RouteTagShortText;
    }

    /**
     * Concatenates the raw fields, so any unset value appears as the text "null".
     */
    public String getDescription() {
        return AgencyTag + " " + RouteTag + ", stop:(" + StopTag + ")" + StopTitle + ", dirTitle " + DirName + ", " + DirTitle;
    }

    public String getDirectionId() {
        return DirectionId;
    }

    public void setDirectionId(String directionId) {
        DirectionId = directionId;
    }

    /**
     * Compares each entry with the first and returns true at the first difference. For
     * ["a","a","b"] it returns true at index 2. An empty list makes get(0) throw.
     */
    public boolean hasMultipleColours() {
        String color = ColourArray.get(0);
        for (int i=0; i<ColourArray.size(); i++) {
            if (!color.equals(ColourArray.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the first index where both RouteTagArray and StopTagArray match, then returns
     * ColourArray at that index, or Constants.DEFAULT_ROUTE_COLOUR if nothing matches. For
     * example, with routes [R1,R1], stops [S1,S2] and colours [red,blue], the pair (R1,S2) gives
     * blue.
     */
    public String getColourForTag(String routeTag, String stopTag) {
        int index = -1;
        for (int i=0; i<RouteTagArray.size(); i++) {
            if (RouteTagArray.get(i).equals(routeTag) && StopTagArray.get(i).equals(stopTag)) {
                index = i;
                break;
            }
        }

        return index != -1 ? ColourArray.get(index) : Constants.DEFAULT_ROUTE_COLOUR;
    }

    public int getAgencyType() {
        return agencyType;
    }

    public void setAgencyType(int agencyType) {
        this.agencyType = agencyType;
    }

    /**
     * A null DirName becomes an empty suffix, so agency A, route 5 and stop 12 give "A-5-12-".
     */
    public String getKeyWithDirection() {
        return AgencyTag + "-" + RouteTag + "-" + StopTag + "-" + (DirName != null ? DirName : "");
    }

    /**
     * GTFS entries use RouteTitle in place of RouteTag, so two GTFS results with the same title
     * and stop share a key even when their route tags differ.
     */
    public String getKey() {
        if (isIsGTFS()) {
            return AgencyTag + "-" + RouteTitle + "-" + StopTag;
        }

        return AgencyTag + "-" + RouteTag + "-" + StopTag;
    }

    /**
     * When the field is unset, returns a fresh empty list, so changes made to that list are not
     * kept; only a list passed to setUserFavTags is shared.
     */
    public ArrayList<String> getUserFavTags() {
        if (userFavTags == null) {
            return new ArrayList<>();
        }

        return userFavTags;
    }

    public void setUserFavTags(ArrayList<String> userFavTags) {
        this.userFavTags = userFavTags;
    }
}
