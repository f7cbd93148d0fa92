/*
 * Lists stops by key in a dialog and opens the arrivals screen for the tapped one. Each row's
 * title is a key from the keys list, and its data is that key's StopSearchData from the map.
 * Tapping the title starts ArrivalsActivity for a result, passing a copy of the stop narrowed to
 * one stop, route and colour entry. When the stop lacks that entry, the tap is passed on to the
 * view given to setOnClicked.
 */
package com.syvotor.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.syvotor.ArrivalsActivity;
import com.syvotor.R;
import com.syvotor.data.StopSearchData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ArrivalsListAdapter extends BaseAdapter implements ListAdapter {
    private Map<String, StopSearchData> stopsByKey;
    private Context context;
    private Activity activity;
    private List<String> keys;
    /**
     * View whose click is performed when a tapped row has no matching entry; it is null until
     * setOnClicked is called, and such taps then do nothing.
     */
    private View root;

    public ArrivalsListAdapter(List<String> keys, Map<String, StopSearchData> stopsByKey, Context context, Activity activity) {
        this.keys = keys;
        this.stopsByKey = stopsByKey;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The count comes from the map, while rows read keys.get(position), so the key list needs
        // at least as many entries as the map.
        return stopsByKey.size();
    }

    @Override
    public Object getItem(int pos) {
        return stopsByKey.get(keys.get(pos));
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports id 0, so rows are told apart by position alone.
        return 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Views are reused through convertView, and the title and its listener are set again
            // on every bind, so a recycled row opens its current stop.
            convertView = inflater.inflate(R.layout.arrivals_list_dialog_item, null);
        }
        final String currentKey = keys.get(position);
        StopSearchData stopSearchData = stopsByKey.get(currentKey);

        TextView arrivalTitle = convertView.findViewById(R.id.arrival_title);
        arrivalTitle.setText(currentKey);

        // The click narrows the stop's tag, route and colour lists to the single entry at the row
        // position. It writes them into a copy, so the map's StopSearchData keeps every entry for
        // later clicks.
        arrivalTitle.setOnClickListener(v -> {
            List<String> stopTagArray = new ArrayList<>();
            List<String> routeTagArray = new ArrayList<>();
            List<String> routeColorArray = new ArrayList<>();

            if (stopSearchData != null) {
                // The row position indexes the stop's own tag lists. For example, row 1 of a stop
                // with stop tags [a, b, c] sends a copy holding only b, together with the route
                // tag and colour at index 1.
                if (position < stopSearchData.getStopTagArray().size() && position < stopSearchData.getRouteTagArray().size()) {
                    stopTagArray.add(stopSearchData.getStopTagArray().get(position));
                    routeTagArray.add(stopSearchData.getRouteTagArray().get(position));
                    routeColorArray.add(stopSearchData.getColourArray().get(position));
                    StopSearchData selectedStop = stopSearchData.getCopy();
                    selectedStop.setStopTagArray(stopTagArray);
                    selectedStop.setRouteTagArray(routeTagArray);
                    selectedStop.setColourArray(routeColorArray);

                    // The copy travels as the CURRENT_STOP extra along with the PARENT_VIEW extra
                    // "Map_view", and 7001 is the request code the calling activity receives with
                    // the result. With no activity, nothing is started.
                    Intent alertsIntent = new Intent(activity, ArrivalsActivity.class);
                    alertsIntent.putExtra("CURRENT_STOP", selectedStop);
                    alertsIntent.putExtra("PARENT_VIEW", "Map_view");
                    if (activity != null) {
                        activity.startActivityForResult(alertsIntent, 7001);
                    }
                } else {
                    // A position past either tag list hands the tap to root instead, while a null
                    // stop makes the tap do nothing.
                    if (root != null) {
                        root.callOnClick();
                    }
                }
            }
        });
        return convertView;
    }

    public void setOnClicked(View root) {
        this.root = root;
    }
}
