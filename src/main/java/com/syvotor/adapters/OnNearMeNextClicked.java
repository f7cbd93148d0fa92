/*
 * Callback fired when a nearby stop's next action is tapped.
 */
package com.syvotor.adapters;

import com.syvotor.data.StopSearchData;

public interface OnNearMeNextClicked {
    void nextClicked(StopSearchData data);
}
