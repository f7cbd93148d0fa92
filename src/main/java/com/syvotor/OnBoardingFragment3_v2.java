package com.syvotor;

import android.view.View;

import com.syvotor.enums.FavouriteTagEnum;

/**
 * The Work page: its stops are saved tagged Work.
 */
public class OnBoardingFragment3_v2 extends OnBoardingStopsFragment_v2 {

    public OnBoardingFragment3_v2() {
        super(FavouriteTagEnum.Work, R.string.onboarding_v2_work_title);
    }

    @Override
    View.OnClickListener getNextListener() {
        return new OnBoardingFragment3_v2NextListener(this);
    }
}
