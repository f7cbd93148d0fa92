/*
 * Shows the onboarding_v2_3 layout as a fragment page; it holds no state and sets no listeners.
 */
package com.syvotor.onboarding_v1;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvotor.BaseFragment;
import com.syvotor.R;

public class OnBoardingFragment3_v2 extends BaseFragment
		 {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// attachToRoot is false because the fragment host adds the returned view to the container
		// itself.
		return inflater.inflate(R.layout.onboarding_v2_3, container, false);
	}

}
