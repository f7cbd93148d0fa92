/*
 * Supplies the content of Google Maps info windows for stop markers and for the user's
 * current-location marker. One view is inflated in the constructor and refilled on every
 * getInfoContents call, with text taken from the shared UserSession by marker id. Because
 * getInfoWindow returns null, the map draws its default frame around that content.
 */
package com.syvotor.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.syvotor.R;
import com.syvotor.common.Utility;
import com.syvotor.data.StopSearchData;
import com.syvotor.session.UserSession;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.Locale;

public class RouteStopInfoWindowAdapter implements GoogleMap.InfoWindowAdapter{
    private Activity mActivity;

    /**
     * The same inflated view is refilled and returned for every marker.
     */
    private View mContents;

    private TextView mTitle;

    private TextView mSnipplet;

    private TextView mAgency;

    public RouteStopInfoWindowAdapter(Activity activity) {
        this.mActivity = activity;
        mContents = activity.getLayoutInflater().inflate(R.layout.route_stop_info_contents,
                null);
        mAgency = mContents.findViewById(R.id.route_info_content_agency);
        // The agency label is kept hidden.
        mAgency.setVisibility(View.GONE);
        mTitle = mContents.findViewById(R.id.route_info_content_title);
        mSnipplet = mContents.findViewById(R.id.route_info_content_snippet);
    }

    @Override
    public View getInfoContents(Marker marker) {
        int color;
        String colorString;
        String agencyTag;
        UserSession session = UserSession.getInstance();

        // The current-location marker shows the session's location text with an empty snippet.
        if (marker.getId().equals(session.getCurrentLocationMarkerId())) {
            mTitle.setText(session.getCurrentLocationStr());
            mSnipplet.setText("");
        } else {
            StopSearchData stop = session.getStop(marker.getId());

            // The layout depends on how many routes serve the stop. With more than 5, only the
            // stop title shows. With 3 to 5, the title shows and each " or " in the route text
            // becomes a line break, so four routes take four snippet lines. With 0 to 2, the
            // routes become the title and the stop name becomes the snippet.
            if (stop.getRouteTagArray().size() > 5) {
                mTitle.setText(stop.getStopTitle());
                mSnipplet.setText("");
            } else if (stop.getRouteTagArray().size() >= 3 && stop.getRouteTagArray().size() <= 5){
                mTitle.setText(stop.getStopTitle());
                mSnipplet.setText(stop.getRouteTagWithDirection().replace(" or ", System.getProperty("line.separator")));
            } else {
                mTitle.setText(stop.getRouteTagWithDirection());
                mSnipplet.setText(stop.getStopTitle());
            }

            agencyTag = stop.getAgencyTag().toUpperCase(Locale.getDefault());
            mAgency.setText(agencyTag);

            // Stops with several route colours get black; otherwise the route's colour string is
            // parsed, with Color.BLACK passed as the fallback, and the result is applied to the
            // hidden agency label.
            if (stop.hasMultipleColours()){
                colorString = "000000";
            } else {
                colorString = stop.getRouteColor();
            }

            color = Utility.getColourInt(colorString, Color.BLACK);

            mAgency.setBackgroundColor(color);
        }
        return mContents;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }
}
