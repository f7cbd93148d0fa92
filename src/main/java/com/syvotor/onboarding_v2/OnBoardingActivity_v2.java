package com.syvotor.onboarding_v2;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syvotor.MainActivity;
import com.syvotor.OnBoardingFragment1_v2;
import com.syvotor.OnBoardingFragment2_v2;
import com.syvotor.OnBoardingFragment3_v2;
import com.syvotor.OnBoardingFragment4_v2;
import com.syvotor.OnBoardingFragment5_v2;
import com.syvotor.R;
import com.syvotor.common.RocketmanBaseActivity;
import com.syvotor.common.Utility;
import com.syvotor.data.FavouriteData;
import com.syvotor.data.StopSearchData;
import com.syvotor.enums.FavouriteTagEnum;
import com.syvotor.geo.Coordinate;
import com.syvotor.interfaces.OnHomeStopSearchListener;
import com.syvotor.interfaces.OnOtherStopSearchListener;
import com.syvotor.interfaces.OnWorkStopSearchListener;
import com.syvotor.model.SearchResultModel;
import com.syvotor.search.FavouritesFacade;
import com.syvotor.search.TransitSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * Five-page onboarding pager: welcome, Home, Work and Other stops, then the last page. The page
 * fragments' views are direct children of the ViewPager, so their listeners can page it.
 */
public class OnBoardingActivity_v2 extends RocketmanBaseActivity
{
	private static final String TAG = "v2-";
	private static final int ITEMS = 5;
	/** Set by MainActivity's OnboardingStarter: MainActivity is underneath, so the end opens no other. */
	public static final String EXTRA_MAIN_UNDERNEATH = "main_underneath";

	/**
	 * Names the page shown, e.g. "v2-2" for the Home page. Favourite events are logged at
	 * "onboarding-" + this.
	 */
	public static String currentFragmentTag;

	// Set by the Home, Work and Other pages when their views are created.
	public OnHomeStopSearchListener onHomeStopSearchListener;
	public OnWorkStopSearchListener onWorkStopSearchListener;
	public OnOtherStopSearchListener onOtherStopSearchListener;

	private ViewPager mPager;

	public static class MyAdapter extends FragmentPagerAdapter
	{
		MyAdapter(@NonNull FragmentManager fm)
		{
			super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		}

		@Override
		public int getCount()
		{
			return ITEMS;
		}

		@NonNull
		@Override
		public Fragment getItem(int position)
		{
			switch (position)
			{
				case 0:
					return new OnBoardingFragment1_v2();
				case 1:
					return new OnBoardingFragment2_v2();
				case 2:
					return new OnBoardingFragment3_v2();
				case 3:
					return new OnBoardingFragment4_v2();
				case 4:
				default:
					return new OnBoardingFragment5_v2();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onboarding_v2);

		mPager = findViewById(R.id.onboardingPager);
		mPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		// All pages stay alive, so a page keeps its stops while the user moves on.
		mPager.setOffscreenPageLimit(ITEMS - 1);
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				showPage(position);
			}
		});

		showPage(mPager.getCurrentItem());
	}

	/** Finish and Back end onboarding on MainActivity, as onboarding v1 does. */
	@Override
	public void finish()
	{
		if (!getIntent().getBooleanExtra(EXTRA_MAIN_UNDERNEATH, false))
		{
			startActivity(new Intent(this, MainActivity.class));
		}
		super.finish();
	}

	private void showPage(int position)
	{
		// 1-based page name, e.g. position 1 gives "v2-2".
		currentFragmentTag = TAG + (position + 1);
		Utility.logTaplyticsOnboardingEvent(currentFragmentTag);
	}

	/**
	 * Looks up the stops near a place off the main thread and hands them to the listener of the
	 * page for favTag. Each stop takes the tags of its saved favourite, so its heart shows the
	 * saved state. No answer gives an empty list.
	 */
	public void searchStops(final FavouriteTagEnum favTag, final Coordinate place)
	{
		new Thread(() -> {
			SearchResultModel result = TransitSearch.searchTransitStopsByCoordinate(place);
			final List<StopSearchData> stops = new ArrayList<>();
			if (result != null && result.getStops() != null)
			{
				stops.addAll(result.getStops());
			}

			List<FavouriteData> favourites = FavouritesFacade.getAllFavourites();
			for (StopSearchData stop : stops)
			{
				// Same match as RouteStopRecyclerViewAdapter uses when the heart is tapped.
				for (FavouriteData favourite : favourites)
				{
					if (favourite.getKeyWithoutDirection().equalsIgnoreCase(stop.getKey()))
					{
						stop.setUserFavTags(favourite.getUserFavTags());
						break;
					}
				}
			}

			// The page that asked has set its listener when its view was created.
			runOnUiThread(() -> {
				switch (favTag)
				{
					case Home:
						onHomeStopSearchListener.onStopSearch(stops);
						break;
					case Work:
						onWorkStopSearchListener.onStopSearch(stops);
						break;
					case Other:
						onOtherStopSearchListener.onStopSearch(stops);
						break;
				}
			});
		}).start();
	}
}
