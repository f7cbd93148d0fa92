package com.syvotor;

import android.view.View;

import com.syvotor.enums.FavouriteTagEnum;

/**
 * The Home page: its stops are saved tagged Home.
 */
public class OnBoardingFragment2_v2 extends OnBoardingStopsFragment_v2 {

    public OnBoardingFragment2_v2() {
        super(FavouriteTagEnum.Home, R.string.onboarding_v2_home_title);
    }

    @Override
    View.OnClickListener getNextListener() {
        return new OnBoardingFragment2_v2NextListener(this);
    }
}
