/*
 * Inflates the onboarding finish layout and gives its finish button a listener that holds this
 * fragment.
 */
package com.syvotor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The last onboarding page; its finish button closes onboarding.
 */
public class OnBoardingFragment5_v2 extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept in BaseFragment's mRootView; attachToRoot false leaves adding it to the
        // container.
        mRootView = inflater.inflate(R.layout.onboarding_v2_finish, container, false);
        mRootView.findViewById(R.id.btnOnboardingFinish).setOnClickListener(new OnBoardingFragment5_v2FinishListener(this));
        return mRootView;
    }
}
