/*
 * Backs a list of agency rows grouped under header rows, drawing headers and selectable items with
 * two recycled layouts. Rows are read straight from the agencies list held by reference, since
 * getCount and getItem are overridden and the base adapter is built with no resource. itemClicked
 * toggles an item's selection and remembers its position, so the next getView of that row plays a
 * slide-in animation once. getSelectedAgencies then gathers the tags of the selected items.
 */
package com.syvotor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syvotor.R;
import com.syvotor.data.AgencyListItemData;
import com.syvotor.data.AgencyListItemHeader;
import com.syvotor.data.ListItem;
import com.syvotor.data.ListItem.ListItemType;

import java.util.ArrayList;
import java.util.List;

public class AgencyListAdapter extends ArrayAdapter<ListItem> {

    private List<ListItem> agencies;
    private LayoutInflater inflater;
    /**
     * Position whose next draw plays the slide-in animation; -1 means none, and getView puts it
     * back to -1 once the animation starts.
     */
    private int last_selected;

    public AgencyListAdapter(Context context, List<ListItem> agencies) {
        super(context, 0);
        this.agencies = agencies;

        // A null list becomes an empty one, so getItem and getSelectedAgencies can iterate without
        // a null check.
        if (agencies == null) {
            this.agencies = new ArrayList<ListItem>();
        }

        inflater = LayoutInflater.from(context);
        last_selected = -1;
    }

    @Override
    public int getViewTypeCount() {
        // ListView hands getView only recycled views of the same type, and getItemViewType must
        // return a value from 0 to 1, so each cast of getTag below meets the holder its own layout
        // created.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        ListItem listItem = getItem(position);
        // A null item is reported as type 0.
        return listItem != null ? listItem.getType().intValue() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        AgencyHeaderDataHolder headerHolder;
        AgencyItemDataHolder holder;
        ListItem listItem = getItem(position);
        ListItemType type = listItem != null ? listItem.getType() : null;

        if (type == ListItemType.HEADER ) {
            // Group Value
            AgencyListItemHeader header = (AgencyListItemHeader) listItem;
            if (convertView == null) {
                view = inflater.inflate(R.layout.agency_header_item, parent, false);
                headerHolder = new AgencyHeaderDataHolder();
                headerHolder.title = view.findViewById(R.id.title);
                view.setTag(headerHolder);
            } else {
                view = convertView;
                headerHolder = (AgencyHeaderDataHolder)view.getTag();
            }

            headerHolder.title.setText(header.getTitle());
            // Header rows drop click and long-click handling, so only agency items react to touch.
            view.setOnClickListener(null);
            view.setOnLongClickListener(null);
            view.setLongClickable(false);
        } else {
            // Child Value
            AgencyListItemData item = (AgencyListItemData)listItem;
            if (convertView == null) {
                view = inflater.inflate(R.layout.agency_item, parent, false);
                holder = new AgencyItemDataHolder();
                holder.title = view.findViewById(R.id.title);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (AgencyItemDataHolder)view.getTag();
            }

            holder.title.setText(item.getTitle());

            // Both branches set background and text colour, because a recycled view may still
            // carry the colours of a row that was selected.
            if (item.isSelected()){
                view.setBackgroundColor(getContext().getResources().getColor(R.color.agency_selected_color));
                holder.title.setTextColor(Color.WHITE);
            } else {
                // From API 23 the colour is read through Context.getColor; older versions use the
                // Resources call.
                if (Build.VERSION.SDK_INT >= 23) {
                    holder.title.setTextColor(getContext().getColor(R.color.agency_text_color));
                } else {
                    holder.title.setTextColor(getContext().getResources().getColor(R.color.agency_text_color));
                }
                view.setBackgroundColor(Color.TRANSPARENT);
            }
            // Only the row toggled last animates, for 500 ms; resetting the marker stops a later
            // scroll past the row from replaying it. For example, itemClicked(3) followed by a
            // redraw slides row 3 in once.
            if (last_selected == position){
                Animation animation = AnimationUtils.loadAnimation(view.getContext(),android.R.anim.slide_in_left);
                animation.setDuration(500);
                view.startAnimation(animation);

                last_selected = -1;
            }
        }

        return view;
    }

    @Override
    public int getCount() {
        return agencies == null ? 0 : agencies.size();
    }

    @Override
    public ListItem getItem(int position) {
        return agencies.get(position);
    }

    /**
     * Replaces the list and redraws at once; last_selected is kept, so a pending animation applies
     * to the same position in the new list.
     */
    public void setAgency(List<ListItem> agencies){
        this.agencies = agencies;
        notifyDataSetChanged();
    }

    static class AgencyHeaderDataHolder {
        TextView title;
    }

    static class AgencyItemDataHolder {
        TextView title;
    }

    public void itemClicked(int position) {
        itemClicked(position, false);
    }

    /**
     * Header rows are ignored. For an item, false becomes true and true becomes false, and the
     * position is stored for the animation; with notify false the caller must trigger the redraw.
     */
    public void itemClicked(int position, boolean notify) {
        ListItem listItem = getItem(position);
        ListItemType type = listItem != null ? listItem.getType() : null;

        if (type != ListItemType.HEADER) {
            AgencyListItemData item = (AgencyListItemData)listItem;
            item.setSelected(item.isSelected() ? false : true);
            last_selected = position;
            if (notify) notifyDataSetChanged();
        }
    }

    /**
     * Keeps list order and skips headers by checking for ITEM; returns an empty list when nothing
     * is selected.
     */
    public List<String> getSelectedAgencies(){
        List<String> selected = new ArrayList<String>();

        for (ListItem listItem : agencies){
            if (listItem.getType() == ListItemType.ITEM && listItem.isSelected()){
                selected.add(((AgencyListItemData)listItem).getTag());
            }
        }

        return selected;
    }
}
