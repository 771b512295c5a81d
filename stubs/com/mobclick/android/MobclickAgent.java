package com.mobclick.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng (mobclick) analytics library: resumes, pauses and the error hook are
 * logged under the tag "MobclickAgent"; nothing is sent.
 */
public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.d(TAG, "resume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "pause " + context.getClass().getName());
	}

	public static void onError(Context context) {
		Log.d(TAG, "error hook " + context.getClass().getName());
	}
}
