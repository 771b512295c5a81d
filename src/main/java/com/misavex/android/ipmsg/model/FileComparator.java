package com.misavex.android.ipmsg.model;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Orders directories before files, then by lower-cased name, compared one char at a time.
 */
public class FileComparator implements Comparator<HashMap<String, Object>> {

	@Override
	public int compare(HashMap<String, Object> map,
			HashMap<String, Object> _map) {
		int result = 0;
		
		String name1 = ((String)map.get(FileList.FILE_NAME)).toLowerCase();
		boolean directory1 = (Boolean)map.get(FileList.FILE_DIRECTORY);
		String name2 = ((String)_map.get(FileList.FILE_NAME)).toLowerCase();
		boolean directory2 = (Boolean)_map.get(FileList.FILE_DIRECTORY);
		
		// True when both entries are directories or both are files.
		if(!(directory1 ^ directory2)) {
			int a1 = -1;
			int a2 = -1;
			// The loop runs to name1.length() inclusive; past the end of a name, charAt throws and
			// the char counts as -1, so a name that is a prefix of the other sorts first.
			for(int i = 0; i <= name1.length(); i++) {
				try {
					a1 = name1.charAt(i);
				} catch(Exception e) {
					a1 = -1;
				}
				try {
					a2 = name2.charAt(i);
				} catch(Exception e) {
					a2 = -1;
				}
				
				if(a1 != a2) {
					return a1 < a2 ? -1 : 1;
				}
			}
		} else {
			result = directory1 ? -1 : 1;
		}
		
		// Equal names return 0.
		return result;
	}
}
