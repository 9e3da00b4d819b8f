/*
 * Builds SeaChatMessageInfoImpl entries for the chat list, covering new text and attachment
 * messages sent by the current user and batches of history. Each entry gets a sendtime in the
 * fixed fsdf format. It also gets a displayDate whose detail depends on how close it is to the
 * previous message, and an isShowDate flag set when the gap is at most five minutes. New local
 * messages get negative ids below any already in the adapter. Audio history read state comes from
 * ChatReadMsgCache.
 */
package com.cms.activity.sea;

import android.content.Context;

import com.cms.activity.sea.adapter.ChatViewType;
import com.cms.activity.sea.adapter.SeaChatAdapter;
import com.cms.activity.sea.request.ChatReadMsgCache;
import com.cms.attachment.Attachment;
import com.cms.db.model.SeaChatMessageInfoImpl;
import com.cms.xmpp.XmppManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ChatMessageBuilder {
	private Context context;
	private SeaChatAdapter seaChatAdapter;
	/**
	 * 300000 ms, the largest gap for which isshow returns 1.
	 */
	private final long WAITMILLS = 1000 * 60 * 5; // 五分钟
	private int iUserId;
	private ChatReadMsgCache chatReadMsgCache;

	public ChatMessageBuilder(Context context) {
		this.context = context;
		// The sender id is captured once at construction and used for senduserid and view type.
		this.iUserId = XmppManager.getInstance().getUserId();
		this.chatReadMsgCache=new ChatReadMsgCache(context, 2);
	}

	public ChatMessageBuilder(Context context, SeaChatAdapter seaChatAdapter) {
		this.context = context;
		this.seaChatAdapter = seaChatAdapter;
		this.iUserId = XmppManager.getInstance().getUserId();
		this.chatReadMsgCache=new ChatReadMsgCache(context, 2);
	}

	/**
	 * 初始化消息实体
	 * 
	 * @param content
	 * @return
	 */
	public SeaChatMessageInfoImpl buildMsg(String content, int receiveUserId,SeaChatMessageInfoImpl lastMessageInfo) {
		SeaChatMessageInfoImpl infoImpl = new SeaChatMessageInfoImpl();

		// A local id from genLocalMessageId. The view type is fixed at 1 and the message type
		// comes from getMsgType(0), with no attachment.
		infoImpl.messageid = genLocalMessageId();
		infoImpl.senduserid = iUserId;
		infoImpl.receiveuserid = receiveUserId;
		infoImpl.messagetext = content;
		infoImpl.viewType=1;
		infoImpl.msgType=infoImpl.getMsgType(0);
		// lastMillis is 0 when there is no previous message. That gives the full dated pattern and
		// isShowDate 0.
		long lastMillis = getLastMsgMills(lastMessageInfo);
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = getSendSimpleDateFormat(lastMillis, cal.getTimeInMillis());
		infoImpl.sendtime = fsdf.format(cal.getTime());
		infoImpl.displayDate = sdf.format(cal.getTime());
		infoImpl.isShowDate = isshow(lastMillis);
		
		return infoImpl;
	}

	/**
	 * 初始化附件实体
	 * 
	 * @param att
	 * @return
	 */
	public SeaChatMessageInfoImpl buildAttMsg(Attachment att, int receiveUserId,SeaChatMessageInfoImpl lastMessageInfo) {
		SeaChatMessageInfoImpl infoImpl = new SeaChatMessageInfoImpl();
		infoImpl.messageid = genLocalMessageId();
		infoImpl.senduserid = iUserId;
		infoImpl.receiveuserid = receiveUserId;
		// Unlike buildMsg, the attachment's fileType sets msgType, and viewType is computed
		// through ChatViewType.
		infoImpl.messagetype = 3;// 3为附件类型
		infoImpl.msgType=infoImpl.getMsgType(att.fileType);
		infoImpl.viewType=ChatViewType.getViewType(iUserId, infoImpl.senduserid, infoImpl.msgType);
		infoImpl.att = att;

		long lastMillis = getLastMsgMills(lastMessageInfo);
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = getSendSimpleDateFormat(lastMillis, cal.getTimeInMillis());
		infoImpl.sendtime = fsdf.format(cal.getTime());
		infoImpl.displayDate = sdf.format(cal.getTime());
		infoImpl.isShowDate = isshow(lastMillis);
		
		return infoImpl;
	}
	
	/**
	 * 初始化多个历史消息
	 * 
	 * @param msgs
	 *            消息实体列表
	 * @param lastMillis
	 *            上一条消息的毫秒数
	 * @return
	 */
	public List<SeaChatMessageInfoImpl> buildMsgs(List<SeaChatMessageInfoImpl> msgs, long lastMillis) {
		// A null list is returned unchanged. Otherwise each element is updated in place and the
		// same list is returned.
		if (msgs != null) {
			HashMap<Integer, ChatReadMsgCache.ChatMsg> readMsgs = chatReadMsgCache.get();

			Calendar calendar=Calendar.getInstance();
			for (int i =0; i < msgs.size();i++) {
				SeaChatMessageInfoImpl msginfo = msgs.get(i);
				// If sendtime fails to parse, date stays at the current time.
				Date date = new Date();
				try {
					date = fsdf.parse(msginfo.sendtime);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				SimpleDateFormat sdf;
				if (i == 0) {
					sdf = getSendSimpleDateFormat(lastMillis, 0);
				} else {
					sdf = getSendSimpleDateFormat(lastMillis, date.getTime());
				}
				calendar.setTimeInMillis(date.getTime());
				msginfo.msgType=msginfo.getMsgType(msginfo.att==null?0:msginfo.att.fileType);
				msginfo.viewType=ChatViewType.getViewType(iUserId, msginfo.senduserid, msginfo.msgType);
				
				msginfo.sendtime = fsdf.format(date.getTime());
				msginfo.displayDate = sdf.format(date.getTime());
				// isshow measures lastMillis against this message's time.
				msginfo.isShowDate = isshow(lastMillis, date.getTime());
				// Non-audio messages are marked read. Audio is read only if its messageid is a key
				// in the cached read map.
				msginfo.isread=1;
				
				if(msginfo.msgType==SeaChatMessageInfoImpl.MSGTYPE.TYPE_AUDIO){
					msginfo.isread=0;
					if(readMsgs.containsKey(msginfo.messageid)){
						msginfo.isread=1;
					}
				}
				

				// Advances lastMillis so that each message is compared with the one just before
				// it.
				lastMillis = date.getTime();
			}
		}
		return msgs;
	}
	
	/**
	 * Static and shared by all instances. The same pattern both parses and formats sendtime.
	 */
	private static final DateFormat fsdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	/**
	 * Returns -1 with no adapter, an empty adapter, or no negative ids. Otherwise it returns the
	 * smallest id minus one; for example, ids 5, -1 and -3 give -4.
	 */
	private int genLocalMessageId() {
		int chatId = -1;
		if (seaChatAdapter == null) {
			chatId = -1;
		} else if (seaChatAdapter.getCount() > 0) {
			List<SeaChatMessageInfoImpl> mss = seaChatAdapter.getList();
			if (mss != null) {
				int minChatId = 0;
				for (SeaChatMessageInfoImpl msgInfo : mss) {
					minChatId = Math.min(msgInfo.messageid, minChatId);
				}
				if (minChatId < 0) {
					chatId = minChatId - 1;
				}
			}
		}
		return chatId;
	}

	/**
	 * A null message or an unparsable sendtime gives 0, which callers treat as no previous
	 * message.
	 */
	public long getLastMsgMills(SeaChatMessageInfoImpl lastMessageInfo) {
		long lastMillis = 0;
		if (lastMessageInfo != null) {
			try {
				lastMillis = fsdf.parse(lastMessageInfo.sendtime).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return lastMillis;
	}
	
	/**
	 * 当前消息是否需要显示时间
	 * 
	 * @param lastMillis
	 *            上条消息时间毫秒数
	 * @return 1：显示；0不显示
	 */
	private int isshow(long lastMillis) {
		// Compares the previous message with the current time, for a message being sent now.
		Calendar calendar = Calendar.getInstance();
		long now = calendar.getTimeInMillis();
		return isshow(lastMillis, now);
	}

	private int isshow(long lastMillis, long currMillis) {
		// For example, a last message 3 minutes before gives 1, and one 6 minutes before gives 0. With
		// no previous message (0) the result is always 0.
		return (lastMillis != 0 && currMillis - lastMillis <= WAITMILLS) ? 1 : 0;
	}

	/**
	 * With no previous time, or a different year, the pattern is the full "yyyy年MM月dd日 HH:mm:ss".
	 * In the same year it drops the year, and on the same day of year it keeps only "HH:mm:ss".
	 * For example, two times on the same day give "14:05:09".
	 */
	private SimpleDateFormat getSendSimpleDateFormat(long lastMillsTime, long currmillisTime) {
		Calendar lastCalendar = Calendar.getInstance();
		lastCalendar.setTimeInMillis(lastMillsTime);
		
		Calendar currCalendar = Calendar.getInstance();
		currCalendar.setTimeInMillis(currmillisTime);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.CHINA);
		if (lastMillsTime != 0 && lastCalendar.get(Calendar.YEAR) == currCalendar.get(Calendar.YEAR)) {
			int lastDay = lastCalendar.get(Calendar.DAY_OF_YEAR);
			int currDay = currCalendar.get(Calendar.DAY_OF_YEAR);
			if (lastDay == currDay) {
				sdf.applyLocalizedPattern("HH:mm:ss");
			} else {
				sdf.applyLocalizedPattern("MM月dd日 HH:mm:ss");
			}
		}
		return sdf;
	}
	
}
