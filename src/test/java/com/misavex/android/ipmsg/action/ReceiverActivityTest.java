/*
 * Feeds message packets from the peer to the running app service and checks how the receiving
 * screen handles them. With no screen open, a message waits, counted by hasMessage, and posts a
 * notification whose intent opens the screen. Opening the screen sends an acknowledgement, and
 * Reply opens the sender with the text quoted. With a screen in front, a message starts the
 * receiving screen at once, and Close finishes it. setUp starts the service, and tearDown destroys
 * it before closing the peer.
 */
package com.misavex.android.ipmsg.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ReceiverActivityTest {

    private Peer peer;
    private MainApplication app;
    private ServiceController<ServerService> service;

    @Before
    public void setUp() throws Exception {
        peer = new Peer();
        app = (MainApplication) RuntimeEnvironment.getApplication();
        app.startService();
        service = Robolectric.buildService(ServerService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
        peer.close();
    }

    @Test
    public void messageWaitsWithoutScreenAndNotificationOpensIt() throws Exception {
        // Packet number 200 and command 288 from bob at bobhost; the text holds a newline to check
        // how it is shown and quoted.
        peer.send("1:200:bob:bobhost:288:hello\nthere");
        assertTrue(Peer.await(() -> app.hasMessage() == 1));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits until the notification exists and counts exactly one waiting message.
        assertTrue(Peer.await(() -> shadowOf(manager).getNotification(711152) != null
                && shadowOf(manager).getNotification(711152).number == 1));
        Notification notification = shadowOf(manager).getNotification(711152);
        // The intent saved in the notification's pending intent is the one used to open the
        // screen.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();

        ReceiverActivity activity = Robolectric.buildActivity(ReceiverActivity.class, open).setup().get();
        // Opening the screen takes the message off the waiting count.
        assertEquals(0, app.hasMessage());
        assertTrue(((TextView) activity.findViewById(R.id.fromTextView)).getText().toString().startsWith("From bob (127.0.0.2) at "));
        assertEquals("hello\nthere", ((TextView) activity.findViewById(R.id.msgTextView)).getText().toString());
        // The acknowledgement ends with the received packet number, 200.
        assertTrue(peer.receive(48).endsWith(":48:200\0"));

        activity.findViewById(R.id.sendButton).performClick();
        Intent reply = shadowOf(activity).getNextStartedActivity();
        SenderActivity sender = Robolectric.buildActivity(SenderActivity.class, reply).setup().get();
        // Each line of the message gets ">" in front and ends with a newline.
        assertEquals(">hello\n>there\n", ((EditText) sender.findViewById(R.id.msgEditText)).getText().toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void messageOpensReceiverWhileScreenOpenAndCloseFinishes() throws Exception {
        // Addresses opened from Settings: it starts before Settings stops
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        Robolectric.buildActivity(IPActivity.class).setup();
        // Settings is stopped only after the address screen has started, so a screen stays in
        // front when the message arrives.
        settings.pause().stop();
        peer.send("1:201:bob:bobhost:288:hi");
        // Polls until the message has made the app start an activity instead of waiting.
        assertTrue(Peer.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ReceiverActivity.class.getName(), intent.getComponent().getClassName());

        ReceiverActivity activity = Robolectric.buildActivity(ReceiverActivity.class, intent).setup().get();
        assertEquals("hi", ((TextView) activity.findViewById(R.id.msgTextView)).getText().toString());
        activity.findViewById(R.id.closeButton).performClick();
        assertTrue(activity.isFinishing());
    }
}
