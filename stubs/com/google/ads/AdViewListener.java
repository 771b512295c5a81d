package com.google.ads;

/**
 * Stand-in for the AdSense view listener, with the callbacks the project implements.
 */
public interface AdViewListener {

	void onAdFetchFailure();

	void onClickAd();

	void onFinishFetchAd();

	void onStartFetchAd();
}
