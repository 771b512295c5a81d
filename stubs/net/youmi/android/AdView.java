package net.youmi.android;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Stand-in for the Youmi banner view. No ad network can be reached, so once a listener is handed
 * in it is told the connection failed ("no ad"), and the empty view takes no room.
 */
public class AdView extends FrameLayout {

	public AdView(Activity activity) {
		super(activity);
	}

	public void setAdListener(AdListener adListener) {
		if (adListener != null) {
			adListener.onConnectFailed(this);
		}
	}
}
