/*
 * Drives file offers end to end under Robolectric, on both the sending and the receiving side. The
 * sending side picks a folder and a file through the chooser result and sends a message whose
 * second NUL-separated part lists them. The app's file server on port 2425 then answers requests
 * made over a raw socket bound to the peer's address. The receiving side goes through the
 * get-files dialog and a folder chooser, and the files are checked on disk and in notifications.
 * setUp builds a fresh temp tree holding docs/a.txt and b.txt for every test, and tearDown closes
 * the peer.
 */
package com.misavex.android.ipmsg.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import com.misavex.android.ipmsg.MainApplication;
import com.misavex.android.ipmsg.Peer;
import com.misavex.android.ipmsg.R;
import com.misavex.android.ipmsg.service.FileObserver;
import com.misavex.android.ipmsg.service.ServerService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import eldetor.daemon.RecvingDaemon;
import eldetor.model.FileLinkList;
import eldetor.model.FileNode;

@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {

    /**
     * Opened before each test and closed in tearDown, so each test gets its own peer.
     */
    private Peer peer;
    /**
     * Folder holding a.txt with "hello world"; offered as the folder entry.
     */
    private File docs;
    /**
     * Plain file b.txt with "bee", a sibling of docs under the same temp root.
     */
    private File file;

    @Before
    public void setUp() throws Exception {
        peer = new Peer();
        // A new temp root per run keeps files from earlier runs out of the offers and out of the
        // received folders.
        File root = Files.createTempDirectory("send").toFile();
        docs = new File(root, "docs");
        docs.mkdir();
        write(new File(docs, "a.txt"), "hello world");
        file = new File(root, "b.txt");
        write(file, "bee");
    }

    @After
    public void tearDown() {
        peer.close();
    }

    /**
     * All test text is ASCII, so FileWriter's default charset gives the same bytes that read
     * decodes as UTF-8.
     */
    private static void write(File file, String text) throws Exception {
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }

    private static String read(File file) throws Exception {
        // Returns null instead of throwing for a missing file, so the await lambdas can poll
        // before the transfer has written it.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : null;
    }

    /** Asks the app's file server, as the peer, for entry i of the offered list. */
    private static String fetch(long packetNo, int command, int i) throws Exception {
        // The local end is bound to Peer.IP on an ephemeral port (0), so the server sees the
        // request coming from the peer's address and not from 127.0.0.1.
        Socket socket = new Socket(InetAddress.getByName("127.0.0.1"), 2425, InetAddress.getByName(Peer.IP), 0);
        OutputStream out = socket.getOutputStream();
        // Header fields: version 1, packet 9, user bob, host bobhost, the command, the offer's
        // packet number in hex, the entry index i and a final 0.
        out.write(("1:9:bob:bobhost:" + command + ":" + Long.toHexString(packetNo) + ":" + i + ":0:").getBytes("UTF-8"));
        out.flush();
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Reads until the server closes the connection, so fetch blocks until the whole reply has
        // been sent.
        for (int b; (b = in.read()) != -1;) bytes.write(b);
        socket.close();
        return bytes.toString("UTF-8");
    }

    @Test
    public void sentMessageCarriesFilesAndFileServerAnswers() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SenderActivity.class);
        intent.putExtra("user_name", "bob");
        intent.putExtra("user_ip", Peer.IP);
        SenderActivity activity = Robolectric.buildActivity(SenderActivity.class, intent).setup().get();
        // The chooser is started for a result; flag "1" is what the sending screen passes.
        activity.findViewById(R.id.fileButton).performClick();
        Intent choose = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("1", choose.getStringExtra("intent_bundle_choose_file_flag"));
        Intent chosen = new Intent();
        chosen.putStringArrayListExtra("intent_bundle_choose_file", new ArrayList<String>(Arrays.asList(file.getPath())));
        chosen.putStringArrayListExtra("intent_bundle_choose_directory", new ArrayList<String>(Arrays.asList(docs.getPath())));
        // One file and one folder come back, and the button then counts them as "1 folders and 1
        // files".
        shadowOf(activity).receiveResult(choose, Activity.RESULT_OK, chosen);
        assertEquals("1 folders and 1 files", ((Button) activity.findViewById(R.id.fileButton)).getText().toString());

        ((android.widget.EditText) activity.findViewById(R.id.msgEditText)).setText("take these");
        activity.findViewById(R.id.msgButton).performClick();
        // The packet is split on NUL: part 0 is the header ending in the text, part 1 is the file
        // list.
        String packet = peer.receive(0x00300320);
        String[] parts = packet.split("\0");
        assertTrue(parts[0].endsWith(":take these"));
        // The packet number is the second colon field of the header, for example "1:<no>:..."
        // gives the field at index 1.
        FileLinkList offered = FileLinkList.createFileLinkList(parts[1], Peer.IP, Long.parseLong(packet.split(":")[1]));
        assertEquals("docs", offered.getFiles().get(0).getFileName());
        // The folder is listed first with kind 2, and the file follows at index 1, which is why
        // the first fetch below asks for entry 1.
        assertEquals(2, offered.getFiles().get(0).getFileKind());
        assertEquals("b.txt", offered.getFiles().get(1).getFileName());

        // Gives the file server time to be listening before the first connection.
        Thread.sleep(200);
        // Asking for entry 1 with this command returns the raw bytes of b.txt.
        assertEquals("bee", fetch(offered.getPacketNo(), 96, 1));
        String folder = fetch(offered.getPacketNo(), 98, 0);
        // The folder reply must name docs, carry a.txt followed by its text, and end with the
        // ":.:0:3:0:" entry; the message shows the whole reply on failure.
        assertTrue(folder, folder.contains(":docs:") && folder.contains(":a.txt:b:1:0:hello world") && folder.endsWith(":.:0:3:0:"));
    }

    /** Ticks shown in the get-files dialog are taken as shown; then the folder is chosen. */
    private static File receive(ReceiverActivity activity, int... untick) throws Exception {
        activity.findViewById(R.id.getFileButton).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Each index clicks that row, toggling its tick; indexes not listed stay ticked.
        for (int i : untick) {
            dialog.getListView().performItemClick(null, i, i);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent choose = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The receiving side opens the chooser with flag "0", unlike the sending side's "1".
        assertEquals("0", choose.getStringExtra("intent_bundle_choose_file_flag"));
        File target = Files.createTempDirectory("receive").toFile();
        Intent chosen = new Intent();
        // No files and exactly one directory: the target folder for the fetch.
        chosen.putStringArrayListExtra("intent_bundle_choose_file", new ArrayList<String>());
        chosen.putStringArrayListExtra("intent_bundle_choose_directory", new ArrayList<String>(Arrays.asList(target.getPath())));
        shadowOf(activity).receiveResult(choose, Activity.RESULT_OK, chosen);
        return target;
    }

    @Test
    public void getFilesFetchesFileAndFolderIntoChosenFolder() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        File other = new File(file.getParentFile(), "c.txt");
        write(other, "sea");
        // built before the service starts, so the answer to its own login has another packet number
        eldetor.model.MsgPack offer = new eldetor.model.MsgPack(new String[] { docs.getPath(), file.getPath(), other.getPath() }, "127.0.0.1", "take these");
        // The app service, the service instance and the file daemon server are all started before
        // the offer is sent, so there is a receiver for it.
        app.startService();
        ServiceController<ServerService> service = Robolectric.buildService(ServerService.class).create();
        new eldetor.daemon.FileDaemonServer().start();
        // The user list is registered as open while the message arrives and removed again once the
        // started activity is seen.
        app.addActivity(UserListActivity.class);
        // The offer goes through the app's own socket to port 2425 on loopback, so the app both
        // sends and receives it.
        new eldetor.message.MsgSender().sendMsg(eldetor.utils.NetUtil.getSocket(), offer, InetAddress.getByName("127.0.0.1"), 2425);
        // Polls until the incoming message has made the app start an activity.
        assertTrue(Peer.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        app.subActivity(UserListActivity.class);

        ReceiverActivity activity = Robolectric.buildActivity(ReceiverActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Button getFiles = (Button) activity.findViewById(R.id.getFileButton);
        // docs counts as the one folder, and b.txt and c.txt as the two files.
        assertEquals("Get 1 folders and 2 files", getFiles.getText().toString());
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // drops the message's own start, which Robolectric lists here too
        }
        // Unticking rows 0 and 2 (docs and c.txt) fetches only b.txt, and the button then counts
        // what is left: 1 folder and 1 file.
        File first = receive(activity, 0, 2);
        assertEquals("Get 1 folders and 1 files", getFiles.getText().toString());
        assertTrue(Peer.await(() -> "bee".equals(read(new File(first, "b.txt")))));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The finished receive posts a notification under this id, with b.txt's name in its
        // ticker.
        assertTrue(Peer.await(() -> shadowOf(manager).getNotification(7111521) != null));
        assertEquals("Received b.txt", shadowOf(manager).getNotification(7111521).tickerText.toString());

        // With no unticks every remaining entry is fetched, so the count drops to zero and the
        // button is disabled.
        File second = receive(activity);
        assertEquals("Get 0 folders and 0 files", getFiles.getText().toString());
        assertFalse(getFiles.isEnabled());
        assertTrue(Peer.await(() -> "sea".equals(read(new File(second, "c.txt")))));
        assertEquals("hello world", read(new File(second, "docs/a.txt")));
        // b.txt was taken off after the first receive, so it is not fetched again.
        assertFalse(new File(second, "b.txt").exists());
        service.destroy();
    }

    @Test
    public void twoReceiveRequestsCloseTogetherBothArrive() throws Exception {
        // Two files of 1 << 22 bytes (4 MiB) each, so each transfer runs long enough for the two
        // to overlap.
        byte[] big = new byte[1 << 22];
        File one = new File(file.getParentFile(), "one.bin");
        File two = new File(file.getParentFile(), "two.bin");
        Files.write(one.toPath(), big);
        Files.write(two.toPath(), big);
        eldetor.model.MsgPack offer = new eldetor.model.MsgPack(new String[] { one.getPath(), two.getPath() }, "127.0.0.1", "take these");
        ServiceController<ServerService> service = Robolectric.buildService(ServerService.class).create();
        new eldetor.daemon.FileDaemonServer().start();
        File target = Files.createTempDirectory("receive").toFile();
        // One broadcast per entry, "0" then "1", sent back to back so the two requests arrive
        // close together.
        for (String no : new String[] { "0", "1" }) {
            Intent intent = new Intent("intent_action_service_receiver_file");
            intent.putExtra("intent_action_service_receiver_file_ip", "127.0.0.1");
            // The file extra is rebuilt by parsing the offer's own bytes, as a received message
            // would be.
            intent.putExtra("intent_action_service_receiver_file_msg", new eldetor.model.MsgPack(offer.getBytes()).getFileExtra());
            intent.putExtra("intent_action_service_receiver_file_package", Long.toString(offer.getNo()));
            intent.putExtra("intent_action_service_receiver_file_directory", target.getPath());
            intent.putStringArrayListExtra("intent_action_service_receiver_file_files", new ArrayList<String>(Arrays.asList(no)));
            RuntimeEnvironment.getApplication().sendBroadcast(intent);
        }
        // Both files must arrive at full length; a lost or cut request leaves one of them short or
        // missing.
        assertTrue(Peer.await(() -> new File(target, "one.bin").length() == big.length && new File(target, "two.bin").length() == big.length));
        service.destroy();
    }

    /**
     * Builds a kind-1 entry with its name, index and declared length for feeding to the daemon
     * directly.
     */
    private static FileNode node(String name, int no, long length) {
        FileNode node = new FileNode();
        node.setFileName(name);
        node.setFileNo(no);
        node.setFileLen(length);
        node.setFileKind(1);
        return node;
    }

    @Test
    public void failedFileShowsItsFailureAndTheNextStartsAfresh() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        RecvingDaemon daemon = new RecvingDaemon(null, null);
        // FileObserver turns the daemon's progress into notifications on the application context.
        daemon.addObserver(new FileObserver(app));
        String dir = Files.createTempDirectory("receive").toString();
        // Only 100 of the declared 1000 bytes arrive, so a.txt fails at 10%.
        daemon.receiveFile(node("a.txt", 0, 1000), dir, new ByteArrayInputStream(new byte[100]));
        // 200 of 1000 bytes gives 20%, which the first assertion expects; carrying over a.txt's
        // 100 bytes would give 30% instead.
        daemon.receiveFile(node("b.txt", 1, 1000), dir, new ByteArrayInputStream(new byte[200]));
        // The target folder does not exist, so c.txt fails before any byte and shows 0% under the
        // next notification id.
        daemon.receiveFile(node("c.txt", 2, 10), dir + "/missing", new ByteArrayInputStream(new byte[0]));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Receiving failed at 20%", shadowOf(manager).getNotification(7111521).tickerText.toString());
        assertEquals("Receiving failed at 0%", shadowOf(manager).getNotification(7111522).tickerText.toString());
    }
}
