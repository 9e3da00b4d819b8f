/*
 * Serves as a base for society screens and keeps the signed-in user's membership record in the
 * static BaseApplication.societyUserInfo current. It listens for society notification broadcasts.
 * When a ChangeIsNotReply notice concerns the current user, it reloads the society's joined
 * members and reads that user's row from the local database. It then copies the row into the
 * shared record and notifies whatever listener a subclass returns from getListener. The shared
 * record is also written to and read back from the instance state bundle, so it carries across
 * activity recreation.
 */
package com.cms.activity.activity_society;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.cms.activity.utils.societytask.SocietyMemberTask;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.ISocietyUserProvider;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.SocietyUserInfoImpl;
import com.cms.db.model.enums.EnumSocietyUserState;
import com.cms.db.provider.SocietyUserProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.SocietyUserInfo;

import java.util.List;

public abstract class SocietyBaseActivity extends BaseFragmentActivity {

	private SocietyMemberTask loadDataTask;

	private OnReplyStateChangeListener onReplyStateChangeListener;

	/**
	 * Supplies the society used both for the remote member load and for the local database lookup.
	 */
	protected abstract int getSocietyId();

	private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction() != null && intent.getAction().equals(
					"ACTION_NOTIFICATION_SOCIETY")) {
				final NotificationInfoImpl notification = (NotificationInfoImpl) intent
						.getSerializableExtra("ACTION_NOTIFICATION_EVENT_INFO");
				handleNotification(notification);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers for ACTION_NOTIFICATION_SOCIETY, and onReceive checks the action again before
		// handling.
		registerReceiver(notificationReceiver, new IntentFilter(
				"ACTION_NOTIFICATION_SOCIETY"));
		super.onCreate(savedInstanceState);

	}

	protected void handleNotification(NotificationInfoImpl notification) {
		String operate = notification.getJsonMessage().getOperate();
		if ("ChangeIsNotReply".equals(operate)) {
			// Only ChangeIsNotReply notices about the signed-in user trigger a reload; other
			// operations and other users are ignored.
			if (notification.getUserId() ==XmppManager.getInstance().getUserId()) {
				loadDataTask = new SocietyMemberTask(this,
						new SocietyMemberTask.OnGetMemberCompleteListener() {

							@Override
							public void onGetMemberComplete(
									List<SocietyUserInfoImpl> result) {
								// The result list passed in is not used. The user's row is read
								// from the database instead.
								SocietyUserProviderImpl societyUserProviderImpl = (SocietyUserProviderImpl) DBHelper
										.getInstance().getProvider(
												ISocietyUserProvider.class);
								DbResult<SocietyUserInfoImpl> dbResult = societyUserProviderImpl
										.getSocietyUser(getSocietyId(),XmppManager.getInstance()
												.getUserId());
								// With no stored row for this user, nothing is updated and no
								// listener fires.
								if (dbResult != null && dbResult.getCount() > 0) {

									SocietyUserInfoImpl t = dbResult.getList()
											.get(0);
									// The record is created lazily so its fields can be set even
									// if none existed yet. The shared object is updated in place.
									if(BaseApplication.societyUserInfo==null){
										BaseApplication.societyUserInfo=new SocietyUserInfo();
									}
									BaseApplication.societyUserInfo
											.setIsnotreply(t.getIsNotreply());
									BaseApplication.societyUserInfo
											.setSocietyid(t.getSocietyid());
									BaseApplication.societyUserInfo
											.setUpdatetime(t.getUpdatetime());
									BaseApplication.societyUserInfo
											.setUserid(t.getUserid());
									BaseApplication.societyUserInfo
											.setUserstate(t.getUserstate());
									BaseApplication.societyUserInfo
											.setUsertype(t.getUsertype());
									// The listener is fetched fresh on each change. The default
									// getListener returns null, which means no callback.
									onReplyStateChangeListener = getListener();
									if (onReplyStateChangeListener != null) {
										onReplyStateChangeListener
												.onOnReplyStateChangeListener();
									}
								}
							}
						});

				// Loads only members in the joined state for this society.
				loadDataTask.loadMemberRetome(getSocietyId(),
						EnumSocietyUserState.joined.getValue());
			}
		}
	}

	/**
	 * Subclasses override this to be told when the reply state changes.
	 */
	protected OnReplyStateChangeListener getListener() {
		return null;
	}

	interface OnReplyStateChangeListener {
		public void onOnReplyStateChangeListener();
	}

	/**
	 * 保存状态
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the shared record under society_user so onRestoreInstanceState can put it back.
		outState.putSerializable("society_user", BaseApplication.societyUserInfo);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 恢复数据
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState!=null) {
			// Replaces the static record with the saved one, which may be null if nothing was
			// stored.
			BaseApplication.societyUserInfo=(SocietyUserInfo) savedInstanceState.getSerializable("society_user");
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

}
