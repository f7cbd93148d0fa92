/*
 * Moves the ViewPager that holds the clicked view to its next page, so the clicked view's parent
 * must be a ViewPager.
 */
package com.syvotor;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

class OnBoardingFragment3_v2NextListener implements View.OnClickListener {
    private final OnBoardingFragment3_v2 fragment;

    OnBoardingFragment3_v2NextListener(final OnBoardingFragment3_v2 fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(View view) {
        ViewPager rootPager = (ViewPager)view.getParent();
        rootPager.setCurrentItem(rootPager.getCurrentItem() + 1);

    }
}
