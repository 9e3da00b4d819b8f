package com.cms.activity.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.SparseIntArray;

import com.cms.base.widget.BadgeView;
import com.cms.common.ThreadUtils;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.provider.NotificationProviderImpl;
import com.cms.xmpp.XmppManager;

/**
 * 消息数量: counts the unread notifications of each module in the local store and broadcasts
 * com.mos.action.NOTICE.NUM (num_type 3) for each, which the home screens show on their badges.
 */
public class NotificationsManager {

	public static final String ACTION_NOTICE_NUM = "com.mos.action.NOTICE.NUM";

	private static NotificationsManager instance;

	/**
	 * The modules last announced with a count, so that a module read since then gets a 0.
	 */
	private final SparseIntArray announced = new SparseIntArray();
	private Context context;

	private NotificationsManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized NotificationsManager getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationsManager(context);
		}
		return instance;
	}

	/**
	 * Recounts in the background. The eight attendance modules (70-77) are always sent, as the
	 * screens add them up after the eighth.
	 */
	public void execute() {
		new AsyncTask<Void, Void, SparseIntArray>() {

			@Override
			protected SparseIntArray doInBackground(Void... params) {
				SparseIntArray counts = new SparseIntArray();
				for (NotificationInfoImpl.CatalogInfo catalog : new NotificationProviderImpl()
						.getNotificationCatalog(XmppManager.getInstance().getUserId()).getList()) {
					counts.put(catalog.getCatalogModuleId(), catalog.getEventsCount());
				}
				return counts;
			}

			@Override
			protected void onPostExecute(SparseIntArray counts) {
				SparseIntArray modules = new SparseIntArray();
				for (int moduleId = 70; moduleId <= 77; moduleId++) {
					modules.put(moduleId, 0);
				}
				synchronized (announced) {
					for (int i = 0; i < announced.size(); i++) {
						modules.put(announced.keyAt(i), 0);
					}
					announced.clear();
					for (int i = 0; i < counts.size(); i++) {
						modules.put(counts.keyAt(i), counts.valueAt(i));
						announced.put(counts.keyAt(i), counts.valueAt(i));
					}
				}
				for (int i = 0; i < modules.size(); i++) {
					Intent intent = new Intent(ACTION_NOTICE_NUM);
					intent.putExtra("num_type", 3);
					intent.putExtra("num_moduleId", modules.keyAt(i));
					intent.putExtra("num_num", modules.valueAt(i));
					intent.putExtra("num_show", 1);
					context.sendBroadcast(intent);
				}
			}
		}.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Shows the count on the badge ("999+" above 999), or hides it at 0 (its text then reads "0").
	 */
	public static void setViewBadge(int num, BadgeView badge) {
		setViewBadge(num, badge, false);
	}

	/**
	 * @param point
	 *            shows a plain dot instead of the number
	 */
	public static void setViewBadge(int num, BadgeView badge, boolean point) {
		if (badge == null) {
			return;
		}
		if (num > 0) {
			badge.setText(point ? "" : (num > 999 ? "999+" : String.valueOf(num)));
			badge.show();
		} else {
			badge.setText("0");
			badge.hide();
		}
	}
}
