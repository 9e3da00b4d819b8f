/*
 * Shows a paged list of sign-in statistics fetched over XMPP. A pull-down reloads page 1, and a
 * tap on the footer row or reaching the last item fetches the next page. Each trigger checks and
 * sets isLoading and sets page and pullType, then starts a LoadSignsTask on the shared thread
 * pool. The task reads those fields, sends a GET request with state, page and page size, loads
 * attachments for the returned items and sorts them newest day first. onPostExecute replaces or
 * appends the rows and puts the shared loadingItem back as the last row with retry, load-more or
 * no-more text. queryByState starts a fresh search for one state, while queryByKeyword only
 * filters rows the adapter already holds.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.utils.LoadingText;
import com.cms.adapter.RequestStateAdapter;
import com.cms.adapter.SignSearchResultAdapter;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SignPacket;
import com.cms.xmpp.packet.model.SignsInfo;
import com.cms.xmpp.packet.model.SignstatisticInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SignSearchFragment extends Fragment {
	private Context context;
	private PullToRefreshListView sign_listview;
	private ProgressBar loading_progressbar;
	private TextView noResult_tv;
	private SignSearchResultAdapter signAdapter; // 签到的listViewAdapter
	private SignstatisticInfo loadingItem; // 用来显示 数据的正在加载状态
	/**
	 * Each trigger sets this before starting a task, and it is cleared only in onPostExecute, so a
	 * second pull or tap is ignored while a load runs.
	 */
	private boolean isLoading;
	private LoadSignsTask loadSignsTask; // 获取签到数据的task
	public static final SimpleDateFormat FORMAT_TIME = new SimpleDateFormat("HH:mm:ss",Locale.getDefault());
	public static final SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd",
			Locale.getDefault());
	public final String TIME = "time";
	/** 下拉：down 上拉：up*/
	private String pullType="down";
	private final int pageSize = 10; // 一页数据 10 条
	private int page = 1; // 当前页码 初始为第一页
	/**
	 * State sent with every request; only queryByState changes it.
	 */
	private int signState;
	private int iUserId;
	/**
	 * Last keyword given to queryByKeyword; while it is non-empty, onPostExecute leaves pull-down
	 * disabled.
	 */
	private String keyword;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// context was stored by onAttach, which the fragment lifecycle runs before onCreate.
		signAdapter = new SignSearchResultAdapter((FragmentActivity) context);
		iUserId = XmppManager.getInstance().getUserId();
		// One footer object is reused for every load; the task removes it and adds it back so it
		// stays the last row and never appears twice.
		loadingItem = new SignstatisticInfo();
		loadingItem.itemType = 1;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_sign_quick_search,container,false);
		sign_listview = (PullToRefreshListView)view. findViewById(R.id.sign_listview);
		// Only pull-from-start is enabled; later pages come from the footer click or the last-item
		// listener.
		sign_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		sign_listview.setAdapter(signAdapter);
		loading_progressbar = (ProgressBar)view. findViewById(R.id.loading_progressbar);
		//默认情况下隐藏加载等待进度条
		loading_progressbar.setVisibility(View.GONE);
		noResult_tv = (TextView)view. findViewById(R.id.noResult_tv);
		//默认情况下隐藏无结果文本框
		noResult_tv.setVisibility(View.GONE);
		initEvent();
		return view;
	}
	/**
	 * 初始化事件
	 */
	private void initEvent() {
		// listView 下拉刷新监听事件
		sign_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(context,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// When a load is already running, this pull starts nothing and its refresh header
				// is closed at once.
				if (!isLoading) { // 未在加载中
					isLoading = true;
					pullType="down";
					page = 1; // 第一页
					loadSignsTask = new LoadSignsTask();
					loadSignsTask.executeOnExecutor(
							ThreadUtils.THREAD_POOL_EXECUTOR, new String[0]);
				} else {
					sign_listview.onRefreshComplete();
				}
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}
		});
		//加载更多适配器点击事件
		this.setProgressBarClickListener();
		//加载跟多最后一项可见事件
		this.setListOnLastItemVisibleListener();
	}

	@Override
	public void onAttach(Activity activity) {
		this.context = activity;
		super.onAttach(activity);
	}
	public void clearData() {
		if (signAdapter != null) {
			signAdapter.clear();
			signAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Progressbar 按钮点击事件
	 */
	private void setProgressBarClickListener(){
		signAdapter.setLoadingBtnClickListener(new RequestStateAdapter.OnLoadingBtnClickListener() {
			
			@Override
			public void onLoadingBtnClick() {
				 // page is increased before the task starts; if the load fails, onPostExecute
				 // lowers it again so the next tap asks for the same page.
				 if (!isLoading) { // 未在加载中
		                isLoading = true;
		                page++;
		                pullType="up";
		                loadSignsTask = new LoadSignsTask();
		                loadSignsTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, new String[0]);
		            }
			}
		});
	}
	/**
	 * ListView OnLastItemVisibleListener
	 */
	private void setListOnLastItemVisibleListener(){
		sign_listview.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){

			@Override
			public void onLastItemVisible()
			{
				// Same paging step as the footer click, fired when the list is scrolled to its
				// end.
				if(!isLoading){
					isLoading=true;
					pullType="up";
					page++;
					loadSignsTask=new LoadSignsTask();
					loadSignsTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,new String[0]);
				}
			}
			
		});
	}
	/**
	 * Loads one page. onPreExecute sets up the footer, doInBackground queries the server, and
	 * onPostExecute merges the rows into the adapter. It reads the fragment's page, pullType and
	 * signState fields.
	 */
	class LoadSignsTask extends AsyncTask<String, Void, List<SignstatisticInfo>> {
		// xmpp响应收集器
		private PacketCollector collector;
		@Override
		protected void onCancelled() {
			// The collector stays null until doInBackground creates it; cancelling it stops the
			// wait for the reply.
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}
		@Override
		protected void onPreExecute() {
			noResult_tv.setVisibility(View.GONE);
			signAdapter.remove(loadingItem);
			// For an up load, the footer returns at once in loading state 0 so the user sees
			// progress below the existing rows.
			if(pullType.equals("up")){
				loadingItem.loadingState = 0;
				loadingItem.loadingText = LoadingText.getLoadingText(context);
				signAdapter.add(loadingItem);
			}
			signAdapter.notifyDataSetChanged();
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(List<SignstatisticInfo> result) {
			isLoading = false;
			// Undoes the DISABLED mode set by queryByState, but only when no keyword filter is
			// active.
			sign_listview.setMode(Util.isNullOrEmpty(keyword) ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.DISABLED);
			sign_listview.onRefreshComplete();
			loading_progressbar.setVisibility(View.GONE);
			// A down load replaces the whole list, while an up load keeps the existing rows and
			// only drops the footer before appending.
			if(pullType.equals("down")){
				signAdapter.clear();
			}else{
				signAdapter.remove(loadingItem);
			}
			// null comes only from a missing reply on a live connection. Example: a failed up load
			// of page 3 rolls page back to 2, so the retry requests page 3 again.
			if (result == null) {
				if(pullType.equals("up")){
					page--;
				}
				loadingItem.loadingText = "加载失败，点击重试";
				loadingItem.loadingState = -1;
			} else if (result.size() > 0) {
				// A short page, such as 7 rows when pageSize is 10, is taken as the last page.
				if(result.size()<pageSize){//本次获取的签到数小于一页大小
					if(context!=null){
						Resources res = context.getResources();
						if(res!=null){
							loadingItem.loadingText = res.getString(R.string.list_nomore);
							loadingItem.loadingState = -1;
						}
					}
				}else{
					loadingItem.loadingText = "点击加载更多";
					loadingItem.loadingState = -1;
				}
				signAdapter.addAll(result);
			} else {
				if(context!=null){
					Resources res = context.getResources();
					if(res!=null){
						loadingItem.loadingText = res.getString(R.string.list_nomore);
						loadingItem.loadingState = -1;
					}
				}
			}
			//将加载更多状态添加到最后一项
			if(signAdapter.getCount()>0){
				signAdapter.add(loadingItem);
			}
			signAdapter.notifyDataSetChanged();
			if(signAdapter.getCount()>0){
				noResult_tv.setVisibility(View.GONE);
			}else{
				noResult_tv.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(result);
		}

		@Override
		protected List<SignstatisticInfo> doInBackground(String... params) {
			IUserProvider iuser = DBHelper.getInstance().getProvider(
					IUserProvider.class);
			iuser.getUserById(iUserId);
			// Starts empty, so a session that is not connected yields an empty page rather than
			// null.
			List<SignstatisticInfo> gs=new ArrayList<SignstatisticInfo>();
			StringBuffer attIdsSb=new StringBuffer();
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				SignPacket packet = new SignPacket();
				packet.setType(IQ.IqType.GET);
				SignsInfo signsInfo=new SignsInfo();
				signsInfo.setState(signState);
				signsInfo.page=page;
				signsInfo.pagesize=pageSize;
				packet.addItem(signsInfo);
				// The collector is filtered on this packet's ID so only its reply is taken. It is
				// stored in the field so that onCancelled can stop it.
				collector = conn.createPacketCollector(new PacketIDFilter(
						packet.getPacketID()));
				IQ response = null;
				try {
					// nextResult waits up to Smack's reply timeout. Any send or wait error leaves
					// response null, and the finally releases the collector either way.
					try {
						// Send packet
						conn.sendPacket(packet);
						// 接收返回结果
						response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
				if (response == null) {
					return null;
				}
				// An ERROR reply comes back as an empty page.
				if (response != null && response.getType()!=IQ.IqType.ERROR) {
					packet = (SignPacket)response;
					if(packet.getItemCount()>0){
						SignsInfo rInfos=packet.getItems().get(0);
						gs=rInfos.getSignstatisticInfos();
						if(gs!=null&&gs.size()>0){
							// Joins every item's attids with commas for one batched fetch; items
							// with "5" and "7,8" give "5,7,8," before the trailing comma is cut
							// below.
							for (SignstatisticInfo s : gs) {
								attIdsSb.append(s.attids).append(",");
							}
						}
					}
				}
			}
			String attIds=null;
			// Stays null when no item was returned.
			if(attIdsSb.length()>0){
				attIds= attIdsSb.substring(0, attIdsSb.length()-1);
			}
			PacketCollector collector = null;
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn=xm.getConnection();
				// Fetches the remote attachments for all collected IDs in one call, before each
				// item's attachments are read locally below.
				LoadAttachments.loadRemoteAtts(collector, conn,attIds,
						8);
			}
			for (SignstatisticInfo sd : gs) {
				// Each item's images come from local storage, keyed by that item's own attids.
				List<Attachment> fatts = LoadAttachments.loadLocalAtts(sd.attids);
				sd.imgs= fatts;
			}
			if(gs!=null){
				Collections.sort(gs, new DescListComparator());
			}
			return gs;
		}
		/**
		 * 降序（比较时间大小）
		 *
		 */
		class DescListComparator implements Comparator<SignstatisticInfo> {
			private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
					Locale.getDefault());

			@Override
			public int compare(SignstatisticInfo lhs, SignstatisticInfo rhs) {
				String s1 = lhs.date;
				String s2 = rhs.date;
				if ((!Util.isNullOrEmpty(s1)) && (!Util.isNullOrEmpty(s2))) {
					try {
						Date d1 = dateFormat.parse(s1);
						Date d2 = dateFormat.parse(s2);
						if (d1.getTime() > d2.getTime()) {
							return -1;
						} else if (d1.getTime() < d2.getTime()) {
							return 1;
						} else {
							return 0;
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				return 0;
			}
		}

	}

	/**
	 * Starts a page-1 search for the given state. It clears the list, disables pull-down and shows
	 * the central progress bar until onPostExecute hides it. It skips the isLoading check, so this
	 * search starts even while another load is running.
	 */
	public void queryByState(int state) {
		signState=state;
		signAdapter.clear();
		signAdapter.notifyDataSetChanged();
		sign_listview.setMode(PullToRefreshBase.Mode.DISABLED);
		sign_listview.onRefreshComplete();
		loading_progressbar.setVisibility(View.VISIBLE);
		if(loadSignsTask!=null){
    		// Besides cancel(true), onCancelled is called directly so the running task's collector
    		// is released right away.
    		loadSignsTask.cancel(true);
    		loadSignsTask.onCancelled();
    	}
		isLoading = true;
		pullType="down";
		page = 1;
		loadSignsTask = new LoadSignsTask();
		loadSignsTask.executeOnExecutor(
				ThreadUtils.THREAD_POOL_EXECUTOR,new String[0]);
	}
	
	public void doMutilSearch(){
		
	}
	
	public void queryByKeyword(String keyword) {
		this.keyword=keyword;
		if(!Util.isNullOrEmpty(keyword)){//有关键字检索，取消下拉刷新
			sign_listview.setMode(PullToRefreshBase.Mode.DISABLED);
		}else{
			sign_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		// Only rows already in the adapter are filtered; no request is sent.
		signAdapter.filterBy(keyword);
	}
	public void refreshSigns() {
		sign_listview.setRefreshing();
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	@Override
	public void onDestroy() {
		// Stops a running load so its collector is released when the fragment is destroyed.
		if(loadSignsTask!=null){
    		loadSignsTask.cancel(true);
    		loadSignsTask.onCancelled();
    	}
		super.onDestroy();
	}
	
}
