/*
 * Turns an exception into a map of text lines and pushes that map to the observers of one shared
 * instance. Key "0" holds the summary line and keys "1" to "n" hold the stack frames in order. The
 * second overload also stores the given bytes under the key "header".
 */
package eldetor.exception;

import java.util.HashMap;
import java.util.Observable;

/**
 * 异常汇报器类，负责监听异常或错误，并进行格式化记录的断言
 * 
 * @see Observable
 */
public class ExceptionReporter extends Observable {

	/**
	 * 异常汇报器自身
	 */
	private static final ExceptionReporter REPORTER = new ExceptionReporter();

	/**
	 * 获得该类共享的实例化对象
	 * 
	 * @return ExceptionReporter
	 */
	public static ExceptionReporter getReporter() {
		return REPORTER;
	}

	/**
	 * 负责格式化异常信息，并通知监听者
	 * 
	 * @param e
	 *            接收到的异常
	 * @param clazz
	 *            触发此异常的类
	 */
	public void report(Exception e, Class clazz) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Gives a summary such as "class a.B--->class java.io.IOException:closed\n"; since a
		// HashMap keeps no key order, observers must sort the keys numerically to print the frames
		// in sequence.
		String s = clazz + "--->" + e.getClass() + ":" + e.getMessage() + "\n";
		map.put("0", s);
		StackTraceElement[] trace = e.getStackTrace();
		for (int i = 0; i < trace.length; i++) {
			s = "\tat " + trace[i] + "\n";
			map.put(i + 1 + "", s);
		}
		// notifyObservers does nothing unless the changed flag is set first.
		setChanged();
		notifyObservers(map);
	}
	public void report(Exception e, Class clazz,byte[] headers) {
		HashMap<String, String> map = new HashMap<String, String>();
		String s = clazz + "--->" + e.getClass() + ":" + e.getMessage() + "\n";
		map.put("0", s);
		StackTraceElement[] trace = e.getStackTrace();
		for (int i = 0; i < trace.length; i++) {
			s = "\tat " + trace[i] + "\n";
			map.put(i + 1 + "", s);
		}
		String header="";
		for(int i=0;i<headers.length;i++){
			// Appends each byte's signed decimal value with no separator, so {1, -2} becomes
			// "1-2".
			header+=headers[i];
		}
		map.put("header", header);
		setChanged();
		notifyObservers(map);
	}
}
