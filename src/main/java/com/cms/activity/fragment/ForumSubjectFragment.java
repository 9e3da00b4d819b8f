/*
 * Shows the subjects of one forum section, passed in as the "sectionImpl" argument, in a
 * pull-to-refresh list with swipe menus. Each load first syncs with the server through an XMPP IQ
 * request and then reads one page from the local database. The fields pullType, isLoading and
 * loadingItem are shared by all load triggers: the broadcast receiver, notifications, pull
 * gestures, last-item scrolling and the footer button. Delete, edit and pin actions are offered
 * according to ownership and moderator status, and run as XMPP SET requests on background tasks. A
 * keyword search reads only the local database and turns paging off until the keyword is cleared.
 */
package com.cms.activity.fragment;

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

import com.cms.activity.ForumEditSubjectActivity;
import com.cms.activity.ForumPostsActivity;
import com.cms.activity.R;
import com.cms.activity.utils.LoadingText;
import com.cms.adapter.ForumSubjectAdapter;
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
import com.cms.db.IForumSubjectProvider;
import com.cms.db.INotificationProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.ForumSectionImpl;
import com.cms.db.model.ForumSubjectInfoImpl;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.ForumSubjectProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ForumSubjectPacket;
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

public class ForumSubjectFragment extends NotificationEventForumBaseFragment {

