package eldetor.model;

public class FileNode {
	/**
	 * 文件编号
	 */
	private int fileNo;

	/**
	 * 文件名称
	 */
	private String fileName;

	/**
	 * 文件长度
	 */
	private long fileLen;

	/**
	 * 文件类型
	 */
	private int fileKind;

	/**
	 * 文件修改时间
	 */
	private String time;

	/**
	 * 是否文件传输成功
	 */
	private boolean isTransfered = false;

	/**
	 * 输出到字符串，在debug中用上
	 */
	public String toString() {

		String result = "";
		result += "fileNo:" + fileNo + ":";
		result += "fileName:" + fileName + ":";
		result += "fileLen:" + fileLen + ":";
		result += "fileKind:" + fileKind + ":";
		result += "time:" + time + ":";
		result += "isTransfered:" + isTransfered;

		return result;
	}

	/**
	 * 是否文件传输成功
	 * 
	 * @return boolean
	 */
	public boolean isIsTransfered() {
		return isTransfered;
	}

	/**
	 * 设置是否传输成功
	 * 
	 * @param isTransfered
	 */
	public void setIsTransfered(boolean isTransfered) {
		this.isTransfered = isTransfered;
	}

	/**
	 * 设置文件类型属性，类型257按1处理
	 * 
	 * @param fileKind
	 * @return boolean
	 */
	public boolean setFileKind(int fileKind) {
		// Kind 257 is stored as 1, so getFileKind never returns 257.
		if (fileKind == 257)
			this.fileKind = 1;
		else
			this.fileKind = fileKind;
		return true;
	}

	/**
	 * 设置文件类型属性
	 * 
	 * @param fileKind
	 * @return boolean
	 */
	public boolean setFileKind(String fileKind) {

		boolean result = false;

		try {
			// The text is parsed as hexadecimal, e.g. "101" gives 257, which is then stored as 1;
			// unparsable text leaves the old kind and returns false.
			result = this.setFileKind(Integer.parseInt(fileKind, 16));
		} catch (NumberFormatException e) {
		}
		return result;
	}

	/**
	 * 设置文件长度
	 * 
	 * @param fileLen
	 */
	public void setFileLen(long fileLen) {
		this.fileLen = fileLen;
	}

	/**
	 * 设置文件长度属性
	 * 
	 * @param fileLen
	 * @return boolean
	 */
	public boolean setFileLen(String fileLen) {
		boolean result = false;

		try {
			// Hexadecimal, e.g. "400" sets a length of 1024; on failure the previous length is
			// kept.
			this.setFileLen(Long.parseLong(fileLen, 16));
			result = true;

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 设置文件名，超过200个字符时截断
	 * 
	 * @param fileName
	 */
	public void setFileName(String fileName) {

		// Names of 200 characters or more are kept to exactly the first 200.
		this.fileName = fileName.length() >= 200 ? fileName
				.substring(0, 200)
				: fileName;
	}

	/**
	 * 设置文件编号属性
	 * 
	 * @param fileNo
	 */
	public void setFileNo(int fileNo) {
		this.fileNo = fileNo;
	}

	/**
	 * 设置文件编号属性
	 * 
	 * @param fileNo
	 * @return boolean
	 */
	public boolean setFileNo(String fileNo) {
		boolean result = false;

		try {
			// Hexadecimal like the other numeric fields; failure keeps the previous number and
			// returns false.
			this.setFileNo(Integer.parseInt(fileNo, 16));
			result = true;
		} catch (NumberFormatException e) {
		}
		return result;
	}

	/**
	 * 设置文件时间
	 * 
	 * @param time
	 */
	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * 获得文件属性
	 * 
	 * @return 文件属性
	 */
	public int getFileKind() {
		return fileKind;
	}

	/**
	 * 获得文件长度
	 * 
	 * @return 文件长度
	 */
	public long getFileLen() {
		return fileLen;
	}

	/**
	 * 获得文件名
	 * 
	 * @return 文件名
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * 获得文件编号
	 * 
	 * @return 文件编号
	 */
	public int getFileNo() {
		return fileNo;
	}

	/**
	 * 获得文件时间
	 * 
	 * @return 文件时间
	 */
	public String getTime() {
		return time;
	}

	/**
	 * 重写equals方法， 比较是否文件名、文件长度、时间相等
	 */
	public boolean equals(Object obj) {

		boolean result = false;

		if (obj == null) {
			result = false;
		} else if (obj == this) {
			result = true;
		} else if (obj instanceof FileNode) {
			FileNode node = (FileNode) obj;
			// fileNo and fileKind are ignored; a null fileName or time on this side throws
			// NullPointerException. hashCode is not overridden, so equal nodes may land in
			// different hash buckets.
			if (this.fileName.equals(node.fileName)
					&& this.fileLen == node.fileLen && this.time.equals(node.time))
				result = true;
		}

		return result;
	}
}
