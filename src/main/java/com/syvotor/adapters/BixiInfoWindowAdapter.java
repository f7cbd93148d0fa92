/*
 * Supplies the inner body of a Google map marker's info window: one content view is inflated in
 * the constructor and refilled with each marker's title and snippet. getInfoWindow returns null,
 * so the map keeps its default frame and asks getInfoContents for what goes inside.
 */
package com.syvotor.adapters;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.syvotor.R;
import com.syvotor.session.UserSession;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class BixiInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private Activity mActivity;
    private View mContents;
    private TextView mAgency, mTitle, mSnipplet;

    public BixiInfoWindowAdapter(Activity activity) {
        mActivity = activity;

        // Inflated once with no parent, and the same view is returned for every marker, so each
        // call overwrites the texts left by the last one.
        mContents = activity.getLayoutInflater().inflate(
                R.layout.bike_infowindow_content, null);

        mAgency = mContents.findViewById(R.id.route_info_content_agency);
        // The agency line is hidden once here and never shown again by this adapter.
        mAgency.setVisibility(View.GONE);
        mTitle = mContents.findViewById(R.id.route_info_content_title);
        mSnipplet = mContents.findViewById(R.id.route_info_content_snippet);

    }


    @Override
    public View getInfoContents(Marker marker) {
        UserSession.getInstance();
        mTitle.setText(marker.getTitle());
        mSnipplet.setText(marker.getSnippet());

        return mContents;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

   
}
