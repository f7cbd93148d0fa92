/*
 * Callback receiving a list of StopSearchData results from a search.
 */
package com.syvotor.interfaces;

import com.syvotor.data.StopSearchData;

import java.util.List;

public interface OnHomeStopSearchListener {
    void onStopSearch(List<StopSearchData> stopSearchDataList);
}
