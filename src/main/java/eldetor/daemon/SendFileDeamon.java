/*
 * Serves one incoming TCP file request. It skips four header fields, then reads the command, the
 * packet number in hex and the entry index in hex. It checks that the list exists, is not active
 * and belongs to the caller's IP, and that the entry exists, is unsent and has the requested kind.
 * It then streams a file or directory through FileAction, and every path, rejected or not, ends in
 * exit.
 */
package eldetor.daemon;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import eldetor.action.FileAction;
import eldetor.constant.GlobalVar;
import eldetor.exception.ExceptionReporter;
import eldetor.model.FileLinkList;
import eldetor.model.FileNode;
import eldetor.utils.NetUtil;

public class SendFileDeamon extends Thread {
	// 文件传送的Socket
	private DataInputStream input;
	private DataOutputStream output;
	private Socket socket;

	public SendFileDeamon(Socket socket) {
		this.socket = socket;
	}

	@Override
	public void run() {
		try {
			this.input = new DataInputStream(new BufferedInputStream(
					socket.getInputStream()));
			this.output = new DataOutputStream(new BufferedOutputStream(
					socket.getOutputStream()));
		} catch (Exception e) {
			ExceptionReporter.getReporter().report(e, getClass());
			try {
				socket.close();
			} catch (IOException ex) {
			}
			return;
		}

		// 跳过请求头的前四个字段
		int i;
		for (i = 0; i < 4; i++) {
			if (NetUtil.readDelimiter(input, 100) == null) {
				exit();
				return;
			}
		}

		String str = NetUtil.readDelimiter(input, 100);
		if (str == null) {
			exit();
		} else {
			long command;
			try {
				command = Long.parseLong(str);
			} catch (NumberFormatException e) {
				ExceptionReporter.getReporter().report(e, getClass());
				exit();
				return;
			}
			int fileKind;
			// The directory test must come first because 0x62 contains the bits of 0x60, so a
			// directory command would also pass the file test.
			if ((0x62L & command) == 98L) {
				fileKind = 2;
			} else if ((0x60L & command) == 96L) {
				fileKind = 1;
			} else {
				exit();
				return;
			}
			str = NetUtil.readDelimiter(input, 100);
			if (str == null) {
				exit();
			} else {
				long packetNo;
				try {
					// Packet number and index are hex, unlike the decimal command.
					packetNo = Long.parseLong(str, 16);
				} catch (NumberFormatException e) {
					ExceptionReporter.getReporter().report(e, getClass());
					exit();
					return;
				}
				str = NetUtil.readDelimiter(input, 100);
				if (str == null) {
					exit();
				} else {
					try {
						i = Integer.parseInt(str, 16);
					} catch (NumberFormatException e) {
						ExceptionReporter.getReporter().report(e, getClass());
						exit();
						return;
					}
					FileLinkList flist = GlobalVar
							.getFileList(packetNo);
					// A list already marked active is refused; it is set active just before
					// sending and cleared again by sendFile.
					if (flist == null || flist.isActive()) {
						exit();
						return;
					}
					if (!(socket.getInetAddress().getHostAddress().equals(flist
							.getIp()))) {
						exit();
						return;
					}
					// An out-of-range index gives null and is refused like the other bad cases.
					FileNode fnode = (i >= 0 && i < flist.getFiles().size()) ? flist
							.getFiles().get(i) : null;
					if (fnode == null || fnode.isIsTransfered()) {
						exit();
						return;
					}
					if (fnode.getFileKind() != fileKind) {
						exit();
						return;
					}
					flist.setActive(true);
					switch (fileKind) {
					case 1:
						sendFile(flist, fnode, output);
						exit();
						break;
					case 2:
						FileAction fileAction = new FileAction();
						// Unlike the file branch, this branch does not reset the active flag
						// itself.
						fileAction.sendDir(flist, fnode, output);
						exit();
						break;
					}
				}
			}
		}
	}

	private void sendFile(FileLinkList flist, FileNode fnode,
			OutputStream output) {
		boolean b;
		FileAction fileAction = new FileAction();
		// On success the entry is marked sent, and the list leaves GlobalVar once
		// flist.isTransfered is true; on failure only the active flag is reset, so the entry can
		// be requested again.
		b = fileAction.sendFile(fnode.getFileName(), output);
		if (b) {
			fnode.setIsTransfered(true);
			flist.setActive(false);
			if (flist.isTransfered())
				GlobalVar.delFileList(flist.getPacketNo());
		} else {
			flist.setActive(false);
		}
	}

	private void exit() {
		try {
			// Flushing first pushes out buffered bytes; the finally closes the socket even if an
			// earlier close threw.
			this.output.flush();
			this.input.close();
			this.output.close();
			this.socket.close();
		} catch (IOException ex) {
			ExceptionReporter.getReporter().report(ex, getClass());
			ex.printStackTrace();
		} finally {
			try {
				this.socket.close();
			} catch (IOException ex) {
			}
		}

	}
}
