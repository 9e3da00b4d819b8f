/*
 * Shows a pull-to-refresh list of forum subjects fetched from the server over XMPP, and lets the
 * hosting activity search that list by keyword. Once the view exists, LoadForumSubjectTask sends
 * an IQ GET and waits for the reply with the same packet id. It converts the reply's subject list
 * and then its hot-subject list into local model objects, fills in user details from the local
 * user table, and records the thread ids. Its UI-thread step replaces the adapter contents and
 * cacheSubjectList, which QueryLocalForumSectionTask filters and hands to the activity through
 * OnHotSearchFinishListener. Incoming notifications trigger reloads, and two further tasks send IQ
 * SET packets that pin, unpin or delete a single thread.
 */
package com.cms.activity.corporate_club_versign.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.activity.EveryDayJoinPostsActivity;
import com.cms.activity.corporate_club_versign.adapter.EveryDayJoinHotSubjectAdapter;
import com.cms.activity.fragment.NotificationEventForumBaseFragment;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.base.widget.swipemenulistview.SwipeMenu;
import com.cms.base.widget.swipemenulistview.SwipeMenuCreator;
import com.cms.base.widget.swipemenulistview.SwipeMenuItem;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IEveryDayJoinSubjectProvider;
import com.cms.db.IForumSubjectProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.EveryDayJoinSectionImpl;
import com.cms.db.model.EveryDayJoinSubjectInfoImpl;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.EveryDayJoinHotNewSubjectPacket;
import com.cms.xmpp.packet.EveryDayJoinSubjectPacket;
import com.cms.xmpp.packet.model.ForumHotNewSubjectInfo;
import com.cms.xmpp.packet.model.ForumHotNewSubjectsInfo;
import com.cms.xmpp.packet.model.ForumSubjectInfo;
import com.cms.xmpp.packet.model.ForumSubjectsInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 帖子列表页
 */
