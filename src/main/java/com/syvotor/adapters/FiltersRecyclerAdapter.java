/*
 * Shows one row for each favourite-tag filter, with a localized label and icon chosen by the enum
 * constant, and passes taps to a listener that is set after construction. The row's TextView
 * stores the enum's value in its tag, so the listener can tell which filter was tapped from the
 * view alone. The filters array is fixed at construction, and its length is the item count.
 */
package com.syvotor.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syvotor.R;
import com.syvotor.enums.FavouriteTagEnum;
import com.syvotor.interfaces.FilterClickListener;

public class FiltersRecyclerAdapter extends RecyclerView.Adapter<FiltersRecyclerAdapter.ViewHolder> {

    /**
     * May stay null, and taps are then ignored.
     */
    private FilterClickListener filterClickListener;
    private final Context mContext;
    private final FavouriteTagEnum[] filters;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvFilterTitle;

        public ViewHolder(View view) {
            super(view);
            tvFilterTitle = view.findViewById(R.id.tvFilterTitle);
        }

        public TextView getFilterTitle() {
            return tvFilterTitle;
        }
    }

    public FiltersRecyclerAdapter(Context context, FavouriteTagEnum[] filters) {
        mContext = context;
        this.filters = filters;
    }

    public void setFilterClickListener(FilterClickListener filterClickListener) {
        this.filterClickListener = filterClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_filter, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        if(filters.length > 0) {
            FavouriteTagEnum filter = filters[position];
            viewHolder.getFilterTitle().setTag(filter.getValue());

            // Starts with the Other label and icon, so any constant the switch does not match is
            // shown as Other.
            String filterName = mContext.getString(R.string.favourites_tags_other);
            int drawable = R.drawable.ic_other;
            switch (filters[position]){
                case Home:
                    filterName = mContext.getString(R.string.favourites_tags_home);
                    drawable = R.drawable.ic_home;
                    break;
                case Work:
                    filterName = mContext.getString(R.string.favourites_tags_work);
                    drawable = R.drawable.ic_work;
                    break;
                case Other:
                    filterName = mContext.getString(R.string.favourites_tags_other);
                    drawable = R.drawable.ic_other;
                    break;
            }

            viewHolder.getFilterTitle().setText(filterName);
            Drawable icon = ContextCompat.getDrawable(mContext, drawable);
            if (icon != null){
                Rect bounds = icon.getBounds();
                icon.setBounds(bounds);
            }

            // The icon is attached by resource id at the start edge at its intrinsic size, so in
            // right-to-left layouts it sits on the right.
            viewHolder.getFilterTitle().setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, 0,0,0);
            // The lambda reads the listener field when the tap happens, so a listener set after
            // binding still gets the tap; the tapped TextView is passed so its tag identifies the
            // filter.
            viewHolder.getFilterTitle().setOnClickListener(view -> {
                if (filterClickListener != null)
                    filterClickListener.onFilterItemClick((TextView)view);
            });
        }
    }

    @Override
    public int getItemCount() {
        return filters.length;
    }
}
