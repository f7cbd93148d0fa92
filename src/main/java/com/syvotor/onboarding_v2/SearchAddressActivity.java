package com.syvotor.onboarding_v2;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.syvotor.MainActivity;
import com.syvotor.R;
import com.syvotor.adapters.DiscoverPlacesAdapter;
import com.syvotor.common.RocketmanBaseActivity;
import com.syvotor.data.google.PlacePredictionData;
import com.syvotor.geo.Coordinate;
import com.syvotor.model.google.GeocodeSearchResultModel;
import com.syvotor.model.google.PlacesSearchResultModel;
import com.syvotor.search.GoogleSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds a place by name for an onboarding page. The chosen place, or the current location from the
 * list header, is returned with RESULT_OK and the EXTRA_* extras.
 */
public class SearchAddressActivity extends RocketmanBaseActivity
{
	public static final String EXTRA_ADDRESS = "address";
	public static final String EXTRA_LAT = "lat";
	public static final String EXTRA_LNG = "lng";

	DiscoverPlacesAdapter discoverPlacesAdapter;
	View layoutNoResults;
	/**
	 * The current-location header is offered only when this is true.
	 */
	boolean hasLocationPermission;

	private EditText etSearchAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_address);

		etSearchAddress = findViewById(R.id.etSearchAddress);
		ImageButton imgBtnClear = findViewById(R.id.imgBtnClear);
		ListView listSearchedRegions = findViewById(R.id.listSearchedRegions);
		layoutNoResults = findViewById(R.id.layoutNoResults);

		hasLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED;

		View listHeader = getLayoutInflater().inflate(R.layout.places_custom_search_item, listSearchedRegions, false);
		((TextView) listHeader.findViewById(R.id.tvPlacesPrimary)).setText(R.string.onboarding_v2_current_location);
		// The field starts empty, which is when the header shows.
		if (hasLocationPermission)
		{
			listSearchedRegions.addHeaderView(listHeader);
		}

		discoverPlacesAdapter = new DiscoverPlacesAdapter(this, new ArrayList<>());
		listSearchedRegions.setAdapter(discoverPlacesAdapter);
		// The header row has no item; every other row holds an AutocompletePrediction.
		listSearchedRegions.setOnItemClickListener((parent, view, position, id) -> {
			Object item = parent.getItemAtPosition(position);
			if (item == null)
			{
				chooseCurrentLocation();
			}
			else
			{
				choosePlace((AutocompletePrediction) item);
			}
		});

		imgBtnClear.setOnClickListener(view -> etSearchAddress.setText(""));
		etSearchAddress.addTextChangedListener(new SearchTextWatcher(this, imgBtnClear, listSearchedRegions, listHeader));
	}

	/**
	 * Asks the places autocomplete service off the main thread and shows its predictions. The
	 * description "name, rest" gives the primary text "name" and the secondary text "rest".
	 */
	void searchPlacesQuery(final String query)
	{
		new Thread(() -> {
			PlacesSearchResultModel result = GoogleSearch.autocomplete(query);
			final List<AutocompletePrediction> places = new ArrayList<>();
			if (result != null && result.getPredictions() != null)
			{
				for (PlacePredictionData prediction : result.getPredictions())
				{
					String description = prediction.getDescription();
					int comma = description.indexOf(", ");
					places.add(AutocompletePrediction.builder(prediction.getPlace_id())
							.setPrimaryText(comma < 0 ? description : description.substring(0, comma))
							.setSecondaryText(comma < 0 ? "" : description.substring(comma + 2))
							.build());
				}
			}

			runOnUiThread(() -> {
				// An answer for text that is no longer in the field is dropped.
				if (!query.equals(etSearchAddress.getText().toString().trim()))
				{
					return;
				}
				discoverPlacesAdapter.setPlacesList(places);
				layoutNoResults.setVisibility(places.isEmpty() ? View.VISIBLE : View.GONE);
			});
		}).start();
	}

	/**
	 * Geocodes the prediction's full text off the main thread and returns the first result.
	 */
	private void choosePlace(AutocompletePrediction place)
	{
		String secondary = place.getSecondaryText(null).toString();
		final String address = secondary.isEmpty() ? place.getPrimaryText(null).toString()
				: place.getPrimaryText(null) + ", " + secondary;

		new Thread(() -> {
			GeocodeSearchResultModel result = GoogleSearch.geocode(address);
			final Coordinate coordinate = result != null ? result.getCoordinate() : null;

			runOnUiThread(() -> {
				if (coordinate == null)
				{
					Toast.makeText(this, R.string.onboarding_v2_place_not_found, Toast.LENGTH_SHORT).show();
					return;
				}
				returnPlace(address, coordinate.getLatitude(), coordinate.getLongitude());
			});
		}).start();
	}

	/**
	 * The header is shown only with location permission.
	 */
	private void chooseCurrentLocation()
	{
		Location location = MainActivity.getLastKnownLocation(this);
		if (location == null)
		{
			Toast.makeText(this, R.string.common_location_error, Toast.LENGTH_SHORT).show();
			return;
		}
		returnPlace(getString(R.string.onboarding_v2_current_location), location.getLatitude(), location.getLongitude());
	}

	private void returnPlace(String address, double lat, double lng)
	{
		Intent data = new Intent();
		data.putExtra(EXTRA_ADDRESS, address);
		data.putExtra(EXTRA_LAT, lat);
		data.putExtra(EXTRA_LNG, lng);
		setResult(RESULT_OK, data);
		finish();
	}
}
