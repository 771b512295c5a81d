package eldetor.model;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import eldetor.action.FileAction;
import eldetor.constant.GlobalVar;
import eldetor.utils.ByteBuffer;
import eldetor.utils.IPMSGUtil;

/**
 * 该类模拟“IP消息包”， 用来管理和定义消息包
 */
public class MsgPack {
	private String fileExtra;
	/** 版本 */
	private long version = 0;

	/** 消息包编号 */
	private long no = 0;

	/** 指令 */
	private int command = 0;

	/** 用户名 */
	private String user = null;

	/** 主机名 */
	private String host = null;

	/** 附加消息 */
	private String extra = null;

	/** iptux中的群组 */
	private String group = null;
	
	//主机ip
	private String ip; 
	
	/**
	 * 数据报文
	 */
	private byte[] pack;

	/**
	 * 默认构造方法
	 */
	public MsgPack() {
		// do nothing
	}

	/**
	 * 构造方法
	 * 
	 * @param command
	 *            指令
	 */
	public MsgPack(int command) {
		this.command = command;
		
		version = 1;
		no = System.currentTimeMillis();
		user = GlobalVar.USER_NAME;
		host = GlobalVar.HOST_NAME;
	}

	/**
	 * 构造方法
	 * 
	 * @param argver
	 *            版本
	 * @param argno
	 *            编号(long型)
	 * @param arguser
	 *            用户名
	 * @param arghost
	 *            主机名
	 * @param argcommand
	 *            指令
	 * @param argextra
	 *            额外信息
	 */
	public MsgPack(long argver, long argno, String arguser, String arghost,
			int argcommand, String argextra, String arggroup,String ip) {
		version = argver;
		no = argno;
		user = arguser;
		host = arghost;
		command = argcommand;
		this.setExtra(argextra);
		group = arggroup;
		this.ip=ip;
	}

	/**
	 * 构造方法
	 * 
	 * @param buf
	 *            字节数对象
	 */
	public MsgPack(byte[] buf) {
		pack = buf;
		this.unpacked();
	}

	/**
	 * 构造方法
	 * 
	 * @param filePathes
	 * @param ip
	 * @param extra
	 */
	public MsgPack(String[] filePathes, String ip, String extra) {
		
		this(0x00300320);

		this.ip=ip;

		// 生成文件链表，消息包编号取文件链表登记的编号
		FileLinkList fileLinkList=new FileAction().createFileLinkList(filePathes, ip);
		this.no=fileLinkList.getPacketNo();
		this.extra=extra+'\0'+fileLinkList.exportPacket();
	}

