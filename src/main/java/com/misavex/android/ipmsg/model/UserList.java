/*
 * Turns a list of User objects into rows of name and IP. Each row prefers the part of the user's
 * group before the first NUL character, and falls back to the user's name when that part is empty.
 * Rows accumulate across execute calls until reset(), and getName and getIp read row i.
 */
package com.misavex.android.ipmsg.model;

import android.util.Log;

import com.misavex.android.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import eldetor.model.User;

public class UserList implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public static final String USER_NAME = "user_name";
	public static final String USER_IP = "user_ip";
	
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private HashMap<String, String> map = new HashMap<String, String>();
	
	public void execute(ArrayList<User> users) {
		try {
			for(User user : users) {
				String temp = Util.stringBlank(user.getGroup());
				try {
					// For a group of "Sales\0x", the split keeps "Sales".
					temp = Util.stringBlank(temp.split("\0")[0]);
				} catch (Exception e) {
					// a group of NULs alone splits to nothing and counts as empty
					temp = "";
				}
				
				String name = Util.isEmpty(temp) ? user.getName() : temp;
				
				this.map = new HashMap<String, String>();
				this.map.put(USER_NAME, name);
				this.map.put(USER_IP, user.getIp());
				this.list.add(this.map);
			}
		} catch (Exception e) {
			Log.e("aob_ipmsg", e.getMessage(), e);
		}
	}

	public List<HashMap<String, String>> list() {
		return this.list;
	}
	
	public int count() {
		return this.list.size();
	}
	
	public String getName(int i) {
		return this.list.get(i).get(USER_NAME);
	}
	
	public String getIp(int i) {
		return this.list.get(i).get(USER_IP);
	}
	
	public void reset() {
		this.list.clear();
		this.map.clear();
	}
}
