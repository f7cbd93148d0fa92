/*
 * Binds alert rows for a list shown in a dialog. Each row shows the matching route's direction
 * title, the alert message, an optional swipeable image pager with a dot indicator, a shortened
 * relative update time and a link that opens in a Custom Tab. Rows are inflated once and reused
 * through convertView, so every bind sets each view's text and visibility again rather than
 * relying on the layout defaults. Route titles come from the optional routeDataList, and the
 * constructor without it leaves every route title empty.
 */
package com.syvotor.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.viewpager.widget.ViewPager;

import com.syvotor.R;
import com.syvotor.data.AlertData;
import com.syvotor.data.PredictionRouteData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import me.relex.circleindicator.CircleIndicator;

public class AlertDialogListAdapter extends BaseAdapter implements ListAdapter {
    /**
     * Optional lookup for route titles; it is null when the two-argument constructor is used, and
     * getView then leaves the route title blank.
     */
    private List<PredictionRouteData> routeDataList;
    private ArrayList<AlertData> list;
    private Context context;

    AlertDialogListAdapter(ArrayList<AlertData> list, Context context) {
        this.list = list;
        this.context = context;
    }

    AlertDialogListAdapter(ArrayList<AlertData> list, Context context, List<PredictionRouteData> routeDataList) {
        this.list = list;
        this.context = context;
        this.routeDataList = routeDataList;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int pos) {
        return list.get(pos);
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
            convertView = inflater.inflate(R.layout.alert_dialog_item, null);
        }
        AlertData data = list.get(position);
        TextView alertMessageText = convertView.findViewById(R.id.alert_message);
        TextView routeTitle = convertView.findViewById(R.id.alert_notification_route_title);
        TextView dateTimeText = convertView.findViewById(R.id.alert_update);
        ViewPager pager = convertView.findViewById(R.id.imagePager);
        CircleIndicator indicator = convertView.findViewById(R.id.indicator);

        // The first route whose tag equals the alert's tag, ignoring case, supplies the direction
        // title. With no match or no route list the title is set to empty, which also clears the
        // title of a recycled row.
        String routeTitleVal = "";
        if (routeDataList != null) {
            for (PredictionRouteData routeData : routeDataList) {
                if (routeData.getRouteTag().equalsIgnoreCase(data.getRouteTag())) {
                    routeTitleVal = routeData.getDirTitle();
                    break;
                }
            }
        }

        routeTitle.setText(routeTitleVal);
        alertMessageText.setText(data.getMessage());

        // A new SlidingImageAdapter is built on each bind. With no images, both the pager and its
        // indicator are set to GONE and take no space in the layout.
        if (data.getImages() != null && data.getImages().size() > 0) {
            pager.setVisibility(View.VISIBLE);
            indicator.setVisibility(View.VISIBLE);
            pager.setAdapter(new SlidingImageAdapter(context, data.getImages()));
            indicator.setViewPager(pager);
        } else {
            pager.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
        }

        // The time is parsed as UTC in 24-hour form, so the relative span is measured from the
        // same instant whatever the device zone is.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        try {
            // An unparseable time clears dateTimeText, so a recycled row shows no stale time.
            date = simpleDateFormat.parse(data.getTime());
            String dateString = "";
            if (date != null) {
                // getRelativeTimeSpanString measures from now to the parsed instant and gives text
                // such as "5 minutes ago", which getRelativeTime then shortens to "5m ago".
                dateString = String.valueOf(DateUtils.getRelativeTimeSpanString(date.getTime()));
            }
            dateTimeText.setText(getRelativeTime(dateString));
        } catch (ParseException e) {
            dateTimeText.setText("");
            e.printStackTrace();
        }
        //Link
        TextView alertLinkText = convertView.findViewById(R.id.alert_link);
        // The link view is shown only for a link with non-blank text. Its click listener is set
        // either way, but a GONE view receives no taps.
        if (data.getLink() != null && !data.getLink().trim().isEmpty()) {
            alertLinkText.setVisibility(View.VISIBLE);
        } else {
            alertLinkText.setVisibility(View.GONE);
        }

        // The listener captures this row's AlertData, so each bind gives a recycled row a new
        // listener for its current alert. Any exception from building or launching the tab is
        // printed, and the tap does nothing else.
        alertLinkText.setOnClickListener(v -> {
            try {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(v.getContext(), Uri.parse(data.getLink()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        return convertView;
    }

    /**
     * Shortens the English unit words from DateUtils. Each plural form is replaced before its
     * singular, because replacing " minute" first would turn "5 minutes ago" into "5ms ago". Text
     * without these words, such as "2 days ago" or output in another language, is returned
     * unchanged.
     */
    private String getRelativeTime(String dateString) {
        if (dateString.contains("minute")) {
            dateString = dateString.replace(" minutes", "m");
            dateString = dateString.replace(" minute", "m");
        }
        if (dateString.contains("hour")) {
            dateString = dateString.replace(" hours", "h");
            dateString = dateString.replace(" hour", "h");
        }
        if (dateString.contains("second")) {
            dateString = dateString.replace(" seconds", "s");
            dateString = dateString.replace(" second", "s");
        }
        return dateString;
    }
}
