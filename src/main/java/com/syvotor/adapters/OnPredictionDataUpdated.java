/*
 * Callbacks for refreshing one row or a nested child row.
 */
package com.syvotor.adapters;

public interface OnPredictionDataUpdated {
	void onUpdate(int position);
	void onUpdate(int parentPosition, int childPosition, int top);
}
