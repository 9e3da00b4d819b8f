/*
 * Shows a searchable, pageable list of colleagues and lets the user either open a person's detail
 * page or pick people to share text, files or an in-app item with. Once the view exists, getData
 * asks the XMPP server for online users in the background and then runs the first search. Every
 * search goes through loadPersons, whose callback marks online people and either replaces or
 * extends the adapter list depending on pullType. pullType and isLoading are shared by the pull
 * listeners, the search box and that callback. setPhoneViewGone switches item clicks from opening
 * details to toggling share selection, and share sends to whoever is selected.
 */
package com.cms.activity.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.ChatActivity;
import com.cms.activity.PersonalDetailActivity;
import com.cms.activity.R;
import com.cms.activity.ShowSearchCondition;
import com.cms.activity.activity_share.ShareToColleagueActivity;
import com.cms.activity.activity_share_inner.InnerShareToColleagueActivity;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.corporate_club_versign.CorpPersonalDetailActivity;
import com.cms.activity.tasks.SearchPersonTask;
import com.cms.activity.utils.innershare.InnerShareToChatTask;
import com.cms.activity.utils.sharetask.ShareToColleagueFilesTask;
import com.cms.activity.utils.sharetask.ShareToColleagueTextTask;
import com.cms.adapter.PersonAdapter;
import com.cms.adapter.PersonInfo;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.WorkRequestHelpSearchView;
import com.cms.base.widget.dialogfragment.DialogShare;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.base.widget.swipemenulistview.SwipeMenuListView;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.OnlinePacket;
import com.cms.xmpp.packet.model.InnerShareInfo;
import com.cms.xmpp.packet.model.UserOnlineInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 类说明：同事(联系人)
 */
public class ContactsColleagueFragment extends Fragment {

	/**
	 * Handed to the adapter in onCreateView; search results are added through the adapter rather
	 * than through this field.
	 */
	private ArrayList<PersonInfo> mPersons = new ArrayList<PersonInfo>();
	PersonAdapter mPersonSearchAdapter; // 搜索结果ListView的Adapter
	PullToRefreshListView listView;
	private TextView loadTip;
	private ProgressBar proView;
	ShowSearchCondition showSearchCondition;

	SearchPersonTask mSearchTask;// 搜索人员任务
	SharePersonChangeListener mSharePersonChangeListener;

	private String shareText; // 分享文本内容
	private ArrayList<String> shareFiles; // 分享文件内容
	private ChatActivity.OnSendMsgListener onSendMsgListener; // 发送消息回调接口
	private ShareToColleagueFilesTask.OnSendFileMsgCompleteListener onSendFileMsgCompleteListener; // 分享接口
	/**
	 * True makes a click open the person's detail page; setPhoneViewGone sets it false, after
	 * which clicks toggle share selection instead.
	 */
	private boolean isShowPhoneView = true;
	/**
	 * -向同事分享文件(文本)时使用
	 **/
	private ShareToColleagueTextTask shareToColleagueTask;
	private ShareToColleagueFilesTask shareToColleagueFilesTask;
	private InnerShareToChatTask innerShareTask;
	private InnerShareToChatTask.OnInnerShareToChatCompleteListener onInnerShareCompleteListener;
	private InnerShareInfo innerShareInfo;
	TextView not_result;
	
	CProgressDialog progressDialog;
	/**
	 * Set by the pull listeners before a load and cleared in the search callback, so a second pull
	 * while one is running is ignored; loads started from the search box do not check it.
	 */
	private boolean isLoading; // 正在加载数据
	/**
	 * With "down", getMinuserId returns 0 and the callback replaces the list; with "up", the
	 * largest loaded rowid is sent and the results are appended.
	 */
	private String pullType = "down";					//加载类型 up:上拉加载 down:下拉刷新
	private WorkRequestHelpSearchView searchView;       // 搜索框
	/**
	 * Replaced once by getData; becomes null when the online query times out, fails or returns an
	 * empty reply.
	 */
	List<UserOnlineInfo> onlineUsers =new ArrayList<UserOnlineInfo>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		mPersonSearchAdapter = new PersonAdapter(getActivity(), 64);
		mPersonSearchAdapter.setFadeIn(false);
		// Each callback is taken from the host activity only when the activity has the matching
		// type; otherwise it stays null and is passed to the share tasks as null.
		if (getActivity() instanceof ShareToColleagueActivity) {
			onSendMsgListener  = (ChatActivity.OnSendMsgListener) getActivity();
		}
		
