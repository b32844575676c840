/*
 * Stand-in for the maker's banner ad helper: no ad network is reached. The banner is a plain
 * placeholder labelled as an ad; the other calls are only written to the log.
 */
package com.bravimex.apps.library;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class BannerAdHelper {
	private static final String TAG = "BannerAdHelper";
	private final Activity activity;

	public BannerAdHelper(Activity activity, String platform, String apeMarketId, String admobAppId, String admobBannerId, boolean debug) {
		this.activity = activity;
	}

	public void setAmazonId(String id) {
		Log.d(TAG, "amazon " + id);
	}

	public void setMobfoxId(String id) {
		Log.d(TAG, "mobfox " + id);
	}

	public void setFacebookId(String id) {
		Log.d(TAG, "facebook " + id);
	}

	public void showBannerAndBlend(ViewGroup container, String color) {
		TextView banner = new TextView(activity);
		banner.setText("Ad");
		banner.setGravity(Gravity.CENTER);
		banner.setPadding(0, 24, 0, 24);
		banner.setBackgroundColor(Color.parseColor(color));
		banner.setTextColor(Color.parseColor(ThemeSetter.getForeground(color)));
		container.addView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void onResume() {
		Log.d(TAG, "resume");
	}

	public void onPause() {
		Log.d(TAG, "pause");
	}

	public void onDestroy() {
		Log.d(TAG, "destroy");
	}
}
