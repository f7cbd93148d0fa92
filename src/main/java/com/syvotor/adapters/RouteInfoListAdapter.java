/*
 * Lists routes passing a point with their arrival times and a crowding label, reusing row views
 * through holders stored in view tags. Each row joins route and ETA text, then shows either a
 * crowding level mapped from a numeric load or, when the load is -1, a GTFS occupancy string.
 */
package com.syvotor.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvotor.R;
import com.syvotor.data.InfoWindowData;

import java.util.List;

public class RouteInfoListAdapter extends BaseAdapter {
    private Context context;
    private List<InfoWindowData> infoWindowDataList;

    private LayoutInflater inflater;

    public RouteInfoListAdapter(Context context, List<InfoWindowData> infoWindowDataList) {
        this.context = context;
        this.infoWindowDataList = infoWindowDataList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return infoWindowDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return infoWindowDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // getting the InfoWindowData at the given position
        InfoWindowData inRouteInfo = infoWindowDataList.get(position);

        // if a view to be re-used is not given, go ahead and inflate it
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.info_route_list_item, parent, false);

            holder = new ViewHolder();
            holder.route_info_content_snippet = convertView.findViewById(R.id.route_info_content_snippet);
            holder.route_info_crowded = convertView.findViewById(R.id.route_info_crowded);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String output = "";

        // The check is made on getETA, but the text comes from getETARaw, with each "&-" turned
        // into a new "ETA" line; for example, a raw value "3 min&-12 min" gives the route, then
        // "ETA 3 min" and "ETA 12 min" on separate lines.
        if (inRouteInfo.getETA().contains("&-"))
            output = inRouteInfo.getRouteWithDir() + " \nETA " + inRouteInfo.getETARaw().replace("&-", "\nETA ");
        else
            output = inRouteInfo.getRouteWithDir() + " " + inRouteInfo.getETA();

        holder.route_info_content_snippet.setText(output);

        // A load of -1 means there is no numeric load; the GTFS occupancy text is shown if
        // present, and otherwise the label is hidden.
        if (inRouteInfo.getLoad() == -1) {
            if (inRouteInfo.getGtfsOccupancy() != null && !inRouteInfo.getGtfsOccupancy().isEmpty()) {
                holder.route_info_crowded.setVisibility(View.VISIBLE);
                holder.route_info_crowded.setText(inRouteInfo.getGtfsOccupancy());
            } else
                holder.route_info_crowded.setVisibility(View.GONE);
        } else {
            String crowd = "N/A";
            int occupancy = inRouteInfo.getLoad();
            // Only loads 0, 5 and 10 map to crowding strings; any other value shows "N/A".
            // Visibility is set again here because a recycled row may have been hidden.
            if (occupancy == 0)
                crowd = context.getString(R.string.arrivals_crowdedness_not_crowded);
            else if (occupancy == 5)
                crowd = context.getString(R.string.arrivals_crowdedness_getting_crowded);
            else if (occupancy == 10)
                crowd = context.getString(R.string.arrivals_crowdedness_crowded);
            holder.route_info_crowded.setVisibility(View.VISIBLE);
            holder.route_info_crowded.setText(crowd);
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView route_info_content_snippet;
        TextView route_info_crowded;
    }
}
