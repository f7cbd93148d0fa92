/*
 * Fills a list of radio buttons from a string array and checks only the one at the index given at
 * construction. Each row's holder is kept in its view tag so a recycled row is only rebound.
 */
package com.syvotor.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.syvotor.R;

public class RadioItemListAdapter extends BaseAdapter {
    private Context context;
    private String[] entries;
    /**
     * Set only in the constructor; an index outside the array leaves every button unchecked.
     */
    private int selectedIndex;

    private LayoutInflater inflater;

    public RadioItemListAdapter(Context context, String[] entries, int selected) {
        this.context = context;
        this.entries = entries;
        this.selectedIndex = selected;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return entries.length;
    }

    @Override
    public Object getItem(int position) {
        return entries[position];
    }

    @Override
    public long getItemId(int position) {
        // Uses the row position as its id.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = inflater.inflate(R.layout.list_item_radio_button, parent, false);

            viewHolder.radioBtn = convertView.findViewById(R.id.radioBtn);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

         // getting value from getItem(i), assigning it to String "item_Text"
         String item_Text = (String) getItem(position);

         // setting the value of "item_Text" to the radio button
         viewHolder.radioBtn.setText(item_Text);

         // The checked state is set on every bind so a recycled button does not keep the previous
         // row's check.
         viewHolder.radioBtn.setChecked((position == selectedIndex) ? true : false);

        return convertView;
    }

    static private class ViewHolder {
        RadioButton radioBtn;
    }
}
