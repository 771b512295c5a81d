package net.youmi.android;

import android.util.Log;

/**
 * Stand-in for the Youmi SDK's set-up call; it logs the app id and refresh interval.
 */
public class AdManager {

	public static void init(String appId, String appSecret, int refreshSeconds, boolean testMode, int versionCode) {
		Log.d("Youmi", "init " + appId + " refresh " + refreshSeconds + "s version " + versionCode);
	}
}
