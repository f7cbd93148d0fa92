/*
 * Shows a stop's arrivals. On each resume with a network, it searches a copy of the stop on a
 * background thread and hands the result to the UI thread, where it replaces mRoutes, the list the
 * inner RoutesAdapter draws. Each row colours its route badge from the stop's colour for that
 * route and stop tag. It shows up to three times, a star and two actions whose visibility depends
 * on the route's GTFS flags. Star clicks go through FavouritesFacade and flip the route's flag;
 * action clicks start VehiclesActivity or AllDayScheduleActivity with extras built from the route.
 */
package com.syvotor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvotor.adapters.OnPredictionNextClicked;
import com.syvotor.common.Constants;
import com.syvotor.common.RocketmanBaseActivity;
import com.syvotor.common.Utility;
import com.syvotor.data.ColorPaletteData;
import com.syvotor.data.PredictionData;
import com.syvotor.data.PredictionRouteData;
import com.syvotor.data.StopSearchData;
import com.syvotor.model.PredictionResultModel;
import com.syvotor.search.FavouritesFacade;
import com.syvotor.search.StopTimeSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * Arrivals for one stop (extra CURRENT_STOP): per route its direction and next arrivals, a
 * favourite toggle, and the vehicle location and all-day schedule actions.
 */
public class ArrivalsActivity extends RocketmanBaseActivity implements OnPredictionNextClicked {

    /**
     * Cap on the times getArrivalsText lists for each route.
     */
    private static final int MAX_ARRIVALS = 3;

