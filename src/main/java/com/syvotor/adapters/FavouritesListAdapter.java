package com.syvotor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvotor.ArrivalsActivity;
import com.syvotor.MainActivity;
import com.syvotor.R;
import com.syvotor.common.Utility;
import com.syvotor.data.ColorPaletteData;
import com.syvotor.data.FavouriteData;
import com.syvotor.data.PredictionRouteData;
import com.syvotor.model.PredictionResultModel;
import com.syvotor.search.FavouritesFacade;
import com.syvotor.search.StopTimeSearch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Favourites tab rows, one per favourite in list order. Primary rows (the first of each stop and
 * route group) also show their next arrivals, searched off the main thread and refreshed while the
 * adapter is resumed.
 */
public class FavouritesListAdapter extends BaseAdapter {

    private static final int REFRESH_INTERVAL = 30 * 1000;

    private final Context mContext;
    private final int mLayoutResourceId;
    private List<FavouriteData> mFavourites;
    private Map<String, List<FavouriteData>> mFavouritesMap;
    // next arrivals text, keyed by the primary favourite's key
    private final Map<String, String> mArrivals = new HashMap<>();
    private OnFavouriteNextClicked mOnFavouriteNextClicked;
    private boolean mEditMode;
    private boolean mSortByNearestToMe;
    private boolean mPaused = true;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mRefreshArrivals = new Runnable() {
        @Override
        public void run() {
            loadArrivals();
        }
    };

    // primaryFavourites is not kept: the primary rows are found by getPrimary() when needed.
    public FavouritesListAdapter(Context context, int layoutResourceId, List<FavouriteData> favourites,
                                 Map<String, List<FavouriteData>> favouritesMap, List<FavouriteData> primaryFavourites) {
        mContext = context;
        mLayoutResourceId = layoutResourceId;
        mFavourites = favourites;
        mFavouritesMap = favouritesMap;
    }

    public void setOnFavouriteNextClickedListner(OnFavouriteNextClicked listener) {
        mOnFavouriteNextClicked = listener;
    }

    @Override
    public int getCount() {
        return mFavourites.size();
    }

