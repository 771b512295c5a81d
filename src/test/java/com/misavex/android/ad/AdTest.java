/*
 * Tests which ad view Ad.init returns for each stored "ad" choice and SIM country, and how the
 * click handler passes on the ad path. init stores the choice, builds Ad on a plain activity and
 * idles the main looper so posted work has run before the checks.
 */
package com.misavex.android.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;

import com.misavex.android.ipmsg.Peer;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import unnamed.ClickUrlHandler;
import unnamed.d;

@RunWith(RobolectricTestRunner.class)
public class AdTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private View init(String choice) {
        activity.getSharedPreferences("ipmsg", 0).edit().putString("ad", choice).commit();
        View view = new Ad(activity).init();
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void providerFollowsStoredChoiceAndSimCountry() {
        // Some choices return a view already hidden: google, adtouch and pay. For pay the view is
        // a bare View.
        View google = init("google");
        assertTrue(google instanceof com.google.ads.GoogleAdView);
        assertEquals(View.GONE, google.getVisibility());
        assertTrue(init("admob") instanceof com.google.ads.AdView);
        assertTrue(init("youmi") instanceof net.youmi.android.AdView);
        View adtouch = init("adtouch");
        assertTrue(adtouch instanceof com.energysource.szj.embeded.AdView);
        assertEquals(View.GONE, adtouch.getVisibility());
        // An unknown choice falls back to the same view class as "admob".
        assertTrue(init("unknown") instanceof com.google.ads.AdView);
        View pay = init("pay");
        assertEquals(View.class, pay.getClass());
        assertEquals(View.GONE, pay.getVisibility());

        // "admob-youmi" depends on the SIM country. Without "cn" it gives the admob view, and with
        // "cn" the youmi view.
        assertTrue(init("admob-youmi") instanceof com.google.ads.AdView);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("cn");
        assertTrue(init("admob-youmi") instanceof net.youmi.android.AdView);
    }

    @Test
    public void clickHandlerPassesPathAndStartsClickTask() throws Exception {
        // An array lets the lambda write the path, since a captured local must be effectively
        // final.
        final String[] path = { "none" };
        d ad = new d(adPath -> path[0] = adPath);
        HashMap<String, String> params = new HashMap<String, String>();
        // Without a "u" parameter the callback is never called, so path stays "none" and only
        // "Could not get URL" is logged.
        new ClickUrlHandler().a(ad, params, new WebView(activity));
        assertEquals("none", path[0]);
        assertTrue(ShadowLog.getLogsForTag("Ads").get(0).msg.contains("Could not get URL"));

        // Path segments two and three of the URL, "seg2/seg3", reach the callback. The click task
        // then adds a second "Ads" log line, which is awaited.
        params.put("u", "http://ads.example/c/seg2/seg3/x");
        new ClickUrlHandler().a(ad, params, new WebView(activity));
        assertEquals("seg2/seg3", path[0]);
        assertTrue(Peer.await(() -> ShadowLog.getLogsForTag("Ads").size() == 2));

        // A URL with too few segments gives the callback null.
        params.put("u", "http://ads.example/short");
        new ClickUrlHandler().a(ad, params, new WebView(activity));
        assertNull(path[0]);
    }
}
