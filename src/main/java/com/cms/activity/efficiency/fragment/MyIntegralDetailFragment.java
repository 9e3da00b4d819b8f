/*
 * Loads and shows a paged list of efficiency records fetched over XMPP, and opens a detail screen
 * when a row is tapped. onAttach reads the arguments and the shared application info, and
 * onViewCreated starts the first load. Pull-down restarts at page 1. Pull-up and reaching the last
 * row request the next page. Each load runs a LoadMyEfficiencylist task, which sends a
 * TicketNewPacket, waits for the reply and fills in the display fields. The task then merges the
 * rows into the adapter behind a single trailing loadingItem footer, while the shared page,
 * pullType, mIsLoading and canPageIncrement fields keep loads from overlapping.
 */
package com.cms.activity.efficiency.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.efficiency.EfficiencysMyIntegralDetailDetailActivity;
import com.cms.activity.efficiency.adapter.MyefficiencylistAdapter;
import com.cms.activity.utils.LoadingText;
import com.cms.base.BaseApplication;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TicketNewPacket;
import com.cms.xmpp.packet.model.EfficiencyInfo;
import com.cms.xmpp.packet.model.EfficiencysInfo;
import com.cms.xmpp.packet.model.TicketEfficiencydetailsInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class MyIntegralDetailFragment extends Fragment {

	private Context context; 
	/**
	 * One-based page number sent with each request; reset to 1 on pull-down and raised only when
	 * the previous load returned rows.
	 */
	private int page = 1;
	/**
	 * "down" makes onPostExecute clear the adapter before adding rows; "up" appends and makes
	 * onPreExecute show the loading footer.
	 */
	private String pullType = "down";
	private PullToRefreshListView listView;
	/**
	 * Set in onPreExecute and cleared in onPostExecute; every listener skips starting a task while
	 * it is true.
	 */
	private boolean mIsLoading; 
	/**
	 * Cleared at the start of each load and set only when a load returns at least one row, so an
	 * empty or failed page is requested again: if page 3 returns nothing, the next pull-up sends
	 * page 3 again.
	 */
	private boolean canPageIncrement;
	/**
	 * A reply shorter than this many rows is taken as the end of the list.
	 */
	private final int pageSize = 10;

	private int moduleid;
	
	private ProgressBar progress_bar_pb;
	/**
	 * isreward, begintime and endtime from the arguments are sent only when isSearch is true;
	 * otherwise the times come from efficiencydetailsInfo.
	 */
	boolean isSearch = false;
	int isreward;
	String begintime;
	String endtime;
	int index = 0;
	
	TicketEfficiencydetailsInfo efficiencydetailsInfo;

	private ViewGroup noresultll;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		this.context = activity;   
		BaseApplication app = BaseApplication.getInstance(); 
		// Read once at attach; its begintime and endtime are used for every request that is not a
		// search.
		efficiencydetailsInfo = app.efficiencydetailsInfo;
		// Arguments must have been set before attach, since they are read without a null check.
		Bundle b = getArguments();  
		moduleid =b.getInt("moduleid"); 
		isSearch = b.getBoolean("isSearch"); 
		isreward = b.getInt("isreward");
		begintime = b.getString("begintime");
		endtime = b.getString("endtime"); 
		
		// placeholder row shown at the end of the list while loading / as "no more"
		loadingItem = new EfficiencyInfo();
		loadingItem.itemType = 1;  

	}

	MyefficiencylistAdapter myefficiencylistAdapter;
	EfficiencyInfo loadingItem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) { 
		View v = inflater.inflate(R.layout.fragment_effciendcys_integraldetail, null); 
		listView = (PullToRefreshListView) v.findViewById(R.id.scores_lv);
	 
		progress_bar_pb = (ProgressBar) v.findViewById(R.id.progress_bar_pb);

		// Holds the record rows plus the loadingItem footer as the last row.
		myefficiencylistAdapter = new MyefficiencylistAdapter(this.context);
		listView.setAdapter(myefficiencylistAdapter);
		noresultll = (ViewGroup) v.findViewById(R.id.noresult_ll);
		TextView noResultTv = (TextView) v.findViewById(R.id.noResult_tv);
		noResultTv.setText("暂无数据");

		return v;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);  
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(context,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Pull-down resets paging so the result replaces the whole list.
				if (mIsLoading == false) {
					pullType = "down";
					page = 1;
					index = 0;
					loadMyEfficiencylist = new LoadMyEfficiencylist();
					loadMyEfficiencylist.executeOnExecutor(
							ThreadUtils.DUAL_THREAD_EXECUTOR, new Boolean[] {});
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (mIsLoading == false) {
					// The page advances only after a load that delivered rows; otherwise the same
					// page and the current pullType are reused, so a retry after a failed first
					// load still clears the list.
					if (canPageIncrement) {
						page++;
						pullType = "up";
					}
					loadMyEfficiencylist = new LoadMyEfficiencylist();
					loadMyEfficiencylist.executeOnExecutor(
							ThreadUtils.DUAL_THREAD_EXECUTOR, new Boolean[] {});
				}
			}
		}); 

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int i, long l) {
				// position is offset by one for the pull-to-refresh header
				EfficiencyInfo info = myefficiencylistAdapter
						.getItem(i - 1);

				Intent intent = new Intent(context,
						EfficiencysMyIntegralDetailDetailActivity.class);
				intent.putExtra("efficiencyInfo", info);
				startActivity(intent);
			}
		});

		// Registered before the first load starts.
		setListOnLastItemVisibleListener();
		
		// The first load uses the field defaults, page 1 and "down".
		loadMyEfficiencylist = new LoadMyEfficiencylist();
		loadMyEfficiencylist.executeOnExecutor(
				ThreadUtils.DUAL_THREAD_EXECUTOR, new Boolean[] {});   
	}
 
	private void setListOnLastItemVisibleListener() {
		// Same rules as onPullUpToRefresh, so scrolling to the end pages forward without a pull
		// gesture.
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				if (mIsLoading == false) {
					if (canPageIncrement) {
						page++;
						pullType = "up";
					}
					loadMyEfficiencylist = new LoadMyEfficiencylist();
					loadMyEfficiencylist.executeOnExecutor(
							ThreadUtils.DUAL_THREAD_EXECUTOR, new Boolean[] {});
				}
			}
		});
	} 

	LoadMyEfficiencylist loadMyEfficiencylist;

	/**
	 * onPreExecute and onPostExecute run on the UI thread around the network call in
	 * doInBackground; the result is null on failure and an empty list when the page has no rows.
	 */
	class LoadMyEfficiencylist extends
			AsyncTask<Boolean, Void, List<EfficiencyInfo>> {
		/**
		 * Created per request and cancelled in the finally block, whether or not a reply arrived.
		 */
		private PacketCollector collector; 
		
		@Override
		protected void onPostExecute(List<EfficiencyInfo> result) {
			super.onPostExecute(result);
			listView.onRefreshComplete();

			progress_bar_pb.setVisibility(View.GONE);

			mIsLoading = false;
			// The mode is reset to PULL_FROM_START after every load, so further paging goes
			// through the last-item-visible listener.
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START); 
			
			// Null covers no connection, a timeout, an error reply, or a reply without
			// efficiencysInfo; the footer stays in place with its text changed.
			if (result == null) {
				// 加载失败的情况
				loadingItem.loadingState = -1;
				loadingItem.loadingText = "加载失败，点击重试";
			} else if (result.size() > 0) {
				// 加载到数据的情况
				canPageIncrement = true;
				// "up" removes the footer so that it can be re-added after the new rows and stays
				// last.
				if (pullType.equals("down")) {
					myefficiencylistAdapter.clear();
				} else {
					myefficiencylistAdapter.remove(loadingItem);
				}
				// For example, 7 rows against a pageSize of 10 sets the no-more text, while 10
				// rows offers loading more.
				if (result.size() < pageSize) {
					// 没有更多数据的情况
					Resources res = context.getResources();
					if (res != null) {
						loadingItem.loadingText = res
								.getString(R.string.list_nomore);
					}
				} else {
					// 还有更多数据的情况
					loadingItem.loadingText = "点击加载更多";
				} 
				// The state is -1 for an idle footer, as opposed to 0 while onPreExecute shows
				// loading.
				loadingItem.loadingState = -1; 
				
				myefficiencylistAdapter.addAll(result);
				myefficiencylistAdapter.add(loadingItem); 
				
			} else {
				// 没有加载到更多数据
				if (pullType.equals("down")) {
					myefficiencylistAdapter.clear();
				}
				loadingItem.loadingState = -1;
				loadingItem.loadingText = context.getResources().getString(
						R.string.list_nomore);
			} 

			myefficiencylistAdapter.notifyDataSetChanged();
			
			// The empty view shows only when nothing is left, not even the footer, such as after a
			// failed or empty first load.
			if (myefficiencylistAdapter.getCount() <= 0) {
				noresultll.setVisibility(View.VISIBLE);
			}

		}

		@Override
		protected void onPreExecute() {
			mIsLoading = true;
			canPageIncrement = false;
			noresultll.setVisibility(View.GONE);
			if (pullType.equals("up")) {
				loadingItem.loadingState = 0;
				loadingItem.loadingText = LoadingText
						.getLoadingText(MyIntegralDetailFragment.this.context);
				// The contains check stops a second footer from being added if one is already in
				// the list.
				if (myefficiencylistAdapter.contains(loadingItem) == false) {
					myefficiencylistAdapter.add(loadingItem);
				}
				myefficiencylistAdapter.notifyDataSetChanged();
			}
			super.onPreExecute();
		}

		@Override
		protected List<EfficiencyInfo> doInBackground(Boolean... booleen) {
			List<EfficiencyInfo> tickets = loadRemoteInfos();
			return tickets;
		}

		/**
		 * Runs on the background thread and reads page, moduleid and the search fields as they
		 * stand at that moment.
		 */
		private List<EfficiencyInfo> loadRemoteInfos() {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());

			// If the connection is not ready after xmppPreExecute, no packet is sent and null is
			// returned.
			if (xm.isConnected() && xm.isAuthenticated()) {
				XMPPConnection conn = xm.getConnection();
				TicketNewPacket packet = new TicketNewPacket();
				packet.isgetmyefficiencylist = 1;

				EfficiencysInfo ticksInfo = new EfficiencysInfo();
				ticksInfo.page = page;
				ticksInfo.size = pageSize;
				ticksInfo.modelid = moduleid;
				if(isSearch){ 
					ticksInfo.isreward = isreward;
					ticksInfo.begintime = begintime;
					ticksInfo.endtime = endtime;
				}else{ 
					ticksInfo.begintime = efficiencydetailsInfo.begintime;
					ticksInfo.endtime = efficiencydetailsInfo.endtime; 
				}

				// The collector is registered before sendPacket so that a fast reply with the same
				// packet ID is not missed.
				collector = conn.createPacketCollector(new PacketIDFilter(
						packet.getPacketID()));

				packet.efficiencysInfo = ticksInfo;
				IQ response = null;
				try {
					conn.sendPacket(packet);
					// Waits at most the Smack reply timeout; a timeout yields null and the load
					// counts as failed.
					response = (IQ) collector
							.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
				// Server timestamps carry milliseconds and are reformatted with the Util formats
				// for display.
				SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
				if (response != null
						&& response.getType() != IQ.IqType.ERROR) {
					TicketNewPacket tpacket = (TicketNewPacket) response;

					if (tpacket.efficiencysInfo != null) {
						// Each record is changed in place, and the same list is returned to
						// onPostExecute.
						for (EfficiencyInfo info : tpacket.efficiencysInfo.efficiencys) {
							String title = info.title;
							String mtip = "";
							String recDate = "";
							String num = info.fromid+"";
							
							try {
								// recDate stays empty when recorddate is empty or fails to parse.
								if(!Util.isNullOrEmpty(info.recorddate)){ 
									Date d = DATE_FORMAT
											.parse(info.recorddate);
									recDate = Util.DATE_FORMAT_DATE
											.format(d);
								}
							} catch (ParseException e) { 
								e.printStackTrace();
							}
							String dt = "";
							
							// createtime is parsed without an empty check; any exception just
							// leaves dt empty.
							try {
								Date d = DATE_FORMAT
										.parse(info.createtime);
								dt = Util.DATE_FORMAT
										.format(d);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							// modelid picks the label and number: for 1 to 3 a prefix plus the
							// zero-padded fromid, so fromid 42 with modelid 1 gives "RW00042". For
							// 4 and 6, recDate with its dashes removed is used instead. For 5 and
							// any other value, the title and the plain fromid are kept.
							if(info.modelid == 1){
								mtip = "[工作任务]";
								num  ="RW"+ formatNum(info.fromid+"");
							}else if(info.modelid == 2){
								mtip = "[工作请示]";
								num  ="QS"+ formatNum(info.fromid+"");
							}else
							if(info.modelid == 3){
								mtip = "[工作求助]";
								num  ="QZ"+ formatNum(info.fromid+"");
							}else
							if(info.modelid == 4){
								title = recDate+"日志详情";
								mtip = "[工作日志]";
								num  ="RZ"+  recDate.replaceAll("-", "");
							}else
							if(info.modelid == 5){
								mtip = "[指标管理]";
							}else
							if(info.modelid == 6){
								title = recDate+"考勤详情";
								mtip = "[考勤签到]";
								num  ="KQ"+ recDate.replaceAll("-", "");
							}

							info.displayTitle = title;
							info.displayNum = num; 
							info.displyDate = dt;
							info.displyModuleName = mtip;
							
						}
						return tpacket.efficiencysInfo.efficiencys;
					}
				}
			}
			return null;
		} 
		
		// left-pads the number with zeros to at least five digits
		private String formatNum(String num){  
			// "7" becomes "00007", while "123456" is already long enough and is returned
			// unchanged.
			int maxLenght = 5;
			if(num.length()<maxLenght){
				StringBuffer sb = new StringBuffer(); 
				for(int i = 0; i < (maxLenght-num.length()); i++){
					sb.append("0"); 
				}  
				sb.append(num);
				return sb.toString();
			}
			return num; 
 
		}
		
	}
	 
	 
}
