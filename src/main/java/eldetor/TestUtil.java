/*
 * Prints the current time in milliseconds; test(), which main does not call, prints how many users
 * GlobalVar holds.
 */
package eldetor;

import java.net.UnknownHostException;

import eldetor.constant.GlobalVar;

public class TestUtil {

	public static void main(String[] args) throws UnknownHostException{

		System.out.println(System.currentTimeMillis());
	}
	
	public static void test(){
		System.out.println("aaaaaa-->" + GlobalVar.getUserList().size());
	}

}
