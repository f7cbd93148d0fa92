/*
 * Shows alert groups as list rows. Each header row gives a group title, inlines at most the first
 * two alerts, and adds a tappable count of the rest; that count opens a full-screen dialog listing
 * the whole group through AlertsOtherListAdapter. Share and link taps on inline rows and in the
 * dialog go to the OnAlertClickListener set with setAlertListener, and nothing is sent while it is
 * null. getView casts each item to AlertListItemHeader, while getItemViewType reports the item's
 * own type. setAlerts swaps the backing list and asks the list to redraw.
 */
package com.syvotor.adapters;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syvotor.R;
import com.syvotor.common.RocketManApp;
import com.syvotor.data.AlertListItemData;
import com.syvotor.data.AlertListItemHeader;
import com.syvotor.data.ListItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

public class AlertListAdapter extends ArrayAdapter<ListItem> {
    private static final String SOURCE = "source";
    private static final String MORE = "more";
    /**
     * Status text, compared ignoring case, that keeps an inline row's status view hidden.
     */
    private static final String ALL_IS_GOOD = "All is good";

    private OnAlertClickListener alertListener;

    /**
     * Backing list. The constructor turns a null list into an empty one, but setAlerts stores
     * whatever it is given, including null, which getCount treats as empty.
     */
    private List<ListItem> alerts;
    private Context context;
    private LayoutInflater inflater;
    private int currentNightMode;
    private int last_selected;

    public AlertListAdapter(Context context, List<ListItem> objects) {
        super(context, 0);
        this.context = context;
        this.alerts = objects;
        // Night-mode bits of the application's configuration, read once at construction from
        // RocketManApp.context rather than from the passed context.
        currentNightMode = RocketManApp.context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        if (objects == null) {
            this.alerts = new ArrayList<>();
        }
        this.inflater = LayoutInflater.from(context);
        last_selected = -1;
    }

    /**
     * Holder kept as the header view's tag, so a recycled header skips the findViewById lookups.
     */
    static class AlertHeaderDataHolder {
        TextView title;
        TextView tvMoreAlerts;
        LinearLayout alertItemsLayout;
    }

