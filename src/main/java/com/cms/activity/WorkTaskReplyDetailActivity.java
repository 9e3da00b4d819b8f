/*
 * Shows one task's replies, fetched from the server, in a pull-to-refresh list with sticky
 * headers. onCreate reads the task, reply id and title from the intent. initContext builds the
 * adapter around the task's first Author user, and initEvents wires navigation and refresh, then
 * starts the first request. LoadHttpWorktaskReply sends a GET through NetManager and passes the
 * parsed bean to LoadHttpWorktaskReplyTask. On a pool thread, that task links each reply to its
 * base reply and quoted replies, builds local attachments and saves the users it meets through
 * IUserProvider, then fills the adapter on the UI thread. The refresh callbacks, the network
 * callbacks and the task share isLoading and pullType.
 */
package com.cms.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.adapter.TaskReplyAdapter;
import com.cms.attachment.Attachment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.ReplyPullToRefreshStickyListView;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.stickylistview.StickyListHeadersListView;
import com.cms.bean.TaskReplyBean;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.TaskAlertUserInfoImpl;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.enums.TaskUserRole;
import com.cms.xmpp.XmppManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkTaskReplyDetailActivity extends BaseFragmentActivity {
	private RelativeLayout rootView;
	private UIHeaderBarView mHeader;
	
	private ReplyPullToRefreshStickyListView listView;
	private ProgressBar progress_bar_pb;
	private TaskReplyAdapter mAdapter;
	private boolean isLoading;
    /**
     * "down" sends pullType=0 with the request and makes the result replace the adapter's
     * contents. Any other value appends the result, and with "up" an empty or null result only
     * shows a toast.
     */
    private String pullType="down";
	private TaskInfoImpl mTaskInfoImpl;
	/**
	 * Comes from the intent and is 0 when the extra is absent. It is sent as replyId on every
	 * request.
	 */
	private int replyid;
	private String mTitle;
	
	String repliesUrl="/api/task/GetReplyList";
	/**
	 * Grows by one for each processed reply across all loads and is never reset, so after a first
	 * load of 3 replies a refresh numbers the next ones 4, 5, 6.
	 */
	private int headerId=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = (RelativeLayout) getLayoutInflater().inflate(R.layout.fragment_worktask_reply_page_detail, null);
		setContentView(rootView);
		Intent intent = getIntent();
		// Must be present: initContext and every request dereference it without a null check.
		mTaskInfoImpl = (TaskInfoImpl)intent.getSerializableExtra("taskInfoImpl");
		replyid=intent.getIntExtra("replyid", 0);
		mTitle=intent.getStringExtra("title");
		initContext();
		initEvents();
	}
	
	private void initContext(){
		mHeader=(UIHeaderBarView)findViewById(R.id.ui_navigation_header);
		listView=(ReplyPullToRefreshStickyListView)findViewById(R.id.pulllistview_worktask_reply);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		progress_bar_pb=(ProgressBar)findViewById(R.id.progress_bar_pb);
		
		// Takes the first entry of the Author list, so the task must carry at least one Author
		// user or get(0) throws.
		mAdapter = new TaskReplyAdapter(this, listView.getRefreshableView().getWrappedList(),
				mTaskInfoImpl.getUsers(TaskUserRole.Author).get(0).getUserId());
		mAdapter.setTaskInfoImpl(mTaskInfoImpl);
		listView.setAdapter(mAdapter);
		if (mTitle!=null) {
			mHeader.setTitle(mTitle);
		}
	}
	private void initEvents(){
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			
			@Override
			public void onButtonPrevClick(View v) {
				Intent intent_refresh = new Intent();
				// Sends the custom refresh broadcast before closing. overridePendingTransition is
				// called right after finish so the exit animation applies to this close.
				intent_refresh.setAction("mos.action.MOS_ACTION_refresh_shouye");
                WorkTaskReplyDetailActivity.this.sendBroadcast(intent_refresh);
                WorkTaskReplyDetailActivity.this.finish();

				WorkTaskReplyDetailActivity.this.overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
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
				// The last-updated label is set on every pull, even when isLoading skips the
				// request.
				String label = DateUtils.formatDateTime(WorkTaskReplyDetailActivity.this, System.currentTimeMillis(),
		                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL); 
		        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		        // isLoading blocks overlapping requests and is cleared in onPostExecute or when the
		        // request fails.
		        if(!isLoading){
					isLoading=true;
					pullType="down";
					LoadHttpWorktaskReply(replyid,0,0);
		        }
				
			}
			
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<StickyListHeadersListView> refreshView) {
				if(!isLoading){
					isLoading=true;
					pullType="up";
				}
			}
		});
		// The first load runs with pullType still "down", so its result replaces whatever the
		// adapter holds.
		LoadHttpWorktaskReply(replyid,0,0);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Both callers pass 0 for type and lookId. Every value is turned into a string by
	 * concatenation, and userId comes from the XmppManager singleton.
	 */
	private void LoadHttpWorktaskReply(long replyId,int type,int lookId){
		HashMap<String,String> params=new HashMap<String, String>();
		params.put("taskId", ""+mTaskInfoImpl.getTaskId());
		params.put("replyId", ""+replyId);
		if(pullType.equals("down"))
			params.put("pullType", ""+0);
		params.put("type", ""+type);
		params.put("lookId", ""+lookId);
		params.put("userId", ""+XmppManager.getInstance().getUserId());
		NetManager netManager=new NetManager(this);
		 // onSuccess leaves isLoading set and hands the parsing result to the background task,
		 // whose onPostExecute clears the flag. onError clears it here so a later pull can send
		 // again.
		 netManager.get("taskReplies", repliesUrl, params, new StringCallback() {
				
				@SuppressWarnings("deprecation")
				@Override
				public void onSuccess(Response<String> t) {
					NetManager.JSONResult res=new NetManager.JSONResult(t.body());
					TaskReplyBean resbean= res.toObject(TaskReplyBean.class);
					LoadHttpWorktaskReplyTask task=new LoadHttpWorktaskReplyTask(resbean);
					
					task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
				}
				
				@Override
				public void onError(Response<String> response) {
					super.onError(response);
					isLoading=false;
					progress_bar_pb.setVisibility(View.GONE);
					listView.onRefreshComplete();
				}
			});
	}
	
	/**
	 * doInBackground runs on ThreadUtils.THREAD_POOL_EXECUTOR and changes the bean's ReplyData
	 * objects in place. onPostExecute then updates the views on the UI thread.
	 */
	class LoadHttpWorktaskReplyTask extends AsyncTask<Void, Void, List<TaskReplyBean.ReplyData>>{
		private TaskReplyBean replyBean;
		public LoadHttpWorktaskReplyTask(TaskReplyBean bean){
			replyBean=bean;
		}
		
		@Override
		protected void onPostExecute(List<TaskReplyBean.ReplyData> result) {
			isLoading=false;
			progress_bar_pb.setVisibility(View.GONE);
			listView.onRefreshComplete();
			// The text means "all data loaded". On a "down" pull the adapter is cleared first, so
			// the new list replaces the old one.
			if(pullType.equals("up")&&(result==null||result.size()<=0)){
				Toast.makeText(WorkTaskReplyDetailActivity.this, "已加载全部数据", Toast.LENGTH_LONG).show();
			}else {
				
				if(pullType.equals("down"))
				{
					mAdapter.clear();
				}
				mAdapter.addAll(result);
				mAdapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}
		}
		
		@Override
		protected List<TaskReplyBean.ReplyData> doInBackground(Void... params) {
			// Collects a user record for each reply author, each comment author, each quoted
			// reply's author and that reply's comment authors. Duplicates stay in the list, and
			// all of them go to updateUsers in one call, skipped when the list is empty.
			IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
			List<TaskReplyBean.ReplyData> rs = replyBean.getReplyData();
			ArrayList<UserInfoImpl> users = new ArrayList<UserInfoImpl>();
			for (TaskReplyBean.ReplyData rd : rs) {
				UserInfoImpl user = new UserInfoImpl();
				user.setUserId(rd.getUserId());
				user.setAvatar(rd.getAvatar());
				user.setUserName(rd.getUserName());
				user.setSex(rd.getSex());
				users.add(user);
				
				List<Attachment> attachments = new ArrayList<Attachment>();
				if (rd.getAttachments() != null) {
					for (TaskReplyBean.Attachmant att : rd.getAttachments()) {
						attachments.add(att.conver());
					}
				}
				// An empty list, not null, when the reply has no attachments, so the adapter can
				// iterate it directly.
				rd.localAttachments = attachments;
				rd.taskId = mTaskInfoImpl.getTaskId();
				List<TaskReplyBean.Comment> cls = rd.getTaskComments();
				for (TaskReplyBean.Comment c : cls) {
					// Copies the parent reply's id into each comment so a comment can be tied back
					// to its reply.
					c.replyId = rd.getReplyId();
					UserInfoImpl user1 = new UserInfoImpl();
					user1.setUserId(c.getUserId());
					user1.setAvatar(c.getAvatar());
					user1.setUserName(c.getUserName());
					user1.setSex(c.getSex());
					users.add(user1);
					
					List<Attachment> cattachments = new ArrayList<Attachment>();
					if (c.getAttachments() != null) {
						for (TaskReplyBean.Attachmant att : c.getAttachments()) {
							cattachments.add(att.conver());
						}
					}
					c.localAttachments = cattachments;
				}
				
				// A reply that answers another one links to its (non-deleted) base reply
				if (rd.getBaseId() != rd.getReplyId()) {
					TaskReplyBean.ReplyData baseReplyData = getOtherReplyData(rd.getBaseId());
					if (baseReplyData != null) {
						// A base reply that is found but deleted leaves baseReplyData null. A base
						// that is not found leaves the field untouched. For example, baseId 7 with
						// replyId 9 looks up reply 7 in the other-reply list.
						if (baseReplyData.getIsDelete()) {
							baseReplyData = null;
						}
						rd.baseReplyData = baseReplyData;
					}
				}
				// Comma-separated ids of quoted replies
				String refids = rd.getRefContent();
				if(!Util.isNullOrEmpty(refids)){
					List<TaskReplyBean.ReplyData> refdatas = new ArrayList<TaskReplyBean.ReplyData>();
					// For "12,,15" the pieces are "12", "" and "15". The empty piece is skipped,
					// 12 and 15 are looked up, and ids missing from the other-reply list are
					// skipped. Each non-empty piece must be a decimal integer for parseInt.
					String[] ids = refids.split(",");
					for (int i = 0; i < ids.length; i++) {
						String id = ids[i];
						if (Util.isNullOrEmpty(id)) {
							continue;
						}
						TaskReplyBean.ReplyData rData = getOtherReplyData(Integer.parseInt(id));
						if (rData == null) {
							continue;
						}
						UserInfoImpl user1 = new UserInfoImpl();
						user1.setUserId(rData.getUserId());
						user1.setAvatar(rData.getAvatar());
						user1.setUserName(rData.getUserName());
						user1.setSex(rData.getSex());
						users.add(user1);
						
						List<TaskReplyBean.Comment> rcls = rData.getTaskComments();
						for (TaskReplyBean.Comment c : rcls) {
							UserInfoImpl user2 = new UserInfoImpl();
							user2.setUserId(c.getUserId());
							user2.setAvatar(c.getAvatar());
							user2.setUserName(c.getUserName());
							user2.setSex(c.getSex());
							users.add(user2);
							
							List<Attachment> cattachments = new ArrayList<Attachment>();
							if (c.getAttachments() != null) {
								for (TaskReplyBean.Attachmant att : c.getAttachments()) {
									cattachments.add(att.conver());
								}
							}
							c.localAttachments = cattachments;
						}
						
						refdatas.add(rData);
					}
					rd.refReplyDatas = refdatas;
				}
				
				// Gives each reply a distinct sticky-header id drawn from the activity-wide
				// counter.
				rd.headerId = headerId++;
			}
			
			if (users.size() > 0) {
				userProvider.updateUsers(users);
			}
			
			return rs;
		}
		
		/**
		 * Searches the bean's other-reply list linearly and returns the first reply whose id
		 * matches, or null. The match is prepared in place each time it is returned: comment reply
		 * ids, attachments, role label and task id. A reply quoted twice is therefore reprocessed,
		 * and the same object is shared.
		 */
		private TaskReplyBean.ReplyData getOtherReplyData(int rid) {
			List<TaskReplyBean.ReplyData> rs = replyBean.getOtherReply();
			for (TaskReplyBean.ReplyData rd : rs) {
				if (rid != rd.getReplyId()) {
					continue;
				}
				
				List<TaskReplyBean.Comment> cls = rd.getTaskComments();
				for (TaskReplyBean.Comment c : cls) {
					c.replyId = rd.getReplyId();
				}
				
				List<Attachment> attachments = new ArrayList<Attachment>();
				if (rd.getAttachments() != null) {
					for (TaskReplyBean.Attachmant att : rd.getAttachments())
					{
						attachments.add(att.conver());
					}
				}
				rd.localAttachments = attachments;
				rd.userStateName = getUserStateName(rd.getUserId());
				rd.taskId = mTaskInfoImpl.getTaskId();
				return rd;
			}
			return null;
		}
	}
	
	/**
	 * Checks role groups in a fixed priority: Executor, Supervision, Copior, alert users, Author,
	 * Leader, Reportor. The first group containing the user decides the label, so a user who is
	 * both Executor and Author gets the Executor name. Returns an empty string when no group
	 * matches.
	 */
	public String getUserStateName(int userId){
		String ret="";
		boolean isGetRole=false;
		Map<TaskUserRole, List<TaskUserInfoImpl>> roles=mTaskInfoImpl.getUsers();
		List<TaskUserInfoImpl> infos =roles.get(TaskUserRole.Executor);
		if(infos!=null)
		{
			for (TaskUserInfoImpl info : infos) {
				if(info.getUserId()==userId){
					ret=TaskUserRole.Executor.name;
					isGetRole=true;
				}
			}
		}
		if(!isGetRole)
		{
			infos =roles.get(TaskUserRole.Supervision);
			if(infos!=null)
			{
				for (TaskUserInfoImpl info : infos) {
					if(info.getUserId()==userId){
						ret=TaskUserRole.Supervision.name;
						isGetRole=true;
					}
				}
			}
		}
		if(!isGetRole)
		{
			infos =roles.get(TaskUserRole.Copior);
			if(infos!=null)
			{
				for (TaskUserInfoImpl info : infos) {
					if(info.getUserId()==userId){
						ret=TaskUserRole.Copior.name;
						isGetRole=true;
					}
				}
			}
		}
		// Alert users rank between Copior and Author and get a fixed label meaning "reminder
		// target" instead of an enum name.
		if(!isGetRole&&Util.isNullOrEmpty(ret)){
			List<TaskAlertUserInfoImpl>alertUsers=mTaskInfoImpl.getTaskAlertUserInfos();
			if(alertUsers!=null){
				for (TaskAlertUserInfoImpl u :alertUsers){
					if(u.getUserId()==userId){
						ret="提醒对象";
						isGetRole=true;
						break;
					}
				}
			}
		}
		if(!isGetRole)
		{
			infos =roles.get(TaskUserRole.Author);
			if(infos!=null)
			{
				for (TaskUserInfoImpl info : infos) {
					if(info.getUserId()==userId){
						ret=TaskUserRole.Author.name;
						isGetRole=true;
					}
				}
			}
		}
		if(!isGetRole)
		{
			infos =roles.get(TaskUserRole.Leader);
			if(infos!=null)
			{
				for (TaskUserInfoImpl info : infos) {
					if(info.getUserId()==userId){
						ret=TaskUserRole.Leader.name;
						isGetRole=true;
					}
				}
			}
		}
		if(!isGetRole)
		{
			// Reportor is checked last, so a match here sets only the name and no later check
			// reads the flag.
			infos =roles.get(TaskUserRole.Reportor);
			if(infos!=null)
			{
				for (TaskUserInfoImpl info : infos) {
					if(info.getUserId()==userId){
						ret=TaskUserRole.Reportor.name;
					}
				}
			}
		}
		return ret;
	}
}
