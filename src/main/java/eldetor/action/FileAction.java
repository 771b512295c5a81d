/*
 * Builds outgoing file lists and copies file bytes over streams in both directions.
 * createFileLinkList describes files as numbered nodes and registers the list in GlobalVar, where
 * a later request can find it by packet number. sendFile and receiveFile copy raw bytes in
 * 8092-byte chunks, and receiveFile stops at the length announced in the list. sendDir walks a
 * directory tree, writing a hex-length-prefixed header before each entry and a closing header
 * after each directory's children.
 */
package eldetor.action;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;

import eldetor.constant.GlobalVar;
import eldetor.exception.ExceptionReporter;
import eldetor.model.FileLinkList;
import eldetor.model.FileNode;
import eldetor.model.MsgPack;
import eldetor.utils.IPMSGUtil;

public class FileAction {
	
	/**
	 * Running byte total over every receiveFile call on this instance; nothing resets it.
	 */
	long counter = 0;
	
	public FileLinkList createFileLinkList(String[] filePathes, String ip){
		    
		File[] files = new File[filePathes.length];

		for(int i=0; i<filePathes.length; i++){
			files[i] = new File(filePathes[i]);
		}
        return createFileLinkList(files, ip); 
	}
	
	/**
	 * File numbers are the array indexes, so aa and bb become 0 and 1. A missing file gets length
	 * 0 and kind 1, since isDirectory() is false for it.
	 */
	public FileLinkList createFileLinkList(File[] files, String ip){
	    
		MsgPack msgPack = new MsgPack(2097184);
		
		FileLinkList list = new FileLinkList();
		list.setIp(ip);
		list.setPacketNo(msgPack.getNo());
		
		for(int i=0; i<files.length; i++){
			
			FileNode node = new FileNode();
			node.setFileNo(i);
			node.setFileName(files[i].getPath());
			node.setFileLen(files[i].length());
			
			if(files[i].isDirectory())
			    node.setFileKind(2);
			else
			    node.setFileKind(1);
			
			list.getFiles().add(node);
		}
		
		// If a list with the same packet number is already registered, that one is kept and the
		// returned list is not stored.
		GlobalVar.addFileList(list);
		
		return list;
	}
	
	/**
	 * Flushes but leaves outputStream open, so sendSubDir can write the next header on it; returns
	 * false after any IOException.
	 */
	public boolean sendFile(String filePath, OutputStream outputStream){
		
		boolean result = false;
		
		try {
			DataInputStream fis= new DataInputStream(
					new BufferedInputStream(
					  new FileInputStream(filePath)
					)
			);
			int readOnce = 8092;
			byte[] buf = new byte[readOnce];
			int read = 0;
			while (true)
			{
				if(fis != null)
				    read = fis.read(buf);
				if (read == -1){
					break;
				}
				outputStream.write(buf, 0, read);	
			}
			outputStream.flush();
			fis.close();
			
			result = true;
		} catch (SocketException e) {
			ExceptionReporter.getReporter().report(e, this.getClass());
		} catch (IOException e) {
			ExceptionReporter.getReporter().report(e, this.getClass());
		}
		
		return result;
	}
	
	public boolean receiveFile(
			FileLinkList fll, 
			int selected, 
			String savePath, 
			InputStream input)
	{
		boolean result = false;
		byte[] buf = new byte[8092];
		int read = -1;
		int readOnce = 8092;

		try {
			
			FileNode node = fll.getFiles().get(selected);
			long count = 0;
			long fileLength = node.getFileLen();
			
			File baseDir = new File(savePath + File.separator);
			File target = new File(savePath + File.separator + node.getFileName());
			// Canonical paths collapse ".." parts: with savePath /tmp/in and name ../x the target
			// becomes /tmp/x, which fails the check and throws before any file is created.
			if (!isInside(baseDir, target)) {
				throw new IOException("Invalid file name: " + node.getFileName());
			}
			
			OutputStream output = new DataOutputStream(
					new BufferedOutputStream(
							new FileOutputStream(target)
					)
			);
	        
			while (true)
			{
				if(input != null)
				{
					// Reads no further than the announced length, so the bytes after it stay on the
					// stream for the next entry; on end of stream read is -1 and is still added to
					// both counters before the loop breaks.
					read = input.read(buf, 0, (int) Math.min(readOnce, fileLength - count));
					counter += read;
		        	count += read;
				}
				
				if (read == -1) break;
				output.write(buf, 0, read);	
				// Stops as soon as the announced length is reached, at once for an empty file.
				if (count == fileLength) break;
	        }

			output.flush();
			output.close();
			
			result = true;
			
		} catch (Exception e) {
			ExceptionReporter.getReporter().report(e, this.getClass());
		} 
	
		return result;
	}

