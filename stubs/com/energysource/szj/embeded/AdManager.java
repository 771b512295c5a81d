package com.energysource.szj.embeded;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the AdTouch SDK's set-up: it keeps the listener that its views answer.
 */
public class AdManager {

	static AdListener adListener;

	public static void initAd(Activity activity, String appKey) {
		Log.d("AdTouch", "init " + activity.getClass().getName());
	}

	public static void setAdListener(AdListener listener) {
		adListener = listener;
	}
}
