/*
 * Consumes received packs one at a time from the shared command queue, records each one, then acts
 * on its mode. It adds or removes users in the global list, or answers the sender over the shared
 * UDP socket on the default port. It is the consumer half of a semaphore-guarded queue whose
 * producer is MsgDaemonServer.
 */
package eldetor.daemon;

import java.net.InetAddress;

import eldetor.constant.GlobalConstant;
import eldetor.constant.GlobalVar;
import eldetor.exception.ExceptionReporter;
import eldetor.message.MsgSender;
import eldetor.model.MsgPack;
import eldetor.model.ProcessedPackList;
import eldetor.utils.IPMSGUtil;
import eldetor.utils.NetUtil;

public class MsgDaemonProcessor extends Thread {
	public MsgDaemonProcessor() {
		System.out.println("MsgDaemonProcessor线程启动");
	}

	@Override
	public void run() {
		while (true) {

			try {
				// Blocks until the producer releases a filled slot; releasing COMMAND_QUEUE_EMPTY
				// after the pop hands that slot back, so the two semaphores must stay paired in
				// this order.
				GlobalVar.COMMAND_QUEUE_FULL.acquire();
				MsgPack pack = GlobalVar.popCommand();
				GlobalVar.getCOMMANDS().add(pack);
				GlobalVar.COMMAND_QUEUE_EMPTY.release();
				ProcessedPackList.getProcessedPackList().pushPack(pack);

				// Option bits and mode both come from the same command word; the receipt check
				// runs before the switch, so a pack of any mode can trigger a reply.
				int opt = IPMSGUtil.GET_OPT(pack.getCommand());
				int mode = IPMSGUtil.GET_MODE(pack.getCommand());

				MsgSender sender = new MsgSender();
				InetAddress ia = InetAddress.getByName(pack.getIp());

				MsgPack sendPack;

				// 对方要求回执时，回复收到消息
				if ((opt & 0x100) != 0) {
					sendPack = new MsgPack(33);
					// The reply carries the incoming packet number, written in decimal, as its
					// extra text.
					sendPack.setExtra(Long.toString(pack.getNo()));
					sender.sendMsg(NetUtil.getSocket(), sendPack, ia,
							GlobalConstant.IPMSG_DEFAULT_PORT);
				}

				switch (mode) {
				case 1:
					// 用户上线，加入列表并应答
					GlobalVar.addUser(pack.getIp(), pack.getUser(),
							pack.getGroup(), pack.getHost());
					sendPack = new MsgPack(3);
					sendPack.setExtra(GlobalVar.USER_NAME);
					sender.sendMsg(NetUtil.getSocket(), sendPack, ia,
							GlobalConstant.IPMSG_DEFAULT_PORT);
					break;
				case 2:
					// 用户下线
					GlobalVar.delUser(pack.getIp());
					break;

				case 3:
					// 上线应答
					GlobalVar.addUser(pack.getIp(), pack.getUser(),
							pack.getGroup(), pack.getHost());
					break;

				case 32:
					System.out.println("附加消息--->" + pack.getExtra());
					break;
				case 48:
					// 消息已读，回复已读应答
					sendPack = new MsgPack(50);
					sendPack.setExtra(Long.toString(pack.getNo()));
					sender.sendMsg(NetUtil.getSocket(), sendPack, ia,
							GlobalConstant.IPMSG_DEFAULT_PORT);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				// An exception only skips the current pack; the loop keeps running for the next
				// one.
				ExceptionReporter.getReporter().report(e, getClass());
			}
		}
	}

}
