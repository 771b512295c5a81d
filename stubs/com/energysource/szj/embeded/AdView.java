package com.energysource.szj.embeded;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the AdTouch banner view. No ad network can be reached, so each new view answers
 * "no ad" (failedReceiveAd) to the listener set on AdManager, and the empty view takes no room.
 */
public class AdView extends FrameLayout {

	public AdView(Context context, int id) {
		super(context);
		setId(id);
		if (AdManager.adListener != null) {
			AdManager.adListener.failedReceiveAd(this);
		}
	}
}
