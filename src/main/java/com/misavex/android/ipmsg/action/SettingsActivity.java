/*
 * Shows the app's settings as a list and edits them through dialogs, storing name, charset and
 * port in the private "ipmsg" preferences. onCreate puts an ad view at the top of the layout and
 * fills the list from SettingsList. onListItemClick maps the clicked row's position to one
 * handler, so the switch order must match the row order that SettingsList.execute builds. After a
 * name, charset or port is saved, each handler calls mainApplication.onTerminate() and then
 * settingsList() to rebuild the rows. finish() broadcasts a user-list update action each time the
 * screen closes, including when the error dialog closes it.
 */
package com.misavex.android.ipmsg.action;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.misavex.android.FlurryAgentUtil;
import com.misavex.android.Util;
import com.misavex.android.ad.Ad;
import com.misavex.android.ipmsg.Constant;
import com.misavex.android.ipmsg.MainApplication;
import com.misavex.android.ipmsg.R;
import com.misavex.android.ipmsg.model.SettingsList;
import com.mobclick.android.MobclickAgent;

import eldetor.constant.GlobalVar;

public class SettingsActivity extends ListActivity {

	private LinearLayout list_root;
	private MainApplication mainApplication;
	private Ad ad;
	
	private SharedPreferences sp;
	
	/**
	 * Reused across refreshes; its rows accumulate unless reset() runs first, as settingsList()
	 * does.
	 */
	private SettingsList settingsList = new SettingsList();
	
	@Override
	protected void onStart() {
		FlurryAgentUtil.start(this);
		// The addActivity call here is matched by subActivity in onStop, keeping the two in step
		// across each start and stop.
		this.mainApplication.addActivity(SettingsActivity.class);
		
		super.onStart();
	}

