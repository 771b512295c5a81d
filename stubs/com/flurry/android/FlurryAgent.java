package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics library: sessions, page views, errors and events are logged
 * under the tag "FlurryAgent"; nothing is sent.
 */
public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private static boolean logEnabled = false;

	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "start session " + context.getClass().getName());
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "end session " + context.getClass().getName());
	}

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void onPageView() {
		if (logEnabled) Log.d(TAG, "page view");
	}

	public static void onError(String errorId, String message, String errorClass) {
		Log.d(TAG, "error " + errorId + " : " + message + " : " + errorClass);
	}

	public static void onEvent(String eventId, Map<String, String> parameters) {
		Log.d(TAG, "event " + eventId + " " + parameters);
	}
}
