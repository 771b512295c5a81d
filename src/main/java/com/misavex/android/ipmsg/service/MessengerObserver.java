/*
 * Converts each notification from the processed packet list into an app broadcast. Every call pops
 * one pack whatever the data argument holds, splits its command into mode and option, and maps
 * modes 1 and 2 and any unknown mode to a user-list refresh broadcast. Mode 32 becomes a message
 * broadcast carrying the number, sender, address and text, plus file details when the attachment
 * option bit is set.
 */
package com.misavex.android.ipmsg.service;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.misavex.android.FlurryAgentUtil;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import eldetor.model.FileNode;
import eldetor.model.MsgPack;
import eldetor.model.ProcessedPackList;
import eldetor.utils.IPMSGUtil;

public class MessengerObserver extends ContextWrapper  implements Observer {

	public MessengerObserver(Context base) {
		super(base);
		Log.d("aob_ipmsg", "messenger observer start");
	}

	@Override
	public void update(Observable observable, Object data) {
		try {
			// One pack is popped per notification; the data argument is not read.
			MsgPack pack = ProcessedPackList.getProcessedPackList().popPack();
			// Mode and option come from the same command word; the switch uses only the mode, and
			// the option is checked only for new messages.
			int command = IPMSGUtil.GET_MODE(pack.getCommand());
			int option = IPMSGUtil.GET_OPT(pack.getCommand());
				
			Intent intent = null;
			
			switch (command) {
				case 1:
					Log.d("aob_ipmsg", "listener command : login");
					intent = new Intent("intent_action_activity_userlist_update");
					break;
				case 2:
					Log.d("aob_ipmsg", "listener command : logout");
					intent = new Intent("intent_action_activity_userlist_update");
					break;
				case 32:
					Log.d("aob_ipmsg", "listener command : new message");
					
					intent = new Intent("intent_application_message");
					Bundle bundle = new Bundle();
					
					bundle.putLong("intent_bundle_message_no", pack.getNo());
					bundle.putString("intent_bundle_message_name", pack.getUser());
					bundle.putString("intent_bundle_message_ip", pack.getIp());
					bundle.putString("intent_bundle_message_text", pack.getExtra());
					
					// file attachment option bit
					if ((option & 0x200000) != 0) {
						Log.d("aob_ipmsg", "new message : include files");
						
						int folders = 0;
						int files = 0;
						
						ArrayList<FileNode> nodes = pack.getFileNodes();

						ArrayList<String> fids = new ArrayList<String>();
						ArrayList<String> fnames = new ArrayList<String>();
						ArrayList<String> flens = new ArrayList<String>();
						ArrayList<String> fkinds = new ArrayList<String>();

						// The four lists are filled in the same order, so index i in each
						// describes the same node; values are stored as strings because the bundle
						// holds string lists. Kind 2 counts as a folder and kind 1 as a file.
						for (FileNode node : nodes) {
							fids.add(Integer.toString(node.getFileNo()));
							fnames.add(node.getFileName());
							flens.add(Long.toString(node.getFileLen()));
							fkinds.add(Integer.toString(node.getFileKind()));
							if (node.getFileKind() == 2) {
								folders++;
							} else if (node.getFileKind() == 1) {
								files++;
							}
						}
						
						bundle.putStringArrayList("intent_bundle_message_files_no",
								fids);
						bundle.putStringArrayList("intent_bundle_message_files_name",
								fnames);
						bundle.putStringArrayList(
								"intent_bundle_message_files_len", flens);
						bundle.putStringArrayList(
								"intent_bundle_message_files_kind", fkinds);
						bundle.putString("intent_bundle_message_files", pack.getFileExtra());
					}
					intent.putExtras(bundle);
					break;
				default:
					Log.d("aob_ipmsg", new StringBuilder("listener command : unknown | ").append(command).toString());
					intent = new Intent("intent_action_activity_userlist_update");
					break;
			}
			
			if (intent != null) {
				sendBroadcast(intent);
			}
		} catch (Exception e) {
			Log.e("aob_ipmsg", e.getMessage(), e);
			FlurryAgentUtil.error(this.getClass().getName(), e.getLocalizedMessage(), e.getMessage());
		}
	}
}
