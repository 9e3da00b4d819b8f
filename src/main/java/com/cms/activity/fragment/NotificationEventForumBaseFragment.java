/*
 * Forum version of the event fragment: when enabled before creation, onCreate registers for
 * "ACTION_NOTIFICATION_FORUM" and every notification received is passed to the listener with no
 * data-id filter. receiverRegistered records whether registration happened, so onDestroy
 * unregisters only in that case and needs no exception guard. The OPERATION_FORUM_* constants name
 * forum operation strings.
 */
package com.cms.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cms.db.model.NotificationInfoImpl;

/**
 * Module 接收事件广播
 */
public class NotificationEventForumBaseFragment extends Fragment {
	public static final String OPERATION_FORUM_ADDGROUP = "AddGroup";
	public static final String OPERATION_FORUM_EDITGROUP = "EditGroup";
	public static final String OPERATION_FORUM_DELGROUP = "DelGroup";
	public static final String OPERATION_FORUM_ADDFORUM = "AddForum";
	public static final String OPERATION_FORUM_EDITFORUM = "EditForum";
	public static final String OPERATION_FORUM_DELFORUM = "DelForum";
	public static final String OPERATION_FORUM_ADDTHREAD = "AddThread";
	public static final String OPERATION_FORUM_EDITPOST = "EditPost";
	public static final String OPERATION_FORUM_DELPOST = "DelPost";
	
	public static final String OPERATION_FORUM_ADDCOMMENT = "AddComment";
	public static final String OPERATION_FORUM_DELETECOMMENT = "DeleteComment";
	public static final String OPERATION_FORUM_EDITCOMMENT = "EditComment";
	public static final String OPERATION_FORUM_DELETETHREAD = "DeleteThread";
	
	public static final String OPERATION_FORUM_CREATEVOTE = "CreateVote";
	public static final String OPERATION_FORUM_OVERVOTE = "OverVote";
	public static final String OPERATION_FORUM_ADDVOTEDETAIL = "AddVoteDetail";
	public static final String OPERATION_FORUM_EDITVOTE = "EditVote";
	
	public static final String OPERATION_FORUM_REPLY = "Reply";
	
	
	public interface NewNotificationListener {
		void onNewNotification(NotificationInfoImpl chat);
	}

	private NewNotificationListener replyListener;
	private boolean responseNotification;
	private int dataId = -1;
	/**
	 * Set only after a successful registerReceiver call, so onDestroy never unregisters a receiver
	 * that was not registered.
	 */
	private boolean receiverRegistered;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (responseNotification) {
			getActivity().registerReceiver(notificationReceiver,
					new IntentFilter("ACTION_NOTIFICATION_FORUM"));
			receiverRegistered = true;
		}
		super.onCreate(savedInstanceState);
	}

	/**
	 * Must be called before onCreate; setting it later neither registers nor unregisters.
	 */
	public void setResponseNotification(NewNotificationListener listener,
										boolean b) {
		replyListener = listener;
		responseNotification = b;
	}

	private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			NotificationInfoImpl n = (NotificationInfoImpl) intent
					.getSerializableExtra("ACTION_NOTIFICATION_EVENT_INFO");
			// No data-id check here, unlike the module and my-space versions; every forum
			// broadcast is forwarded.
			if (replyListener != null) {
				replyListener.onNewNotification(n);
			}
		}
	};

	@Override
	public void onDestroy() {
		if (receiverRegistered) {
			getActivity().unregisterReceiver(notificationReceiver);
			// Cleared after unregistering, so a second onDestroy call would not try again.
			receiverRegistered = false;
		}
		super.onDestroy();
	}

}