		if (getActivity() instanceof ShareToColleagueFilesTask.OnSendFileMsgCompleteListener) {
			onSendFileMsgCompleteListener = (ShareToColleagueFilesTask.OnSendFileMsgCompleteListener) getActivity();
		}

		if (getActivity() instanceof InnerShareToColleagueActivity) {
			onInnerShareCompleteListener = (InnerShareToChatTask.OnInnerShareToChatCompleteListener) getActivity();
		}
	}

	public void setInnerShareInfo(InnerShareInfo info) {
		innerShareInfo = info;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contacts_colleague, null);
		loadTip = (TextView) view.findViewById(R.id.tv_loadTip);
		proView = (ProgressBar) view.findViewById(R.id.pro_contacts);
		this.not_result = (TextView) view.findViewById(R.id.not_result);
		not_result.setVisibility(View.GONE);

		listView = (PullToRefreshListView) view.findViewById(R.id.listview_colleague_result);
		// Pulling stays off until the first result arrives and the mode is switched to BOTH, so no
		// pull can start before the initial load.
		listView.setMode(com.cms.base.widget.pulltorefresh.PullToRefreshBase.Mode.DISABLED);
		mPersonSearchAdapter.setPersonList(mPersons);
		mPersonSearchAdapter.setFilterKeyword("");

		listView.setAdapter(mPersonSearchAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!isShowPhoneView) {
					// The click position is taken as one ahead of the adapter index, so position -
					// 1 is used both for this check and for selectShareItem; selecting one's own
					// user id is refused.
					if (mPersonSearchAdapter.getItem(position - 1).getUserId() == XmppManager.getInstance().getUserId()) {
						Toast.makeText(getActivity(), "不可以分享给自己", Toast.LENGTH_SHORT).show();
					} else {
						mPersonSearchAdapter.selectShareItem(position - 1);
						if (mSharePersonChangeListener != null) {
							int count = mPersonSearchAdapter.getSelectShareItems().size();
							// Reports the new total of selected people, so after two colleagues
							// are selected the listener gets 2.
							mSharePersonChangeListener.personChange(count);
						}
					}
				} else {
					Intent intent = new Intent();
					XmppManager.getInstance().getUserId();
					MainType getCacheMainType = MainType.getObj();
					// The cached main type picks which detail screen opens; both receive the row
					// id, narrowed to int, as the user id.
					if (getCacheMainType.isCorporateClub()) {
						intent.setClass(getActivity(), CorpPersonalDetailActivity.class);
						intent.putExtra("MOS_PERSONAL_DETAIL_USER_ID", (int) id);
						getActivity().startActivity(intent);
						getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					} else {
						intent.setClass(getActivity(), PersonalDetailActivity.class);
						intent.putExtra("MOS_PERSONAL_DETAIL_USER_ID", (int) id);
						getActivity().startActivity(intent);
						getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					}
				}
			}
		});
		PullToRefreshBase.OnRefreshListener2 personRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The time label is updated on every pull, but a load starts only when none is
				// running.
				if (!isLoading) {
					isLoading = true;
					pullType = "down";
					loadPersons(null);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
				if (!isLoading) {
					isLoading = true;
					pullType = "up";
					loadPersons(null);
				}
			}

		};
		listView.setOnRefreshListener(personRefreshListener);

		searchView = (WorkRequestHelpSearchView) view.findViewById(R.id.search_bar_sv);
		searchView.setKeywordHint("请输入姓名/单位关键字");
		searchView.setHighSearchEnable(false);
		searchView.setOnSearchListener(new WorkRequestHelpSearchView.OnSearchListener() {

			@Override
			public void onTextChanged(String keyword) {
				// Only clearing the box triggers a reload here; typing alone does not search until
				// the editor action fires.
				if (Util.isNullOrEmpty(keyword)) {
					pullType = "down";
					loadPersons(keyword);
				}
			}

			@Override
			public void onButtonClick() {
				
			}

			@Override
			public void onCancel() {
				// Cancelling reloads the unfiltered first page.
				pullType = "down";
				loadPersons(null);
			}

		});

		searchView.setOnSearchEditorActionListener(new WorkRequestHelpSearchView.OnSearchEditorActionListener() {

			@Override
			public void onAction(String message) {
				// A search starts a new list from the first page, whatever the last pull was.
				pullType = "down";
				loadPersons(message);
			}

		});
		
		
		return view;
	}
	
	
	// 加载在线用户
	private List<UserOnlineInfo> loadOnlineFromRemote() {
		// Sends an OnlinePacket and waits up to the Smack reply timeout for a reply with the same
		// packet id; the collector is created before sending so a quick reply is still caught.
		// Returns the item list when it has at least one entry, otherwise null, and a thrown
		// exception is printed and also gives null. The collector is cancelled in finally so it
		// stops collecting after this call.
		XMPPConnection con = XmppManager.getInstance().getConnection();
		OnlinePacket onlinePacket = new OnlinePacket();
		PacketCollector collector = con.createPacketCollector(new PacketIDFilter(onlinePacket.getPacketID()));
		try {
			con.sendPacket(onlinePacket);
			IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			if (response == null) {
				return null;
			}
			// 列表为空时返回null
			for (UserOnlineInfo item : ((OnlinePacket) response).getItems()) {
				return ((OnlinePacket) response).getItems();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (collector != null) {
				collector.cancel();
			}
		}
		return null;
	}


	private void loadPersons(String keyword) {
		// The request carries the keyword, null when there is none, and the value of getMinuserId,
		// so pullType must be set before calling; each call replaces mSearchTask.
		mSearchTask = new SearchPersonTask(keyword, getMinuserId(), new SearchPersonTask.OnSearchPersonFinishListener() {

			@Override
			public void onSearchPersonResult(ArrayList<PersonInfo> persons) {
				// Cleared before the null check, so the next pull is accepted even when persons is
				// null.
				isLoading = false;
				proView.setVisibility(View.GONE);
				listView.onRefreshComplete();
				listView.setMode(PullToRefreshBase.Mode.BOTH);
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				if (persons != null) {
					//在线处理
					for(int i=0;onlineUsers != null && i<onlineUsers.size();i++){
						for(int j=0;j<persons.size();j++){
							if(persons.get(j).getUserId() == onlineUsers.get(i).getUserId()){
								persons.get(j).setOnline(1);
							}
						}
					}
					if(persons!=null && persons.size()>0){
						if (pullType.equals("down")) {
							mPersonSearchAdapter.clear();
						}
						mPersonSearchAdapter.addAll(persons);
						mPersonSearchAdapter.notifyDataSetChanged();
					}else{
						// After an empty page, the no-result text is shown only when the adapter
						// holds nothing.
						if(mPersonSearchAdapter.getCount() <= 0){
							not_result.setVisibility(View.VISIBLE);
						}else{
							not_result.setVisibility(View.GONE);
						}
					}
						// An empty first page clears the whole list and shows a toast; an empty
						// page after a pull-up leaves the list as it is.
						if (persons != null && persons.size() == 0 && pullType.equals("down")) {
						mPersonSearchAdapter.clear();
						mPersonSearchAdapter.notifyDataSetChanged();
						Toast.makeText(getActivity(), "无此相关人员", Toast.LENGTH_SHORT).show();
					}
					
				}
			}
		});
		// Runs on the shared thread pool, so this search does not queue behind other AsyncTasks on
		// the serial executor.
		mSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Returns 0 for "down". For "up" it returns the largest rowid in the adapter list, so rows
	 * with rowid 3, 7 and 5 give 7, which is passed to SearchPersonTask.
	 */
	private int getMinuserId(){
		int minuserid = 0;
		if(pullType.equals("down")){
			return minuserid;
		}
		List<PersonInfo> users = mPersonSearchAdapter.getList();
		for (PersonInfo p : users) {
			minuserid = Math.max(minuserid, p.rowid);
		}
		return minuserid;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only the last search started is cancelled, since each loadPersons call overwrites
		// mSearchTask.
		if (mSearchTask != null) {
			mSearchTask.cancel(true);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Starts here, after onCreateView, so the views the search callback touches are already
		// set.
		getData();
	}
	
	private void getData(){
		// Dismissed in the loadPersons callback once the first result arrives.
		progressDialog = DialogUtils.showProgressDialog(getActivity(), "加载数据...");
		// Fetched once per view, off the UI thread, before the first search. A timeout, an error or
		// an empty reply gives null, and then no person is marked online.
		new AsyncTask<Void, Void, List<UserOnlineInfo>>() {
			@Override
			protected List<UserOnlineInfo> doInBackground(Void... params) {
				return loadOnlineFromRemote();
			}

			@Override
			protected void onPostExecute(List<UserOnlineInfo> result) {
				onlineUsers = result;
				// A view destroyed meanwhile gets no search.
				if (getView() != null) {
					loadPersons(null);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Has an effect only after onCreate has created the adapter; before that, clicks keep opening
	 * detail pages.
	 */
	public void setPhoneViewGone() {
		if (mPersonSearchAdapter != null) {
			isShowPhoneView = false;
			mPersonSearchAdapter.setPhoneViewGone();
		}
	}

	public void setShareText(String text) {
		shareText = text;
	}

	public void setShareFiles(ArrayList<String> files) {
		shareFiles = files;
	}

	@Override
	public void onDestroy() {
		if (shareToColleagueTask != null)
			shareToColleagueTask.cancleTask();
		if (shareToColleagueFilesTask != null)
			shareToColleagueFilesTask.cancleTask();
		super.onDestroy();
	}

	/**
	 * 分享
	 */
	public void share() {
		// A new inner-share task is built on every call, while the text and file tasks are created
		// once and reused for every person and every later call.
		innerShareTask = new InnerShareToChatTask(getActivity(), onInnerShareCompleteListener);
		ArrayList<PersonInfo> sharePersons = mPersonSearchAdapter.getSelectShareItems();
		// Runs over the selected people; a null entry shows a prompt and ends the loop, so people
		// after it receive nothing.
		for (PersonInfo person : sharePersons) {
			if (person == null) {
				Toast.makeText(getActivity(), "请选择要分享的对象", Toast.LENGTH_SHORT).show();
				break;
			} else {

				// With an in-app item, each person gets a separate clone aimed at the chat module
				// and that person's user id; the self check below does not apply on this path.
				if (innerShareInfo != null) {
					InnerShareInfo tmp = (InnerShareInfo) innerShareInfo.clone();
					tmp.setTarget(DialogShare.MODULEID_CHAT);
					tmp.setTargetId(person.getUserId());
					innerShareTask.execute(tmp);
				} else {
					int id = XmppManager.getInstance().getUserId();
					// Sharing to oneself is skipped without a message; otherwise text and files
					// can both be sent to the same person.
					if (id == person.getUserId()) {																
					} else {
						if (shareText != null) {
							if (shareToColleagueTask == null) {
								shareToColleagueTask = new ShareToColleagueTextTask(getActivity(), onSendMsgListener);
							}
							String tmp = "@@.@@Share||来自网络的分享||" + shareText;
							shareToColleagueTask.execute(tmp, 1, person.getUserId(), 2);
						}
						if (shareFiles != null) {
							if (shareToColleagueFilesTask == null) {
								shareToColleagueFilesTask = new ShareToColleagueFilesTask(getActivity(),
										onSendFileMsgCompleteListener);
							}
							shareToColleagueFilesTask.execute(null, person.getUserId(), shareFiles, 2);
						}
					}
				}
			}
		}
	}

	public void setmSharePersonChangeListener(SharePersonChangeListener listener) {
		this.mSharePersonChangeListener = listener;
	}

	/**
	 * Receives the number of selected people after each selection click.
	 */
	public interface SharePersonChangeListener {
		public void personChange(int arg);
	}

}
