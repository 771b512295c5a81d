/*
 * Lists one directory's entries as row maps for an adapter, each with an icon resource, name,
 * path, directory flag and a formatted size that is empty for directories. execute appends to a
 * list kept across calls and sorts it with FileComparator: directories first, then by lowercased
 * name. Callers must call reset() before listing a new path.
 */
package com.misavex.android.ipmsg.model;

import android.content.Context;
import android.util.Log;

import com.misavex.android.Util;
import com.misavex.android.ipmsg.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class FileList {

	public static final String FILE_IMAGE = "file_image";
	public static final String FILE_NAME = "file_name";
	public static final String FILE_PATH = "file_path";
	public static final String FILE_DIRECTORY = "file_directory";
	public static final String FILE_SIZE = "file_size";
	
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private HashMap<String, Object> map = new HashMap<String, Object>();
	
	public ArrayList<HashMap<String, Object>> execute(Context context, String path) {
		try {
			// listFiles returns null for a path that is not a readable directory. The loop then
			// throws, the catch logs it, and the list comes back unchanged.
			File[] files = (new File(path)).listFiles();
			for(File file : files) {
				this.map = new HashMap<String, Object>();
				this.map.put(FILE_IMAGE, file.isDirectory() ? R.drawable.folder : R.drawable.file);
				this.map.put(FILE_NAME, file.getName());
				this.map.put(FILE_PATH, file.getPath());
				this.map.put(FILE_DIRECTORY, file.isDirectory());
				this.map.put(FILE_SIZE, file.isDirectory() ? "" : Util.formatByte(file.length()));
				
				this.list.add(this.map);
			}
			
			Collections.sort(this.list, new FileComparator());
		} catch (Exception e) {
			Log.e("aob_ipmsg", e.getMessage(), e);
		}
		
		return this.list;
	}
	
	public List<HashMap<String, Object>> list() {
		return this.list;
	}
	
	public void reset() {
		this.list.clear();
		this.map.clear();
	}
	
	public void clear() {
		this.reset();
		
		this.list = null;
		this.map = null;
	}
}
