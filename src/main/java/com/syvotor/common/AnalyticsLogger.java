/*
 * Sends page-load events to Firebase Analytics through static methods that all share one client
 * field.
 */
package com.syvotor.common;

import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsLogger {
	/**
	 * Null until init runs, and log(screen) dereferences it without a check, so init must be
	 * called first.
	 */
	private static FirebaseAnalytics mFirebaseAnalytics;

	public static void init(Application context) {
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
	}

	public static void log(final String screen) {
		Bundle params = new Bundle();
		params.putString("name", screen);

		mFirebaseAnalytics.logEvent("PageLoad", params);
	}

	public static void log(final String category, final String label){
		// intentionally does nothing
	}
}
