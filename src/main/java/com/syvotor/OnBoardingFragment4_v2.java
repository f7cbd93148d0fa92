package com.syvotor;

import android.view.View;

import com.syvotor.enums.FavouriteTagEnum;

/**
 * The Other page: its stops are saved tagged Other.
 */
public class OnBoardingFragment4_v2 extends OnBoardingStopsFragment_v2 {

    public OnBoardingFragment4_v2() {
        super(FavouriteTagEnum.Other, R.string.onboarding_v2_other_title);
    }

    @Override
    View.OnClickListener getNextListener() {
        return new OnBoardingFragment4_v2NextListener(this);
    }
}
