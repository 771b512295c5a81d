/*
 * Picks one ad network banner for the host activity and returns it as a View that can be added to
 * a layout. init reads the network state, the SIM country and the OS release, then reads the "ad"
 * preference, which may hold two choices separated by a hyphen. It builds the matching Google,
 * Admob, Youmi or Adtouch wrapper, and that wrapper's own init supplies the view. A "pay" value, a
 * wrapper returning null, or any exception all end in a hidden placeholder view.
 */
package com.misavex.android.ad;

import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.View;

import com.misavex.android.HttpService;
import com.misavex.android.Util;
import com.misavex.android.ipmsg.Constant;

public class Ad {

	private android.content.Context context = null;
	
	private View adView = null;
	
	/**
	 * Only the wrapper chosen by init is assigned; the other three stay null.
	 */
	private Google google = null;
	
	private Admob admob = null;
	
	private Youmi youmi = null;
	
	private Adtouch adtouch = null;
	
	/**
	 * Construct the Ad class.
	 * 
	 * @param context android.content.Context
	 */
	public Ad(android.content.Context context)
	{
		this.context = context;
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
			// Initialize network.
			HttpService hs = new HttpService(context);
			
			boolean hasNetwork = hs.network();
			
			// Initialize country.
			boolean isChina = false;
			
			TelephonyManager telephonyManager = 
				(TelephonyManager)context.getSystemService(android.content.Context.TELEPHONY_SERVICE);
			
			// The comparison below is case-sensitive, so only the exact lowercase code "cn" sets
			// isChina.
			String country = Util.stringBlank(telephonyManager.getSimCountryIso());
			
			if(country.equals("cn"))
				isChina = true;
			
			// Initialize SDK.
			String sdk = android.os.Build.VERSION.RELEASE;
			
			System.out.println("sdk:" + sdk);
			
			// Initialize ad.
			SharedPreferences shared = context.getSharedPreferences(Constant.PREFS, android.content.Context.MODE_PRIVATE);

			// An empty or missing value matches none of the names below and so falls to the Admob
			// default.
			String ad = shared.getString(Constant.PREFS_AD, "");
	    	
			// "a-b": a outside China, b in China
			int pos = ad.indexOf("-");
			
			if(pos != -1)
			{
				// Example: "admob-youmi" gives admob outside China and youmi in China. With
				// "google-", split drops the trailing empty string and leaves one element, so a
				// China device reads ads[1] out of bounds, lands in the catch and gets the hidden
				// placeholder.
				String ads[] = ad.split("-");
				
				if(isChina) ad = ads[1];
				else ad = ads[0];
			}
			
	    	if(ad.equals("pay"))
	    	{
	    		adView = null;
	    	}
	    	else
	    	{
	    		// google
	    		if(ad.equals("google"))
	    		{
	    			google = new Google(context, hasNetwork, isChina);
	    			adView = google.init();
	    		}
	    		// admob
	    		else if(ad.equals("admob"))
	    		{
	    			admob = new Admob(context);
	    			adView = admob.init();
	    		}
	    		// youmi
	    		else if(ad.equals("youmi"))
	    		{
	    			youmi = new Youmi(context);
	    			adView = youmi.init();
	    		}
	    		// adtouch
	    		else if(ad.equals("adtouch"))
	    		{
	    			// Android 1.5 or 1.6 falls back to youmi
	    			if(!sdk.equals("1.5") && !sdk.equals("1.6"))
	    			{
	    				adtouch = new Adtouch(context);
	    				adView = adtouch.init();
	    			}
	    			else
	    			{
	    				youmi = new Youmi(context);
		    			adView = youmi.init();
	    			}
	    		}
	    		// admob(default)
	    		else
	    		{
	    			admob = new Admob(context);
	    			adView = admob.init();
	    		}
	    	}
		}
		catch(Exception e)
		{
			// Any failure here, including one thrown by a wrapper constructor, is only logged; the
			// finally block below still supplies a view.
			android.util.Log.e(Constant.TAG, e.getMessage(), e);
		}
		finally
		{
			// Runs after any exception too, so callers never get null. View.GONE keeps the
			// placeholder from taking layout space.
			if(adView == null)
			{
				adView = new View(context);
				adView.setVisibility(View.GONE);
			}
		}
		
		return adView;
	}
}
