/*
 * Callback reporting whether a dismissed progress display was cancelled.
 */
package com.syvotor.adapters;

public interface OnProgressDismissedListener {
	void onProgressDismissed(boolean isCancelled);
}
