/*
 * Splits an int flag into low-byte mode and upper option bits, and formats an int as eight
 * uppercase hex digits.
 */
package eldetor.utils;

public class IPMSGUtil {

	public static int GET_MODE(int flag) {
		return flag & 0x000000FF;
	}

	public static int GET_OPT(int flag) {
		return flag & 0xFFFFFF00;
	}

	public static String dec2Hex(int dec) {
		StringBuffer res = new StringBuffer();
		for (int i = 0; i < 8; i++) {
			// Takes nibbles from the highest down, so 255 gives "000000FF" and -1 gives
			// "FFFFFFFF".
			int tmp = (dec >> ((7 - i % 8) * 4)) & 0x0F;
			if (tmp < 10)
				res.append(tmp);
			else
				res.append((char) (tmp - 10 + 'A'));
		}
		return res.toString();
	}
}