    @Override
    public int getItemViewType(int position) {
        ListItem item = getItem(position);
        if (item != null) {
            return item.getType().intValue();
        } else {
            return 0;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes every item in the backing list is a header.
        AlertListItemHeader item = (AlertListItemHeader) getItem(position);

        final AlertHeaderDataHolder holder;
        View headerView = convertView;
        if (headerView == null) {
            holder = new AlertHeaderDataHolder();
            headerView = inflater.inflate(R.layout.alert_header_item, parent, false);
            holder.title = headerView.findViewById(R.id.title);
            holder.tvMoreAlerts = headerView.findViewById(R.id.tvMoreAlerts);
            holder.alertItemsLayout = headerView.findViewById(R.id.alertItemsLayout);
            headerView.setTag(holder);
        } else {
            holder = (AlertHeaderDataHolder) headerView.getTag();
        }
        holder.title.setText(item.getTitle());
        // A recycled header still holds the inline rows of the item it showed before, so those
        // rows are removed before the new ones are added.
        holder.alertItemsLayout.removeAllViews();

        if (item.getAlertItemList() != null) {
            int size = item.getAlertItemList().size();
            // Only the first two alerts are inlined. For five alerts, alertOtherSize is 3, and the
            // plural resource is given 3 both to pick its form and to fill in the number.
            if (size > 2) {
                holder.tvMoreAlerts.setVisibility(View.VISIBLE);
                int alertOtherSize = size - 2;

                Resources res = context.getResources();
                String alert = res.getQuantityString(R.plurals.alerts_other_alerts, alertOtherSize, alertOtherSize);

                holder.tvMoreAlerts.setText(alert);
                // The dialog is built anew on each tap. It lists the group's whole alert list,
                // including the two alerts already inlined, and hands its adapter the listener
                // held at tap time.
                holder.tvMoreAlerts.setOnClickListener(v -> {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext(), R.style.DialogStyle);
                    View dialogLayout = inflater.inflate(R.layout.alert_dialog, null);
                    TextView routeTitle = dialogLayout.findViewById(R.id.alert_notification_route_title);
                    routeTitle.setVisibility(View.VISIBLE);
                    routeTitle.setText(item.getTitle());
                    final AlertDialog alertPopup = dialogBuilder.setView(dialogLayout).create();
                    // The window is made transparent, untitled, undimmed and full-screen before
                    // show(), so the inflated layout supplies everything visible in the dialog.
                    Objects.requireNonNull(alertPopup.getWindow()).setBackgroundDrawableResource(R.color.alert_bg_transparent);
                    alertPopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertPopup.getWindow().setDimAmount(0);
                    alertPopup.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                    alertPopup.show();

                    // The list is looked up in dialogLayout, the same view given to the builder,
                    // so filling it after show() still fills the dialog on screen.
                    ListView list = dialogLayout.findViewById(R.id.alert_notification_list);
                    AlertsOtherListAdapter listAdapter = new AlertsOtherListAdapter(item.getAlertItemList(), context, alertListener);
                    list.setAdapter(listAdapter);

                    ImageButton close = dialogLayout.findViewById(R.id.imgBtnCloseAlert);
                    close.setOnClickListener(v1 -> alertPopup.dismiss());
                });

            } else {
                holder.tvMoreAlerts.setVisibility(View.GONE);
                holder.tvMoreAlerts.setText("");
            }

            // Rows are newly inflated on each bind, so their listeners and visibility start from
            // the layout and nothing carries over from an earlier item.
            for (int i = 0; i < size; i++) {
                if (i >= 2) {
                    break;
                }

                final AlertListItemData alertListItemData = item.getAlertItemList().get(i);
                inflater = LayoutInflater.from(context);
                View rowView = inflater.inflate(R.layout.alert_item, holder.alertItemsLayout, false);
                TextView timeView = rowView.findViewById(R.id.time);
                TextView alertTextView = rowView.findViewById(R.id.message);
                TextView linkView = rowView.findViewById(R.id.link);

                @SuppressLint("ResourceType") TextView statusView = rowView.findViewById(R.id.status);
                @SuppressLint("ResourceType") ImageButton shareView = rowView.findViewById(R.id.share);
                @SuppressLint("ResourceType") View divider = rowView.findViewById(R.id.divider);
                // With two or more alerts, the divider shows under the first inline row only,
                // separating it from the second.
                if (i == 0 && size > 1) {
                    divider.setVisibility(View.VISIBLE);
                } else {
                    divider.setVisibility(View.GONE);
                }

                alertTextView.setText(alertListItemData.getMessage());

                // The alert travels in the button's tag, and the listener reads the alertListener
                // field at tap time, so a listener set after binding still receives the tap.
                shareView.setTag(alertListItemData);
                shareView.setOnClickListener(v -> {
                    AlertListItemData data = (AlertListItemData) v.getTag();
                    if (alertListener != null) {
                        alertListener.shareClicked(data);
                    }
                });

                String link = alertListItemData.getLink();
                String date = alertListItemData.getTime();
                String status = alertListItemData.getStatus();

                // For example, a status of "ALL IS GOOD" matches ignoring case, so the status view
                // stays hidden and any link goes to the link view.
                if(status != null && !status.isEmpty() && !status.equalsIgnoreCase(ALL_IS_GOOD)) {
                    statusView.setVisibility(View.VISIBLE);
                } else {
                    statusView.setVisibility(View.GONE);
                }

                if (link != null && !link.isEmpty()) {
                    // While the status view is hidden (no status, an empty one or "All is good"),
                    // the link view opens the link. Otherwise the link is attached to the status
                    // view instead and the link view is hidden.
                    if(statusView.getVisibility() != View.VISIBLE) {
                        linkView.setVisibility(View.VISIBLE);
                        linkView.setTag(link);
                        linkView.setOnClickListener(v -> {
                            String url = (String) v.getTag();
                            if (alertListener != null) {
                                alertListener.linkClicked(url);
                            }
                        });
                        statusView.setOnClickListener(null);
                    } else {
                        linkView.setVisibility(View.GONE);
                        statusView.setTag(link);
                        linkView.setOnClickListener(null);
                        statusView.setOnClickListener(v -> {
                            String url = (String) v.getTag();
                            if (alertListener != null) {
                                alertListener.linkClicked(url);
                            }
                        });
                    }
                } else {
                    linkView.setVisibility(View.GONE);
                }

                if (date != null && !date.isEmpty()) {
                    timeView.setVisibility(View.VISIBLE);

                    // The time is parsed as UTC in the 24-hour "yyyy-MM-dd HH:mm" pattern, and
                    // parse errors are only logged.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date timeDate = null;
                    try {
                        timeDate = simpleDateFormat.parse(date);
                    } catch (ParseException e) {
                        Log.e("RocketMan", "Failed to get departure time", e);
                    }

                    // Elapsed time is split into whole weeks, days, hours, minutes and seconds by
                    // repeated division and remainder. For example, 9 days 3 hours gives 1 week, 2
                    // days and 3 hours.
                    if (timeDate != null) {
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

                        // From two weeks on, the absolute time is shown, formatted in the device's
                        // zone because this formatter has no zone set. Below that, elapsedWeeks is
                        // 0 or 1, so weeks equals it, and only the largest non-zero unit is shown:
                        // 1 week 2 days shows the weeks string with 1.
                        if (elapsedWeeks > 1f) {
                            @SuppressLint("SimpleDateFormat") SimpleDateFormat updateSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                            timeView.setText(updateSimpleDateFormat.format(timeDate));
                        } else {
                            if (weeks > 0) {
                                date = context.getString(R.string.common_time_weeks_ago, weeks);
                            } else if (elapsedDays > 0) {
                                date = context.getString(R.string.common_time_days_ago, elapsedDays);
                            } else if (elapsedHours > 0) {
                                date = context.getString(R.string.common_time_hrs_ago, elapsedHours);
                            } else if (elapsedMinutes > 0) {
                                date = context.getString(R.string.common_time_min_ago, elapsedMinutes);
                            } else if (elapsedSeconds > 0) {
                                date = context.getString(R.string.common_time_sec_ago, elapsedSeconds);
                            } else {
                                date = context.getString(R.string.common_time_sec_ago, 0);
                            }
                            timeView.setText(date);
                        }
                    }
                } else {
                    timeView.setVisibility(View.GONE);
                }
                holder.alertItemsLayout.addView(rowView);
            }
        } else {
            // With no alert list, the header shows only its title, and the more label is hidden
            // and cleared.
            holder.tvMoreAlerts.setVisibility(View.GONE);
            holder.tvMoreAlerts.setText("");
        }
        // Any click or long-click listener left on the reused header is removed, and long presses
        // are turned off.
        headerView.setOnClickListener(null);
        headerView.setOnLongClickListener(null);
        headerView.setLongClickable(false);
        return headerView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        if (alerts == null) {
            return 0;
        }
        return alerts.size();
    }

    @Override
    public ListItem getItem(int location) {
        return alerts.get(location);
    }

    /**
     * The list is stored as given, not copied, so later changes to it appear only after another
     * notifyDataSetChanged.
     */
    public void setAlerts(List<ListItem> alerts) {
        this.alerts = alerts;
        notifyDataSetChanged();
    }

    /**
     * The listener may be set before or after binding. Inline rows read this field at tap time,
     * while each dialog adapter keeps the value it was given.
     */
    public void setAlertListener(OnAlertClickListener alertListener) {
        this.alertListener = alertListener;
    }
}
