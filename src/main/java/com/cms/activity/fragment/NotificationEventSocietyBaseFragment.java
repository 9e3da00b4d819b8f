/*
 * A base fragment that, once enabled, listens for "ACTION_NOTIFICATION_SOCIETY" broadcasts and
 * passes the NotificationInfoImpl carried in each one to a listener. setResponseNotification must
 * be called before onCreate, because onCreate reads the flag only once to decide whether to
 * register the receiver. The context the receiver was registered on is kept so that onDestroy can
 * unregister from that same context. The class also defines a set of society operation names as
 * string constants.
 */
package com.cms.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cms.db.model.NotificationInfoImpl;

public class NotificationEventSocietyBaseFragment extends Fragment
{

	public final static String OPERATION_SOCIETY_CREATESOCIETY = "CreateSociety";

	public final static String OPERATION_SOCIETY_EDITSOCIETY = "EditSociety";

	public final static String OPERATION_SOCIETY_CHANGEISNOTREPLY = "ChangeIsNotReply";

	public final static String OPERATION_SOCIETY_EDITSOCIETYBYUSER = "EditSocietyByUser";

	public final static String OPERATION_SOCIETY_DELSOCIETY = "DelSociety";

	public final static String OPERATION_SOCIETY_CREATETHREAD = "CreateThread";

	public final static String OPERATION_SOCIETY_EDITTHREAD = "EditThread";

	public final static String OPERATION_SOCIETY_DELTHREAD = "DelThread";

	public final static String OPERATION_SOCIETY_ADDPOST = "AddPost";

	public final static String OPERATION_SOCIETY_EDITPOST = "EditPost";

	public final static String OPERATION_SOCIETY_DELPOST = "DelPost";

	public final static String OPERATION_SOCIETY_ADDCOMMENT = "AddComment";

	public final static String OPERATION_SOCIETY_EDITCOMMENT = "EditComment";

	public final static String OPERATION_SOCIETY_DELCOMMENT = "DelComment";

	public final static String OPERATION_SOCIETY_CHANGESOCIETYUSERTYPE = "ChangeSocietyUserType";

	public final static String OPERATION_SOCIETY_CHANGESOCIETYUSERSTATE = "ChangeSocietyUserState";

	public final static String OPERATION_SOCIETY_CREATESOCIETYUSER = "CreateSocietyUser";

	public final static String OPERATION_SOCIETY_CREATEVOTE = "CreateVote";

	public final static String OPERATION_SOCIETY_EDITVOTE = "EditVote";

	public final static String OPERATION_SOCIETY_CREATEVOTEITEM = "CreateVoteItem";

	public final static String OPERATION_SOCIETY_EDITVOTEITEM = "EditVoteItem";

	public final static String OPERATION_SOCIETY_ADDVOTEDETAIL = "AddVoteDetail";

	public final static String OPERATION_SOCIETY_OVERVOTE = "OverVote";
	
	public final static String OPERATION_SOCIETY_UPDATESISTOP = "UpdateIsTop";

	/**
	 * Read on every broadcast, so replacing it takes effect at once; while it is null, incoming
	 * notifications are dropped.
	 */
	private NewNotificationListener replyListener;

	/**
	 * Read only in onCreate; changing it after that neither registers nor unregisters the
	 * receiver.
	 */
	private boolean responseNotification;

	/**
	 * Non-null exactly while the receiver is registered, which lets onDestroy tell whether there
	 * is anything to unregister.
	 */
	private Context receiverContext;

	public static interface NewNotificationListener
	{
		public void onNewNotification(NotificationInfoImpl nInfo);
	}

	/**
	 * 接受到服务端新回复的广播！
	 */
	private BroadcastReceiver notificationReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// 获得有关通知的对象类
			NotificationInfoImpl info= (NotificationInfoImpl) intent.getSerializableExtra("ACTION_NOTIFICATION_EVENT_INFO");

			if (replyListener != null)
			{
				replyListener.onNewNotification(info);
			}
		}

	};
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		if (responseNotification)
		{
			// getActivity is non-null here because onAttach runs before onCreate.
			receiverContext = getActivity();
			receiverContext.registerReceiver(notificationReceiver, new IntentFilter("ACTION_NOTIFICATION_SOCIETY"));
		}

		super.onCreate(savedInstanceState);
	}

	/**
	 * Call before the fragment's onCreate runs; after that, only the listener is replaced and the
	 * registration stays as it was.
	 */
	public void setResponseNotification(NewNotificationListener replyListener, boolean responseNotification)
	{
		this.replyListener = replyListener;
		this.responseNotification = responseNotification;

	}

	@Override
	public void onDestroy()
	{
		// Skipped when registration never happened, because unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		if (receiverContext != null)
		{
			receiverContext.unregisterReceiver(notificationReceiver);
			receiverContext = null;
		}
		super.onDestroy();
	}

}
