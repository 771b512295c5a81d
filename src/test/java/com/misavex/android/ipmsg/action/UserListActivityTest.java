/*
 * Checks the user list screen. Creating it starts ServerService. Users added to GlobalVar appear
 * only after the update broadcast. Tapping a row opens the sender for that user's name and
 * address. tearDown clears the static user store so users do not leak into other tests.
 */
package com.misavex.android.ipmsg.action;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;

import com.misavex.android.ipmsg.MainApplication;
import com.misavex.android.ipmsg.model.UserList;
import com.misavex.android.ipmsg.service.ServerService;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import eldetor.constant.GlobalVar;

@RunWith(RobolectricTestRunner.class)
public class UserListActivityTest {

    @After
    public void tearDown() {
        GlobalVar.clearUsers();
    }

    @Test
    public void usersShowAfterUpdateAndTapOpensSender() {
        // Set before the screen is created.
        MainApplication.IP = "127.0.0.1";
        UserListActivity activity = Robolectric.buildActivity(UserListActivity.class).setup().get();
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(ServerService.class.getName(), service.getComponent().getClassName());

        // bob's third field is "lab\0", and his row shows "lab"; carol's empty field and tomas's
        // "\0Sales" leave their user names shown.
        GlobalVar.addUser("127.0.0.5", "bob", "lab\0", "bobhost");
        GlobalVar.addUser("127.0.0.6", "carol", "", "carolhost");
        GlobalVar.addUser("127.0.0.7", "tomas", "\0Sales", "tomashost");
        // The adapter is refilled only on this broadcast, after the main looper runs it.
        activity.sendBroadcast(new Intent("intent_action_activity_userlist_update"));
        shadowOf(Looper.getMainLooper()).idle();

        ListAdapter adapter = activity.getListView().getAdapter();
        assertEquals(3, adapter.getCount());
        assertEquals("lab", ((Map) adapter.getItem(0)).get(UserList.USER_NAME));
        assertEquals("carol", ((Map) adapter.getItem(1)).get(UserList.USER_NAME));
        assertEquals("tomas", ((Map) adapter.getItem(2)).get(UserList.USER_NAME));

        // Row 1 is carol, so her name and address go to the sender as extras.
        activity.getListView().performItemClick(null, 1, 1);
        Intent sender = shadowOf(activity).getNextStartedActivity();
        assertEquals(SenderActivity.class.getName(), sender.getComponent().getClassName());
        assertEquals("carol", sender.getStringExtra("user_name"));
        assertEquals("127.0.0.6", sender.getStringExtra("user_ip"));
    }
}
