/*
 * Static wrappers around FlurryAgent for session start and end, error reports and custom events.
 * Each call catches any exception from the analytics library and logs it under the app's tag, so
 * analytics failures never reach the caller.
 */
package com.misavex.android;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class FlurryAgentUtil
{
	public static void start(Context context)
	{
		try
		{
			FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");
			FlurryAgent.setLogEnabled(true);
			FlurryAgent.onPageView();
		} catch (Exception e)
		{
			Log.e("aob_ipmsg", e.getMessage(), e);
		}
	}

	public static void stop(Context context)
	{
		try
		{
			FlurryAgent.onEndSession(context);
		} catch (Exception e)
		{
			Log.e("aob_ipmsg", e.getMessage(), e);
		}
	}

	public static void error(String clazz, String line, String message)
	{
		try
		{
			// The argument order differs from this method's: line is passed first as the error id,
			// and clazz is passed last.
			FlurryAgent.onError(line, message, clazz);
		} catch (Exception e)
		{
			Log.e("aob_ipmsg", e.getMessage(), e);
		}
	}

	public static void event(String name, HashMap<String, String> map)
	{
		try
		{
			FlurryAgent.onEvent(name, map);
		} catch (Exception e)
		{
			Log.e("aob_ipmsg", e.getMessage(), e);
		}
	}
}
