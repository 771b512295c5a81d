/*
 * Holds a reference to a message pack, which starts as null.
 */
package eldetor.model;

public class Command {

	MsgPack pack=null;
	
	public Command(MsgPack pac){
	}
	
}
