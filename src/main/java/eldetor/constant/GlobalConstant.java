package eldetor.constant;

/**
 * The port is not final, so it can be assigned at run time.
 */
public class GlobalConstant {

	/**
	 * UDP and TCP port; ServerService sets it from the port setting.
	 */
	public static int IPMSG_DEFAULT_PORT = 2425;
}
