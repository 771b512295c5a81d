package com.misavex.android.ipmsg.action;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.misavex.android.ipmsg.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {

    @Test
    public void firstLaunchStoresDefaultsAndOpensUserList() {
        // setup runs create, start and resume, so the start-up work is done before the asserts
        // read its results.
        InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();

        SharedPreferences sp = activity.getSharedPreferences("ipmsg", 0);
        assertEquals("android", sp.getString("name", null));
        assertEquals("2425", sp.getString("port", null));
        assertEquals("UTF-8", sp.getString("charset", null));
        assertEquals("1.0", sp.getString("version", null));
        assertEquals("0", sp.getString("user", null));
        assertEquals("0.0.0.0", MainApplication.IP);
        // The next screen started must be the user list, checked by class name.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserListActivity.class.getName(), next.getComponent().getClassName());
    }
}
