/*
 * Keeps one shared FIFO queue of message packs. pushPack appends to the tail and notifies
 * observers, popPack removes from the head, and clear empties the queue. The queue, two semaphores
 * and a lock are static; the three queue methods themselves take neither the semaphores nor the
 * lock.
 */
package eldetor.model;

import java.util.LinkedList;
import java.util.Observable;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ProcessedPackList extends Observable{

	

	/**
	 * 只让服务器和客服端唯一的对象
	 */
	private static final ProcessedPackList ppl = new ProcessedPackList();

	/**
	 * 包队列
	 */
	private static LinkedList<MsgPack> PACK_QUEUE = new LinkedList<MsgPack>();

	/**
	 * 缓冲时没被处理的包数量
	 */
	public static Semaphore PACK_QUEUE_EMPTY = new Semaphore(100);

	/**
	 * 当处理后形成包数量
	 */
	public static Semaphore PACK_QUEUE_FULL = new Semaphore(0);

	/**
	 * 锁
	 */
	private static final Lock PACK_QUEUE_LOCK = new ReentrantLock();

	/**
	 * The private constructor keeps ppl as the only instance.
	 */
	private ProcessedPackList() {
	}

	/**
	 * 采用单例模式中的饿汉法 获得类的实例化对象的接口
	 * 
	 * @return ProcessedPackList
	 */
	public static ProcessedPackList getProcessedPackList() {
		return ppl;
	}
	
	/**
	 * 将已经生成的包加入到队列
	 * 
	 * @param pack 待加入队列的包
	 */
	public void pushPack(MsgPack pack) {

		PACK_QUEUE.add(pack);
		setChanged();
		// Observers receive no argument, only the change notice.
		notifyObservers();
		
	}

	/**
	 * 将包从包队列去出
	 * 
	 * @return pack 已人工处理过的包
	 */
	public MsgPack popPack() {
		
		// Throws NoSuchElementException when the queue is empty.
		return PACK_QUEUE.removeFirst();
		
	}

	public void clear() {
		
		PACK_QUEUE.clear();
		
	}
}
