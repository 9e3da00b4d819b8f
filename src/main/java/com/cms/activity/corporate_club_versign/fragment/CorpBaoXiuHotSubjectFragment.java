/*
 * Shows a forum section's new and hot subjects, fetched over XMPP and cached for keyword search on
 * the device. On view creation, on pull-down refresh and on some server notifications, a
 * LoadForumSubjectTask sends a GET IQ and waits for the reply matched by packet id. It converts
 * the entries, fills in author details from the local user table, and hands the list to the
 * adapter on the UI thread. Each non-empty load also refills cacheSubjectList and replaces
 * theadIdSet, which later searches and Reply/DelPost notifications read. Separate tasks send SET
 * IQs to pin, unpin or delete one thread and report the outcome in a tip popup.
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
import com.cms.activity.corporate_club_versign.activity.CorpBaoXiuPostsActivity;
import com.cms.activity.corporate_club_versign.adapter.CorpBaoXiuHotSubjectAdapter;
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
import com.cms.db.IForumSubjectProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.CorpBaoXiuSectionImpl;
import com.cms.db.model.CorpBaoXiuSubjectInfoImpl;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.CorpBaoXiuSubjectProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorpBaoXiuHotNewSubjectPacket;
import com.cms.xmpp.packet.CorpBaoXiuSubjectPacket;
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
 * The fragment is its own row-click listener, registered in initEvent, and each click opens the
 * tapped subject's posts screen.
 */
