/* Stand-in for the Flurry analytics library, which is not served here: it only logs. */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

	public static void init(Context context, String apiKey) {
		Log.i("FlurryAgent", "analytics stand-in, nothing is sent");
	}
}
