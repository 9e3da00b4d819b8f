/*
 * Turns app broadcasts into notifications and dialogs, dispatching on the action string. Module
 * notifications go straight to NotifyManager, and chat messages are filtered and rewritten before
 * a single or group chat notification. Prompt lists open ScreenDialogActivity only when the
 * keyguard is up or that dialog is already current, and work reminders become notification id 100.
 * deleteGroup clears a group's chat history and broadcasts that the group was left; it runs when a
 * group deletion removes the current user.
 */
package com.cms.receiver;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.cms.activity.DisturbActivity;
import com.cms.base.ActivityStack;
import com.cms.base.ScreenDialogActivity;
import com.cms.base.widget.dialogfragment.DialogMainRemind;
import com.cms.common.Util;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.NotificationPromptInfoImpl;
import com.cms.db.provider.ChatLastHistoryProviderImpl;
import com.cms.xmpp.NotifyManager;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 消息通知广播 接收类
 *
 */
public final class NotificationReceiver extends BroadcastReceiver {
	private static Pattern pattern = Pattern.compile("@@.@@");
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		NotifyManager notifier = NotifyManager.getInstance(context);
		
		if ("com.mos.client.SHOW_NOTIFICATION".equals(action)) {
			handleMsgAndNotification(intent, context, notifier);
		} else if ("com.mos.client.SHOW_CHAT_NOTIFICATION".equals(action)) {
			int iSelfUserId  = XmppManager.getInstance().getUserId();
			SharedPreferences settings = context.getSharedPreferences("chatsendid", Context.MODE_PRIVATE);
			// The stored sendId suppresses the notification below when it equals the message's
			// group id or sender id; 0 is used when nothing is stored.
			int id = settings.getInt("sendId",0);
			int groupId = intent.getIntExtra("GROUPID", 0);
			String groupName = intent.getStringExtra("GROUPNAME");
			
			Bundle bundle = intent.getExtras();
			int sendId = bundle.getInt("RECEIVER_USERID");
			int userId = bundle.getInt("USERID");
			String content = bundle.getString("CHATCONTENT");
			if(Util.isNullOrEmpty(content)){
				return;
			}
			boolean isDelGroup = false;
			boolean isRing = true;
			Matcher matcher = pattern.matcher(content);
			// Special messages are "||"-separated; e.g. "@@.@@DelGroupUser||a||42||Bob left"
			// splits into four parts, so content becomes "Bob left" and "42" is compared with the
			// user's own id.
			if(matcher.find())
			{
				String[] atts = content.split("\\|\\|");
				// The user's own special messages are dropped unless they delete a group or a
				// group member, which still need local cleanup.
				if(iSelfUserId==sendId && (!atts[0].equalsIgnoreCase("@@.@@DelGroupUser") && !atts[0].equalsIgnoreCase("@@.@@DelGroup"))){
					return;
				}else if(atts[0].equalsIgnoreCase("@@.@@Video")){
					content = "[视频]";
				}else if(atts[0].equalsIgnoreCase("@@.@@Audio")){
					content = "[音频]";
				}else if(atts[0].equalsIgnoreCase("@@.@@File")){
					content = "[文件]";
				}else if(atts[0].equalsIgnoreCase("@@.@@Image")){
					content = "[图片]";
				}else if(atts[0].equalsIgnoreCase("@@.@@ShakeMessage")){
					content = "窗口抖动";
				}else if(atts[0].equalsIgnoreCase("@@.@@EditGroup")){
					// Group management events replace the text with the fourth part when present
					// and never ring.
					isRing = false;
					if(atts.length>3)
						content = atts[3];
					
				}else if(atts[0].equalsIgnoreCase("@@.@@AddGroupUser")){
					isRing = false;
					if(atts.length>3)
						content = atts[3];
				}else if(atts[0].equalsIgnoreCase("@@.@@DelGroupUser")){
					isRing = false;
					if(atts.length>3)
						content = atts[3];
					if(atts[2].equals(iSelfUserId+"")){
						isDelGroup = deleteGroup(context,groupId);
					}
				}else if(atts[0].equalsIgnoreCase("@@.@@AddGroup")){
					isRing = false;
					if(atts.length>3)
						content = atts[3];
				}else if(atts[0].equalsIgnoreCase("@@.@@DelGroup")){
					isRing = false;
					if(atts.length>3)
						content = atts[3];
					isDelGroup = deleteGroup(context,groupId);
				}else if(atts[0].equalsIgnoreCase("@@.@@DelGroupUser")){
					if(atts[2].equals(iSelfUserId+"")){
						isDelGroup = deleteGroup(context,groupId);
					}
				}else if(atts[0].equalsIgnoreCase("@@.@@Share")){
					if(atts.length>2)
						content = atts[2];
					if(atts.length>1)
						content = atts[1];
				}else if(atts[0].equalsIgnoreCase("@@.@@Link")){
					if(atts.length>1)
						content = atts[1];
				}
			}else{
				// The user's own plain messages never produce a notification.
				if(iSelfUserId==sendId){
					return;
				}
			}
			if(isRing){
				// Ringing also requires the do-not-disturb check to allow reminders.
				isRing = DisturbActivity.isCanRemindUser(context);
			}
			//handle group chat msg as a special message
			if (groupId != 0) {
				if (id!=groupId) {
					notifier.notifyGroupChat(userId,sendId, content, groupId, groupName, isRing,  isDelGroup);
				}
			}else{
				if(sendId!=id ){
					notifier.notify(userId,sendId, content, isRing);
					
				}
			}
		} else if("com.mos.client.SHOW_NOTIFICATION_PROMPT".equals(action)) {
			// Read before the prompt list so locked-screen state decides whether the dialog
			// activity is shown.
			KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			
			@SuppressWarnings("unchecked")
			ArrayList<NotificationPromptInfoImpl> results = (ArrayList<NotificationPromptInfoImpl>) intent.getSerializableExtra("NOTIFICATION_PROMPT_RESULT");
			
			Activity activity = ActivityStack.getInstance().getCurrentActivity();
			// Prompts are shown only over the lock screen or when the dialog is already in front;
			// otherwise the list is not shown here.
			if (km.inKeyguardRestrictedInputMode() || activity instanceof ScreenDialogActivity) {
				Intent alarmIntent = new Intent(context, ScreenDialogActivity.class);
				alarmIntent.putExtra("NOTIFICATION_PROMPT_RESULT", results);
				alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(alarmIntent);
			}
		} else if("com.mos.client.ACTION_SHOW_REMIND_WORK".equals(action)){
			boolean isRing = DisturbActivity.isCanRemindUser(context);
			DialogMainRemind.Remind r = (DialogMainRemind.Remind)intent.getSerializableExtra("remind");
			// Work reminders always use notification id 100, so a newer reminder uses the same id
			// as the previous one.
			notifier.notifyRemindWork(r,100,isRing);
		}
	}

	/**
	 * 依据 intent 携带参数 刷新 消息
	 */
	private void handleMsgAndNotification(Intent intent, Context context, NotifyManager notifier) {
			// Missing extras default to module 0 and count 0.
			int moduleId = intent.getIntExtra("NOTIFICATION_MODULEID", 0);
			int count = intent.getIntExtra("NOTIFICATION_COUNT", 0);
			NotificationInfoImpl notificationInfoImpl = (NotificationInfoImpl) intent.getSerializableExtra("NOTIFICATION_LAST_IMPLINFO");
			
			notifier.notify(moduleId, count, notificationInfoImpl);
	}
	private boolean deleteGroup(Context context,int groupId){
		// The group's stored chat history is deleted before the quit broadcast so listeners see it
		// already gone.
		ChatLastHistoryProviderImpl chatLastHistoryProvider = new ChatLastHistoryProviderImpl();//去掉群聊记录
		chatLastHistoryProvider.deleteGroupHistory(groupId);
        Intent intent = new Intent("com.mos.client.ACTION_QUITGROUP");
        intent.putExtra("com.mos.client.ACTION_QUITGROUP_ID", groupId);
        context.sendBroadcast(intent);
        // Always returns true, which callers store as isDelGroup for the group chat notification.
        return true;
	}
}
