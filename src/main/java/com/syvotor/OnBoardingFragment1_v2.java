package com.syvotor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.taplytics.sdk.Taplytics;

/**
 * The first onboarding page. Tapping it moves the pager to the next page.
 */
public class OnBoardingFragment1_v2 extends BaseFragment {

    // Called by the lifecycle when the view is created or recreated.
    // You NEVER call this yourself.
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.onboarding_v2, container, false);
        rootView.setOnClickListener(new View.OnClickListener() {
            // When we tap the page we will go from page 1 to 2
            public void onClick(View view) {
                // The click comes from the page's root view, which must be a direct child of the
                // ViewPager. ViewPager limits the index to the last page.
                ViewPager rootPager = (ViewPager) view.getParent();
                rootPager.setCurrentItem(rootPager.getCurrentItem() + 1);

                  // The event is logged after the page change is requested.
                  Taplytics.logEvent("Onboard_Welcome_Go");

            }
        });

        return rootView;
    }

}
