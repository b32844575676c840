/*
 * Stand-in for the maker's analytics helper: the analytics service is not rebuilt here, so each
 * call is only written to the log.
 */
package com.bravimex.apps.library;

import android.content.Context;
import android.util.Log;

public class AnalyticsHelper {
	private static final String TAG = "AnalyticsHelper";

	public AnalyticsHelper(Context context, String trackerCode, String appName, String appVersion, String market) {
		Log.d(TAG, "tracker " + trackerCode + " for " + appName + " " + appVersion + " on " + market);
	}

	public void trackScreen(String screen, boolean newSession) {
		Log.d(TAG, "screen " + screen);
	}

	public void trackCustomScreen(String trackerCode, String screen) {
		Log.d(TAG, "custom screen " + screen + " on " + trackerCode);
	}

	public void trackInstall(String marketName) {
		Log.d(TAG, "install from " + marketName);
	}

	public void trackEvent(String category, String action, String label, boolean nonInteraction) {
		Log.d(TAG, "event " + category + " / " + action + " / " + label);
	}

	public void trackProductImpression(String product, String platform) {
		Log.d(TAG, "impression " + product + " on " + platform);
	}

	public void trackProductTransaction(String product, String platform, double price) {
		Log.d(TAG, "transaction " + product + " on " + platform + " for " + price);
	}
}
