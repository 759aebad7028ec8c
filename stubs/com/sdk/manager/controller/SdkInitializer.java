/* Stand-in for the ad library, which is not served here: it shows no ads. */
package com.sdk.manager.controller;

import android.app.Activity;
import android.util.Log;

public final class SdkInitializer {

	public static void reloadBannerAds(Activity activity) {
		reloadBannerAds(activity, "TOP");
	}

	public static void reloadBannerAds(Activity activity, String position) {
		Log.i("SdkInitializer", "ad stand-in: no banner at " + position);
	}
}
