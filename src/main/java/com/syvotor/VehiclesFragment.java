/*
 * Shows a map centred on the stop and marks the route's vehicles on it. onCreateView copies the
 * arguments into fields, onViewCreated asks the child map fragment for its map, and onMapReady
 * centres the camera and, when online, runs VehiclesSearch on a new thread. The result comes back
 * on the main thread in showVehicles, which filters by direction, adds one marker per vehicle and
 * shows the status text when none is left.
 */
package com.syvotor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.syvotor.adapters.TrackInfoWindowAdapter;
import com.syvotor.common.Constants;
import com.syvotor.common.Utility;
import com.syvotor.data.StopSearchData;
import com.syvotor.data.VehicleData;
import com.syvotor.data.VehicleSearchData;
import com.syvotor.model.MarkerInfoData;
import com.syvotor.model.VehiclesResultModel;
import com.syvotor.search.VehiclesSearch;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Map of the vehicles of one route, taken from the arguments (VehiclesActivity's extras). Each
 * vehicle is a marker tagged with MarkerInfoData, shown by TrackInfoWindowAdapter.
 */
public class VehiclesFragment extends Fragment implements OnMapReadyCallback {

    // Feed status of a vehicle whose position is reported, and of one whose isn't.
    private static final int FEED_STATUS_LIVE = 1;
    private static final int FEED_STATUS_DISCONNECTED = 3;

    private VehicleSearchData mVehicleSearchData;
    private StopSearchData mStop;
    private String mDirTitle;
    /**
     * Null or empty means every vehicle is shown.
     */
    private List<String> mDirTags;
    private GoogleMap mMap;
    private TextView mTvStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_vehicles, container, false);
        mTvStatus = rootView.findViewById(R.id.tvVehiclesStatus);

        // The fragment must be created with arguments; they are read once, before the map can be
        // ready.
        Bundle args = getArguments();
        mVehicleSearchData = new VehicleSearchData(args.getString(Constants.AGENCY_TAG_KEY),
                args.getString(Constants.ROUTE_TAG_KEY), args.getString(Constants.STOP_TAG_KEY),
                args.getString(Constants.DIRECTION_ID_KEY), args.getBoolean(Constants.IS_GTFS_KEY));
        mStop = args.getParcelable(Constants.CURRENT_STOP);
        mDirTitle = args.getString(Constants.DIR_TITLE_KEY);
        mDirTags = args.getStringArrayList(Constants.DIR_TAGS_KEY);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The map fragment sits inside this fragment's layout, so it is found through the child
        // fragment manager.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.vehicles_map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Set before any marker is added, so every vehicle's info window is drawn by
        // TrackInfoWindowAdapter.
        mMap.setInfoWindowAdapter(new TrackInfoWindowAdapter(requireActivity()));
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mStop.getLat(), mStop.getLng()),
                Constants.DEFAULT_MAP_ZOOM_LEVEL));

        // Offline, the camera still shows the stop, but no search runs and no marker is added.
        if (!Utility.isNetworkAvailable(requireContext())) {
            mTvStatus.setText(R.string.transit_offline);
            mTvStatus.setVisibility(View.VISIBLE);
            return;
        }

        // Taken on the main thread before the search, so the result can be posted without calling
        // requireActivity, which throws once the fragment is detached.
        final FragmentActivity activity = requireActivity();
        new Thread(() -> {
            VehiclesResultModel result = VehiclesSearch.search(mVehicleSearchData);
            activity.runOnUiThread(() -> showVehicles(result));
        }).start();
    }

    /**
     * With direction tags given (NextBus), only vehicles running in those directions are shown.
     */
    private void showVehicles(VehiclesResultModel result) {
        List<VehicleData> vehicles = new ArrayList<>();
        // A null result or a null vehicle list leaves no markers and shows the no-vehicles text.
        if (result != null && result.getVehicles() != null) {
            for (VehicleData vehicle : result.getVehicles()) {
                // Example: with tags a and b, a vehicle on b is kept and one on c is dropped.
                if (mDirTags == null || mDirTags.isEmpty() || mDirTags.contains(vehicle.getDirTag())) {
                    vehicles.add(vehicle);
                }
            }
        }

        for (VehicleData vehicle : vehicles) {
            // The snippet falls back to the direction title when the vehicle's subtitle is null or
            // empty.
            Marker marker = mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(vehicle.getLat(), vehicle.getLng()))
                    .title(mStop.getStopTitle())
                    .snippet(TextUtils.isEmpty(vehicle.getSubTitle()) ? mDirTitle : vehicle.getSubTitle()));
            // The tag gives the info window the feed status (live when the vehicle is
            // predictable), plus the vehicle, its trip and the stop.
            marker.setTag(new MarkerInfoData(vehicle.isPredictable() ? FEED_STATUS_LIVE : FEED_STATUS_DISCONNECTED,
                    vehicle.getId(), vehicle.getTripId(), mStop));
        }

        // The text is always set but shown only when no vehicle passed the filter.
        mTvStatus.setText(R.string.transit_no_vehicles);
        mTvStatus.setVisibility(vehicles.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
