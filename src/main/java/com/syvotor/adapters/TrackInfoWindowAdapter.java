/*
 * Supplies the body of map marker info windows by filling one view, inflated at construction, and
 * returning it for every marker, so each call overwrites the previous marker's text and icon.
 * getInfoWindow returns null, which leaves the map's default frame around these contents. When the
 * marker's MarkerInfoData tag has a non-zero feed status, the title gains an arrival prefix and a
 * status icon is chosen. Failures in that step are recorded with New Relic, and the title is still
 * shown.
 */
package com.syvotor.adapters;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvotor.R;
import com.syvotor.model.MarkerInfoData;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.newrelic.agent.android.NewRelic;

/**
 * <h1>TrackInfoWindowAdapter</h1>
 * TrackInfoWindowAdapter is a custom info window adapter for map markers.
 */
public class TrackInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private TextView tv_info_title, tv_info_snippet;
    private View mContents;
    private ImageView imgPredStatus;

    public TrackInfoWindowAdapter(Activity activity) {
        // Inflated with a null parent, since the map displays this view rather than a view
        // hierarchy.
        mContents = activity.getLayoutInflater().inflate(R.layout.item_track_info_window, null);

        imgPredStatus = mContents.findViewById(R.id.imgPredStatus);
        tv_info_title = mContents.findViewById(R.id.tv_info_title);
        tv_info_snippet = mContents.findViewById(R.id.tv_info_snippet);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        String title = marker.getTitle();
        try
        {
            MarkerInfoData markerInfoData = (MarkerInfoData) marker.getTag();

            if (markerInfoData != null && markerInfoData.getFeedStatus() != 0) {

                // The prefix is added when either id is present, and GTFS stops omit the vehicle
                // part. For example, vehicle 42 and title T give "Veh: 42 Arriving at T", while a
                // GTFS stop gives " Arriving at T".
                if (null != markerInfoData.getVehicle_id() || null != markerInfoData.getTrip_id()) {
                    String leftTitle = markerInfoData.getStop().isIsGTFS() ? "" : "Veh: " + markerInfoData.getVehicle_id();
                    title = leftTitle + " Arriving at " + title;
                }

                imgPredStatus.setVisibility(View.VISIBLE);

                // Status 2 shows the schedule icon, 3 the disconnect icon, and any other non-zero
                // value the signal icon.
                int feedStatus = markerInfoData.getFeedStatus();
                switch (feedStatus)
                {
                    case 2:
                        imgPredStatus.setImageResource(R.drawable.ic_schedule_indicator);
                        break;
                    case 3:
                        imgPredStatus.setImageResource(R.drawable.ic_disconnect);
                        break;
                    default:
                        imgPredStatus.setImageResource(R.drawable.ic_signal_map);
                        break;
                }
            } else {
                imgPredStatus.setVisibility(View.GONE);
            }

        }
        catch (Exception e)
        {
            // For example, a tag of another type fails the cast and is recorded here; the window
            // is still filled, and the title keeps the value it had when the exception was thrown.
            e.printStackTrace();
            NewRelic.recordHandledException(e);
        }

        if (title != null) {
            // Rewrites "a.m." and "p.m." as "AM" and "PM"; for example, "Arriving at 5:07 p.m."
            // becomes "Arriving at 5:07 PM".
            String finalTitle = title.replace("a.m.", "AM").replace("p.m.", "PM");
            tv_info_title.setText("" + finalTitle);
        } else {
            tv_info_title.setText("");
        }

        // Empty text is set instead of skipping, so the shared view never keeps an earlier
        // marker's snippet.
        if (marker.getSnippet() != null) {
            tv_info_snippet.setText("" + marker.getSnippet());
        } else {
            tv_info_snippet.setText("");
        }

        return mContents;
    }
}
