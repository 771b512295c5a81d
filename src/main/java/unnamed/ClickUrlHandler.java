/*
 * Handles a click message from a WebView, reading its URL from parameter u and logging and
 * returning when it is absent.
 */
package unnamed;

import android.net.Uri;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Locale;

public final class ClickUrlHandler implements i {

  @Override
  public final void a(d ad, HashMap<String, String> params, WebView v) {
    String url = params.get("u");
    if (url == null) {
      com.google.ads.util.a.e("Could not get URL from click gmsg.");
      return;
    }
    f listener = ad.l();
    if (listener != null) {
      Uri uri = Uri.parse(url);
      String host = uri.getHost();
      if ((host != null) && (host.toLowerCase(Locale.US).endsWith(""))) {
        String path = uri.getPath();
        // second and third path segments, when present
        String adPath = null;
        if (path != null) {
          String[] paths = path.split("/");
          // For path /a/b/c/d, split gives "", a, b, c, d, so adPath is b/c; /x/y yields only
          // three parts and null is passed.
          if (paths.length >= 4) {
            adPath = paths[2] + "/" + paths[3];
          }
        }
        listener.b(adPath);
      }
    }
    // Runs whether or not a listener exists, and gets the application context rather than the
    // view's own.
    w clickTask = new w(url, v.getContext().getApplicationContext());
    new Thread(clickTask).start();
  }
}
