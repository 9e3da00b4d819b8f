/*
 * Caches the phone-book friend list as one serialized ArrayList in an ACache under the "cache"
 * directory of the local record path. The key is made per user by appending the XMPP user ID.
 * remove reads the whole list, drops one entry and writes the list back.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.attachment.AttLocalPath;
import com.cms.common.ACache;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.xmpp.XmppManager;

import java.io.File;
import java.util.ArrayList;

/****
 * 通讯录好友缓存
 *
 */
public class ChatPhoneBookCache {
	private String fileName = "chatphonebook";
	private String dir = "cache";
	private ACache aCache;
	
	public ChatPhoneBookCache(Context context) {
		AttLocalPath.init(context);
		int userId = XmppManager.getInstance().getUserId();
		// Example: user 42 gets the key "chatphonebook42".
		fileName += userId;
		String cachePath = AttLocalPath.localRecordPath + dir;
		File f = new File(cachePath);
		aCache = ACache.get(f);
	}
	
	public void put(ArrayList<SeaFirendInfoImpl> chatMsgs) {
		aCache.put(fileName, chatMsgs);
	}
	
	public ArrayList<SeaFirendInfoImpl> get() {
		// The result can be null, which remove guards against before touching the list.
		return (ArrayList<SeaFirendInfoImpl>)aCache.getAsObject(fileName);
	}
	
	public void remove(int position){
		ArrayList<SeaFirendInfoImpl> lists = get();
		// Positions at or beyond the list size leave the cache unchanged.
		if(lists != null && position < lists.size()){
			lists.remove(position);
			put(lists);
		}
	}
}
