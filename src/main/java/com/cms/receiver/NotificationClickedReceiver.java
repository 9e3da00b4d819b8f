/*
 * Handles a tap on a notification by clearing its module's pending count, choosing a target screen
 * from the TAG_TYPE extra and launching it with the notification's extras copied. When the XMPP
 * session is connected and authenticated, the tag picks a main, chat, group chat or work screen,
 * and an enabled gesture lock with a saved pattern routes through LockPatternActivity first,
 * passing the chosen class along. Without a live session the login screen is opened instead.
 * getNewIntent builds every launched intent.
 */
package com.cms.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cms.activity.ChatActivity;
import com.cms.activity.ChatMutilActivity;
import com.cms.activity.LockPatternActivity;
import com.cms.activity.LoginActivity;
import com.cms.activity.MainActivity;
import com.cms.activity.MainFamilyActivity;
import com.cms.activity.WorkActivity2;
import com.cms.common.SharedPreferencesUtils;
import com.cms.xmpp.NotifyManager;
import com.cms.xmpp.XmppManager;

public class NotificationClickedReceiver extends BroadcastReceiver {

	private SharedPreferencesUtils sharedPrefsUtils;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String tag = intent.getStringExtra("TAG_TYPE");
		int moduleId = intent.getIntExtra("NOTIFICATION_MODULEID", -1);
		// The count is cleared before routing so the badge drops even if the screen cannot be
		// opened; -1 is used when no module id was sent.
		NotifyManager.getInstance(context).removeModuleCount(moduleId);
		
		boolean isDelGroup = intent.getBooleanExtra("isDelGroup", false);
		if(isDelGroup){
			// A group-deletion notification is always sent to the main screen, whatever tag it
			// carried.
			tag = "NOTIFICATION_TAG";
		}
		
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
		
		Class<? extends Activity> cls = null;

		XmppManager xmpp = XmppManager.getInstance();
		if(xmpp.isConnected() && xmpp.isAuthenticated()) {
			if (tag.equals("NOTIFICATION_TAG")) {
				// The per-user flag under "USER_NORMAL_" plus the user id chooses the family main
				// screen over the regular one.
				boolean isFamilyAccount = sharedPrefsUtils.getParam(
						"USER_NORMAL_" + xmpp.getUserId(), false);
				if (isFamilyAccount) {
					cls = MainFamilyActivity.class;
				} else {
					cls = MainActivity.class;
				}
			} else if (tag.equals("CHAT_TAG")) {
				cls = ChatActivity.class;
			} else if (tag.equals("GROUP_CHAT_TAG")) {
				cls = ChatMutilActivity.class;
			} else if (tag.equals("REMINDWORD_TAG")) {
				cls = WorkActivity2.class;
			}
			
			// Both the lock switch and a non-empty stored pattern are required, so an enabled lock
			// with no saved pattern skips the lock screen.
			boolean willCheckLockPattern = sharedPrefsUtils.getParam(
					"LOCK_PATTERN_OPEN" + xmpp.getUserId(), false); // 是否开启手势密码
			boolean hasLockPattern = ((String) sharedPrefsUtils.getParam(
					"LOCK_PATTERN_KEY" + xmpp.getUserId(), "")).length() > 0;
			if (willCheckLockPattern && hasLockPattern) {
				Intent newIntent = getNewIntent(intent);
				newIntent.setClass(context, LockPatternActivity.class);
				// The lock screen receives the target class so it can open it after the pattern is
				// entered.
				newIntent.putExtra("WILL_START_ACTIVITY_CLASS", cls);
				context.startActivity(newIntent);
				return;
			}
		}else 
			cls = LoginActivity.class;
		
		Intent newIntent = getNewIntent(intent);
		newIntent.setClass(context, cls);
		context.startActivity(newIntent);
	}
	
	/**
	 * Builds a fresh intent with isFromNotify set and the notification's extras copied, so the
	 * target screen sees the same data whichever path opened it.
	 */
	private Intent getNewIntent(Intent source) {
		Intent intent = new Intent();
		
		intent.putExtra("isFromNotify", true);
		intent.putExtra("TAG_TYPE", source.getStringExtra("TAG_TYPE"));
		intent.putExtra("NOTIFICATION_MODULEID", source.getIntExtra("NOTIFICATION_MODULEID", -1));
		intent.putExtra("NOTIFICATION_COUNT", source.getIntExtra("NOTIFICATION_COUNT", 0));
		intent.putExtra("NOTIFICATION_LAST_IMPLINFO", source.getSerializableExtra("NOTIFICATION_LAST_IMPLINFO"));
		
		intent.putExtra("RECEIVER_USERID", source.getIntExtra("RECEIVER_USERID", 0));
		intent.putExtra("USERID", source.getIntExtra("USERID", 0));
		// Group id and name are renamed from GROUPID and GROUPNAME to the chat screen's
		// PARAM_CHAT_GROUP_ID and PARAM_CHAT_GROUP_NAME keys.
		intent.putExtra("PARAM_CHAT_GROUP_ID", source.getIntExtra("GROUPID", 0));
		intent.putExtra("PARAM_CHAT_GROUP_NAME", source.getStringExtra("GROUPNAME"));
		
		// NEW_TASK is required to start an activity from a receiver context, and SINGLE_TOP
		// delivers to an existing top instance instead of stacking a copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		return intent;
	}

}
