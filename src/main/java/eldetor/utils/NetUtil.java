/*
 * Keeps one shared UDP socket on the default IPMSG port and one cached local host address for all
 * callers. It also lists the machine's non-loopback addresses and reads ':'-terminated text fields
 * from streams or TCP sockets. getSocket reopens the socket only when there is none or it is
 * closed, and setSocket replaces it. getNameAndAddress relies on the getLocalHostAddress cache.
 * Errors go to ExceptionReporter and yield null or partial results instead of exceptions.
 */
package eldetor.utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import eldetor.constant.GlobalConstant;
import eldetor.constant.GlobalVar;
import eldetor.exception.ExceptionReporter;

public class NetUtil {

	private static InetAddress localhost = null;
	private static DatagramSocket socket = null;

	public static DatagramSocket getSocket() {
		if (socket == null || socket.isClosed() == true) {

			try {
				socket = new DatagramSocket(GlobalConstant.IPMSG_DEFAULT_PORT);
			} catch (BindException ex) {
				// A bind failure with this exact message goes unreported; in either case socket
				// keeps its earlier value, which may be null or closed.
				if (!"The address is already in use".equals(ex.getMessage())) {
					ExceptionReporter.getReporter().report(ex, NetUtil.class);
				}
			} catch (Exception ex) {
				ExceptionReporter.getReporter().report(ex, NetUtil.class);
			}
		}
		return socket;
	}

	public static void setSocket(DatagramSocket socket) {
		NetUtil.socket = socket;
	}

	public static Map getMyIpInfo() {
		Map map = new HashMap();
		try {
			Enumeration<NetworkInterface> netInterfaces = NetworkInterface
					.getNetworkInterfaces();
			NetworkInterface ni;
			Enumeration<InetAddress> ips;
			InetAddress ia;
			while (netInterfaces.hasMoreElements()) {
				ni = netInterfaces.nextElement();
				ips = ni.getInetAddresses();
				while (ips.hasMoreElements()) {
					ia = ips.nextElement();

					// remove the loop back address
					String ip = ia.getHostAddress();
					// This matches on the text prefix, so the IPv6 loopback "0:0:0:0:0:0:0:1" is
					// kept. Key and value are the same address string.
					if (!ip.startsWith("127")) {
						map.put(ip, ia.getHostAddress());
					}
				}
			}
		} catch (Exception ex) {
			ExceptionReporter.getReporter().report(ex, NetUtil.class);
		}
		return map;
	}

	public static InetAddress getLocalHostAddress() {
		try {
			// Cached after the first successful lookup; a failed lookup leaves null and is retried
			// on the next call.
			if (localhost == null) {
				localhost = InetAddress.getLocalHost();
			}
		} catch (UnknownHostException ex) {// 获取ip地址异常
			ExceptionReporter.getReporter().report(ex, NetUtil.class);
		}
		return localhost;
	}

	public static Map getNameAndAddress() {

		Map<String, String> map = new HashMap<String, String>();
		localhost = NetUtil.getLocalHostAddress();
		// Both entries get the host name. If the lookup failed, localhost is null and this throws.
		String name = localhost.getHostName();
		String host = localhost.getHostName();

		map.put("name", name);
		map.put("host", host);

		return map;
	}

	public static String readDelimiter(DataInputStream inputStream, int bufSize) {
		byte[] res = new byte[bufSize];
		int i = 0;
		try {
			// read byte by byte up to the ':' delimiter
			for (i = 0; i < bufSize - 1; ++i) {
				// One byte per read and at most bufSize - 1 bytes; end of stream before the
				// delimiter gives null.
				if (inputStream.read(res, i, 1) < 0) {
					return null;
				}
				if (res[i] == ':') {
					break;
				}
			}
			// Replaces the ':' with 0, or the never-read last slot when the limit is hit, and trim
			// strips the zero padding. For example, "abc:" with bufSize 10 gives "abc", and
			// bufSize 1 gives "".
			res[i] = 0;
			return new String(res, GlobalVar.CHARACTER_ENCODING).trim();
		} catch (IOException ex) {
			ExceptionReporter.getReporter().report(ex, NetUtil.class);
			return null;
		}

	}

	public static String readDelimiter(Socket socket, int bufSize) {

		String msg = null;
		try {

			InputStream inputStream = socket.getInputStream();
			// Unbuffered, so no byte after the delimiter is taken from later reads on the socket.
			DataInputStream dataInputStream = new DataInputStream(inputStream);
			// Null means end of stream came before the delimiter, or a read failed.
			msg = readDelimiter(dataInputStream, bufSize);

		} catch (IOException ex) {
			ExceptionReporter.getReporter().report(ex, NetUtil.class);
		}
		return msg;

	}

}
