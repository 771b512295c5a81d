package eldetor.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FileLinkListTest {

    @Test
    public void exportedListParsesBackWithHexFields() {
        FileLinkList list = new FileLinkList();
        FileNode folder = new FileNode();
        folder.setFileNo(0);
        folder.setFileName("/sdcard/docs");
        folder.setFileLen(4096);
        folder.setFileKind(2);
        FileNode file = new FileNode();
        file.setFileNo(1);
        file.setFileName("/sdcard/b.txt");
        file.setFileLen(300);
        file.setFileKind(1);
        list.getFiles().add(folder);
        list.getFiles().add(file);
        assertEquals("0:docs:1000:0:2:\u00071:b.txt:12c:0:1:\u0007", list.exportPacket());

        FileLinkList back = FileLinkList.createFileLinkList(list.exportPacket(), "10.0.0.1", 77L);
        assertEquals(77L, back.getPacketNo());
        assertEquals(2, back.getFiles().size());
        assertEquals("docs", back.getFiles().get(0).getFileName());
        assertEquals(2, back.getFiles().get(0).getFileKind());
        assertEquals(1, back.getFiles().get(1).getFileNo());
        assertEquals(300L, back.getFiles().get(1).getFileLen());
        assertEquals(0, FileLinkList.createFileLinkList("", "10.0.0.1", 1L).getFiles().size());
    }

    @Test
    public void nodeRulesForKindLengthNameAndTransfer() {
        FileNode node = new FileNode();
        assertTrue(node.setFileKind("101"));
        assertEquals(1, node.getFileKind());
        assertFalse(node.setFileKind("zz"));
        assertFalse(node.setFileLen("zz"));
        assertFalse(node.setFileNo("zz"));
        node.setFileName(new String(new char[250]).replace('\0', 'n'));
        assertEquals(200, node.getFileName().length());

        FileLinkList list = new FileLinkList();
        list.getFiles().add(node);
        assertFalse(list.isTransfered());
        node.setIsTransfered(true);
        assertTrue(list.isTransfered());
    }
}
