package com.cms.activity.tasks;

import android.os.AsyncTask;

import com.cms.activity.fragment.LoadOnlineUserTask;
import com.cms.activity.utils.invitetask.InvitePowerTask;
import com.cms.activity.utils.loadnotification.LoadNotificationTask;
import com.cms.activity.utils.ticketexchange.TicketMainDialogTask;
import com.cms.base.BaseApplication;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;

/**
 * 主界面数据加载: once the main screen has logged in, syncs the roster and the user's superiors and subordinates, shows the stored unread
 * counts, asks for new notifications (NotificationPacketListener stores them), and reports the
 * invite permission and the ticket score warning to the main screen.
 */
public class WhenMainDataLoaded {

	public interface OnMainBackgroundTaskFinishListener extends InvitePowerTask.OnInvitePowerCompleteListener,
			TicketMainDialogTask.OnTicketMainDialogCompleteListener {
	}

	private static WhenMainDataLoaded instance;
	private OnMainBackgroundTaskFinishListener listener;

	private WhenMainDataLoaded() {
	}

	/**
	 * The listener of the last call gets the results.
	 */
	public static synchronized WhenMainDataLoaded getInstance(OnMainBackgroundTaskFinishListener listener) {
		if (instance == null) {
			instance = new WhenMainDataLoaded();
		}
		instance.listener = listener;
		return instance;
	}

	public void startBackgroundThread() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				XmppManager xm = XmppManager.getInstance();
				if (xm.isAuthenticated()) {
					// 同步组织结构
					LoadRosterUtil.loadRoster(xm.getConnection());
					// 加载上下级 (AuthUsers: the task list's 新建 is for those who have subordinates)
					new LoadOnlineUserTask().loadOnlineFromRemote(xm.getConnection());
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				NotificationsManager.getInstance(BaseApplication.getContext()).execute();
				// 同步系统提醒
				new LoadNotificationTask().executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
				new InvitePowerTask(listener).execute();
				new TicketMainDialogTask(listener).execute();
			}
		}.executeOnExecutor(ThreadUtils.LOADROSTER_EXECUTOR);
	}
}