public class CorpBaoXiuHotSubjectFragment extends
		NotificationEventForumBaseFragment implements
		android.widget.AdapterView.OnItemClickListener {

	private final String pullType = "down";

	private final int pageSize = 10;

	private final int page = 1;

	/**
	 * Copy of the last non-empty load result. It is locked on its own monitor because the UI
	 * thread refills it while search tasks read it on a background executor. An empty search
	 * keyword hands this same list object to the listener rather than a copy.
	 */
	private final List<CorpBaoXiuSubjectInfoImpl> cacheSubjectList = new ArrayList<CorpBaoXiuSubjectInfoImpl>();

	/**
	 * Set in onAttach, which the fragment lifecycle runs before onCreate, so onCreate can already
	 * pass it to the adapter.
	 */
	private FragmentActivity context;

	private PullToRefreshListView forum_subject_plv;

	private CorpBaoXiuHotSubjectAdapter subjectAdapter;

	/**
	 * Holds only the most recently started load task; each trigger overwrites the reference, so
	 * onDestroyView cancels only that latest task.
	 */
	private LoadForumSubjectTask loadForumSectionTask;

	private ProgressBar loading_progressbar;

	/**
	 * Current user's id. It is compared with subject authors and with moderator lists to decide
	 * which swipe actions a row offers.
	 */
	private int iUserId;

	/**
	 * The hosting activity cast in onAttach; attaching to an activity that does not implement the
	 * interface throws ClassCastException.
	 */
	private OnHotSearchFinishListener onHotSearchListener;

	private ViewGroup noresultll;

	/**
	 * Read from the "sectionImpl" argument; the pin task uses its forum id to look up the
	 * section's latest stored update time.
	 */
	private CorpBaoXiuSectionImpl sectionImpl;

	/**
	 * Holds thread ids from the last successful load; Reply and DelPost notifications reload the
	 * list only when their data id is in this set.
	 */
	private volatile HashSet<Integer> theadIdSet = new HashSet<Integer>();

	/**
	 * The fragment must be created with an arguments bundle carrying "sectionImpl", otherwise
	 * getArguments() returns null and the lookup below fails.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		iUserId = XmppManager.getInstance().getUserId();
		sectionImpl = (CorpBaoXiuSectionImpl) getArguments().getSerializable(
				"sectionImpl");
		// Created here, before any view exists, so onCreateView can attach it straight away.
		subjectAdapter = new CorpBaoXiuHotSubjectAdapter(context);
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

	/**
	 * Only pull-from-start is enabled, so refresh comes from pulling down, which initEvent wires
	 * to a reload. The no-result panel stays hidden until a load finishes with an empty adapter.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_forum_hot_subject,
				container, false);
		forum_subject_plv = (PullToRefreshListView) view
				.findViewById(R.id.forum_subject_plv);
		forum_subject_plv.setAdapter(subjectAdapter);
		forum_subject_plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		loading_progressbar = (ProgressBar) view
				.findViewById(R.id.loading_progressbar);
		noresultll = (ViewGroup) view.findViewById(R.id.noresult_ll);
		noresultll.setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.noResult_tv)).setText("暂无数据");
		initEvent();
		return view;
	}

	/**
	 * Thread-level changes (added or deleted threads, removed forums or groups) always reload the
	 * list. Reply and DelPost reload only for a thread that was in the last load: a Reply with
	 * data id 42 reloads only if thread 42 was loaded. Any other operation is ignored.
	 */
	private void handleNotification(NotificationInfoImpl info) {
		String operation = info.getJsonMessage().getOperate();
		if ("AddThread".equalsIgnoreCase(operation)
				|| "DeleteThread".equalsIgnoreCase(operation)
				|| "DelForum".equalsIgnoreCase(operation)
				|| "DelGroup".equalsIgnoreCase(operation)) {
			loadForumSectionTask = new LoadForumSubjectTask();
			loadForumSectionTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		} else if ("Reply".equalsIgnoreCase(operation)
				|| "DelPost".equalsIgnoreCase(operation)) {
			// Only reload when the affected thread is currently shown
			if (theadIdSet.contains((int) info.getDataId())) {
				loadForumSectionTask = new LoadForumSubjectTask();
				loadForumSectionTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
			}
		}
	}

	/**
	 * Builds each row's swipe menu in this order: delete (id 4) for a moderator or the author,
	 * edit (id 3) for the author only, then pin (id 1) or unpin (id 2) for moderators, chosen by
	 * getIsTop being 0. An author who is not a moderator gets delete and edit. A moderator viewing
	 * someone else's pinned thread gets delete and unpin.
	 */
	private SwipeMenuCreator getSwipeMenuCreator() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@SuppressWarnings("unchecked")
			@Override
			public <T> void create(SwipeMenu menu, T adapterItem) {
				CorpBaoXiuSubjectInfoImpl info = (CorpBaoXiuSubjectInfoImpl) adapterItem;
				if (isModerator(info) || info.getUserId() == iUserId) {
					SwipeMenuItem item4 = new SwipeMenuItem(context);
					item4.setId(4);
					item4.setBackground(new ColorDrawable(Color
							.parseColor("#F74D3E")));
					item4.setWidth(Util.dp2Pixel(context, 70));
					item4.setIcon(R.drawable.delete_menu_selector);
					menu.addMenuItem(item4);
				}

				if (info.getUserId() == iUserId) {
					SwipeMenuItem item3 = new SwipeMenuItem(context);
					item3.setId(3);
					item3.setBackground(new ColorDrawable(Color
							.parseColor("#2FCC71")));
					item3.setWidth(Util.dp2Pixel(context, 70));
					item3.setIcon(R.drawable.edit_selector);
					item3.setTitleSize(18);
					item3.setTitleColor(Color.WHITE);
					menu.addMenuItem(item3);
				}

				if (isModerator(info)) {
					if (info.getIsTop() == 0) {
						// 置顶
						SwipeMenuItem item1 = new SwipeMenuItem(context);
						item1.setId(1);
						item1.setBackground(new ColorDrawable(Color
								.parseColor("#BBBBBB")));
						item1.setWidth(Util.dp2Pixel(context, 70));
						item1.setIcon(R.drawable.icon_zhiding);
						item1.setTitleSize(18);
						item1.setTitleColor(Color.WHITE);
						menu.addMenuItem(item1);
					} else {
						// 取消置顶
						SwipeMenuItem item2 = new SwipeMenuItem(context);
						item2.setId(2);
						item2.setBackground(new ColorDrawable(Color
								.parseColor("#BBBBBB")));
						item2.setWidth(Util.dp2Pixel(context, 70));
						item2.setIcon(R.drawable.icon_cancel_zhiding);
						item2.setTitleSize(18);
						item2.setTitleColor(Color.WHITE);
						menu.addMenuItem(item2);
					}
				}

			}
		};

		return creator;
	}

	/**
	 * Splits the comma-separated moderator ids and skips blank entries, so "3,,17" with user 17
	 * returns true. A null list gives false. An entry with spaces or letters makes parseInt throw
	 * NumberFormatException, which is not caught here.
	 */
	private boolean isModerator(CorpBaoXiuSubjectInfoImpl info) {
		boolean result = false;
		String moderators = info.getForumModerators();
		if (moderators != null) {
			String[] ms = moderators.split(",");
			for (String m : ms) {
				if (!Util.isNullOrEmpty(m)) {
					int uid = Integer.parseInt(m);
					if (uid == iUserId)
						return true;
				}
			}
		}
		return result;
	}

	@Override
	public void onDestroyView() {
		// cancel(true) interrupts the background thread. Calling onCancelled directly cancels the
		// packet collector at once, rather than when the framework invokes it after doInBackground
		// returns.
		if (loadForumSectionTask != null) {
			loadForumSectionTask.cancel(true);
			loadForumSectionTask.onCancelled();
		}

		super.onDestroyView();
	}

	/**
	 * The first load starts only once the views exist, because onPostExecute touches
	 * forum_subject_plv, loading_progressbar and noresultll.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		loadForumSectionTask = new LoadForumSubjectTask();
		loadForumSectionTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		super.onViewCreated(view, savedInstanceState);
	}

	private void initEvent() {
		forum_subject_plv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Each pull-down starts a fresh task, because an AsyncTask instance can
						// execute only once.
						loadForumSectionTask = new LoadForumSubjectTask();
						loadForumSectionTask
								.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
					}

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
		// The pull-to-refresh list counts its header as the first row
		CorpBaoXiuSubjectInfoImpl subjectImpl = subjectAdapter
				.getItem(position - 1);
		Intent intent = new Intent();
		intent.setClass(context, CorpBaoXiuPostsActivity.class);
		// The chosen subject is handed to the posts screen under the "subjectImpl" extra.
		intent.putExtra("subjectImpl", subjectImpl);
		startActivity(intent);
		context.overridePendingTransition(R.anim.in_from_right,
				R.anim.out_of_left_half);
	}

	/**
	 * Searches only cacheSubjectList, with no network call, and delivers matches through
	 * onHotSearchFinish. The serial executor runs queries one after another, so results arrive in
	 * call order. Before any successful load the cache is empty, so every query yields an empty
	 * list.
	 */
	public void queryForumSubjects(String keyword) {
		new QueryLocalForumSectionTask(keyword)
				.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
	}

	/**
	 * Sends a SET IQ carrying the thread id, the pin flag and the section's latest update time. On
	 * success it only shows a tip and leaves the adapter unchanged.
	 */
	class ToTopForumSubjectTask extends AsyncTask<String, Void, String> {
		private final int isTop;

		private final int position;

		private final CorpBaoXiuSubjectInfoImpl subjectImpl;

		private PacketCollector collector;

		private CProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context, collector);
			dialog.show();
			super.onPreExecute();
		}

		public ToTopForumSubjectTask(int position,
				CorpBaoXiuSubjectInfoImpl subjectImpl, int isTop) {
			this.position = position;
			this.subjectImpl = subjectImpl;
			this.isTop = isTop;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			loading_progressbar.setVisibility(View.GONE);
			// result is never null, because doInBackground returns only "success" or "fail".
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
			// Latest stored update time for this section's forum, sent with the pin request.
			String maxUpdateTime = subjectProvider.getMaxTime(sectionImpl
					.getForumId());
			final XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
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
				// The collector is registered before the packet is sent, so a fast reply cannot
				// arrive before anything is listening for its id.
				collector = conn.createPacketCollector(new PacketIDFilter(
						subjectPacket.getPacketID()));
				IQ response = null;

				try {
					// Send the packet
					conn.sendPacket(subjectPacket);
					// Wait for a result.
					response = (IQ) collector
							.nextResult(SmackConfiguration
									.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs whether the reply arrived, the wait timed out or the send threw, so the
					// collector stops listening in every case.
					if (collector != null)
						collector.cancel();
				}
				// Any non-error reply within the reply timeout counts as success; a timeout or
				// exception leaves response null and yields "fail".
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					return "success";
				}
			}
			return "fail";
		}
	}

	/**
	 * Sends a SET IQ marking the thread deleted (isDel 1). On success it deletes the local row in
	 * the background, then removes the adapter row on the UI thread. position is the adapter index
	 * taken when the task was created.
	 */
	class DeleteForumSubjectTask extends AsyncTask<String, Void, String> {
		private final int position;

		private final CorpBaoXiuSubjectInfoImpl subjectImpl;

		private PacketCollector collector;

		private CProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context, collector);
			dialog.show();
			super.onPreExecute();
		}

		public DeleteForumSubjectTask(int position,
				CorpBaoXiuSubjectInfoImpl subjectImpl) {
			this.position = position;
			this.subjectImpl = subjectImpl;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (result.equals("success")) {
				DialogUtils.showTips(context.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "操作成功");
				// Removes the row by index on the UI thread, after the server has confirmed the
				// delete.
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
			final XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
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
				collector = conn.createPacketCollector(new PacketIDFilter(
						subjectPacket.getPacketID()));
				IQ response = null;

				try {
					// Send the packet
					conn.sendPacket(subjectPacket);
					// Wait for a result.
					response = (IQ) collector
							.nextResult(SmackConfiguration
									.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null)
						collector.cancel();
				}
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					// The local copy is deleted only after the server confirms, so a failed
					// request leaves the stored subject in place.
					CorpBaoXiuSubjectProviderImpl subjectProvider = new CorpBaoXiuSubjectProviderImpl();
					int[] id = { subjectImpl.getTheradId() };
					subjectProvider.deleteForumSubjects(id);
					return "success";
				}
			}
			return "fail";
		}
	}

	/**
	 * Loads the subject list from the server in the background and shows it on the UI thread.
	 * onCancelled cancels the packet collector so the wait for a reply stops.
	 */
	class LoadForumSubjectTask
			extends
				AsyncTask<String, Void, List<CorpBaoXiuSubjectInfoImpl>> {

		private PacketCollector collector;

		@Override
		protected void onCancelled() {
			if (collector != null)
				collector.cancel();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<CorpBaoXiuSubjectInfoImpl> result) {
			// Ends the pull-to-refresh indicator whether or not data arrived.
			forum_subject_plv.onRefreshComplete();
			loading_progressbar.setVisibility(View.GONE);
			// The adapter is cleared first, so a failed or empty load shows the no-result panel
			// instead of stale rows. The cache is refilled only for a non-empty result, so
			// searches still cover the previous data after a failure.
			subjectAdapter.clear();
			if (result != null && result.size() > 0) {
				subjectAdapter.setList(result);
				synchronized (cacheSubjectList) {
					cacheSubjectList.clear();
					cacheSubjectList.addAll(result);
				}
			}
			subjectAdapter.notifyDataSetChanged();
			noresultll.setVisibility(View.GONE);
			if (subjectAdapter.getCount() <= 0) {
				noresultll.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(result);
		}

		@Override
		protected List<CorpBaoXiuSubjectInfoImpl> doInBackground(
				String... params) {
			List<CorpBaoXiuSubjectInfoImpl> list = loadRemoteForumSubjects();
			return list;
		}

		/**
		 * Returns null if the connection is not authenticated and connected, the reply is an error
		 * or missing, or the packet has no items. Otherwise it returns the new subjects followed
		 * by the hot ones. A thread present in both lists appears twice in the list but only once
		 * in the id set.
		 */
		private List<CorpBaoXiuSubjectInfoImpl> loadRemoteForumSubjects() {
			final XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				CorpBaoXiuHotNewSubjectPacket subjectPacket = new CorpBaoXiuHotNewSubjectPacket();
				subjectPacket.setType(IQ.IqType.GET);
				collector = conn.createPacketCollector(new PacketIDFilter(
						subjectPacket.getPacketID()));
				IQ response = null;

				try {
					// Send the packet
					conn.sendPacket(subjectPacket);
					// Wait for a result.
					response = (IQ) collector
							.nextResult(SmackConfiguration
									.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null)
						collector.cancel();
				}
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					CorpBaoXiuHotNewSubjectPacket packet = (CorpBaoXiuHotNewSubjectPacket) response;
					// Only the first item of the reply is read.
					if (packet.getItemCount() > 0) {
						ForumHotNewSubjectsInfo subjectsInfo = packet
								.getItems().get(0);
						List<ForumHotNewSubjectInfo> gs = subjectsInfo
								.getSubjectInfos();
						List<CorpBaoXiuSubjectInfoImpl> list = new ArrayList<CorpBaoXiuSubjectInfoImpl>();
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
						// Author name, avatar and sex come from the local user table; a subject
						// whose author is not stored keeps them unset.
						IUserProvider userProvider = DBHelper.getInstance()
								.getProvider(IUserProvider.class);
						HashSet<Integer> ids = new HashSet<Integer>();
						if (list != null && list.size() > 0) {
							for (CorpBaoXiuSubjectInfoImpl si : list) {
								UserInfoImpl userInfoImpl = userProvider
										.getUserById(si.getUserId());
								if (userInfoImpl != null) {
									si.setUserName(userInfoImpl.getUserName());
									si.setAvator(userInfoImpl.getAvatar());
									si.setSex(userInfoImpl.getSex());
								}
								ids.add(si.getTheradId());
							}
						}
						// A whole new set is assigned from the background thread; volatile makes
						// the new reference visible to the notification handler. A failed or empty
						// reply leaves the previous set in place.
						theadIdSet = ids;
						return list;
					}
				}
			}
			return null;
		}

		/**
		 * Copies the wire fields one by one. Author name, avatar and sex are not in the source and
		 * are filled in afterwards by the caller.
		 */
		private CorpBaoXiuSubjectInfoImpl convertTo(
				ForumHotNewSubjectInfo from) {
			CorpBaoXiuSubjectInfoImpl to = new CorpBaoXiuSubjectInfoImpl();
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
	 * Matches a case-sensitive substring in the title, content, author name or forum name. The
	 * keyword "pump" matches the title "Water pump leak" but not "Pump leak".
	 */
	class QueryLocalForumSectionTask
			extends
				AsyncTask<String, Void, List<CorpBaoXiuSubjectInfoImpl>> {

		private final String keyword;

		public QueryLocalForumSectionTask(String keyword) {
			this.keyword = keyword;
		}

		@Override
		protected void onPostExecute(List<CorpBaoXiuSubjectInfoImpl> result) {
			// Runs on the UI thread and passes the matches to the hosting activity.
			onHotSearchListener.onHotSearchFinish(result);
			super.onPostExecute(result);
		}

		@Override
		protected List<CorpBaoXiuSubjectInfoImpl> doInBackground(
				String... params) {
			List<CorpBaoXiuSubjectInfoImpl> tSubjectList = null;
			// A null or empty keyword returns the cache itself, meaning every loaded subject.
			if (Util.isNullOrEmpty(keyword)) {
				tSubjectList = cacheSubjectList;
			} else {
				tSubjectList = new ArrayList<CorpBaoXiuSubjectInfoImpl>();
				synchronized (cacheSubjectList) {
				for (CorpBaoXiuSubjectInfoImpl s : cacheSubjectList) {
					if (s.getTitle() != null
							&& s.getTitle().indexOf(keyword) != -1
							|| s.getContent() != null
							&& s.getContent().indexOf(keyword) != -1
							|| s.getUserName() != null
							&& s.getUserName().indexOf(keyword) != -1
							|| s.getForumName() != null
							&& s.getForumName().indexOf(keyword) != -1)
						tSubjectList.add(s);
				}
				}
			}
			return tSubjectList;
		}
	}

	/**
	 * Implemented by the hosting activity to receive the matches from queryForumSubjects.
	 */
	public interface OnHotSearchFinishListener {
		void onHotSearchFinish(List<CorpBaoXiuSubjectInfoImpl> queryResult);
	}
}
