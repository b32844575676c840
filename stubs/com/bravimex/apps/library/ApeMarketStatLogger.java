/*
 * Stand-in for the maker's market statistics logger: the statistics server is not rebuilt here,
 * so each call is only written to the log.
 */
package com.bravimex.apps.library;

import android.content.Context;
import android.util.Log;

public class ApeMarketStatLogger {
	private static final String TAG = "ApeMarketStatLogger";

	public ApeMarketStatLogger(Context context, String apeMarketId, String platform, boolean debug, String device) {
		Log.d(TAG, "logger for " + apeMarketId + " on " + platform + " (" + device + ")");
	}

	public void logStat(String appVersion) {
		Log.d(TAG, "version " + appVersion);
	}

	public void logSale(String price) {
		Log.d(TAG, "sale " + price);
	}
}
