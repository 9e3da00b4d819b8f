/*
 * Shows a paged list of received card records that it fetches over XMPP and lets the user act on
 * several of them at once. LoadTaskList sends a list request IQ, waits for the reply with the same
 * packet id, and then either replaces the adapter contents ("down") or appends to them ("up"). A
 * single reusable footer row, loadingItem, shows whether more rows can be fetched. A long press
 * opens a bottom bar with select-all, collect, send and delete, and each confirmed action runs
 * through oper and OperCardTask. The fields isLoading, pullType, loadTaskList, keyword and
 * queryState are shared between the UI callbacks and the running load task.
 */
package com.cms.activity.mingpian.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.mingpian.MyCardDetailActivity;
import com.cms.activity.mingpian.adapter.ReceivedCardAdapter;
import com.cms.activity.mingpian.tasks.LoadCardDetailsTask;
import com.cms.activity.mingpian.tasks.OperCardTask;
import com.cms.activity.utils.LoadingText;
import com.cms.adapter.RequestStateAdapter;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.dialogfragment.DialogConfirm;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CardReceivedPacket;
import com.cms.xmpp.packet.model.CardReceivedInfo;
import com.cms.xmpp.packet.model.CardReceivedsInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class MyReceivedCardFragment extends Fragment
{
	/**
	 * Any broadcast with this action makes the list refresh, but only while the view exists: the
	 * receiver is registered in onViewCreated and unregistered in onDestroyView.
	 */
	public final static String ACTION_REFRESH_CARD_LIST = "ACTION_REFRESH_CARD_LIST";
	private Context context;
	
	private int iUserId;
	
	/**
	 * One sentinel row (itemType 1) is reused as the list footer and is removed and re-added on
	 * every load; loadingState is 0 while a page is being fetched and -1 when idle.
	 */
	private CardReceivedInfo loadingItem;
	
	private LoadCardDetailsTask loadCardDetailsTask;
	
	/**
	 * Sets no arguments, so myCardReceivedInfo stays null unless the caller attaches a Bundle
	 * itself.
	 */
	public static MyReceivedCardFragment newInstance()
	{
		MyReceivedCardFragment fragment = new MyReceivedCardFragment();
		return fragment;
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		// Kept for toasts and dialogs; the confirm dialogs cast it to FragmentActivity, so the
		// host must be one.
		context = activity;
		super.onAttach(activity);
	}
	
	
	private TextView noResult_tv;
	
	LinearLayout bottom_ll;
	TextView selall_tv,collect_tv,send_tv,del_tv;
	
	@Override
	public void onDestroy()
	{
		// Cancels any running load; onCancelled is also invoked directly, so the packet collector
		// is released and loadTaskList cleared right away.
		if (loadTaskList != null)
		{
			loadTaskList.cancel(true);
			loadTaskList.onCancelled();
		}
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		iUserId = XmppManager.getInstance().getUserId();
		loadingItem = new CardReceivedInfo();
		loadingItem.itemType = 1;
		
		myItem = new CardReceivedInfo();
		myItem.itemType = 2;
		myItem.title = "我的名片";
		
		Bundle b = getArguments();
		if (b != null)
		{
			// Not used for display here; it is only forwarded to the detail activity.
			myCardReceivedInfo = (CardReceivedInfo) b.getSerializable("myCardReceivedInfo");
		}
		
		// Created once per fragment instance; each onCreateView attaches this same adapter to the
		// new list view.
		mAdapter = new ReceivedCardAdapter(getActivity(), 1);
	}
	
	private CardReceivedInfo myItem;
	CardReceivedInfo myCardReceivedInfo;
	
	private ProgressBar loading_progressbar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_received_card_frg, null);
		selall_tv=(TextView) view.findViewById(R.id.selall_tv);
		collect_tv=(TextView) view.findViewById(R.id.collect_tv);
		send_tv=(TextView) view.findViewById(R.id.send_tv);
		del_tv=(TextView) view.findViewById(R.id.del_tv);
		
		
		listView = (PullToRefreshListView) view.findViewById(R.id.pulllistview_worktask);
		// Pulling stays disabled until the first load finishes, when onPostExecute switches to
		// PULL_FROM_START.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setAdapter(mAdapter);
		
		noResult_tv = (TextView) view.findViewById(R.id.noResult_tv);
		noResult_tv.setVisibility(View.GONE);
		
		loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
		
		
		bottom_ll=(LinearLayout) view.findViewById(R.id.bottom_ll);
		bottom_ll.setVisibility(View.GONE);
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// While a load is running, the pull only ends its refresh animation, so two loads
				// never run at once.
				if (!isLoading)
				{
					pullType = "down";
					loadPulldownData();
				}
				else
				{
					listView.onRefreshComplete();
				}
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				if (!isLoading)
				{
					pullType = "up";
					loadTaskList = new LoadTaskList();
					loadTaskList.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
				}
				else
				{
					listView.onRefreshComplete();
				}
			}
		});
		setListOnLastItemVisibleListener();
		setProgressBarClickListener();
		
		
		// A long press only enters selection mode (bottom bar plus checkboxes); returning true
		// stops a normal click from following.
		listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{

			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view,int position, long id) 
			{
				bottom_ll.setVisibility(View.VISIBLE);
				mAdapter.setIsshowcheckedbox(true);
				return true;
			}
		});
		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The list reports positions one higher than adapter indices, so one is subtracted
				// before looking up the row.
				CardReceivedInfo taskItem = mAdapter.getItem(position - 1);
					Intent intent = new Intent();
					intent.setClass(getActivity(), MyCardDetailActivity.class);
					intent.putExtra("userid", taskItem.userid);
					intent.putExtra("requestid", taskItem.requestid);
					intent.putExtra("state", taskItem.state);
					intent.putExtra("myCardReceivedInfo", myCardReceivedInfo);
					intent.putExtra("cardReceivedInfo", taskItem);
					// The request code lets onActivityResult tell this result apart from others.
					startActivityForResult(intent,intent_to_state_change);
					
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
		});
		
		// One listener serves all four bottom buttons. Select-all toggles on its current label
		// text. The other three first need at least one selected row.
		View.OnClickListener onClickListener=new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				int id=view.getId();
				if(id==R.id.selall_tv)
				{
					if(selall_tv.getText().toString().equals("全选"))
					{
						selall_tv.setText("取消全选");
						mAdapter.selAll(true);
					}else
					{
						selall_tv.setText("全选");
						mAdapter.selAll(false);
					}
					
				}else
				{
					List<CardReceivedInfo> list=mAdapter.getSels();
					if(list.size()<=0)
					{
						Toast.makeText(context, "请至少选择一条记录",Toast.LENGTH_SHORT).show();
					}else
					{
						// sb gathers user ids (for collect and send) and dsb gathers request ids
						// (for delete), each joined by commas; e.g. selected rows with user ids 5
						// and 9 give "5,9" once the trailing comma is cut.
						final StringBuffer sb=new StringBuffer();
						final StringBuffer dsb=new StringBuffer();
						
						for(CardReceivedInfo item : list)
						{
							sb.append(item.userid).append(",");
							dsb.append(item.requestid).append(",");
						}
						
						if(sb.length() >0)
						{
							sb.setLength(sb.length() -1);
						}
						
						if(dsb.length() >0)
						{
							dsb.setLength(dsb.length()-1);
						}
						
						if(id==R.id.collect_tv)
						{
							// Collect sends an operate packet with type 3 over the selected user
							// ids.
							DialogConfirm.getInstance("提示信息", "确定要收藏吗?", new DialogConfirm.OnSubmitClickListener() {
								@Override
								public void onSubmitClick() 
								{
									CardReceivedPacket packet=new CardReceivedPacket();
									packet.iscardoperate=1;
									CardReceivedsInfo cardsInfo=new CardReceivedsInfo();
									cardsInfo.operateduserids=sb.toString();
									cardsInfo.type=3;
									oper(packet, cardsInfo);
								}
							}).show(((FragmentActivity) context).getSupportFragmentManager(), "tag");
							
							
						}else if(id==R.id.send_tv)
						{
							// Send uses the same operate packet with type 1.
							DialogConfirm.getInstance("提示信息", "确定要递交名片吗?", new DialogConfirm.OnSubmitClickListener() {
								@Override
								public void onSubmitClick() 
								{
									CardReceivedPacket packet=new CardReceivedPacket();
									packet.iscardoperate=1;
									CardReceivedsInfo cardsInfo=new CardReceivedsInfo();
									cardsInfo.operateduserids=sb.toString();
									cardsInfo.type=1;
									oper(packet, cardsInfo);
								}
							}).show(((FragmentActivity) context).getSupportFragmentManager(), "tag");
							
						}else if(id==R.id.del_tv)
						{
							// Delete uses the isdelcards flag with the request ids instead, and
							// sets no type.
							DialogConfirm.getInstance("提示信息", "确定要删除吗?", new DialogConfirm.OnSubmitClickListener() {
								@Override
								public void onSubmitClick() 
								{
									CardReceivedPacket packet=new CardReceivedPacket();
									packet.isdelcards=1;
									CardReceivedsInfo cardsInfo=new CardReceivedsInfo();
									cardsInfo.requestids=dsb.toString();
									oper(packet, cardsInfo);
								}
							}).show(((FragmentActivity) context).getSupportFragmentManager(), "tag");
						}
					}
				}	
			}
		};
			
		selall_tv.setOnClickListener(onClickListener);
		collect_tv.setOnClickListener(onClickListener);
		send_tv.setOnClickListener(onClickListener);
		del_tv.setOnClickListener(onClickListener);
		
		
		return view;
	}
	private int intent_to_state_change=1010;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// When the detail screen reports a state change, the list is put into refreshing state so
		// it reloads.
		if(resultCode==Activity.RESULT_OK && intent_to_state_change==requestCode)
		{
			boolean isStateChange=intent.getBooleanExtra("IS_STATE_CHANGERE", false);
			if(isStateChange){
				listView.setRefreshing();
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	private CProgressDialog dialog;
	/**
	 * Shows a blocking progress dialog, then runs the operation on the shared pool. The callback
	 * dismisses the dialog and, on success, leaves selection mode. The result toast is chosen by
	 * testing type first and the delete flag last. Only a successful delete reloads the list,
	 * since rows disappear.
	 */
	private void oper(final CardReceivedPacket packet, final CardReceivedsInfo cardsInfo)
	{
		dialog = new CProgressDialog(context);
		dialog.show();
		OperCardTask task = new OperCardTask(packet, cardsInfo, new OperCardTask.OnSubmitFinishListener() {
			@Override
			public void onFinish(Boolean f, String errormsg) 
			{
				if (dialog != null)
				{
					dialog.dismiss();
				}
				
				if(f){
					hidenBottom();
					
					if(cardsInfo.type==3){
						Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
					}else if(cardsInfo.type==1){
						Toast.makeText(context, "递交名片成功", Toast.LENGTH_SHORT).show();
					}else if(packet.isdelcards==1){
						Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
						listView.setRefreshing();
					}
					
				}else{
					if(cardsInfo.type==3){
						Toast.makeText(context, "收藏失败", Toast.LENGTH_SHORT).show();
					}else if(cardsInfo.type==1){
						Toast.makeText(context, "递交名片失败", Toast.LENGTH_SHORT).show();
					}else if(packet.isdelcards==1){
						Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		});
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}
	
	 /**
	  * Returns true only if the bottom bar was showing; it also resets checkboxes, the selection
	  * and the select-all label, so the next long press starts clean.
	  */
	 public boolean hidenBottom(){
	     boolean f = false;
	     int visiable = bottom_ll.getVisibility();
	     if(visiable == View.VISIBLE){
	         bottom_ll.setVisibility(View.GONE);
	         mAdapter.setIsshowcheckedbox(false);
	         selall_tv.setText("全选");
	         mAdapter.selAll(false);
	         f = true;
	     }
	     return f;
	 }
	
	/**
	 * 点击加载按钮加载更多
	 */
	private void setProgressBarClickListener()
	{
		// Clicking the footer fetches the next page, unless a load is already running.
		mAdapter.setLoadingBtnClickListener(new RequestStateAdapter.OnLoadingBtnClickListener()
		{
			@Override
			public void onLoadingBtnClick()
			{
				if (!isLoading)
				{
					pullType = "up";
					loadTaskList = new LoadTaskList();
					loadTaskList.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
				}
			}
		});
	}
	
	/**
	 * 滚动加载显示更多的details
	 */
	private void setListOnLastItemVisibleListener()
	{
		// Reaching the last row fetches the next page; isLoading keeps repeated scroll events from
		// starting overlapping loads.
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
		{
			@Override
			public void onLastItemVisible()
			{
				if (!isLoading)
				{
					pullType = "up";
					loadTaskList = new LoadTaskList();
					loadTaskList.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
				}
			}
		});
	}
	
	private ReceivedCardAdapter mAdapter;
	private PullToRefreshListView listView;
	private boolean isLoading;
	/**
	 * Sent as cardsInfo.type on each list request; queryByDataState replaces it.
	 */
	private int queryState = 4;
	
	private String keyword;
	
	private BroadcastReceiver mRefreshReceiver;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// Held in a field so onDestroyView can unregister the same instance.
		mRefreshReceiver = new BroadcastReceiver()
		{
			
			@Override
			public void onReceive(Context context, Intent intent)
			{
				String action = intent.getAction();
				if (ACTION_REFRESH_CARD_LIST.equals(action))
				{
					listView.setRefreshing();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_CARD_LIST);
		getActivity().registerReceiver(mRefreshReceiver, filter);
		// Loads with the current pullType every time the view is created.
		loadPulldownData();
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onDestroyView()
	{
		if (mRefreshReceiver != null)
		{
			getActivity().unregisterReceiver(mRefreshReceiver);
			mRefreshReceiver = null;
		}
		super.onDestroyView();
	}
	
	/**
	 * Only stores the keyword; it takes effect on the next load.
	 */
	public void setQueryKeyword(String keyword)
	{
		this.keyword = keyword;
	}
	
	/**
	 * queyr记录条数的查询条件--关键字
	 * @param keyword
	 */
	public void queryByKeyword(String keyword)
	{
		// Clears the list, shows the spinner and cancels the running load before starting from the
		// first page. The cancelled task's onPostExecute does not run, so its rows never mix with
		// the new query's. This needs the view to exist, since loading_progressbar is used.
		this.keyword = keyword;
		mAdapter.clear();
		mAdapter.notifyDataSetChanged();
		pullType = "down";
		loading_progressbar.setVisibility(View.VISIBLE);
		if (loadTaskList != null)
		{
			loadTaskList.cancel(true);
		}
		loadPulldownData();
	}
	
	/**
	 * queyr记录条数的查询条件--dataState
	 * @param queryState
	 */
	public void queryByDataState(int queryState)
	{
		// Same reset-and-reload sequence as queryByKeyword, but changes the state filter instead
		// of the keyword.
		this.queryState = queryState;
		mAdapter.clear();
		mAdapter.notifyDataSetChanged();
		pullType = "down";
		loading_progressbar.setVisibility(View.VISIBLE);
		if (loadTaskList != null)
		{
			loadTaskList.cancel(true);
		}
		loadPulldownData();
	}
	
	private LoadTaskList loadTaskList;
	
	
	private void loadPulldownData()
	{
		// Does not set pullType itself; callers set "down" before calling, or rely on its initial
		// value.
		loadTaskList = new LoadTaskList();
		loadTaskList.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Rows asked for per request; onPostExecute treats a reply shorter than 15 as the last page.
	 */
	private static final int MAX_PAGE_SIZE = 15;
	private String pullType = "down";
	
	/**
	 * Each instance runs once: doInBackground does the network round trip, and the pre and post
	 * hooks update the footer, flags and empty-state view on the UI thread.
	 */
	private class LoadTaskList extends AsyncTask<Calendar, Void, List<CardReceivedInfo>>
	{
		/**
		 * Set from the background thread while waiting for a reply, so onCancelled can cancel the
		 * blocking wait.
		 */
		private PacketCollector collector;
		
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			// Read into a local first because the background thread may null the field at the same
			// moment.
			PacketCollector c = collector;
			if (c != null)
			{
				c.cancel();
				collector = null;
			}
			
			// After queryByKeyword cancels this task and starts a new one, loadTaskList already
			// points at the new task; the check keeps the newer reference.
			if (loadTaskList == this)
			{
				loadTaskList = null;
			}
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			XmppManager xmpp = XmppManager.getInstance();
			// Only warns; loading still goes ahead, and loadTask returns an empty list when not
			// connected.
			if (!xmpp.isConnected() || !xmpp.isAuthenticated())
			{
				Toast.makeText(getActivity(), "服务器已断开连接!", Toast.LENGTH_SHORT).show();
			}
			isLoading = true;
			noResult_tv.setVisibility(View.GONE);
			// The footer is removed first so that at most one copy of it is ever in the list.
			mAdapter.getList().remove(loadingItem);
			if (pullType.equals("up"))
			{
				loadingItem.loadingState = 0;
				loadingItem.loadingText = LoadingText.getLoadingText(context);
				mAdapter.add(loadingItem);
			}
			mAdapter.notifyDataSetChanged();
		}
		
		@Override
		protected void onPostExecute(List<CardReceivedInfo> result)
		{
			super.onPostExecute(result);
			isLoading = false;
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			listView.onRefreshComplete();
			loading_progressbar.setVisibility(View.GONE);
			// A "down" load discards all rows; an "up" load only drops the footer before the new
			// page is appended.
			if (pullType.equals("down"))
			{
				mAdapter.clear();
			}
			else
			{
				mAdapter.remove(loadingItem);
			}
			if (result != null && result.size() > 0)
			{
				if (pullType.equals("down"))
				{
					mAdapter.setList(result);
				}
				else
				{
					mAdapter.addAll(result);
				}
				// E.g. a reply of 15 rows leaves a "click to load more" footer, while 7 rows show
				// the no-more text.
				if (result.size() < 15)
				{
					loadingItem.loadingText = getResources().getString(R.string.list_nomore);
				}
				else
				{
					loadingItem.loadingText = "点击加载更多";
				}
				loadingItem.loadingState = -1;
				mAdapter.add(loadingItem);
			}
			else
			{
				// On an empty reply the footer is shown only if rows already exist; otherwise the
				// list stays empty and noResult_tv becomes visible.
				loadingItem.loadingState = -1;
				loadingItem.loadingText = getActivity().getResources().getString(R.string.list_nomore);
				if (mAdapter.getCount() > 0)
				{
					mAdapter.add(loadingItem);
				}
			}
			// Hands the adapter a new list instance holding the same rows before notifying.
			List<CardReceivedInfo> list = mAdapter.getList();
			List<CardReceivedInfo> newlist = new ArrayList<CardReceivedInfo>();
			newlist.addAll(list);
			mAdapter.setList(newlist);
			mAdapter.notifyDataSetChanged();
			if (mAdapter.getCount() > 0)
			{
				noResult_tv.setVisibility(View.GONE);
			}
			else
			{
				noResult_tv.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		protected List<CardReceivedInfo> doInBackground(Calendar... params)
		{
			// Params are ignored; the query fields are read when the task runs, not when it is
			// created.
			return loadTask(queryState, keyword);
		}
		
		/**
		 * 服务器获取数据
		 * @param queryState
		 * @param keyword 查询关键字
		 * @return
		 */
		private List<CardReceivedInfo> loadTask(int queryState, String keyword)
		{
			XmppManager xmpp = XmppManager.getInstance();
			xmpp.xmppPreExecute(new XmppManager.XmppParams());
			if (xmpp.isConnected() && xmpp.isAuthenticated())
			{
				XMPPConnection connection = xmpp.getConnection();
				
				CardReceivedPacket packet = new CardReceivedPacket();
				packet.isgetcardlist = 1;
				
				CardReceivedsInfo cardsInfo=new CardReceivedsInfo();
				cardsInfo.requsttype=1;
				// Paging cursor: "down" starts from rowid 0, and "up" sends the highest rowid
				// already shown, e.g. 115 when rows 101 to 115 are loaded.
				if (pullType.equals("down"))
				{
					cardsInfo.rowid = 0;
				}
				else
				{
					int rowId = getMaxRowId();
					cardsInfo.rowid = rowId;
				}
				
				cardsInfo.nums = MAX_PAGE_SIZE;
				cardsInfo.type=queryState;
				cardsInfo.keyword=keyword;
				packet.cardsInfo=cardsInfo;
				IQ response;
				PacketCollector c = null;
				try
				{
					// The collector is registered before the send so a fast reply with this packet
					// id cannot be missed.
					c = connection.createPacketCollector((new PacketIDFilter(packet.getPacketID())));
					collector = c;
					connection.sendPacket(packet);
					// nextResult returns null if no reply arrives within the reply timeout.
					response = (IQ) c.nextResult(SmackConfiguration.getPacketReplyTimeout());
				}
				finally
				{
					// The collector is released on every path, including when sending throws.
					if (c != null)
					{
						c.cancel();
					}
					collector = null;
				}
				// A timeout, an error IQ or a reply without cardsInfo falls through to the empty
				// list below.
				if (response != null && response.getType() != IQ.IqType.ERROR)
				{
					CardReceivedPacket taskPacket = (CardReceivedPacket) response;
					if (taskPacket.cardsInfo != null)
					{
						List<CardReceivedInfo> cards = taskPacket.cardsInfo.getCards();
						return cards;
					}
				}
			}
			return new ArrayList<CardReceivedInfo>();
		}
	}
	
	/**
	 * 获取最大的RowId
	 * @return
	 */
	public int getMaxRowId()
	{
		// Starts at 0, so an empty adapter yields 0, which is the same cursor a fresh load uses.
		int rowid = 0;
		int count = mAdapter.getCount();
		for (int i = 0; i < count; i++)
		{
			CardReceivedInfo info = mAdapter.getItem(i);
			rowid = Math.max(rowid, info.rowid);
		}
		return rowid;
	}
}
