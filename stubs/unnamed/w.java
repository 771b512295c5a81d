package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AdMob SDK's (obfuscated) click task. The ad server cannot be reached, so it
 * only logs the click URL it was given.
 */
public class w implements Runnable {

	private final String url;

	public w(String url, Context context) {
		this.url = url;
	}

	@Override
	public void run() {
		Log.d("Ads", "click " + url);
	}
}
