/*
 * Holds process-wide static state shared by the daemons and actions: settings filled at startup,
 * two 100-slot queues of message packs, the known users keyed by IP, and the registered outgoing
 * file lists keyed by packet number. Each queue and list has its own ReentrantLock, taken inside
 * the accessors that use it. The queue push and pop methods do not touch the semaphores, so
 * producers and consumers acquire and release those around the calls.
 */
package eldetor.constant;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import eldetor.model.FileLinkList;
import eldetor.model.FileNode;
import eldetor.model.MsgPack;
import eldetor.model.User;

public class GlobalVar {
	
	public static String HOST_NAME;
	public static String USER_NAME;
	
	public static String NEW_LINE;
	public static char THEME;
	public static char OS;
	public static String USER_HOME;
	public static String FILE_PATH_DELIMITER;
	public static int LOG_MAX_LEN;
	public static char SEND_MSG_STYLE;
	/**
	 * FileAction encodes headers and measures their length with this name, so it must be set
	 * before any directory send.
	 */
	public static String CHARACTER_ENCODING;

	public static Vector<String> ALL_IP_ADDRESS = new Vector<String>();
	public static String IPS;
	
	/**
	 * Counting semaphores for a bounded queue of 100 slots: EMPTY counts free slots, FULL counts
	 * queued commands.
	 */
	public static Semaphore COMMAND_QUEUE_EMPTY = new Semaphore(100);
	public static Semaphore COMMAND_QUEUE_FULL = new Semaphore(0);
	
	private static LinkedList<MsgPack> COMMAND_QUEUE = new LinkedList<MsgPack>();
	private static final Lock COMMAND_QUEUE_Lock = new ReentrantLock();
	
	/**
	 * The pack queue follows the command queue's pattern, with its own lock and pair of semaphores
	 * but no duplicate check.
	 */
	private static LinkedList<MsgPack> PACK_QUEUE = new LinkedList<MsgPack>();
	public static Semaphore PACK_QUEUE_EMPTY = new Semaphore(100);
	public static Semaphore PACK_QUEUE_FULL = new Semaphore(0);
	private static final Lock PACK_QUEUE_LOCK = new ReentrantLock();
	/**
	 * COMMANDS has no lock; getCommand polls it and gets null when it is empty.
	 */
	private static LinkedList<MsgPack> COMMANDS = new LinkedList<MsgPack>();
    
	public static FileNode node;
	public static long offset;
	public static String path;
	
	
	private static LinkedList<User> USER_LIST = new LinkedList<User>();
	private static final Lock USER_LIST_Lock = new ReentrantLock();
	
	private static LinkedList<FileLinkList> FILE_LIST = new LinkedList<FileLinkList>();
	private static final Lock FILE_LIST_Lock = new ReentrantLock();
	
	/**
	 * Returns the live list, so reads or changes through it bypass COMMAND_QUEUE_Lock.
	 */
	public static LinkedList<MsgPack> getCOMMAND_QUEUE() {
		return COMMAND_QUEUE;
	}
	public static void setCOMMAND_QUEUE(LinkedList<MsgPack> commandQueue) {
		COMMAND_QUEUE = commandQueue;
	}
	
	/**
	 * 命令入列防重复
	 * @param pack
	 */
	public static void pushCommand(MsgPack pack){
		// Packs count as duplicates when getNo() matches; a linear scan finds them and the later
		// pack is dropped silently.
		COMMAND_QUEUE_Lock.lock();
		boolean b = true;
		for(int i=0;i<COMMAND_QUEUE.size();i++){
			MsgPack p = COMMAND_QUEUE.get(i);
			if(pack.getNo() == p.getNo()){
				b = false;
				break;
			}
		}
		if(b){
			COMMAND_QUEUE.add(pack);
		}
		
		COMMAND_QUEUE_Lock.unlock();
	}
	
	/**
	 * 命令出列
	 */
	public static MsgPack popCommand(){
		// removeFirst throws on an empty list; callers should take a COMMAND_QUEUE_FULL permit
		// first.
		COMMAND_QUEUE_Lock.lock();
		MsgPack pack = COMMAND_QUEUE.removeFirst();
		COMMAND_QUEUE_Lock.unlock();
		return pack;
	}
	
	/**
	 * 消息包入列
	 * @param pack
	 */
	public static void pushPack(MsgPack pack){
		PACK_QUEUE_LOCK.lock();
		PACK_QUEUE.add(pack);
		PACK_QUEUE_LOCK.unlock();
	}
	
	/**
	 * 消息包出列
	 */
	public static MsgPack popPack(){
		PACK_QUEUE_LOCK.lock();
		// Throws NoSuchElementException on an empty queue, as popCommand does.
		MsgPack pack = PACK_QUEUE.removeFirst();
		PACK_QUEUE_LOCK.unlock();
		return pack;
	}
	
