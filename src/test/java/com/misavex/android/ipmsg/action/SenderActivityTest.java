/*
 * Checks the sending screen: a text sent to bob reaches the peer, and the screen toasts and
 * finishes. When the app's socket cannot be used, the screen shows a failure toast instead. setUp
 * fixes the user and host names because the packet header carries them.
 */
package com.misavex.android.ipmsg.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.misavex.android.ipmsg.Peer;
import com.misavex.android.ipmsg.R;

import java.net.DatagramSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import eldetor.constant.GlobalVar;
import eldetor.utils.NetUtil;

@RunWith(RobolectricTestRunner.class)
public class SenderActivityTest {

    private Peer peer;

    @Before
    public void setUp() throws Exception {
        peer = new Peer();
        // Both names appear in the header that sendsTextToOneUser checks.
        GlobalVar.USER_NAME = "android";
        GlobalVar.HOST_NAME = "android";
    }

    @After
    public void tearDown() {
        peer.close();
    }

    /**
     * Opens the screen for bob at the peer's address with the text already typed.
     */
    private SenderActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SenderActivity.class);
        intent.putExtra("user_name", "bob");
        intent.putExtra("user_ip", Peer.IP);
        SenderActivity activity = Robolectric.buildActivity(SenderActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.msgEditText)).setText("hello bob");
        return activity;
    }

    @Test
    public void sendsTextToOneUser() throws Exception {
        SenderActivity activity = open();
        activity.findViewById(R.id.msgButton).performClick();

        // The sent packet must end with the header names, command 288 and the text, closed by NUL.
        String packet = peer.receive(288);
        assertTrue(packet, packet.endsWith(":android:android:288:hello bob\0"));
        assertEquals("Message sent", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedSendShowsFailure() throws Exception {
        // The app's socket is closed and its port is held, so no new socket can be bound.
        DatagramSocket closed = NetUtil.getSocket();
        closed.close();
        SenderActivity activity = open();
        activity.findViewById(R.id.msgButton).performClick();

        // The send fails, so the screen shows this toast instead of "Message sent".
        assertEquals("Sending failed", ShadowToast.getTextOfLatestToast());
    }
}
