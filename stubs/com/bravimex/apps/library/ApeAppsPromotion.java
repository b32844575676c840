/*
 * Stand-in for the maker's promotion helper: it hands back the values it was built with; the
 * market's update, rating and switch prompts are not rebuilt here and do nothing.
 */
package com.bravimex.apps.library;

import android.app.Activity;
import android.content.Context;

public class ApeAppsPromotion {
	private final String appName;
	private final String apeMarketId;
	private final String appVersion;
	private final String market;

	public ApeAppsPromotion(Context context, String appName, String apeMarketId, String appVersion, String packageName, String market, String appNameLocalized, String apeAppsGuid, String fileProvider) {
		this.appName = appName;
		this.apeMarketId = apeMarketId;
		this.appVersion = appVersion;
		this.market = market;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getApeMarketId() {
		return apeMarketId;
	}

	public String getPlatform() {
		return market;
	}

	public String getMarketName() {
		if (market.contentEquals("2")) {
			return "Google Play";
		} else if (market.contentEquals("3")) {
			return "Amazon Appstore";
		}
		return "Web";
	}

	public String getShareURL() {
		return "https://apps.example.com/" + appName.toLowerCase().replace(" ", "-") + "/";
	}

	public boolean updateReady() {
		return false;
	}

	public void presentUpdate(Activity activity) {
	}

	public void presentRateIfTime(Activity activity) {
	}

	public void checkNagForGplaySwitch(Activity activity) {
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}
}