	@Override
	protected void onStop() {
		this.mainApplication.subActivity(SettingsActivity.class);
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
		
		// Sent after super.finish(), so every path that closes the screen sends this action,
		// including the error dialog's confirm button.
		Intent intent = new Intent("intent_action_service_userlist_update");
		sendBroadcast(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MobclickAgent.onError(this);
		
		setContentView(R.layout.settings_list);
		
		this.mainApplication = (MainApplication) getApplication();
		
		try {
			this.list_root = (LinearLayout) this.findViewById(R.id.list_root);
			this.ad = new Ad(this);
			// Index 0 puts the ad view above the list inside list_root.
			this.list_root.addView(ad.init(), 0);
			
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			// The keys "name", "charset" and "port" written below live in this "ipmsg" file.
			this.sp = getSharedPreferences("ipmsg", Context.MODE_PRIVATE);

			// Any exception in the steps above skips this and goes to the error dialog instead.
			settingsList();
		} catch(Exception e) {
			Log.d("aob_ipmsg", e.getMessage(), e);
			// An exception with no cause shows its own message. One with a cause shows the generic
			// error text, since error(null) falls back to R.string.error_text.
			if(e.getCause() == null) {
				error(e.getMessage());
			} else {
				error(null);
			}
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		
		// Positions follow the row order built by SettingsList.execute: 0 name, 1 charset, 2 port,
		// 3 IP, 4 help, 5 about, 6 feedback, 7 more. Any other position does nothing.
		switch(position) {
		case 0:
			name();
			break;
		case 1:
			charset();
			break;
		case 2:
			port();
			break;
		case 3:
			ip();
			break;
		case 4:
			help();
			break;
		case 5:
			about();
			break;
		case 6:
			feedback();
			break;
		case 7:
			more();
			break;
		}
	}
	
	/*
	 * Setting
	 */
	private void settingsList() {
		try {
			// Needed because execute appends to the same list; without it every refresh would add
			// a second copy of all rows.
			this.settingsList.reset();
			
			// SimpleAdapter binds each row map's SETTINGS_TEXT and SETTINGS_PROMPT values to the
			// setting_text and setting_prompt views of R.layout.settings, in that order.
			ListAdapter listAdapter = new SimpleAdapter(SettingsActivity.this, this.settingsList.execute(this), R.layout.settings,
					new String[]{SettingsList.SETTINGS_TEXT, SettingsList.SETTINGS_PROMPT},
					new int[]{R.id.setting_text, R.id.setting_prompt});
			
			setListAdapter(listAdapter);
		} catch (Exception e) {
			Log.e("aob_ipmsg", e.getMessage(), e);
		}
	}
	
	/*
	 * Name
	 */
	private void name() {
		LayoutInflater inflater = LayoutInflater.from(SettingsActivity.this);
		final View dialog = inflater.inflate(R.layout.dialog, null);
		
		final EditText editText = (EditText) dialog.findViewById(R.id.editText);
		editText.setSingleLine();
		// Caps the name at 20 characters as typed; the field starts with the current
		// MainApplication.NAME.
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		editText.setText(MainApplication.NAME);
		
		AlertDialog alertDialog = 
			new AlertDialog.Builder(SettingsActivity.this)
				.setTitle(R.string.settings_name)
				.setView(dialog)
				.setPositiveButton(R.string.button_confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String value = editText.getText().toString();
								
								// An empty entry is ignored, so the dialog closes with nothing
								// saved.
								if(false == Util.isEmpty(value)) {
									SharedPreferences.Editor editor = sp.edit();
									editor.putString("name", value);
									editor.commit();
									
									mainApplication.onTerminate();
									
									settingsList();
									
									// Service Global Variable
									GlobalVar.HOST_NAME =
										MainApplication.NAME;
									GlobalVar.USER_NAME =
										MainApplication.NAME;
								}
							}
						})
				.setNegativeButton(R.string.button_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
							}
						})
				.create();
		
		alertDialog.show();
	}
	
	/*
	 * Charset
	 */
	private void charset() {
		// Stays at the first entry when the current charset is not found in the array.
		int _charset = 0;
		
		// settings_charset and settings_language are parallel arrays: the dialog lists languages,
		// and the index picked selects the charset at the same position. For example, picking the
		// third language stores charsets[2].
		final CharSequence[] charsets = getResources().getTextArray(R.array.settings_charset);
		for(int i = 0; i < charsets.length; i++) {
			if(true == charsets[i].equals(MainApplication.CHARSET)) {
				_charset = i;
				break;
			}
		}
		
		AlertDialog alertDialog = 
			new AlertDialog.Builder(SettingsActivity.this)
				.setTitle(R.string.settings_charset)
				.setSingleChoiceItems(R.array.settings_language,  _charset,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
								// The loop finds i == which, so a tap stores charsets[which]. A
								// which past the end of charsets stores nothing and leaves the
								// dialog open.
								for(int i = 0; i < charsets.length; i++) {
									if(which == i) {
										SharedPreferences.Editor editor = sp.edit();
										editor.putString("charset", charsets[i].toString());
										editor.commit();
										
										// The choice list has no buttons, so the dialog is
										// dismissed by hand once a choice is saved.
										dialog.dismiss();
										
										mainApplication.onTerminate();
										
										settingsList();
										
										// Service Global Variable
										GlobalVar.CHARACTER_ENCODING = MainApplication.CHARSET;
										
										break;
									}
								}
							}
						})
				.create();
		
		alertDialog.show();
	}
	
	/*
	 * Port
	 */
	private void port() {
		LayoutInflater inflater = LayoutInflater.from(SettingsActivity.this);
		final View dialog = inflater.inflate(R.layout.dialog, null);
		
		final EditText editText = (EditText) dialog.findViewById(R.id.editText);
		// Allows at most five characters on a numeric keypad; the range check below still rejects
		// out-of-range values.
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText.setText(MainApplication.PORT);
		
		AlertDialog alertDialog = 
			new AlertDialog.Builder(SettingsActivity.this)
				.setTitle(R.string.settings_port_title)
				.setView(dialog)
				.setPositiveButton(R.string.button_confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String value = Util.stringBlank(editText.getText().toString());
								
								if(false == Util.isEmpty(value)) {
									int _port = 0;
									try {
										// A value that fails to parse leaves _port at 0, which the
										// range check then rejects.
										_port = Integer.parseInt(value);
									} catch (Exception e) {
										
									}
									
									// Only 1025 to 65535 is accepted. "1024" or "80" shows the
									// error toast and "2425" is saved. "99999" fits the
									// five-character filter but is above 65535, so it is rejected.
									if(_port <= 1024 || _port > 65535) {
										Toast.makeText(SettingsActivity.this, R.string.settings_port_error, Toast.LENGTH_LONG)
											.show();
									} else {
										SharedPreferences.Editor editor = sp.edit();
										// The port is stored as the entered string, not as the
										// parsed int.
										editor.putString("port", value);
										editor.commit();
										
										mainApplication.onTerminate();
										
										settingsList();
										
										// Unlike the name and charset handlers, this one sets no
										// GlobalVar field; it only shows the settings_restart
										// message.
										Toast.makeText(SettingsActivity.this, R.string.settings_restart, Toast.LENGTH_LONG)
											.show();
									}
								}
							}
						})
				.setNegativeButton(R.string.button_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.create();
		
		alertDialog.show();
	}
	
	/*
	 * IP
	 */
	private void ip() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(this, IPActivity.class);
		startActivity(intent);
	}
	
	/*
	 * Help
	 */
	private void help() {
		new AlertDialog.Builder(this)
		.setTitle(R.string.help_title)
		.setMessage(R.string.help_text)
		.show();
	}
	
	/*
	 * About
	 */
	private void about() {
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.about_title))
		.setMessage(getString(R.string.about_text, MainApplication.VERSION, Constant.BUILD))
		.show();
	}
	
	/*
	 * Feedback
	 */
	private void feedback() {
		// Falls back to an empty string when no version key is stored, which gives a subject of
		// "IPMSG " alone.
		String version = this.sp.getString("version", "");
		
		Uri uri = Uri.parse("mailto:feedback@mail.example");
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.putExtra(Intent.EXTRA_SUBJECT, "IPMSG " + version);
		// The chooser offers every app that handles ACTION_SENDTO for a mailto URI.
		startActivity(Intent.createChooser(intent, getString(R.string.settings_feedback))); 
	}
	
	/*
	 * More
	 */
	private void more() {
		try {
			Intent more = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=ExampleDev"));
			// With no app to handle market URIs, startActivity throws ActivityNotFoundException,
			// and the catch turns it into a toast.
			startActivity(more);
		} catch (Exception e) {
			Toast.makeText(this, R.string.settings_more_error, Toast.LENGTH_LONG)
			.show();
		}
	}
	
	/*
	 * Error 
	 */
	private void error(String error) {
		// A null or empty message falls back to the generic error text.
		String _error = Util.isEmpty(error) ? 
				getString(R.string.error_text) : error;
		
		new AlertDialog.Builder(SettingsActivity.this)
		.setTitle(R.string.error_title)
		.setMessage(_error)
		.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Finishing here also sends the user-list update broadcast from finish().
				SettingsActivity.this.finish();
			}
		})
		.show();
	}
}
