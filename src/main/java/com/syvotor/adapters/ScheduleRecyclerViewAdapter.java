/*
 * Grid cells of arrival times. Each cell gets an equal share of the display width and is coloured
 * grey, or a lighter grey tint when the list is for today and the time has already passed in the
 * agency's time zone. Display text drops spaces and dots and is upper-cased, so "5:07 p.m."
 * becomes "5:07PM" before padding. The latch fields are shared across binds: once a time at or
 * after now is found, positions after it skip the comparison.
 */
package com.syvotor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syvotor.R;
import com.syvotor.data.PredictionData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ScheduleRecyclerViewAdapter extends RecyclerView.Adapter<ScheduleRecyclerViewAdapter.ViewHolder> {

    private List<PredictionData> predictionDataList;
    private Context context;
    private int displayWidth;
    private int columnCount;
    private boolean isDateToday;
    /**
     * Acts as a latch. Once one time is found not yet passed, isBeforeTime returns false for
     * every position after latchPosition; earlier positions are still compared when rebound.
     */
    private boolean isLatched = false;
    private int latchPosition;

    public ScheduleRecyclerViewAdapter(List<PredictionData> predictionDataList, Context context, int displayWidth, int columnCount, boolean isDateToday) {
        this.predictionDataList = predictionDataList;
        this.context = context;
        this.displayWidth = displayWidth;
        this.columnCount = columnCount;
        this.isDateToday = isDateToday;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.schedule_list_item, parent, false);

        ViewHolder viewHolder = new ViewHolder(view);

        // Integer division; for example, 1080 / 3 = 360 pixels per cell, with any remainder pixels
        // dropped.
        int itemWidth = displayWidth / columnCount;
        viewHolder.textView.setWidth(itemWidth);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PredictionData predictionData = predictionDataList.get(position);
        // For example, "5:07 p.m." becomes "5:07p.m.", then "5:07pm", then "5:07PM".
        String target = predictionData.getArrivalTimeDisplay().replace(" ", "").replace(".", "").toUpperCase();

        int textColour = ContextCompat.getColor(context, R.color.grey);

        if (isDateToday) {
            boolean timePassed = isBeforeTime(target, predictionData.getAgencyTimeZone(), position);


            if (timePassed) {
                textColour = ContextCompat.getColor(context, R.color.grey_tint);
            }
        }

        // Single-digit hours give six characters, as in "5:07PM"; a leading space pads them to the
        // seven characters of two-digit hours such as "10:15PM".
        if (target.length() == 6) {
            target = " " + target;
        }

        holder.textView.setText(target);
        holder.textView.setTextColor(textColour);

    }

    @Override
    public int getItemCount() {
        return predictionDataList.size();
    }

    /**
     * True when the arrival, reduced to hours and minutes, is strictly before the current
     * agency-zone time; the same minute counts as not passed. Both sides are parsed by HH:mm
     * formats onto the same base day, so only the time of day is compared. A parse failure returns
     * false without setting the latch.
     */
    private boolean isBeforeTime(final String arrivalTime, final TimeZone timeZone, final int position) {
        if (isLatched && position > latchPosition) {
            return false;
        }

        // Current time
        Calendar now = Calendar.getInstance();
        // timezone of the agency
        now.setTimeZone(timeZone);

        int currentHour = now.get(Calendar.HOUR_OF_DAY);
        int currentMinute = now.get(Calendar.MINUTE);

        try {
            // Target time
            SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mma", Locale.ENGLISH);
            SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

            // Parses the 12-hour text, for example "5:07PM" to 17:07, then formats it back as
            // "17:07" so both sides use the same HH:mm form.
            Date arrivalDate = _12HourSDF.parse(arrivalTime);
            String target = arrivalTime;

            if (arrivalDate != null) {
                target = _24HourSDF.format(arrivalDate);
            }

            // Minutes are not zero-padded here (for example "9:5"), and SimpleDateFormat's default
            // lenient parsing still reads that as 09:05.
            Date currentTime = new SimpleDateFormat("HH:mm", Locale.ENGLISH).parse(currentHour + ":" + currentMinute);
            Date targetTime = new SimpleDateFormat("HH:mm", Locale.ENGLISH).parse(target);

            if (targetTime != null && targetTime.before(currentTime)) {
                return true;
            } else {
                // A time equal to or after now sets the latch at its position.
                isLatched = true;
                latchPosition = position;
            }
        } catch (ParseException e) {
            // On a parse failure only the stack trace is printed, and the time is then treated as
            // not passed.
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Holds the one text view of a grid cell, whose width is set once when the holder is created.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.title);
        }
    }
}
