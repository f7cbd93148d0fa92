/*
 * Reacts to each edit of the address search field by showing or hiding the clear button, asking
 * the activity for places and swapping the list header. Non-blank text starts a search and removes
 * the header. Blank text empties the results adapter, hides the no-results panel and restores the
 * header when location permission is granted.
 */
package com.syvotor.onboarding_v2;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;

class SearchTextWatcher implements TextWatcher
{
	final SearchAddressActivity activity;
	final ImageButton imgBtnClear;
	final ListView listSearchedRegions;
	final View listHeader;

	SearchTextWatcher(
			final SearchAddressActivity activity,
			final ImageButton		imgBtnClear,
			final ListView		 	listSearchedRegions,
			final View 				listHeader
	)
	{
		this.activity = activity;
		this.imgBtnClear = imgBtnClear;
		this.listSearchedRegions = listSearchedRegions;
		this.listHeader = listHeader;
	}

	@Override
	public void afterTextChanged(Editable s)
	{
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{

		// Text of only whitespace counts as empty, and the query is sent trimmed, so "  park "
		// searches for "park".
		if (!s.toString().trim().isEmpty())
		{
			imgBtnClear.setVisibility(View.VISIBLE);

			activity.searchPlacesQuery(s.toString().trim());

			if (listSearchedRegions.getHeaderViewsCount() > 0)
			{
				listSearchedRegions.removeHeaderView(listHeader);
			}
		}
		else
		{
			imgBtnClear.setVisibility(View.GONE);

			if (activity.discoverPlacesAdapter != null)
			{
				activity.discoverPlacesAdapter.setPlacesList(new ArrayList<>());
			}

			if (activity.layoutNoResults.getVisibility() == View.VISIBLE)
			{
				activity.layoutNoResults.setVisibility(View.GONE);
			}

			// The header-count check keeps the same header from being added twice over repeated
			// empty edits.
			if (listSearchedRegions.getHeaderViewsCount() <= 0 && activity.hasLocationPermission)
			{
				listSearchedRegions.addHeaderView(listHeader);
				listSearchedRegions.setHeaderDividersEnabled(true);
			}
		}
	}
}
