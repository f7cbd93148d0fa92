/*
 * Feeds a list widget with Places autocomplete predictions, showing each one's primary and
 * secondary text in a row. setPlacesList swaps in a new list and triggers a redraw. Rows are
 * recycled, and each view's tag keeps a ViewHolder so its two text views are looked up only once.
 */
package com.syvotor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvotor.R;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.newrelic.agent.android.NewRelic;

import java.util.List;

public class DiscoverPlacesAdapter extends BaseAdapter {

    private Context context;
    private List<AutocompletePrediction> placesList;
    private LayoutInflater inflater;

    public DiscoverPlacesAdapter(Context context, List<AutocompletePrediction> placesList) {
        this.context = context;
        this.placesList = placesList;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Stores the given list reference rather than a copy and notifies observers so the list
     * redraws; a null list shows as empty because getCount then returns 0.
     */
    public void setPlacesList(List<AutocompletePrediction> placesList) {
        this.placesList = placesList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return placesList != null ? placesList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return placesList != null ? placesList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids do not follow an item when the list is
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;

        // A row is inflated only when there is none to recycle; a recycled row already carries its
        // holder in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.places_custom_search_item, parent, false);
            holder.tvPlacesPrimary = view.findViewById(R.id.tvPlacesPrimary);
            holder.tvPlacesSecondary = view.findViewById(R.id.tvPlacesSecondary);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        // Any failure while binding, such as a null item, is printed and reported to New Relic,
        // and the row is returned with whatever text it already held.
        try {
            AutocompletePrediction place = (AutocompletePrediction) getItem(position);
            // Passing null as the style returns the text without match highlighting.
            holder.tvPlacesPrimary.setText(place.getPrimaryText(null));
            holder.tvPlacesSecondary.setText(place.getSecondaryText(null));
        } catch (Exception e) {
            e.printStackTrace();
            NewRelic.recordHandledException(e);
        }
        return view;
    }

    private static class ViewHolder {
        TextView tvPlacesPrimary;
        TextView tvPlacesSecondary;
    }
}