	/**
	 * The trailing separator keeps sibling directories out: /tmp/in2/x starts with /tmp/in but not
	 * with /tmp/in/. A target equal to the base itself also fails.
	 */
	private static boolean isInside(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return targetPath.startsWith(basePath);
	}

	/**
	 * The list is set inactive whether or not the send succeeds; only on success is the node
	 * marked transferred and, once the list reports itself transferred, removed from GlobalVar.
	 */
	public void sendDir(FileLinkList flist, FileNode fnode, OutputStream output){
		
		boolean b = sendDir(new File(fnode.getFileName()), output);
		
		if(b) {
			fnode.setIsTransfered(true);
			
			flist.setActive(false);
			
			if(flist.isTransfered()){
				GlobalVar.delFileList(flist.getPacketNo());
			}
		}else{
			flist.setActive(false);
		}

	}
	

	/**
	 * Stream order: the entry's header, then a file's bytes or, for a directory, each child in
	 * turn and then the closing header from createHeader(null). Any failure stops the walk with
	 * false.
	 */
	private boolean sendDir(File file, OutputStream outputStream){
		
		boolean result = false;
		
		if(file == null || (!file.isDirectory() && !file.isFile())) return false;
		
		if(!sendSubDir(file, outputStream)){
			result = false;
		}else{
			if(file.isDirectory()){
				File[] subdir = file.listFiles();
				// listFiles() returns null for an unreadable directory, which fails the send.
				if (subdir == null) return false;
				int count = subdir.length;
				for(int i=0;i<count;i++)
				{
					if(!sendDir(subdir[i],outputStream))
					{
						return false;
					}
				}
				if(!sendSubDir(null,outputStream))
				{
					return false;
				}
			}
			result = true;
		}
		
		return result;
	}
	
	private boolean sendSubDir(File file, OutputStream outputStream){
		
		boolean result = false;
		
		// An IOException here is swallowed and shows up only as a false result.
		try {
			outputStream.write(createHeader(file).getBytes(GlobalVar.CHARACTER_ENCODING));
			
			if(file != null && file.isFile()){
				boolean b1 = sendFile(file.getPath(), outputStream); 
				if(!b1){
					return false;
				}
			} 
			result = true;
			
		} catch (IOException ex) {

		}
		
		return result;
	}
	
	/**
	 * Builds ":name:size:kind:0:" with size and kind in hex, using only getName(), and prefixes
	 * dec2Hex of its encoded byte length plus 8. Example: a 255-byte a.txt gives ":a.txt:ff:1:0:",
	 * 14 bytes, so dec2Hex(22) is prepended; the closing header ":.:0:3:0:" is 9 bytes, giving
	 * dec2Hex(17).
	 */
	private String createHeader(File file){
		String res = null;		
		if(file == null){
			res = ":" 
				+ "." 
				+ ":" 
				+ "0" 
				+ ":" 
				+ Integer.toHexString(3) 
				+ ":" +"0"+":";
		}else{	
			res = ":" 
				+ file.getName() 
				+ ":" 
				+ Long.toHexString(file.length()) 
				+ ":" 
				+ (file.isDirectory()?Integer.toHexString(2):Integer.toHexString(1))
				+ ":"+"0"+":";
		}
		
		try {
			res = IPMSGUtil.dec2Hex(res.getBytes(GlobalVar.CHARACTER_ENCODING).length+8) + res;
		} catch (UnsupportedEncodingException e) {
			ExceptionReporter.getReporter().report(e, this.getClass());
			res = null;
		}
		
		
		return res;
	}
	
}
