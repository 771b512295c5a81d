/*
 * Builds the screen's list from GlobalVar's online users and keeps it current. onCreate registers
 * one receiver for the list-update and Wi-Fi state actions, puts an ad view at the top of the
 * layout, asks MainApplication to start the service, wires the refresh button, warns when there is
 * no Wi-Fi address and starts the update check. The list is rebuilt on every resume and on each
 * list-update broadcast. Refresh requests and Wi-Fi changes go the other way, as broadcasts to the
 * service. onStart and onStop report this activity to MainApplication by class, and the exit menu
 * item stops the service before finishing.
 */
package com.misavex.android.ipmsg.action;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.misavex.android.FlurryAgentUtil;
import com.misavex.android.UpdateUtil;
import com.misavex.android.Util;
import com.misavex.android.ad.Ad;
import com.misavex.android.ipmsg.MainApplication;
import com.misavex.android.ipmsg.R;
import com.misavex.android.ipmsg.model.UserList;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

import eldetor.constant.GlobalVar;
import eldetor.model.User;

/**
 * The main screen: starts the service and lists the online users; a tap opens the send screen.
 */
public class UserListActivity extends ListActivity {

    private Ad ad;
    private MainApplication mainApplication;
    private LinearLayout list_root;
    private Button updateButton;
    /**
     * Rows currently given to the adapter. onListItemClick reads name and ip by position, so it
     * must be refilled together with setListAdapter, as updateUserList does.
     */
    private UserList userList = new UserList();

    @Override
    protected void onStart() {
        FlurryAgentUtil.start(this);
        // addActivity here and subActivity in onStop are a pair, so MainApplication sees the
        // activity only while it is started.
        mainApplication.addActivity(UserListActivity.class);
        super.onStart();
    }

    @Override
    protected void onStop() {
        mainApplication.subActivity(UserListActivity.class);
        FlurryAgentUtil.stop(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Rebuilds the list each time the screen comes to the front, on top of the broadcasts that
        // arrive while it is open.
        updateUserList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        setContentView(R.layout.user_list);
        mainApplication = (MainApplication) getApplication();
        // The receiver is registered first so onDestroy can always unregister it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent_action_activity_userlist_update");
        // NETWORK_STATE_CHANGED_ACTION is a sticky broadcast, so registering delivers the current
        // state at once and the service gets a wifilock broadcast right at create.
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(broadcastReceiver, intentFilter);
        try {
            list_root = (LinearLayout) findViewById(R.id.list_root);
            ad = new Ad(this);
            // Index 0 puts the ad view above the list in list_root.
            list_root.addView(ad.init(), 0);
            mainApplication.startService();
            updateButton = (Button) findViewById(R.id.updateButton);
            updateButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    refresh();
                }
            });
            if ("0.0.0.0".equals(MainApplication.IP)) {
                Toast.makeText(this, R.string.wifi_error, Toast.LENGTH_LONG).show();
            }
            UpdateUtil.execute(this, UpdateUtil.handler(this));
        } catch (Exception e) {
            Log.d("aob_ipmsg", e.getMessage(), e);
            // An exception with a cause passes null, so the dialog shows the generic error_text.
            // Otherwise the exception's own message is shown, and a null message also falls back
            // to error_text. Confirming the dialog finishes the activity.
            error(e.getCause() == null ? e.getMessage() : null);
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        Intent intent = new Intent(this, SenderActivity.class);
        Bundle bundle = new Bundle();
        // Position indexes userList in the same order as the adapter built from userList.list(),
        // so the tapped row's name and ip are sent.
        bundle.putString("user_name", userList.getName(position));
        bundle.putString("user_ip", userList.getIp(position));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 0, 1 and 2 are the cases handled in onOptionsItemSelected.
        menu.add(0, 0, 0, R.string.button_settings);
        menu.add(0, 1, 1, R.string.button_userlist_refresh);
        menu.add(0, 2, 2, R.string.button_exit);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 0:
            startActivity(new Intent(this, SettingsActivity.class));
            break;
        case 1:
            refresh();
            break;
        case 2:
            new AlertDialog.Builder(this).setMessage(R.string.exit_text)
                    .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Only this path stops the service. Finishing in any other way reaches
                            // onDestroy, which only unregisters the receiver.
                            mainApplication.stopService();
                            UserListActivity.this.finish();
                        }
                    }).setNegativeButton(R.string.button_cancel, null).show();
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the service to announce itself again, so the peers answer and the list fills.
     */
    private void refresh() {
        sendBroadcast(new Intent("intent_action_service_userlist_update"));
    }

    private void updateUserList() {
        try {
            ArrayList<User> users = new ArrayList<User>();
            // A listed ip whose user is gone gives null from getUser and is skipped rather than
            // shown as an empty row.
            for (String ip : GlobalVar.getUserList()) {
                User user = GlobalVar.getUser(ip);
                if (user != null) {
                    users.add(user);
                }
            }
            // reset is called before execute, so each rebuild starts from the users collected just
            // above.
            userList.reset();
            userList.execute(users);
            // A new adapter is set each time. USER_NAME and USER_IP are the map keys shown in
            // user_name and user_ip.
            setListAdapter(new SimpleAdapter(this, userList.list(), R.layout.user,
                    new String[] { UserList.USER_NAME, UserList.USER_IP }, new int[] { R.id.user_name, R.id.user_ip }));
        } catch (Exception e) {
            Log.e("aob_ipmsg", e.getMessage(), e);
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only two actions are registered, so every other intent here is the list-update
            // broadcast.
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // The service holds the Wi-Fi lock and the login, so it is told of the change.
                sendBroadcast(new Intent("intent_action_service_wifilock"));
            } else {
                updateUserList();
            }
        }
    };

    private void error(String error) {
        String _error = Util.isEmpty(error) ? this.getString(R.string.error_text) : error;
        new AlertDialog.Builder(this).setTitle(R.string.error_title).setMessage(_error)
                .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        UserListActivity.this.finish();
                    }
                }).show();
    }
}