    @Override
    public FavouriteData getItem(int position) {
        return mFavourites.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mFavourites.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mLayoutResourceId, parent, false);
        }

        final FavouriteData fav = mFavourites.get(position);

        TextView tvRouteTag = convertView.findViewById(R.id.tvRouteTag);
        tvRouteTag.setText(fav.getDisplayTitle());
        ColorPaletteData colorPaletteData = Utility.getClosestMatchingColor(mContext,
                Utility.getColourInt(fav.getRouteColor(), Color.BLACK));
        ((GradientDrawable) tvRouteTag.getBackground().mutate()).setColor(colorPaletteData.getBackgroundColor());
        tvRouteTag.setTextColor(colorPaletteData.getTextColor());

        ((TextView) convertView.findViewById(R.id.tvStopTitle)).setText(fav.getStopTitle());
        ((TextView) convertView.findViewById(R.id.tvRouteDirection)).setText(fav.getDirTitle());

        // Arrivals and the next arrow belong to primary rows in view mode; the handles to edit mode.
        boolean showArrivals = fav.getPrimary() && !mEditMode;
        String arrivals = mArrivals.get(fav.getKey());
        TextView tvPredictions = convertView.findViewById(R.id.tvPredictions);
        tvPredictions.setText(arrivals == null ? "" : arrivals);
        tvPredictions.setVisibility(showArrivals ? View.VISIBLE : View.GONE);

        View next = convertView.findViewById(R.id.ivNext);
        next.setVisibility(showArrivals ? View.VISIBLE : View.GONE);
        next.setOnClickListener(view -> {
            if (mOnFavouriteNextClicked != null) {
                mOnFavouriteNextClicked.nextClicked(fav);
            }
        });

        convertView.findViewById(R.id.drag_handle).setVisibility(mEditMode ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.click_remove).setVisibility(mEditMode ? View.VISIBLE : View.GONE);

        return convertView;
    }

    /**
     * Moves the favourite at from to to, in the list only; saving the list stores the order.
     */
    public void swap(int from, int to) {
        mFavourites.add(to, mFavourites.remove(from));
        notifyDataSetChanged();
    }

    /**
     * Takes the favourite out of the list, the local database (with its group) and Firestore. The
     * database drops the whole group, so the group's other favourites leave Firestore too.
     */
    public void remove(int index) {
        FavouriteData fav = mFavourites.remove(index);
        for (FavouriteData other : mFavouritesMap.get(fav.getKeyWithoutDirection())) {
            if (other != fav) {
                FavouritesFacade.removeFavourite(other);
            }
        }
        FavouritesFacade.removeFavourite(fav, true);
        notifyDataSetChanged();
    }

    public void setEditMode(boolean isEdit) {
        mEditMode = isEdit;
        notifyDataSetChanged();
    }

    public void setSortByNearestToMe(boolean sortByNearestToMe) {
        mSortByNearestToMe = sortByNearestToMe;
    }

    public void setData(List<FavouriteData> favourites, Map<String, List<FavouriteData>> favouritesMap) {
        mFavourites = favourites;
        mFavouritesMap = favouritesMap;

        if (mSortByNearestToMe) {
            sortByNearestToMe();
        }

        notifyDataSetChanged();
    }

    public List<FavouriteData> getFavourites() {
        return mFavourites;
    }

    /**
     * Stops the arrivals refresh.
     */
    public void pause() {
        mPaused = true;
        mHandler.removeCallbacks(mRefreshArrivals);
    }

    /**
     * Starts the arrivals refresh right away, unless it is already running.
     */
    public void resume() {
        if (mPaused) {
            mPaused = false;
            mHandler.post(mRefreshArrivals);
        }
    }

    /**
     * Without a known location the order stays as it is. A group shares one stop, so the stable
     * sort keeps each primary favourite ahead of its group.
     */
    private void sortByNearestToMe() {
        Location myLocation = MainActivity.MyCurrentLocation;
        if (myLocation == null) {
            return;
        }

        float[] distance = new float[1];
        for (FavouriteData fav : mFavourites) {
            Location.distanceBetween(myLocation.getLatitude(), myLocation.getLongitude(), fav.getLat(), fav.getLng(), distance);
            fav.setDistanceToMe(distance[0]);
        }
        Collections.sort(mFavourites, (a, b) -> Double.compare(a.getDistanceToMe(), b.getDistanceToMe()));
    }

    private void loadArrivals() {
        if (mPaused) {
            return;
        }

        if (!Utility.isNetworkAvailable(mContext)) {
            scheduleRefresh();
            return;
        }

        // NextBus needs every searched route and stop in this map, keyed without direction.
        final Map<String, FavouriteData> favouritesWithKey = new HashMap<>();
        for (Map.Entry<String, List<FavouriteData>> entry : mFavouritesMap.entrySet()) {
            favouritesWithKey.put(entry.getKey(), entry.getValue().get(0));
        }
        final List<FavouriteData> primaryFavourites = new ArrayList<>();
        for (FavouriteData fav : mFavourites) {
            if (fav.getPrimary()) {
                primaryFavourites.add(fav);
            }
        }

        new Thread(() -> {
            final Map<String, String> arrivals = new HashMap<>();
            for (FavouriteData fav : primaryFavourites) {
                PredictionResultModel result = StopTimeSearch.searchStopTime(fav.toStopSearchData(), favouritesWithKey);
                arrivals.put(fav.getKey(), getArrivalsText(fav, result));
            }

            mHandler.post(() -> {
                mArrivals.putAll(arrivals);
                notifyDataSetChanged();
                scheduleRefresh();
            });
        }).start();
    }

    private void scheduleRefresh() {
        // Only one refresh stays queued, however many searches finish.
        mHandler.removeCallbacks(mRefreshArrivals);
        if (!mPaused) {
            mHandler.postDelayed(mRefreshArrivals, REFRESH_INTERVAL);
        }
    }

    /**
     * The route in the favourite's direction is preferred, else the first one with predictions.
     * Example: "3 min, 12 min, 25 min".
     */
    private String getArrivalsText(FavouriteData fav, PredictionResultModel result) {
        PredictionRouteData match = null;

        if (result != null && result.getPredictionData() != null) {
            for (PredictionRouteData route : result.getPredictionData()) {
                if (!route.hasPredictions()) {
                    continue;
                }
                if (match == null) {
                    match = route;
                }
                if (TextUtils.equals(route.getDirTitle(), fav.getDirTitle())) {
                    match = route;
                    break;
                }
            }
        }

        return ArrivalsActivity.getArrivalsText(mContext, match);
    }
}
