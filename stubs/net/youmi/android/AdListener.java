package net.youmi.android;

/**
 * Stand-in for the Youmi SDK's listener, with the callbacks the project implements.
 */
public interface AdListener {

	void onConnectFailed(AdView adView);

	void onReceiveAd(AdView adView);
}
