/*
 * Shows a forum's hot and new subjects in a pull-to-refresh list, fetched from the server over
 * XMPP. The list is reloaded when the view is created, when the user pulls down, and when certain
 * forum notifications arrive. Each load replaces the adapter's rows, the local cache used by
 * keyword search, and the set of thread ids that decides whether reply notifications matter.
 * Delete and set-top tasks send SET requests for one subject and report the outcome with a tip.
 * The hosting activity must implement OnHotSearchFinishListener and receives the search results.
 */
package com.cms.activity.fragment;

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

import com.cms.activity.ForumPostsActivity;
import com.cms.activity.R;
import com.cms.adapter.ForumHotSubjectAdapter;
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
import com.cms.db.IForumSubjectProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.ForumSectionImpl;
import com.cms.db.model.ForumSubjectInfoImpl;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ForumHotNewSubjectPacket;
import com.cms.xmpp.packet.ForumSubjectPacket;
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

public class ForumHotSubjectFragment extends NotificationEventForumBaseFragment
		implements AdapterView.OnItemClickListener {
	/**
	 * Set in onAttach, which runs before onCreate, so the adapter built in onCreate already has a
	 * non-null context.
	 */
	private FragmentActivity context;
	private ForumHotSubjectAdapter subjectAdapter;
	private PullToRefreshListView forum_subject_plv;
	private ProgressBar loading_progressbar;
	// 当前用户Id
	private int iUserId;
	// 加载
	private LoadForumSubjectTask loadForumSectionTask;
	private final String pullType = "down";
	private final int pageSize = 10;
	private final int page = 1;
	private ViewGroup noresultll;
	private ForumSectionImpl sectionImpl;
	private OnHotSearchFinishListener onHotSearchListener;
	/**
	 * Copy of the last non-empty server result, searched by QueryLocalForumSectionTask; writers
	 * and the filtering loop lock on this list.
	 */
	private final List<ForumSubjectInfoImpl> cacheSubjectList;
	// 已加载主题的Id，用于判断回复通知是否需要刷新
	private volatile HashSet<Integer> theadIdSet;

	public ForumHotSubjectFragment() {
		cacheSubjectList = new ArrayList<ForumSubjectInfoImpl>();
		theadIdSet = new HashSet<Integer>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		iUserId = XmppManager.getInstance().getUserId();
		// The arguments must carry a ForumSectionImpl under "sectionImpl"; without arguments
		// getArguments() returns null and this line throws.
		sectionImpl = (ForumSectionImpl) this.getArguments().getSerializable(
				"sectionImpl");
		subjectAdapter = new ForumHotSubjectAdapter(context);
		// Every notification handed to this listener goes to handleNotification, which decides
		// whether a reload is needed.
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
		onHotSearchListener = (OnHotSearchFinishListener) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_forum_hot_subject, container, false);
		forum_subject_plv = (PullToRefreshListView) view
				.findViewById(R.id.forum_subject_plv);
		forum_subject_plv.setAdapter(subjectAdapter);
		forum_subject_plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		loading_progressbar = (ProgressBar) view
				.findViewById(R.id.loading_progressbar);
		noresultll = (ViewGroup) view.findViewById(R.id.noresult_ll);
		// Kept hidden until a load finishes with zero rows.
		noresultll.setVisibility(View.GONE);
		TextView noResulttv = (TextView) view.findViewById(R.id.noResult_tv);
		noResulttv.setText("暂无数据");
		initEvent();
		return view;
	}

	/**
	 * Structural changes such as added or deleted threads, forums or groups always trigger a full
	 * reload. Reply and DelPost trigger one only when the notification's data id is a thread
	 * currently shown. For example, a Reply for thread 42 reloads only if 42 was in the last
	 * loaded set. Any other operation is ignored.
	 */
	private void handleNotification(NotificationInfoImpl info) {
		String operation = info.getJsonMessage().getOperate();
		if ("AddThread".equalsIgnoreCase(operation)
				|| "DeleteThread".equalsIgnoreCase(operation)
				|| "DelForum".equalsIgnoreCase(operation)
				|| "DelGroup".equalsIgnoreCase(operation)) {
			loadForumSectionTask = new LoadForumSubjectTask();
			loadForumSectionTask.executeOnExecutor(
					ThreadUtils.THREAD_POOL_EXECUTOR, new String[] {});
		} else if (("Reply".equalsIgnoreCase(operation) || "DelPost"
				.equalsIgnoreCase(operation))
				&& theadIdSet.contains((int) info.getDataId())) {
			loadForumSectionTask = new LoadForumSubjectTask();
			loadForumSectionTask.executeOnExecutor(
					ThreadUtils.THREAD_POOL_EXECUTOR, new String[] {});
		}
	}

	/**
	 * Builds swipe actions per row according to the current user's role. Items are added in order
	 * delete, edit, then set or cancel top, using ids 4, 3, 1 and 2. For example, a moderator who
	 * also wrote a subject whose isTop is 0 gets delete, edit and set-top (4, 3, 1). A plain user
	 * sees only delete and edit, and only on their own subjects.
	 */
	private SwipeMenuCreator getSwipeMenuCreator() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public <T> void create(SwipeMenu menu, T adapterItem) {
				ForumSubjectInfoImpl info = (ForumSubjectInfoImpl) adapterItem;
				if (isModerator(info) || info.getUserId() == iUserId) {
					SwipeMenuItem openDelItem = new SwipeMenuItem(context);
					openDelItem.setId(4);
					openDelItem.setBackground(new ColorDrawable(Color
							.parseColor("#F74D3E")));
					openDelItem.setWidth(Util.dp2Pixel(context, 70));
					openDelItem.setIcon(R.drawable.delete_menu_selector);
					menu.addMenuItem(openDelItem);
				}
				if (info.getUserId() == iUserId) {
					SwipeMenuItem openEditItem = new SwipeMenuItem(context);
					openEditItem.setId(3);
					openEditItem.setBackground(new ColorDrawable(Color
							.parseColor("#2FCC71")));
					openEditItem.setWidth(Util.dp2Pixel(context, 70));
					openEditItem.setIcon(R.drawable.edit_selector);
					openEditItem.setTitleSize(18);
					openEditItem.setTitleColor(Color.WHITE);
					menu.addMenuItem(openEditItem);
				}

				if (isModerator(info)) {
					if (info.getIsTop() == 0) {
						SwipeMenuItem openZhidingItem = new SwipeMenuItem(
								context);
						openZhidingItem.setId(1);
						openZhidingItem.setBackground(new ColorDrawable(Color
								.parseColor("#BBBBBB")));
						openZhidingItem.setWidth(Util.dp2Pixel(context, 70));
						openZhidingItem.setIcon(R.drawable.icon_zhiding);
						openZhidingItem.setTitleSize(18);
						openZhidingItem.setTitleColor(Color.WHITE);
						menu.addMenuItem(openZhidingItem);
					} else {
						SwipeMenuItem openZhidingItem = new SwipeMenuItem(
								context);
						openZhidingItem.setId(2);
						openZhidingItem.setBackground(new ColorDrawable(Color
								.parseColor("#BBBBBB")));
						openZhidingItem.setWidth(Util.dp2Pixel(context, 70));
						openZhidingItem.setIcon(R.drawable.icon_cancel_zhiding);
						openZhidingItem.setTitleSize(18);
						openZhidingItem.setTitleColor(Color.WHITE);
						menu.addMenuItem(openZhidingItem);
					}
				}
			}
		};

		return creator;
	}

	/**
	 * The moderator field is a comma-separated list of user ids. Empty entries, such as from
	 * "5,,7", are skipped. A non-numeric entry makes Integer.parseInt throw NumberFormatException.
	 * A null field means nobody is a moderator.
	 */
	private boolean isModerator(ForumSubjectInfoImpl info) {
		boolean pass = false;
		String moderators = info.getForumModerators();
		if (moderators != null) {
			String[] ms = moderators.split(",");
			for (String m : ms) {
				if (!Util.isNullOrEmpty(m)) {
					int uid = Integer.parseInt(m);
					if (uid == iUserId) {
						pass = true;
						break;
					}
				}
			}
		}
		return pass;
	}

	@Override
	public void onDestroyView() {
		// Cancelling the task and calling onCancelled directly stops the packet collector, so the
		// wait for a server reply ends when the view is torn down.
		if (loadForumSectionTask != null) {
			loadForumSectionTask.cancel(true);
			loadForumSectionTask.onCancelled();
		}
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Initial load; starting it here ensures forum_subject_plv and the progress bar exist
		// before onPostExecute touches them.
		loadForumSectionTask = new LoadForumSubjectTask();
		loadForumSectionTask.executeOnExecutor(
				ThreadUtils.THREAD_POOL_EXECUTOR, new String[] {});
		super.onViewCreated(view, savedInstanceState);
	}

	private void initEvent() {
		forum_subject_plv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A new task per pull, because an AsyncTask instance can run only once;
						// the field keeps the latest one so onDestroyView can cancel it.
						loadForumSectionTask = new LoadForumSubjectTask();
						loadForumSectionTask.executeOnExecutor(
								ThreadUtils.THREAD_POOL_EXECUTOR,
								new String[] {});
					}

					// Mode is PULL_FROM_START, so this callback is not expected to fire.
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}
				});
		forum_subject_plv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list view counts its refresh header as position 0, so the adapter index is one less.
		ForumSubjectInfoImpl subjectImpl = subjectAdapter.getItem(position - 1);
		Intent intent = new Intent();
		intent.setClass(context, ForumPostsActivity.class);
		intent.putExtra("subjectImpl", subjectImpl);
		startActivity(intent);
		context.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
	}

	/**
	 * Fetches subjects on a pool thread and rebuilds the list on the UI thread. Several of these
	 * can be in flight at once, since each trigger starts a new instance.
	 */
	class LoadForumSubjectTask extends
			AsyncTask<String, Void, List<ForumSubjectInfoImpl>> {
		private PacketCollector collector;

		@Override
		protected void onCancelled() {
			// The collector exists only once doInBackground has created it; before that there is
			// nothing to stop.
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<ForumSubjectInfoImpl> result) {
			forum_subject_plv.onRefreshComplete();
			loading_progressbar.setVisibility(View.GONE);
			// Rows are always cleared, so a null or empty result (offline, error, no items) leaves
			// an empty list and shows the no-result view.
			subjectAdapter.clear();
			if (result != null && result.size() > 0) {
				subjectAdapter.setList(result);
				// The cache is replaced only on a non-empty result; after a failed load, search
				// still sees the previous subjects.
				synchronized (cacheSubjectList) {
					cacheSubjectList.clear();
					cacheSubjectList.addAll(result);
				}
			}
			subjectAdapter.notifyDataSetChanged();
			noresultll.setVisibility(View.GONE);
			if (subjectAdapter.getCount() <= 0)
				noresultll.setVisibility(View.VISIBLE);
			super.onPostExecute(result);
		}

		@Override
		protected List<ForumSubjectInfoImpl> doInBackground(String... params) {
			List<ForumSubjectInfoImpl> list = loadRemoteForumSubjects();
			return list;
		}

		private List<ForumSubjectInfoImpl> loadRemoteForumSubjects() {

			XmppManager xm = XmppManager.getInstance();
			// Prepares the shared connection before the check below. Any failure path ends in a
			// null return, not an exception.
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				ForumHotNewSubjectPacket subjectPacket = new ForumHotNewSubjectPacket();
				subjectPacket.setType(IQ.IqType.GET);

				// The collector is registered before sending so a fast reply with the matching
				// packet id is not missed.
				collector = conn.createPacketCollector(new PacketIDFilter(
						subjectPacket.getPacketID()));
				IQ response = null;
				try {
					conn.sendPacket(subjectPacket);
					// Blocks for up to the Smack reply timeout; a timeout yields null and is
					// treated like an error.
					response = (IQ) collector
							.nextResult(SmackConfiguration
									.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						// Runs on success, timeout or exception, so the collector is always
						// removed from the connection.
						collector.cancel(); // 停止请求results（是否成功结束）
					}
				}
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					ForumHotNewSubjectPacket packet = (ForumHotNewSubjectPacket) response;
					// Only the first item of the reply is read.
					if (packet.getItemCount() > 0) {
						ForumHotNewSubjectsInfo subjectsInfo = packet
								.getItems().get(0);
						List<ForumHotNewSubjectInfo> gs = subjectsInfo
								.getSubjectInfos();
						List<ForumSubjectInfoImpl> list = new ArrayList<ForumSubjectInfoImpl>();
						// New subjects come first, then hot subjects appended after them, so a
						// thread present in both lists appears twice.
						if (gs.size() > 0) {
							for (ForumHotNewSubjectInfo entry : gs) {
								list.add(convertTo(entry));
							}
						}

						if (subjectsInfo.getHotSubjectInfos().size() > 0) {
							for (ForumHotNewSubjectInfo entry : subjectsInfo
									.getHotSubjectInfos()) {
								list.add(convertTo(entry));
							}
						}
						IUserProvider userProvider = DBHelper.getInstance()
								.getProvider(IUserProvider.class);
						// Only subjects whose author is found in the local user table get name,
						// avatar and sex filled in and their thread id recorded. Reply
						// notifications for other threads are therefore ignored.
						HashSet<Integer> ids = new HashSet<Integer>();
						if (list != null && list.size() > 0) {
							for (ForumSubjectInfoImpl si : list) {
								UserInfoImpl userInfoImpl = userProvider
										.getUserById(si.getUserId());
								if (userInfoImpl != null) {
									si.setUserName(userInfoImpl.getUserName());
									si.setAvator(userInfoImpl.getAvatar());
									si.setSex(userInfoImpl.getSex());
									ids.add(si.getTheradId());
								}
							}
						}
						// Published in one assignment so the notification handler never sees a
						// half-built set.
						theadIdSet = ids;
						return list;
					}
				}
			}
			return null;
		}

		/**
		 * Copies the wire model field by field into the database model used by the adapter; user
		 * display fields are filled in later.
		 */
		private ForumSubjectInfoImpl convertTo(ForumHotNewSubjectInfo from) {
			ForumSubjectInfoImpl to = new ForumSubjectInfoImpl();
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

	/**
	 * Deletes one subject. The server request marks it isDel=1; only on a non-error reply are the
	 * local copy and the row removed.
	 */
	class DeleteForumSubjectTask extends AsyncTask<String, Void, String> {
		private PacketCollector collector;
		private CProgressDialog dialog;
		private final int position;
		private final ForumSubjectInfoImpl subjectImpl;

		public DeleteForumSubjectTask(int position,
				ForumSubjectInfoImpl subjectImpl) {
			this.position = position;
			this.subjectImpl = subjectImpl;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// On success the row at the stored position is removed. The position must still index
			// the same subject when the task ends.
			if (result.equals("success")) {
				DialogUtils.showTips(context.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "操作成功");
				subjectAdapter.remove(position);
				subjectAdapter.notifyDataSetChanged();
			} else {
				DialogUtils.showTips(context.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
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
					if (collector != null) {
						collector.cancel(); // 停止请求results（是否成功结束）
					}
				}
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					IForumSubjectProvider subjectProvider = DBHelper
							.getInstance().getProvider(
									IForumSubjectProvider.class);
					// The local database row is deleted only after the server confirms, so a
					// failed request leaves local data unchanged.
					int[] id = new int[] { subjectImpl.getTheradId() };
					subjectProvider.deleteForumSubjects(id);
					return "success";
				}
			}
			return "fail";
		}
	}

	/**
	 * Implemented by the hosting activity; onAttach casts to it and throws ClassCastException if
	 * the activity does not implement it.
	 */
	public interface OnHotSearchFinishListener {
		public void onHotSearchFinish(List<ForumSubjectInfoImpl> list);
	}

	/**
	 * Sets or clears the top flag of one subject via a SET request. The adapter is not changed, so
	 * the new state shows only after a later reload.
	 */
	class ToTopForumSubjectTask extends AsyncTask<String, Void, String> {
		private PacketCollector collector;
		private CProgressDialog dialog;
		private final int position;
		private final ForumSubjectInfoImpl subjectImpl;
		private final int isTop;

		public ToTopForumSubjectTask(int position,
				ForumSubjectInfoImpl subjectImpl, int isTop) {
			this.position = position;
			this.subjectImpl = subjectImpl;
			this.isTop = isTop;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			loading_progressbar.setVisibility(View.GONE);
			// A server error reply, a timeout or a missing connection all produce "fail" and the
			// error tip.
			if (result.equals("success")) {
				DialogUtils.showTips(context.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "操作成功");
			} else {
				DialogUtils.showTips(context.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			IForumSubjectProvider subjectProvider = DBHelper.getInstance()
					.getProvider(IForumSubjectProvider.class);
			// The latest stored time for the section's forum is read from the local database and
			// sent with the request.
			String maxUpdateTime = subjectProvider.getMaxTime(sectionImpl
					.getForumId());
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				ForumSubjectPacket subjectPacket = new ForumSubjectPacket();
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
					response = (IQ) collector
							.nextResult(SmackConfiguration
									.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel(); // 停止请求results（是否成功结束）
					}
				}
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					return "success";
				}
			}
			return "fail";
		}
	}

	/**
	 * Runs on the serial executor, so searches complete in the order they were issued and each
	 * reports through OnHotSearchFinishListener.
	 */
	public void queryForumSubjects(String keyword) {
		new QueryLocalForumSectionTask(keyword).executeOnExecutor(
				ThreadUtils.SERIAL_EXECUTOR, new String[] {});
	}

	class QueryLocalForumSectionTask extends
			AsyncTask<String, Void, List<ForumSubjectInfoImpl>> {
		private final String keyword;

		public QueryLocalForumSectionTask(String keyword) {
			this.keyword = keyword;
		}

		@Override
		protected void onPostExecute(List<ForumSubjectInfoImpl> result) {
			onHotSearchListener.onHotSearchFinish(result);
			super.onPostExecute(result);
		}

		@Override
		protected List<ForumSubjectInfoImpl> doInBackground(String... params) {
			List<ForumSubjectInfoImpl> tSubjectList;
			if (Util.isNullOrEmpty(keyword)) {
				// An empty or null keyword returns the cache list itself, not a filtered copy.
				tSubjectList = cacheSubjectList;
			} else {
				tSubjectList = new ArrayList<ForumSubjectInfoImpl>();
				synchronized (cacheSubjectList) {
				for (ForumSubjectInfoImpl s : cacheSubjectList) {
					// Case-sensitive substring match on title, content, author name or forum name;
					// null fields are skipped. For example, keyword "abc" matches the title
					// "xabcx" but not "ABC".
					if ((s.getTitle() != null && s.getTitle().indexOf(keyword) != -1)
							|| (s.getContent() != null && s.getContent()
									.indexOf(keyword) != -1)
							|| (s.getUserName() != null && s.getUserName()
									.indexOf(keyword) != -1)
							|| (s.getForumName() != null && s.getForumName()
									.indexOf(keyword) != -1)) {
						tSubjectList.add(s);
					}
				}
				}
			}
			return tSubjectList;
		}

	}
}
