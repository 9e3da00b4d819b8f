/*
 * Holds a single PushMsg per user in an ACache. Every method is synchronized on the instance, so
 * the read–modify–write in removeSeaFriendSysmsgInfo is not interleaved with other calls on the
 * same object. The per-user name serves both as the cache directory under the local record path
 * and as the key inside it.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.attachment.AttLocalPath;
import com.cms.common.ACache;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.SeaFriendSysmsgInfo;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/****
 * 推送消息缓存
 *
 */
public class ChatPushMsgCache {
	private String fileName = "chatpush";
	private ACache aCache;
	
	public ChatPushMsgCache(Context context) {
		AttLocalPath.init(context);
		int userId = XmppManager.getInstance().getUserId();
		// Example: user 42 gives "chatpush42.dat".
		fileName += userId + ".dat";
		String cachePath = AttLocalPath.localRecordPath + fileName;
		File f = new File(cachePath);
		aCache = ACache.get(f);
	}
	
	
	public synchronized void put(PushMsg pushMsg) {
		aCache.put(fileName, pushMsg);
	}
	
	public synchronized PushMsg get() {
		return (PushMsg)aCache.getAsObject(fileName);
	}
	
	/**
	 * Removes every system message whose sender ID equals the given one's. The object is written
	 * back whenever it exists, even if its list is null or nothing matched.
	 */
	public synchronized void removeSeaFriendSysmsgInfo(SeaFriendSysmsgInfo info){
		PushMsg ps = get();
		if(ps != null){
			ArrayList<SeaFriendSysmsgInfo> sysmsgInfos = ps.sysmsgInfos;//列表
			if(sysmsgInfos != null){
				// The iterator's own remove is used so the list can be changed while walking it.
				Iterator<SeaFriendSysmsgInfo> it = sysmsgInfos.iterator();
				SeaFriendSysmsgInfo si;
				while(it.hasNext()){
					si = it.next();
					if(si.getSenduserid() == info.getSenduserid()){
						it.remove();
					}
				}
			}
			put(ps);
		}
	}
	
	public synchronized void clear() {
		aCache.remove(fileName);
	}
	
	public static class PushMsg implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * The value expected in type for a push that carries system messages.
		 */
		public final static int TYPE_SYSMSG= 1; //系统消息
		public int type;//推送类型
		public ArrayList<SeaFriendSysmsgInfo> sysmsgInfos;//列表
	}
}
