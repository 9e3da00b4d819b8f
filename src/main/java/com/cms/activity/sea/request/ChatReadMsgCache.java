/*
 * Stores chat read-state as a map from integer keys to ChatMsg, with a separate file per user and
 * per chat type (WCHAT or SCHAT). All methods are synchronized on the instance.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.attachment.AttLocalPath;
import com.cms.common.ACache;
import com.cms.xmpp.XmppManager;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

/****
 * 聊天消息阅读状态，存储。
 */
public class ChatReadMsgCache {
	public final static int WCHAT = 1;
	public final static int SCHAT = 2;
	private String fileName = "chatreadmsg";
	private ACache aCache;
	
	public ChatReadMsgCache(Context context,int type) {
		AttLocalPath.init(context);
		int userId = XmppManager.getInstance().getUserId();
		// Type and user ID are joined without a separator; for example, type 2 and user 42 give
		// "chatreadmsg242.dat".
		fileName = fileName + type + userId + ".dat";
		String cachePath = AttLocalPath.localRecordPath + fileName;
		File f = new File(cachePath);
		aCache = ACache.get(f);
	}
	
	public synchronized void save(HashMap<Integer, ChatMsg> datas) {
		aCache.put(fileName, datas);
	}
	
	@SuppressWarnings("unchecked")
	public synchronized HashMap<Integer, ChatMsg> get() {
		HashMap<Integer, ChatMsg> msgMap = (HashMap<Integer, ChatMsg>)aCache.getAsObject(fileName);
		// A missing entry yields an empty map, so callers never receive null.
		if(msgMap == null) {
			msgMap = new HashMap<Integer, ChatMsg>();
		}
		return msgMap;
	}
	
	public synchronized void clear(){
		aCache.remove(fileName);
	}
	/**
	 * The record declares no fields here; its fixed serialVersionUID keeps stored maps readable as
	 * long as the class stays compatible.
	 */
	public static class ChatMsg implements Serializable {
		private static final long serialVersionUID = 1L;
	}
}
