/*
 * Renders the navigation list, where each row shows an item's text and icon, and the first row of
 * each category also shows a category heading. The constructor sorts the given list in place and
 * records in categoryIndex the position where each category run begins, so getView only looks up
 * its own position to decide on the heading. One row at a time is highlighted through setSelected
 * or setSelectedByName, and the highlight is tied to a position, not to an item.
 */
package com.syvotor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvotor.R;
import com.syvotor.data.NavItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NavListAdapter extends ArrayAdapter<NavItem> {

    private Context context;
    private int layoutResourceId;
    private List<NavItem> nav_items;
    /**
     * Maps the first position of each category run to its heading text; all other positions have
     * no entry. For example, sorted categories A, A, B give {0: A, 2: B}.
     */
    private SparseArray<String> categoryIndex;
    private int selectedItem;

    public NavListAdapter(Context context, int layoutResourceId, List<NavItem> nav_items) {
        super(context, layoutResourceId);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        String last;
        String category;
        NavItem item;

        categoryIndex = new SparseArray<String>();

        if (nav_items == null) {
            this.nav_items = new ArrayList<NavItem>();
        } else {
            this.nav_items = nav_items;
            // Sorting uses NavItem's natural order and reorders the caller's list. Every change of
            // category between neighbours starts a new heading, so a category that the ordering
            // splits into two runs gets two headings.
            Collections.sort(nav_items);
            last = "";

            for (int i = 0; i < this.nav_items.size(); i++) {
                item = this.nav_items.get(i);
                category = item.getCategory().toString();
                if (!category.equals(last)) {
                    categoryIndex.put(i, item.getCategory().toString());
                    last = category;
                }
            }
        }

        // -1 means no row is highlighted.
        selectedItem = -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        NavItemDataHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(layoutResourceId, parent, false);
            holder = new NavItemDataHolder();
            holder.navText = view.findViewById(R.id.nav_text);
            holder.navImg = view.findViewById(R.id.nav_image);
            holder.categoryText = view.findViewById(R.id.category_text);
            holder.categoryLayout = view.findViewById((R.id.category_layout));
            holder.itemLayout = view.findViewById((R.id.item_layout));
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (NavItemDataHolder) view.getTag();
        }
        final NavItem nav_item = getItem(position);
        holder.navText.setText(nav_item != null ? nav_item.getText() : null);
        holder.navImg.setImageResource(nav_item.getResourceId());
        String category = categoryIndex.get(position);

        // Both branches set the text and the visibility, because a recycled view may still carry
        // another row's heading.
        if (category == null) {
            holder.categoryText.setText("");
            holder.categoryLayout.setVisibility(View.GONE);
        } else {
            holder.categoryText.setText(category);
            holder.categoryLayout.setVisibility(View.VISIBLE);
        }


        // The non-selected branch resets the background to transparent, so a recycled view does
        // not keep the highlight.
        if (selectedItem == position) {
            holder.itemLayout.setBackgroundColor(Color.parseColor("#ff33b5e5"));
        } else {
            holder.itemLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        return view;
    }

    @Override
    public int getCount() {
        return nav_items == null ? 0 : nav_items.size();
    }

    @Override
    public NavItem getItem(int position) {
        return nav_items.get(position);
    }

    static class NavItemDataHolder {
        TextView navText;
        TextView categoryText;
        ImageView navImg;
        LinearLayout categoryLayout;
        LinearLayout navLayout;
        LinearLayout itemLayout;
    }

    /**
     * Negative positions are ignored, so this method cannot clear the highlight once it is set.
     */
    public void setSelected(int position) {
        if (position < 0) return;
        selectedItem = position;
        notifyDataSetChanged();
    }

    /**
     * The first item whose text equals the name exactly, case included, is selected; with no match
     * the current highlight stays.
     */
    public void setSelectedByName(String name) {
        if (nav_items == null) return;
        NavItem currentItem;

        for (int i = 0; i < nav_items.size(); i++) {
            currentItem = nav_items.get(i);

            if (currentItem.getText().equals(name)) {
                setSelected(i);
                return;
            }
        }
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
