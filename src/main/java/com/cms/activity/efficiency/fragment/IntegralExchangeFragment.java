/*
 * Shows a paged list of products fetched from the server over XMPP, with pull-to-refresh and
 * load-on-scroll. onAttach reads the arguments and creates a shared footer row, onCreateView
 * builds the adapter, and onViewCreated wires the listeners and starts the first load. Each load
 * runs LoadMyEfficiencylist on ThreadUtils.DUAL_THREAD_EXECUTOR: it sends a TicketNewPacket
 * carrying page, size and isdraw, waits for the reply with the same packet ID, and merges the
 * products into the adapter on the UI thread. The listeners and the task share page, pullType,
 * mIsLoading, canPageIncrement and loadingItem.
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
import com.cms.activity.efficiency.adapter.IntegralExchangelistAdapter;
import com.cms.activity.utils.LoadingText;
import com.cms.base.BaseApplication;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TicketNewPacket;
import com.cms.xmpp.packet.model.EfficiencyExchangesInfo;
import com.cms.xmpp.packet.model.EfficiencyProductInfo;
import com.cms.xmpp.packet.model.EfficiencyProductsInfo;
import com.cms.xmpp.packet.model.TicketEfficiencydetailsInfo;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 积分兑换
 */
public class IntegralExchangeFragment extends Fragment {

	
	/**
	 * Pull-to-refresh list; it adds a header row, so its click positions are one higher than
	 * adapter indexes.
	 */
	private PullToRefreshListView listView;
	private ViewGroup noresultll;
	/**
	 * Set in onPreExecute and cleared in onPostExecute; the refresh and last-item listeners start
	 * no new task while it is true.
	 */
	private boolean mIsLoading;
	private Context context;
	/**
	 * Sent as the page size of every request.
	 */
	private final int pageSize = 10;
	/**
	 * 1-based page number; reset to 1 by pull-down and raised by one on pull-up or last-item only
	 * when canPageIncrement is true.
	 */
	private int page=1;
	/**
	 * "down" makes onPostExecute replace the adapter contents; "up" makes it append after removing
	 * the footer.
	 */
	private String pullType = "down";
	/**
	 * Cleared before each request and set only when a reply holds at least one product, so a
	 * failed or empty page is asked for again; e.g. if page 3 fails, the next pull-up requests
	 * page 3 again.
	 */
	private boolean canPageIncrement;
	private ProgressBar progress_bar_pb;

	/**
	 * A single footer row (itemType 1) reused for every page; loadingState is 0 while loading and
	 * -1 otherwise, and loadingText shows the matching message.
	 */
	EfficiencyProductInfo loadingItem;
	TicketEfficiencydetailsInfo efficiencydetailsInfo;
	IntegralExchangelistAdapter myefficiencylistAdapter;
	LoadMyEfficiencylist loadMyEfficiencylist;
	/**
	 * Passed to both the adapter and every request.
	 */
	private int isdraw;
	EfficiencyExchangesInfo exchangesInfo;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		this.context = activity;
		efficiencydetailsInfo = BaseApplication.getInstance().efficiencydetailsInfo;
		
		
		
		// The fragment must be created with an arguments Bundle; getInt gives 0 if "isdraw" is
		// absent.
		Bundle bundle = getArguments();
		isdraw=bundle.getInt("isdraw");
		exchangesInfo=(EfficiencyExchangesInfo)bundle.getSerializable("exchangesInfo");
		
		loadingItem = new EfficiencyProductInfo();
		loadingItem.itemType = 1;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null root, so the layout's root parameters are not applied from a
		// parent.
		View v=inflater.inflate(R.layout.fragment_effciendcys_integralexchange, null);
	
		
		listView = (PullToRefreshListView)v.findViewById(R.id.scores_lv);
		progress_bar_pb = (ProgressBar)v.findViewById(R.id.progress_bar_pb);
		
		myefficiencylistAdapter = new IntegralExchangelistAdapter(context,isdraw,exchangesInfo);
		listView.setAdapter(myefficiencylistAdapter);
		
