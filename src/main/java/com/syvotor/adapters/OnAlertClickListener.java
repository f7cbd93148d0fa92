/*
 * Callback for tapping an alert's link or its share action.
 */
package com.syvotor.adapters;

import com.syvotor.data.AlertListItemData;

public interface OnAlertClickListener {
    void linkClicked(String url);
    void shareClicked(AlertListItemData alertListItemData);
}
