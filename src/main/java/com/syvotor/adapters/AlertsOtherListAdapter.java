/*
 * Binds the full alert list shown in the dialog that AlertListAdapter opens. Each row shows the
 * message, a share button, a status or link view and a short elapsed-time label. Rows are recycled
 * through a ViewHolder kept in the row's tag, so each bind sets visibility, text and click
 * listeners again rather than relying on the layout's defaults. Share and link taps go to the
 * OnAlertClickListener passed to the constructor, and nothing is sent when it is null.
 */
package com.syvotor.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.syvotor.R;
import com.syvotor.common.Utility;
import com.syvotor.data.AlertListItemData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AlertsOtherListAdapter extends BaseAdapter implements ListAdapter {
    private ArrayList<AlertListItemData> alertItemList;
    private Context context;
    private OnAlertClickListener alertListener;
    private LayoutInflater inflater;

    public AlertsOtherListAdapter(ArrayList<AlertListItemData> alertItemList, Context context, OnAlertClickListener alertListener) {
        this.alertItemList = alertItemList;
        this.context = context;
        this.alertListener = alertListener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The list must be non-null. Its size is the row count, and positions index it directly,
        // which is why getItemId returns the position itself.
        return alertItemList.size();
    }

    @Override
    public Object getItem(int pos) {
        return alertItemList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    static class ViewHolder {
        TextView timeView;
        TextView message;
        TextView linkView;
        TextView statusView;
        ImageButton share;
        View divider;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View rowView = convertView;
        if (rowView == null) {
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.alert_item, parent, false);
            holder.timeView = rowView.findViewById(R.id.time);
            holder.message = rowView.findViewById(R.id.message);
            holder.linkView = rowView.findViewById(R.id.link);
            holder.statusView = rowView.findViewById(R.id.status);
            holder.share = rowView.findViewById(R.id.share);
            holder.divider = rowView.findViewById(R.id.divider);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        // Top and bottom padding of Utility.dpiToPixels(7) is applied on every bind, and left and
        // right padding are set to 0, replacing whatever padding the inflated layout had.
        rowView.setPadding(0, Utility.dpiToPixels(7), 0, Utility.dpiToPixels(7));

        final AlertListItemData item = (AlertListItemData) getItem(position);
        // Dividers stay hidden in this list, unlike under the first inline row of a header.
        holder.divider.setVisibility(View.GONE);
        holder.message.setText(item.getMessage());

        holder.share.setTag(item);
        holder.share.setOnClickListener(v -> {
            AlertListItemData data = (AlertListItemData) v.getTag();
            if (alertListener != null) {
                alertListener.shareClicked(data);
            }
        });

        String link = item.getLink();
        String date = item.getTime();
        String status = item.getStatus();

        // Unlike the inline rows, any non-empty status is shown here, including "All is good", so
        // a link on such a row goes to the status view.
        if (status != null && !status.isEmpty()) {
            holder.statusView.setVisibility(View.VISIBLE);
        } else {
            holder.statusView.setVisibility(View.GONE);
        }
        if (link != null && !link.isEmpty()) {
            // The link goes to the link view while the status view is hidden. Otherwise it is
            // attached to the status view.
            if (holder.statusView.getVisibility() != View.VISIBLE) {
                holder.linkView.setVisibility(View.VISIBLE);
                holder.linkView.setTag(link);
                holder.linkView.setOnClickListener(v -> {
                    String url = (String) v.getTag();
                    if (alertListener != null) {
                        alertListener.linkClicked(url);
                    }
                });
                holder.statusView.setOnClickListener(null);
            } else {
                holder.linkView.setVisibility(View.GONE);
                holder.statusView.setTag(link);
                holder.linkView.setOnClickListener(null);
                holder.statusView.setOnClickListener(v -> {
                    String url = (String) v.getTag();
                    if (alertListener != null) {
                        alertListener.linkClicked(url);
                    }
                });
            }
        } else {
            holder.linkView.setVisibility(View.GONE);
            // Without a link, the status view gets no listener, so a recycled row can't open the
            // link of an alert it showed before.
            holder.statusView.setOnClickListener(null);
        }
        if (date != null && !date.isEmpty()) {
            holder.timeView.setVisibility(View.VISIBLE);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date timeDate = null;
            try {
                timeDate = simpleDateFormat.parse(date);
            } catch (ParseException e) {
                // A parse failure clears the text but leaves the view visible, so the row keeps
                // space for an empty label.
                holder.timeView.setText("");
                Log.e("RocketMan", "Failed to get departure time", e);
            }

            if (timeDate != null) {
                // Whole units come from repeated division and remainder. For example, 3 hours 20
                // minutes gives 0 weeks, 0 days and 3 hours, so the label is "3h ago".
                long different = new Date().getTime() - timeDate.getTime();

                long secondsInMilli = 1000;
                long minutesInMilli = secondsInMilli * 60;
                long hoursInMilli = minutesInMilli * 60;
                long daysInMilli = hoursInMilli * 24;
                long weeksInMilli = daysInMilli * 7;

                long elapsedWeeks = different / weeksInMilli;
                different = different % weeksInMilli;

                long elapsedDays = different / daysInMilli;
                different = different % daysInMilli;

                long elapsedHours = different / hoursInMilli;
                different = different % hoursInMilli;

                long elapsedMinutes = different / minutesInMilli;
                different = different % minutesInMilli;

                long elapsedSeconds = different / secondsInMilli;

                // weeks within the current year
                long weeks = elapsedWeeks % 52;

                // From two weeks on, the absolute time is shown, formatted in the device's zone
                // because this formatter has no zone set. Otherwise elapsedWeeks is 0 or 1, so
                // weeks equals it, and 8 days shows "1w ago".
                if (elapsedWeeks > 1f) {
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat updateSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                    holder.timeView.setText(updateSimpleDateFormat.format(timeDate));
                } else {
                    if (weeks > 0) {
                        date = weeks + "w";
                    } else if (elapsedDays > 0) {
                        date = elapsedDays + "d";
                    } else if (elapsedHours > 0) {
                        date = elapsedHours + "h";
                    } else if (elapsedMinutes > 0) {
                        date = elapsedMinutes + "m";
                    } else if (elapsedSeconds > 0) {
                        date = elapsedSeconds + "s";
                    } else {
                        date = "0s";
                    }
                    holder.timeView.setText(date + " ago");
                }
            }
        } else {
            holder.timeView.setVisibility(View.GONE);
        }
        return rowView;
    }
}
