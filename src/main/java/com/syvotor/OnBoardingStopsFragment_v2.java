/*
 * Shows the stops near a searched place for one tag, which the subclass constructor fixes. Tapping
 * the search text opens SearchAddressActivity; an OK result shows the address and asks the host
 * OnBoardingActivity_v2 to search for stops near that coordinate for this tag. The host answers
 * through whichever of its three listener fields onCreateView pointed at this page, and
 * onStopSearch refills the list handed to the adapter. onCreateView has to run first, since it
 * sets the adapter, the search text view and the listener registration.
 */
package com.syvotor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvotor.adapters.RouteStopRecyclerViewAdapter;
import com.syvotor.data.StopSearchData;
import com.syvotor.enums.FavouriteTagEnum;
import com.syvotor.geo.Coordinate;
import com.syvotor.interfaces.OnHomeStopSearchListener;
import com.syvotor.interfaces.OnOtherStopSearchListener;
import com.syvotor.interfaces.OnWorkStopSearchListener;
import com.syvotor.onboarding_v2.OnBoardingActivity_v2;
import com.syvotor.onboarding_v2.SearchAddressActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the stops near a searched place, each with a heart that saves it with the page's tag.
 * The Home, Work and Other pages differ only in the tag, the title and their Next listener.
 */
public abstract class OnBoardingStopsFragment_v2 extends BaseFragment
        implements OnHomeStopSearchListener, OnWorkStopSearchListener, OnOtherStopSearchListener {

    /**
     * Marks the address search, so onActivityResult reacts only to that request.
     */
    private static final int REQUEST_SEARCH_ADDRESS = 1;

    /**
     * Chooses which host listener field this page fills, the value given to the adapter and the
     * tag sent with the stop search.
     */
    private final FavouriteTagEnum tag;
    private final int titleId;

    private final List<StopSearchData> stops = new ArrayList<>();
    private RouteStopRecyclerViewAdapter adapter;
    private TextView tvOnboardingSearch;

    OnBoardingStopsFragment_v2(FavouriteTagEnum tag, int titleId) {
        this.tag = tag;
        this.titleId = titleId;
    }

    /**
     * Each subclass builds its own Next listener around itself; it is attached to the root view
     * below.
     */
    abstract View.OnClickListener getNextListener();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.onboarding_v2_tag, container, false);
        ((TextView) mRootView.findViewById(R.id.tvOnboardingTitle)).setText(titleId);

        tvOnboardingSearch = mRootView.findViewById(R.id.tvOnboardingSearch);
        tvOnboardingSearch.setOnClickListener(view ->
                startActivityForResult(new Intent(getActivity(), SearchAddressActivity.class), REQUEST_SEARCH_ADDRESS));

        RecyclerView rvOnboardingStops = mRootView.findViewById(R.id.rvOnboardingStops);
        rvOnboardingStops.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RouteStopRecyclerViewAdapter(getActivity(), stops, tag.getValue());
        rvOnboardingStops.setAdapter(adapter);

        // The listener pages the ViewPager, which is the parent of the root view only.
        mRootView.setOnClickListener(getNextListener());
        mRootView.findViewById(R.id.btnOnboardingNext).setOnClickListener(view -> mRootView.performClick());

        // The host must be OnBoardingActivity_v2 or the cast throws; any tag other than Home or
        // Work, such as Other, takes the last branch.
        OnBoardingActivity_v2 activity = (OnBoardingActivity_v2) mActivity;
        if (tag == FavouriteTagEnum.Home) {
            activity.onHomeStopSearchListener = this;
        } else if (tag == FavouriteTagEnum.Work) {
            activity.onWorkStopSearchListener = this;
        } else {
            activity.onOtherStopSearchListener = this;
        }
        return mRootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search leaves the address text and the stop list unchanged.
        if (requestCode == REQUEST_SEARCH_ADDRESS && resultCode == Activity.RESULT_OK) {
            // A missing latitude or longitude extra reads as 0.
            tvOnboardingSearch.setText(data.getStringExtra(SearchAddressActivity.EXTRA_ADDRESS));
            ((OnBoardingActivity_v2) mActivity).searchStops(tag, new Coordinate(
                    data.getDoubleExtra(SearchAddressActivity.EXTRA_LAT, 0), data.getDoubleExtra(SearchAddressActivity.EXTRA_LNG, 0)));
        }
    }

    @Override
    public void onStopSearch(List<StopSearchData> stopSearchDataList) {
        // Clearing first makes each result replace the list; an empty result empties it.
        stops.clear();
        stops.addAll(stopSearchDataList);
        adapter.notifyDataSetChanged();
    }
}
