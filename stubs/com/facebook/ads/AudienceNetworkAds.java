/*
 * Stand-in for the ad network's SDK entry point: no ad network runs here, so this process is never
 * its ads process.
 */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

	/**
	 * Always false in this stub, whereas the Audience Network SDK reports whether the calling
	 * process is its ads process.
	 */
	public static boolean isInAdsProcess(Context context) {
		return false;
	}
}
