/*
 * Callback fired when a given info bottom sheet is shown.
 */
package com.syvotor.adapters;

import com.syvotor.common.InfoSheetEnum;

public interface OnBottomSheetShowListener {
	void onBottomSheetShow(InfoSheetEnum infoSheet);
}
