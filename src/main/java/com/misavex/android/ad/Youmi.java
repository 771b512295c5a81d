/*
 * Wraps the Youmi SDK banner. The constructor initialises the SDK's AdManager with the app id, the
 * key, the refresh interval from Constant and this app's versionCode. init then creates an AdView
 * on the activity with this object as listener. The callbacks only log, so visibility is left to
 * the SDK.
 */
package com.misavex.android.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.misavex.android.ipmsg.Constant;

import net.youmi.android.AdListener;
import net.youmi.android.AdManager;
import net.youmi.android.AdView;

public class Youmi implements AdListener {

	private Context context = null;
	
	private AdView adView = null;
	
	/**
	 * Construct the Youmi class.
	 * 
	 * @param context android.content.Context
	 */
	public Youmi(Context context)
	{
		try
		{
			this.context = context;
			
			// getPackageInfo on this app's own package name supplies versionCode. If that call or
			// init throws, the error is only logged, and init can still be called afterwards.
			AdManager.init(Constant.YOUMI_ID, Constant.YOUMI_KEY, Constant.AD_REFRESH_TIME, false, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		}
		catch(Exception e)
		{
			android.util.Log.e(Constant.TAG, e.getMessage(), e);
		}
	}
	
	/**
	 * Initialize view.
	 * 
	 * @return android.view.View
	 */
	public View init()
	{
		try
		{
			// The context must be an Activity; a failed cast is caught and leaves adView null,
			// which init then returns.
			adView = new AdView((Activity)context);
			
			adView.setAdListener(this);
		}
		catch(Exception e)
		{
			android.util.Log.e(Constant.TAG, e.getMessage(), e);
		}
		
		return adView;
	}
	
	@Override
	public void onConnectFailed(AdView adView) {
	    android.util.Log.d(Constant.TAG, "onConnectFailed");
	}
	
	@Override
	public void onReceiveAd(AdView adView) {
	    android.util.Log.d(Constant.TAG, "onReceiveAd");
	}
}
