/*
 * List of schedule days. Each row shows a date header, then either a horizontal grid of that day's
 * arrival times built by ScheduleRecyclerViewAdapter or a no-schedule message, and a divider that
 * is hidden after the last row. The first two positions get today and tomorrow labels, and only
 * position 0 asks the inner adapter to grey out times that have passed. A new grid layout manager
 * and inner adapter are created on every getView call, so rebinding a recycled row replaces its
 * grid completely.
 */
package com.syvotor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvotor.R;
import com.syvotor.data.PredictionData;
import com.syvotor.data.ScheduleDateData;

import java.util.ArrayList;
import java.util.List;

public class ScheduleDateListAdapter extends BaseAdapter {

    private ArrayList<ScheduleDateData> scheduleDateDataArrayList;
    private LayoutInflater inflater;
    private Context context;
    private int screenWidth;

    /**
     * screenWidth is handed to each inner adapter, which splits it evenly over three columns.
     */
    public ScheduleDateListAdapter(Context context, ArrayList<ScheduleDateData> scheduleDateDataArrayList, int screenWidth) {
        this.context = context;
        this.scheduleDateDataArrayList = scheduleDateDataArrayList;
        this.screenWidth = screenWidth;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return scheduleDateDataArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return scheduleDateDataArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.schedule_group_item, viewGroup, false);
            viewHolder.title = view.findViewById(R.id.title);
            viewHolder.tvNoSchedule = view.findViewById(R.id.tvNoSchedule);
            viewHolder.scheduleListRecyclerView = view.findViewById(R.id.scheduleListRecyclerView);
            viewHolder.divider = view.findViewById(R.id.divider);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        ScheduleDateData scheduleDateData = (ScheduleDateData) getItem(position);
        String date = scheduleDateData.getScheduleDate();

        // Position alone chooses the label: index 0 gets the today string, an em dash and the
        // date, index 1 gets the tomorrow string, and later rows show only the date.
        if (position == 0) {
            date = context.getString(R.string.arrivals_schedule_today) + " \u2014 " + date;
        } else if (position == 1) {
            date = context.getString(R.string.arrivals_schedule_tomorrow) + " \u2014 " + date;
        }

        viewHolder.title.setText(date);
        viewHolder.scheduleListRecyclerView.setEnabled(false);
        // A day without predictions, whether the list is null or empty, shows the no-schedule text.
        if (scheduleDateData.getPredictionRouteData() != null && scheduleDateData.getPredictionRouteData().getPredictions() != null
                && !scheduleDateData.getPredictionRouteData().getPredictions().isEmpty()) {
            viewHolder.tvNoSchedule.setVisibility(View.GONE);
            viewHolder.scheduleListRecyclerView.setVisibility(View.VISIBLE);

            List<PredictionData> predictions = scheduleDateData.getPredictionRouteData().getPredictions();

            int totalCount = predictions.size();
            // With a horizontal GridLayoutManager the span count is the number of rows, so
            // ceil(total / 3) rows keeps the grid three columns wide, matching the cell width of a
            // third of the screen. For example, 7 times give 7 / 3 = 2, remainder 1, so 3 rows.
            // The empty-list guard above keeps the span count at least 1.
            int spanCount = 3;
            int maxRows = totalCount / spanCount;
            if (totalCount % spanCount != 0) {
                maxRows += 1;
            }

            viewHolder.scheduleListRecyclerView.setHasFixedSize(true);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, maxRows, RecyclerView.HORIZONTAL, false);
            viewHolder.scheduleListRecyclerView.setLayoutManager(gridLayoutManager);
            // position == 0 marks the today row, the only one where passed times are tinted.
            ScheduleRecyclerViewAdapter scheduleRecyclerViewAdapter = new ScheduleRecyclerViewAdapter(predictions, context, screenWidth, spanCount, position == 0);
            viewHolder.scheduleListRecyclerView.setAdapter(scheduleRecyclerViewAdapter);

        } else {
            viewHolder.scheduleListRecyclerView.setVisibility(View.GONE);
            viewHolder.tvNoSchedule.setVisibility(View.VISIBLE);
        }

        // The last row hides its divider; all other rows show it again, in case the view was
        // recycled from the last row.
        if (position == scheduleDateDataArrayList.size() - 1) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }

        return view;
    }


    private static class ViewHolder {

        TextView title, tvNoSchedule;
        RecyclerView scheduleListRecyclerView;
        View divider;
    }

}
