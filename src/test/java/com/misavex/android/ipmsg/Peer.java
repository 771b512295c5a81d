package com.misavex.android.ipmsg;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

import eldetor.constant.GlobalConstant;
import eldetor.constant.GlobalVar;
import eldetor.model.ProcessedPackList;
import eldetor.utils.NetUtil;

/**
 * Test helper: the app's UDP socket on 127.0.0.1 and a peer on 127.0.0.2, both on the app's port,
 * so that what the app sends to the peer's address reaches the peer.
 */
public class Peer {

    public static final String IP = "127.0.0.2";

    private final DatagramSocket app;
    private final DatagramSocket peer;

    public Peer() throws Exception {
        // Static settings are reset because earlier tests in the same JVM may have changed them.
        GlobalConstant.IPMSG_DEFAULT_PORT = 2425;
        GlobalVar.CHARACTER_ENCODING = "UTF-8";
        MainApplication.NAME = "android";
        MainApplication.PORT = "2425";
        MainApplication.CHARSET = "UTF-8";
        MainApplication.IP = "127.0.0.1";
        MainApplication.IPS = IP;
        // No activity counts as open at the start.
        java.util.Arrays.fill(MainApplication.ACTIVITY, false);
        // Created unbound so that bind can be retried below.
        app = new DatagramSocket(null);
        // Up to 51 tries, 100 ms apart, or about five seconds, while an earlier socket may still
        // hold the port.
        for (int i = 0; !app.isBound(); i++) {
            closeAppSocket();
            try {
                app.bind(new InetSocketAddress("127.0.0.1", 2425));
            } catch (java.net.BindException e) {
                if (i == 50) throw e;
                Thread.sleep(100);
            }
        }
        NetUtil.setSocket(app);
        peer = new DatagramSocket(new InetSocketAddress(IP, 2425));
        // packs an earlier service's daemons handled after it stopped would be taken first
        ProcessedPackList.getProcessedPackList().clear();
        peer.setSoTimeout(5000);
    }

    public void send(String packet) throws Exception {
        byte[] bytes = packet.getBytes("UTF-8");
        peer.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName("127.0.0.1"), 2425));
    }

    /** The next packet whose command field is the given one, as text. */
    public String receive(int command) throws Exception {
        while (true) {
            // Packets longer than 1500 bytes are cut to 1500.
            DatagramPacket packet = new DatagramPacket(new byte[1500], 1500);
            peer.receive(packet);
            String text = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
            // Field 4 of the colon-separated text is the command. Other packets are dropped, and
            // the 5 s timeout ends the wait with an exception.
            if (Integer.parseInt(text.split(":")[4]) == command) return text;
        }
    }

    /** Runs the main looper until the condition holds, for five seconds at most. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        // 100 rounds of 50 ms give five seconds at most.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return condition.call();
    }

    /** A daemon thread of an earlier service may have opened a new socket on the port. */
    private static void closeAppSocket() {
        DatagramSocket socket = NetUtil.getSocket();
        if (socket != null) socket.close();
    }

    public void close() {
        peer.close();
        app.close();
        closeAppSocket();
        // Clears the users so peers do not carry over into the next test.
        GlobalVar.clearUsers();
    }
}
