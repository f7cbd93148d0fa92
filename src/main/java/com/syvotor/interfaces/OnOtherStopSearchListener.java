/*
 * Same signature as the other stop search callbacks, but a separate type.
 */
package com.syvotor.interfaces;

import com.syvotor.data.StopSearchData;

import java.util.List;

public interface OnOtherStopSearchListener {
    void onStopSearch(List<StopSearchData> stopSearchDataList);
}
