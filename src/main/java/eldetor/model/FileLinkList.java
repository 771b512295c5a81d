package eldetor.model;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class FileLinkList {

	private String ip; // ip.
	private long packetNo; // packet no.

	private boolean active = false;

	private ArrayList<FileNode> files = new ArrayList<FileNode>();

	/**
	 * 将文件序列设为可执行状态
	 * 
	 * @param active
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * 文件序列是否可执行
	 * 
	 * @return boolean
	 */
	public boolean isActive() {
		return active;
	}

	public FileLinkList() {

	}

	/**
	 * 获得ip对象
	 * 
	 * @return ip
	 */
	public String getIp() {
		return ip;
	}

	/**
	 * 设置ip对象
	 * 
	 * @param ip
	 */
	public void setIp(String ip) {
		this.ip = ip;
	}

	/**
	 * 设置消息包编号
	 * 
	 * @param packetNo
	 */
	public void setPacketNo(long packetNo) {
		this.packetNo = packetNo;
	}

	/**
	 * 获得消息包编号
	 * 
	 * @return 消息包编号
	 */
	public long getPacketNo() {
		return packetNo;
	}

	/**
	 * 获得待传文件列表
	 * 
	 * @return 待传文件列表
	 */
	public ArrayList<FileNode> getFiles() {
		return files;
	}

	/**
	 * 文件列表是否传输完
	 * 
	 * @return boolean
	 */
	public boolean isTransfered() {

		boolean res = true;

		Iterator<FileNode> it = files.iterator();
		while (it.hasNext()) {
			FileNode obj = it.next();
			if (!obj.isIsTransfered()) {
				res = false;
				break;
			}
		}

		return res;
	}

	/**
	 * 导出未传文件的可视名称
	 * 
	 * @return vector
	 */
	public Vector<String> exportFileList() {

		int count = 0;
		Vector<String> tmp = new Vector<String>();

		for (FileNode obj : files) {
			if (!obj.isIsTransfered()) {
				tmp.add(count + " . " + obj.getFileName());
			}
			count++;
		}

		return tmp;
	}

	/**
	 * 导出网络传输消息包
	 * 
	 * @return string
	 */
	public String exportPacket() {
		StringBuffer sb = new StringBuffer();

		for (FileNode obj : this.getFiles()) {
			sb.append(Integer.toHexString(obj.getFileNo()) + ":"
					+ new File(obj.getFileName()).getName() + ":" 
					+ Long.toHexString(obj.getFileLen()) + ":" + 0 + ":"
					+ Integer.toHexString(obj.getFileKind()) + ":" + '\u0007');
		}

		return sb.toString();
	}

	/**
	 * 创建文件序列
	 * 
	 * @param str
	 *            文件包信息
	 * @param ip
	 *            接收ip
	 * @param packetNo
	 *            消息包编号
	 * @return 文件序列
	 */
	public static FileLinkList createFileLinkList(String str, String ip,
			Long packetNo) {

		FileLinkList res = new FileLinkList();
		res.ip = ip;
		res.packetNo = packetNo;

		if (str == null || str.length() == 0) {
			return res;
		}

		// 解析文件信息包
		String fileInfos[] = str.substring(1).split("\u0007");

		// 分割文件
		for (int i = 0; i < fileInfos.length; i++) {

			String[] elements = fileInfos[i].split(":");
			if (elements.length < 5) {
				continue;
			}

			FileNode n = new FileNode();
			n.setFileNo(elements[0]);
			n.setFileName(elements[1]);
			n.setFileLen(elements[2]);
			n.setTime(elements[3]);
			n.setFileKind(elements[4]);
			res.getFiles().add(n);
		}

		return res;
	}

}
