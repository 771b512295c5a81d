/*
 * Receives files or directory trees over an open TCP connection, writes them under a save path and
 * reports progress to observers as colon-separated strings. receive sends a request for entry num
 * of the file list. A plain file is then streamed by receiveFile. A directory is read as a series
 * of headers through getHeader and walked by getDir. An interrupted plain read leaves node, offset
 * and path in GlobalVar, and a later receiveFile with the same node and path reopens the file and
 * seeks to this object's offset field. Messages start with a byte count, 0 for done, -1 for
 * failure or -2 for a full disk.
 */
package eldetor.daemon;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.util.Observable;

import eldetor.constant.GlobalVar;
import eldetor.exception.ExceptionReporter;
import eldetor.model.FileLinkList;
import eldetor.model.FileNode;
import eldetor.model.MsgPack;
import eldetor.utils.NetUtil;

public class RecvingDaemon extends Observable {
	private FileLinkList fll = null;

	private DataInputStream input = null;
	private DataOutputStream output = null;
	private Socket socket = null;
	private int num = 0;
	private long counter = 0;
	private long offset = 0;

	private String savePath;

	public RecvingDaemon(FileLinkList fll, DataInputStream input,
			DataOutputStream output, Socket socket, int num, String savePath) {
		super();
		// The passed streams are wrapped again; the socket is only stored.
		this.input = new DataInputStream(input);
		this.output = new DataOutputStream(output);
		this.fll = fll;
		this.socket = socket;
		this.num = num;

		this.savePath = savePath;
	}

