package unnamed;

import android.webkit.WebView;

import java.util.HashMap;

/**
 * Stand-in for the AdMob SDK's (obfuscated) handler of a message from an ad's web view.
 */
public interface i {

	void a(d ad, HashMap<String, String> params, WebView v);
}
