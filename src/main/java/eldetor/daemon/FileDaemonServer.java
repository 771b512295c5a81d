/*
 * Accepts TCP connections on the default port forever, starting one SendFileDeamon thread per
 * socket; any exception, including failure to bind, is reported and ends the accept loop.
 */
package eldetor.daemon;

import java.net.ServerSocket;
import java.net.Socket;

import eldetor.constant.GlobalConstant;
import eldetor.exception.ExceptionReporter;

public class FileDaemonServer extends Thread {

	ServerSocket ss;

	@Override
	public void run() {
		this.setName("FileDaemonServer");
		try {
			ss = new ServerSocket(GlobalConstant.IPMSG_DEFAULT_PORT);
			while (true) {
				Socket s = ss.accept();
				// 获得与客户端连接的Socket之后就开启一个线程处理数据
				SendFileDeamon sendFileDeamon = new SendFileDeamon(s);
				sendFileDeamon.start();
			}
		} catch (Exception e) {
			ExceptionReporter.getReporter().report(e, getClass());
		}
	}
}