	/**
	 * This constructor leaves input, output and socket null, so they must be set before receive is
	 * called.
	 */
	public RecvingDaemon(FileLinkList fll, String savePath) {
		this.fll = fll;
		this.savePath = savePath;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public boolean receive() {
		boolean b = true;
		try {
			// Kind 1 entries are received with receiveFile and kind 2 with getDir; any other kind
			// sends nothing and returns true.
			if (fll.getFiles().get(num).getFileKind() == 1) {
				// 发送请求
				MsgPack msgPack = new MsgPack(96);
				// Request text is packet number, entry index and resume offset in hex, each
				// followed by a colon, e.g. packet 255, entry 2, offset 0 gives ff:2:0:.
				msgPack.setExtra(new StringBuilder().append(
						Long.toHexString(fll.getPacketNo())).append(":")
						.append(Integer.toHexString(num)).append(":")
						.append(Long.toHexString(offset)).append(":")
						.toString());
				output.write(msgPack.exportToBuf());
				output.flush();
				b = receiveFile(fll, num, savePath, input);
			} else if (fll.getFiles().get(num).getFileKind() == 2) {
				// 发送请求
				MsgPack msgPack = new MsgPack(98);
				// Directories are always requested from offset 0, so only plain files can resume.
				msgPack.setExtra(new StringBuilder().append(
						Long.toHexString(fll.getPacketNo())).append(":")
						.append(Integer.toHexString(num)).append(":")
						.append(Integer.toHexString(0)).append(":").toString());
				output.write(msgPack.exportToBuf());
				output.flush();
				// getDir returns nothing, so a directory request yields true unless writing the
				// request throws.
				getDir();
			}
		} catch (IOException e) {
			b = false;
			ExceptionReporter.getReporter().report(e, getClass());
		}
		return b;
	}

	public boolean receiveFile(FileLinkList fll, int selected, String savePath,
			InputStream input) {
		FileNode node = fll.getFiles().get(selected);
		return receiveFile(node, savePath, input);
	}

	public boolean receiveFile(FileNode node, String path, InputStream input) {
		DataOutput fileOut = null;
		long temp = 0;
		byte[] buf = new byte[8092];
		int read = -1;
		int readonce = 8092;
		// rest counts the bytes still expected after the resume offset, e.g. a 20000-byte file
		// with offset 8092 leaves 11908, read in chunks of at most 8092.
		long rest = node.getFileLen() - offset;
		long fileLength = node.getFileLen();
		// Empty names, . or .., and names with separators are refused before any file is opened,
		// and are reported as failure.
		if (!isPlainName(node.getFileName())) {
			setChanged();
			notifyObservers("-1:" + node.getFileName() + ":"
					+ node.getFileNo() + ":" + node.getFileLen());
			return false;
		}
		try {
			boolean isReTransfer;
			// Resuming applies only when the node and path saved by an earlier interrupted read
			// both match this call.
			if (GlobalVar.node != null && GlobalVar.node.equals(node)
					&& path.equals(GlobalVar.path)) {
				isReTransfer = true;
			} else {
				isReTransfer = false;
			}
			if (isReTransfer) {
				// temp starts at the offset, so the final comparison with the full file length
				// also works for a resumed file.
				temp = offset;
				setChanged();
				notifyObservers(temp + "");
				fileOut = new RandomAccessFile(path + File.separator
						+ node.getFileName(), "rw");
				((RandomAccessFile) fileOut).seek(offset);
				// The saved resume point is cleared once used, so a second interruption has to
				// record it again.
				GlobalVar.offset = 0;
				GlobalVar.path = null;
				GlobalVar.node = null;
			} else {
				fileOut = new DataOutputStream(new BufferedOutputStream(
						new BufferedOutputStream(new FileOutputStream(path
								+ File.separator + node.getFileName()))));
			}
			do {
				if (input != null) {
					// Shrinking the last read to rest stops reading at this file's end, which
					// matters in getDir, where several files share one stream.
					if (readonce > rest) {
						readonce = (int) rest;
					}

					try {
						read = input.read(buf, 0, readonce);
						temp += read;
					} catch (Exception e) {
						// 记录中断位置以便续传
						GlobalVar.node = node;
						GlobalVar.offset = temp;
						GlobalVar.path = path;
						if (fileOut instanceof DataOutputStream) {
							((DataOutputStream) fileOut).flush();
							((DataOutputStream) fileOut).close();
						}
						break;
					}
				}
				// End of stream stops the loop before rest reaches zero.
				if (read == -1) {
					break;
				}
				// Each chunk is reported as byte count, name, file number and length, e.g.
				// 8092:a.txt:0:20000.
				setChanged();
				notifyObservers(read + ":" + node.getFileName() + ":"
						+ node.getFileNo() + ":" + node.getFileLen());
				rest -= read;
				fileOut.write(buf, 0, read);
			} while (rest > 0);
			setChanged();
			// Success is judged by total bytes matching the declared length, not by the loop
			// ending.
			if (temp == fileLength) {
				notifyObservers("0:" + node.getFileName() + ":"
						+ node.getFileNo() + ":" + node.getFileLen());
			} else {
				notifyObservers("-1:" + node.getFileName() + ":"
						+ node.getFileNo() + ":" + node.getFileLen());
			}
			if (!isReTransfer) {
				((DataOutputStream) fileOut).flush();
				((DataOutputStream) fileOut).close();
			} else {
				((RandomAccessFile) fileOut).close();
			}
			// true here only means no IOException was thrown; the observer message tells whether
			// the bytes were complete.
			return true;
		} catch (IOException e) {
			String errorCode = "-1:";
			// A full disk is told apart by the exception text and reported as -2.
			if (e.getMessage().equals("No space left on device")) {
				errorCode = "-2:";
			}
			setChanged();
			notifyObservers(errorCode + node.getFileName() + ":"
					+ node.getFileNo() + ":" + node.getFileLen());
			ExceptionReporter.getReporter().report(e, getClass());
			try {
				((Closeable) fileOut).close();
			} catch (Exception e1) {
			}
		}
		return false;
	}

	public long getOffset() {
		return offset;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	/**
	 * 接收文件夹
	 */
	private void getDir() {
		// kind 2 opens a folder and raises depth, kind 3 closes one and lowers it, and kind 1 is
		// received into the current path; the loop stops when depth is back to 0, e.g. dir, file,
		// end gives depth 1, 1, 0.
		FileNode fnode;
		String path = savePath;
		int depth = 0;
		do {
			fnode = getHeader();
			if (fnode == null) {
				return;
			}
			// The end marker's name is not checked; any other bad name abandons the rest of the
			// tree.
			if (fnode.getFileKind() != 3 && !isPlainName(fnode.getFileName())) {
				return;
			}

			switch (fnode.getFileKind()) {
			case 1:
				receiveFile(fnode, path, input);
				break;
			case 2:
				// The top folder goes through getPath and nested ones are joined inline; both give
				// path, delimiter, name.
				if (depth == 0) {
					path = getPath(path, fnode.getFileName());
				} else {
					path = path + GlobalVar.FILE_PATH_DELIMITER
							+ fnode.getFileName();
				}
				// mkdir's result is ignored, so a folder that already exists is used as is.
				new File(path).mkdir();
				depth++;
				break;
			case 3:
				// Stepping up drops the last delimiter segment; leaving the top folder returns to
				// savePath.
				path = getParentDir(path);
				depth--;
				break;
			default:
				System.out.println("wrong file");
				break;
			}
		} while (depth > 0);
	}

	/**
	 * 读取文件头：名称、长度、类型，以单个冒号分隔，"::"为转义的冒号
	 */
	private FileNode getHeader() {
		FileNode node = null;
		int pos;
		byte[] headBuf = null;
		try {
			// The first field is the header length in hex.
			String head = NetUtil.readDelimiter(input, 100);
			if (head == null) {
				return null;
			}
			// 头长度包含已读的长度字段及其后的冒号
			int count = Integer.parseInt(head, 16) - head.length() - 1;

			// E.g. a length field of 1a gives 26 - 2 - 1 = 23 bytes still to read; a count of zero
			// or less returns null.
			if (count > 0) {
				headBuf = new byte[count];
				// a header split across segments is read whole; end of stream throws
				input.readFully(headBuf, 0, count);
				String head1 = new String(headBuf,
						GlobalVar.CHARACTER_ENCODING);
				FileNode fnode = new FileNode();
				int from = 0;
				int i = 0;
				// Each pass counts the run of colons at the next colon. An odd run ends a field
				// before its last colon, and an even run is escaped colons kept in the field. E.g.
				// a::b:1f:1: gives name a::b, length 1f, kind 1.
				while (i < 3) {
					pos = head1.indexOf(":", from);
					// A missing delimiter, or a rejected length or kind, returns null, which ends
					// getDir.
					if (pos < 0) {
						return node;
					}
					count = 1;
					do {
						pos++;
						if (pos >= head1.length() || head1.charAt(pos) != ':') {
							break;
						}
						count++;
					} while (true);
					if (count % 2 != 0) {
						switch (i) {
						case 0:
							fnode.setFileName(head1.substring(0, pos - 1));
							break;
						case 1:
							if (!fnode.setFileLen(head1
									.substring(0, pos - 1))) {
								return node;
							}
							break;
						case 2:
							if (!fnode.setFileKind(head1.substring(0,
									pos - 1))) {
								return node;
							}
							break;
						default:
							break;
						}
						head1 = head1.substring(pos);
						from = 0;
						i++;
					} else {
						// 转义的冒号，继续向后查找分隔符
						from = pos;
					}
				}
				return fnode;
			}
		} catch (IOException ex) {
			ExceptionReporter.getReporter().report(ex, getClass());
		} catch (NumberFormatException e) {
			ExceptionReporter.getReporter().report(e, getClass(), headBuf);
		}
		return node;
	}

	/**
	 * Rejects null, empty, . and .., any slash or backslash, and any name the platform would not
	 * keep as a single element.
	 */
	private static boolean isPlainName(String name) {
		return name != null && name.length() > 0 && !name.equals(".")
				&& !name.equals("..") && name.indexOf('/') < 0
				&& name.indexOf('\\') < 0
				&& new File(name).getName().equals(name);
	}

	/**
	 * Returns null when the path has no delimiter.
	 */
	private String getParentDir(String path) {
		int len = path.lastIndexOf(GlobalVar.FILE_PATH_DELIMITER);
		return (len < 0) ? null : path.substring(0, len);
	}

	private String getPath(String path, String filename) {
		return (path + GlobalVar.FILE_PATH_DELIMITER + filename);
	}

	public FileLinkList getFll() {
		return fll;
	}

	public void setFll(FileLinkList fll) {
		this.fll = fll;
	}

	public DataInputStream getInput() {
		return input;
	}

	public void setInput(DataInputStream input) {
		this.input = input;
	}

	public DataOutputStream getOutput() {
		return output;
	}

	public void setOutput(DataOutputStream output) {
		this.output = output;
	}

	public Socket getSocket() {
		return socket;
	}

	public void setSocket(Socket socket) {
		this.socket = socket;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}
}
