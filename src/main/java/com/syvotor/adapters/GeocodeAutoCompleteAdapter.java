/*
 * Feeds an autocomplete dropdown from geocode results that callers push in through setPredictions,
 * and shows one disabled no-results row when there are none. The filter does no matching of its
 * own: it reports the size of the current list, and publishResults either redraws or swaps the
 * contents for a single placeholder row. The noResults flag links these steps, because it zeroes
 * the next filter count and disables every row through isEnabled until new predictions arrive.
 */
package com.syvotor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.syvotor.R;
import com.syvotor.data.google.GeocodeResultData;

import java.util.ArrayList;
import java.util.List;

public class GeocodeAutoCompleteAdapter extends ArrayAdapter<GeocodeResultData> implements Filterable {

    private List<GeocodeResultData> predictions;
    private Context context;
    private int layoutResourceId;
    /**
     * True while the list holds only the placeholder row.
     */
    private boolean noResults;

    /**
     * Does not notify. The next filter pass redraws. The list is not copied, and an empty result
     * clears it in place. New predictions replace any placeholder row.
     */
    public void setPredictions(List<GeocodeResultData> predictions) {
        this.predictions = predictions;
        noResults = false;
    }

    public GeocodeAutoCompleteAdapter(Context context, int resourceId) {
        super(context, resourceId);
        this.context = context;
        this.layoutResourceId = resourceId;
        predictions = new ArrayList<GeocodeResultData>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        GeocodeDataHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(layoutResourceId, parent, false);
            holder = new GeocodeDataHolder();
            holder.prediction = view.findViewById(R.id.google_place_prediction);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (GeocodeDataHolder) view.getTag();
        }

        // A position past the end of the list leaves the text that the recycled view already held.
        if (position < predictions.size()) {
            GeocodeResultData prediction = predictions.get(position);
            holder.prediction.setText(prediction.getFormatted_address());
        }


        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is disabled together, so the placeholder row cannot be picked.
        return !noResults;
    }

    @Override
    public int getCount() {
        return predictions == null ? 0 : predictions.size();
    }

    @Override
    public GeocodeResultData getItem(int position) {
        return predictions.get(position);
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call; performFiltering runs off the UI thread and returns
        // the same list object, not a copy.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();

                // A null constraint leaves count at 0, which leads to the placeholder path. So does
                // a list that holds only the placeholder row of an earlier pass.
                if (constraint != null) {
                    filterResults.values = predictions;
                    filterResults.count = noResults ? 0 : predictions.size();
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Success needs a non-null list and a count above zero; for example, three
                // predictions give count 3, and the rows are redrawn enabled.
                if (results != null && results.values != null && results.count > 0) {
                    noResults = false;
                    notifyDataSetChanged();
                } else {
                    predictions.clear();
                    noResults = true;
                    // The placeholder is an ordinary result whose formatted address holds the
                    // localized no-results text, so getView draws it like any other row.
                    GeocodeResultData no_prediction = new GeocodeResultData();
                    no_prediction.setFormatted_address(context.getResources().getString(R.string.no_results));
                    predictions.add(no_prediction);
                }

                notifyDataSetChanged();
            }
        };
    }

    static class GeocodeDataHolder {
        TextView prediction;
    }
}
