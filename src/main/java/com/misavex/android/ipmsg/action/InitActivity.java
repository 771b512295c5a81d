/*
 * Startup screen that records the app version in the "ipmsg" preferences, puts the Wi-Fi IP and
 * version into MainApplication statics, then hands off to UserListActivity and finishes. On a
 * first run it also seeds a default name, port and charset. After the hand-off, a background
 * thread calls HttpService.ad() and then user(), using this activity as the context. The lifecycle
 * overrides only pair FlurryAgentUtil and MobclickAgent calls with the framework's.
 */
package com.misavex.android.ipmsg.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;

import com.misavex.android.FlurryAgentUtil;
import com.misavex.android.HttpService;
import com.misavex.android.Util;
import com.misavex.android.ipmsg.MainApplication;
import com.misavex.android.ipmsg.R;
import com.mobclick.android.MobclickAgent;

public class InitActivity extends Activity {

    @Override
    protected void onStart() {
        FlurryAgentUtil.start(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        FlurryAgentUtil.stop(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        setContentView(R.layout.init);
        Log.d("aob_ipmsg", "InitActivity start");
        try {
            SharedPreferences sp = this.getSharedPreferences("ipmsg", Context.MODE_PRIVATE);
            // With an empty default, a first run fails the version match below just as an upgrade
            // does.
            String oldVersion = sp.getString("version", "");
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String newVersion = packageInfo.versionName;
            WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
            // Util.ip turns the connection's int address into the string that ReceiverActivity
            // later reads as the local address.
            String ip = Util.ip(wifiManager.getConnectionInfo().getIpAddress());
            MainApplication.IP = ip;
            // The package version is used only when MainApplication.VERSION is still empty, so a
            // value already set there wins.
            MainApplication.VERSION = Util.isEmpty(MainApplication.VERSION) == true ? newVersion : MainApplication.VERSION;
            // Any version change resets user to "0". The name, port and charset defaults are
            // written only when no version was stored, so an upgrade from "1.0" to "1.1" keeps
            // them.
            if (oldVersion.equals(newVersion) == false) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("version", newVersion);
                editor.putString("user", "0");
                if (Util.isEmpty(oldVersion) == true) {
                    editor.putString("name", "android");
                    editor.putString("port", "2425");
                    editor.putString("charset", getString(R.string.settings_charset_default));
                }
                editor.commit();
            }
            // If anything above throws, the exception is only logged and init() is skipped, so the
            // init layout stays shown.
            init();
        } catch (Exception e) {
            Log.e("aob_ipmsg", e.getMessage(), e);
        }
    }

    private void init() {
        Intent intent = new Intent(this, UserListActivity.class);
        startActivity(intent);
        this.finish();
        new Thread() {
            public void run() {
                HttpService hs = new HttpService(InitActivity.this);
                hs.ad();
                hs.user();
            }
        }.start();
    }
}
