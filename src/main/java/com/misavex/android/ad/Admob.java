/*
 * Wraps the Google Ads banner AdView for the Admob choice in Ad. The constructor builds a
 * banner-size view bound to the activity and registers this object as its listener. init then
 * issues a non-test ad request and returns the view. The listener callbacks only log, so the
 * view's visibility is never changed here.
 */
package com.misavex.android.ad;

import android.app.Activity;
import android.view.View;

import com.misavex.android.ipmsg.Constant;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class Admob implements AdListener {

	private AdView adView = null;
	
	/**
	 * Construct the Admob class.
	 * 
	 * @param context android.content.Context
	 */
	public Admob(android.content.Context context)
	{
		try
		{
			// The context must be an Activity. Otherwise the cast throws, the error is logged and
			// adView stays null, so loadAd in init also fails and init returns null, which Ad
			// replaces with a hidden view.
			adView = new AdView((Activity)context, AdSize.BANNER, Constant.ADMOB_ID);
			
			adView.setAdListener(this);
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
			AdRequest adRequest = new AdRequest();
			
			// setTesting(false) asks for live ads rather than test ads.
			adRequest.setTesting(false);
			
			adView.loadAd(adRequest);
		}
		catch(Exception e)
		{
			android.util.Log.e(Constant.TAG, e.getMessage(), e);
		}
		
		return adView;
	}
	
	@Override 
    public void onDismissScreen(com.google.ads.Ad ad) { 
        android.util.Log.d(Constant.TAG, "onDismissScreen"); 
    } 

    @Override 
    public void onFailedToReceiveAd(com.google.ads.Ad ad, AdRequest.ErrorCode errorCode) { 
        android.util.Log.d(Constant.TAG, "onFailedToReceiveAd : " + errorCode); 
    } 

    @Override 
    public void onLeaveApplication(com.google.ads.Ad ad) { 
        android.util.Log.d(Constant.TAG, "onLeaveApplication"); 
    } 

    @Override 
    public void onPresentScreen(com.google.ads.Ad ad) { 
        android.util.Log.d(Constant.TAG, "onPresentScreen"); 
    } 

    @Override 
    public void onReceiveAd(com.google.ads.Ad ad) { 
        android.util.Log.d(Constant.TAG, "onReceiveAd"); 
    }
}
