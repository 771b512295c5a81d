/*
 * Fills GlobalVar.HOST_NAME and USER_NAME with the local host name via NetUtil; initGlobalVar
 * always returns false.
 */
package eldetor.utils;

import java.util.Map;

import eldetor.constant.GlobalVar;

public class SystemInitUtil {

	public boolean initGlobalVar() {
		boolean result = false;
		Map map = NetUtil.getNameAndAddress();
		
		GlobalVar.HOST_NAME = (String) map.get("host");
		GlobalVar.USER_NAME = (String) map.get("name");
		return result;
	}
}
