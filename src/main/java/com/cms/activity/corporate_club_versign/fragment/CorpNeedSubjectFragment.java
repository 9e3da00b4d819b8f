/*
 * Shows the subjects of one forum section (the `sectionImpl` argument) as a list. It reads pages
 * from the local subject store and first syncs that store with the server through XMPP IQ packets.
 * `LoadForumSubjectTask` does the loading; the `pullType` value it copies at construction picks a
 * refresh from the newest end ("down", pinned subjects first) or the next older page ("up").
 * Keyword searches run only against the local store through `QueryLocalForumSectionTask`. Swipe
 * menus and long-press dialogs pass action ids to `showOperateDialogs`, which starts the delete
 * task, the edit screen or the pin task. A successful pin change broadcasts
 * `ACTION_FORUM_SUBJECT_REFRESH` to reload the list.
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
import com.cms.activity.corporate_club_versign.activity.CorpNeedEditSubjectActivity;
import com.cms.activity.corporate_club_versign.activity.CorpNeedPostsActivity;
import com.cms.activity.corporate_club_versign.activity.CorpNeedSectionSubjectActivity;
import com.cms.activity.corporate_club_versign.adapter.CorpNeedSubjectAdapter;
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
import com.cms.db.model.CorpNeedSectionImpl;
import com.cms.db.model.CorpNeedSubjectInfoImpl;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.CorpNeedSubjectProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorpNeedSubjectPacket;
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

public class CorpNeedSubjectFragment extends NotificationEventForumBaseFragment {
	/**
	 * Action the receiver registered in onViewCreated listens for; ToTopForumSubjectTask
	 * broadcasts it one second after a pin change succeeds, which reloads the list from the newest
	 * end.
	 */
	public static String ACTION_FORUM_SUBJECT_REFRESH = "ACTION_FORUM_SUBJECT_REFRESH";
	private PullToRefreshSwipeMenuListView forum_subject_plv;
	private FragmentActivity context;
	private int iUserId;
	/**
	 * One footer row (itemType 1) reused across every load; each load rewrites its loadingState (0
	 * while loading, -1 when idle) and loadingText, and it is re-appended after the results.
	 */
	private CorpNeedSubjectInfoImpl loadingItem;
	/**
	 * "down" reloads from the newest subject, "up" fetches the next older page; each
	 * LoadForumSubjectTask copies this value when constructed, so it must be set before the task
	 * is created.
	 */
	private String pullType = "down";
	private final int pageSize = 10;
	/**
	 * Local queries always ask for page 1 of pageSize rows; paging moves by an update-time bound,
	 * not by page number.
	 */
	private final int page = 1;
	private LoadForumSubjectTask loadForumSectionTask;
	private BroadcastReceiver refreshReceiver;
	private CorpNeedSubjectAdapter subjectAdapter;
	private CorpNeedSectionImpl sectionImpl;
	private ProgressBar loading_progressbar;
	private ViewGroup noresultll;
	/**
	 * Set by LoadForumSubjectTask from the isadmin flag of the server reply; it enables the delete
	 * and pin swipe items and the host's header add button.
	 */
	private boolean isCanEditAddSubject;
	/**
	 * Set before most load triggers start a task and cleared in
	 * LoadForumSubjectTask.onPostExecute; a guarded trigger that finds it true does nothing. The
	 * first load, the refresh broadcast and pull-up start a task without consulting it.
	 */
	private boolean isLoading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Current user id, compared against subject owners and the section's moderator list to
		// decide which actions are offered.
		iUserId = XmppManager.getInstance().getUserId();
		loadingItem = new CorpNeedSubjectInfoImpl();
		loadingItem.itemType = 1;
		// The section to show must be passed in the arguments under "sectionImpl"; the forum id,
		// name, group id and moderators read elsewhere all come from it.
		sectionImpl = (CorpNeedSectionImpl) getArguments().getSerializable(
				"sectionImpl");
		// context is already set here because onAttach runs before onCreate.
		subjectAdapter = new CorpNeedSubjectAdapter(context);
		refreshReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
			
				// A broadcast always reloads from the newest end and shows the progress bar while
				// the task runs.
				pullType = "down";
				loading_progressbar.setVisibility(View.VISIBLE);
				loadForumSectionTask = new LoadForumSubjectTask();
				loadForumSectionTask
						.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);

			}
		};
		setResponseNotification(new NotificationEventForumBaseFragment.NewNotificationListener() {

			@Override
			public void onNewNotification(NotificationInfoImpl info) {
				handleNotification(info);
			}
		}, true);
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onAttach(Activity activity) {
		// The host must be a FragmentActivity, otherwise this cast throws ClassCastException.
		context= (FragmentActivity) activity;
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_forum_subject,
				container, false);
		forum_subject_plv = (PullToRefreshSwipeMenuListView) view
				.findViewById(R.id.forum_subject_plv);

		// The creator builds each row's swipe menu from that row's own subject, so the items
		// differ per row.
		forum_subject_plv.getRefreshableView().setMenuCreator(
				getSwipeMenuCreator());

		// Pulling stays off until the first load ends; LoadForumSubjectTask then switches to
		// PULL_FROM_START and a keyword search switches it off again.
		forum_subject_plv.setMode(PullToRefreshBase.Mode.DISABLED);

		forum_subject_plv.setAdapter(subjectAdapter);
		
		

		loading_progressbar = (ProgressBar) view
				.findViewById(R.id.loading_progressbar);
		// Hidden until a load or search leaves the adapter empty.
		noresultll = (ViewGroup) view.findViewById(R.id.noresult_ll);
		noresultll.setVisibility(View.GONE);
		TextView noResult_tv = (TextView) view.findViewById(R.id.noResult_tv);
		noResult_tv.setText("暂无数据");

		// Listeners are attached only after the list view is found, because they refer to it and
		// to the adapter.
		initEvent();
		return view;
	}

	/**
	 * Compares the notification operation case-insensitively. Reply/DelPost look the data id up as
	 * a cached subject and reload if it belongs to this forum; AddThread/DeleteThread match by
	 * forum name; DelForum/DelGroup close the host when the id equals this forum's or group's id.
	 */
	private void handleNotification(NotificationInfoImpl info) {
		String operation = info.getJsonMessage().getOperate();
		if ("Reply".equalsIgnoreCase(operation)
				|| "DelPost".equalsIgnoreCase(operation)) {
			// The data id is narrowed to int before the subject lookup.
			int dataId = (int) info.getDataId();
			CorpNeedSubjectProviderImpl p = new CorpNeedSubjectProviderImpl();
			CorpNeedSubjectInfoImpl forumInfo = p.getForumSubjectInfoById(dataId);
			// A subject missing from the local store gives a null forumInfo, so no reload happens.
			if (sectionImpl != null && forumInfo != null)
				if (sectionImpl.getForumId() == forumInfo.getForumId() && !isLoading) {
					isLoading = true;
					pullType = "down";
					loadForumSectionTask = new LoadForumSubjectTask();
					loadForumSectionTask
							.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
				}

		} else if ("AddThread".equalsIgnoreCase(operation)
				|| "DeleteThread".equalsIgnoreCase(operation)) {
			// This match is by name with case-sensitive equals against the message's moduleName;
			// it needs getForumName() to be non-null.
			if (sectionImpl != null
					&& sectionImpl.getForumName().equals(
							info.getJsonMessage().moduleName) && !isLoading) {
				isLoading = true;
				pullType = "down";
				loadForumSectionTask = new LoadForumSubjectTask();
				loadForumSectionTask
						.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
			}
		} else if ("DelForum".equalsIgnoreCase(operation)) {
			if (sectionImpl != null
					&& sectionImpl.getForumId() == info.getDataId())
				getActivity().finish();
		} else if ("DelGroup".equalsIgnoreCase(operation)) {
			if (sectionImpl != null && info.getDataId() == sectionImpl.getGroupId())
				getActivity().finish();
		}
	}

	/**
	 * Item ids are shared with showOperateDialogs and the long-press menu: 1 pin, 2 unpin, 3 edit,
	 * 4 delete. Items are added in the order delete, edit, pin. Example: the author, being neither
	 * admin nor moderator, gets delete and edit only.
	 */
	private SwipeMenuCreator getSwipeMenuCreator() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public <T> void create(SwipeMenu menu, T parent) {
				CorpNeedSubjectInfoImpl info = (CorpNeedSubjectInfoImpl) parent;
				if (isCanEditAddSubject||isModerator()||info.getUserId() == iUserId) {
					SwipeMenuItem deleteItem = new SwipeMenuItem(context);
					deleteItem.setId(4);
					deleteItem.setBackground(new ColorDrawable(Color
							.parseColor("#F74D3E")));
					deleteItem.setWidth(Util.dp2Pixel(context, 70));
					deleteItem.setIcon(R.drawable.ic_delete);
					menu.addMenuItem(deleteItem);
				}
				if (info.getUserId() == iUserId) {
					SwipeMenuItem editItem = new SwipeMenuItem(context);

					editItem.setId(3);
					editItem.setBackground(new ColorDrawable(Color
							.parseColor("#2FCC71")));
					editItem.setWidth(Util.dp2Pixel(context, 70));
					editItem.setIcon(R.drawable.edit_selector);
					editItem.setTitleSize(18);
					menu.addMenuItem(editItem);
				}
				if (isCanEditAddSubject||isModerator()) {
					// An isTop of 0 offers pin (id 1); any other value offers unpin (id 2).
					if (info.getIsTop() == 0) {
						SwipeMenuItem topItem = new SwipeMenuItem(context);
						topItem.setId(1);
						topItem.setBackground(new ColorDrawable(Color
								.parseColor("#BBBBBB")));
						topItem.setWidth(Util.dp2Pixel(context, 70));
						topItem.setTitle("置顶");
						topItem.setTitleSize(13);
						topItem.setTitleColor(Color.WHITE);
						menu.addMenuItem(topItem);
					} else {
						SwipeMenuItem topItem = new SwipeMenuItem(context);
						topItem.setId(2);
						topItem.setBackground(new ColorDrawable(Color
								.parseColor("#BBBBBB")));
						topItem.setWidth(Util.dp2Pixel(context, 70));
						topItem.setTitle("取消置顶");
						topItem.setTitleSize(13);
						topItem.setTitleColor(Color.WHITE);
						menu.addMenuItem(topItem);
					}
				}

			};
		};
		return creator;
	}

	/**
	 * Moderators are a comma-separated list of user ids. Empty segments are skipped, e.g. "5,,12"
	 * matches user 12. A null list gives false, and a non-numeric segment makes parseInt throw
	 * NumberFormatException.
	 */
	private boolean isModerator() {
		boolean result=false;
		String moderators=sectionImpl.getForumModerators();
		if(moderators!=null){
			String[] ms=moderators.split(",");
			for(String m:ms){
				if(!Util.isNullOrEmpty(m)){
					int uid=Integer.parseInt(m);
					if(uid == iUserId)
					 return true;
				}
					
			}
		}
		return result;
	}
	
	@Override
	public void onDestroyView() {
		// Calling onCancelled directly cancels the packet collector at once, ending a wait that
		// cancel(true) alone would leave to finish before the callback runs.
		if (loadForumSectionTask != null){
			loadForumSectionTask.cancel(true);
			loadForumSectionTask.onCancelled();
		}
		// unregisterReceiver throws if the receiver is not registered, so the failure is caught
		// rather than crashing teardown.
		try {
			getActivity().unregisterReceiver(refreshReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Registered here and unregistered in onDestroyView, so a view rebuilt from the back
		// stack gets it again.
		getActivity().registerReceiver(refreshReceiver,
				new IntentFilter(ACTION_FORUM_SUBJECT_REFRESH));
		// The first load runs with the default pullType "down".
		loadForumSectionTask = new LoadForumSubjectTask();
		loadForumSectionTask
				.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		super.onViewCreated(view, savedInstanceState);
	}

	

	private void initEvent() {
		forum_subject_plv.getRefreshableView().setOnMenuItemClickListener(
				new SwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(final int position,
							SwipeMenu menu, int index) {
						// The swipe listener uses its position directly as the adapter index,
						// while the AdapterView listeners below subtract one.
						final CorpNeedSubjectInfoImpl subjectImpl = subjectAdapter
								.getItem(position);
						List<SwipeMenuItem> menuItems = menu.getMenuItems();
						if (menuItems != null) {
							// The action comes from the tapped item's id, not its index, so the
							// order items are created in does not change behaviour.
							SwipeMenuItem item = menuItems.get(index);
							int clickMenuId = item.getId();
							showOperateDialogs(clickMenuId, position,
									subjectImpl);
						}

						return true;
					}

				});
		forum_subject_plv.getRefreshableView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						// Subtracting one maps the list row to the adapter index.
						final CorpNeedSubjectInfoImpl subjectImpl = subjectAdapter
								.getItem(position - 1);

						List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
						// Unlike the swipe menu, these entries do not consult isCanEditAddSubject:
						// delete needs moderator or author, edit needs author, pin or unpin needs
						// moderator.
						if(isModerator()||subjectImpl.getUserId() == iUserId)
						menus.add(new DialogUtils.Menu(4, "删除"));
						if (subjectImpl.getUserId() == iUserId)
							menus.add(new DialogUtils.Menu(3, "编辑"));
						if(isModerator()){
						if (subjectImpl.getIsTop() == 1)
							menus.add(new DialogUtils.Menu(2, "取消置顶"));
						else
							menus.add(new DialogUtils.Menu(1, "置顶"));
						}
						// No dialog appears when no entry applies, e.g. a non-moderator
						// long-pressing someone else's subject.
						if (menus.size() > 0)
							DialogSingleChoice
									.getInstance(
											"请选择操作",
											menus,
											-1,
											new DialogSingleChoice.OnSubmitClickListener() {

												@Override
												public void onSubmitClick(
														DialogUtils.Menu menu) {
													// The adjusted index is passed on so a delete
													// removes the matching adapter row.
													showOperateDialogs(
															menu.id, position - 1,
															subjectImpl);
												}
											})
									.show(getChildFragmentManager(),
											"showdialog");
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

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Pull-down loads only when no guarded load is running.
						if (!isLoading) {
							isLoading = true;
							pullType = "down";
							loadForumSectionTask = new LoadForumSubjectTask();
							loadForumSectionTask
							.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<SwipeMenuListView> refreshView) {
						// pullType is set before the task is created because the task copies it in
						// its field initializer.
						pullType = "up";
						loadForumSectionTask = new LoadForumSubjectTask();
						loadForumSectionTask
						.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
					}

				});
		

		forum_subject_plv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the posts of the tapped subject, again with the position shifted by one.
				CorpNeedSubjectInfoImpl subjectImpl = subjectAdapter
						.getItem(position - 1);
				Intent intent = new Intent();
				intent.setClass(context, CorpNeedPostsActivity.class);
				intent.putExtra("subjectImpl", subjectImpl);
				startActivity(intent);
				context.overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);
			}

		});
		setProgressBarClickListener();
		setListOnLastItemVisibleListener();
	}

	/**
	 * Dispatches a menu id. Ids 1 and 2 share one confirmation, and the value sent comes from the
	 * subject's current flag, not the id: isTop 1 sends -1 (unpin), anything else sends 1 (pin).
	 * Id 3 opens the editor and id 4 asks before deleting.
	 */
	private void showOperateDialogs(final int clickMenuId, final int position,
			final CorpNeedSubjectInfoImpl subjectImpl) {

		switch (clickMenuId) {
		case 1:
		case 2: {
			DialogTitleWithContent
					.getInstance(
							"提示",
							subjectImpl.getIsTop() == 1 ? "确定要取消置顶吗？" : "确定要置顶该主题吗？",
							new DialogTitleWithContent.OnSubmitClickListener() {

								@Override
								public void onSubmitClick() {

									int top = subjectImpl.getIsTop();
									new ToTopForumSubjectTask(position,
											subjectImpl, top == 1 ? -1 : 1)
											.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);

								}
							}).show(getFragmentManager(), "DialogFragmentChat");
		}

		break;
		case 3: {
			Intent i = new Intent();
			i.setClass(context, CorpNeedEditSubjectActivity.class);
			i.putExtra("subjectInfoImpl", subjectImpl);
			startActivity(i);

		}

		break;

		case 4: {
			DialogTitleWithContent
					.getInstance(
							"提示",
							"确定要删除吗？",
							new DialogTitleWithContent.OnSubmitClickListener() {

								@Override
								public void onSubmitClick() {
									new DeleteForumSubjectTask(position,
											subjectImpl)
											.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);

								}
							}).show(getFragmentManager(), "DialogFragmentChat");
		}

		break;
		}
	}

	/**
	 * Tapping the footer row loads the next older page when no guarded load is running.
	 */
	private void setProgressBarClickListener() {
		subjectAdapter.setLoadingBtnClickListener(new RequestStateAdapter.OnLoadingBtnClickListener() {

			@Override
			public void onLoadingBtnClick() {
				if (!isLoading) {
					isLoading = true;
					pullType = "up";
					loadForumSectionTask = new LoadForumSubjectTask();
					loadForumSectionTask
					.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
				}
			}
		});
	}

	/**
	 * Reaching the last row loads the next older page; queryForumSubjects detaches this listener
	 * during a keyword search and reattaches it when the keyword is cleared.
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
							loadForumSectionTask
							.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
						}
					}
				});
	}

	/**
	 * Stores the keyword on the adapter. An empty or null keyword restores remote-backed loading
	 * from the newest end. Any other keyword cancels the current load and searches the local store
	 * only.
	 */
	public void queryForumSubjects(String keyword) {
		subjectAdapter.setKeyword(keyword);
		loading_progressbar.setVisibility(View.VISIBLE);
		noresultll.setVisibility(View.GONE);
		pullType = "down";
		if (Util.isNullOrEmpty(keyword)) {
			setListOnLastItemVisibleListener();
			loadForumSectionTask = new LoadForumSubjectTask();
			loadForumSectionTask
					.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		} else {
			// cancel(true) keeps a running load's onPostExecute from running, so it cannot replace
			// the search results.
			if (loadForumSectionTask != null)
				loadForumSectionTask.cancel(true);
			forum_subject_plv.setOnLastItemVisibleListener(null);
			new QueryLocalForumSectionTask(keyword)
					.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Searches this forum's cached subjects by keyword and fills in each result's user name,
	 * avatar, sex and the section's moderators. onPostExecute replaces the adapter contents with
	 * no footer row and leaves pulling disabled.
	 */
	class QueryLocalForumSectionTask extends
			AsyncTask<String, Void, List<CorpNeedSubjectInfoImpl>> {
		private final String keyword;

		public QueryLocalForumSectionTask(String keyword) {
			this.keyword = keyword;
		}

		@Override
		protected void onPostExecute(List<CorpNeedSubjectInfoImpl> result) {
			loading_progressbar.setVisibility(View.GONE);
			subjectAdapter.clear();
			if (result != null)
				if (result.size() > 0)
					subjectAdapter.setList(result);
			subjectAdapter.notifyDataSetChanged();
			forum_subject_plv.setMode(PullToRefreshBase.Mode.DISABLED);
			noresultll.setVisibility(View.GONE);
			// The empty panel is shown only when the search leaves the adapter with no rows.
			if (subjectAdapter.getCount() <= 0)
				noresultll.setVisibility(View.VISIBLE);
			super.onPostExecute(result);
		}

		@Override
		protected List<CorpNeedSubjectInfoImpl> doInBackground(String... params) {
			CorpNeedSubjectProviderImpl subjectProvider = new CorpNeedSubjectProviderImpl();
			List<CorpNeedSubjectInfoImpl> list = subjectProvider
					.queryForumSubjects(sectionImpl.getForumId(), keyword);

			IUserProvider userProvider = DBHelper.getInstance().getProvider(
					IUserProvider.class);
			if (list != null && list.size() > 0) {
				for (CorpNeedSubjectInfoImpl si : list) {
					UserInfoImpl userInfoImpl = userProvider.getUserById(si
							.getUserId());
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
	 * In "down" mode it asks the server for subjects newer than the newest cached one, then
	 * returns all pinned subjects followed by the first local page. In "up" mode it reads the page
	 * older than the last shown subject; if that page has fewer than pageSize rows, it asks the
	 * server for older subjects and reads again.
	 */
	class LoadForumSubjectTask extends
			AsyncTask<String, Void, List<CorpNeedSubjectInfoImpl>> {
		private PacketCollector collector;
		/**
		 * Snapshot taken at construction; later changes to the fragment field do not affect this
		 * task.
		 */
		private final String pullType = CorpNeedSubjectFragment.this.pullType;
		/**
		 * Row count of the last local page without pinned subjects; onPostExecute compares it with
		 * pageSize to choose the footer text.
		 */
		private int pageCount;

		@Override
		protected void onCancelled() {
			if (collector != null)
				collector.cancel();
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			// For "up" the footer is shown in its loading state, added only if it is not already
			// in the list.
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
		protected void onPostExecute(List<CorpNeedSubjectInfoImpl> result) {
			// Clearing the flag and re-enabling pull-from-start lets the next refresh or page load
			// start.
			isLoading = false;
			forum_subject_plv.onRefreshComplete();
			loading_progressbar.setVisibility(View.GONE);
			forum_subject_plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			// The host's add button follows the isadmin flag from the last server reply.
			if (getActivity() instanceof CorpNeedSectionSubjectActivity)
				((CorpNeedSectionSubjectActivity) getActivity())
						.setHeaderAddButtonVisiable(isCanEditAddSubject);
			// A null result leaves the rows as they were and turns the footer into a tap-to-retry
			// row.
			if (result == null) {
				loadingItem.loadingState = -1;
				loadingItem.loadingText = "加载失败，点击重试";
			} else {
				// "down" replaces the rows; "up" removes the footer, appends the new page after
				// the existing rows, then re-adds the footer last.
				if (result.size() > 0) {
					if (pullType.equals("down"))
						subjectAdapter.clear();
					else
						subjectAdapter.remove(loadingItem);
					// A short page means nothing older is left. Example: 7 rows with pageSize 10
					// shows "no more". Pinned subjects are not counted.
					if (pageCount < pageSize){
						if (context != null) {
							Resources res = context.getResources();
							if (res != null) {
								loadingItem.loadingText = res
										.getString(R.string.list_nomore);

							}
						}
					}
					else
						loadingItem.loadingText = "点击加载更多";
					loadingItem.loadingState = -1;
					subjectAdapter.addAll(result);
					subjectAdapter.add(loadingItem);
				} else {
					// An empty result clears the rows only for "down"; for "up" the existing rows
					// stay and the footer text says there is nothing more.
					if (pullType.equals("down"))
						subjectAdapter.clear();
					loadingItem.loadingState = -1;
					loadingItem.loadingText = getActivity().getResources()
							.getString(R.string.list_nomore);
				}
			}
			subjectAdapter.notifyDataSetChanged();
			noresultll.setVisibility(View.GONE);
			if (subjectAdapter.getCount() <= 0)
				noresultll.setVisibility(View.VISIBLE);
			super.onPostExecute(result);
		}

		@Override
		protected List<CorpNeedSubjectInfoImpl> doInBackground(String... params) {
			
			CorpNeedSubjectProviderImpl subjectProvider = new CorpNeedSubjectProviderImpl();
			IUserProvider userProvider = DBHelper.getInstance().getProvider(
					IUserProvider.class);
			List<CorpNeedSubjectInfoImpl> list=null,topList=null;

			String minUpdateTime = null;
			if (pullType.equals("down")) {
				// The newest cached update time is sent so the server returns only subjects
				// changed after it.
				String maxUpdateTime = subjectProvider.getMaxTime(sectionImpl
						.getForumId());
				
				loadRemoteForumSubjects(maxUpdateTime, null);
				SimpleDateFormat fomart = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				// One day past now, later than any cached update time stamped by now, serves as
				// the starting bound for the first page.
				Calendar c = Calendar.getInstance();
				c.add(Calendar.DATE, 1);
				minUpdateTime = fomart.format(c.getTime());
				// Pinned subjects are read separately and enriched the same way; they go in front
				// of the page and are not counted in pageCount.
				topList = subjectProvider
						.getAllTopForumSubjects(sectionImpl.getForumId());
				if (topList != null && topList.size() > 0) {
					for (CorpNeedSubjectInfoImpl si : topList) {
						UserInfoImpl userInfoImpl = userProvider.getUserById(si
								.getUserId());
						si.setUserName(userInfoImpl.getUserName());
						si.setAvator(userInfoImpl.getAvatar());
						si.setSex(userInfoImpl.getSex());
						si.setForumModerators(sectionImpl.getForumModerators());
					}

				}
			}
			else{
				  // The last adapter item is the footer added in onPreExecute, so getCount()-2 is
				  // the last subject. Example: 10 subjects plus the footer give 11 items, and
				  // index 9 is read.
				  if(subjectAdapter.getCount()>1){
					  minUpdateTime=subjectAdapter
								.getList().get(subjectAdapter.getCount()-2).getUpdateTime();
					  list= getLocalForumSubjectImpls(sectionImpl.getForumId(), null,
								minUpdateTime);
				  }
				  // Not enough cached subjects: fetch older ones from the server
				  if ((list==null||list.size() <= 0)||(list!=null&&list.size() < pageSize)) {
					  // The oldest cached update time asks the server for subjects older than
					  // anything stored.
					  String tminUpdateTime= subjectProvider.getMinTime(sectionImpl.getForumId());
					  
					  loadRemoteForumSubjects(null, tminUpdateTime);
				  }
			}
			// Reads again after any server fetch so that rows stored by the sync are included; in
			// "down" mode this is the only local page read.
			list= getLocalForumSubjectImpls(sectionImpl.getForumId(),	null,minUpdateTime);
			pageCount = list != null ? list.size() : 0;
			// Pinned rows come first; when either list is null the local page alone (possibly
			// null) is returned.
			if(topList!=null&&list!=null)
				topList.addAll(list);
			else
				topList=list;
			return topList;
		}

		/**
		 * A forum id above zero queries that forum, otherwise all forums. It always reads page 1
		 * of pageSize rows below the given bounds and fills in each row's user fields and
		 * moderators.
		 */
		private List<CorpNeedSubjectInfoImpl> getLocalForumSubjectImpls(
				int sectionId, String maxUpdateTime,String minUpdateTime) {
			CorpNeedSubjectProviderImpl subjectProvider = new CorpNeedSubjectProviderImpl();
			List<CorpNeedSubjectInfoImpl> list;
			if (sectionId > 0)
				list = subjectProvider.getAllForumSubjects(sectionId,
						maxUpdateTime,minUpdateTime, page, pageSize);
			else
				list = subjectProvider.getAllForumSubjects(maxUpdateTime,minUpdateTime,
						page, pageSize);
			IUserProvider userProvider = DBHelper.getInstance().getProvider(
					IUserProvider.class);
			if (list != null && list.size() > 0) {
				for (CorpNeedSubjectInfoImpl si : list) {
					UserInfoImpl userInfoImpl = userProvider.getUserById(si
							.getUserId());
					si.setUserName(userInfoImpl.getUserName());
					si.setAvator(userInfoImpl.getAvatar());
					si.setSex(userInfoImpl.getSex());
					si.setForumModerators(sectionImpl.getForumModerators());
				}

			}
			return list;
		}

		/**
		 * Sends one IQ with the forum id and a time bound. In "down" mode it sends the cached max
		 * time, or now as min time when the cache is empty; in "up" mode it sends the oldest
		 * cached time. It waits for the reply up to Smack's reply timeout, and from the reply
		 * keeps only the isadmin flag.
		 */
		private void loadRemoteForumSubjects(String maxUpdateTime,
				String minUpdateTime) {
			
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			// Without an authenticated, connected session nothing is sent, and the caller goes on
			// to read only the cache.
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				CorpNeedSubjectPacket subjectPacket = new CorpNeedSubjectPacket();
				ForumSubjectsInfo subjectsInfo = new ForumSubjectsInfo();
				subjectsInfo.setForumId(sectionImpl.getForumId());
				if (pullType.equals("down")) {
					if (Util.isNullOrEmpty(maxUpdateTime)) {
						SimpleDateFormat fomart = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
						subjectsInfo.setMinTime(fomart.format(Calendar
								.getInstance().getTime()));
					} else
						subjectsInfo.setMaxTime(maxUpdateTime);
				} else {
					subjectsInfo.setMinTime(minUpdateTime);
				}
				subjectPacket.addItem(subjectsInfo);

				// The collector is created before sending so a fast reply is not missed, and it is
				// kept in a field so onCancelled can stop the wait.
				collector = conn.createPacketCollector(new PacketIDFilter(
						subjectPacket.getPacketID()));
				IQ response = null;
				try {
					conn.sendPacket(subjectPacket);
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
					if (response != null) {
						if (response.getType() != IQ.IqType.ERROR) {
							subjectPacket = (CorpNeedSubjectPacket) response;

							if (subjectPacket.getItemCount() > 0) {

								subjectsInfo = subjectPacket.getItems().get(0);
								isCanEditAddSubject=(subjectsInfo
										.getIsadmin() == 1 ? true : false);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Cancelling the collector on every path removes it from the connection.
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

	/**
	 * Asks the server to delete one subject (isDel 1 for its thread id). Only a non-error reply
	 * removes it from the local store and returns "success", after which onPostExecute removes the
	 * adapter row at position.
	 */
	class DeleteForumSubjectTask extends AsyncTask<String, Void, String> {
		private final int position;
		private final CorpNeedSubjectInfoImpl subjectImpl;
		private PacketCollector collector;
		private CProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context, collector);
			dialog.show();
			super.onPreExecute();
		}

		public DeleteForumSubjectTask(int position,
				CorpNeedSubjectInfoImpl subjectImpl) {
			this.position = position;
			this.subjectImpl = subjectImpl;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (result.equals("success")) {
				DialogUtils.showTips(context.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "操作成功");
				// position is the adapter index passed in by showOperateDialogs.
				subjectAdapter.remove(position);
				subjectAdapter.notifyDataSetChanged();
			} else
				DialogUtils.showTips(context.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "操作失败");
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());

			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				CorpNeedSubjectPacket subjectPacket = new CorpNeedSubjectPacket();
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
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());

				} catch (Exception e) {

					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}

				// The local delete happens only after the server accepts it, so a failed or
				// timed-out request leaves the cache unchanged.
				if (response != null) {
					if (response.getType() != IQ.IqType.ERROR) {
						CorpNeedSubjectProviderImpl subjectProvider = new CorpNeedSubjectProviderImpl();
						int[] id = { subjectImpl.getTheradId() };
						subjectProvider.deleteForumSubjects(id);
						return "success";
					}
				}
			}

			return "fail";
		}

	}

	/**
	 * Sends a SET carrying the subject's thread id, the new isTop value (1 pin, -1 unpin) and the
	 * newest cached update time. On a non-error reply it stores the value on the subject and
	 * returns "success".
	 */
	class ToTopForumSubjectTask extends AsyncTask<String, Void, String> {
		private PacketCollector collector;
		private CProgressDialog dialog;
		private final int position;
		private final CorpNeedSubjectInfoImpl subjectImpl;
		private final int isTop;

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context, collector);
			dialog.show();
			super.onPreExecute();
		}

		public ToTopForumSubjectTask(int position,
				CorpNeedSubjectInfoImpl subjectImpl, int isTop) {
			this.position = position;
			this.subjectImpl = subjectImpl;
			this.isTop = isTop;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			loading_progressbar.setVisibility(View.GONE);
			if (result.equals("success")) {
				DialogUtils.showTips(context.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "操作成功");
				// The list is refreshed by the broadcast one second later rather than being
				// rearranged here.
				forum_subject_plv.postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(ACTION_FORUM_SUBJECT_REFRESH);
						// The fragment may be detached during the delay, so the broadcast is sent
						// only while an activity is attached.
						if (getActivity() != null)
							getActivity().sendBroadcast(intent);
					}
				}, 1000);
			} else
				DialogUtils.showTips(context.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "操作失败");
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			CorpNeedSubjectProviderImpl subjectProvider = new CorpNeedSubjectProviderImpl();
			String maxUpdateTime = subjectProvider.getMaxTime(sectionImpl
					.getForumId());
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());

			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				CorpNeedSubjectPacket subjectPacket = new CorpNeedSubjectPacket();
				subjectPacket.setType(IQ.IqType.SET);
				ForumSubjectsInfo subjectsInfo = new ForumSubjectsInfo();
				subjectsInfo.setMaxTime(maxUpdateTime);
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
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());

				} catch (Exception e) {

					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}

				if (response != null) {
					if (response.getType() != IQ.IqType.ERROR) {
						// The subject is the adapter's own object, so the shown row gets the value
						// that was sent.
						subjectImpl.setIsTop(isTop);
						return "success";
					}
				}
			}

			return "fail";
		}

	}

}
