/*
 * Drives the address screen through its add dialog, which has four part fields. Bad input is
 * refused with a toast. Accepted addresses are saved in the "ipmsg" preferences under "ip", joined
 * by "|", and copied to GlobalVar.IPS. A row is deleted only after a confirm dialog. One test also
 * checks that finishing the screen sends an announcement packet to the saved address the peer
 * listens on. setUp clears MainApplication.IPS so each test starts with no addresses.
 */
package com.misavex.android.ipmsg.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.misavex.android.ipmsg.MainApplication;
import com.misavex.android.ipmsg.Peer;
import com.misavex.android.ipmsg.R;
import com.misavex.android.ipmsg.service.ServerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import eldetor.constant.GlobalVar;

@RunWith(RobolectricTestRunner.class)
public class IPActivityTest {

    private Peer peer;
    private IPActivity activity;

    @Before
    public void setUp() throws Exception {
        peer = new Peer();
        MainApplication.IPS = "";
        activity = Robolectric.buildActivity(IPActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        peer.close();
    }

    /**
     * Opens the add dialog, fills the four fields in order, confirms, and then idles the main
     * looper so posted work runs before the asserts.
     */
    private void add(String... parts) {
        activity.findViewById(R.id.addIPButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        int[] ids = { R.id.ip1Text, R.id.ip2Text, R.id.ip3Text, R.id.ip4Text };
        for (int i = 0; i < 4; i++) {
            ((EditText) dialog.findViewById(ids[i])).setText(parts[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String saved() {
        return activity.getSharedPreferences("ipmsg", 0).getString("ip", "");
    }

    @Test
    public void addsSavedAddressOnceAndAnnouncesToIt() throws Exception {
        ServiceController<ServerService> service = Robolectric.buildService(ServerService.class).create();
        add("127", "0", "0", "2");
        // The same address again is not stored twice, so the saved list still holds it once.
        add("127", "0", "0", "2");
        add("10", "1", "2", "3");
        assertEquals("127.0.0.2|10.1.2.3", saved());
        assertEquals("127.0.0.2|10.1.2.3", GlobalVar.IPS);
        ListView list = activity.getListView();
        assertEquals(2, list.getAdapter().getCount());

        // The list is narrowed to the peer's address before finishing, so the announcement goes
        // only there.
        GlobalVar.IPS = "127.0.0.2";
        activity.finish();
        shadowOf(Looper.getMainLooper()).idle();
        // The announcement carries the default user and host names, both "android".
        assertTrue(peer.receive(1).contains(":android:android:1:android"));
        service.destroy();
    }

    @Test
    public void refusesBadPartsAndDeletesAfterConfirm() {
        // A first part of 0 is refused; the toast states the allowed ranges.
        add("0", "1", "2", "3");
        assertEquals("Each part must be a number from 0 to 255, the first from 1.", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // 256 is out of range and is refused with a second toast.
        add("10", "256", "2", "3");
        assertEquals(1, ShadowToast.shownToastCount());
        // An empty part is refused too, and nothing has been saved.
        add("10", "", "2", "3");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("", saved());

        add("10", "1", "2", "3");
        add("10", "1", "2", "4");
        activity.getListView().performItemClick(null, 0, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this address?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10.1.2.4", saved());
        assertEquals("10.1.2.4", GlobalVar.IPS);
        assertEquals(1, activity.getListView().getAdapter().getCount());
    }
}