	public static MsgPack getCommand(){
		return COMMANDS.poll();
	}
	public static LinkedList<MsgPack> getCOMMANDS() {
		return COMMANDS;
	}
	public static void setCOMMANDS(LinkedList<MsgPack> commands) {
		COMMANDS = commands;
	}
	
	public static void addUser(
			String ip, 
			String name, 
			String group, 
			String host
			){
		USER_LIST_Lock.lock();
		// getUser takes USER_LIST_Lock again, which ReentrantLock allows on the same thread. An
		// existing IP keeps its entry and gets name, group and host overwritten.
		User usr = getUser(ip);
		
		if(usr == null){
			USER_LIST.add(new User(ip, name, group, host));
		}else{
			usr.setName(name);
			usr.setGroup(group);
			usr.setHost(host);
		}
		
		USER_LIST_Lock.unlock();
	}
	
	/**
	 * Removes every entry with this IP, not just the first.
	 */
	public static void delUser(String ip){
		USER_LIST_Lock.lock();
		Iterator<User> it = USER_LIST.iterator();
		while(it.hasNext()){
			User obj = it.next();
			if(obj.getIp().equals(ip)){
				it.remove();
			}
		}
		USER_LIST_Lock.unlock();
	}
	
	public static User getUser(String ip){
		USER_LIST_Lock.lock();
		User res = null;
		Iterator<User> it = USER_LIST.iterator();
		while(it.hasNext()){
			User obj = it.next();
			if(obj.getIp().equals(ip)){
				res = obj;
				break;
			}
		}
		USER_LIST_Lock.unlock();
		return res;
	}
	
	/**
	 * Returns a new Vector of IPs, so its size is a snapshot that later adds and removals do not
	 * change.
	 */
	public static Vector<String> getUserList(){
		USER_LIST_Lock.lock();
		Vector<String> res = new Vector<String>();
		Iterator<User> it = USER_LIST.iterator();
		while(it.hasNext()){
			User obj = it.next();
			res.add(obj.getIp());
		}
		USER_LIST_Lock.unlock();
		return res;
	}
	
	public static void clearUsers(){
		USER_LIST_Lock.lock();
		USER_LIST.clear();
		USER_LIST_Lock.unlock();
	}
	
	public static FileLinkList getFileList(long packetNo){
		FILE_LIST_Lock.lock();
		FileLinkList res = null;
		Iterator<FileLinkList> it = FILE_LIST.iterator();
		while(it.hasNext()){
			FileLinkList obj = it.next();
			if(obj.getPacketNo() == packetNo){
				res = obj;
				break;
			}
		}
		FILE_LIST_Lock.unlock();
		return res;
	}
	
	/**
	 * The first list registered under a packet number wins; a later one with the same number is
	 * ignored.
	 */
	public static void addFileList(FileLinkList flist){
		FILE_LIST_Lock.lock();
		FileLinkList res = null;
		Iterator<FileLinkList> it = FILE_LIST.iterator();
		while(it.hasNext()){
			FileLinkList obj = it.next();
			if(obj.getPacketNo() == flist.getPacketNo()){
				res = obj;
				break;
			}
		}
		if(res == null){
			FILE_LIST.add(flist);
		}
		FILE_LIST_Lock.unlock();
	}
	
	/**
	 * Only the first match is removed; addFileList keeps packet numbers unique, so there is at
	 * most one.
	 */
	public static void delFileList(long packetNo){
		FILE_LIST_Lock.lock();
		Iterator<FileLinkList> it = FILE_LIST.iterator();
		while(it.hasNext()){
			FileLinkList res = it.next();
			if(res.getPacketNo() == packetNo){
				it.remove();
				break;
			}
		}
		FILE_LIST_Lock.unlock();
	}
	
	/**
	 * A string that is not a decimal int, such as "12345678901", which exceeds int range, is
	 * ignored without error; the parsed int widens to long for the comparison.
	 */
	public static void delFileList(String StrPacketNo){
		int packetNo;
		try {
			packetNo = Integer.parseInt(StrPacketNo);
		} catch (NumberFormatException e) {
			return;
		}
		
		FILE_LIST_Lock.lock();
		Iterator<FileLinkList> it = FILE_LIST.iterator();
		while(it.hasNext()){
			FileLinkList res = it.next();
			if(res.getPacketNo() == packetNo){
				it.remove();
				break;
			}
		}
		FILE_LIST_Lock.unlock();
	}
	
	/**
	 * Packet numbers come back as decimal strings, in registration order.
	 */
	public static Vector<String> exportPacketNo(){
		FILE_LIST_Lock.lock();
		Vector<String> res = new Vector<String>();
		Iterator<FileLinkList> it = FILE_LIST.iterator();
		while(it.hasNext()){
			FileLinkList tmp = it.next();
			res.add(tmp.getPacketNo() + "");
		}
		FILE_LIST_Lock.unlock();
		return res;
	}
}
