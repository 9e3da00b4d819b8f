/*
 * Shows the replies stored under one reply of a request, opened from a parent screen that passes
 * the request, the reply id, two user ids and a title in the Intent. On start, and on each
 * pull-down, a background task sends the server a query for that reply id. It then reads the
 * matching replies from the local database. Before returning, it gathers the attachment ids of
 * every reply, base reply, comment and referenced reply into one comma list, asks the server for
 * those attachments, and puts local attachment records on each object. The isLoading flag is
 * shared by the pull listener and the task, so a pull-down starts no second load while one runs.
 * onDestroy cancels the task the activity still holds.
 */
package com.cms.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cms.adapter.RequestReplyAdapter;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.ReplyPullToRefreshStickyListView;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.stickylistview.StickyListHeadersListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IRequestCommentProvider;
import com.cms.db.IRequestOtherReplyProvider;
import com.cms.db.IRequestTemporaryReplyProvider;
import com.cms.db.model.RequestAlertUserInfoImpl;
import com.cms.db.model.RequestCommentInfoImpl;
import com.cms.db.model.RequestInfoImpl;
import com.cms.db.model.RequestReplyInfoImpl;
import com.cms.db.model.RequestUserInfoImpl;
import com.cms.db.model.enums.RequestUserRole;
import com.cms.db.provider.RequestOtherReplyProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.RequestReplyPacket;
import com.cms.xmpp.packet.TaskReplyPacket;
import com.cms.xmpp.packet.model.RequestRepliesInfo;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class RequestReplyDetailActivity extends BaseFragmentActivity {
	private RequestInfoImpl requestInfoImpl;//获取到父页面传过来的任务信息
	/**
	 * Used as both bounds of the server query and as the filter of the local query; it is 0 when
	 * the Intent has no value.
	 */
	private int replyid;//回复id
	/**
	 * This id and receiverUserId go only to the adapter; both are 0 when the Intent lacks them.
	 */
	private int sendUserId;
	private int receiverUserId;
	private String mTitle;
	private UIHeaderBarView mHeader;//头部View
	private RelativeLayout rootView;//总的布局
	private ReplyPullToRefreshStickyListView listView;//下拉刷新对象
	private ProgressBar progress_bar_pb;
	private RequestReplyAdapter mAdapter;
	private boolean isLoading;//是否在加载状态中
	private String pullType;
	/**
	 * Replaced on each pull-down that starts a load, so onDestroy can reach only the latest task.
	 */
	LoadWorktaskReplyTask loadWorktaskReplyTask;//获取任务回复的异步
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = (RelativeLayout) getLayoutInflater().inflate(R.layout.fragment_worktask_reply_page_detail, null);
        setContentView(rootView);
        Intent i=getIntent();
        // The task and getUserStateName read this object without a null check, so the caller must
        // pass it.
        requestInfoImpl=(RequestInfoImpl) i.getSerializableExtra("requestInfoImpl");
        replyid=i.getIntExtra("replyid", 0);
        sendUserId=i.getIntExtra("sendUserId", 0);
        receiverUserId=i.getIntExtra("receiverUserId", 0);
    	mTitle=i.getStringExtra("title");
        initContext();
        initEvents();
    }
	private void initContext() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		listView= (ReplyPullToRefreshStickyListView) findViewById(R.id.pulllistview_worktask_reply);
		// Only pulling from the top is enabled, so onPullDownToRefresh is the refresh path in use.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		progress_bar_pb = (ProgressBar) findViewById(R.id.progress_bar_pb);
		// The adapter gets the plain list wrapped inside the sticky-header view, not the
		// pull-to-refresh wrapper.
		mAdapter=new RequestReplyAdapter(this, listView.getRefreshableView().getWrappedList(),sendUserId,receiverUserId);
		mAdapter.setRequestInfoImpl(requestInfoImpl);
		listView.setAdapter(mAdapter);
		if(mTitle!=null){
			mHeader.setTitle(mTitle);
		}
	}
	
	private void initEvents() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View view) {
				RequestReplyDetailActivity.this.finish();
				// Called after finish so the screen slides out to the right instead of using the
				// default transition.
				overridePendingTransition(R.anim.in_from_left_half,R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {

			}

			@Override
			public void onButtonLastClick(View view) {

			}
		});
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyListHeadersListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
                // Do work to refresh the list here.
            	String label = DateUtils.formatDateTime(RequestReplyDetailActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull during a load only updates the time label; no second task is started.
				if(!isLoading){
					isLoading=true;
					pullType="down";
					 loadWorktaskReplyTask = new LoadWorktaskReplyTask();
					 loadWorktaskReplyTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
				}
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
				if(!isLoading){
					isLoading=true;
					pullType="up";
				}
            }

        });
		
		 // The initial load runs without a pull; isLoading keeps a pull from replacing this
		 // reference while it runs, so onDestroy cancels the running task.
		 isLoading=true;
		 loadWorktaskReplyTask = new LoadWorktaskReplyTask();
		 loadWorktaskReplyTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	protected void onDestroy() {
		if(loadWorktaskReplyTask!=null){
			// Cancelling runs the task's onCancelled, which cancels its packet collector so a
			// pending wait for the server reply ends.
			loadWorktaskReplyTask.cancel(true);
		}
		super.onDestroy();
	}
     
	//获取到远程的文件
	private void loadRemoteAtts(List<RequestReplyInfoImpl> lists) {
		// Runs on the task's background thread. Each reply adds its own attachment ids, then those
		// of its comments and referenced replies. A nonzero base id is looked up in the temporary
		// reply store first, then in the other-reply store. Example: two replies with ids "3" and
		// "5" and nothing else give "3,5,".
		IRequestTemporaryReplyProvider replyProvider = DBHelper
				.getInstance().getProvider(
						IRequestTemporaryReplyProvider.class);
		StringBuffer attIdsSb = new StringBuffer();// 所有需要下载的附件id
		RequestReplyInfoImpl topinfo;
		for (RequestReplyInfoImpl info : lists) {
			attIdsSb.append(info.getAttIds()).append(",");
			setCommentAndRefernce(attIdsSb, info);
			if (info.getBaseId() != 0) {
				topinfo = replyProvider.getRequestReplyAndUserById(info
						.getBaseId());
				if (topinfo == null) {
					RequestOtherReplyProviderImpl taskOtherReplyProvider = (RequestOtherReplyProviderImpl) DBHelper
							.getInstance().getProvider(
									IRequestOtherReplyProvider.class);// 搜索的回复
					topinfo = taskOtherReplyProvider
							.getRequestReplyAndUserById(info
									.getBaseId());
				}
				if (topinfo != null) {
					attIdsSb.append(topinfo.getAttIds()).append(",");
					setCommentAndRefernce(attIdsSb, topinfo);
				}
				// Set even when neither store found the base reply, so the field becomes null in
				// that case.
				info.setBaseReplyInfoImpl(topinfo);
			}
		}
		String attIds = null;
		// Drops the trailing comma, so "3,5," becomes "3,5"; with an empty list attIds stays null.
		if (attIdsSb.length() > 0){
			attIds = attIdsSb.substring(0, attIdsSb.length() - 1);
		}
		PacketCollector collector = null;
		XmppManager xm = XmppManager.getInstance();
		xm.xmppPreExecute(new XmppManager.XmppParams());
		// When offline or not signed in, no download is asked for and only attachments already
		// stored locally are shown.
		if (xm.isAuthenticated() && xm.isConnected()) {
			XMPPConnection conn = xm.getConnection();
			LoadAttachments.loadRemoteAtts(collector, conn, attIds, 8);
		}
	}

	/**
	 * Fills the comments and referenced replies of one reply and appends all their attachment ids
	 * to the shared buffer; a null reply changes nothing.
	 */
	private void setCommentAndRefernce(StringBuffer attIdsSb,
			RequestReplyInfoImpl info) {
		if (info != null) {
			IRequestCommentProvider requestCommentProvider = DBHelper
					.getInstance().getProvider(
							IRequestCommentProvider.class);
			IRequestTemporaryReplyProvider replyProvider = DBHelper
					.getInstance().getProvider(
							IRequestTemporaryReplyProvider.class);
			List<RequestCommentInfoImpl> comms;
			DbResult<RequestCommentInfoImpl> commentsDb = requestCommentProvider
					.getCommentsAndUser(info.getId());
			comms = commentsDb.getList();
			if (comms != null) {
				for (RequestCommentInfoImpl com : comms) {
					attIdsSb.append(com.getAttids()).append(",");
				}
				// Comments are only set when the query returned a list; otherwise the reply keeps
				// its previous value.
				info.setComments(comms);
			}
			// The same ref id string is looked up in both reply stores and the results are merged
			// before their ids and comments are read.
			if (!Util.isNullOrEmpty(info.getRefIds())) {
				// refernce
				List<RequestReplyInfoImpl> refList = replyProvider
						.getRequestReplies(info.getRefIds());
				RequestOtherReplyProviderImpl taskOtherReplyProvider = (RequestOtherReplyProviderImpl) DBHelper
						.getInstance().getProvider(
								IRequestOtherReplyProvider.class);// 搜索的回复
				List<RequestReplyInfoImpl> refOtherList = taskOtherReplyProvider
						.getRequestReplies(info.getRefIds());
				// Appends the other-store entries into refList in place, so refList is the merged
				// list from here on.
				mergeList(refList, refOtherList);
				for (RequestReplyInfoImpl refr : refList) {
					attIdsSb.append(refr.getAttIds()).append(",");
					List<RequestCommentInfoImpl> tcomms = requestCommentProvider
							.getCommentsAndUser(refr.getId())
							.getList();
					if (tcomms != null) {
						for (RequestCommentInfoImpl com : tcomms) {
							attIdsSb.append(com.getAttids()).append(",");
						}
					}
					// Set even when the query gave null, unlike the reply-level comments above.
					refr.setComments(tcomms);
				}
				info.setRefReplies(refList);
			}
		}
	}

	// 设置local的附件数据
	private void setAtts(RequestReplyInfoImpl info) {
		// Works from local records only and covers the reply and its direct comments; callers
		// apply it to base and referenced replies themselves.
		List<Attachment> fatts = LoadAttachments.loadLocalAtts(info
				.getAttIds());
		info.setAttachments(fatts);
		if (info.getComments() != null) {// 评论
			for (RequestCommentInfoImpl com : info.getComments()) {
				List<Attachment> catts = LoadAttachments
						.loadLocalAtts(com.getAttids());
				com.setAttachments(catts);
			}
		}
	}

	/**
	 * Looks through every role list of the request. If the user is in several lists, the role of
	 * the one iterated last wins. Without a match it falls back to the alert users, and it returns
	 * an empty string when the user is in neither.
	 */
	public String getUserStateName(int userId) {
		String ret = "";
		Map<Integer, List<RequestUserInfoImpl>> roles = requestInfoImpl
				.getUsers();
		Set<Integer> keys = roles.keySet();
		for (Iterator<Integer> it = keys.iterator(); it.hasNext();) {
			Integer r = it.next();
			List<RequestUserInfoImpl> users = roles.get(r);
			if (users != null) {
				for (RequestUserInfoImpl t : users) {
					if (t.getUserId() == userId) {
						// The map key is the numeric role, turned into the enum to get its display
						// name.
						RequestUserRole roleObj = RequestUserRole.valueOf(r);
						ret = roleObj.getName();
					}
				}
			}
		}
		if (Util.isNullOrEmpty(ret)) {
			List<RequestAlertUserInfoImpl> alertUsers = requestInfoImpl
					.getAlertUsers();
			if (alertUsers != null) {
				for (RequestAlertUserInfoImpl u : alertUsers) {
					if (u.getUserId() == userId) {
						ret = "提醒对象";
						break;
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Uses contains, so an entry equal to one already in topList by equals is skipped. Entries of
	 * otherList keep their order after the topList ones. If either list is null, nothing is
	 * merged.
	 */
	private void mergeList(List<RequestReplyInfoImpl> topList,
			List<RequestReplyInfoImpl> otherList) {
		if (topList == null || otherList == null) {
			return;
		}
		for (RequestReplyInfoImpl taskReplyInfoImpl : otherList) {
			if (!topList.contains(taskReplyInfoImpl)) {
				topList.add(taskReplyInfoImpl);
			}
		}
	}
	
	   //获取反馈
		private class LoadWorktaskReplyTask extends AsyncTask<Void, Void, List<RequestReplyInfoImpl>>{
			
			/**
			 * Kept as a field so onCancelled, which runs on the UI thread, can cancel the wait
			 * started in doInBackground.
			 */
			private PacketCollector collector;
			
			
			@Override
			protected void onCancelled() {
				if(collector!=null){
					collector.cancel();
				}
				super.onCancelled();
			}

			@Override
			protected void onPostExecute(List<RequestReplyInfoImpl> result) {
				super.onPostExecute(result);
				// Hides the spinner shown for the first load; later pulls show only the pull
				// header.
				progress_bar_pb.setVisibility(View.GONE);
				isLoading=false;
				listView.onRefreshComplete();
				// A null or empty result keeps the adapter's earlier list, but the list is still
				// redrawn.
				if(result!=null&&result.size()>0){
					mAdapter.setList(result);
				}
				mAdapter.notifyDataSetChanged();
				
			}

			@Override
			protected List<RequestReplyInfoImpl>  doInBackground(Void... params) {
				// Its boolean result is ignored; the local read runs whether the server call
				// worked or not.
				loadTaskReplyFromRemote();
				List<RequestReplyInfoImpl> list = loadTaskReplyFromLocal();
				if(list!=null){
					for(RequestReplyInfoImpl info:list){
						// Each reply gets an empty state name and header id 0, so the sticky list
						// puts all rows under one header.
						info.setUserStateName("");
						info.headerId=0;
					}
				}
				return list;
			}

			private List<RequestReplyInfoImpl> loadTaskReplyFromLocal() {
				IRequestTemporaryReplyProvider taskReplyProvider = DBHelper.getInstance().getProvider(IRequestTemporaryReplyProvider.class);
				// Reads by request id and the reply id from the Intent; the list is iterated
				// directly, so the provider must return one.
				List<RequestReplyInfoImpl> allReplyList = taskReplyProvider.getRequestReplies(requestInfoImpl.getId(), replyid).getList();
				loadRemoteAtts(allReplyList);
				for(RequestReplyInfoImpl info:allReplyList){
					setAtts(info);
					// The base reply's own referenced replies also get attachments here, since
					// setAtts does not descend into them.
					if(info.getBaseReplyInfoImpl()!=null){
						RequestReplyInfoImpl binfo=info.getBaseReplyInfoImpl();
						setAtts(binfo);
						if(binfo.getRefReplies()!=null){
						    List<RequestReplyInfoImpl>  refList=binfo.getRefReplies();
							for(RequestReplyInfoImpl refr:refList){
								setAtts(refr);
							}
						}
					}
					if(info.getRefReplies()!=null){
						List<RequestReplyInfoImpl>  refList=info.getRefReplies();
					    for(RequestReplyInfoImpl refr:refList){
							setAtts(refr);
					   }
					}
				}
				return allReplyList;
			}

			/**
			 * Returns true once a query was sent and the wait ended without an exception, even if
			 * no reply came. It returns false when offline, not signed in, or when sending or
			 * reading threw.
			 */
			private Boolean loadTaskReplyFromRemote() {
				Boolean result=false;
				XmppManager xmpp=XmppManager.getInstance();
				xmpp.xmppPreExecute(new XmppManager.XmppParams());
				if(xmpp.isConnected()&&xmpp.isAuthenticated()){
					//请求类
					RequestRepliesInfo repliesInfo=new RequestRepliesInfo();
					repliesInfo.setRequestId(requestInfoImpl.getId());
					// Min and max are both the reply id, so the query covers that single id.
					repliesInfo.setMaxId(replyid);
					repliesInfo.setMinId(replyid);
					RequestReplyPacket packet=new RequestReplyPacket();
					packet.setType(IQ.IqType.GET);
					packet.addItem(repliesInfo);
					XMPPConnection connection = xmpp.getConnection();
					try {
						collector= connection.createPacketCollector(
							new PacketIDFilter(packet.getPacketID()));
						connection.sendPacket(packet);
						// nextResult() waits up to the reply timeout for a packet with this ID;
						// on timeout or when the collector is cancelled it returns null. A response
						// of another packet type throws here and lands in the catch.
						TaskReplyPacket response=(TaskReplyPacket) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());//尝试着收到;
						if(response!=null){
							IQ.IqType type=response.getType();
							if(type==IQ.IqType.ERROR){
							}
						}
					} catch (Exception e) {
						return false;
					}finally{
						// Cancelled here so the collector stops gathering packets after this one
						// exchange. The field keeps the reference, so onCancelled may cancel it
						// again.
						if(collector!=null){
							collector.cancel();
						}
					}
					return true;
				}
				return result;
			}
		}
}
