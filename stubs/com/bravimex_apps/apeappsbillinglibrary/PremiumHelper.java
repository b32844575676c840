/*
 * Stand-in for the maker's billing library: no store or licence server is reached. It answers
 * unpaid, buys nothing and refuses every licence key. Only a test's own call to
 * recordPurchaseForTest marks a purchase.
 */
package com.bravimex_apps.apeappsbillinglibrary;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

public class PremiumHelper {

	public interface onPremiumUpgradedListener {
		void onPremiumUpgraded(String platform);
	}

	private final Activity activity;
	private onPremiumUpgradedListener listener;
	private boolean premium = false;

	public PremiumHelper(Activity activity, String platform, String paypalId, String gplaySubId, String gplayPremiumSku, String amazonPremiumSku) {
		this.activity = activity;
	}

	public void setOnPremiumUpgradedListener(onPremiumUpgradedListener listener) {
		this.listener = listener;
	}

	public boolean getIsPremium() {
		return premium;
	}

	public boolean getIsGplayPremium() {
		return premium;
	}

	public boolean getIsAmazonPremium() {
		return premium;
	}

	public void removeAds(String price, String apeMarketId, String sidA, String sidB, String sidC) {
		Toast.makeText(activity, "Buying is not available in this build", Toast.LENGTH_LONG).show();
	}

	public void handleLicenseKeyFile(File keyFile, String apeMarketId, String appName) {
		Log.d("PremiumHelper", "Licence key refused: " + keyFile);
		Toast.makeText(activity, "This licence key is not valid", Toast.LENGTH_LONG).show();
	}

	/** For tests only: records a purchase on the platform and tells the app's listener. */
	public void recordPurchaseForTest(String platform) {
		premium = true;
		if (listener != null) {
			listener.onPremiumUpgraded(platform);
		}
	}

	public void onCreate() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
