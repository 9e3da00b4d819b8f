/*
 * Shows the reply thread for one reply on a help request. The help record, reply id, sender id,
 * receiver id and title come from the launching intent, and an adapter is bound to a
 * pull-to-refresh sticky list. A background task starts at once and sends an XMPP GET for that
 * reply id. It then reads the replies from the local temporary-reply store and joins each one to
 * its top reply, referenced replies and comments. All their attachment ids are gathered into one
 * comma list for a remote attachment fetch, and local attachments are filled in before the list is
 * shown.
 */
package com.cms.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cms.activity.R;
import com.cms.adapter.SeekHelpReplyAdapter;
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
import com.cms.db.ISeekHelpCommentProvider;
import com.cms.db.ISeekHelpOtherReplyProvider;
import com.cms.db.ISeekHelpReplyProvider;
import com.cms.db.ISeekHelpTemporaryReplyProvider;
import com.cms.db.model.SeekHelpCommentInfoImpl;
import com.cms.db.model.SeekHelpInfoImpl;
import com.cms.db.model.SeekHelpReplyInfoImpl;
import com.cms.db.model.SeekHelpUserInfoImpl;
import com.cms.db.model.enums.SeekHelpUserRole;
import com.cms.db.provider.SeekHelpOtherReplyProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SeekHelpReplyPacket;
import com.cms.xmpp.packet.TaskReplyPacket;
import com.cms.xmpp.packet.model.SeekHelpRepliesInfo;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SeekHelpReplyDetailActivity extends BaseFragmentActivity {

	private ReplyPullToRefreshStickyListView listView;
	private SeekHelpReplyAdapter mAdapter;

	private String pullType;
	/**
	 * Read and written only on the UI thread (refresh listeners, initEvents, onPostExecute), so a
	 * plain boolean is enough to keep a pull-down from starting a second task.
	 */
	private boolean isLoading;
	private ProgressBar progress_bar_pb;
	private String mTitle;
	private UIHeaderBarView mHeader;
	/**
	 * Defaults to 0 when the intent has no extra. It is both the max and min id of the remote
	 * request and the filter of the local query.
	 */
	private int replyid;
	private int sendUserId;
	private int receiverUserId; 
	private RelativeLayout rootView;
	/**
	 * Must be present in the intent: the load reads its ask-help id and getUserStateName reads its
	 * user map.
	 */
	private SeekHelpInfoImpl helpInfoImpl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rootView = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.fragment_worktask_reply_page_detail, null);
		setContentView(rootView);
		Intent intent = getIntent();
		helpInfoImpl = (SeekHelpInfoImpl) intent.getSerializableExtra("helpInfoImpl");
		replyid = intent.getIntExtra("replyid", 0);
		sendUserId =  intent.getIntExtra("sendUserId", 0);
		receiverUserId =  intent.getIntExtra("receiverUserId", 0);
		mTitle =intent.getStringExtra("title");
		// initContext must run first, because initEvents uses mHeader and listView, which are
		// assigned there.
		initContext();
		initEvents();
	}

	private void initContext() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		listView = (ReplyPullToRefreshStickyListView) findViewById(R.id.pulllistview_worktask_reply);
		// With only PULL_FROM_START enabled, the list offers pull-down refresh.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		progress_bar_pb = (ProgressBar) findViewById(R.id.progress_bar_pb);
		// The adapter gets the wrapped list of the sticky view plus both user ids.
		mAdapter = new SeekHelpReplyAdapter(this, listView.getRefreshableView()
				.getWrappedList(), sendUserId,receiverUserId);
		mAdapter.setHelpInfoImpl(helpInfoImpl);
		listView.setAdapter(mAdapter);
		if( mTitle != null){
			 mHeader.setTitle(mTitle);
		}
	}

	private void initEvents() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View v) {
				SeekHelpReplyDetailActivity.this.finish();
				// Called after finish so the closing uses the slide-out animation pair.
				overridePendingTransition(R.anim.in_from_left_half,R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View v) {

			}

			@Override
			public void onButtonLastClick(View v) {

			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyListHeadersListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<StickyListHeadersListView> refreshView) {
				String label = DateUtils.formatDateTime(
						SeekHelpReplyDetailActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull while a task runs only updates the label; that task's onRefreshComplete
				// then ends the refresh animation.
				if (!isLoading) {
					isLoading = true;
					pullType = "down";
					loadWorktaskReplyTask = new LoadWorktaskReplyTask();
					loadWorktaskReplyTask.executeOnExecutor(
							ThreadUtils.THREAD_POOL_EXECUTOR);
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<StickyListHeadersListView> refreshView) {
				if (!isLoading) {
					isLoading = true;
					pullType = "up";
				}
			}
		});
		// Set before the first task starts so that a pull-down made during the initial load does
		// not start a second task.
		isLoading = true;
		loadWorktaskReplyTask = new LoadWorktaskReplyTask();
		loadWorktaskReplyTask
				.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Runs the remote request and the local read off the UI thread, then hands the list to
	 * onPostExecute on the UI thread.
	 */
	private class LoadWorktaskReplyTask extends
			AsyncTask<Void, Void, List<SeekHelpReplyInfoImpl>> {

		/**
		 * Kept as a field so that onCancelled can cancel a collector still waiting for a reply
		 * when the screen is destroyed.
		 */
		private PacketCollector collector;

		@Override
		protected void onCancelled() {
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<SeekHelpReplyInfoImpl> result) {
			// Hides the progress bar, clears isLoading and stops the refresh animation whatever
			// happened. A null or empty result keeps the previous list but still notifies the
			// adapter.
			super.onPostExecute(result);
			progress_bar_pb.setVisibility(View.GONE);
			isLoading = false;
			listView.onRefreshComplete();
			if (result != null && result.size() > 0) {
				mAdapter.setList(result);
			}
			mAdapter.notifyDataSetChanged();
		}

		@Override
		protected List<SeekHelpReplyInfoImpl> doInBackground(Void... params) {
			// The boolean outcome is not used. The list always comes from the local store, so a
			// failed or offline request still shows stored replies.
			loadTaskReplyFromRemote();
			List<SeekHelpReplyInfoImpl> list = loadTaskReplyFromLocal();
			if (list != null) {
				for (SeekHelpReplyInfoImpl info : list) {
					// Every row gets the same header id 0, so all replies fall under one header.
					info.headerId = 0;
				}
			}
			return list;
		}

		private List<SeekHelpReplyInfoImpl> loadTaskReplyFromLocal() {
			ISeekHelpTemporaryReplyProvider taskReplyProvider = DBHelper
					.getInstance().getProvider(
							ISeekHelpTemporaryReplyProvider.class);
			List<SeekHelpReplyInfoImpl> allReplyList = taskReplyProvider
					.getSeekHelpReplies(helpInfoImpl.getAskHelpId(),replyid).getList();
			// Must run before the loop below, because it attaches the top reply, comments and
			// referenced replies that setAtts then reads.
			loadRemoteAtts(allReplyList);
			for (SeekHelpReplyInfoImpl info : allReplyList) {
				setAtts(info);
				if(info.getTopFromReplyInfoImpl() != null){
					setAtts(info.getTopFromReplyInfoImpl());
				}
				// Get attachments of referenced replies
				if(info.getRefReplyInfos()!=null)
				{
					List<SeekHelpReplyInfoImpl> refList  = info.getRefReplyInfos();
					for(SeekHelpReplyInfoImpl refr :refList)
					{
						setAtts(refr);
					}
					
				}
			}

			return allReplyList;

		}

		/**
		 * Returns false when the connection is missing or unauthenticated, or when sending,
		 * waiting or the cast throws; otherwise returns true. The response content is not read.
		 */
		private Boolean loadTaskReplyFromRemote() {
			Boolean result = true;
			XmppManager xmpp = XmppManager.getInstance();
			xmpp.xmppPreExecute(new XmppManager.XmppParams());
			if (!xmpp.isConnected() || !xmpp.isAuthenticated()) {
				return false;
			}
			SeekHelpRepliesInfo repliesInfo = new SeekHelpRepliesInfo();
			repliesInfo.setAskHelpId(helpInfoImpl.getAskHelpId());
			repliesInfo.setMaxId(replyid);
			repliesInfo.setMinId(replyid);

			SeekHelpReplyPacket packet = new SeekHelpReplyPacket();
			packet.setType(IQ.IqType.GET);
			packet.addItem(repliesInfo);
			XMPPConnection connection = xmpp.getConnection();
			try {
				// The collector is created before sending, filtered on this packet's id, so a fast
				// reply cannot arrive before anything is listening for it.
				collector = connection.createPacketCollector(new PacketIDFilter(
						packet.getPacketID()));
				connection.sendPacket(packet);
				// Waits up to Smack's configured reply timeout; on timeout nextResult gives null
				// and the result stays true.
				TaskReplyPacket response = (TaskReplyPacket) collector
						.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} catch (Exception e) {
				result = false;
			} finally {
				// Cancelling removes the collector from the connection whether the call succeeded
				// or threw.
				if (collector != null) {
					collector.cancel();
				}
			}
			return result;
		}
	}

	LoadWorktaskReplyTask loadWorktaskReplyTask;

	@Override
	protected void onDestroy() {
		if (loadWorktaskReplyTask != null) {
			// Cancelling triggers onCancelled, which releases any pending collector; onPostExecute
			// will not run afterwards.
			loadWorktaskReplyTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Appends the attachment ids of each reply, its comments, its referenced replies and their
	 * comments, and its top reply with that reply's comments and references, each followed by a
	 * comma. Example: two replies with attids "3,4" and "7" and nothing else give "3,4,7,",
	 * trimmed to "3,4,7".
	 */
	private void loadRemoteAtts(List<SeekHelpReplyInfoImpl> lists) {

		ISeekHelpReplyProvider replyProvider = DBHelper.getInstance()
				.getProvider(ISeekHelpReplyProvider.class);

		StringBuffer attIdsSb = new StringBuffer();
		for (SeekHelpReplyInfoImpl reply : lists) {
			attIdsSb.append(reply.getAttids()).append(",");

			setCommentAndRefernce(attIdsSb,reply);
			
			// Handle the Top Replies
			if (reply.getTopfromid() != 0) {
				// The top reply is looked up in the reply store first, then in the other-reply
				// store. If neither has it, the reply's top link is set to null.
				SeekHelpReplyInfoImpl topInfo = replyProvider
						.getSeekHelpReplies(reply.getTopfromid());
				if (topInfo == null) {
					SeekHelpOtherReplyProviderImpl taskOtherReplyProvider = (SeekHelpOtherReplyProviderImpl) DBHelper
							.getInstance()
							.getProvider(ISeekHelpOtherReplyProvider.class);
					topInfo = taskOtherReplyProvider
							.getSeekHelpReplies(reply.getTopfromid());
				}
				if (topInfo != null) {
					attIdsSb.append(topInfo.getAttids()).append(",");
					setCommentAndRefernce(attIdsSb,topInfo);
				}
				reply.setTopFromReplyInfoImpl(topInfo);

				
			}
		}
		String attIds = null;
		// Drops the trailing comma; with no replies attIds stays null.
		if (attIdsSb.length() > 0) {
			attIds = attIdsSb.substring(0, attIdsSb.length() - 1);
		}

		PacketCollector collector = null;
		XmppManager xm = XmppManager.getInstance();
		xm.xmppPreExecute(new XmppManager.XmppParams());
		// Remote attachments are requested only on a live, authenticated connection; otherwise
		// only local files are used later.
		if (xm.isAuthenticated() && xm.isConnected()) {
			XMPPConnection conn = xm.getConnection();
			LoadAttachments.loadRemoteAtts(collector, conn, attIds, 8);
		}
	}
	
	/**
	 * Loads f's comments and the replies it references from both stores, and attaches them to f.
	 * Every attachment id met on the way is added to the shared buffer. A null f is skipped.
	 */
	private void setCommentAndRefernce(StringBuffer attIdsSb,SeekHelpReplyInfoImpl f)
	{
		if (f != null) {
			ISeekHelpReplyProvider replyProvider = DBHelper.getInstance().getProvider(ISeekHelpReplyProvider.class);
			ISeekHelpCommentProvider commProvider = DBHelper.getInstance().getProvider(ISeekHelpCommentProvider.class);
			DbResult<SeekHelpCommentInfoImpl> dbc = commProvider.getCommentsAndUser(f.getId());
			List<SeekHelpCommentInfoImpl> comments= dbc.getList();
			if (comments != null) {
				for (SeekHelpCommentInfoImpl comment : comments) {
					attIdsSb.append(comment.getAttachmentIds()).append(",");
				}
			}
			// Set even when the query gave null, replacing any earlier comments.
			f.setComments(comments);
			// Get Referenced replies
			if (!Util.isNullOrEmpty(f.getRefids())) {
				List<SeekHelpReplyInfoImpl> refInfos = replyProvider.getSeekHelpReplies(f.getRefids());
				SeekHelpOtherReplyProviderImpl taskOtherReplyProvider = (SeekHelpOtherReplyProviderImpl) DBHelper.getInstance().getProvider(ISeekHelpOtherReplyProvider.class);
				List<SeekHelpReplyInfoImpl> refOtherList = taskOtherReplyProvider.getSeekHelpReplies(f.getRefids());

				// Adds to refInfos the other-store replies it does not already contain. If the
				// reply store gave null, nothing is merged and f keeps its previous referenced
				// list.
				mergeList(refInfos,refOtherList);
				
				if (refInfos != null) {
					for (SeekHelpReplyInfoImpl ref : refInfos) {
						attIdsSb.append(ref.getAttids()).append(",");
						DbResult<SeekHelpCommentInfoImpl> tdbc = commProvider.getCommentsAndUser(ref.getId());
						List<SeekHelpCommentInfoImpl> tcomments= tdbc.getList();
						if (tcomments != null) {
							for (SeekHelpCommentInfoImpl comment : tcomments) {
								attIdsSb.append(comment.getAttachmentIds()).append(",");
							}
						}
						ref.setComments(tcomments);
					}
					f.setRefReplyInfos(refInfos);
				}
			}
		}
	}

	/**
	 * Replaces the reply's attachments, and each comment's attachments, with those found locally
	 * for their id lists.
	 */
	private void setAtts(SeekHelpReplyInfoImpl info) {
		List<Attachment> fatts = LoadAttachments.loadLocalAtts(info
				.getAttids());

		info.setAttachments(fatts);

		if (info.getComments() != null) {
			for (SeekHelpCommentInfoImpl comment : info.getComments()) {
				List<Attachment> catts = LoadAttachments.loadLocalAtts(comment
						.getAttachmentIds());
				comment.setAttachments(catts);
			}
		}
	}

	/**
	 * Checks the role groups in the order FOR_REQUEST, COPIER, Leader, REPORTOR, REQUEST; the
	 * first group holding userId decides the name. Example: a user who is both COPIER and REPORTOR
	 * gets the COPIER name. Returns null when no group holds the user.
	 */
	public String getUserStateName(int userId){
		Map<Integer, List<SeekHelpUserInfoImpl>> roles =  helpInfoImpl.getHelpUsers();
		boolean isGetRole = false;
		String roleName = null;
		List<SeekHelpUserInfoImpl> infos = roles.get(SeekHelpUserRole.FOR_REQUEST.getValue());
		if(infos != null){
			for(SeekHelpUserInfoImpl info : infos){
				if(info.getUserid() == userId){
					roleName = SeekHelpUserRole.FOR_REQUEST.getName();
					isGetRole = true;
				}
			}
		}
	 
		// Later groups are checked only while no earlier group matched.
		if(!isGetRole){
			infos = roles.get(SeekHelpUserRole.COPIER.getValue());
			if(infos != null){
				for(SeekHelpUserInfoImpl info : infos){
					if(info.getUserid() == userId){
						roleName = SeekHelpUserRole.COPIER.getName();
							isGetRole = true;
					}
				}
			}
		}
		
		if(!isGetRole){
			infos = roles.get(SeekHelpUserRole.Leader.getValue());
			if(infos != null){
				for(SeekHelpUserInfoImpl info : infos){
					if(info.getUserid() == userId){
						roleName = SeekHelpUserRole.Leader.getName();
						isGetRole = true;
					}
				}
			}
		}
		if(!isGetRole){
			infos = roles.get(SeekHelpUserRole.REPORTOR.getValue());
			if(infos != null){
				for(SeekHelpUserInfoImpl info : infos){
					if(info.getUserid() == userId){
						roleName = SeekHelpUserRole.REPORTOR.getName();
						isGetRole = true;
					}
				}
			}
		}
		if(!isGetRole){
			infos = roles.get(SeekHelpUserRole.REQUEST.getValue());
			if(infos != null){
				for(SeekHelpUserInfoImpl info : infos){
					if(info.getUserid() == userId){
						roleName = SeekHelpUserRole.REQUEST.getName();
					}
				}
			}
		}
		
		return roleName;
	}
	
	/**
	 * 去重合并两个集合。
	 * @param topList					最终结果集
	 * @param otherList					要合并的另一个结果集
	 */
	private void mergeList(List<SeekHelpReplyInfoImpl> topList,List<SeekHelpReplyInfoImpl> otherList){
		// Does nothing when either list is null. Items are compared with contains, so equals
		// decides duplicates. Because topList grows as items are added, a repeat inside otherList
		// is also added only once.
		if(topList!=null&&otherList!=null){
			for(SeekHelpReplyInfoImpl taskReplyInfoImpl:otherList){
				if(!topList.contains(taskReplyInfoImpl)){
					topList.add(taskReplyInfoImpl);
				}
			}
		}
	}
}
