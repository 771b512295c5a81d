/*
 * Tracks which files of an incoming offer are selected for receiving. The four file-prefixed lists
 * hold the full offer, parallel by index. The four shorter-named lists hold the current selection,
 * also parallel by index, and start as a copy of the whole offer. add and sub move one entry,
 * found by its number, into or out of the selection. receiverFiles is a separate list of numbers
 * kept by addFiles, subFiles and removeFiles.
 */
package com.misavex.android.ipmsg.model;

import java.util.ArrayList;

public class FileReceiver {

	private ArrayList<String> fileNoList = new ArrayList<String>();
	private ArrayList<String> fileNameList = new ArrayList<String>();
	private ArrayList<String> fileLenList = new ArrayList<String>();
	private ArrayList<String> fileKindList = new ArrayList<String>();
	
	private ArrayList<String> noList = new ArrayList<String>();
	private ArrayList<String> nameList = new ArrayList<String>();
	private ArrayList<String> lenList = new ArrayList<String>();
	private ArrayList<String> kindList = new ArrayList<String>();
	
	private ArrayList<String> receiverFiles = new ArrayList<String>();
	
	private String receiverDirectory;
	
	/**
	 * The offer fields refer to the caller's own list objects, while the selection lists get their
	 * own copies. An exception while copying is swallowed and leaves the lists filled so far.
	 */
	public FileReceiver(ArrayList<String> fileNoList, ArrayList<String> fileNameList, ArrayList<String> fileLenList, ArrayList<String> fileKindList) {
		this.fileNoList = fileNoList;
		this.fileNameList = fileNameList;
		this.fileLenList = fileLenList;
		this.fileKindList = fileKindList;
		
		try {
			for(String no : fileNoList) {
				this.noList.add(no);
				this.receiverFiles.add(no);
			}
			for(String name : fileNameList) {
				this.nameList.add(name);
			}
			for(String len : fileLenList) {
				this.lenList.add(len);
			}
			for(String kind : fileKindList) {
				this.kindList.add(kind);
			}
		} catch(Exception e) {
			
		}
	}
	
	public void addFiles(String no) {
		this.receiverFiles.add(no);
	}
	
	public void subFiles(String no) {
		this.receiverFiles.remove(no);
	}
	
	public void removeFiles() {
		this.receiverFiles.clear();
	}
	
	public ArrayList<String> getFiles() {
		return this.receiverFiles;
	}
	
	public void setReceiverDirectory(String receiverDirectory) {
		this.receiverDirectory = receiverDirectory;
	}
	
	public String getReceiverDirectory() {
		return this.receiverDirectory;
	}
	
	// kind 2 marks a directory
	public int directorySize() {
		// A kind that is not a number stops the count at that point, and the count so far is
		// returned. fileSize works the same way for kind 1.
		int n = 0;
		
		try {
			for(String kind : this.kindList) {
				if(2 == Integer.parseInt(kind)) {
					n++;
				}
			}
		} catch (Exception e) {
			
		}
		
		return n;
	}
	
	// kind 1 marks a regular file
	public int fileSize() {
		int n = 0;
		
		try {
			for(String kind : this.kindList) {
				if(1 == Integer.parseInt(kind)) {
					n++;
				}
			}
		} catch (Exception e) {
			
		}
		
		return n;
	}
	
	public String[] names() {
		String[] result = new String[this.nameList.size()];
		
		int i = 0;
		for(String name: this.nameList) {
			// Directories get a leading "/": kind "2" with name "docs" gives "/docs". A
			// non-numeric kind throws out of this method.
			result[i] = ((2 == Integer.parseInt(this.kindList.get(i))) ? "/" : "") + name;
			i++;
		}
		
		return result;
	}
	
	public String no(int i) {
		return this.noList.get(i);
	}
	
	public void add(String no) {
		int n = this.position(no);
		
		if(n != -1) {
			// add does not check the selection first, so adding a number that is already selected
			// gives it a second row.
			this.noList.add(this.fileNoList.get(n));
			this.nameList.add(this.fileNameList.get(n));
			this.lenList.add(this.fileLenList.get(n));
			this.kindList.add(this.fileKindList.get(n));	
		}
	}
	
	public void sub(String no) {
		// the entry's place in the selection, so the parallel lists lose the same row
		int n = this.noList.indexOf(no);
		
		if(n != -1) {
			this.noList.remove(n);
			this.nameList.remove(n);
			this.lenList.remove(n);
			this.kindList.remove(n);
		}
	}
	
	private int position(String no) {
		int n = -1;
		
		for(int i = 0; i < this.fileNoList.size(); i++) {
			// Returns -1 when the number is not in the offer, and add then does nothing.
			if(true == no.equals(this.fileNoList.get(i))) {
				n = i;
				break;
			}
		}
		
		return n;
	}
}
