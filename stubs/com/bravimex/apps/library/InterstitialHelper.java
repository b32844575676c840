/*
 * Stand-in for the maker's interstitial ad helper: no ad network is reached and no ad is shown;
 * each call is only written to the log.
 */
package com.bravimex.apps.library;

import android.app.Activity;
import android.util.Log;

public class InterstitialHelper {
	private static final String TAG = "InterstitialHelper";

	public InterstitialHelper(Activity activity, String platform, String admobInterstitialId, String fallbackId, String apeMarketId) {
	}

	public void setAmazonId(String id) {
		Log.d(TAG, "amazon " + id);
	}

	public void setFacebookId(String id) {
		Log.d(TAG, "facebook " + id);
	}

	public void setShowNoMessages(boolean showNoMessages) {
		Log.d(TAG, "no messages " + showNoMessages);
	}

	public void onCreate() {
		Log.d(TAG, "create");
	}

	public void onResume() {
		Log.d(TAG, "resume");
	}

	public void onPause() {
		Log.d(TAG, "pause");
	}

	public void chanceToShowOneTimeNonAdmobInterstitial() {
		Log.d(TAG, "chance to show");
	}

	public void showInterstitial() {
		Log.d(TAG, "show");
	}
}
