/*
 * Producer loop that receives UDP datagrams on the shared socket. It copies each one into a pack
 * tagged with the sender's IP and pushes it to the command queue for MsgDaemonProcessor. Any
 * exception ends the loop.
 */
package eldetor.daemon;

import java.net.DatagramPacket;

import eldetor.constant.GlobalVar;
import eldetor.exception.ExceptionReporter;
import eldetor.model.MsgPack;
import eldetor.utils.NetUtil;

public class MsgDaemonServer extends Thread {
	public MsgDaemonServer() {
		System.out.println("MsgDaemonServer启动");
	}

	@Override
	public void run() {
		try {
			while (true) {
				byte temp[] = new byte[1500];
				DatagramPacket packet = new DatagramPacket(temp, temp.length);
				NetUtil.getSocket().receive(packet);

				// Copying only getLength bytes trims the 1500-byte receive buffer, e.g. a 120-byte
				// datagram gives a 120-byte array.
				byte buffer[] = new byte[packet.getLength()];
				String fromIp = packet.getAddress().getHostAddress();
				System.arraycopy(packet.getData(), 0, buffer, 0,
						packet.getLength());
				MsgPack pack = new MsgPack(buffer);
				pack.setIp(fromIp);

				GlobalVar.COMMAND_QUEUE_EMPTY.acquire();
				GlobalVar.pushCommand(pack);
				GlobalVar.COMMAND_QUEUE_FULL.release();

			}
		} catch (Exception e) {
			ExceptionReporter.getReporter().report(e, getClass());
		}
	}

}
