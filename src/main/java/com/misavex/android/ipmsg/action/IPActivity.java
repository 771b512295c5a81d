/*
 * Keeps a user-managed list of IP addresses stored as one "|"-separated string under the key "ip"
 * in the "ipmsg" preferences. onResume parses that string into the list adapter; adding or
 * deleting rewrites the string, calls mainApplication.onTerminate(), copies MainApplication.IPS
 * into GlobalVar.IPS and calls onResume again to redraw. sp is set in onCreate, which the
 * lifecycle runs before onResume. Closing the screen broadcasts
 * "intent_action_service_userlist_update".
 */
package com.misavex.android.ipmsg.action;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.misavex.android.FlurryAgentUtil;
import com.misavex.android.ad.Ad;
import com.misavex.android.ipmsg.MainApplication;
import com.misavex.android.ipmsg.R;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import eldetor.constant.GlobalVar;

public class IPActivity extends ListActivity {

	private ListAdapter listAdapter;

	private Ad ad;

	private SharedPreferences sp;

	/**
	 * Backing data of the adapter, one map per address under "map_ip"; rebuilt from preferences on
	 * every onResume.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	private MainApplication mainApplication;

	private LinearLayout list_root;

	@Override
	protected void onStart() {
		FlurryAgentUtil.start(this);
		mainApplication.addActivity(IPActivity.class);
		super.onStart();
	}

	@Override
	protected void onStop() {
		mainApplication.subActivity(IPActivity.class);
		FlurryAgentUtil.stop(this);
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		try {
			list.clear();
			// Splitting an empty string yields one empty element, so empty entries are skipped and
			// an empty setting shows an empty list.
			String[] args = sp.getString("ip", "").split("\\|");
			for (String ip : args) {
				if (!ip.equals("")) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("map_ip", ip);
					list.add(map);
				}
			}
			listAdapter = new SimpleAdapter(this, list, R.layout.ip,
					new String[] { "map_ip" }, new int[] { R.id.ip_text });
			setListAdapter(listAdapter);
		} catch (Exception e) {
			Log.d("aob_ipmsg", e.getMessage(), e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void finish() {
		super.finish();
		// Sent after super.finish() on every close, whether or not the list changed.
		Intent intent = new Intent("intent_action_service_userlist_update");
		sendBroadcast(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.ip_list);
		mainApplication = (MainApplication) getApplication();
		try {
			// load ad
			list_root = (LinearLayout) findViewById(R.id.list_root);
			ad = new Ad(this);
			list_root.addView(ad.init(), 0);
			sp = getSharedPreferences("ipmsg", Context.MODE_PRIVATE);

			Button addIPButton = (Button) findViewById(R.id.addIPButton);
			addIPButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					addIP();
				}
			});
		} catch (Exception e) {
			Log.d("aob_ipmsg", e.getMessage(), e);
		}
	}

	@Override
	protected void onListItemClick(final ListView listView, final View view,
			int position, long id) {
		super.onListItemClick(listView, view, position, id);
		// position indexes list directly because the adapter was built from list in the same
		// order.
		final String ip = list.get(position).get("map_ip");
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setMessage(R.string.settings_ip_del)
				.setPositiveButton(R.string.button_confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								try {
									String[] args = sp.getString("ip", "")
											.split("\\|");
									StringBuilder sb = new StringBuilder();
									// Every entry equal to the tapped address is dropped, e.g.
									// "a|b|c" without b gives "|a|c", then "a|c" once the leading
									// bar is stripped.
									for (String temp : args) {
										if (!temp.equals(ip)) {
											sb.append("|");
											sb.append(temp);
										}
									}
									String ips = sb.toString();
									if (ips.startsWith("|")) {
										ips = ips.substring(1);
									}
									SharedPreferences.Editor editor = sp.edit();
									editor.putString("ip", ips);
									editor.commit();
									// The same refresh sequence as in addIP: the global address
									// copy is updated before the list is rebuilt.
									mainApplication.onTerminate();
									GlobalVar.IPS = MainApplication.IPS;
									onResume();
								} catch (Exception e) {
								}
							}
						}).setNegativeButton(R.string.button_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
		alertDialog.show();
	}

	/**
	 * add IP event
	 */
	private void addIP() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View view = factory.inflate(R.layout.ip_dialog, null);
		final EditText ip1Text = (EditText) view.findViewById(R.id.ip1Text);
		final EditText ip2Text = (EditText) view.findViewById(R.id.ip2Text);
		final EditText ip3Text = (EditText) view.findViewById(R.id.ip3Text);
		final EditText ip4Text = (EditText) view.findViewById(R.id.ip4Text);
		// Each octet field accepts at most three digits and numeric input, but the range is
		// checked only on confirm.
		ip1Text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
		ip1Text.setInputType(InputType.TYPE_CLASS_NUMBER);
		ip2Text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
		ip2Text.setInputType(InputType.TYPE_CLASS_NUMBER);
		ip3Text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
		ip3Text.setInputType(InputType.TYPE_CLASS_NUMBER);
		ip4Text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
		ip4Text.setInputType(InputType.TYPE_CLASS_NUMBER);
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.settings_ip_prompt).setView(view)
				.setPositiveButton(R.string.button_confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								try {
									// An empty or non-numeric field makes parseInt throw, which
									// lands in the catch and shows the error toast.
									int ip1 = Integer.parseInt(ip1Text
											.getText().toString());
									int ip2 = Integer.parseInt(ip2Text
											.getText().toString());
									int ip3 = Integer.parseInt(ip3Text
											.getText().toString());
									int ip4 = Integer.parseInt(ip4Text
											.getText().toString());
									if (ip1 <= 0 || ip1 > 255 || ip2 < 0
											|| ip2 > 255 || ip3 < 0
											|| ip3 > 255 || ip4 < 0
											|| ip4 > 255) {
										throw new Exception();
									}
									String ip = ip1 + "." + ip2 + "." + ip3
											+ "." + ip4;
									String ips = sp.getString("ip", "");
									// compare whole entries so a prefix of a saved address is not a match
									if (!Arrays.asList(ips.split("\\|")).contains(ip)) {
										ips += "|" + ip;
										if (ips.startsWith("|")) {
											ips = ips.substring(1);
										}
										SharedPreferences.Editor editor = sp.edit();
										editor.putString("ip", ips);
										editor.commit();
										mainApplication.onTerminate();
										GlobalVar.IPS = MainApplication.IPS;
										onResume();
									}
								} catch (Exception e) {
									Toast.makeText(IPActivity.this,
											R.string.settings_ip_error,
											Toast.LENGTH_LONG).show();
								}
							}
						}).setNegativeButton(R.string.button_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
		alertDialog.show();
	}
}
