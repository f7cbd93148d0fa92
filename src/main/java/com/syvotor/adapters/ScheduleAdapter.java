/*
 * Expandable list with one group per added date, in the order added, plus one extra last group
 * that acts as a load-next-day button and has no children. Each date group shows the
 * PredictionRouteData passed to addDate alongside it. A group without predictions gets a single
 * child carrying a no-schedule message; otherwise there is one child per prediction showing its
 * arrival time. The formatted date string serves both as header text and as the map key.
 */
package com.syvotor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.syvotor.R;
import com.syvotor.common.Utility;
import com.syvotor.data.PredictionData;
import com.syvotor.data.PredictionRouteData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * <h1>ScheduleAdapter</h1>
 * ScheduleAdapter is an expandable list adapter showing one group per schedule date.
 */
public class ScheduleAdapter extends BaseExpandableListAdapter {
    /**
     * Route colour string used as the background of every date header.
     */
    private String routeColour;

    private final LayoutInflater mLayoutInflater;
    private List<String> dates; // header titles
    // route data keyed by header title
    private Map<String, PredictionRouteData> dayMap;


    public ScheduleAdapter(Context context, String aRouteColour) {
        routeColour = aRouteColour;
        mLayoutInflater = LayoutInflater.from(context);
        dayMap = new HashMap<>();
        dates = new ArrayList<>();
    }

    @Override
    public int getGroupCount() {
        return dates.size() + 1; // +1 for load next day button
    }

    /**
     * True for a date group whose route data is null or whose prediction list is null or empty;
     * the final button group always gives false. Positions beyond the button also give true,
     * because getGroup returns null there.
     */
    public boolean noScheduleData(int groupPosition) {
        if (groupPosition == getGroupCount() - 1) {
            return false;
        }
        PredictionRouteData prd = (PredictionRouteData) getGroup(groupPosition);
        if (prd == null) {
            return true;
        }
        List<PredictionData> dayPreds = prd.getPredictions();
        if (dayPreds == null || dayPreds.size() == 0) {
            return true;
        }
        return false;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (groupPosition == getGroupCount() - 1) {
            // this the load next day button.  we don't want to inflate children
            return 0;
        }
        // Null data still yields one child so the no-schedule row gets drawn; for example, 0
        // predictions gives 1 child and 5 predictions give 5.
        PredictionRouteData prd = (PredictionRouteData) getGroup(groupPosition);
        if (prd == null) {
            return 1; // 1 so we get the 'no schedule data' message
        }
        List<PredictionData> dayPreds = prd.getPredictions();
        return (dayPreds == null || dayPreds.size() == 0) ? 1 : dayPreds.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Out-of-range positions, including the button group at index dates.size(), return null
        // instead of throwing.
        if ((groupPosition < 0) || (groupPosition >= dates.size())) return null;
        return dayMap.get(dates.get(groupPosition));
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // getChildView calls this only after noScheduleData returned false, so on that path prd
        // and its list are non-null.
        PredictionRouteData prd = (PredictionRouteData) getGroup(groupPosition);
        List<PredictionData> dayPreds = prd.getPredictions();
        if (dayPreds == null) {
            return null;
        }
        return dayPreds.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {

        ScheduleDataHolder groupDataHolder;

        // This ViewHolder pattern improves list performance by caching subviews
        if (convertView == null) {
            groupDataHolder = new ScheduleDataHolder();
            convertView = mLayoutInflater.inflate(R.layout.schedule_group_item, parent, false);
            groupDataHolder.title = convertView.findViewById(R.id.title);
            convertView.setTag(groupDataHolder);
        } else {
            groupDataHolder = (ScheduleDataHolder) convertView.getTag();
        }

        if (groupPosition == getGroupCount() - 1) {
            // this the load next day button.  in this case, header will be the string 'load next day'
            groupDataHolder.title.setText(Utility.getStringResource(R.string.arrivals_schedule_load_next_day));
            return convertView;
        }

        final String dateStr = dates.get(groupPosition);
        groupDataHolder.title.setText(dateStr);

        // Only date headers receive the route colour, since the button header returned above.
        int bgColour = Utility.getColourInt(routeColour, Color.BLACK);
        convertView.setBackgroundColor(bgColour);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {

        ScheduleDataHolder scheduleDataHolder;

        // This ViewHolder pattern improves list performance by caching subviews
        if (convertView == null) {
            scheduleDataHolder = new ScheduleDataHolder();
            convertView = mLayoutInflater.inflate(R.layout.schedule_list_item, parent, false);
            scheduleDataHolder.title = convertView.findViewById(R.id.title);

            convertView.setTag(scheduleDataHolder);
        } else {
            scheduleDataHolder = (ScheduleDataHolder) convertView.getTag();
        }

        // Clears recycled text before either branch below sets it.
        scheduleDataHolder.title.setText("");

        if (noScheduleData(groupPosition)) {
            scheduleDataHolder.title.setText(Utility.getStringResource(R.string.arrivals_schedule_no_schedule_data));
            return convertView;
        }

        final String dateStr = dates.get(groupPosition);
        // Reached only for a group with a non-empty prediction list, so the requested child
        // exists.
        final PredictionData predData = (PredictionData) getChild(groupPosition, childPosition);

        String prediction = predData.getArrivalTimeDisplay();
        scheduleDataHolder.title.setText(prediction);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Caches the single text view of a group or child row in the row's tag.
     */
    static class ScheduleDataHolder {
        TextView title;
    }

    public void addDate(Date d, PredictionRouteData rtData) {
        // The header shows weekday, month, two-digit day and year in the device locale. Because
        // this string is also the map key, adding a second Date on the same day appends another
        // header while the map keeps only the newer data for both.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd, yyyy", Locale.getDefault());
        String dateStr = sdf.format(d);
        dates.add(dateStr);
        dayMap.put(dateStr, rtData);
        // Refreshes the list so the new header appears just above the button group.
        notifyDataSetChanged();
    }
}
