package eldetor.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

import eldetor.constant.GlobalVar;
import eldetor.utils.IPMSGUtil;

public class MsgPackTest {

    @BeforeClass
    public static void encoding() {
        GlobalVar.CHARACTER_ENCODING = "UTF-8";
    }

    @Test
    public void packsFieldsTextAndGroupAroundZeroBytes() throws Exception {
        MsgPack pack = new MsgPack(1L, 42L, "bob", "bobhost", 1, "bob", "lab", null);
        assertEquals("1:42:bob:bobhost:1:bob\0lab\0", new String(pack.getBytes(), "UTF-8"));

        MsgPack back = new MsgPack(pack.getBytes());
        assertEquals(42L, back.getNo());
        assertEquals("bob", back.getUser());
        assertEquals("bobhost", back.getHost());
        assertEquals(1, back.getCommand());
        assertEquals("bob", back.getExtra());
        assertEquals("bob\0lab", back.getGroup());
    }

    @Test
    public void splitsMessageTextFromFileList() throws Exception {
        MsgPack pack = new MsgPack("1:7:bob:bobhost:2097440:see: this\0000:a.txt:b:0:1:\u0007".getBytes("UTF-8"));
        assertEquals("see: this", pack.getExtra());
        assertEquals(1, pack.getFileNodes().size());
        assertEquals("a.txt", pack.getFileNodes().get(0).getFileName());
        assertEquals(11L, pack.getFileNodes().get(0).getFileLen());
        assertNull(pack.getGroup());
        MsgPack tenth = new MsgPack("1:8:bob:bobhost:2097440:see\000a:b.txt:3:0:1:\u0007".getBytes("UTF-8"));
        assertEquals(10, tenth.getFileNodes().get(0).getFileNo());
        assertEquals(10, FileLinkList.createFileLinkList(tenth.getFileExtra(), "10.0.0.1", 8L).getFiles().get(0).getFileNo());

        MsgPack onlyFiles = new MsgPack();
        onlyFiles.setExtra("\0:0:a.txt:b:0:1:");
        assertEquals("", onlyFiles.getExtra());
        assertEquals("\0:0:a.txt:b:0:1:", onlyFiles.getFileExtra());
    }

    @Test
    public void shortPacketIsAnEmptyCommand() throws Exception {
        MsgPack pack = new MsgPack("1:7:bob".getBytes("UTF-8"));
        assertEquals(0, pack.getCommand());
        assertEquals("", pack.getUser());
        assertEquals("", pack.getHost());

        MsgPack odd = new MsgPack("12:x:bob:host:y".getBytes("UTF-8"));
        assertEquals(1L, odd.getVersion());
        assertEquals(0L, odd.getNo());
        assertEquals(0, odd.getCommand());
    }

    @Test
    public void commandSplitsIntoModeAndOptionAndHexHeaderSize() {
        assertEquals(32, IPMSGUtil.GET_MODE(0x200120));
        assertEquals(0x200100, IPMSGUtil.GET_OPT(0x200120));
        assertEquals("000000FF", IPMSGUtil.dec2Hex(255));
        assertEquals("0001E240", IPMSGUtil.dec2Hex(123456));
    }
}
