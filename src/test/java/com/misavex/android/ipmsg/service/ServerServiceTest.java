package com.misavex.android.ipmsg.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.misavex.android.ipmsg.Peer;

import java.net.InetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWifiInfo;

import eldetor.constant.GlobalVar;

@RunWith(RobolectricTestRunner.class)
public class ServerServiceTest {

    private Peer peer;

    @Before
    public void setUp() throws Exception {
        // The peer is opened before each test builds the service, so it is already listening when
        // the service sends its first packet.
        peer = new Peer();
    }

    @After
    public void tearDown() {
        peer.close();
    }

    @Test
    public void announcesAnswersAcknowledgesAndSignsOff() throws Exception {
        ServiceController<ServerService> service = Robolectric.buildService(ServerService.class).create();
        // create() alone is enough for the service to send a command-1 packet with "android" as
        // user, host and extra.
        assertTrue(peer.receive(1).contains(":android:android:1:android"));

        // Command 1 from bob carries his name, then a zero byte, then the group "lab".
        peer.send("1:100:bob:bobhost:1:bob\0lab\0");
        // The reply uses command 3, with the service's own name as extra and a closing zero byte.
        assertTrue(peer.receive(3).endsWith(":3:android\0"));
        // The user table is filled off the test thread, so the test polls instead of checking at
        // once.
        assertTrue(Peer.await(() -> GlobalVar.getUser(Peer.IP) != null));
        assertEquals("bob", GlobalVar.getUser(Peer.IP).getName());

        // 288 is 0x120: mode 0x20 with option 0x100. The reply uses command 33 (0x21) and quotes
        // packet number 101.
        peer.send("1:101:bob:bobhost:288:hello");
        assertTrue(peer.receive(33).endsWith(":33:101\0"));
        // Command 48 (0x30) refers to packet 101. The reply uses command 50 (0x32) and quotes this
        // packet, 102.
        peer.send("1:102:bob:bobhost:48:101");
        assertTrue(peer.receive(50).endsWith(":50:102\0"));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 711152 is posted asynchronously, so the test waits until it exists before
        // reading its text.
        assertTrue(Peer.await(() -> shadowOf(manager).getNotification(711152) != null));
        Notification notification = shadowOf(manager).getNotification(711152);
        assertEquals("2 users online, 0 new messages", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        service.get().sendBroadcast(new Intent("intent_action_service_userlist_update"));
        // Idling the main looper delivers the broadcast. The command-1 packet that follows is read
        // and dropped so that it does not reach later receive calls.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        peer.receive(1);

        // Command 2 from bob's address should remove him from the table.
        peer.send("1:103:bob:bobhost:2:bob");
        assertTrue(Peer.await(() -> GlobalVar.getUser(Peer.IP) == null));

        service.destroy();
        // Destroying the service should send a command-2 packet.
        peer.receive(2);
    }

    @Test
    public void wifiLossLeavesAndClearsUsers() throws Exception {
        ServiceController<ServerService> service = Robolectric.buildService(ServerService.class).create();
        // Discards the service's opening command-1 packet.
        peer.receive(1);
        // Adds bob directly so there is a user for the Wi-Fi loss to clear.
        GlobalVar.addUser(Peer.IP, "bob", "", "bobhost");
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("0.0.0.0"));
        shadowOf(wifi).setConnectionInfo(info);

        service.get().sendBroadcast(new Intent("intent_action_service_wifilock"));
        assertTrue(Peer.await(() -> GlobalVar.getUserList().isEmpty()));
        peer.receive(2);
        assertEquals("0.0.0.0", com.misavex.android.ipmsg.MainApplication.IP);
        service.destroy();
    }
}
