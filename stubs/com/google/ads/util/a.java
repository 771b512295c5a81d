package com.google.ads.util;

import android.util.Log;

/**
 * Stand-in for the AdMob SDK's log helper.
 */
public final class a {

	public static void e(String message) {
		Log.e("Ads", message);
	}
}