	/**
	 * 返回消息包的全部信息字符串，主要用在日志或消息包的状态跟踪。
	 * 
	 * @return 消息包的全部信息字符串
	 */
	public String show() {
		return version + ":" + no + ":" + user + ":" + host + ":" + command
				+ ":" + extra + ":" + group;
	}
	
	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	/**
	 * 初始化字节数组
	 */
	private void packed() {
		StringBuffer strbuf = new StringBuffer();
		strbuf.append(Long.toString(version)).append(":");
		strbuf.append(Long.toString(no)).append(":");
		strbuf.append(user).append(":");
		strbuf.append(host).append(":");
		strbuf.append(Long.toString(command)).append(":");
		strbuf.append(extra);

		String tmpstr = new String(strbuf);

		String ls = System.getProperty("line.separator", "\n");
		String cr = "\n";

		tmpstr = tmpstr.replaceAll(ls, cr);

		ByteBuffer bb = new ByteBuffer();
		try {
			bb
					.append(tmpstr
							.getBytes(GlobalVar.CHARACTER_ENCODING));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] nullbyte = { 0 };
		bb.append(nullbyte);
		if (group != null && !group.equals("")) {
			try {
				bb.append(group.getBytes());
				bb.append(nullbyte);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
		pack = bb.getBytes();
	}

	/**
	 * 解析数据报文包
	 */
	private void unpacked() {
		String packStr = null;
		try {
			packStr = new String(pack,
					GlobalVar.CHARACTER_ENCODING);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String tmpstr = packStr;
		String ls = System.getProperty("line.separator", "\n");
		String cr = "\n";

		tmpstr = tmpstr.replaceAll(ls, cr).trim();
		String[] elements = tmpstr.split(":");

		if (elements.length < 5) {
			// 字段不全的报文按空指令处理
			user = "";
			host = "";
			command = 0;
			return;
		}

		if (elements[0].length() > 1) {
			// 版本字段异常时按版本1处理
			version = 1;
		} else {
			try {
				version = Long.parseLong(elements[0]);
			} catch (NumberFormatException e) {
				version = 1;
			}
		}
		try {
			no = Long.parseLong(elements[1]);
		} catch (NumberFormatException e) {
			no = 0;
		}
		user = elements[2];
		host = elements[3];
		try {
			command = Integer.parseInt(elements[4]);
		} catch (NumberFormatException e) {
			command = 0;
		}
		int mode = IPMSGUtil.GET_MODE(command);
		int opt = IPMSGUtil.GET_OPT(command);
		if ((mode & 1) != 0 || (mode & 2) != 0) {
			if (elements.length > 5)
				group = elements[5];
			else {
				group = "";

			}
		}
		if (elements.length > 5) {
			extra = elements[5];
			for (int k = 6; k < elements.length; k++) {
				extra += ":" + elements[k];
			}
		}
		if (extra != null) {
			this.setExtra(extra);
		}
	}

	/**
	 * 判断两个IP消息对象是否相等
	 * 
	 * @param argpack
	 *            ip消息对象
	 * @return 相等<code>true</code>,否则<code>false</code>
	 */
	public boolean compare(MsgPack argpack) {
		return user.equals(argpack.getUser())
				&& host.equals(argpack.getHost())
				&& no == argpack.getNo()
				&& command == argpack.getCommand();
	}

	/**
	 * 消息缓冲区字节对象
	 * 
	 * @return 导出的字节数组
	 */
	public byte[] exportToBuf() {
		byte[] bytes;
		try {
			bytes = (version + ":" + no + ":" + user.replaceAll(":", "_") + ":"
					+ host.replaceAll(":", "_") + ":" + command + ":" + extra + '\0')
					.getBytes(GlobalVar.CHARACTER_ENCODING);
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
			bytes = null;
		}
		return bytes;
	}

	/**
	 * 返回以用户名主机名编号和指令构成的该IP消息的key
	 * 
	 * @return 构成的该IP消息的key
	 */
	public String getKey() {
		return user + ":" + host + ":" + no + ":" + command;
	}

	/**
	 * 返回消息的字节数组 接受端调用此方法来返回字节数组
	 * 
	 * @return 字节数组
	 */
	public byte[] getBytes() {
		packed();
		return pack;
	}

	/**
	 * 设置IP消息所对应的字节数组
	 * 
	 * @param argpack
	 *            待设置的字节数组
	 */
	public void setBytes(byte[] argpack) {
		pack = argpack;
		unpacked();
	}

	public void setVersion(long argver) {
		version = argver;
	}

	public long getVersion() {
		return version;
	}

	public long getNo() {
		return no;
	}

	public void setNo(long argno) {
		no = argno;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String arguser) {
		user = arguser;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String arghost) {
		host = arghost;
	}

	public void setCommand(int argcommand) {
		command = argcommand;
	}

	public int getCommand() {
		return command;
	}

	public String getExtra() {
		return extra;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String arggroup) {
		group = arggroup;
	}

	public void setExtra(String argextra) {
		int i = argextra.indexOf("\0");
		if (i != -1) {
			if (i != 0) {
				extra = argextra.substring(0, i);
				fileExtra = argextra.substring(i, argextra.length());
			} else {
				extra = "";
				fileExtra = argextra;
			}
		} else {
			extra = argextra;
		}
	}
	public ArrayList<FileNode> getFileNodes(){
		ArrayList<FileNode> list=new ArrayList<FileNode>();
		if (fileExtra == null || fileExtra.length() == 0) {
			return list;
		}
		String fileInfos[] = fileExtra.substring(1).split("\u0007");
		for(int i=0;i<fileInfos.length;i++){
			String[] elements = fileInfos[i].split(":");
			if (elements.length < 5) {
				continue;
			}
			FileNode n=new FileNode();
			n.setFileNo(elements[0]);
			n.setFileName(elements[1]);
			n.setFileLen(elements[2]);
			n.setTime(elements[3]);
			n.setFileKind(elements[4]);
			list.add(n);
		}
		return list;
	}

	public String getFileExtra() {
		return fileExtra;
	}
	
	public static void main(String[] args) {
		String s="aaa\u0007bbb";
		MsgPack pack=new MsgPack();
		pack.setExtra(s);
	}
}