	/**
	 * Broadcast action that makes the receiver reload the list from the newest subject;
	 * ToTopForumSubjectTask sends it after a successful pin change.
	 */
	public static String ACTION_FORUM_SUBJECT_REFRESH = "ACTION_FORUM_SUBJECT_REFRESH";
	private PullToRefreshSwipeMenuListView forum_subject_plv;
	private ProgressBar loading_progressbar;
	private ForumSubjectAdapter subjectAdapter;
	/**
	 * Set before a load by the pull-down, last-item and footer-button triggers and cleared in
	 * LoadForumSubjectTask.onPostExecute; it keeps those triggers from starting overlapping loads.
	 */
	private boolean isLoading;
	private FragmentActivity context;
	private int iUserId;
	/**
	 * Holds only the most recently started load, so onDestroyView and queryForumSubjects can
	 * cancel only that one.
	 */
	private LoadForumSubjectTask loadForumSectionTask;
	/**
	 * Footer row (itemType 1) kept as the last adapter item after each non-empty load; its
	 * loadingState and loadingText drive the footer, and "up" loads rely on it being last.
	 */
	private ForumSubjectInfoImpl loadingItem;
	/**
	 * "down" reloads from the newest subject and "up" appends older ones; a task copies this value
	 * when it is constructed, so it must be set before each new LoadForumSubjectTask.
	 */
	private String pullType = "down";
	private ViewGroup noresultll;
	/**
	 * The local query always asks for page 1 of 10 rows; older pages are reached by moving the
	 * time bound, not the page number.
	 */
	private final int pageSize = 10;
	private final int page = 1;
	private ForumSectionImpl sectionImpl;
	private BroadcastReceiver refreshReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Compared with subject owners and with the section's moderator list to decide which
		// actions are offered.
		iUserId = XmppManager.getInstance().getUserId();
		loadingItem = new ForumSubjectInfoImpl();
		loadingItem.itemType = 1;
		// Throws if the fragment was created without arguments; every later method depends on
		// sectionImpl.
		sectionImpl = (ForumSectionImpl) getArguments().getSerializable(
				"sectionImpl");
		// onAttach runs before onCreate, so context already holds the host activity here.
		subjectAdapter = new ForumSubjectAdapter(context);
		// Registered in onViewCreated and unregistered in onDestroyView; any broadcast it receives
		// forces a full "down" reload with the spinner shown.
		refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				pullType = "down";
				loading_progressbar.setVisibility(View.VISIBLE);
				loadForumSectionTask = new LoadForumSubjectTask();
				loadForumSectionTask.executeOnExecutor(
						ThreadUtils.THREAD_POOL_EXECUTOR, new String[0]);
			}
		};
		
		
		setResponseNotification(new NotificationEventForumBaseFragment.NewNotificationListener(){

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
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_forum_subject,
				container, false);
		forum_subject_plv = (PullToRefreshSwipeMenuListView) view
				.findViewById(R.id.forum_subject_plv);
		forum_subject_plv.getRefreshableView().setMenuCreator(
				getSwipeMenuCreator());

		// Pulling stays disabled until the first load finishes; LoadForumSubjectTask.onPostExecute
		// switches the mode to PULL_FROM_START.
		forum_subject_plv
				.setMode(com.cms.base.widget.pulltorefresh.PullToRefreshBase.Mode.DISABLED);
		forum_subject_plv.setAdapter(subjectAdapter);
		loading_progressbar = (ProgressBar) view
				.findViewById(R.id.loading_progressbar);
		noresultll = (ViewGroup) view.findViewById(R.id.noresult_ll);
		noresultll.setVisibility(View.GONE);
		TextView noResult_tv = (TextView) view.findViewById(R.id.noResult_tv);
		noResult_tv.setText("\u6682\u65e0\u6570\u636e");
		initEvent();
		return view;
	}
	
	/**
	 * Routes a pushed notification by its operate value; reply and post changes reload only when
	 * the subject belongs to this section, thread changes are matched by forum name, and a deleted
	 * forum or group closes the host activity.
	 */
	private void handleNotification(NotificationInfoImpl info)
	{
		String keyword = subjectAdapter.getKeyword();
		
		// notifications are ignored while a keyword search is shown
		if (!Util.isNullOrEmpty(keyword))
			return;
		
		String operation = info.getJsonMessage().getOperate();
		
		if ("Reply".equalsIgnoreCase(operation) || "DelPost".equalsIgnoreCase(operation))
		{
			int nSubjectId = (int) info.getDataId();
			ForumSubjectProviderImpl subjectProvider = (ForumSubjectProviderImpl) DBHelper
					.getInstance().getProvider(IForumSubjectProvider.class);
			
			// The subject is looked up in the local database, so a notification for a subject not
			// stored locally causes no reload.
			ForumSubjectInfoImpl subjectImpl = subjectProvider.getForumSubjectInfoById(nSubjectId);
			if (sectionImpl != null && subjectImpl != null)
			{
				if (sectionImpl.getForumId() == subjectImpl.getForumId())
				{
					pullType = "down";
					loadForumSectionTask = new LoadForumSubjectTask();
					loadForumSectionTask.executeOnExecutor(
							ThreadUtils.THREAD_POOL_EXECUTOR, new String[0]);
				}
			}
		}
		else if ("AddThread".equalsIgnoreCase(operation) || "DeleteThread".equalsIgnoreCase(operation))
		{
			// Thread notifications carry a module name rather than an id, so the section is
			// matched by its forum name.
			if (sectionImpl != null && sectionImpl.getForumName().equals(info.getJsonMessage().moduleName))
			{
				pullType = "down";
				loadForumSectionTask = new LoadForumSubjectTask();
				loadForumSectionTask.executeOnExecutor(
						ThreadUtils.THREAD_POOL_EXECUTOR, new String[0]);
			}
		}
		else if ("DelForum".equalsIgnoreCase(operation))
		{
			if (sectionImpl != null)
			{
				if (sectionImpl.getForumId() == info.getDataId())
				{
					// The section shown here no longer exists on the server, so the whole screen
					// is closed.
					getActivity().finish();
				}
			}

		}
		else if ("DelGroup".equalsIgnoreCase(operation))
		{
			if (sectionImpl != null)
			{
				if (info.getDataId() == sectionImpl.getGroupId())
				{
					getActivity().finish();
				}
			}

		}
	}
	
	/**
	 * Builds each row's swipe menu. Items are added in this order: delete (id 4) for moderators or
	 * the owner, edit (id 3) for the owner only, then pin or unpin for moderators. For example, an
	 * owner who is not a moderator gets delete and edit, while a moderator viewing another user's
	 * subject gets delete and a pin item.
	 */
	private SwipeMenuCreator getSwipeMenuCreator() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public <T> void create(SwipeMenu menu, T adapterItem) {
				ForumSubjectInfoImpl forumSubjectInfoImpl = (ForumSubjectInfoImpl) adapterItem;

				if (isModerator()
						|| forumSubjectInfoImpl.getUserId() == iUserId)
				{
					SwipeMenuItem item3 = new SwipeMenuItem(context);
					// The item id, not its position in the menu, is what onMenuItemClick passes to
					// showOperateDialogs.
					item3.setId(4);
					item3.setBackground(new ColorDrawable(Color
							.parseColor("#F74D3E")));
					item3.setWidth(Util.dp2Pixel(context, 70.0F));
					item3.setIcon(R.drawable.ic_delete);
					menu.addMenuItem(item3);
				}

				if (forumSubjectInfoImpl.getUserId() == iUserId) {
					SwipeMenuItem item = new SwipeMenuItem(context);
					item.setId(3);
					item.setBackground(new ColorDrawable(Color
							.parseColor("#2FCC71")));
					item.setWidth(Util.dp2Pixel(context, 70.0F));
					item.setIcon(R.drawable.edit_selector);
					item.setTitleSize(18);
					menu.addMenuItem(item);
				}

				if (isModerator()) {
					// An isTop of 0 offers pin (id 1); any other value offers unpin (id 2).
					if (forumSubjectInfoImpl.getIsTop() == 0) {
						SwipeMenuItem item = new SwipeMenuItem(context);
						item.setId(1);
						item.setBackground(new ColorDrawable(Color
								.parseColor("#BBBBBB")));
						item.setWidth(Util.dp2Pixel(context, 70.0F));
						item.setTitle("\u7f6e\u9876");
						item.setTitleSize(13);
						item.setTitleColor(Color.WHITE);
						menu.addMenuItem(item);
					} else {
						SwipeMenuItem item = new SwipeMenuItem(context);
						item.setId(2);
						item.setBackground(new ColorDrawable(Color
								.parseColor("#BBBBBB")));
						item.setWidth(Util.dp2Pixel(context, 70.0F));
						item.setTitle("\u53d6\u6d88\u7f6e\u9876");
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
	 * Reads the section's comma-separated moderator ids and skips empty segments; for example,
	 * "3,,7" with user 7 returns true, and a null list returns false. It is evaluated on every
	 * call, so moderators updated by loadRemoteForumSubjects apply to menus built afterwards.
	 */
	private boolean isModerator() {
		boolean moderator = false;
		String forumModerators = sectionImpl.getForumModerators();
		if (forumModerators != null) {
			String[] ms = forumModerators.split(",");
			for (String m : ms) {
				if (!Util.isNullOrEmpty(m)) {
					int uid = Integer.parseInt(m);
					if (uid == iUserId) {
						moderator = true;
						break;
					}
				}
			}
		}

		return moderator;
	}

	@Override
	public void onDestroyView() {
		// Cancels the running load and also calls its onCancelled right away, so its packet
		// collector is cancelled as well.
		if (loadForumSectionTask != null) {
			loadForumSectionTask.cancel(true);
			loadForumSectionTask.onCancelled();
		}
		// unregisterReceiver throws if the receiver is not registered, so failures are only
		// logged.
		try {
			getActivity().unregisterReceiver(refreshReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Both the forum notification action and this fragment's own refresh action lead to a full
		// reload.
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_NOTIFICATION_FORUM");
		filter.addAction(ACTION_FORUM_SUBJECT_REFRESH);
		getActivity().registerReceiver(refreshReceiver, filter);
		// The first load is a "down" load, because pullType starts as "down".
		loadForumSectionTask = new LoadForumSubjectTask();
		loadForumSectionTask.executeOnExecutor(
				ThreadUtils.THREAD_POOL_EXECUTOR, new String[0]);
		super.onViewCreated(view, savedInstanceState);
	}

	private void initEvent() {
		forum_subject_plv.getRefreshableView().setOnMenuItemClickListener(
				new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(final int position,
							SwipeMenu menu, int index) {
						// Swipe menu positions are adapter positions, so unlike the click handlers
						// no header offset is subtracted.
						final ForumSubjectInfoImpl forumSubjectInfoImpl = subjectAdapter
								.getItem(position);
						List<SwipeMenuItem> menuItems = menu.getMenuItems();
						if (menuItems != null) {
							// Menus differ from row to row, so the clicked index is turned into
							// the item's id before dispatch.
							int clickMenuId = menuItems.get(index).getId();
							showOperateDialogs(clickMenuId, position,
									forumSubjectInfoImpl);
						}
						return true;
					}

				});

		forum_subject_plv.getRefreshableView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						// List positions count the pull-to-refresh header, so the adapter index is
						// one less.
						final ForumSubjectInfoImpl forumSubjectInfoImpl = subjectAdapter
								.getItem(position - 1);

						// Builds the same choices as the swipe menu, in the same order, as a
						// single-choice dialog.
						List<DialogUtils.Menu> menus = new ArrayList<>();
						if (isModerator()
								|| forumSubjectInfoImpl.getUserId() == iUserId)
						{
							menus.add(new DialogUtils.Menu(4, "\u5220\u9664"));
						}

						if (forumSubjectInfoImpl.getUserId() == iUserId) {
							menus.add(new DialogUtils.Menu(3, "\u7f16\u8f91"));
						}

						if (isModerator()) {
							if (forumSubjectInfoImpl.getIsTop() == 1) {
								menus.add(new DialogUtils.Menu(2, "\u53d6\u6d88\u7f6e\u9876"));
							} else {
								menus.add(new DialogUtils.Menu(1, "\u7f6e\u9876"));
							}
						}

						// When the user may do nothing with this subject, no dialog is shown, but
						// the long press is still consumed.
						if (menus.size() > 0) {
							DialogSingleChoice
									.getInstance("\u8bf7\u9009\u62e9\u64cd\u4f5c", menus, -1,
											new DialogSingleChoice.OnSubmitClickListener() {
												@Override
												public void onSubmitClick(
														DialogUtils.Menu menu) {
													// list positions include the header, adapter positions don't
													showOperateDialogs(menu.id,
															position - 1,
															forumSubjectInfoImpl);
												}
											})
									.show(getChildFragmentManager(),
											"showdialog");
						}
						return true;
					}

				});

		forum_subject_plv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<SwipeMenuListView> refreshView) {
						String label = DateUtils.formatDateTime(context,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// Only the pull-down checks isLoading; the pull-up handler below neither
						// checks nor sets it.
						if (!isLoading) {
							isLoading = true;
							pullType = "down";
							loadForumSectionTask = new LoadForumSubjectTask();
							loadForumSectionTask.executeOnExecutor(
									ThreadUtils.THREAD_POOL_EXECUTOR, new String[0]);
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<SwipeMenuListView> refreshView) {
						pullType = "up";
						loadForumSectionTask = new LoadForumSubjectTask();
						loadForumSectionTask.executeOnExecutor(
								ThreadUtils.THREAD_POOL_EXECUTOR, new String[0]);
					}
				});

		forum_subject_plv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Subtracts one for the list header, as in the long-click handler.
						ForumSubjectInfoImpl forumSubjectInfoImpl = subjectAdapter
								.getItem(position - 1);
						forumSubjectInfoImpl.setForumModuleTypes(sectionImpl
								.getForumModuleTypes());
						
						// Clears the unread count on the in-memory row before opening the posts
						// screen, so the list redraws without the badge.
						forumSubjectInfoImpl.newTipCount = 0;
						subjectAdapter.notifyDataSetChanged();

						Intent intent = new Intent();
						intent.setClass(context, ForumPostsActivity.class);
						intent.putExtra("subjectImpl", forumSubjectInfoImpl);
						startActivity(intent);
						context.overridePendingTransition(R.anim.in_from_right,
								R.anim.out_of_left_half);
					}

				});
		setProgressBarClickListener();
		setListOnLastItemVisibleListener();
	}

	// menu ids: 1 = set top, 2 = cancel top, 3 = edit, 4 = delete
	private void showOperateDialogs(int clickMenuId, final int position,
			final ForumSubjectInfoImpl subjectImpl) {
		// The confirm text follows the current isTop, and the value sent is -1 to unpin or 1 to
		// pin; for example, isTop 1 sends -1.
		if (clickMenuId == 1 || clickMenuId == 2) {
			DialogTitleWithContent.getInstance("\u63d0\u793a",
					subjectImpl.getIsTop() == 1 ? "\u786e\u5b9a\u8981\u53d6\u6d88\u7f6e\u9876\u5417\uff1f"
							: "\u786e\u5b9a\u8981\u7f6e\u9876\u5417\uff1f",
					new DialogTitleWithContent.OnSubmitClickListener() {
						@Override
						public void onSubmitClick() {
							int top = subjectImpl.getIsTop();
							new ToTopForumSubjectTask(position, subjectImpl,
									top == 1 ? -1 : 1).executeOnExecutor(
									ThreadUtils.DUAL_THREAD_EXECUTOR, new String[0]);
						}
					}).show(getFragmentManager(), "DialogFragmentChat");
		} else if (clickMenuId == 3) {
			// The edit screen receives the section's module types together with the subject.
			subjectImpl.setForumModuleTypes(sectionImpl.getForumModuleTypes());
			Intent i = new Intent();
			i.setClass(context, ForumEditSubjectActivity.class);
			i.putExtra("subjectInfoImpl", subjectImpl);
			startActivity(i);
		} else if (clickMenuId == 4) {
			DialogTitleWithContent.getInstance("\u63d0\u793a",
					"\u786e\u5b9a\u8981\u5220\u9664\u5417\uff1f",
					new DialogTitleWithContent.OnSubmitClickListener() {
						@Override
						public void onSubmitClick() {
							// The adapter position travels with the task so the row can be removed
							// once the server confirms.
							new DeleteForumSubjectTask(position, subjectImpl)
									.executeOnExecutor(
											ThreadUtils.DUAL_THREAD_EXECUTOR,
											new String[0]);
						}
					}).show(getFragmentManager(), "DialogFragmentChat");
		}
	}

	/**
	 * The footer's retry/more button starts an "up" load unless one is already running.
	 */
	private void setProgressBarClickListener() {
		subjectAdapter
				.setLoadingBtnClickListener(new RequestStateAdapter.OnLoadingBtnClickListener() {

					@Override
					public void onLoadingBtnClick() {
						if (!isLoading) {
							isLoading = true;
							pullType = "up";
							loadForumSectionTask = new LoadForumSubjectTask();
							loadForumSectionTask.executeOnExecutor(
									ThreadUtils.THREAD_POOL_EXECUTOR, new String[0]);
						}
					}

				});
	}

	/**
	 * Scrolling to the last row starts an "up" load; queryForumSubjects removes this listener
	 * during a keyword search and reinstalls it when the keyword is cleared.
	 */
	private void setListOnLastItemVisibleListener() {
		forum_subject_plv
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						if (!isLoading) {
							isLoading = true;
							pullType = "up";
							loadForumSectionTask = new LoadForumSubjectTask();
							loadForumSectionTask.executeOnExecutor(
									ThreadUtils.THREAD_POOL_EXECUTOR, new String[0]);
						}
					}
				});
	}

	/**
	 * The keyword stored in the adapter also makes handleNotification ignore notifications. An
	 * empty keyword restores paging and reloads from the server, while a non-empty one runs a
	 * local-only search.
	 */
	public void queryForumSubjects(String keyword) {
		subjectAdapter.setKeyword(keyword);
		loading_progressbar.setVisibility(View.VISIBLE);
		noresultll.setVisibility(View.GONE);
		pullType = "down";

		if (Util.isNullOrEmpty(keyword)) {
			setListOnLastItemVisibleListener();
			loadForumSectionTask = new LoadForumSubjectTask();
			loadForumSectionTask.executeOnExecutor(
					ThreadUtils.THREAD_POOL_EXECUTOR, new String[0]);
		} else {
			if (loadForumSectionTask != null) {
				// Cancelled so a load still running cannot overwrite the search results when it
				// finishes.
				loadForumSectionTask.cancel(true);
			}
			forum_subject_plv.setOnLastItemVisibleListener(null);
			QueryLocalForumSectionTask task = new QueryLocalForumSectionTask(
					keyword);
			task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, new String[0]);
		}
	}

	/**
	 * Fills the list from the local database after syncing with the server. pullType is taken when
	 * the task is created: "down" reloads from the newest subject, and "up" appends the next older
	 * page.
	 */
	class LoadForumSubjectTask extends
			AsyncTask<String, Void, List<ForumSubjectInfoImpl>> {
		private PacketCollector collector;
		/**
		 * Captured when the task is constructed, so a trigger that changes the fragment's pullType
		 * later does not affect this run.
		 */
		private final String pullType = ForumSubjectFragment.this.pullType;
		/**
		 * Number of non-pinned rows in the local page; onPostExecute uses it to choose the footer
		 * text.
		 */
		private int pageCount;

		@Override
		protected void onCancelled() {
			// Cancelling the collector ends a pending wait for the server reply.
			if (collector != null)
				collector.cancel();
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			// For "up" loads the footer switches to its loading state; the contains check keeps it
			// from being added twice.
			if (pullType.equals("up")) {
				loadingItem.loadingState = 0;
				loadingItem.loadingText = LoadingText.getLoadingText(context);

				if (!subjectAdapter.contains(loadingItem))
					subjectAdapter.add(loadingItem);
				subjectAdapter.notifyDataSetChanged();
			}
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<ForumSubjectInfoImpl> result) {
			// Resets the flag before anything else, so the next trigger can start a load even if
			// the rest of this method fails.
			isLoading = false;
			forum_subject_plv.onRefreshComplete();
			loading_progressbar.setVisibility(View.GONE);

			forum_subject_plv
					.setMode(com.cms.base.widget.pulltorefresh.PullToRefreshBase.Mode.PULL_FROM_START);
			// A null result leaves the existing rows in place and shows the failure text on the
			// footer.
			if (result == null) {
				loadingItem.loadingState = -1;
				loadingItem.loadingText = "\u52a0\u8f7d\u5931\u8d25\uff0c\u70b9\u51fb\u91cd\u8bd5";
			} else {
				if (result.size() > 0) {
					if (pullType.equals("down")) {
						// "down" replaces everything, including the old footer; "up" removes the
						// footer so the new rows go before it and it is added back last.
						subjectAdapter.clear();
					} else {
						subjectAdapter.remove(loadingItem);
					}
					// A local page shorter than pageSize means nothing older is stored; for
					// example, 7 rows show the no-more text, while 10 rows show the load-more
					// text. Pinned rows are not counted.
					if (pageCount < 10)
					{
						if (context != null) {
							Resources res = context.getResources();
							if (res != null) {
								loadingItem.loadingText = res
										.getString(R.string.list_nomore);
							}
						}
					} else {
						loadingItem.loadingText = "\u70b9\u51fb\u52a0\u8f7d\u66f4\u591a";
					}
					loadingItem.loadingState = -1;
					subjectAdapter.addAll(result);
					subjectAdapter.add(loadingItem);

				} else {
					// With nothing returned, "down" empties the list completely, so the no-result
					// view appears; "up" keeps the existing footer but changes its text.
					if (pullType.equals("down")) {
						subjectAdapter.clear();
					}

					loadingItem.loadingState = -1;
					loadingItem.loadingText = getActivity().getResources()
							.getString(R.string.list_nomore);
				}
			}

			subjectAdapter.notifyDataSetChanged();
			noresultll.setVisibility(View.GONE);
			// The no-result view appears only when the adapter holds no rows at all, footer
			// included.
			if (subjectAdapter.getCount() <= 0) {
				noresultll.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(result);
		}

		@Override
		protected List<ForumSubjectInfoImpl> doInBackground(String... params) {
			IForumSubjectProvider subjectProvider = DBHelper.getInstance()
					.getProvider(IForumSubjectProvider.class);
			IUserProvider userProvider = DBHelper.getInstance().getProvider(
					IUserProvider.class);
			List<ForumSubjectInfoImpl> list = null;
			String minUpdateTime = null;
			List<ForumSubjectInfoImpl> toptList = null;

			if (pullType.equals("down")) {
				// A "down" load first drops this forum's cached subjects and then reads the newest
				// stored time, so it rebuilds the cache from the server.
				subjectProvider.deleteForumSubjects(sectionImpl.getForumId());
				
				INotificationProvider notifyProvider = DBHelper.getInstance().getProvider(INotificationProvider.class);
				// Clears stored notifications of kind 14 along with the refresh.
				notifyProvider.deleteNotificationAll(14);
				String maxUpdateTime = subjectProvider.getMaxTime(sectionImpl
						.getForumId());
				loadRemoteForumSubjects(maxUpdateTime, null);

				SimpleDateFormat dateFormator = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

				// One day after now, this bound is newer than any current subject, so the local
				// query starts from the newest subject.
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DATE, 1);
				minUpdateTime = dateFormator.format(cal.getTime());

				// Pinned subjects are fetched separately, only on "down" loads, and are later
				// placed ahead of the paged rows, so they appear once at the top.
				toptList = subjectProvider.getAllTopForumSubjects(sectionImpl
						.getForumId());
				if (toptList != null && toptList.size() > 0) {
					for (ForumSubjectInfoImpl si : toptList) {
						UserInfoImpl userInfoImpl = userProvider.getUserById(si
								.getUserId());
						if (userInfoImpl != null) {
							si.setUserName(userInfoImpl.getUserName());
							si.setAvator(userInfoImpl.getAvatar());
							si.setSex(userInfoImpl.getSex());
						}
						si.setForumModerators(sectionImpl.getForumModerators());
					}
				}

			} else {
				// More than one item means at least one real subject besides the footer; for
				// example, with 11 items the subject at index 9 is the oldest shown, and its time
				// becomes the bound for older rows.
				if (subjectAdapter.getCount() > 1) {
					// the last adapter item is the loading item
					minUpdateTime = subjectAdapter
							.getList()
							.get(subjectAdapter.getCount() - 2)
							.getUpdateTime();

					list = getLocalForumSubjectImpls(sectionImpl.getForumId(),
							null, minUpdateTime);
				}

				// When fewer than 10 older rows are stored locally, older subjects are requested
				// from the server, starting from the oldest stored time.
				if (list == null || list.size() <= 0 || list.size() < 10) {
					String tminUpdateTime = subjectProvider
							.getMinTime(sectionImpl.getForumId());
					loadRemoteForumSubjects(null, tminUpdateTime);
				}
			}

			// Queried again after the possible server sync, with the same bound, so newly stored
			// rows are included.
			list = getLocalForumSubjectImpls(sectionImpl.getForumId(), null,
					minUpdateTime);
			pageCount = list != null ? list.size() : 0;
			// Pinned rows come first, followed by the page; for an "up" load toptList is null, so
			// only the page is returned.
			if (toptList != null && list != null) {
				toptList.addAll(list);
			} else {
				toptList = list;
			}
			return toptList;
		}

		private List<ForumSubjectInfoImpl> getLocalForumSubjectImpls(
				int forumId, String maxUpdateTime, String minUpdateTime) {
			IForumSubjectProvider subjectProvider = DBHelper.getInstance()
					.getProvider(IForumSubjectProvider.class);
			List<ForumSubjectInfoImpl> list = null;
			// A forumId above 0 limits the query to that forum; otherwise subjects from all forums
			// are read.
			if (forumId > 0) {
				list = subjectProvider.getAllForumSubjects(forumId,
						maxUpdateTime, minUpdateTime, page, pageSize);
			} else {
				list = subjectProvider.getAllForumSubjects(maxUpdateTime,
						minUpdateTime, page, pageSize);
			}

			IUserProvider userProvider = DBHelper.getInstance().getProvider(
					IUserProvider.class);
			if (list != null && list.size() > 0) {
				for (ForumSubjectInfoImpl si : list) {
					UserInfoImpl userInfoImpl = userProvider.getUserById(si
							.getUserId());

					if (userInfoImpl != null) {
						si.setUserName(userInfoImpl.getUserName());
						si.setAvator(userInfoImpl.getAvatar());
						si.setSex(userInfoImpl.getSex());
						// Unlike the pinned-row loop, moderators are set only when the subject's
						// user is found locally.
						si.setForumModerators(sectionImpl.getForumModerators());
					}
				}
			}
			return list;
		}

		/**
		 * Asks the server for this forum's subjects. A "down" load sends the newest stored time as
		 * the max time, or tomorrow as the min time when none is stored. An "up" load sends the
		 * oldest stored time as the min time. The moderator list is the only value read from the
		 * reply here.
		 */
		private void loadRemoteForumSubjects(String maxUpdateTime,
				String minUpdateTime) {
			XmppManager xm = XmppManager.getInstance();
			XmppManager.XmppParams xparams = new XmppManager.XmppParams();
			// Prepares the connection before checking whether it is connected and authenticated;
			// when it is not, nothing is requested and the caller falls back to local data.
			xm.xmppPreExecute(xparams);

			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				ForumSubjectPacket subjectPacket = new ForumSubjectPacket();
				ForumSubjectsInfo subjectsInfo = new ForumSubjectsInfo();
				subjectsInfo.setForumId(sectionImpl.getForumId());

				if (pullType.equals("down")) {
					if (Util.isNullOrEmpty(maxUpdateTime)) {
						SimpleDateFormat dateFormator = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

						Calendar cal = Calendar.getInstance();
						cal.add(Calendar.DATE, 1);
						subjectsInfo.setMinTime(dateFormator.format(cal
								.getTime()));
					} else {
						subjectsInfo.setMaxTime(maxUpdateTime);
					}
				} else {
					subjectsInfo.setMinTime(minUpdateTime);
				}
				subjectPacket.addItem(subjectsInfo);

				// The collector is created before sending, so the reply, matched by packet id,
				// cannot arrive unobserved.
				collector = conn.createPacketCollector(new PacketIDFilter(
						subjectPacket.getPacketID()));
				IQ response = null;
				try {
					conn.sendPacket(subjectPacket);
					// Blocks for up to Smack's reply timeout; a timeout leaves response null.
					response = (IQ) collector
							.nextResult(SmackConfiguration
									.getPacketReplyTimeout());

					if (response != null && response.getType() != IQ.IqType.ERROR) {
						subjectPacket = (ForumSubjectPacket) response;
						if (subjectPacket.getItemCount() > 0) {
							ForumSubjectsInfo sinfo = subjectPacket
									.getItems().get(0);
							// Updates the shared section, so later isModerator checks and row
							// decoration use the server's moderator list.
							sectionImpl.setForumModerators(sinfo.forummoderators);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The finally block always removes the collector from the connection, whether
					// the request succeeds, fails or times out.
					if (collector != null)
						collector.cancel(); // Stop queuing results
				}

				if (response != null && response.getType() != IQ.IqType.ERROR) {

				}

			}
		}
	}

	/**
	 * Marks one subject as deleted on the server (isDel 1 in a SET request). After a non-error
	 * reply it deletes the local row and removes the adapter row at the given position.
	 */
	class DeleteForumSubjectTask extends AsyncTask<String, Void, String> {
		private final ForumSubjectInfoImpl subjectImpl;
		private final int position;
		private PacketCollector collector;
		private CProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context, collector);
			dialog.show();
			super.onPreExecute();
		}

		public DeleteForumSubjectTask(final int position,
				final ForumSubjectInfoImpl subjectImpl) {
			this.position = position;
			this.subjectImpl = subjectImpl;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// doInBackground returns only "success" or "fail", so result is never null.
			if (result.equals("success")) {
				DialogUtils.showTips(context.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "\u64cd\u4f5c\u6210\u529f");
				subjectAdapter.remove(position);
				subjectAdapter.notifyDataSetChanged();
			} else {
				DialogUtils.showTips(context.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "\u64cd\u4f5c\u5931\u8d25");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			XmppManager xm = XmppManager.getInstance();
			XmppManager.XmppParams xparams = new XmppManager.XmppParams();
			xm.xmppPreExecute(xparams);

			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				ForumSubjectPacket subjectPacket = new ForumSubjectPacket();
				subjectPacket.setType(IQ.IqType.SET);
				ForumSubjectsInfo subjectsInfo = new ForumSubjectsInfo();
				ForumSubjectInfo subjectInfo = new ForumSubjectInfo();
				subjectInfo.setTheradId(subjectImpl.getTheradId());
				subjectInfo.setIsDel(1);
				subjectsInfo.addSubjectInfo(subjectInfo);
				subjectPacket.addItem(subjectsInfo);

				collector = conn.createPacketCollector(new PacketIDFilter(
						subjectPacket.getPacketID()));
				IQ response = null;
				try {
					conn.sendPacket(subjectPacket);
					response = (IQ) collector
							.nextResult(SmackConfiguration
									.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null)
						collector.cancel(); // Stop queuing results
				}

				if (response != null && response.getType() != IQ.IqType.ERROR) {
					IForumSubjectProvider subjectProvider = DBHelper
							.getInstance().getProvider(
									IForumSubjectProvider.class);
					// The local row is removed only after the server accepts the delete.
					int[] id = { subjectImpl.getTheradId() };
					subjectProvider.deleteForumSubjects(id);

					return "success";
				}
			}
			return "fail";
		}
	}

	/**
	 * Sends the new isTop value (1 or -1) for one subject, together with the forum's newest stored
	 * time. On success it updates the in-memory subject and broadcasts a refresh after one second.
	 */
	class ToTopForumSubjectTask extends AsyncTask<String, Void, String> {
		private final ForumSubjectInfoImpl subjectImpl;
		private final int isTop;
		private final int position;
		private PacketCollector collector;
		private CProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context, collector);
			dialog.show();
			super.onPreExecute();
		}

		public ToTopForumSubjectTask(final int position,
				final ForumSubjectInfoImpl subjectImpl, final int isTop) {
			this.position = position;
			this.subjectImpl = subjectImpl;
			this.isTop = isTop;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// Hides the main spinner in case it is visible.
			loading_progressbar.setVisibility(View.GONE);
			if (result.equals("success")) {
				DialogUtils.showTips(context.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "\u64cd\u4f5c\u6210\u529f");

				// After 1000 ms the refresh broadcast reaches this fragment's own receiver, which
				// starts a full "down" reload with the new pin order.
				forum_subject_plv.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(ACTION_FORUM_SUBJECT_REFRESH);
						context.sendBroadcast(intent);
					}
				}, 1000);

			} else {
				DialogUtils.showTips(context.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "\u64cd\u4f5c\u5931\u8d25");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			IForumSubjectProvider subjectProvider = DBHelper.getInstance()
					.getProvider(IForumSubjectProvider.class);
			// Read from the local database before connecting and sent as the request's max time.
			String maxUpdateTime = subjectProvider.getMaxTime(sectionImpl
					.getForumId());

			XmppManager xm = XmppManager.getInstance();
			XmppManager.XmppParams xparams = new XmppManager.XmppParams();
			xm.xmppPreExecute(xparams);

			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				ForumSubjectPacket subjectPacket = new ForumSubjectPacket();
				subjectPacket.setType(IQ.IqType.SET);
				ForumSubjectsInfo subjectsInfo = new ForumSubjectsInfo();
				subjectsInfo.setMaxTime(maxUpdateTime);
				subjectsInfo.setForumId(sectionImpl.getForumId());
				ForumSubjectInfo subjectInfo = new ForumSubjectInfo();
				subjectInfo.setTheradId(subjectImpl.getTheradId());
				subjectInfo.setIsTop(isTop);
				subjectsInfo.addSubjectInfo(subjectInfo);
				subjectPacket.addItem(subjectsInfo);

				collector = conn.createPacketCollector(new PacketIDFilter(
						subjectPacket.getPacketID()));
				IQ response = null;
				try {
					conn.sendPacket(subjectPacket);
					response = (IQ) collector
							.nextResult(SmackConfiguration
									.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null)
						collector.cancel(); // Stop queuing results
				}

				if (response != null && response.getType() != IQ.IqType.ERROR) {
					// Updates the shown subject right away; the reload that follows replaces it
					// with fresh data.
					subjectImpl.setIsTop(isTop);
					return "success";
				}
			}
			return "fail";
		}
	}

	/**
	 * Searches only the locally stored subjects of this section by keyword and shows the results
	 * in place of the list, with no footer and pulling disabled.
	 */
	class QueryLocalForumSectionTask extends
			AsyncTask<String, Void, List<ForumSubjectInfoImpl>> {
		private final String keyword;

		public QueryLocalForumSectionTask(String keyword) {
			this.keyword = keyword;
		}

		@Override
		protected void onPostExecute(List<ForumSubjectInfoImpl> result) {
			loading_progressbar.setVisibility(View.GONE);

			subjectAdapter.clear();
			if (result != null && result.size() > 0) {
				// The search results are set without the footer row, so no paging is offered while
				// searching.
				subjectAdapter.setList(result);
			}
			subjectAdapter.notifyDataSetChanged();
			forum_subject_plv
					.setMode(com.cms.base.widget.pulltorefresh.PullToRefreshBase.Mode.DISABLED);

			noresultll.setVisibility(View.GONE);
			if (subjectAdapter.getCount() <= 0) {
				noresultll.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(result);
		}

		@Override
		protected List<ForumSubjectInfoImpl> doInBackground(String... params) {
			IForumSubjectProvider subjectProvider = DBHelper.getInstance()
					.getProvider(IForumSubjectProvider.class);
			List<ForumSubjectInfoImpl> list = subjectProvider
					.queryForumSubjects(sectionImpl.getForumId(), keyword);

			IUserProvider userProvider = DBHelper.getInstance().getProvider(
					IUserProvider.class);
			if (list != null && list.size() > 0) {
				for (ForumSubjectInfoImpl si : list) {
					UserInfoImpl userInfoImpl = userProvider.getUserById(si
							.getUserId());
					if (userInfoImpl != null) {
						si.setUserName(userInfoImpl.getUserName());
						si.setAvator(userInfoImpl.getAvatar());
						si.setSex(userInfoImpl.getSex());
					}
					// Moderators are set on every result, whether or not its user is found
					// locally.
					si.setForumModerators(sectionImpl.getForumModerators());
				}
			}
			return list;
		}
	}
}