    /**
     * Its colours are read for every row and it is passed to both action screens, while searches
     * run on copies of it.
     */
    private StopSearchData mStop;
    /**
     * Shared with RoutesAdapter; it is replaced only in showArrivals, on the UI thread.
     */
    private final List<PredictionRouteData> mRoutes = new ArrayList<>();
    private RoutesAdapter mRoutesAdapter;
    /**
     * Shows the loading, offline or no-routes text, and is hidden once routes are shown.
     */
    private TextView mTvStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arrivals);

        // Every later step reads mStop without a null check, so the intent must carry this extra.
        mStop = getIntent().getParcelableExtra(Constants.CURRENT_STOP);

        ((TextView) findViewById(R.id.tvBarScreenTitle)).setText(getString(R.string.arrivals_title));
        findViewById(R.id.imgBtnBack).setOnClickListener(view -> onBackPressed());
        ((TextView) findViewById(R.id.tvStopTitle)).setText(mStop.getStopTitle());

        mTvStatus = findViewById(R.id.tvArrivalsStatus);
        // The adapter shows nothing until the first search in onResume fills mRoutes.
        mRoutesAdapter = new RoutesAdapter();
        ((ListView) findViewById(R.id.arrivals_list)).setAdapter(mRoutesAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Searched on every resume, so returning from another screen shows fresh times.
        loadArrivals();
    }

    private void loadArrivals() {
        // Offline, no search runs and mRoutes keeps whatever an earlier load put there.
        if (!Utility.isNetworkAvailable(this)) {
            showStatus(R.string.transit_offline);
            return;
        }

        showStatus(R.string.transit_loading);
        // A copy, because the search may drop routes from the stop's lists.
        final StopSearchData stop = mStop.getCopy();
        // One plain thread per load; the result goes back to the UI thread because showArrivals
        // changes views and mRoutes.
        new Thread(() -> {
            // No favourites map here: NextBusServer looks up every searched route in a given map.
            PredictionResultModel result = StopTimeSearch.searchStopTime(stop, null);
            runOnUiThread(() -> showArrivals(result));
        }).start();
    }

    private void showArrivals(PredictionResultModel result) {
        // A null result or one without prediction data leaves the list empty, which shows the
        // no-routes text.
        mRoutes.clear();
        if (result != null && result.getPredictionData() != null) {
            mRoutes.addAll(result.getPredictionData());
        }
        mRoutesAdapter.notifyDataSetChanged();

        if (mRoutes.isEmpty()) {
            showStatus(R.string.transit_no_routes);
        } else {
            mTvStatus.setVisibility(View.GONE);
        }
    }

    private void showStatus(int resId) {
        mTvStatus.setText(resId);
        mTvStatus.setVisibility(View.VISIBLE);
    }

    /**
     * The facade is called with the state before the flip: a favourite is removed, otherwise it is
     * added with this screen's stop. The local flag then flips, so the star redraws without a new
     * search.
     */
    private void toggleFavourite(PredictionRouteData route) {
        if (route.isFavourite()) {
            FavouritesFacade.removeFavourite(route);
        } else {
            FavouritesFacade.addFavourite(route, mStop);
        }
        route.setFavourite(!route.isFavourite());
        mRoutesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onVehicleLocationClicked(PredictionRouteData predictionRouteData, StopSearchData stopSearchData) {
        // Carries the route's agency, route and stop tags, direction and GTFS flag.
        Intent intent = new Intent(this, VehiclesActivity.class);
        intent.putExtra(Constants.AGENCY_TAG_KEY, predictionRouteData.getAgencyTag());
        intent.putExtra(Constants.ROUTE_TAG_KEY, predictionRouteData.getRouteTag());
        intent.putExtra(Constants.STOP_TAG_KEY, predictionRouteData.getStopTag());
        intent.putExtra(Constants.DIRECTION_ID_KEY, predictionRouteData.getDirectionId());
        intent.putExtra(Constants.DIR_TITLE_KEY, predictionRouteData.getDirTitle());
        intent.putExtra(Constants.IS_GTFS_KEY, predictionRouteData.isGTFS());
        // NextBus lists the whole route's vehicles; the predictions' direction tags pick this direction's.
        ArrayList<String> dirTags = new ArrayList<>();
        // Collects the distinct non-null direction tags in prediction order, e.g. tags A, A, null,
        // B give [A, B]; a route without predictions sends an empty list.
        if (predictionRouteData.hasPredictions()) {
            for (PredictionData prediction : predictionRouteData.getPredictions()) {
                if (prediction.getDir_tag() != null && !dirTags.contains(prediction.getDir_tag())) {
                    dirTags.add(prediction.getDir_tag());
                }
            }
        }
        intent.putStringArrayListExtra(Constants.DIR_TAGS_KEY, dirTags);
        intent.putExtra(Constants.CURRENT_STOP, stopSearchData);
        startActivity(intent);
    }

    /**
     * The schedule gets the stop narrowed to this route, stop tag and direction.
     */
    @Override
    public void onAllDayScheduleClicked(PredictionRouteData predictionRouteData, StopSearchData stopSearchData) {
        // The colour is looked up in the screen's stop by route and stop tag, then set on the
        // narrowed stop both as its route colour and in its colour list.
        String colour = stopSearchData.getColourForTag(predictionRouteData.getRouteTag(), predictionRouteData.getStopTag());

        // The schedule screen reads the stop title, the route tag with direction and the route
        // colour from this stop, so they are copied onto the stop built from the route.
        StopSearchData routeStop = predictionRouteData.toStopSearchData();
        routeStop.setStopTitle(stopSearchData.getStopTitle());
        routeStop.setRouteTitle(predictionRouteData.getRouteTitle());
        routeStop.setRouteTagShortText(predictionRouteData.getRouteTitleShortText());
        routeStop.setDirName(predictionRouteData.getDirTitle());
        routeStop.setRouteColor(colour);
        routeStop.addColourToList(colour);

        Intent intent = new Intent(this, AllDayScheduleActivity.class);
        intent.putExtra(Constants.CURRENT_STOP, routeStop);
        startActivity(intent);
    }

    /**
     * The first arrivals of the route, e.g. "3 min, 12 min, 25 min"; for no route or no
     * predictions the no-arrivals text. Also used by the favourites rows.
     */
    public static String getArrivalsText(Context context, PredictionRouteData route) {
        if (route == null || !route.hasPredictions()) {
            return context.getString(R.string.transit_no_arrivals);
        }

        // The loop stops once three times are collected: five predictions give the first three in
        // list order, two give both.
        List<String> times = new ArrayList<>();
        for (PredictionData prediction : route.getPredictions()) {
            if (times.size() == MAX_ARRIVALS) {
                break;
            }
            times.add(prediction.getCountDownDisplayHoursMinutes());
        }
        return TextUtils.join(", ", times);
    }

    private class RoutesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mRoutes.size();
        }

        @Override
        public PredictionRouteData getItem(int position) {
            return mRoutes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; every view and listener below is set again, so the
            // row shows and acts on the current route.
            if (convertView == null) {
                convertView = LayoutInflater.from(ArrivalsActivity.this).inflate(R.layout.arrivals_route_item, parent, false);
            }

            final PredictionRouteData route = mRoutes.get(position);

            TextView tvRouteTag = convertView.findViewById(R.id.tvRouteTag);
            tvRouteTag.setText(route.getRouteTitleShortText());
            // The stop's colour string for this route and stop tag is parsed with black as the
            // fallback, then matched to the nearest palette entry for background and text.
            ColorPaletteData colorPaletteData = Utility.getClosestMatchingColor(ArrivalsActivity.this,
                    Utility.getColourInt(mStop.getColourForTag(route.getRouteTag(), route.getStopTag()), Color.BLACK));
            ((GradientDrawable) tvRouteTag.getBackground().mutate()).setColor(colorPaletteData.getBackgroundColor());
            tvRouteTag.setTextColor(colorPaletteData.getTextColor());

            ((TextView) convertView.findViewById(R.id.tvRouteDirection)).setText(route.getDirTitle());
            // "Scheduled" goes in front when the times come from the schedule.
            String arrivals = getArrivalsText(ArrivalsActivity.this, route);
            ((TextView) convertView.findViewById(R.id.tvPredictions)).setText(route.hasPredictions() && route.isSchedulePredictions()
                    ? getString(R.string.transit_scheduled, arrivals) : arrivals);

            ImageView ivFavourite = convertView.findViewById(R.id.ivFavourite);
            ivFavourite.setImageResource(route.isFavourite() ? R.drawable.ic_favourite_fill : R.drawable.ic_favourite_unfill);
            // The listener captures this row's route; toggleFavourite then redraws the whole list.
            ivFavourite.setOnClickListener(view -> toggleFavourite(route));

            // GTFS routes have vehicle positions only when their agency sends them.
            View vehicleLocation = convertView.findViewById(R.id.tvVehicleLocation);
            // Non-GTFS routes always show this action.
            vehicleLocation.setVisibility(!route.isGTFS() || route.isGTFSRealtimeVehiclePosition() ? View.VISIBLE : View.GONE);
            // Both actions get mStop, the screen's stop, alongside the row's route.
            vehicleLocation.setOnClickListener(view -> onVehicleLocationClicked(route, mStop));
            // Only GTFS routes have an all-day schedule (StopTimeSearch.allDaySearch).
            View allDaySchedule = convertView.findViewById(R.id.tvAllDaySchedule);
            allDaySchedule.setVisibility(route.isGTFS() ? View.VISIBLE : View.GONE);
            allDaySchedule.setOnClickListener(view -> onAllDayScheduleClicked(route, mStop));

            return convertView;
        }
    }
}
