package com.energysource.szj.embeded;

/**
 * Stand-in for the AdTouch SDK's listener, with the callbacks the project implements.
 */
public interface AdListener {

	void failedReceiveAd(AdView adView);

	void receiveAd(AdView adView);
}
