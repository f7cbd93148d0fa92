/*
 * Click listener ending onboarding: it finishes the activity hosting the given fragment, so the
 * fragment must still be attached.
 */
package com.syvotor;

import android.view.View;

class OnBoardingFragment5_v2FinishListener implements View.OnClickListener {
    private final OnBoardingFragment5_v2 fragment;

    OnBoardingFragment5_v2FinishListener(final OnBoardingFragment5_v2 fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(View view) {

        fragment.getActivity().finish();
    }
}
