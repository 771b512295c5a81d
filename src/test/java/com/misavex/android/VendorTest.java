/*
 * Tests HttpService and UpdateUtil against a VendorServer on local port 8425. The "ipmsg" shared
 * preferences are where their results land. setUp stores version "1.0" and user "0" before each
 * test. Each test builds its own server and tearDown stops it. The requests finish later, so
 * results are polled with Peer.await, or waited for with a fixed sleep when the expected outcome
 * is that nothing changes.
 */
package com.misavex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.misavex.android.ipmsg.Peer;
import com.misavex.android.ipmsg.action.UserListActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import vendor.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class VendorTest {

    private static final int PORT = 8425;
    private VendorServer server;
    private SharedPreferences sp;

    @Before
    public void setUp() {
        // Same preference file the app writes, so the test reads what HttpService and UpdateUtil
        // stored.
        sp = RuntimeEnvironment.getApplication().getSharedPreferences("ipmsg", Context.MODE_PRIVATE);
        sp.edit().putString("version", "1.0").putString("user", "0").commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void adChoiceIsStoredAndDeviceRegistersOnceThenReports() throws Exception {
        // The second argument is the ad choice the server answers and the third is the latest
        // version. The fourth must match what the app checks replies against.
        server = new VendorServer(PORT, "admob-youmi", "1.0", "YOUR_SIGNING_SALT");
        HttpService hs = new HttpService(RuntimeEnvironment.getApplication());
        hs.ad();
        hs.user();
        // After ad() and user() both replies are stored: user becomes "1" and ad becomes the
        // server's "admob-youmi".
        assertTrue(Peer.await(() -> "1".equals(sp.getString("user", null)) && "admob-youmi".equals(sp.getString("ad", null))));

        // With user already "1", the second call only reports, so the server counts one report and
        // user stays "1".
        hs.user();
        assertTrue(Peer.await(() -> server.reports == 1));
        assertEquals("1", sp.getString("user", null));
    }

    @Test
    public void wifiAloneOnADeviceWithoutMobileNetworkStillAsks() throws Exception {
        server = new VendorServer(PORT, "youmi", "1.0", "YOUR_SIGNING_SALT");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the mobile network info checks that the ad request is still made with no mobile
        // network present.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        new HttpService(RuntimeEnvironment.getApplication()).ad();
        assertTrue(Peer.await(() -> "youmi".equals(sp.getString("ad", null))));
    }

    @Test
    public void errorPageAndWrongSignatureAreNotStored() throws Exception {
        // Replies signed with a different value than the app expects are rejected, so user stays
        // "0" after the wait.
        server = new VendorServer(PORT, "admob", "1.0", "another salt");
        new HttpService(RuntimeEnvironment.getApplication()).user();
        Thread.sleep(1000);
        assertEquals("0", sp.getString("user", null));
        // The server is stopped here so the forged server can bind the same port.
        server.stop();

        HttpServer forged = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        forged.createContext("/user", exchange -> {
            // A reply in the accepted form but with a check value the app does not accept, so
            // nothing is stored.
            byte[] reply = "ok|7|0123456789abcdef0123456789abcdef".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        forged.start();
        try {
            new HttpService(RuntimeEnvironment.getApplication()).user();
            Thread.sleep(1000);
            assertEquals("0", sp.getString("user", null));
        } finally {
            forged.stop(0);
        }
    }

    @Test
    public void updateCheckOffersMarketOnceADayWithWebPageFallback() throws Exception {
        // Version "2.0" is newer than the stored "1.0", so the update check started in
        // UserListActivity's onCreate shows a dialog.
        server = new VendorServer(PORT, "admob", "2.0", "YOUR_SIGNING_SALT");
        UserListActivity activity = Robolectric.buildActivity(UserListActivity.class).setup().get();
        assertTrue(Peer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New version 2.0", shadowOf(dialog).getTitle().toString());
        // The day of the check is stored as yyyyMMdd, which stops further server checks on the
        // same day, as the last assert shows.
        assertEquals(Util.date2String(new Date(), "yyyyMMdd"), sp.getString("update", null));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button first tries the market URI for the package.
        assertEquals("market://details?id=com.misavex.android.ipmsg", shadowOf(activity).getNextStartedActivity().getDataString());

        // no market app, a browser only
        shadowOf(activity.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("browser", "browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        // Message 0 carrying "2.0" shows the dialog again directly, without a new request.
        UpdateUtil.handler(activity).obtainMessage(0, "2.0").sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://www.vendor.example/ipmsg/index.htm", shadowOf(activity).getNextStartedActivity().getDataString());

        // A second check on the same day must not reach the server, so updates stays 1 after the
        // wait.
        UpdateUtil.execute(activity, UpdateUtil.handler(activity));
        Thread.sleep(500);
        assertEquals(1, server.updates);
    }
}
