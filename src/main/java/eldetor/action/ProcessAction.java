/*
 * Contract for handling one received message pack; each implementer decides what its boolean
 * result means.
 */
package eldetor.action;

import eldetor.model.MsgPack;

public interface ProcessAction {
    
	public boolean processByCommand(MsgPack msgPack);
	
}
