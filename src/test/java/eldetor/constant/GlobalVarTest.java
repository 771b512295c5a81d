/*
 * Checks GlobalVar's user table, which is keyed by address, and its command queue, which keeps
 * order and drops repeats. The user table is static, so tearDown clears it after each test.
 */
package eldetor.constant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

import eldetor.model.MsgPack;

public class GlobalVarTest {

    @After
    public void tearDown() {
        GlobalVar.clearUsers();
    }

    @Test
    public void usersAreKeyedByAddress() {
        GlobalVar.addUser("10.0.0.1", "bob", "lab", "bobhost");
        GlobalVar.addUser("10.0.0.2", "carol", "", "carolhost");
        // The same address again replaces bob's name, group and host instead of adding a second
        // user, which leaves two users.
        GlobalVar.addUser("10.0.0.1", "robert", "office", "bobhost2");

        assertEquals(2, GlobalVar.getUserList().size());
        assertEquals("robert", GlobalVar.getUser("10.0.0.1").getName());
        assertEquals("office", GlobalVar.getUser("10.0.0.1").getGroup());

        GlobalVar.delUser("10.0.0.1");
        assertNull(GlobalVar.getUser("10.0.0.1"));
        // After bob is deleted, only carol's entry remains, and the list prints it as her address.
        assertEquals("[10.0.0.2]", GlobalVar.getUserList().toString());
    }

    @Test
    public void commandQueueDropsRepeatsAndKeepsOrder() {
        MsgPack first = new MsgPack();
        first.setNo(1);
        MsgPack again = new MsgPack();
        again.setNo(1);
        MsgPack second = new MsgPack();
        second.setNo(2);

        GlobalVar.pushCommand(first);
        // This packet has the same number as first, so it is dropped and not queued.
        GlobalVar.pushCommand(again);
        GlobalVar.pushCommand(second);

        assertEquals(first, GlobalVar.popCommand());
        assertEquals(second, GlobalVar.popCommand());
        // Two pops empty the queue. The repeated packet was never stored.
        assertEquals(0, GlobalVar.getCOMMAND_QUEUE().size());
    }
}
