package com.google.ads;

/**
 * Stand-in for the AdMob SDK's ad type; see AdView.
 */
public interface Ad {
}
