package eldetor.message;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

import eldetor.action.FileAction;
import eldetor.constant.GlobalConstant;
import eldetor.constant.GlobalVar;
import eldetor.exception.ExceptionReporter;
import eldetor.model.FileLinkList;
import eldetor.model.MsgPack;

/**
 * 消息发送类 上层通过消息缓冲区间接接触此类，不直接调用
 */
public class MsgSender {
	
	/**
	 * IP 消息发送方法，始终发往默认端口
	 * 
	 * @param socket 通讯套接字
	 * @param pack 待发送消息包
	 * @param ia 目的主机IP
	 * @param port 目的端口（未使用）
	 */
	public boolean sendMsg(DatagramSocket socket, MsgPack pack, InetAddress ia, int port) {
		boolean result=false;
		DatagramPacket packet = new DatagramPacket(pack.getBytes(), pack
				.getBytes().length, ia, GlobalConstant.IPMSG_DEFAULT_PORT);
		
		// A null socket sends nothing and returns false.
		if (socket != null) {
			try {
				socket.send(packet);
				result=true;
			} catch (Exception e) {
				// "Network unreachable" failures are not reported but still return false.
				if(!"Network unreachable".equals(e.getMessage())){
				ExceptionReporter.getReporter().report(e, getClass());
				}
			}
		}
		return result;
	}

	/**
	 * 登录/登出 发送udp广播 
	 * 
	 * @param socket 通讯套接字
	 * @param command 消息指令
	 * @return 是否发送成功
	 */
	public boolean loginOrOut(DatagramSocket socket, int command) {
		boolean result=false;
		
		MsgPack pack = new MsgPack(command);
		pack.setGroup("android");
		
		pack.setExtra(GlobalVar.USER_NAME);
		System.out.println(pack.show());
		try {
			// Only this broadcast sets the return value; the outcome for each listed address is
			// just printed.
			result=sendMsg(socket, pack, InetAddress.getByName(System.getProperty("ipmsg.broadcast", "255.255.255.255")),GlobalConstant.IPMSG_DEFAULT_PORT);
		} catch (UnknownHostException e1) {
			ExceptionReporter.getReporter().report(e1, getClass());
		}
		try {
			String[] args=GlobalVar.IPS.split("\\|");
			if (args != null) {
				System.out.println("IPMSG IP : " + args.length);
				for (String ip : args) {
					try {
						// Skips empty entries, such as those from "a||b" or a trailing '|'.
						if(ip.equals(""))
							continue;
						if(sendMsg(socket, pack, InetAddress.getByName(ip), GlobalConstant.IPMSG_DEFAULT_PORT)){
							System.out.println(ip + " : " + "success");
						}else{
							System.out.println(ip + " : " + "failure");
						}
						
					} catch (Exception e) {
						System.out.println(ip + " : " + e.getMessage());
						ExceptionReporter.getReporter().report(e, getClass());
					}
				}
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * For a regular file, returns ":0:name:hexSize:hexSeconds:1:\0"; for a directory, returns an
	 * empty string. Example: a 4096-byte file modified at 2048000 ms gives
	 * ":0:a.txt:1000:800:1:\0".
	 */
	public String getExtraByFile(File file){
		String result="";
		if (!file.isDirectory()) {
			// The millisecond timestamp in seconds, e.g. 2048000 becomes 2048.
			long lastModified = file.lastModified() / 1000;
			int no = 0;
			String fileName = file.getName();
			long fileSize = file.length();
			long type = 1;
			result+=":" + no + ":" + fileName + ":"
					+ Long.toHexString(fileSize)
					+ ":" + Long.toHexString(lastModified) + ":" + type
					+ ":" + '\0';
		}
		return result;
	}
	
	public void sendFileListStr(File[] files,String ip,int command,String extra){
		MsgPack msgPack=new MsgPack(0x00200020);
		FileAction fileAction=new FileAction();
		FileLinkList fll=fileAction.createFileLinkList(files, ip);
		// The exported list comes before the NUL and extra comes after it; setExtra splits the
		// string at the first NUL.
		String temp = fll.exportPacket();
	    temp += '\0';
	    temp += extra;
        msgPack.setExtra(temp);
        
	}
}
