/*
 * Shows a list of hot and new discussion subjects fetched from the server over XMPP and lets the
 * user search them locally. LoadForumSubjectTask sends an IQ GET, turns the reply into
 * TogetherSubjectInfoImpl rows with names and avatars from the local user table, and replaces both
 * the adapter contents and cacheSubjectList. Server notifications, pull-down, and view creation
 * each start a fresh load. Keyword searches run over a copy of the cache, and the results go back
 * to the host activity through OnHotSearchFinishListener. Delete and pin tasks send IQ SET packets
 * for one thread and report the outcome with a tip popup.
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
import com.cms.activity.corporate_club_versign.activity.TogetherPostsActivity;
import com.cms.activity.corporate_club_versign.adapter.TogetherHotSubjectAdapter;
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
import com.cms.db.ITogetherSubjectProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.TogetherSectionImpl;
import com.cms.db.model.TogetherSubjectInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TogetherHotNewSubjectPacket;
import com.cms.xmpp.packet.TogetherSubjectPacket;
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

public class TogetherHotSubjectFragment extends
		NotificationEventForumBaseFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Set in onAttach, which runs before onCreate, so the adapter built in onCreate already has a
	 * non-null context.
	 */
	private FragmentActivity context;
	private final String pullType = "down";
	private final int pageSize = 10;
	private final int page = 1;
	/**
	 * Holds the last non-empty load result and is the source for keyword searches. A null or empty
	 * load leaves it unchanged, so search can still find subjects that the list no longer shows.
	 */
	private final List<TogetherSubjectInfoImpl> cacheSubjectList = new ArrayList<TogetherSubjectInfoImpl>();

	private ProgressBar loading_progressbar;
	private ViewGroup noresultll;
	private PullToRefreshListView forum_subject_plv;
	private TogetherHotSubjectAdapter subjectAdapter;
	private int iUserId;
	/**
	 * Read from the "sectionImpl" argument. The code here uses only its forum id, when pinning a
	 * thread.
	 */
	private TogetherSectionImpl sectionImpl;
	private LoadForumSubjectTask loadForumSectionTask;
	private OnHotSearchFinishListener onHotSearchListener;
	/**
	 * Thread ids from the latest load. It is replaced as a whole from a background thread, and
	 * volatile makes the new set visible to handleNotification on the main thread.
	 */
	private volatile HashSet<Integer> theadIdSet = new HashSet<Integer>();
	
	
	/**
	 * Callback the host activity must implement to receive keyword search results. It is always
	 * called on the main thread, from onPostExecute.
	 */
	public interface OnHotSearchFinishListener {
       public void onHotSearchFinish(List<TogetherSubjectInfoImpl> subjectlist);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		iUserId = XmppManager.getInstance().getUserId();
		// getArguments() must carry a "sectionImpl" entry of this type, or the cast or a later use
		// fails.
		sectionImpl = (TogetherSectionImpl) getArguments().getSerializable(
				"sectionImpl");
		subjectAdapter = new TogetherHotSubjectAdapter(context);
		
		setResponseNotification(
				new NotificationEventForumBaseFragment.NewNotificationListener() {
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
		// The host activity must implement OnHotSearchFinishListener, or this cast throws
		// ClassCastException while the fragment attaches.
		onHotSearchListener = (OnHotSearchFinishListener) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_forum_hot_subject,
				container, false);
		forum_subject_plv = (PullToRefreshListView) view
				.findViewById(R.id.forum_subject_plv);
		forum_subject_plv.setAdapter(subjectAdapter);
		// Only pull-down refresh is enabled, which is why onPullUpToRefresh is left empty.
		forum_subject_plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		loading_progressbar = (ProgressBar) view
				.findViewById(R.id.loading_progressbar);
		noresultll = (ViewGroup) view.findViewById(R.id.noresult_ll);
		noresultll.setVisibility(View.GONE);
		TextView noTextTip = (TextView) view.findViewById(R.id.noResult_tv);
		noTextTip.setText("暂无数据");
		initEvent();
		return view;
	}

	private void handleNotification(NotificationInfoImpl info) {
		String operation = info.getJsonMessage().getOperate();
		// Thread and group changes always trigger a full reload. Each reload starts a new task and
		// keeps only the newest one in loadForumSectionTask, which is the one onDestroyView
		// cancels.
		if ("AddThread".equalsIgnoreCase(operation)
				|| "DeleteThread".equalsIgnoreCase(operation)
				|| "DelForum".equalsIgnoreCase(operation)
				|| "DelGroup".equalsIgnoreCase(operation)) {
			loadForumSectionTask = new LoadForumSubjectTask();
			loadForumSectionTask.executeOnExecutor(
					ThreadUtils.THREAD_POOL_EXECUTOR, new String[] {});
		} else if ("Reply".equalsIgnoreCase(operation)
				|| "DelPost".equalsIgnoreCase(operation)) {
			// Reply and DelPost only reload when the thread is in the loaded list. The long id is
			// narrowed to int to match the set, so ids beyond int range can collide. Example: a
			// Reply with data id 42 reloads only if thread 42 was loaded.
			if (theadIdSet.contains((int)info.getDataId())) {
				loadForumSectionTask = new LoadForumSubjectTask();
				loadForumSectionTask.executeOnExecutor(
						ThreadUtils.THREAD_POOL_EXECUTOR, new String[] {});
			}
		}
	}
	
	/**
	 * Deletes one thread on the server, then removes it from the local database and from the
	 * adapter at the given position.
	 */
	class DeleteForumSubjectTask extends
			AsyncTask<String, Void, String> {
		private final int position;
		private final TogetherSubjectInfoImpl subjectImpl;
		private CProgressDialog dialog;
		private PacketCollector collector;

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context, collector);
			dialog.show();
			super.onPreExecute();
		}

		/**
		 * The position must still point to the same row when the task finishes, because
		 * onPostExecute removes by index and not by thread id.
		 */
		public DeleteForumSubjectTask(int position, TogetherSubjectInfoImpl subjectImpl) {
			this.position = position;
			this.subjectImpl = subjectImpl;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// doInBackground returns only "success" or "fail", so the string compare covers both
			// outcomes.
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
			XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
			// xmppPreExecute is given a chance to set up the connection first. The packet is sent
			// only if the connection is then both authenticated and connected; otherwise the task
			// returns "fail" without sending anything.
			xm.xmppPreExecute(xmppParams);
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				TogetherSubjectPacket subjectPacket = new TogetherSubjectPacket();
				subjectPacket.setType(IQ.IqType.SET);
				ForumSubjectsInfo subjectsInfo = new ForumSubjectsInfo();
				ForumSubjectInfo subjectInfo = new ForumSubjectInfo();
				subjectInfo.setTheradId(subjectImpl.getTheradId());
				// isDel = 1 marks this single thread for deletion in the SET request.
				subjectInfo.setIsDel(1);
				subjectsInfo.addSubjectInfo(subjectInfo);
				subjectPacket.addItem(subjectsInfo);
				// The collector matches on the packet id and is created before the send, so the
				// reply cannot arrive before anyone listens for it.
				collector = conn.createPacketCollector(new PacketIDFilter(
						subjectPacket.getPacketID()));
				IQ response = null;
				try {
					conn.sendPacket(subjectPacket);
					// Waits at most the Smack reply timeout. A timeout gives null and is treated
					// the same as an error reply.
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The collector is cancelled on every path so it does not stay registered on
					// the connection.
					if (collector != null) {
						collector.cancel();
					}
				}
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					ITogetherSubjectProvider subjectProvider = DBHelper
							.getInstance().getProvider(
									ITogetherSubjectProvider.class);
					// The local row is removed only after the server accepts the delete, so a
					// failed request leaves the database as it was.
					int[] id = { subjectImpl.getTheradId() };
					subjectProvider.deleteForumSubjects(id);
					return "success";
				}
			}
			return "fail";
		}
	}

	/**
	 * Pins or unpins one thread on the server, using the isTop value passed in. It does not change
	 * the adapter, so the row keeps its old pin state until the next load.
	 */
	class ToTopForumSubjectTask extends AsyncTask<String, Void, String> {
		private final int position;
		private final TogetherSubjectInfoImpl subjectImpl;

		private final int isTop;
		private CProgressDialog dialog;
		private PacketCollector collector;

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context, collector);
			dialog.show();
			super.onPreExecute();
		}

		public ToTopForumSubjectTask(int position, TogetherSubjectInfoImpl subjectImpl, int isTop) {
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
			} else {
				DialogUtils.showTips(context.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			IForumSubjectProvider subjectProvider= DBHelper.getInstance().getProvider(IForumSubjectProvider.class);
			// The newest update time stored for the section's forum goes along with the request.
			// This query runs before any connection check.
			String maxUpdateTime = subjectProvider.getMaxTime(sectionImpl.getForumId());
			XmppManager xm = XmppManager.getInstance();
			XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
			xm.xmppPreExecute(xmppParams);
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				TogetherSubjectPacket subjectPacket = new TogetherSubjectPacket();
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
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					return "success";
				}
			}
			return "fail";
		}
	}

	/**
	 * Builds the swipe actions for each row from the current user's role. Items are added in the
	 * order delete (id 4), edit (id 3), then pin (id 1) or unpin (id 2). For example, a moderator
	 * who wrote an unpinned thread gets delete, edit and pin; an author who is not a moderator
	 * gets delete and edit; a moderator who is not the author gets delete and pin or unpin.
	 */
	private SwipeMenuCreator getSwipeMenuCreator() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public <T> void create(SwipeMenu menu, T adapterItem) {
				TogetherSubjectInfoImpl info = (TogetherSubjectInfoImpl) adapterItem;
				// Moderators and the thread's author can both delete.
				if (isModerator(info)
						|| info.getUserId() == iUserId) {
					// create "delete" item
					SwipeMenuItem deleteItem = new SwipeMenuItem(context);
					deleteItem.setId(4);
					deleteItem.setBackground(new ColorDrawable(Color
							.parseColor("#F74D3E")));
					deleteItem.setWidth(Util.dp2Pixel(context, 70));
					deleteItem.setIcon(R.drawable.delete_menu_selector);
					menu.addMenuItem(deleteItem);
				}
				if (info.getUserId() == iUserId) {
					// create "edit" item
					SwipeMenuItem editItem = new SwipeMenuItem(context);
					editItem.setId(3);
					editItem.setBackground(new ColorDrawable(Color
							.parseColor("#2FCC71")));
					editItem.setWidth(Util.dp2Pixel(context, 70));
					editItem.setIcon(R.drawable.edit_selector);
					editItem.setTitleSize(18);
					editItem.setTitleColor(Color.WHITE);
					menu.addMenuItem(editItem);
				}
				if (isModerator(info)) {
					// An isTop value of 0 offers pinning. Any other value offers unpinning.
					if (info.getIsTop() == 0) {
						// create "top" item
						SwipeMenuItem topItem = new SwipeMenuItem(context);
						topItem.setId(1);
						topItem.setBackground(new ColorDrawable(Color
								.parseColor("#BBBBBB")));
						topItem.setWidth(Util.dp2Pixel(context, 70));
						topItem.setIcon(R.drawable.icon_zhiding);
						topItem.setTitleSize(18);
						topItem.setTitleColor(Color.WHITE);
						menu.addMenuItem(topItem);
					} else {
						// create "cancel top" item
						SwipeMenuItem topItem = new SwipeMenuItem(context);
						topItem.setId(2);
						topItem.setBackground(new ColorDrawable(Color
								.parseColor("#BBBBBB")));
						topItem.setWidth(Util.dp2Pixel(context, 70));
						topItem.setIcon(R.drawable.icon_cancel_zhiding);
						topItem.setTitleSize(18);
						topItem.setTitleColor(Color.WHITE);
						menu.addMenuItem(topItem);
					}

				}
			}
		};
		return creator;
	}

	/**
	 * Reads getForumModerators as a comma-separated list of user ids. Blank entries are skipped,
	 * so "12,,34" with user 34 returns true. A non-numeric entry makes Integer.parseInt throw
	 * NumberFormatException. A null list returns false.
	 */
	private boolean isModerator(TogetherSubjectInfoImpl info) {
		String moderators = info.getForumModerators();
		boolean found = false;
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
		return found;
	}

	@Override
	public void onDestroyView() {
		if (loadForumSectionTask != null) {
			loadForumSectionTask.cancel(true);
			// cancel(true) only interrupts the worker thread. Calling onCancelled directly also
			// cancels the collector right away, instead of waiting for AsyncTask to call it after
			// doInBackground returns.
			loadForumSectionTask.onCancelled();
		}
		super.onDestroyView();
	}

	/**
	 * Fetches the hot and new subjects and replaces the list on the main thread. The result is
	 * null when there is no connection, no reply, an error reply, or no items.
	 */
	class LoadForumSubjectTask extends
			AsyncTask<String, Void, List<TogetherSubjectInfoImpl>> {

		private PacketCollector collector;

		@Override
		protected void onCancelled() {
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<TogetherSubjectInfoImpl> result) {
			forum_subject_plv.onRefreshComplete();
			loading_progressbar.setVisibility(View.GONE);
			// The adapter is cleared before the result is checked, so a failed load shows an empty
			// list with the no-result view.
			subjectAdapter.clear();
			if (result != null) {
				if (result.size() > 0) {
					subjectAdapter.setList(result);
					cacheSubjectList.clear();
					cacheSubjectList.addAll(result);
				}
			}
			subjectAdapter.notifyDataSetChanged();
			noresultll.setVisibility(View.GONE);
			// The empty view depends on what the adapter now holds, not on the result, so both
			// null and empty results show it.
			if (subjectAdapter.getCount() <= 0) {
				noresultll.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(result);
		}

		@Override
		protected List<TogetherSubjectInfoImpl> doInBackground(String... params) {
			List<TogetherSubjectInfoImpl> list = loadRemoteForumSubjects();
			return list;
		}

		private List<TogetherSubjectInfoImpl> loadRemoteForumSubjects() {
			XmppManager xm = XmppManager.getInstance();
			XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
			xm.xmppPreExecute(xmppParams);
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				TogetherHotNewSubjectPacket subjectPacket = new TogetherHotNewSubjectPacket();
				subjectPacket.setType(IQ.IqType.GET);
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
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					TogetherHotNewSubjectPacket packet = (TogetherHotNewSubjectPacket) response;
					// Only the first item of the reply is read. New subjects come first and hot
					// subjects are appended after them. A thread in both lists appears twice in
					// the list but only once in the id set.
					if (packet.getItemCount() > 0) {
						ForumHotNewSubjectsInfo subjectsInfo = packet
								.getItems().get(0);
						List<ForumHotNewSubjectInfo> gs = subjectsInfo
								.getSubjectInfos();
						List<TogetherSubjectInfoImpl> list = new ArrayList<TogetherSubjectInfoImpl>();
						if (gs.size() > 0) {
							for (ForumHotNewSubjectInfo entry : gs) {
								list.add(convertTo(entry));
							}
						}
						if (subjectsInfo.getHotSubjectInfos().size() > 0) {
							for (ForumHotNewSubjectInfo entry : subjectsInfo.getHotSubjectInfos()) {
								list.add(convertTo(entry));
							}
						}
						
						
						// Author name, avatar and sex come from the local user table. A user
						// missing from it leaves these unset, so a search by author name cannot
						// match that subject.
						IUserProvider userProvider = DBHelper.getInstance()
								.getProvider(IUserProvider.class);
						UserInfoImpl userInfoImpl;
						HashSet<Integer> ids = new HashSet<Integer>();
						if (list != null && list.size() > 0) {
							for (TogetherSubjectInfoImpl si : list) {
								userInfoImpl = userProvider.getUserById(si
										.getUserId());
								if (userInfoImpl != null) {
									si.setUserName(userInfoImpl.getUserName());
									si.setAvator(userInfoImpl.getAvatar());
									si.setSex(userInfoImpl.getSex());
								}
								ids.add(si.getTheradId());
							}
						}
						// The id set is replaced only on a successful reply. A failed load keeps
						// the ids from the last good one.
						theadIdSet = ids;
						return list;
					}
				}
			}
			return null;
		}

		/**
		 * Copies the server fields one by one. User name, avatar and sex are not part of the
		 * source and are filled in afterwards by loadRemoteForumSubjects.
		 */
		private TogetherSubjectInfoImpl convertTo(ForumHotNewSubjectInfo from) {
			TogetherSubjectInfoImpl to = new TogetherSubjectInfoImpl();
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

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The first load starts here, after onCreateView has bound the views that onPostExecute
		// updates.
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
						loadForumSectionTask = new LoadForumSubjectTask();
						loadForumSectionTask.executeOnExecutor(
								ThreadUtils.THREAD_POOL_EXECUTOR,
								new String[] {});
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
		// Row positions in the list are one ahead of the adapter's indices, so row 1 maps to item
		// 0.
		TogetherSubjectInfoImpl subjectImpl = subjectAdapter.getItem(position - 1);
		Intent intent = new Intent();
		intent.setClass(context, TogetherPostsActivity.class);
		intent.putExtra("subjectImpl", subjectImpl);
		startActivity(intent);
		// The custom slide animation must be set right after startActivity for it to apply to this
		// transition.
		context.overridePendingTransition(R.anim.in_from_right,
				R.anim.out_of_left_half);
	}

	/**
	 * Filters the cached subjects by keyword off the main thread and gives the result to the host
	 * activity.
	 */
	class QueryLocalForumSectionTask extends
			AsyncTask<String, Void, List<TogetherSubjectInfoImpl>> {

		private final String keyword;
		private final List<TogetherSubjectInfoImpl> snapshot;
		
		public QueryLocalForumSectionTask(String keyword) {
			this.keyword = keyword;
			// Copies the cache on the main thread, so the background loop never iterates a list
			// that a load's onPostExecute may clear at the same time.
			this.snapshot = new ArrayList<TogetherSubjectInfoImpl>(cacheSubjectList);
		}
		
		@Override
		protected void onPostExecute(List<TogetherSubjectInfoImpl> result) {
			onHotSearchListener.onHotSearchFinish(result);
			super.onPostExecute(result);
		}

		@Override
		protected List<TogetherSubjectInfoImpl> doInBackground(String... params) {
			List<TogetherSubjectInfoImpl> tSubjectList = null;
			if (Util.isNullOrEmpty(keyword)) {
				// An empty or null keyword hands back the live cache itself, not the copy, so the
				// listener receives a list that later loads will change.
				tSubjectList = cacheSubjectList;
			} else {
				//模糊搜索(搜索条件包括标题、内容、发帖人、所在小组名称)
				tSubjectList = new ArrayList<TogetherSubjectInfoImpl>();
				for (TogetherSubjectInfoImpl s : snapshot) {
					// The match is a case-sensitive substring test, and null fields are skipped.
					// For example, keyword "ab" matches a title "lab notes" but not "Abstract".
					if ((s.getTitle() != null && s.getTitle().indexOf(keyword) != -1) 
							|| (s.getContent() != null && s.getContent().indexOf(keyword) != -1)
							|| (s.getUserName() != null && s.getUserName().indexOf(keyword) != -1)
							|| (s.getForumName() != null && s.getForumName().indexOf(keyword) != -1)) {
						tSubjectList.add(s);
					}
				}
			}
			return tSubjectList;
		}
	}

	
	/**
	 * Each call starts its own search task. Results reach the host activity through
	 * onHotSearchFinish.
	 */
	public void queryForumSubjects(String keyword) {
		new QueryLocalForumSectionTask(keyword).executeOnExecutor(
				ThreadUtils.SERIAL_EXECUTOR, new String[] {});
	}
	
	
}
