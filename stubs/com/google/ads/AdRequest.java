package com.google.ads;

/**
 * Stand-in for the AdMob SDK's request; it only carries the testing flag.
 */
public class AdRequest {

	public enum ErrorCode { INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR }

	private boolean testing;

	public void setTesting(boolean testing) {
		this.testing = testing;
	}
}
