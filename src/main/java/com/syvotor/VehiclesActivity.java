/*
 * Shows the vehicles list: onCreate sets the bar title and back button and, on a fresh start, adds
 * a VehiclesFragment that receives the activity's intent extras as its arguments. onResume logs a
 * "Vehicles" analytics event on each visit.
 */
package com.syvotor;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvotor.common.AnalyticsLogger;
import com.syvotor.common.RocketmanBaseActivity;

/**
 * Hosts the VehiclesFragment below a custom title bar.
 */


public class VehiclesActivity extends RocketmanBaseActivity {

    private static final String TAG = "VehiclesActivity";

    private VehiclesFragment mVehiclesFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicles);

        TextView tvScreenTitle = findViewById(R.id.tvBarScreenTitle);
        tvScreenTitle.setText(getString(R.string.arrivals_title));

        ImageButton imgBtnBack = findViewById(R.id.imgBtnBack);
        imgBtnBack.setOnClickListener(view -> onBackPressed());

        // The fragment is added only when the inflated layout contains the container.
        if (findViewById(R.id.fragment_container) != null) {
            if (savedInstanceState != null) {
                // After recreation the fragment manager restores the earlier fragment, so adding
                // another would stack a duplicate; mVehiclesFragment stays null in that case.
                return;
            }

            mVehiclesFragment = new VehiclesFragment();
            mVehiclesFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, mVehiclesFragment)
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsLogger.log("Vehicles");
    }
}
