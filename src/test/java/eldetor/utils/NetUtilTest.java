/*
 * Checks that NetUtil.readDelimiter returns the fields of a socket stream one at a time, each
 * without its ':' separator.
 */
package eldetor.utils;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import eldetor.constant.GlobalVar;

public class NetUtilTest {

    @Test
    public void fieldsAreReadOneAfterAnother() throws Exception {
        GlobalVar.CHARACTER_ENCODING = "UTF-8";
        // Port 0 lets the system pick a free loopback port.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Socket socket = new Socket("127.0.0.1", server.getLocalPort());
        // A two-second timeout makes a read that wants more data fail instead of hanging the test.
        socket.setSoTimeout(2000);
        Socket peer = server.accept();
        OutputStream out = peer.getOutputStream();
        out.write("1:9:bob:".getBytes("UTF-8"));
        out.flush();
        // The three calls must return "1", "9" and "bob" in order from the single write
        // "1:9:bob:".
        assertEquals("1", NetUtil.readDelimiter(socket, 100));
        assertEquals("9", NetUtil.readDelimiter(socket, 100));
        assertEquals("bob", NetUtil.readDelimiter(socket, 100));
        peer.close();
        socket.close();
        server.close();
    }
}
