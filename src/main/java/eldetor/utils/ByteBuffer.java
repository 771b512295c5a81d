package eldetor.utils;

import java.io.ByteArrayOutputStream;

/**
 * Collects the parts of a packet in order.
 */
public class ByteBuffer {

	private ByteArrayOutputStream out = new ByteArrayOutputStream();

	public void append(byte[] bytes) {
		out.write(bytes, 0, bytes.length);
	}

	/**
	 * Returns a new array on each call; later appends do not change it.
	 */
	public byte[] getBytes() {
		return out.toByteArray();
	}
}
