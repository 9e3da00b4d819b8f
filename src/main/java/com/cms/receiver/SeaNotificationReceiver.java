package com.cms.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cms.activity.DisturbActivity;
import com.cms.common.Util;
import com.cms.xmpp.SeaNotifyManager;
import com.cms.xmpp.XmppManager;

/**
 * 海聊消息通知广播 接收类: shows the notification that SeaChatMessagePacketListener asks for.
 */
public final class SeaNotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (!"com.mos.client.SEA_SHOW_CHAT_NOTIFICATION".equals(intent.getAction())) {
			return;
		}
		SeaNotifyManager notifier = SeaNotifyManager.getInstance(context);
		Bundle bundle = intent.getExtras();
		// GROUPID 0 means a one-to-one chat.
		int groupId = bundle.getInt("GROUPID");
		String groupName = bundle.getString("GROUPNAME");
		int sendId = bundle.getInt("RECEIVER_USERID");
		int userId = bundle.getInt("USERID");
		String content = bundle.getString("CHATCONTENT");
		// A recalled message takes back the notification that showed it.
		if (bundle.getInt("ISRECALL") == 1) {
			notifier.cancelMessage(groupId != 0 ? groupId : sendId, groupId != 0);
			return;
		}
		// Empty content and this user's own messages are never notified.
		if (Util.isNullOrEmpty(content) || XmppManager.getInstance().getUserId() == sendId) {
			return;
		}
		boolean isRing = DisturbActivity.isCanRemindUser(context);
		if (groupId != 0) {
			notifier.notifyGroupChat(userId, sendId, content, groupId, groupName, isRing);
		} else {
			notifier.notifyChat(userId, sendId, content, isRing);
		}
	}
}
