/*
 * Runs a three-page onboarding pager, keeps its page indicators and analytics events in step with
 * the current page, then hands off to the main screen. The adapter builds a new fragment for each
 * position. A page-change callback recolors the indicators and logs a numbered event each time a
 * page is selected. The skip handler always logs an event for the current page and leaves for the
 * main screen. The next handler moves ahead one page and leaves only if that move throws.
 */
package com.syvotor.onboarding_v1;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.syvotor.MainActivity;
import com.syvotor.R;
import com.syvotor.common.RocketmanBaseActivity;
import com.syvotor.common.Utility;
import com.taplytics.sdk.Taplytics;

public class OnBoardingActivity_v1 extends RocketmanBaseActivity
{
	private static final String TAG = "v1-";
	/**
	 * The page count is shared by the adapter and by the loop in changeColor, which expects views
	 * indicator_1 through indicator_3 in the layout.
	 */
	private static final int ITEMS = 3;

	private MyAdapter mAdapter;
	private ViewPager2 mPager;

	public static class MyAdapter extends FragmentStateAdapter
	{
		MyAdapter(@NonNull FragmentManager fm, Lifecycle lifecycle)
		{
			super(fm, lifecycle);
		}

		@Override
		public int getItemCount()
		{
			return ITEMS;
		}

		@NonNull
		@Override
		public Fragment createFragment(int position)
		{
			switch (position)
			{
				case 0:
					return new OnBoardingFragment1_v2();
				case 1:
					return new OnBoardingFragment3_v2();
				case 2:
				// Position 2 and any out-of-range position both get the last page, so
				// createFragment never returns null.
				default:
					return new OnBoardingFragment5_v2();
			}
		}
	}

	//------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onboarding);

		mAdapter = new MyAdapter(getSupportFragmentManager(), getLifecycle());
		mPager = findViewById(R.id.onboarding);
		mPager.setAdapter(mAdapter);
		mPager.setClickable(true);
		mPager.setOffscreenPageLimit(ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT);

		// Colors the indicators for the starting page before any page-change callback has run.
		changeColor(0);

		// The layout has indicator_4 and indicator_5, which go beyond the three pages, so they are
		// hidden.
		ImageView indicator4 = findViewById(R.id.indicator_4);
		indicator4.setVisibility(View.GONE);
		ImageView indicator5 = findViewById(R.id.indicator_5);
		indicator5.setVisibility(View.GONE);

		mPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				super.onPageScrolled(position, positionOffset, positionOffsetPixels);

			}

			@Override
			public void onPageSelected(int position)
			{
				super.onPageSelected(position);
				changeColor(position);

				// Event names count from 1: selecting position 0 logs "v1-1" and position 2 logs
				// "v1-3".
				Utility.logTaplyticsOnboardingEvent(TAG + (position + 1));
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				super.onPageScrollStateChanged(state);
			}
		});
	}


	/**
	 * Finds each indicator view by building its id name at runtime, so position must map to an
	 * existing indicator_N. The selected dot gets a translucent white filter and each other dot
	 * plain white.
	 */
	public void changeColor(int position) {
		String indicatorName = "indicator_" + (position + 1);
		ImageView indicator = findViewById(getResources().getIdentifier(indicatorName,
				"id", getPackageName()));
		// transparent white
		indicator.setColorFilter(Color.parseColor("#5BFFFFFF"));

		for (int i = 0; i < ITEMS; i++) {
			if (position != i) {
				indicatorName = "indicator_" + (i + 1);
				indicator = findViewById(getResources().getIdentifier(indicatorName,
						"id", getPackageName()));
				// opaque white
				indicator.setColorFilter(Color.WHITE);
			}
		}
	}

	public void onSkipButton(View button)
	{
		String eventPrefix = "";
		String eventSuffix = "_Skip";
		// Page 0 logs "Welcome 1_Skip", page 1 logs "Welcome 2_Skip" and page 2 logs "Welcome
		// 3_Finish". Any other index logs just "_Skip".
		switch (mPager.getCurrentItem())
		{
			case 0:
				eventPrefix = "Welcome 1";
				break;
			case 1:
				eventPrefix = "Welcome 2";
				break;
			case 2:
				eventPrefix = "Welcome 3";
				eventSuffix = "_Finish";
				break;
		}

		Taplytics.logEvent(eventPrefix + eventSuffix);

		navigateToMain();
	}

	public void onNextPageClick(View v)
	{

		if(mPager != null)
		{
			try {
				// Only the first page logs an extra event before advancing.
				if (mPager.getCurrentItem() == 0) {
					Taplytics.logEvent("Onboard_Welcome_Go");
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			try {
				// Moves one page forward with animation. If this throws, the user is sent to the
				// main screen instead.
				mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
			} catch(Exception ex) {
				ex.printStackTrace();
				navigateToMain();
			}
		}
	}

	private void navigateToMain()
	{
		Intent intent = new Intent(this, MainActivity.class);
		// Tells the main screen which onboarding variant was shown.
		intent.putExtra("onboarding_variant", "v1");
		startActivity(intent);
		// Finishing takes onboarding off the back stack, so pressing back from the main screen
		// does not return here.
		finish();
	}

}
