/*
 * Shows the subjects of one forum section (the sectionImpl passed in the fragment arguments) in a
 * pull-to-refresh swipe-menu list. It fetches new or older subjects over XMPP and then pages them
 * out of the local store. Every load goes through LoadForumSubjectTask, which copies the shared
 * pullType when it is built: "down" reloads from the newest and replaces the rows, while "up"
 * appends the next page after the last shown row. Loads are started by view creation, pull
 * gestures, the trailing loading row, reaching the list end, the ACTION_FORUM_SUBJECT_REFRESH
 * broadcast and matching push notifications. Swipe and long-press menus share the operation ids 1
 * pin, 2 unpin, 3 edit and 4 delete, and all of them run through showOperateDialogs.
 */
package com.cms.activity.corporate_club_versign.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.activity.CorpBaoXiuEditSubjectActivity;
import com.cms.activity.corporate_club_versign.activity.CorpBaoXiuPostsActivity;
import com.cms.activity.corporate_club_versign.activity.CorpBaoXiuSectionSubjectActivity;
import com.cms.activity.corporate_club_versign.adapter.CorpBaoXiuSubjectAdapter;
import com.cms.activity.fragment.NotificationEventForumBaseFragment;
import com.cms.activity.utils.LoadingText;
import com.cms.adapter.RequestStateAdapter;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.PullToRefreshSwipeMenuListView;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.swipemenulistview.SwipeMenu;
import com.cms.base.widget.swipemenulistview.SwipeMenuCreator;
import com.cms.base.widget.swipemenulistview.SwipeMenuItem;
import com.cms.base.widget.swipemenulistview.SwipeMenuListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.CorpBaoXiuSectionImpl;
import com.cms.db.model.CorpBaoXiuSubjectInfoImpl;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.CorpBaoXiuSubjectProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorpBaoXiuSubjectPacket;
import com.cms.xmpp.packet.model.ForumSubjectInfo;
import com.cms.xmpp.packet.model.ForumSubjectsInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class CorpBaoXiuSubjectFragment extends NotificationEventForumBaseFragment{

	
	/**
	 * Built in onCreate and registered while the view exists; each broadcast shows the spinner and
	 * starts a fresh "down" load.
	 */
	private BroadcastReceiver refreshReceiver;
	private PullToRefreshSwipeMenuListView forum_subject_plv;
	private CorpBaoXiuSectionImpl sectionImpl;
	private CorpBaoXiuSubjectAdapter subjectAdapter;
	private FragmentActivity context;
	/**
	 * Either "down" or "up". A LoadForumSubjectTask copies it when it is constructed, so it must
	 * be assigned before each new task is created.
	 */
	private String pullType = "down";
	/**
	 * Rows per local page; also the threshold that decides whether the loading row offers more or
	 * says there is no more.
	 */
	private final int pageSize = 10;
	/**
	 * Stays 1 because the next page is chosen by the minUpdateTime anchor, not by page number.
	 */
	private final int page = 1;
	private ProgressBar loading_progressbar;
	private LoadForumSubjectTask loadForumSectionTask;
	private int iUserId;
	/**
	 * Sentinel row (itemType 1) kept at the end of the list to show loading, retry or no-more
	 * text. The same instance is reused so that contains and remove can find it.
	 */
	private CorpBaoXiuSubjectInfoImpl loadingItem;
	/**
	 * Only the pull-down, loading-row and last-item paths check and set this flag;
	 * LoadForumSubjectTask.onPostExecute clears it.
	 */
	private boolean isLoading;
	/**
	 * Set to true when a remote subject reply carries at least one item, and no shown code resets
	 * it. After each load it decides whether the host activity shows its add button.
	 */
	private boolean isCanEditAddSubject;
	private ViewGroup noresultll;
	
	public static String ACTION_FORUM_SUBJECT_REFRESH = "ACTION_FORUM_SUBJECT_REFRESH";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Cached user id used by the author and moderator checks in both menus.
		this.iUserId = XmppManager.getInstance().getUserId();
		loadingItem = new CorpBaoXiuSubjectInfoImpl();
		loadingItem.itemType = 1;
		// The arguments must carry "sectionImpl"; the menus, moderator check and every task
		// dereference it.
		sectionImpl = (CorpBaoXiuSectionImpl)this.getArguments()
													.getSerializable("sectionImpl");
		// context is already set here because onAttach runs before onCreate.
		subjectAdapter = new CorpBaoXiuSubjectAdapter(context);
		
		refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				pullType = "down";
				loading_progressbar.setVisibility(View.VISIBLE);
				loadForumSectionTask = new LoadForumSubjectTask();
				loadForumSectionTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
			}
		};
		
		// Routes incoming push notifications to handleNotification.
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
		this.context = (FragmentActivity) activity;
		super.onAttach(activity);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_forum_subject, container, false);
		forum_subject_plv = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.forum_subject_plv);
		forum_subject_plv.getRefreshableView().setMenuCreator(getSwipeMenuCreator());
		// Pulling stays off until the first load completes and onPostExecute switches to
		// PULL_FROM_START.
		forum_subject_plv.setMode(PullToRefreshBase.Mode.DISABLED);
		forum_subject_plv.setAdapter(subjectAdapter);
		
		loading_progressbar = (ProgressBar)view.findViewById(R.id.loading_progressbar);
		noresultll = (ViewGroup)view.findViewById(R.id.noresult_ll);	
		noresultll.setVisibility(View.GONE);
		TextView noResult_tv = (TextView)view.findViewById(R.id.noResult_tv);
		// The empty-state view is hidden until a load or search ends with no rows.
		noResult_tv.setText("暂无数据");
		
		initEvent();
		
		return view;
	}
	
	/**
	 * Dispatches on the notification's operate string, ignoring case. A reply or post deletion
	 * reloads only if the affected subject, looked up locally by data id, belongs to this section.
	 * A thread added or deleted is matched by section name against moduleName. Deleting this forum
	 * or its group closes the host activity, and other operations are ignored.
	 */
	private void handleNotification(NotificationInfoImpl info) {
		String operation = info.getJsonMessage().getOperate();
		if ("Reply".equalsIgnoreCase(operation) || "DelPost".equalsIgnoreCase(operation)) {
			// The data id is narrowed to int for the provider lookup; the DelForum and DelGroup
			// branches compare the long value directly.
			int dataId = (int) info.getDataId();
			CorpBaoXiuSubjectProviderImpl p = new CorpBaoXiuSubjectProviderImpl();
			CorpBaoXiuSubjectInfoImpl forumInfo = p.getForumSubjectInfoById(dataId);
			
			if (this.sectionImpl != null && forumInfo != null && this.sectionImpl.getForumId() == forumInfo.getForumId()) {
				pullType = "down";
				loadForumSectionTask = new LoadForumSubjectTask();
				loadForumSectionTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
			}
		}
		else if ("AddThread".equalsIgnoreCase(operation) || "DeleteThread".equalsIgnoreCase(operation)) {
			if (this.sectionImpl != null && this.sectionImpl.getForumName().equals(info.getJsonMessage().moduleName)) {
				pullType = "down";
				loadForumSectionTask = new LoadForumSubjectTask();
				loadForumSectionTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
			}
		}
		else if ("DelForum".equalsIgnoreCase(operation)) {
			if (this.sectionImpl != null && this.sectionImpl.getForumId() == info.getDataId()) {
				//关闭此页面
				this.getActivity().finish();
			}
			
		}
		else if ("DelGroup".equalsIgnoreCase(operation)) {
			if (this.sectionImpl != null && info.getDataId() == this.sectionImpl.getGroupId()) {
				//关闭此页面
				this.getActivity().finish();
			}
			
		}
	}
	
	/**
	 * Builds each row's swipe menu in the order delete, edit, then pin or unpin. For example, a
	 * moderator viewing their own unpinned subject gets ids 4, 3 and 1, while a non-moderator
	 * viewing someone else's subject gets an empty menu.
	 */
	private SwipeMenuCreator getSwipeMenuCreator() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			
			@SuppressWarnings("unchecked")
			@Override
			public <T> void create(SwipeMenu menu, T adapterItem) {
				// Every adapter item is treated as a CorpBaoXiuSubjectInfoImpl.
				CorpBaoXiuSubjectInfoImpl info = (CorpBaoXiuSubjectInfoImpl) adapterItem;
				
				// Moderators may delete any subject; other users may delete only their own.
				if (isModerator() || info.getUserId() == iUserId) {
					SwipeMenuItem deleteItem = new SwipeMenuItem(context);
					deleteItem.setId(4);
					deleteItem.setBackground(new ColorDrawable(Color.parseColor("#F74D3E")));
					deleteItem.setWidth(Util.dp2Pixel(context, 70));
					deleteItem.setIcon(R.drawable.ic_delete);
					menu.addMenuItem(deleteItem);
				}
				if (info.getUserId() == iUserId) {
					// create "edit" item
					SwipeMenuItem editItem = new SwipeMenuItem(context);
					editItem.setId(3);
					editItem.setBackground(new ColorDrawable(Color.parseColor("#2FCC71")));
					editItem.setWidth(Util.dp2Pixel(context, 70));
					editItem.setIcon(R.drawable.edit_selector);
					editItem.setTitleSize(18);
					menu.addMenuItem(editItem);
				}
				
				if (isModerator()) {
					// An isTop of 0 offers pinning (id 1); any other value offers unpinning (id
					// 2).
					if (info.getIsTop() == 0) {
						SwipeMenuItem item = new SwipeMenuItem(context);
						item.setId(1);
						item.setBackground(new ColorDrawable(Color.parseColor("#BBBBBB")));
						item.setWidth(Util.dp2Pixel(context, 70));
						item.setTitle("置顶");
						item.setTitleSize(13);
						item.setTitleColor(Color.WHITE);
						menu.addMenuItem(item);
					}
					else {
						SwipeMenuItem item = new SwipeMenuItem(context);
						item.setId(2);
						item.setBackground(new ColorDrawable(Color.parseColor("#BBBBBB")));
						item.setWidth(Util.dp2Pixel(context, 70));
						item.setTitle("取消置顶");
						item.setTitleSize(13);
						item.setTitleColor(Color.WHITE);
						menu.addMenuItem(item);
					}
					
				}
				
			}
		};
		
		return creator;
	}
	
	/**
	 * Splits the section's comma-separated moderator ids and skips empty pieces. For example,
	 * "12,,34" with iUserId 34 returns true. A null list returns false, and a non-numeric piece
	 * makes parseInt throw NumberFormatException.
	 */
	private boolean isModerator() {
		String moderators = sectionImpl.getForumModerators();
		if (moderators != null) {
			String[] ms = moderators.split(",");
			for (String m : ms) {
				if (!Util.isNullOrEmpty(m)) {
					int uid = Integer.parseInt(m);
					if (uid == iUserId) {
						return true;
					}
				}
			}
		}	
		return false;
	}
	
	@Override
	public void onDestroyView() {
		// Both the cancel request and the direct onCancelled call are made, so the task's reply
		// collector is cancelled now rather than only after the background work returns.
		if (loadForumSectionTask != null) {
			loadForumSectionTask.cancel(true);
			loadForumSectionTask.onCancelled();
		}
		
		// The receiver is registered in onViewCreated and unregistered here. unregisterReceiver throws
		// if the receiver is no longer registered, and the catch keeps teardown going.
		try {
			getActivity().unregisterReceiver(refreshReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroyView();
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Registers the refresh receiver, then starts the first load with the default "down"
		// pullType.
		getActivity().registerReceiver(refreshReceiver, new IntentFilter(ACTION_FORUM_SUBJECT_REFRESH));
		loadForumSectionTask = new LoadForumSubjectTask();
		loadForumSectionTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		super.onViewCreated(view, savedInstanceState);
	}
	
	
	/**
	 * Wires the swipe menu, long-press menu, pull gestures, row taps, loading-row taps and
	 * end-of-list paging.
	 */
	private void initEvent() {
		forum_subject_plv.getRefreshableView().setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				CorpBaoXiuSubjectInfoImpl subjectImpl = subjectAdapter.getItem(position);
				List<SwipeMenuItem> menuItems = menu.getMenuItems();
				if(menuItems!=null){
					// The tapped item's id (1 to 4) chosen by the menu creator decides the
					// operation.
					int clickMenuId = menuItems.get(index).getId();
					showOperateDialogs(clickMenuId, position,subjectImpl);
				}
				return true;
			}
		});
		
		forum_subject_plv.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final CorpBaoXiuSubjectInfoImpl subjectImpl = subjectAdapter.getItem(position-1);
				
				// Offers the same options and ids as the swipe menu; when no option applies, no
				// dialog is shown.
				List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
				if (isModerator() || subjectImpl.getUserId() == iUserId) {
					menus.add(new DialogUtils.Menu(4, "删除"));
				}
				if (subjectImpl.getUserId() == iUserId) {
					menus.add(new DialogUtils.Menu(3, "编辑"));
				}
				if (isModerator()) {
					if (subjectImpl.getIsTop() == 1) {
						menus.add(new DialogUtils.Menu(2, "取消置顶"));
					}
					else {
						menus.add(new DialogUtils.Menu(1, "置顶"));
					}
				}
				
				if (menus.size() > 0) {
					DialogSingleChoice.getInstance("请选择操作", menus, -1, new DialogSingleChoice.OnSubmitClickListener() {
						
						@Override
						public void onSubmitClick(DialogUtils.Menu menu) {
							showOperateDialogs(menu.id, position, subjectImpl);
						}
						
					}).show(getChildFragmentManager(), "showdialog");
				}
				
				return true;
			}
			
		});
		
		forum_subject_plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<SwipeMenuListView> refreshView) {
				// Stamps the pull header with the current date and time before refreshing.
				String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
			            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		        if (!isLoading) {
		        	isLoading = true;
		        	pullType = "down";
		        	loadForumSectionTask = new LoadForumSubjectTask();
		        	loadForumSectionTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		        }
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<SwipeMenuListView> refreshView) {
				// This path neither checks nor sets isLoading.
				pullType = "up";
				loadForumSectionTask = new LoadForumSubjectTask();
				loadForumSectionTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
			}
			
		});
		
		
		forum_subject_plv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the posts screen for the tapped subject, passing the subject itself as the
				// extra.
				CorpBaoXiuSubjectInfoImpl subjectImpl = subjectAdapter.getItem(position-1);
				Intent intent = new Intent();
				intent.setClass(context, CorpBaoXiuPostsActivity.class);
				intent.putExtra("subjectImpl", subjectImpl);
				startActivity(intent);
				context.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
		});
		
		setProgressBarClickListener();
		setListOnLastItemVisibleListener();
	}
	
	/**
	 * Ids 1 and 2 both confirm and then run ToTopForumSubjectTask with the target state taken from
	 * the current flag: getIsTop 1 sends -1, and anything else sends 1. Id 3 opens the editor
	 * without a confirmation. Id 4 confirms and then deletes. Other ids do nothing.
	 */
	private void showOperateDialogs(int clickMenuId, final int position, final CorpBaoXiuSubjectInfoImpl subjectImpl) {
		if(clickMenuId ==1 || clickMenuId ==2){
			String msg = "确定要置顶该主题吗？";
			if (subjectImpl.getIsTop() == 1) {
				msg = "确定要取消置顶吗？";
			}
			
			DialogTitleWithContent.getInstance("提示", msg, new DialogTitleWithContent.OnSubmitClickListener() {
				
				@Override
				public void onSubmitClick() {
					int top = subjectImpl.getIsTop();
					new ToTopForumSubjectTask(position, subjectImpl, top == 1 ? -1 : 1).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}).show(getFragmentManager(), "DialogFragmentChat");
		}
		else if(clickMenuId ==3){
			Intent i = new Intent();
			i.setClass(context, CorpBaoXiuEditSubjectActivity.class);
			i.putExtra("subjectInfoImpl", subjectImpl);
			startActivity(i);
		}
		else if (clickMenuId ==4 ) {
			DialogTitleWithContent.getInstance("提示", "确定要删除吗？", new DialogTitleWithContent.OnSubmitClickListener() {
				
				@Override
				public void onSubmitClick() {
					new DeleteForumSubjectTask(position, subjectImpl).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}).show(getFragmentManager(), "DialogFragmentChat");
		}
	}
	
	private void setProgressBarClickListener() {
		// Tapping the loading row, for example after "加载失败，点击重试", loads the next page unless a
		// guarded load is already running.
		subjectAdapter.setLoadingBtnClickListener(new RequestStateAdapter.OnLoadingBtnClickListener() {
			
			@Override
			public void onLoadingBtnClick() {
				if (!isLoading) {
					isLoading = true;
					pullType = "up";
					loadForumSectionTask = new LoadForumSubjectTask();
					loadForumSectionTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
				}
			}
		});
	}
	
	private void setListOnLastItemVisibleListener() {
		// Reaching the last row pages automatically. queryForumSubjects detaches this listener
		// during a keyword search and re-attaches it when the keyword is cleared.
		forum_subject_plv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				if (!isLoading) {
					isLoading = true;
					pullType = "up";
					loadForumSectionTask = new LoadForumSubjectTask();
					loadForumSectionTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
				}
			}
			
		});
	}
	
	/**
	 * Public search entry. An empty or null keyword restores end-of-list paging and reloads from
	 * the newest. Any other keyword cancels a running load, turns off automatic paging and runs a
	 * local-only query.
	 */
	public void queryForumSubjects(String keyword) {
		subjectAdapter.setKeyword(keyword);
		loading_progressbar.setVisibility(View.VISIBLE);
		noresultll.setVisibility(View.GONE);
		
		pullType = "down";
		if (Util.isNullOrEmpty(keyword)) {
			setListOnLastItemVisibleListener();
			loadForumSectionTask = new LoadForumSubjectTask();
			loadForumSectionTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		}
		else {
			if (loadForumSectionTask != null) {
				loadForumSectionTask.cancel(true);
			}
			forum_subject_plv.setOnLastItemVisibleListener(null);
			new QueryLocalForumSectionTask(keyword).executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		}
	}
	
	
	/**
	 * Sends a SET IQ with the thread id, the target isTop (1 or -1) and the section's newest
	 * cached update time. On a non-error reply it updates the in-memory subject. On success it
	 * shows a tip and, one second later, broadcasts ACTION_FORUM_SUBJECT_REFRESH, which this
	 * fragment's receiver turns into a "down" reload.
	 */
	class ToTopForumSubjectTask extends AsyncTask<String, Void, String> {
		private PacketCollector collector;
		private CProgressDialog dialog;
		private final int position;
		private final CorpBaoXiuSubjectInfoImpl subjectImpl;
		private final int isTop;

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context, collector);
			dialog.show();
			super.onPreExecute();
		}
		
		public ToTopForumSubjectTask(int position, CorpBaoXiuSubjectInfoImpl subjectImpl, int isTop) {
			this.position = position;
			this.subjectImpl = subjectImpl;
			this.isTop = isTop;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			
			loading_progressbar.setVisibility(View.GONE);
			
			if (result.equals("success")) {
				DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");
				forum_subject_plv.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Intent intent = new Intent(ACTION_FORUM_SUBJECT_REFRESH);
						context.sendBroadcast(intent);
					}
				}, 1000);
			}
			else {
				DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			
			
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			CorpBaoXiuSubjectProviderImpl subjectProvider = new CorpBaoXiuSubjectProviderImpl();
			// The newest update time among locally stored subjects of this section, sent as
			// maxTime.
			String maxUpdateTime = subjectProvider.getMaxTime(sectionImpl.getForumId());
			
			XmppManager xm = XmppManager.getInstance();
			XmppManager.XmppParams xp = new XmppManager.XmppParams();
			// Prepares the XMPP connection before the authenticated and connected checks below.
			xm.xmppPreExecute(xp);
			
			boolean isSuccess = false;
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				CorpBaoXiuSubjectPacket subjectPacket = new CorpBaoXiuSubjectPacket();
				subjectPacket.setType(IQ.IqType.SET);
				
				ForumSubjectsInfo subjectsInfo = new ForumSubjectsInfo();
				subjectsInfo.setMaxTime(maxUpdateTime);
				
				ForumSubjectInfo subjectInfo = new ForumSubjectInfo();
				subjectInfo.setTheradId(subjectImpl.getTheradId());
				subjectInfo.setIsTop(isTop);
				subjectsInfo.addSubjectInfo(subjectInfo);
				subjectPacket.addItem(subjectsInfo);
				
				// The collector is created before sending so that the reply, matched by packet id,
				// cannot arrive unobserved.
				collector = conn.createPacketCollector(new PacketIDFilter(subjectPacket.getPacketID()));
				IQ response = null;
				try {
					conn.sendPacket(subjectPacket);
					// Waits up to Smack's configured reply timeout. A timeout leaves response
					// null, and an exception leaves it null as well, so both produce "fail".
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
				if (response != null) {
					if (response.getType() != IQ.IqType.ERROR) {
						isSuccess = true;
						// Only the in-memory subject gets the new flag here.
						subjectImpl.setIsTop(isTop);
					}
				}
			}
			if (isSuccess) {
				return "success";
			}
			return "fail";
		}
		
	}
	
	/**
	 * Sends a SET IQ marking the thread with isDel 1. On a non-error reply it deletes the subject
	 * from the local store and then drops the row from the adapter on the UI thread.
	 */
	class DeleteForumSubjectTask extends AsyncTask<String, Void, String> {
		private PacketCollector collector;
		private CProgressDialog dialog;
		private final int position;
		private final CorpBaoXiuSubjectInfoImpl subjectImpl;

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context, collector);
			dialog.show();
			super.onPreExecute();
		}
		
		public DeleteForumSubjectTask(int position, CorpBaoXiuSubjectInfoImpl subjectImpl) {
			this.position = position;
			this.subjectImpl = subjectImpl;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (result.equals("success")) {
				DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");
				// On success the deleted subject's row is removed from the adapter.
				subjectAdapter.remove(subjectImpl);
				subjectAdapter.notifyDataSetChanged();
			}
			else {
				DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			XmppManager xm = XmppManager.getInstance();
			XmppManager.XmppParams xp = new XmppManager.XmppParams();
			xm.xmppPreExecute(xp);
			
			boolean isSuccess = false;
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				CorpBaoXiuSubjectPacket subjectPacket = new CorpBaoXiuSubjectPacket();
				subjectPacket.setType(IQ.IqType.SET);
				
				ForumSubjectsInfo subjectsInfo = new ForumSubjectsInfo();
				
				ForumSubjectInfo subjectInfo = new ForumSubjectInfo();
				subjectInfo.setTheradId(subjectImpl.getTheradId());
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
					if (collector != null) {
						collector.cancel();
					}
				}
				if (response != null) {
					if (response.getType() != IQ.IqType.ERROR) {
						isSuccess = true;
						
						CorpBaoXiuSubjectProviderImpl subjectProvider = new CorpBaoXiuSubjectProviderImpl();
						// The provider takes an array of thread ids; here it holds just this
						// subject's id.
						int[] id = {subjectImpl.getTheradId()};
						subjectProvider.deleteForumSubjects(id);
					}
				}
			}
			if (isSuccess) {
				return "success";
			}
			return "fail";
		}
		
	}
	
	/**
	 * Runs the keyword search against locally stored subjects of this section only, and sends no
	 * network request.
	 */
	class QueryLocalForumSectionTask extends AsyncTask<String, Void, List<CorpBaoXiuSubjectInfoImpl>> {
		private final String keyword;
		
		public QueryLocalForumSectionTask(String keyword) {
			this.keyword = keyword;
		}

		@Override
		protected void onPostExecute(List<CorpBaoXiuSubjectInfoImpl> result) {
			loading_progressbar.setVisibility(View.GONE);
			
			// The results replace every row, including the loading row, so a search list has no
			// trailing loading item.
			subjectAdapter.clear();
			
			if (result != null && result.size() > 0) {
				subjectAdapter.setList(result);
			}
			subjectAdapter.notifyDataSetChanged();
			// Pulling is turned off while search results are shown; clearing the keyword reloads
			// and re-enables it.
			forum_subject_plv.setMode(PullToRefreshBase.Mode.DISABLED);
			noresultll.setVisibility(View.GONE);
			if(subjectAdapter.getCount()<=0)
				noresultll.setVisibility(View.VISIBLE);
					
			
			super.onPostExecute(result);
		}

		@Override
		protected List<CorpBaoXiuSubjectInfoImpl> doInBackground(String... params) {
			CorpBaoXiuSubjectProviderImpl subjectProvider = new CorpBaoXiuSubjectProviderImpl();
			List<CorpBaoXiuSubjectInfoImpl> list = subjectProvider.queryForumSubjects(sectionImpl.getForumId(), keyword);
			
			IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
			if (list != null && list.size() > 0) {
				// Fills in each subject's author name, avatar and sex from the local user table,
				// and attaches the section's moderator list.
				for (CorpBaoXiuSubjectInfoImpl si : list) {
					UserInfoImpl userInfoImpl = userProvider.getUserById(si.getUserId());
					si.setUserName(userInfoImpl.getUserName());
					si.setAvator(userInfoImpl.getAvatar());
					si.setSex(userInfoImpl.getSex());
					si.setForumModerators(sectionImpl.getForumModerators());
				}
			}
			
			return list;
		}
		
	}

	/**
	 * Loads one batch of subjects for the section. doInBackground first asks the server for newer
	 * or older subjects, then reads a page from the local store. onPostExecute merges the page
	 * into the adapter according to the copied pullType.
	 */
	class LoadForumSubjectTask extends AsyncTask<String, Void, List<CorpBaoXiuSubjectInfoImpl>> {
		private PacketCollector collector;
		/**
		 * This snapshot shadows the outer field in every method of the task, so changing the outer
		 * field afterwards does not affect a running task.
		 */
		private final String pullType = CorpBaoXiuSubjectFragment.this.pullType;
		/**
		 * Size of the local page only, not counting pinned subjects; onPostExecute compares it
		 * with pageSize.
		 */
		private int pageCount;

		@Override
		protected void onCancelled() {
			// Releases the reply collector if one was created.
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			// For paging, the sentinel row is put into its loading state at the end of the list.
			// It is added only once even when several loads start in a row.
			if (pullType.equals("up")) {
				loadingItem.loadingState = 0;
				loadingItem.loadingText = LoadingText.getLoadingText(context);
				if (!subjectAdapter.contains(loadingItem)) {
					subjectAdapter.add(loadingItem);
				}
				subjectAdapter.notifyDataSetChanged();
			}
			
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(List<CorpBaoXiuSubjectInfoImpl> result) {
			
			// Example: a "down" load returning 2 pinned and 10 page rows clears the adapter, then
			// adds 12 rows plus the loading row. That row reads "点击加载更多" because pageCount 10 is
			// not below 10; with 7 page rows it would read the no-more string. A null result keeps
			// the rows and sets the retry text.
			isLoading = false;
			forum_subject_plv.onRefreshComplete();
			loading_progressbar.setVisibility(View.GONE);
			// Enables pull-to-refresh once any load finishes; it starts DISABLED in onCreateView.
			forum_subject_plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			
			// The host activity's add button follows isCanEditAddSubject after every load.
			if (getActivity() instanceof CorpBaoXiuSectionSubjectActivity) {
				((CorpBaoXiuSectionSubjectActivity)getActivity()).setHeaderAddButtonVisiable(isCanEditAddSubject);
			}
			
			if (result == null) {
				loadingItem.loadingState = -1;
				loadingItem.loadingText = "加载失败，点击重试";
			}
			else {
				if (result.size() > 0) {
					if (pullType.equals("down")) {
						subjectAdapter.clear();
					}
					else {
						// When paging, the old sentinel row is removed first so that it can be
						// re-added after the new rows.
						subjectAdapter.remove(loadingItem);
					}
					// A short page means the local store ran out, so the sentinel announces there
					// is nothing more.
					if (pageCount < pageSize) {
						if (context != null) {
							Resources res = context.getResources();
							if (res != null ) {
								loadingItem.loadingText = res.getString(R.string.list_nomore);
							}
						}
					}
					else {
						loadingItem.loadingText = "点击加载更多";
					}
					loadingItem.loadingState = -1;
					subjectAdapter.addAll(result);
					subjectAdapter.add(loadingItem);
				}
				else {
					// An empty "down" result clears the list, while an empty "up" result keeps the
					// rows and shows the no-more text.
					if (pullType.equals("down")) {
						subjectAdapter.clear();
					}
					loadingItem.loadingState = -1;
					loadingItem.loadingText = getActivity().getResources().getString(R.string.list_nomore);
				}
			}
			
			subjectAdapter.notifyDataSetChanged();
			noresultll.setVisibility(View.GONE);
			if(subjectAdapter.getCount()<=0)
				noresultll.setVisibility(View.VISIBLE);
			
			super.onPostExecute(result);
		}
		
		@Override
		protected List<CorpBaoXiuSubjectInfoImpl> doInBackground(
				String... params) {
			CorpBaoXiuSubjectProviderImpl subjectProvider = new CorpBaoXiuSubjectProviderImpl();
			IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
			List<CorpBaoXiuSubjectInfoImpl> list = null;
			List<CorpBaoXiuSubjectInfoImpl> topList = null;
			
			String maxUpdateTime = null, minUpdateTime = null;
			// On "down": fetch subjects newer than the newest cached time, read the first local
			// page bounded by tomorrow, and fetch all pinned subjects to prepend. On "up": anchor
			// at the update time of the last real row, read the following page, and ask the server
			// for older subjects if that page is short.
			if (pullType.equals("down")) {
				maxUpdateTime = subjectProvider.getMaxTime(sectionImpl.getForumId());
				loadRemoteForumSubjects(maxUpdateTime, null);
				
				// Upper bound for the local query: one day ahead, so every cached subject is included
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DAY_OF_MONTH, 1);
				minUpdateTime = format.format(cal.getTime());
				
				// Pinned subjects are fetched separately and get the same author and moderator
				// details as page rows.
				topList = subjectProvider.getAllTopForumSubjects(sectionImpl.getForumId());
				if (topList != null && topList.size() > 0) {
					for (CorpBaoXiuSubjectInfoImpl si : topList) {
						UserInfoImpl userInfoImpl = userProvider.getUserById(si.getUserId());
						si.setUserName(userInfoImpl.getUserName());
						si.setAvator(userInfoImpl.getAvatar());
						si.setSex(userInfoImpl.getSex());
						si.setForumModerators(sectionImpl.getForumModerators());
					}
				}
			}
			else {
				// A count above 1 means at least one subject plus the trailing sentinel. With 11
				// items, index 9 is the last subject and its update time becomes the anchor.
				if (subjectAdapter.getCount() > 1) {
					minUpdateTime = subjectAdapter.getList().get(subjectAdapter.getCount()-2).getUpdateTime();
					
					list = getLocalForumSubjectImpls(sectionImpl.getForumId(), null, minUpdateTime);
				}
				
				// A missing or short local page triggers a remote fetch of subjects older than the
				// oldest cached one.
				if (list == null || list.size() <= 0 || list.size() < pageSize) {
					String tminUpdateTime = subjectProvider.getMinTime(sectionImpl.getForumId());
					loadRemoteForumSubjects(null, tminUpdateTime);
				}
			}
			// The local page is read again so that it includes anything the remote fetch added.
			// For "up" with no subjects shown, minUpdateTime is still null here.
			list = getLocalForumSubjectImpls(sectionImpl.getForumId(), null, minUpdateTime);
			pageCount = list != null ? list.size() : 0;
			
			// Pinned subjects come first, followed by the page. If the page query returns null,
			// the whole result is null even when pinned subjects were found, and onPostExecute
			// shows the retry text.
			if (topList != null && list != null) {
				topList.addAll(list);
			}
			else {
				topList = list;
			}
			
			return topList;
		}
		
		/**
		 * A positive sectionId limits the query to that section; otherwise all sections are
		 * searched. Either way it reads page 1 of pageSize rows within the time bounds, then
		 * attaches author details and moderators.
		 */
		private List<CorpBaoXiuSubjectInfoImpl> getLocalForumSubjectImpls(int sectionId, String maxUpdateTime, String minUpdateTime) {
			CorpBaoXiuSubjectProviderImpl subjectProvider = new CorpBaoXiuSubjectProviderImpl();
			
			List<CorpBaoXiuSubjectInfoImpl> list = null;
			if (sectionId > 0) {
				list = subjectProvider.getAllForumSubjects(sectionId, maxUpdateTime, minUpdateTime, page, pageSize);
			}
			else {
				list = subjectProvider.getAllForumSubjects(maxUpdateTime, minUpdateTime, page, pageSize);
			}
			
			IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
			
			if (list != null && list.size() > 0) {
				for (CorpBaoXiuSubjectInfoImpl si : list) {
					UserInfoImpl userInfoImpl = userProvider.getUserById(si.getUserId());
					si.setUserName(userInfoImpl.getUserName());
					si.setAvator(userInfoImpl.getAvatar());
					si.setSex(userInfoImpl.getSex());
					si.setForumModerators(sectionImpl.getForumModerators());
				}
			}
			
			return list;
		}
		
		/**
		 * Sends a subject query IQ for the section, bounded by time. A "down" load sends maxTime,
		 * or sends the current time as minTime when nothing is cached; an "up" load sends the
		 * given minTime. A non-error reply with at least one item sets isCanEditAddSubject, and
		 * nothing is returned to the caller.
		 */
		private void loadRemoteForumSubjects(String maxUpdateTime, String minUpdateTime) {
			XmppManager xm = XmppManager.getInstance();
			XmppManager.XmppParams xp = new XmppManager.XmppParams();
			xm.xmppPreExecute(xp);
			
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				CorpBaoXiuSubjectPacket subjectPacket = new CorpBaoXiuSubjectPacket();
				ForumSubjectsInfo subjectsInfo = new ForumSubjectsInfo();
				subjectsInfo.setForumId(sectionImpl.getForumId());
				if (pullType.equals("down")) {
					if (Util.isNullOrEmpty(maxUpdateTime)) {
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
						subjectsInfo.setMinTime(format.format(Calendar.getInstance().getTime()));
					}
					else {
						subjectsInfo.setMaxTime(maxUpdateTime);
					}
				}
				else {
					subjectsInfo.setMinTime(minUpdateTime);
				}
				subjectPacket.addItem(subjectsInfo);
				// The collector is stored in the task field so that onCancelled can cancel it
				// while the wait is in progress.
				collector = conn.createPacketCollector(new PacketIDFilter(subjectPacket.getPacketID()));
				IQ response = null;
				try {
					conn.sendPacket(subjectPacket);
					// Waits up to Smack's reply timeout. A timeout yields null, and any exception
					// is logged and ignored, so the caller simply goes on to read the local store.
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
					if (response != null) {
						if (response.getType() != IQ.IqType.ERROR) {
							subjectPacket = (CorpBaoXiuSubjectPacket) response;
							if (subjectPacket.getItemCount() > 0) {
								subjectsInfo = subjectPacket.getItems().get(0);
								isCanEditAddSubject = true;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
				if (response != null) {
					if (response.getType() != IQ.IqType.ERROR) {
					}
				}
			}
		}
		
	}
	
}
