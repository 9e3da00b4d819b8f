/*
 * Shows a personal page with three entry rows, each carrying a badge with a count of pending
 * notification events, and opens a related screen when a row is tapped. Once the view exists, a
 * background task may ask the XMPP server for the notification catalog, then reads the catalog for
 * the current user from the local database and fills the badges on the main thread. A broadcast
 * receiver on the host context starts that task again when notification broadcasts arrive, unless
 * a load is already marked as running. The connection listener is built in onCreateView, so
 * onResume and onPause depend on the view having been created first.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.LearnActivity;
import com.cms.activity.R;
import com.cms.activity.ResponsiveActivity;
import com.cms.activity.activity_society.SocietyListActivity;
import com.cms.base.BaseConnectionListener;
import com.cms.base.widget.BadgeView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.INotificationProvider;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.NotificationPacket;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 个人通知界面
 */
public class PersonalFamilyFragment extends Fragment {

	public static String ACTION_REFRESH_USERINFO = "com.mos.activity.fragment.personal.REFRESH_USERINFO";
	/** 当前用户的id */
	private int mUserId;
	private BadgeView responsive_num;
	private BadgeView society_num;
	private BadgeView learn_num;

	private LinearLayout netTip;
	private TextView netText;
	private Context mContext;
	private LoadNotificationCatalogTask loadNotificationCatalogTask;// 加载通知异步任务
	private ImageView responsive_iv;
	private ImageView society_iv;
	private ImageView learn_iv;
	private LinearLayout responseRl;
	private LinearLayout societyRl;
	private LinearLayout learnRl;
	private BroadcastReceiver mRefreshReceiver;
	private BaseConnectionListener baseConnectionListener;

	/**
	 * Set true in onPreExecute and false in onPostExecute, so the receiver does not start a second
	 * load while one is running; all of these callbacks run on the main thread.
	 */
	private boolean isLoading = false;// 是否正在加载

	/**
	 * 初始化fragment
	 */
	public static PersonalFamilyFragment newInstance() {
		PersonalFamilyFragment newFragment = new PersonalFamilyFragment();
		return newFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		// Kept so it can serve as the badge context and, cast back to Activity, for the transition
		// animations in the click handler.
		mContext = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once at creation and handed to the child header fragment; loadCatalogFromLocal asks
		// XmppManager for the user id again instead of using this field.
		mUserId = XmppManager.getInstance().getUserId();
	}

	@Override
	public void onResume() {
		// The listener is created in onCreateView, which the fragment lifecycle runs before
		// onResume.
		baseConnectionListener.register();
		super.onResume();
	}

	@Override
	public void onPause() {
		baseConnectionListener.unRegister();
		super.onPause();
	}

