/*
 * Wraps the map fragment's view in a CustomFrameLayout so that touches on the map pass through
 * code that can watch them. getView still returns the map's own view rather than the wrapper. The
 * listener set with setOnMapReadyListener is told when the wrapper is built. setMapMoveListener
 * needs onCreateView to have run first, because mTouchView is created there.
 */
package com.syvotor.custom.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvotor.custom.map.layout.CustomFrameLayout;
import com.google.android.gms.maps.SupportMapFragment;

public class CustomSupportMapFragment extends SupportMapFragment {

    private OnMapReadyListener mMapReadyListener;
    public CustomFrameLayout mTouchView;
    public View mOriginalContentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {


        mOriginalContentView = super.onCreateView(inflater, parent, savedInstanceState);

        mTouchView = new CustomFrameLayout(getActivity());

        mTouchView.addView(mOriginalContentView);

        // The listener must be set before onCreateView runs; a listener set afterwards misses this
        // call.
        if(mMapReadyListener != null){
            mMapReadyListener.onMapCreateView();
        }

        return mTouchView;
    }

    @Override
    public View getView() {
        return mOriginalContentView;
    }

    public void setOnMapReadyListener(OnMapReadyListener listener) {
        this.mMapReadyListener = listener;
    }

    public void setMapMoveListener(final CustomFrameLayout.CustomMapMoveListener listener) {
        // mTouchView is null until onCreateView has run, so calling this earlier throws
        // NullPointerException.
        mTouchView.setMapMoveListener(listener);
    }

    public interface OnMapReadyListener {
        void onMapCreateView();
    }
}
