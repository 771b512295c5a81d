/*
 * Shows a text-and-image AdSense banner through GoogleAdView, kept hidden until a fetch succeeds.
 * Ad passes in whether a network was present and whether the SIM country is China. init builds the
 * view, hides it, sets this object as listener and calls showAds with a spec whose keyword list
 * depends on isChina. Fetch callbacks post to adHandler, which sets the view visible on success
 * and gone on failure.
 */
package com.misavex.android.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.misavex.android.ipmsg.Constant;
import com.google.ads.AdSenseSpec;
import com.google.ads.AdViewListener;
import com.google.ads.GoogleAdView;

public class Google implements AdViewListener {

	private Context context = null;
	
	private GoogleAdView adView = null;
	
	private boolean hasNetwork;
	
	private boolean isChina;
	
	private static final int AD_HANDLER_MESSAGE_SUCCESS = 0;
	
	private static final int AD_HANDLER_MESSAGE_FAILURE = 1;
	
	/**
	 * Bound to the Looper of the constructing thread, so setVisibility runs there even if the ad
	 * library reports from another thread; init must have set adView before a message is handled.
	 */
	private Handler adHandler = new Handler() { 
		@Override 
		public void handleMessage(Message msg) { 
			switch(msg.what) { 
			case AD_HANDLER_MESSAGE_SUCCESS: {
				adView.setVisibility(View.VISIBLE);
				break; 
			} 
			case AD_HANDLER_MESSAGE_FAILURE: {
				adView.setVisibility(View.GONE);
				break; 
			} 
			default: { 
				break; 
			} 
			} 
		} 
	}; 
	
	/**
	 * Construct the Google class.
	 * 
	 * @param context android.content.Context
	 * @param hasNetwork boolean
	 * @param isChina boolean
	 */
	public Google(Context context, boolean hasNetwork, boolean isChina)
	{
		try
		{
			this.context = context;
			
			this.hasNetwork = hasNetwork;
			
			this.isChina = isChina;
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
			adView = new GoogleAdView(context);
			
			// Starting hidden means a failed or unfinished fetch takes no layout space; only
			// onFinishFetchAd can reveal the view.
			adView.setVisibility(View.GONE);
			
			adView.setAdViewListener(this);
			
			AdSenseSpec adSenseSpec = new AdSenseSpec(Constant.Google_ID);
		    adSenseSpec.setCompanyName(Constant.Google_COMPANY);
		    adSenseSpec.setAppName(Constant.Google_APPNAME);
		    // isChina selects the Chinese or the English keyword list from Constant.
		    adSenseSpec.setKeywords(isChina ? Constant.Google_KEYWORDS_CN : Constant.Google_KEYWORDS_EN);
		    adSenseSpec.setChannel(Constant.Google_CHANNEL);
		    adSenseSpec.setAdType(AdSenseSpec.AdType.TEXT_IMAGE);
		    adSenseSpec.setAdTestEnabled(false);
		    
		    adView.showAds(adSenseSpec);
		}
		catch(Exception e)
		{
			android.util.Log.e(Constant.TAG, e.getMessage(), e);
		}
		
		return adView;
	}
	
	@Override
	public void onAdFetchFailure() {
	    android.util.Log.d(Constant.TAG, "onAdFetchFailure");
	    
	    adHandler.sendEmptyMessage(AD_HANDLER_MESSAGE_FAILURE);
	}
	
	@Override
	public void onClickAd() {
	    android.util.Log.d(Constant.TAG, "onClickAd");
	}
	
	@Override
	public void onFinishFetchAd() {
	    android.util.Log.d(Constant.TAG, "onFinishFetchAd");
	    
	    // A finished fetch reveals the view only if Ad saw a network at startup; with hasNetwork
	    // false the view stays gone even after a fetch completes.
	    if(hasNetwork)
		{
			adHandler.sendEmptyMessage(AD_HANDLER_MESSAGE_SUCCESS);
		}
	}
	
	@Override
	public void onStartFetchAd() {
	    android.util.Log.d(Constant.TAG, "onStartFetchAd");
	}
}
