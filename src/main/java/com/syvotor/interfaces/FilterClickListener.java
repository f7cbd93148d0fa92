/*
 * Callback reporting which filter item's TextView was clicked.
 */
package com.syvotor.interfaces;

import android.widget.TextView;

public interface FilterClickListener
{
    void onFilterItemClick(TextView textView);
}