	/**
	 * Null-checked because this public method may be called before onCreateView has built the
	 * listener.
	 */
	public void upDateNetState() {
		if (baseConnectionListener != null) {
			baseConnectionListener.initNetLayout();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_main_personal_family,
				container, false);

		baseConnectionListener = new BaseConnectionListener(getActivity(),
				(RelativeLayout) view.findViewById(R.id.rl_net_tip));
		// 网络状态提示
		netText = (TextView) view.findViewById(R.id.tv_network_status);

		responseRl = (LinearLayout) view.findViewById(R.id.r_l_1);
		societyRl = (LinearLayout) view.findViewById(R.id.r_l_2);
		learnRl = (LinearLayout) view.findViewById(R.id.r_l_3);
		responsive_iv = (ImageView) view.findViewById(R.id.r1_logo);
		society_iv = (ImageView) view.findViewById(R.id.r2_logo);
		learn_iv = (ImageView) view.findViewById(R.id.r3_logo);

		// Each badge is anchored to one row's logo image; onPostExecute writes the counts into
		// these three badges.
		responsive_num = new BadgeView(mContext, responsive_iv);
		society_num = new BadgeView(mContext, society_iv);
		learn_num = new BadgeView(mContext, learn_iv);
		FragmentManager fmanger = getChildFragmentManager();
		// The child header fragment is placed into top_userInfo_fl with the user id read in
		// onCreate.
		PersonalFamilyFragmentFirst personalFrg = PersonalFamilyFragmentFirst
				.newInstance(mUserId);
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.top_userInfo_fl, personalFrg);
		ft.commit();
		// Runs last because the click listeners are attached to the row layouts found above.
		initEvent();
		return view;
	}

	private void initEvent() {
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.r_l_1:
					Intent i = new Intent(mContext, ResponsiveActivity.class);
					startActivity(i);
					((Activity) mContext).overridePendingTransition(
							R.anim.in_from_right, R.anim.out_of_left_half);
					break;
				case R.id.r_l_2:
					i = new Intent(mContext, SocietyListActivity.class);
					// Passes the count the society badge currently shows: text "3" gives tipCount
					// 3, and empty text gives 0.
					i.putExtra(
							"tipCount",
							Util.isNullOrEmpty(society_num.getText().toString()) ? 0
									: Integer.parseInt(society_num.getText()
											.toString()));
					startActivity(i);
					((Activity) mContext).overridePendingTransition(
							R.anim.in_from_right, R.anim.out_of_left_half);
					break;
				case R.id.r_l_3:
					i = new Intent(mContext, LearnActivity.class);
					startActivity(i);
					((Activity) mContext).overridePendingTransition(
							R.anim.in_from_right, R.anim.out_of_left_half);
					break;
				}
			}
		};
		responseRl.setOnClickListener(clickListener);
		societyRl.setOnClickListener(clickListener);
		learnRl.setOnClickListener(clickListener);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The receiver is registered here and unregistered in onDestroyView, tying it to the
		// view's lifetime.
		registRefreshNotificationBroadCastReceiver();
		loadNotificationCatalogTask = new LoadNotificationCatalogTask();
		// The first load passes true so it also contacts the server; loads started by the receiver
		// go through SERIAL_EXECUTOR instead.
		loadNotificationCatalogTask.executeOnExecutor(
				ThreadUtils.THREAD_POOL_EXECUTOR, true);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		if (mRefreshReceiver != null) {
			mContext.unregisterReceiver(mRefreshReceiver);
			mRefreshReceiver = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Only this first task is held in a field; loads started by the receiver are not tracked
		// here.
		if (loadNotificationCatalogTask != null) {
			loadNotificationCatalogTask.cancel(true);
			// onCancelled is also called directly so the packet collector of a pending remote
			// request is cancelled at once.
			loadNotificationCatalogTask.onCancelled();
		}
		super.onDestroy();
	}

	/**
	 * 注册一个刷新的广播
	 */
	public void registRefreshNotificationBroadCastReceiver() {
		mRefreshReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Accepts the same two actions the filter below registers.
				if ("com.mos.client.SHOW_NOTIFICATION".equals(action)
						|| "ACTION_REFRESH_NOTIFICATION".equals(action)) {
					if (!isLoading) {// 如果不是正在加载
						new LoadNotificationCatalogTask()
								.executeOnExecutor(
										ThreadUtils.SERIAL_EXECUTOR, true);
					}
				}
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.mos.client.SHOW_NOTIFICATION");
		mFilter.addAction("ACTION_REFRESH_NOTIFICATION");
		mContext.registerReceiver(mRefreshReceiver, mFilter);
	}

	/**
	 * 加载通知目录异步任务
	 */
	public class LoadNotificationCatalogTask extends
			AsyncTask<Boolean, Void, List<NotificationInfoImpl.CatalogInfo>> {
		private PacketCollector collector;

		@Override
		protected void onPreExecute() {
			isLoading = true;
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<NotificationInfoImpl.CatalogInfo> result) {
			super.onPostExecute(result);
			isLoading = false;

			// 更新目录条目
			responsive_num.hide();
			society_num.hide();
			learn_num.hide();
			for (NotificationInfoImpl.CatalogInfo item : result) {
				final int moduleId = item.getCatalogModuleId();
				final int counts = item.getEventsCount();
				if (moduleId == 16 && counts > 0) {
					responsive_num.setText("" + counts);
					responsive_num.show();
				} else if (moduleId == 17 && counts > 0) {
					society_num.setText("" + counts);
					society_num.show();
				} else if (moduleId == 18 && counts > 0) {
					learn_num.setText("" + counts);
					learn_num.show();
				}
			}
		}

		@Override
		protected List<NotificationInfoImpl.CatalogInfo> doInBackground(Boolean... params) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			// The server is contacted only when the connection is both connected and authenticated
			// and the caller passed true.
			if (xm.isConnected() && xm.isAuthenticated()) {
				XMPPConnection connection = xm.getConnection();
				if (params[0]) {
					loadCatalogFromRemote(connection);
				}
			}
			// Whatever the remote branch did, the returned list always comes from the local
			// database, so the badges show what is stored locally.
			return loadCatalogFromLocal();
		}

		private void loadCatalogFromRemote(XMPPConnection connection) {
			// 从服务器获取目录信息
			NotificationPacket packet = new NotificationPacket();
			// The collector is filtered on the new packet's id and created before sending, so a
			// reply that arrives right after sendPacket is still caught.
			collector = connection.createPacketCollector(new PacketIDFilter(
					packet.getPacketID()));
			connection.sendPacket(packet);
			// Blocks the background thread for at most the Smack reply timeout; the reply itself
			// is not read in this method.
			IQ response = (IQ) collector.nextResult(SmackConfiguration
					.getPacketReplyTimeout());
			// Releases the collector once a reply has arrived or the wait has timed out.
			collector.cancel();
		}

		private List<NotificationInfoImpl.CatalogInfo> loadCatalogFromLocal() {
			// 从本地读取目录信息
			INotificationProvider provider = DBHelper.getInstance().getProvider(
					INotificationProvider.class);
			// Queries the catalog for the user id XmppManager reports at the time of the call.
			DbResult<NotificationInfoImpl.CatalogInfo> catalogs = provider
					.getNotificationCatalog(XmppManager.getInstance()
							.getUserId());
			return catalogs.getList();
		}

	}

}
