package com.syvotor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.syvotor.common.FirebaseWrapper;
import com.syvotor.common.RocketManApp;
import com.syvotor.common.RocketmanBaseActivity;
import com.syvotor.data.HTTPResponseData;
import com.syvotor.services.HTTPService;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.taplytics.sdk.TaplyticsVar;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: the Favourites, Offers and Rewards pages as tabs, one page at a time in the
 * container below the action bar.
 */
public class MainActivity extends RocketmanBaseActivity implements TabLayout.OnTabSelectedListener {

    private static final String TAG = "MainActivity";

    /**
     * Last known device location, or null when none is known or the permission is missing.
     */
    public static Location MyCurrentLocation;
    public static boolean showRewardsBadge;
    /**
     * The running main screen, read by AppRaterTask.
     */
    public static Activity mActivity;

    private final List<CustomNavFragment> mFragments = new ArrayList<>();
    private CustomNavFragment mCurrentFragment;
    private Toolbar mToolbar;

    /**
     * Downloads the page at the given address and stores its body in the private file that
     * OffersFragment reads (offers.html). Only a successful answer replaces the file.
     */
    public static class GetHTMLTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... urls) {
            HTTPResponseData response = HTTPService.getInstance().executeGet(urls[0], "text/html", null);
            if (response == null || response.getStatusCode() != HttpURLConnection.HTTP_OK || response.getContent() == null) {
                Log.w(TAG, "Offers page not loaded: " + urls[0]);
                return null;
            }
            try (OutputStreamWriter osw = new OutputStreamWriter(
                    RocketManApp.context.openFileOutput(OffersFragment.offerCacheFileName, Context.MODE_PRIVATE))) {
                osw.write(response.getContent());
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mActivity = this;

        mToolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(mToolbar);

        // The Taplytics variable myOffersTabName names the offers tab; "hide" leaves the tab out.
        // It is read here rather than through OffersFragment.getTitle, whose listener needs the
        // fragment attached.
        String offersTitle = new TaplyticsVar<>("myOffersTabName", "hide", value -> { }).value;

        mFragments.add(new FavouritesFragment());
        if (!"hide".equals(offersTitle)) {
            mFragments.add(new OffersFragment());
        }
        mFragments.add(isRewardsUser() ? new RewardsFragment() : new RewardsWebviewFragment());

        // The first tab added is selected, which shows its page through onTabSelected.
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.addOnTabSelectedListener(this);
        for (CustomNavFragment fragment : mFragments) {
            String title = fragment instanceof OffersFragment ? offersTitle : fragment.getTitle();
            tabs.addTab(tabs.newTab().setText(title).setIcon(fragment.getDrawableUnselected()));
        }

        Handler handler = new Handler();
        handler.post(new AppRaterTask(this, getSharedPreferences("appraterInApp", MODE_PRIVATE)));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getBoolean("first_install", true)) {
            handler.post(new OnboardingStarter(this, prefs));
        }

        // Every user gets an anonymous account first; signing in later links to it.
        FirebaseAuth auth = FirebaseAuth.getInstance(FirebaseApp.getInstance(FirebaseWrapper.getFirebaseInstanceName()));
        if (auth.getCurrentUser() == null) {
            auth.signInAnonymously().addOnCompleteListener(this,
                    task -> Log.d(TAG, "signInAnonymously success=" + task.isSuccessful()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateCurrentLocation();
    }

    /**
     * True when the user of the app's Firebase instance is signed in with a real account.
     */
    private boolean isRewardsUser() {
        FirebaseUser user = FirebaseAuth.getInstance(FirebaseApp.getInstance(FirebaseWrapper.getFirebaseInstanceName())).getCurrentUser();
        return user != null && !user.isAnonymous();
    }

    private void updateCurrentLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Location location = getLastKnownLocation(this);
        if (location != null) {
            MyCurrentLocation = location;
        }
    }

    /**
     * The last known GPS fix, else the network one; null when neither is known. Needs a location
     * permission.
     */
    public static Location getLastKnownLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        mCurrentFragment = mFragments.get(tab.getPosition());
        tab.setIcon(mCurrentFragment.getDrawableSelected());

        // The rewards pages set their own toolbar as the action bar; the others use this one.
        setSupportActionBar(mToolbar);
        boolean ownToolbar = mCurrentFragment instanceof RewardsFragment || mCurrentFragment instanceof RewardsWebviewFragment;
        mToolbar.setVisibility(ownToolbar ? View.GONE : View.VISIBLE);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, (Fragment) mCurrentFragment)
                .commit();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        tab.setIcon(mFragments.get(tab.getPosition()).getDrawableUnselected());
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onBackPressed() {
        // The current page gets the back press first.
        if (mCurrentFragment != null && mCurrentFragment.onBackPressedCustom()) {
            return;
        }
        super.onBackPressed();
    }
}
