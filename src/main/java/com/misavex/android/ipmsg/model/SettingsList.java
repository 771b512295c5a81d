/*
 * Builds the rows of the settings screen as maps of a title and a prompt; most prompts are filled
 * with the current name, charset, port or version from MainApplication. execute appends rows in a
 * fixed order: name, charset, port, IP, help, about, then feedback and more. SettingsActivity
 * dispatches clicks by that same position, so the order can't change on one side only. Rows
 * accumulate in one list across calls, so callers must reset() before each execute.
 */
package com.misavex.android.ipmsg.model;

import android.content.Context;
import android.util.Log;

import com.misavex.android.ipmsg.MainApplication;
import com.misavex.android.ipmsg.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingsList {

	public static final String SETTINGS_TEXT = "settings_text";
	public static final String SETTINGS_PROMPT = "settings_prompt";
	
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private HashMap<String, String> map = new HashMap<String, String>();

	public ArrayList<HashMap<String, String>> execute(Context context) {
		try {
			// A fresh map per row is needed because the list holds references; reusing one map
			// would make every row show the last values.
			this.map = new HashMap<String, String>();
			this.map.put(SettingsList.SETTINGS_TEXT, context.getString(R.string.settings_name));
			this.map.put(SettingsList.SETTINGS_PROMPT, context.getString(R.string.settings_name_prompt, MainApplication.NAME));
			this.list.add(this.map);
			
			this.map = new HashMap<String, String>();
			this.map.put(SettingsList.SETTINGS_TEXT, context.getString(R.string.settings_charset));
			this.map.put(SettingsList.SETTINGS_PROMPT, context.getString(
					R.string.settings_charset_prompt, charset2language(context, MainApplication.CHARSET)));
			this.list.add(this.map);
			
			this.map = new HashMap<String, String>();
			this.map.put(SettingsList.SETTINGS_TEXT, context.getString(R.string.settings_port));
			this.map.put(SettingsList.SETTINGS_PROMPT, context.getString(R.string.settings_port_prompt, MainApplication.PORT));
			this.list.add(this.map);
			
			this.map = new HashMap<String, String>();
			this.map.put(SettingsList.SETTINGS_TEXT, context.getString(R.string.settings_ip));
			this.map.put(SettingsList.SETTINGS_PROMPT, context.getString(R.string.settings_ip_prompt));
			this.list.add(this.map);
			
			this.map = new HashMap<String, String>();
			this.map.put(SettingsList.SETTINGS_TEXT, context.getString(R.string.settings_help));
			this.map.put(SettingsList.SETTINGS_PROMPT, context.getString(R.string.app_name));
			this.list.add(this.map);
			
			this.map = new HashMap<String, String>();
			this.map.put(SettingsList.SETTINGS_TEXT, context.getString(R.string.settings_about));
			this.map.put(SettingsList.SETTINGS_PROMPT, context.getString(R.string.settings_about_prompt, MainApplication.VERSION));
			this.list.add(this.map);
			
			// The two literals differ, so this condition holds and the feedback and more rows are
			// always added, at positions 6 and 7.
			if(!"ipmsg_k".equals("ipmsg")) {
				this.map = new HashMap<String, String>();
				this.map.put(SettingsList.SETTINGS_TEXT, context.getString(R.string.settings_feedback));
				this.map.put(SettingsList.SETTINGS_PROMPT, context.getString(R.string.settings_feedback_prompt));
				this.list.add(this.map);
				
				this.map = new HashMap<String, String>();
				this.map.put(SettingsList.SETTINGS_TEXT, context.getString(R.string.settings_more));
				this.map.put(SettingsList.SETTINGS_PROMPT, context.getString(R.string.settings_more_prompt));
				this.list.add(this.map);
			}
		} catch (Exception e) {
			// An exception part way through leaves the rows built so far in the list, and they are
			// still returned.
			Log.e("aob_ipmsg", e.getMessage(), e);
		}

		return this.list;
	}
	
	public void reset() {
		this.list.clear();
		this.map.clear();
	}
	
	/**
	 * Looks the charset up in settings_charset and returns the entry at the same index in
	 * settings_language. If the charset is not found or the lookup fails, the charset string
	 * itself is returned. For example, a charset at index 1 gives languages[1].
	 */
	private String charset2language(Context context, String charset) {
		String language = charset;
		
		try {
			final CharSequence[] charsets = context.getResources().getTextArray(R.array.settings_charset);
			final CharSequence[] languages = context.getResources().getTextArray(R.array.settings_language);
			
			int n = -1;
			for(int i = 0; i < charsets.length; i++) {
				if(true == charsets[i].equals(charset)) {
					n = i;
					break;
				}
			}
			
			if(n != -1)
				language = (String) languages[n];
		} catch (Exception e) {
			
		}
		
		return language;
	}
}
