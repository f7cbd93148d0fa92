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
import com.syvotor.onboarding_v2.OnBoardingActivity_v2;
import com.syvotor.onboarding_v2.SearchAddressActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The Home page: the stops near a searched place, each with a heart that saves it tagged Home.
 */
public class OnBoardingFragment2_v2 extends BaseFragment implements OnHomeStopSearchListener {

    private static final int REQUEST_SEARCH_ADDRESS = 1;

    private final List<StopSearchData> stops = new ArrayList<>();
    private RouteStopRecyclerViewAdapter adapter;
    private TextView tvOnboardingSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.onboarding_v2_tag, container, false);
        ((TextView) mRootView.findViewById(R.id.tvOnboardingTitle)).setText(R.string.onboarding_v2_home_title);

        tvOnboardingSearch = mRootView.findViewById(R.id.tvOnboardingSearch);
        tvOnboardingSearch.setOnClickListener(view ->
                startActivityForResult(new Intent(getActivity(), SearchAddressActivity.class), REQUEST_SEARCH_ADDRESS));

        RecyclerView rvOnboardingStops = mRootView.findViewById(R.id.rvOnboardingStops);
        rvOnboardingStops.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RouteStopRecyclerViewAdapter(getActivity(), stops, FavouriteTagEnum.Home.getValue());
        rvOnboardingStops.setAdapter(adapter);

        // The listener pages the ViewPager, which is the parent of the root view only.
        mRootView.setOnClickListener(new OnBoardingFragment2_v2NextListener(this));
        mRootView.findViewById(R.id.btnOnboardingNext).setOnClickListener(view -> mRootView.performClick());

        ((OnBoardingActivity_v2) mActivity).onHomeStopSearchListener = this;
        return mRootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SEARCH_ADDRESS && resultCode == Activity.RESULT_OK) {
            tvOnboardingSearch.setText(data.getStringExtra(SearchAddressActivity.EXTRA_ADDRESS));
            ((OnBoardingActivity_v2) mActivity).searchStops(FavouriteTagEnum.Home, new Coordinate(
                    data.getDoubleExtra(SearchAddressActivity.EXTRA_LAT, 0), data.getDoubleExtra(SearchAddressActivity.EXTRA_LNG, 0)));
        }
    }

    @Override
    public void onStopSearch(List<StopSearchData> stopSearchDataList) {
        stops.clear();
        stops.addAll(stopSearchDataList);
        adapter.notifyDataSetChanged();
    }
}
