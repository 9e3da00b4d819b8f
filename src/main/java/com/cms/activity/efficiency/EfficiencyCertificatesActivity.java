/*
 * Lists award certificates in a pull-to-refresh list and opens a certificate dialog when a row is
 * tapped. Loading runs in an AsyncTask on ThreadUtils.DUAL_THREAD_EXECUTOR: onPreExecute marks the
 * screen busy and, for paging loads, appends a shared footer row; doInBackground builds the rows;
 * onPostExecute replaces or extends the adapter and rewrites the footer text. The fields
 * mIsLoading, canPageIncrement, pullType and page are shared between the listeners and the task,
 * and are never touched inside doInBackground. Department and cycle details come from the
 * application object and the company from shared preferences, both read in onCreate before the
 * first load starts.
 */
package com.cms.activity.efficiency;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.efficiency.adapter.CertificatesAdapter;
import com.cms.activity.efficiency.widget.JiangZhuangDialog;
import com.cms.activity.efficiency.widget.JiangZhuangDialog.DialogCertificate;
import com.cms.activity.utils.LoadingText;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UIHeaderBarView.OnNavigationButtonClickListener;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.OnLastItemVisibleListener;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.XmppManager.XmppParams;
import com.cms.xmpp.packet.TicketNewPacket;
import com.cms.xmpp.packet.model.CompanyInfo;
import com.cms.xmpp.packet.model.EfficiencyRankingInfo;
import com.cms.xmpp.packet.model.EfficiencyRankingsInfo;
import com.cms.xmpp.packet.model.TicketEfficiencydetailsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 获奖说明界面
 */
public class EfficiencyCertificatesActivity extends BaseFragmentActivity {

	private Context context;
	private UIHeaderBarView mHeader;

	private PullToRefreshListView listView;
	private LoadMyCertificates loadMyRankings;
	private ProgressBar progress_bar_pb;// 下拉等待框
	/**
	 * True from onPreExecute until onPostExecute; every load trigger checks it, so only one load
	 * task is started at a time.
	 */
	private boolean mIsLoading;
	private ViewGroup noresultll;
	TextView noResult_tv;
	/**
	 * Cleared when a load starts and set only after a non-empty result, so a paging trigger
	 * advances page only if the previous load returned rows; e.g. if page 2 fails, the next
	 * pull-up asks for page 2 again.
	 */
	private boolean canPageIncrement;// 能否分页

