package com.google.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the AdSense view. No ad network can be reached, so showAds starts a fetch and
 * answers "no ad" (onAdFetchFailure) to the listener the project hands it.
 */
public class GoogleAdView extends FrameLayout {

	private AdViewListener adViewListener;

	public GoogleAdView(Context context) {
		super(context);
	}

	public void setAdViewListener(AdViewListener adViewListener) {
		this.adViewListener = adViewListener;
	}

	public void showAds(AdSenseSpec adSenseSpec) {
		if (adViewListener != null) {
			adViewListener.onStartFetchAd();
			adViewListener.onAdFetchFailure();
		}
	}
}
