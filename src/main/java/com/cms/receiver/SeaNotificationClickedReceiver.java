/*
 * Handles a tap on a sea chat notification by starting one screen, chosen from the tag extra. The
 * target is a one-to-one chat when a friend record exists, a group chat, or otherwise the sea main
 * screen. Without a connected, authenticated session it opens the login screen instead. When a
 * lock pattern is on and set, the lock screen is opened first, with the target passed along.
 */
package com.cms.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cms.activity.LockPatternActivity;
import com.cms.activity.LoginActivity;
import com.cms.activity.sea.SeaChatActivity;
import com.cms.activity.sea.SeaChatMutilActivity;
import com.cms.activity.sea.SeaMainActivity;
import com.cms.common.SharedPreferencesUtils;
import com.cms.db.DBHelper;
import com.cms.db.ISeaFriendsProvider;
import com.cms.db.model.SeaChatMessageGroupInfoImpl;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.xmpp.SeaNotifyManager;
import com.cms.xmpp.XmppManager;

/**
 * 海聊通知点击广播 接收类: opens the sea chat with the sender or the group of the tapped
 * SeaNotifyManager notification.
 */
public class SeaNotificationClickedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String tag = intent.getStringExtra(SeaNotifyManager.TAG_TYPE);
		Intent newIntent = new Intent();
		newIntent.putExtra("isFromNotify", true);
		// NEW_TASK is required to start an activity from a receiver's context. SINGLE_TOP reuses
		// the target if it is already on top instead of stacking a copy.
		newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		Class<? extends Activity> cls = SeaMainActivity.class;
		XmppManager xmpp = XmppManager.getInstance();
		if (xmpp.isConnected() && xmpp.isAuthenticated()) {
			if (SeaNotifyManager.CHAT_TAG.equals(tag)) {
				// The chat screen needs the sender's friend record; without one the sea main
				// screen is opened.
				SeaFirendInfoImpl friend = DBHelper.getInstance().getProvider(ISeaFriendsProvider.class)
						.getSeaFirendInfoImplBy(intent.getIntExtra("RECEIVER_USERID", 0));
				if (friend != null) {
					cls = SeaChatActivity.class;
					newIntent.putExtra("seaFirendInfoImpl", friend);
				}
			} else if (SeaNotifyManager.GROUP_CHAT_TAG.equals(tag)) {
				SeaChatMessageGroupInfoImpl group = new SeaChatMessageGroupInfoImpl();
				// Missing extras give group id 0 and a null name, which are passed to the group
				// screen as they are.
				group.messagegroupid = intent.getIntExtra("GROUPID", 0);
				group.messagegroupname = intent.getStringExtra("GROUPNAME");
				cls = SeaChatMutilActivity.class;
				newIntent.putExtra("messageGroupInfoImpl", group);
			}

			SharedPreferencesUtils sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
			// Both keys end in the user id, so each account has its own lock settings. The lock
			// screen is used only when the switch is on and a non-empty key is stored.
			boolean willCheckLockPattern = sharedPrefsUtils.getParam(
					"LOCK_PATTERN_OPEN" + xmpp.getUserId(), false); // 是否开启手势密码
			boolean hasLockPattern = ((String) sharedPrefsUtils.getParam(
					"LOCK_PATTERN_KEY" + xmpp.getUserId(), "")).length() > 0;
			if (willCheckLockPattern && hasLockPattern) {
				newIntent.setClass(context, LockPatternActivity.class);
				// The chosen class travels as an extra instead of being started, and the return
				// skips the direct start below.
				newIntent.putExtra("WILL_START_ACTIVITY_CLASS", cls);
				context.startActivity(newIntent);
				return;
			}
		} else
			cls = LoginActivity.class;

		newIntent.setClass(context, cls);
		context.startActivity(newIntent);
	}
}
