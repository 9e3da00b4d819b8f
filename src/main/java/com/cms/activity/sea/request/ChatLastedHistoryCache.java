/*
 * Keeps a per-user list of chat messages in an ACache under the record path's cache directory. The
 * key is chatlasted followed by the user id, for example chatlasted42 for user 42.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.attachment.AttLocalPath;
import com.cms.common.ACache;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.SeaChatMessageInfo;

import java.io.File;
import java.util.ArrayList;

public class ChatLastedHistoryCache {
	private String fileName = "chatlasted";
	private String dir = "cache";

	private ACache aCache;

	public ChatLastedHistoryCache(Context context) {
		AttLocalPath.init(context);
		int userId = XmppManager.getInstance()
				.getUserId();
		fileName += userId;

		String cachePath = AttLocalPath.localRecordPath + dir;
		File f = new File(cachePath);
		aCache = ACache.get(f);
	}

	public void put(ArrayList<SeaChatMessageInfo> chatMsgs) {
		aCache.put(fileName, chatMsgs);
	}
	
	public ArrayList<SeaChatMessageInfo> get() {
		return (ArrayList<SeaChatMessageInfo>) aCache
				.getAsObject(fileName);
	}

	/**
	 * Reads the whole list, drops the entry at position, and stores the list again; a missing list
	 * or a position past the end leaves the cache untouched.
	 */
	public void remove(int position) {
		ArrayList<SeaChatMessageInfo> lists = get();
		if (lists != null && position < lists.size()) {
			lists.remove(position);

			aCache.put(fileName, lists);
		}
	}
}
