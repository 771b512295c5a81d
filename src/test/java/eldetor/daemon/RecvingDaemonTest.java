/*
 * Feeds RecvingDaemon a folder transfer as one byte stream and checks that the file inside the
 * folder is written. The stream is given both whole and one byte per read, and with and without
 * the trailing attribute field in each header.
 */
package eldetor.daemon;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

import eldetor.constant.GlobalVar;
import eldetor.model.FileLinkList;
import eldetor.model.FileNode;
import eldetor.utils.IPMSGUtil;

public class RecvingDaemonTest {

    private static String header(String fields) throws Exception {
        // Prefixes the header's total length as 8 hex digits. For ":docs:0:2:0:", 12 bytes plus 8
        // gives 20, so the header is "00000014:docs:0:2:0:".
        return IPMSGUtil.dec2Hex(fields.getBytes("UTF-8").length + 8) + fields;
    }

    /** Receives the offered folder from the stream, which hands over one byte per read when split. */
    private static File receive(String stream, boolean split) throws Exception {
        // These GlobalVar statics are shared with other tests, so they are set again before each
        // receive.
        GlobalVar.CHARACTER_ENCODING = "UTF-8";
        GlobalVar.FILE_PATH_DELIMITER = File.separator;
        GlobalVar.USER_NAME = GlobalVar.HOST_NAME = "android";
        FileLinkList list = new FileLinkList();
        FileNode folder = new FileNode();
        folder.setFileName("docs");
        // Kind 2 marks the offered entry as a folder.
        folder.setFileKind(2);
        list.getFiles().add(folder);
        File dir = Files.createTempDirectory("receive").toFile();
        RecvingDaemon daemon = new RecvingDaemon(list, dir.getPath());
        daemon.setInput(new DataInputStream(new FilterInputStream(new ByteArrayInputStream(stream.getBytes("UTF-8"))) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // With split, each read returns at most one byte. Headers and file bodies must
                // then be gathered across many reads.
                return super.read(b, off, split ? Math.min(len, 1) : len);
            }
        }));
        // Whatever the daemon writes back is discarded.
        daemon.setOutput(new DataOutputStream(new ByteArrayOutputStream()));
        daemon.receive();
        return new File(dir, "docs/a.txt");
    }

    @Test
    public void folderHeadersSplitOrWithoutAttributesAreRead() throws Exception {
        // The folder header is followed by a 5-byte file of kind 1 and its body "hello". A kind-3
        // header named "." comes last.
        File split = receive(header(":docs:0:2:0:") + header(":a.txt:5:1:0:") + "hello" + header(":.:0:3:0:"), true);
        assertEquals("hello", new String(Files.readAllBytes(split.toPath()), "UTF-8"));
        File plain = receive(header(":docs:0:2:") + header(":a.txt:5:1:") + "hello" + header(":.:0:3:"), false);
        assertEquals("hello", new String(Files.readAllBytes(plain.toPath()), "UTF-8"));
    }
}
