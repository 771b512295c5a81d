/*
 * Walks the eight settings rows. The name, charset and port rows edit values that are saved in the
 * "ipmsg" preferences and copied to GlobalVar or MainApplication, and the row prompts follow the
 * changes. The other rows open the address screen, help and about dialogs, a mail chooser and a
 * market search. Finishing the screen broadcasts a user-list update. setUp runs InitActivity first
 * so the default preferences exist.
 */
package com.misavex.android.ipmsg.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.misavex.android.ipmsg.MainApplication;
import com.misavex.android.ipmsg.R;
import com.misavex.android.ipmsg.model.SettingsList;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import eldetor.constant.GlobalVar;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private SettingsActivity activity;
    private ListView list;
    private SharedPreferences sp;

    @Before
    public void setUp() {
        // Writes the defaults, so the name starts as "android" and the port as "2425".
        Robolectric.buildActivity(InitActivity.class).setup();
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        list = activity.getListView();
        sp = activity.getSharedPreferences("ipmsg", 0);
    }

    /**
     * Taps a row, runs the posted work, and returns the dialog the tap opened.
     */
    private AlertDialog tap(int position) {
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void enter(int position, String text) {
        AlertDialog dialog = tap(position);
        ((EditText) dialog.findViewById(R.id.editText)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String prompt(int position) {
        // Each adapter item is a map, and its prompt is the text shown under the row.
        return (String) ((Map) list.getAdapter().getItem(position)).get(SettingsList.SETTINGS_PROMPT);
    }

    @Test
    public void rowsChangeNameCharsetAndPort() {
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("Messages in Unicode", prompt(1));

        // An empty name is ignored and the saved name stays "android".
        enter(0, "");
        assertEquals("android", sp.getString("name", null));
        enter(0, "alice");
        assertEquals("alice", sp.getString("name", null));
        assertEquals("alice", GlobalVar.USER_NAME);
        assertEquals("Shown to others as alice", prompt(0));

        // Item 1 of the charset list is GBK, and the change reaches the preferences, GlobalVar and
        // the prompt.
        shadowOf(tap(1)).clickOnItem(1);
        assertEquals("GBK", sp.getString("charset", null));
        assertEquals("GBK", GlobalVar.CHARACTER_ENCODING);
        assertEquals("Messages in Simplified Chinese", prompt(1));

        // 1024 is just below the allowed range, so it is refused with a toast.
        enter(2, "1024");
        assertEquals("The port must be from 1025 to 65535.", ShadowToast.getTextOfLatestToast());
        // 65536 is above the range, so the saved port stays at its default "2425".
        enter(2, "65536");
        assertEquals("2425", sp.getString("port", null));
        // 1025 is the lowest port accepted; a toast asks for a restart for it to take effect.
        enter(2, "1025");
        assertEquals("1025", sp.getString("port", null));
        assertEquals("Restart the app for the new port to take effect.", ShadowToast.getTextOfLatestToast());
        // 65535 is the highest port accepted, and MainApplication.PORT follows.
        enter(2, "65535");
        assertEquals("65535", MainApplication.PORT);
    }

    @Test
    public void rowsOpenAddressesHelpAboutFeedbackAndMore() {
        tap(3);
        assertEquals(IPActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Help", shadowOf(tap(4)).getTitle().toString());
        assertEquals("IP Messenger for Android\nVersion 1.0\nBuild 2011.08.01", shadowOf(tap(5)).getMessage().toString());

        tap(6);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent travels inside the chooser as its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        assertEquals("IPMSG 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        tap(7);
        assertEquals("market://search?q=ExampleDev", shadowOf(activity).getNextStartedActivity().getDataString());
        // From here Robolectric only starts activities it can resolve, so the market intent fails
        // and the screen toasts.
        shadowOf(activity.getApplication()).checkActivities(true);
        tap(7);
        assertEquals("No market app is installed.", ShadowToast.getTextOfLatestToast());

        // Finishing the screen must broadcast the user-list update action.
        activity.finish();
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "intent_action_service_userlist_update".equals(i.getAction())));
    }
}
