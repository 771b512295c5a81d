/*
 * Checks that FileAction.receiveFile takes only a file's declared length from a stream that
 * several files share.
 */
package eldetor.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import eldetor.model.FileLinkList;
import eldetor.model.FileNode;

public class FileActionTest {

    @Test
    public void receivedFileEndsAtItsLengthAndLeavesTheRestOnTheStream() throws Exception {
        FileLinkList list = new FileLinkList();
        for (String name : new String[] { "a.txt", "e.txt" }) {
            FileNode node = new FileNode();
            node.setFileName(name);
            // a.txt is given 5 bytes and e.txt 0 bytes.
            node.setFileLen(name.equals("a.txt") ? 5 : 0);
            list.getFiles().add(node);
        }
        File dir = Files.createTempDirectory("receive").toFile();
        ByteArrayInputStream input = new ByteArrayInputStream("hellomore".getBytes("UTF-8"));
        FileAction action = new FileAction();
        // The first call takes "hello". The second call reads nothing for the empty file.
        action.receiveFile(list, 0, dir.getPath(), input);
        action.receiveFile(list, 1, dir.getPath(), input);
        assertArrayEquals("hello".getBytes("UTF-8"), Files.readAllBytes(new File(dir, "a.txt").toPath()));
        assertEquals(0, new File(dir, "e.txt").length());
        // "more" (4 bytes) must still be unread after both calls.
        assertEquals(4, input.available());
    }
}
