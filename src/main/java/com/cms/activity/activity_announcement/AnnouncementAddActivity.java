/*
 * Hosts the form for adding or editing an announcement. onCreate starts a background task that
 * sends an XMPP GET request for announcement types, waits for the matching reply, and then reads
 * the types from the local provider. Back on the UI thread, the task passes that list, or null on
 * any failure, to a newly added AnnouncementAddFragment through its arguments. Results for request
 * 1119 are forwarded to that fragment, and onDestroy cancels the task along with its packet
 * collector.
 */
package com.cms.activity.activity_announcement;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ProgressBar;

import com.cms.activity.R;
import com.cms.activity.fragment.AnnouncementAddFragment;
import com.cms.activity.fragment.ContentFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.db.model.AnnouncementTypeInfoImpl;
import com.cms.db.provider.AnnouncementTypeProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.AnnouncementTypePacket;

import java.util.ArrayList;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 
 * @special :新增/编辑通告
 */
public class AnnouncementAddActivity extends BaseFragmentActivity implements
		ContentFragment.OnContentChangeListener {
	private UIHeaderBarView mHeader;
	private ProgressBar loading_progressbar;
	/**
	 * Kept so onDestroy can cancel a load that is still running.
	 */
	private LoadAnnouncementTypeTask loadTypeTask;
	/**
	 * Stays null until onPostExecute adds the fragment; onActivityResult checks this before
	 * forwarding.
	 */
	private AnnouncementAddFragment addFrg;
	private FragmentManager fm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_announcement_edit);
		fm = getSupportFragmentManager();
		initViews();
		initEvents();
		loadTypeTask = new LoadAnnouncementTypeTask();
		// Runs on the app's shared thread pool rather than AsyncTask's default executor.
		loadTypeTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	private void initViews() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);

	}

	private void initEvents() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View view) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {
			}

			@Override
			public void onButtonLastClick(View view) {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1119 && addFrg != null) {// 添加所有人返回的事件
			addFrg.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onContentChange() {
	}

	class LoadAnnouncementTypeTask extends
			AsyncTask<Boolean, Void, ArrayList<AnnouncementTypeInfoImpl>> {

		/**
		 * Held as a field so that both the finally block and onCancelled can cancel the same
		 * collector.
		 */
		private PacketCollector collector;

		@Override
		protected ArrayList<AnnouncementTypeInfoImpl> doInBackground(
				Boolean... params) {
			AnnouncementTypeProviderImpl dbTypeProvider = new AnnouncementTypeProviderImpl();
			XmppManager xm = XmppManager.getInstance();
			XmppManager.XmppParams pm = new XmppManager.XmppParams();
			// The connection is prepared first; without a connected, authenticated session the
			// task returns null and the fragment gets no types.
			xm.xmppPreExecute(pm);

			if (!xm.isConnected() || !xm.isAuthenticated()) {
				return null;
			}

			// 获取最大的时间戳
			dbTypeProvider.getMaxTime();

			AnnouncementTypePacket typePack = new AnnouncementTypePacket();
			typePack.setType(IQ.IqType.GET);
			XMPPConnection connection = xm.getConnection();
			try {
				collector = connection.createPacketCollector(new PacketIDFilter(
						typePack.getPacketID()));
				connection.sendPacket(typePack);
				// Waits up to the reply timeout for a reply with the matching packet ID.
				AnnouncementTypePacket pa = (AnnouncementTypePacket) collector
						.nextResult(SmackConfiguration.getPacketReplyTimeout());
				// A null reply means nothing with this packet ID arrived before the timeout.
				if (pa == null || pa.getType() == IQ.IqType.ERROR) {
					return null;
				}

				// 获取最新的数据
				return (ArrayList<AnnouncementTypeInfoImpl>) dbTypeProvider
						.getAllAnnouncementTypes().getList();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Cancelling in finally removes the collector from the connection on every path,
				// including a timeout or an exception.
				if (collector != null)
					collector.cancel();
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			if (collector != null)
				collector.cancel();
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, and is hidden again in onPostExecute.
			loading_progressbar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(ArrayList<AnnouncementTypeInfoImpl> result) {
			loading_progressbar.setVisibility(View.GONE);
			Bundle b = new Bundle();
			// The result can be null when the task was not connected, timed out, got an error
			// reply or hit an exception; the fragment is added in every case.
			b.putSerializable("typeInfos", result);
			addFrg = new AnnouncementAddFragment();
			addFrg.setArguments(b);
			FragmentTransaction trans = fm.beginTransaction();
			trans.add(R.id.announcement_add_fl, addFrg);
			// Allows the commit even after the activity has saved its state, for example when the
			// reply arrives while the screen is in the background.
			trans.commitAllowingStateLoss();
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onDestroy() {
		if (loadTypeTask != null) {
			loadTypeTask.cancel(true);
			// Called directly so the collector is cancelled right away instead of waiting for the
			// framework's own cancel callback.
			loadTypeTask.onCancelled();
		}
		super.onDestroy();
	}
}