		noresultll = (ViewGroup) v.findViewById(R.id.noresult_ll);
		TextView textview_loading = (TextView) v.findViewById(R.id.noResult_tv);
		// Text shown when the list ends up empty.
		textview_loading.setText("暂无数据");
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(context,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Labels the pull header with the time of this refresh.
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

			
				// A pull-down always restarts from page 1 and replaces the list.
				if (!mIsLoading) {
					pullType = "down";
					page = 1;
					loadMyEfficiencylist = new LoadMyEfficiencylist();
					loadMyEfficiencylist.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new Boolean[0]);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!mIsLoading) {
					// Without a successful previous page, page and pullType stay as they were, so
					// the same page is reloaded; after a failed first load this reloads page 1 in
					// "down" mode.
					if (canPageIncrement) {
						++page;
						pullType = "up";
					}
					loadMyEfficiencylist = new LoadMyEfficiencylist();
					loadMyEfficiencylist.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new Boolean[0]);
				}

			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				
				// Subtracts one for the header row the pull-to-refresh list puts at position 0.
				EfficiencyProductInfo efficiency = myefficiencylistAdapter.getItem(position-1);
				//效能
				Intent intent = new Intent(context, EfficiencysMyIntegralDetailDetailActivity.class);
				intent.putExtra("efficiencyInfo", efficiency);
				startActivity(intent);
			}
		});

		
		setListOnLastItemVisibleListener();
		
		// First load: page 1 and pullType "down" from the field defaults.
		loadMyEfficiencylist = new LoadMyEfficiencylist();
		loadMyEfficiencylist.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new Boolean[0]);
	}
	
	/**
	 * 滑动到listview最后一项调用下一页获取信息
	 */
	private void setListOnLastItemVisibleListener() {
		// Same paging rule as onPullUpToRefresh, fired when the last row scrolls into view.
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (!mIsLoading) {
					if (canPageIncrement) {
						++page;
						pullType = "up";
					}
					loadMyEfficiencylist = new LoadMyEfficiencylist();
					loadMyEfficiencylist.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new Boolean[0]);
				}
			}
		});
	}

	class LoadMyEfficiencylist extends
			AsyncTask<Boolean, Void, List<EfficiencyProductInfo>> {
		/**
		 * Receives only packets whose ID matches the request, so replies to other requests are not
		 * taken.
		 */
		private PacketCollector collector;
		@Override
		protected void onPostExecute(List<EfficiencyProductInfo> result) {
			super.onPostExecute(result);

			listView.onRefreshComplete();
			progress_bar_pb.setVisibility(View.GONE);
			mIsLoading = false;
			// Allows only pull-from-start; loading more relies on the last-item listener.
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			// Null means no connection, timeout, error reply or no product block; the footer
			// offers a retry.
			if (result == null) {
				loadingItem.loadingState = -1;
				loadingItem.loadingText = "加载失败，点击重试";
			}else {
				if (result.size() > 0) {
					canPageIncrement = true;
					
					// On "up" the footer is removed first so it can be re-added after the new
					// rows.
					if(pullType.equals("down")){
						myefficiencylistAdapter.clear();
					}else{
						myefficiencylistAdapter.remove(loadingItem);
					}
					// Fewer than 10 rows marks the last page: 7 rows shows list_nomore, 10 rows
					// shows the load-more text.
					if (result.size() < 10) {
						Resources res = context.getResources();
						if(res!=null){
							loadingItem.loadingText =res.getString(R.string.list_nomore);
						}
					}else{
						loadingItem.loadingText="点击加载更多";
					}
					loadingItem.loadingState = -1;
					
					myefficiencylistAdapter.addAll(result);
					myefficiencylistAdapter.add(loadingItem);
				} else {
					// An empty page clears the list only on pull-down; on pull-up the rows already
					// shown stay.
					if(pullType.equals("down")){
						myefficiencylistAdapter.clear();
					}
					loadingItem.loadingState = -1;
					loadingItem.loadingText = context.getResources().getString(R.string.list_nomore);
				}
			}
			myefficiencylistAdapter.notifyDataSetChanged();
			// The no-result view is shown only when the adapter is empty after the update;
			// onPreExecute hides it before every load.
			if (myefficiencylistAdapter.getCount() <= 0) {
				noresultll.setVisibility(View.VISIBLE);
			}
		
		}

		@Override
		protected void onPreExecute() {
			mIsLoading = true;
			canPageIncrement = false;
			noresultll.setVisibility(View.GONE);
			// On "up" the footer is shown in its loading state; the contains check keeps it from
			// being added twice.
			if (pullType.equals("up")) {
				loadingItem.loadingState = 0;
				loadingItem.loadingText = LoadingText.getLoadingText(context);

				if (!myefficiencylistAdapter.contains(loadingItem))
					myefficiencylistAdapter.add(loadingItem);

				myefficiencylistAdapter.notifyDataSetChanged();
			}
			super.onPreExecute();
		}

		@Override
		protected List<EfficiencyProductInfo> doInBackground(Boolean... booleen) {
			List<EfficiencyProductInfo> tickets = loadRemoteInfos();
			return tickets;
		}

		/**
		 * Runs on the background thread and returns the product list, or null on any failure.
		 */
		private List<EfficiencyProductInfo> loadRemoteInfos() {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			// Without an authenticated connection nothing is sent and null is returned.
			if (xm.isConnected() && xm.isAuthenticated()) {
				XMPPConnection conn = xm.getConnection();

				TicketNewPacket packet = new TicketNewPacket();

				packet.isgetproductlist = 1;// 获取效能商品

				EfficiencyProductsInfo tickInfos = new EfficiencyProductsInfo();
				tickInfos.page = page;
				tickInfos.size = pageSize;
				tickInfos.isdraw = isdraw;
				
				// The collector is created before sending so a fast reply is not missed.
				collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				packet.efficiencyProductsInfo = tickInfos;
				IQ response = null;

				try {
					conn.sendPacket(packet);
					// nextResult waits up to the Smack reply timeout and returns null if no reply
					// arrives.
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Cancelling in finally removes the collector from the connection even when
					// sending throws.
					if (collector != null)
						collector.cancel();
				}

				@SuppressWarnings("unused")
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

				// A missing or error reply falls through to the final null return.
				if (response == null || response.getType() == IQ.IqType.ERROR) {
				} else {
					TicketNewPacket tpacket = (TicketNewPacket) response;
					if (tpacket.efficiencyProductsInfo != null) {
						for (EfficiencyProductInfo efficiencyInfo : tpacket.efficiencyProductsInfo.products) {
		
						}
						return tpacket.efficiencyProductsInfo.products;
					}
				}
			}
			return null;
		}
	}

}