public class EveryDayJoinHotSubjectFragment extends NotificationEventForumBaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Hosting activity, assigned in onAttach. It serves as the Context for the adapter, swipe menu
	 * items, intents and progress dialogs.
	 */
	private FragmentActivity context;
	private ProgressBar loading_progressbar;
	private PullToRefreshListView forum_subject_plv;
	private EveryDayJoinHotSubjectAdapter subjectAdapter;
	/**
	 * Holds only the most recent load. Every new load cancels the task stored here before
	 * replacing it, and onDestroyView cancels whatever is left.
	 */
	private LoadForumSubjectTask loadForumSectionTask;
	private final String pullType = "down";
	private final int pageSize = 10;
	private final int page = 1;
	private ViewGroup noresultll;
	/**
	 * Last non-empty list shown. The load task's UI-thread step writes it and keyword searches
	 * read it on a worker thread, so both sides lock on the list object itself.
	 */
	private final List<EveryDayJoinSubjectInfoImpl> cacheSubjectList = new ArrayList<EveryDayJoinSubjectInfoImpl>();
	private EveryDayJoinSectionImpl sectionImpl;
	/**
	 * The attached activity cast to the listener, so attaching to an activity that does not
	 * implement OnHotSearchFinishListener throws ClassCastException.
	 */
	private OnHotSearchFinishListener onHotSearchListener;
	/**
	 * Thread ids of the subjects from the last successful load. The load task replaces the whole
	 * set, and volatile makes the new set visible to the notification handler.
	 */
	private volatile HashSet<Integer> theadIdSet = new HashSet<Integer>();
	/**
	 * Current user's id, compared with subject authors and with forum moderator lists.
	 */
	private int iUserId;
	
	/**
	 * Receives keyword search results on the UI thread, from onPostExecute of
	 * QueryLocalForumSectionTask.
	 */
	public static interface OnHotSearchFinishListener{
		void onHotSearchFinish(List<EveryDayJoinSubjectInfoImpl> subjects);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		iUserId=XmppManager.getInstance().getUserId();
		// The fragment must be created with a Serializable "sectionImpl" argument;
		// ToTopForumSubjectTask reads its forum id.
		sectionImpl = (EveryDayJoinSectionImpl) getArguments().getSerializable("sectionImpl");
		// context is already set here because onAttach runs before onCreate in the fragment
		// lifecycle.
		subjectAdapter = new EveryDayJoinHotSubjectAdapter(context);
		setResponseNotification(new NewNotificationListener() {
			@Override
			public void onNewNotification(NotificationInfoImpl info) {
				handleNotification(info);
			}
		}, true);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		context = (FragmentActivity) activity;
		onHotSearchListener = (OnHotSearchFinishListener)activity;
		super.onAttach(activity);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_forum_hot_subject, container, false);
		forum_subject_plv  = (PullToRefreshListView) view.findViewById(R.id.forum_subject_plv);
		forum_subject_plv.setAdapter(subjectAdapter);
			
		// Only pull-down refresh is enabled, which matches the empty onPullUpToRefresh handler.
		forum_subject_plv.setMode(com.cms.base.widget.pulltorefresh.PullToRefreshBase.Mode.PULL_FROM_START);
		
		loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
		noresultll=(ViewGroup)view.findViewById(R.id.noresult_ll);
		// The empty-result panel stays hidden until a load finishes with nothing to show.
		noresultll.setVisibility(View.GONE);
		
		((TextView)view.findViewById(R.id.noResult_tv)).setText("暂无数据");
		
		initEvent();
		return view;
	}
	
	/**
	 * Structural changes (thread added or deleted, forum or group deleted) always reload the list.
	 * Replies and post deletions reload only when their data id is a loaded thread: a Reply with
	 * data id 42 refreshes only if 42 was in the last set of thread ids. Any other operation is
	 * ignored.
	 */
	private void handleNotification(NotificationInfoImpl info) {
		String operation=info.getJsonMessage().getOperate();

    	if("AddThread".equalsIgnoreCase(operation)||
    			"DeleteThread".equalsIgnoreCase(operation)||
    			"DelForum".equalsIgnoreCase(operation)||
    			"DelGroup".equalsIgnoreCase(operation))
    	{
    		// Each refresh cancels the previous task before starting a new one in this field, which
    		// onDestroyView cancels.
    		if(loadForumSectionTask != null) loadForumSectionTask.cancel(true);
    		loadForumSectionTask = new LoadForumSubjectTask();
    		loadForumSectionTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
    	}else if("Reply".equalsIgnoreCase(operation)||"DelPost".equalsIgnoreCase(operation))
    	{
    		//根据ID检查是否存在于IdSet，存在才刷新
    		if(theadIdSet.contains((int)info.getDataId())){

        		if(loadForumSectionTask != null) loadForumSectionTask.cancel(true);
        		loadForumSectionTask = new LoadForumSubjectTask();
        		loadForumSectionTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
    		}
    	}
	}
	
	/**
	 * Builds per-row swipe actions from the row's author and moderator list. The order is delete,
	 * edit, then pin or unpin. An author who is also a moderator gets all three buttons, a
	 * moderator who is not the author gets delete and pin/unpin, and other users get an empty
	 * menu.
	 */
	private SwipeMenuCreator getSwipeMenuCreator() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public <T> void create(SwipeMenu menu, T adapterItem) {

				EveryDayJoinSubjectInfoImpl info = (EveryDayJoinSubjectInfoImpl)adapterItem;
												
				if(isModerator(info)||info.getUserId()==iUserId)
				{
					// create "delete" item
					SwipeMenuItem deleteItem = new SwipeMenuItem(context);
					deleteItem.setId(4);
					// set item background
					deleteItem.setBackground(new ColorDrawable(Color.parseColor("#F74D3E")));
					// set item width
					deleteItem.setWidth(Util.dp2Pixel(context, 70));
					// set a icon
					deleteItem.setIcon(R.drawable.delete_menu_selector);
					// add to menu
					menu.addMenuItem(deleteItem);
				}
				
				if(info.getUserId()==iUserId)
				{
					// create "edit" item
					SwipeMenuItem editItem = new SwipeMenuItem(context);
					editItem.setId(3);
					// set item background
					editItem.setBackground(new ColorDrawable(Color.parseColor("#2FCC71")));
					// set item width
					editItem.setWidth(Util.dp2Pixel(context, 70));
					// set a icon
					editItem.setIcon(R.drawable.edit_selector);
					// set item title font size
					editItem.setTitleSize(18);
					// set item title font color
					editItem.setTitleColor(Color.WHITE);
					// add to menu
					menu.addMenuItem(editItem);
				}

				if(isModerator(info))
				{
					// create "to top" / "cancel to top" item
					if(info.getIsTop() == 0)
					{
						SwipeMenuItem zhiDingItem = new SwipeMenuItem(context);
						zhiDingItem.setId(1);
						// set item background
						zhiDingItem.setBackground(new ColorDrawable(Color.parseColor("#BBBBBB")));
						// set item width
						zhiDingItem.setWidth(Util.dp2Pixel(context, 70));
						// set a icon
						zhiDingItem.setIcon(R.drawable.icon_zhiding);						
						zhiDingItem.setTitleSize(18);
						// set item title font color
						zhiDingItem.setTitleColor(Color.WHITE);
						// add to menu
						menu.addMenuItem(zhiDingItem);
					}else
					{
						SwipeMenuItem zhiDingItem = new SwipeMenuItem(context);
						zhiDingItem.setId(2);
						// set item background
						zhiDingItem.setBackground(new ColorDrawable(Color.parseColor("#BBBBBB")));
						// set item width
						zhiDingItem.setWidth(Util.dp2Pixel(context, 70));
						// set a icon
						zhiDingItem.setIcon(R.drawable.icon_cancel_zhiding);						
						zhiDingItem.setTitleSize(18);
						// set item title font color
						zhiDingItem.setTitleColor(Color.WHITE);
						// add to menu
						menu.addMenuItem(zhiDingItem);
					}
				}
					
			}
		};
		return creator;
	}
	
	/**
	 * Scans the comma-separated moderator ids for the current user. For "12,,34" the empty entry
	 * is skipped and 12 and 34 are compared. A null list returns false, and a non-numeric entry
	 * makes parseInt throw NumberFormatException.
	 */
	private boolean isModerator(EveryDayJoinSubjectInfoImpl info) {		
		String moderators = info.getForumModerators();
		if(moderators != null)
		{
			String[] ms = moderators.split(",");
			for(String m : ms){
				if(Util.isNullOrEmpty(m))continue;
				int uid = Integer.parseInt(m);
				if(uid == iUserId) return true;
			}
		}
		return false;
	}

	@Override
	public void onDestroyView() {
		// cancel(true) interrupts the worker thread. The direct onCancelled call cancels the
		// packet collector at once, rather than waiting for the framework's main-thread callback
		// after the worker finishes.
		if(loadForumSectionTask != null){
			loadForumSectionTask.cancel(true);
			loadForumSectionTask.onCancelled();
		}
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The first load starts here rather than in onCreate, because its UI-thread step touches
		// the list, progress bar and empty panel created in onCreateView.
		loadForumSectionTask = new LoadForumSubjectTask();
		loadForumSectionTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		super.onViewCreated(view, savedInstanceState);
	}

	private void initEvent() {
		forum_subject_plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView> () {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(loadForumSectionTask != null) loadForumSectionTask.cancel(true);
				loadForumSectionTask = new LoadForumSubjectTask();
				loadForumSectionTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
		});
		
		forum_subject_plv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row positions from the pull-to-refresh list are one ahead of adapter indexes, so row 1
		// maps to adapter item 0.
		EveryDayJoinSubjectInfoImpl subjectImpl = subjectAdapter.getItem(position-1);
		Intent intent = new Intent();
		intent.setClass(context, EveryDayJoinPostsActivity.class);
		intent.putExtra("subjectImpl", subjectImpl);
		startActivity(intent);
		context.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
	}
	
	/**
	 * Called by the activity to search the loaded subjects. The serial executor makes searches
	 * finish in the order they were requested.
	 */
	public void queryForumSubjects(String keyword){
		QueryLocalForumSectionTask task = new QueryLocalForumSectionTask(keyword);
		task.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
	}
	
	class QueryLocalForumSectionTask extends AsyncTask<String, Void, List<EveryDayJoinSubjectInfoImpl>>{

		private final String keyword;
		
		public QueryLocalForumSectionTask(String keyword) {
			this.keyword = keyword;
		}
		
		@Override
		protected void onPostExecute(List<EveryDayJoinSubjectInfoImpl> result) {
			onHotSearchListener.onHotSearchFinish(result);
			super.onPostExecute(result);
		}

		@Override
		protected List<EveryDayJoinSubjectInfoImpl> doInBackground(String... params) {
			List<EveryDayJoinSubjectInfoImpl> tSubjectList = null;
			// An empty or null keyword returns the cache list itself, not a copy. The listener
			// therefore receives the live list that a later load clears and refills.
			if(Util.isNullOrEmpty(keyword)){
				tSubjectList = cacheSubjectList;
			}else
			{
				tSubjectList = new ArrayList<EveryDayJoinSubjectInfoImpl>();
				synchronized(cacheSubjectList){
				// Matching is a case-sensitive substring test on title, content, user name and
				// forum name, in that order. The else-if chain adds a subject at most once: a
				// keyword found in both the title and the user name adds it a single time.
				for(EveryDayJoinSubjectInfoImpl s : cacheSubjectList){
					if(s.getTitle() != null && s.getTitle().indexOf(keyword) != -1){
						tSubjectList.add(s);
					}else
					if(s.getContent() != null && s.getContent().indexOf(keyword) != -1){
						tSubjectList.add(s);
					}else 
					if(s.getUserName() != null && s.getUserName().indexOf(keyword) != -1){
						tSubjectList.add(s);
					}else 
					if(s.getForumName() != null && s.getForumName().indexOf(keyword) != -1){
						tSubjectList.add(s);
					}
				}
				}
			}
			return tSubjectList;
		}
		
	}
	
	class LoadForumSubjectTask extends AsyncTask<String, Void, List<EveryDayJoinSubjectInfoImpl>>{

		private PacketCollector collector;
		
		@Override
		protected void onCancelled() {
			if(collector != null){
				collector.cancel();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<EveryDayJoinSubjectInfoImpl> result) {
			// Runs on the UI thread. A null or empty result clears the adapter and shows the empty
			// panel but leaves cacheSubjectList unchanged, so searches still see the previous
			// items. A null result comes from no connection, an exception, a timeout, an error
			// reply or zero items.
			forum_subject_plv.onRefreshComplete();
			loading_progressbar.setVisibility(View.GONE);
			subjectAdapter.clear();
			if(result != null && result.size() > 0){
				subjectAdapter.setList(result);
				synchronized(cacheSubjectList){
					cacheSubjectList.clear();
					cacheSubjectList.addAll(result);
				}
			}
			subjectAdapter.notifyDataSetChanged();
			noresultll.setVisibility(View.GONE);
			if(subjectAdapter.getCount()<=0)
			{
				noresultll.setVisibility(View.VISIBLE);
			}
			
			super.onPostExecute(result);
		}

		@Override
		protected List<EveryDayJoinSubjectInfoImpl> doInBackground(String... params) {
			List<EveryDayJoinSubjectInfoImpl> list = loadRemoteForumSubjects();
			return list;
		}
		
		private List<EveryDayJoinSubjectInfoImpl> loadRemoteForumSubjects() {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				EveryDayJoinHotNewSubjectPacket subjectPacket = new EveryDayJoinHotNewSubjectPacket();
				subjectPacket.setType(IQ.IqType.GET);
			
				// The collector, filtered on this packet's id, exists before the packet is sent,
				// so the reply cannot arrive unobserved. It is kept in a field so onCancelled can
				// cancel it.
				collector = conn.createPacketCollector(new PacketIDFilter(subjectPacket.getPacketID()));
				IQ response = null;
				try {
					conn.sendPacket(subjectPacket);
					// nextResult returns null when the reply timeout passes. The finally block
					// cancels the collector on success, timeout and exception alike.
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if(collector != null){
						collector.cancel();
					}
				}
				
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					EveryDayJoinHotNewSubjectPacket packet = (EveryDayJoinHotNewSubjectPacket) response;
					// Only the first item of the reply is read. The subject list is appended
					// before the hot-subject list, so a thread present in both appears twice in
					// the list but only once in the id set.
					if(packet.getItemCount() > 0)
					{
						ForumHotNewSubjectsInfo subjectsInfo = packet.getItems().get(0);
						List<ForumHotNewSubjectInfo> gs = subjectsInfo.getSubjectInfos();
						List<EveryDayJoinSubjectInfoImpl> list = new ArrayList<EveryDayJoinSubjectInfoImpl>();
						if(gs.size() > 0)
						{							
							for(ForumHotNewSubjectInfo entry : gs)
							{
								list.add(convertTo(entry));
							}
						}
						
						if(subjectsInfo.getHotSubjectInfos().size() > 0){
							
							for(ForumHotNewSubjectInfo entry : subjectsInfo.getHotSubjectInfos())
							{
								list.add(convertTo(entry));
							}
						}
						IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
						// Built on the worker thread and published whole, while handleNotification
						// reads it when notifications arrive.
						HashSet<Integer> idSet = new HashSet<Integer>();
						if(list != null && list.size() > 0)
						{
							for(EveryDayJoinSubjectInfoImpl si : list){
								// Fills name, avatar and sex from the local user table. Users not
								// found locally keep those fields unset, which convertTo does not
								// copy, so searching by their user name cannot match them.
								UserInfoImpl userInfoImpl = userProvider.getUserById(si.getUserId());
								if(userInfoImpl != null){
									si.setUserName(userInfoImpl.getUserName());
									si.setAvator(userInfoImpl.getAvatar());
									si.setSex(userInfoImpl.getSex());
								}
								idSet.add(si.getTheradId());
							}
						}
						// The set is filled locally and then published in one assignment, so
						// handleNotification never sees a half-built set. A failed load keeps the
						// previous set.
						theadIdSet = idSet;
						return list;
					}
				}				
			}			
			return null;
		}
		
		/**
		 * Copies the wire model field by field into the local model. User name, avatar and sex are
		 * not part of the copy and are set later from the user table.
		 */
		private EveryDayJoinSubjectInfoImpl convertTo(ForumHotNewSubjectInfo from) {
			EveryDayJoinSubjectInfoImpl to = new EveryDayJoinSubjectInfoImpl();
			to.setAttachmentids(from.getAttachmentids());
			to.setContent(from.getContent());
			to.setCreateDate(from.getCreateDate());
			to.setForumId(from.getForumId());
			to.setIsDel(from.getIsDel());
			to.setIsTop(from.getIsTop());
			to.setLastPostMan(from.getLastPostMan());
			to.setLookNum(from.getLookNum());
			to.setMaxTime(from.getMaxTime());
			to.setMinTime(from.getMinTime());
			to.setPostNum(from.getPostNum());
			to.setTheradId(from.getTheradId());
			to.setTitle(from.getTitle());
			to.setUpdateTime(from.getUpdateTime());
			to.setUserId(from.getUserId());
			to.setForumName(from.getForumName());
			to.setForumModerators(from.getForumModerators());
			return to;
		}
	}
	
	class ToTopForumSubjectTask extends AsyncTask<String, Void, String>{

		/**
		 * position is stored but not read by this task. isTop is the value sent to the server: 0
		 * or 1 in the usual pin and unpin case.
		 */
		private final int position, isTop;
		private final EveryDayJoinSubjectInfoImpl subjectImpl;
		private PacketCollector collector;
		private CProgressDialog dialog;
		
		@Override
		protected void onPreExecute() {	
			dialog = new CProgressDialog(context, collector);
			dialog.show();
			super.onPreExecute();
		}

		public ToTopForumSubjectTask(int position, EveryDayJoinSubjectInfoImpl subjectImpl, int isTop) {			
			this.position = position;
			this.subjectImpl = subjectImpl;
			this.isTop = isTop;			
		}

		@Override
		protected void onPostExecute(String result) {
			// Only shows a success or failure tip. The row's isTop and the list contents are not
			// changed here.
			dialog.dismiss();
			loading_progressbar.setVisibility(View.GONE);
			if(result.equals("success")){

				DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");	
			}else{
				DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");			
			}	
	
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			IForumSubjectProvider subjectProvider = DBHelper.getInstance().getProvider(IForumSubjectProvider.class);
			// The latest update time stored locally for this section's forum is sent with the
			// request, so sectionImpl from the arguments must be present.
			String maxUpdateTime = subjectProvider.getMaxTime(sectionImpl.getForumId());
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());			
			
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				EveryDayJoinSubjectPacket subjectPacket = new EveryDayJoinSubjectPacket();
				// A SET packet carrying one subject entry with the thread id and the requested
				// isTop value.
				subjectPacket.setType(IQ.IqType.SET);
				ForumSubjectsInfo subjectsInfo = new ForumSubjectsInfo();
				subjectsInfo.setMaxTime(maxUpdateTime);
				ForumSubjectInfo subjectInfo = new ForumSubjectInfo();
				subjectInfo.setTheradId(subjectImpl.getTheradId());	
				subjectInfo.setIsTop(isTop);	
				subjectsInfo.addSubjectInfo(subjectInfo);
				subjectPacket.addItem(subjectsInfo);
				
				collector = conn.createPacketCollector(new PacketIDFilter(subjectPacket.getPacketID()));
				IQ response = null;
				try {
					conn.sendPacket(subjectPacket);
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if(collector != null){
						collector.cancel();
					}
				}
				
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					return "success";
				}
			}
			// Returned when not connected, when sending or waiting throws, on timeout, or on an
			// error reply.
			return "fail";
		}		
		
	}
	
	class DeleteForumSubjectTask extends AsyncTask<String, Void, String>{

		private final int position;
		private final EveryDayJoinSubjectInfoImpl subjectImpl;
		private PacketCollector collector;
		private CProgressDialog dialog;
		
		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context, collector);
			dialog.show();
			super.onPreExecute();
		}

		public DeleteForumSubjectTask(int position, EveryDayJoinSubjectInfoImpl subjectImpl) {
			this.position = position;
			this.subjectImpl = subjectImpl;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// On success the row at the adapter index captured at construction is removed and the
			// list is redrawn. On failure only the error tip is shown.
			if(result.equals("success")){
				DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");	
				subjectAdapter.remove(position);
				subjectAdapter.notifyDataSetChanged();
			}else{
				DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");			
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());			
			
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				EveryDayJoinSubjectPacket subjectPacket = new EveryDayJoinSubjectPacket();
				subjectPacket.setType(IQ.IqType.SET);
				ForumSubjectsInfo subjectsInfo = new ForumSubjectsInfo();
				ForumSubjectInfo subjectInfo = new ForumSubjectInfo();
				subjectInfo.setTheradId(subjectImpl.getTheradId());		
				// isDel 1 marks the thread as deleted in the SET request. No other field besides
				// the thread id is sent.
				subjectInfo.setIsDel(1);
				subjectsInfo.addSubjectInfo(subjectInfo);
				subjectPacket.addItem(subjectsInfo);
				
				collector = conn.createPacketCollector(new PacketIDFilter(subjectPacket.getPacketID()));
				IQ response = null;
				try {
					conn.sendPacket(subjectPacket);
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if(collector != null){
						collector.cancel();
					}
				}
				
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					
					// The local copy is deleted only after the server answers without error, so a
					// failed request leaves the local table untouched.
					IEveryDayJoinSubjectProvider subjectProvider = DBHelper.getInstance().getProvider(IEveryDayJoinSubjectProvider.class);
					int[] id = {subjectImpl.getTheradId()};
					subjectProvider.deleteForumSubjects(id);

					return "success";
				}				
			}
			// Same failure cases as the pin task: no connection, exception, timeout or error
			// reply.
			return "fail";
		}
		
	}
}
