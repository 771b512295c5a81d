/*
 * Starts the console program eldetor.Test over loopback and checks that it sees itself as a user,
 * offers two files in one packet and serves the contents of file "aa" over TCP. Statics changed
 * here and the shared NetUtil socket are reset after the test.
 */
package eldetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.Socket;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

import eldetor.constant.GlobalConstant;
import eldetor.constant.GlobalVar;
import eldetor.utils.NetUtil;

public class HarnessTest {

    private final File aa = new File("aa");

    @After
    public void tearDown() {
        aa.delete();
        NetUtil.getSocket().close();
        // Clears users so that later tests do not see 127.0.0.1.
        GlobalVar.clearUsers();
    }

    @Test
    public void testMainLogsInOffersFilesAndServesThem() throws Exception {
        FileWriter writer = new FileWriter(aa);
        writer.write("aa data");
        writer.close();
        // a port of its own, away from the app's tests
        GlobalConstant.IPMSG_DEFAULT_PORT = 2435;
        System.setProperty("ipmsg.peer", "127.0.0.1");
        // Both addresses point at loopback, so the program's packets come back to itself.
        System.setProperty("ipmsg.broadcast", "127.0.0.1");

        eldetor.Test.main(new String[0]);

        // Waits up to 100 times 50 ms, which is five seconds, for the user to appear.
        for (int i = 0; i < 100 && GlobalVar.getUser("127.0.0.1") == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(GlobalVar.getUser("127.0.0.1"));
        Vector<String> lists = GlobalVar.exportPacketNo();
        assertEquals(1, lists.size());
        assertEquals(2, GlobalVar.getFileList(Long.parseLong(lists.get(0))).getFiles().size());

        Thread.sleep(200);
        Socket socket = new Socket("127.0.0.1", 2435);
        // Command 96 is 0x60. The extra gives the offer's packet number in hex, then file 0 and
        // offset 0.
        socket.getOutputStream().write(("1:1:peer:peer:96:" + Long.toHexString(Long.parseLong(lists.get(0))) + ":0:0:").getBytes("UTF-8"));
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Reads until the server closes the connection, so the bytes must equal the file contents
        // exactly.
        for (int b; (b = in.read()) != -1;) bytes.write(b);
        socket.close();
        assertEquals("aa data", bytes.toString("UTF-8"));
    }
}
