/*
 * Sends one test message with a two-entry file list to a peer, then starts the background daemons.
 * It sets UTF-8 as the shared encoding, opens a UDP socket and fills the global settings before
 * sending. The file list for aa and bb is built for the ipmsg.peer address and registered in
 * GlobalVar under its own packet number.
 */
package eldetor;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;

import eldetor.action.FileAction;
import eldetor.constant.GlobalConstant;
import eldetor.constant.GlobalVar;
import eldetor.daemon.FileDaemonServer;
import eldetor.daemon.MsgDaemonProcessor;
import eldetor.daemon.MsgDaemonServer;
import eldetor.message.MsgSender;
import eldetor.model.FileLinkList;
import eldetor.model.MsgPack;
import eldetor.utils.NetUtil;
import eldetor.utils.SystemInitUtil;

public class Test {

	Integer i=1;

	public static void main(String[] args) throws Exception {

		GlobalVar.CHARACTER_ENCODING = "UTF-8";

		MsgSender sender = new MsgSender();

		DatagramSocket socket = NetUtil.getSocket();

		SystemInitUtil sysinit = new SystemInitUtil();
		sysinit.initGlobalVar();

		sender.loginOrOut(socket, 1);

		File[] files = new File[]{
		                        new File("aa"),
								new File("bb")
								};

        FileLinkList fll = new FileAction().createFileLinkList(
				files,
				System.getProperty("ipmsg.peer", "192.168.1.100")
				);

		String filesExtra = fll.exportPacket();
		System.out.println("filesExtra--->" + filesExtra);
        // The char 0 separates the message text from the file list, so extra holds "test", a NUL,
        // then filesExtra.
        String extra = "test" + ((char)0) + filesExtra;

		// Uses the same property and default as the list's ip, so the message goes to the host the
		// list was made for.
		InetAddress ia = InetAddress.getByName(System.getProperty("ipmsg.peer", "192.168.1.100"));

		MsgPack pack = new MsgPack(
				1L,
				// the number the file list is registered under, which the peer asks for
				fll.getPacketNo(),
				System.getProperty("user.name"),
				GlobalVar.HOST_NAME,
				2097184,
				extra,
				"",
				null
		);

		sender.sendMsg(    
				socket, 
				pack, 
				ia,
				GlobalConstant.IPMSG_DEFAULT_PORT
				);

		// create some threads

		MsgDaemonServer mdemonserver = new MsgDaemonServer();
		mdemonserver.start();

		MsgDaemonProcessor mdemonprocessor = new MsgDaemonProcessor();
		mdemonprocessor.start();

		FileDaemonServer fdaemonServer = new FileDaemonServer();
		fdaemonServer.start();

	}

}
