/*
 * Shows the scoring records behind one assessment item. It reads the item from the launching
 * intent and the reporting period from the shared application object. It then fetches the records
 * over XMPP on a background task and fills the list and the bonus and deduction totals. initView
 * must run before initEvent, because initEvent starts the first load, and that load writes to the
 * views. mIsLoading is set while a task runs and is checked before any new one starts.
 */
package com.cms.activity.efficiency;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.efficiency.adapter.IntegralDetailDetailAdapter;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UIHeaderBarView.OnNavigationButtonClickListener;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.OnLastItemVisibleListener;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.XmppManager.XmppParams;
import com.cms.xmpp.packet.TicketNewPacket;
import com.cms.xmpp.packet.model.EfficiencyInfo;
import com.cms.xmpp.packet.model.EfficiencysInfo;
import com.cms.xmpp.packet.model.TicketEfficiencydetailsInfo;
import com.cms.xmpp.packet.model.TicketnewInfo;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class EfficiencysMyIntegralDetailDetailActivity extends BaseFragmentActivity{

	private Context context;
	
	private UIHeaderBarView mHeader;
	private ProgressBar progress_bar_pb;
	private PullToRefreshListView listView;
	private ViewGroup noresultll;
	/**
	 * mIsLoading is true from onPreExecute until onPostExecute; every load trigger checks it, so
	 * only one task runs at a time.
	 */
	private boolean canPageIncrement,mIsLoading;
	IntegralDetailDetailAdapter integralDetailDetailAdapter;
	private LoadMyRankings loadMyRankings;
	TicketEfficiencydetailsInfo efficiencydetailsInfo;// 考核实体
	EfficiencyInfo efficiencyInfo;// 考核的模块
	TextView num_tv,score_right_tv,score_tv;
	private int page = 1;
	private String pullType = "down";
	private final int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_effciendcys_myintegral_detail_detail);
		// The extra must be present, because initView reads displayNum from it and a missing extra
		// fails there.
		efficiencyInfo = (EfficiencyInfo) getIntent().getSerializableExtra("efficiencyInfo");
		BaseApplication baseApplication = BaseApplication.getInstance();
		// Supplies begintime and endtime for the request; it is read later on the background
		// thread, so it must already be set when this screen opens.
		efficiencydetailsInfo = baseApplication.efficiencydetailsInfo;
		initView();
		initEvent();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setBackgroundColor("#1981BC");
		num_tv=(TextView) findViewById(R.id.num_tv);
		score_tv=(TextView) findViewById(R.id.score_tv);
		score_right_tv=(TextView) findViewById(R.id.score_right_tv);
		listView = (PullToRefreshListView) this.findViewById(R.id.scores_lv);
		// No pull gestures are allowed; onPostExecute sets DISABLED again after every load.
		listView.setMode(Mode.DISABLED);
		progress_bar_pb = (ProgressBar) findViewById(R.id.progress_bar_pb);
		noresultll = (ViewGroup) this.findViewById(R.id.noresult_ll);
		TextView noResult_tv=(TextView) findViewById(R.id.noResult_tv);
		noResult_tv.setText("暂无数据");
		
		integralDetailDetailAdapter = new IntegralDetailDetailAdapter(this);
		listView.setAdapter(integralDetailDetailAdapter);
		// For example, a displayNum of "A1" gives the header text "A1完成情况".
		num_tv.setText(efficiencyInfo.displayNum+"完成情况");
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View v) {
				finish();
				// Called after finish() so the closing slide animation replaces the default one.
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View v) {

			}

			@Override
			public void onButtonLastClick(View v) {

			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull-down while a load is running is ignored; otherwise the load restarts from
				// page 1.
				if (!mIsLoading) {
					pullType = "down";
					page = 1;
					loadMyRankings = new LoadMyRankings();
					loadMyRankings.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!mIsLoading) {
					if (canPageIncrement)page++;
					pullType = "up";
					loadMyRankings = new LoadMyRankings();
					loadMyRankings.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}
		});
		
		// The first load starts as soon as the listeners are attached.
		loadMyRankings = new LoadMyRankings();
		loadMyRankings.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);

	}

	@SuppressWarnings("unused")
	private void setListOnLastItemVisibleListener() {
		listView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// 最后一条数据可以显示的时候
				if (!mIsLoading) {
					if (canPageIncrement)page++;
					pullType = "up";

					loadMyRankings = new LoadMyRankings();
					loadMyRankings.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}
		});
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread and loadRemoteInfos runs on the
	 * executor. addScore and reduceScore belong to each task instance, so every load counts its
	 * totals from zero.
	 */
	class LoadMyRankings extends AsyncTask<Boolean, Void, List<TicketnewInfo>> {
		private PacketCollector collector;
		private int addScore,reduceScore;
		@Override
		protected void onPostExecute(List<TicketnewInfo> recordsInfos) {
			super.onPostExecute(recordsInfos);
			// Ends the refresh indicator whatever the outcome.
			listView.onRefreshComplete();
			progress_bar_pb.setVisibility(View.GONE);
			mIsLoading = false;

			listView.setMode(Mode.DISABLED);
			// A null result means no connection, a timeout, an error reply or a reply without
			// efficiencysInfo; the adapter then keeps its previous rows.
			if (recordsInfos != null){
				integralDetailDetailAdapter.setList(recordsInfos);
			}
			integralDetailDetailAdapter.notifyDataSetChanged();
			
			score_right_tv.setText("加分:"+addScore+" "+"扣分:"+reduceScore);
			// The net score is additions minus deductions, e.g. add 8 and reduce 2 shows 6.
			score_tv.setText((addScore-reduceScore)+"");
			// The empty-state view is only shown here; onPreExecute hides it again before the next
			// load.
			if (integralDetailDetailAdapter.getCount() <= 0) {
				noresultll.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPreExecute() {
			mIsLoading = true;
			canPageIncrement = false;
			noresultll.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected List<TicketnewInfo> doInBackground(Boolean... booleen) {
			return loadRemoteInfos();
		}

		private List<TicketnewInfo> loadRemoteInfos(){
			XmppManager xmppManager = XmppManager.getInstance();
			xmppManager.xmppPreExecute(new XmppParams());
			if (xmppManager.isConnected() && xmppManager.isAuthenticated()){
				XMPPConnection connection = xmppManager.getConnection();
				TicketNewPacket ticketPacket = new TicketNewPacket();
				ticketPacket.isgetefficiencynfolist = 1;
				EfficiencysInfo ticksInfo = new EfficiencysInfo();
				ticksInfo.begintime = efficiencydetailsInfo.begintime;
				ticksInfo.endtime = efficiencydetailsInfo.endtime;
				ticksInfo.modelid = efficiencyInfo.modelid;
				ticksInfo.fromid = efficiencyInfo.fromid;
				ticksInfo.recorddate = efficiencyInfo.recorddate;
				
				// The collector is created before sending and filtered on this packet's ID, so the
				// reply cannot arrive unseen.
				collector = connection.createPacketCollector(new PacketIDFilter(ticketPacket.getPacketID()));
				ticketPacket.efficiencysInfo = ticksInfo;
				
				IQ response = null;
				try
				{
					connection.sendPacket(ticketPacket);
					// Waits at most the Smack reply timeout; on a timeout nextResult gives null,
					// which is handled as no data below.
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				}
				catch (Exception e){
					e.printStackTrace();
				}finally {
					// Runs even when sending throws, so the collector is always released from the
					// connection.
					if (collector != null){
						collector.cancel();
					}
				}
				if (response != null && response.getType() != IQ.IqType.ERROR){
					
					// The cast assumes the server answers with the same packet type.
					TicketNewPacket tpacket = (TicketNewPacket) response;
					if (tpacket.efficiencysInfo != null){
						List<TicketnewInfo> recordsInfos = tpacket.efficiencysInfo.records;
						// A record with isreward 1 adds its calcscore to addScore; any other value
						// adds it to reduceScore. For example, records (1,5), (0,2) and (1,3) give
						// add 8 and reduce 2.
						for (TicketnewInfo ticketnewInfo : recordsInfos) {
							if (ticketnewInfo.isreward==1) {
								addScore+=ticketnewInfo.calcscore;
							}else {
								reduceScore+=ticketnewInfo.calcscore;
							}
						}
						return recordsInfos;
					}
				}
			}
			return null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only cancels when the screen is closing; cancel(true) may interrupt the network wait,
		// and a cancelled task skips onPostExecute, so no views are touched after finish.
		if (isFinishing()){
			if (loadMyRankings != null){
				loadMyRankings.cancel(true);
			}

		}
	}
}
