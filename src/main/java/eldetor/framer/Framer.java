/*
 * Contract for writing a message as a frame to a stream and reading back the next framed message.
 */
package eldetor.framer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 封包器接口，负责基本的协议规范
 * 以应对协议可能有的变化，加强系统的灵活性
 *
 */
public interface Framer {
	void frameMsg(byte[] msg, OutputStream out) throws IOException;
    byte[] nextMsg() throws IOException;
}
