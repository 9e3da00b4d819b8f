/*
 * My-space version of the event fragment: it registers for "ACTION_NOTIFICATION_MYSPACE" in
 * onCreate only when the configured module id equals MODULE. It forwards each notification whose
 * data id matches the configured one, or all of them while that id is -1. receiverRegistered makes
 * onDestroy unregister only what onCreate actually registered. The OPERATION_* constants name
 * article, comment, praise and enshrine operation strings.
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
public class NotificationEventMyspaceFragment extends Fragment {
	/**
	 * The only module id that makes onCreate register; any other id, including the default -1,
	 * leaves the fragment deaf.
	 */
	public static final int MODULE = 19;
	//文章
	public static final String OPERATION_ADDARTICLE = "AddArticle";
	public static final String OPERATION_EDITARTICLE = "EditArticle";
	public static final String OPERATION_DELETEARTICLE = "DeleteArticle";
	//文章评论
	public static final String OPERATION_ADDARTICLECOMMENT = "AddArticleComment";
	public static final String OPERATION_EDITARTICLECOMMENT = "EditArticleComment";
	public static final String OPERATION_DELETEARTICLECOMMENT = "DeleteArticleComment";
	public static final String OPERATION_DELETEPRAISE = "DeletePraise";
	public static final String OPERATION_ADDPRAISE = "AddPraise";
	public static final String OPERATION_ADDENSHRINEANDGETENTITY = "AddEnshrineAndGetEntity";
	public static final String OPERATION_DELENSHRINE = "DelEnshrine";

	public interface NewNotificationListener {
		void onNewNotification(NotificationInfoImpl chat);
	}

	private NewNotificationListener replyListener;
	private int notificationModuleId = -1;//接收模块广播
	private int dataId = -1;
	private boolean receiverRegistered = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (notificationModuleId == MODULE) {
			getActivity().registerReceiver(notificationReceiver,
						new IntentFilter("ACTION_NOTIFICATION_MYSPACE"));
			receiverRegistered = true;
		}
		super.onCreate(savedInstanceState);
	}

	/**
	 * Must precede onCreate; it leaves dataId unchanged, so without the three-argument overload
	 * every notification is forwarded.
	 */
	public void setResponseNotification(NewNotificationListener listener,
										int moduleId) {
		replyListener = listener;
		notificationModuleId = moduleId;
	}
	/**
	 * 接收指定模块和数据id下的事件
	 */
	public void setResponseNotification(NewNotificationListener listener,
										 int moduleId, int dataId) {
		replyListener = listener;
		notificationModuleId = moduleId;
		this.dataId = dataId;
	}
	private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			NotificationInfoImpl n = (NotificationInfoImpl) intent
					.getSerializableExtra("ACTION_NOTIFICATION_EVENT_INFO");
			int dataId = (int) n.getDataId();
			// With dataId 7, only notifications whose cast data id is 7 reach the listener; with
			// -1, all do.
			if (NotificationEventMyspaceFragment.this.dataId == -1 || NotificationEventMyspaceFragment.this.dataId == dataId) {
				if (replyListener != null) {
					replyListener.onNewNotification(n);
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		// Unregisters only what onCreate registered, then clears the flag so a repeated call does
		// nothing.
		if (receiverRegistered) {
			getActivity().unregisterReceiver(notificationReceiver);
			receiverRegistered = false;
		}
		super.onDestroy();
	}

}