	// up： 通过拖动页面底部获取数据，可分页时页码加一
	// down：通过拉动页面顶部获取数据，页码恢复为1
	private String pullType = "down";
	private int page = 1;
	private final int pageSize = 10;
	CertificatesAdapter scoreRangeAdapter;
	/**
	 * One footer row reused across loads: its text and state are rewritten in place, and
	 * contains() in onPreExecute keeps it from being added twice.
	 */
	DialogCertificate loadingItem;
	private SharedPreferencesUtils sharedPrefsUtils;
	CompanyInfo companyInfo;
	TicketEfficiencydetailsInfo efficiencydetailsInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_effciendcy_certificates);
		loadingItem = new DialogCertificate();
		loadingItem.itemType = 1;
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
		companyInfo = sharedPrefsUtils.getCompanyInfo(this);
		BaseApplication mapplication = BaseApplication.getInstance();
		// Read once here; doInBackground dereferences this and companyInfo, so both must be
		// non-null before the first load runs.
		efficiencydetailsInfo = mapplication.efficiencydetailsInfo;
		initView();
		initEvent();
		loadMyRankings = new LoadMyCertificates();
		// The first load runs with pullType "down" and page 1 from the field initialisers, so it
		// replaces the adapter contents.
		loadMyRankings.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		listView = (PullToRefreshListView) findViewById(R.id.list_lv);
		// Pulling stays off until the first load finishes; onPostExecute then switches the list to
		// pull-down mode.
		listView.setMode(Mode.DISABLED);

		progress_bar_pb = (ProgressBar) findViewById(R.id.progress_bar_pb);
		scoreRangeAdapter = new CertificatesAdapter(this);
		listView.setAdapter(scoreRangeAdapter);
		noresultll = (ViewGroup) findViewById(R.id.noresult_ll);
		noResult_tv = (TextView) findViewById(R.id.noResult_tv);
		noResult_tv.setText("暂无数据");
	}

	protected void onPause() {
		super.onPause();
		// Only cancels when the activity is finishing, so a merely paused screen lets the load
		// complete; a cancelled AsyncTask skips onPostExecute.
		if (this.isFinishing()) {
			if (loadMyRankings != null) {
				loadMyRankings.cancel(true);
			}
		}
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {

			}

			@Override
			public void onButtonLastClick(View view) {

			}
		});

		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 当前时间
				String label = DateUtils.formatDateTime(EfficiencyCertificatesActivity.this,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// 设置最近更新标签
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-down restarts at page 1, and onPostExecute clears the adapter before adding
				// the new rows.
				if (!mIsLoading) {
					pullType = "down";
					page = 1;
					loadMyRankings = new LoadMyCertificates();
					loadMyRankings.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!mIsLoading) {
					// page advances only when the previous load returned rows; otherwise the same
					// page is requested again.
					if (canPageIncrement) {
						page++;
					}
					pullType = "up";
					loadMyRankings = new LoadMyCertificates();
					loadMyRankings.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter index is the clicked list position minus one, which assumes one row
				// precedes the adapter items in the list.
				DialogCertificate info = scoreRangeAdapter.getItem(position - 1);
				JiangZhuangDialog dialog = new JiangZhuangDialog(EfficiencyCertificatesActivity.this,
						new JiangZhuangDialog.OnDialogButtonClickListener() {
							@Override
							public void onShareButtonClick() {
							}
						});
				dialog.setCertificate(info);
				dialog.show();
			}
		});
		setListOnLastItemVisibleListener();
	}

	private void setListOnLastItemVisibleListener() {
		listView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {

				// Reaching the last row is the paging trigger and follows the same rules as
				// onPullUpToRefresh: no new task while one is running, and page advances only
				// after a non-empty load.
				if (!mIsLoading) {
					if (canPageIncrement) {
						page++;
					}
					pullType = "up";
					loadMyRankings = new LoadMyCertificates();
					loadMyRankings.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}
		});
	}

	class LoadMyCertificates extends AsyncTask<Boolean, Void, List<DialogCertificate>> {
		private PacketCollector collector;

		@Override
		protected void onPostExecute(List<DialogCertificate> result) {
			super.onPostExecute(result);

			listView.onRefreshComplete();
			progress_bar_pb.setVisibility(View.GONE);
			// Cleared before any adapter change so a trigger fired by the list redraw can start
			// the next load.
			mIsLoading = false;
			listView.setMode(Mode.PULL_FROM_START);
			// A null result keeps the current rows and only turns the footer into a retry prompt;
			// with an empty adapter the no-result view appears below.
			if (result == null) {
				loadingItem.loadingState = -1;
				loadingItem.loadingText = "加载失败，点击重试";
			} else if (result.size() > 0) {

				canPageIncrement = true;
				// Down replaces all rows; up first removes the footer so it can be re-added after
				// the new rows and stay last.
				if (pullType.equals("down")) {
					scoreRangeAdapter.clear();
				} else {
					scoreRangeAdapter.remove(loadingItem);
				}
				// A short page marks the end: with pageSize 10, 7 rows give the no-more text and
				// 10 rows give the load-more prompt; the five rows doInBackground builds always
				// give the no-more text.
				if (result.size() < pageSize) {
					Resources res = getResources();
					if (res != null) {
						loadingItem.loadingText = res.getString(R.string.list_nomore);
					}
				} else {
					loadingItem.loadingText = "点击加载更多";
				}
				loadingItem.loadingState = -1;
				scoreRangeAdapter.addAll(result);
				scoreRangeAdapter.add(loadingItem);
			} else {
				// On an up load the footer added in onPreExecute stays and now shows the no-more
				// text; on a down load the adapter is emptied and the footer is not re-added.
				if (pullType.equals("down")) {
					scoreRangeAdapter.clear();
				}
				loadingItem.loadingState = -1;
				loadingItem.loadingText = getResources().getString(R.string.list_nomore);
			}
			scoreRangeAdapter.notifyDataSetChanged();
			// Shown only when nothing at all is listed, for example after a failed or empty first
			// load.
			if (scoreRangeAdapter.getCount() <= 0) {
				noresultll.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPreExecute() {
			mIsLoading = true;
			canPageIncrement = false;
			noresultll.setVisibility(View.GONE);
			// Only paging loads put a progress footer at the end of the list; a down load adds no
			// footer.
			if (pullType.equals("up")) {
				loadingItem.loadingState = 0;
				loadingItem.loadingText = LoadingText.getLoadingText(EfficiencyCertificatesActivity.this);
				if (!scoreRangeAdapter.contains(loadingItem))
					scoreRangeAdapter.add(loadingItem);
				scoreRangeAdapter.notifyDataSetChanged();
			}
			super.onPreExecute();
		}

		@Override
		protected List<DialogCertificate> doInBackground(Boolean... arg0) {
			loadRemoteInfos();
			List<DialogCertificate> rangeStringstemp = new ArrayList<DialogCertificate>();
			
			// Mock data start 
			for (int i = 0; i < 5; i++) {
				DialogCertificate certificate = new DialogCertificate();
				certificate.userName = "张三";
				certificate.sex = 1;
				certificate.avatar = null;
				certificate.cyclename = efficiencydetailsInfo.cyclename;
				certificate.departName = "开发部";
				certificate.order = 2;
				certificate.cycleDate = efficiencydetailsInfo.endtime;
				certificate.orgName = companyInfo.getSmallname();
				rangeStringstemp.add(certificate);
			}
			// Mock data end

			return rangeStringstemp;
		}

		/**
		 * Returns null when the connection is not connected and authenticated after
		 * xmppPreExecute; otherwise sends an honour-wall request for the current department and
		 * blocks up to Smack's packet reply timeout.
		 */
		private List<DialogCertificate> loadRemoteInfos() {
			XmppManager xmppManager = XmppManager.getInstance();
			XmppParams xp = new XmppParams();
			xmppManager.xmppPreExecute(xp);
			if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
				XMPPConnection connection = xmppManager.getConnection();
				TicketNewPacket packet = new TicketNewPacket();
				packet.isgethonorwalllist = 1;
				EfficiencyRankingsInfo ticksInfo = new EfficiencyRankingsInfo();
				ticksInfo.departid = efficiencydetailsInfo.departid;
				// The collector is registered before the packet is sent, so a fast reply carrying
				// the same packet ID cannot be missed.
				collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				packet.efficiencyRankingsInfo = ticksInfo;
				IQ result = null;
				try {
					connection.sendPacket(packet);
					result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Cancelling in finally unregisters the collector from the connection whether
					// the wait succeeded, timed out or threw.
					if (collector != null) {
						collector.cancel();
					}
				}
				// A timeout leaves result null, and error-type replies are skipped as well.
				if (result != null && result.getType() != IQ.IqType.ERROR) {
					TicketNewPacket tpacket = (TicketNewPacket) result;
					if (tpacket.efficiencyRankingsInfo != null) {
						List<DialogCertificate> rangeStrings = new ArrayList<DialogCertificate>();
						List<EfficiencyRankingInfo> ranks = tpacket.efficiencyRankingsInfo.rankings;
						for (EfficiencyRankingInfo efficiencyRankingInfo : ranks) {
						}
					}
				}
			}
			return null;
		}
	}
}
