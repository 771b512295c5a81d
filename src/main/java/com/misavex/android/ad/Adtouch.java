/*
 * Shows an embedded-SDK banner that becomes visible only after an ad arrives. The constructor
 * initialises the SDK's AdManager with the activity and registers this object as listener. init
 * then creates the AdView with a random numeric id and a full-width layout. The SDK's receiveAd
 * and failedReceiveAd callbacks post a message to adHandler, which sets the view visible or gone.
 */
package com.misavex.android.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.misavex.android.ipmsg.Constant;
import com.energysource.szj.embeded.AdListener;
import com.energysource.szj.embeded.AdManager;
import com.energysource.szj.embeded.AdView;

import java.util.Random;

public class Adtouch implements AdListener {

	private Context context = null;
	
	private AdView adView = null;
	
	private static final int AD_HANDLER_MESSAGE_SUCCESS = 0;
	
	private static final int AD_HANDLER_MESSAGE_FAILURE = 1;
	
	/**
	 * A no-argument Handler binds to the Looper of the thread that creates this object, so
	 * visibility changes run on that thread whichever thread the SDK calls back on. It uses the
	 * adView field rather than the callback argument, so init must have run before any callback
	 * arrives.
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
	 * Construct the Adtouch class.
	 * 
	 * @param context android.content.Context
	 */
	public Adtouch(Context context)
	{
		try
		{
			this.context = context;
			
			AdManager.initAd((Activity)this.context, "");
			
			AdManager.setAdListener(this);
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
			// nextInt(9999999) yields a value from 0 to 9999998, so two instances can receive the
			// same id.
			adView = new AdView(context, new Random().nextInt(9999999));
			
			// A FILL_PARENT width with a WRAP_CONTENT height makes the banner span its parent
			// while taking only its own height.
			ViewGroup.LayoutParams layoutParams = 
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			adView.setLayoutParams(layoutParams);
		}
		catch(Exception e)
		{
			android.util.Log.e(Constant.TAG, e.getMessage(), e);
		}
		
		return adView;
	}
	
	@Override
	public void failedReceiveAd(AdView adView) {
	    android.util.Log.d(Constant.TAG, "failedReceiveAd");
	    
	    adHandler.sendEmptyMessage(AD_HANDLER_MESSAGE_FAILURE);
	}
	
	@Override
	public void receiveAd(AdView adView) {
	    android.util.Log.d(Constant.TAG, "receiveAd");
	    
	    adHandler.sendEmptyMessage(AD_HANDLER_MESSAGE_SUCCESS);
	}
}
