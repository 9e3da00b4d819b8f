/*
 * Shows a pull-to-refresh list of hot and new corporate-service forum subjects fetched over XMPP,
 * and lets the host activity search the last loaded list. onCreate reads the user id and section
 * and registers a notification listener. onViewCreated, a pull-down, or a matching notification
 * starts LoadForumSubjectTask, which sends a GET IQ, waits for the reply with the same packet id,
 * and stores the authors in the user provider. It then fills names and avatars, publishes the
 * thread ids to theadIdSet, and on the UI thread replaces the adapter contents and
 * cacheSubjectList. queryForumSubjects filters that cache off the UI thread and reports through
 * the host's OnHotSearchFinishListener, so the host must implement it. Separate SET tasks mark a
 * thread deleted or change its top flag.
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
import com.cms.activity.corporate_club_versign.activity.CorporateServicePostsActivity;
import com.cms.activity.corporate_club_versign.adapter.CorporateServiceHotSubjectAdapter;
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
import com.cms.db.model.CorporateServiceSectionImpl;
import com.cms.db.model.CorporateServiceSubjectInfoImpl;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.CorporateServiceSubjectProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorporateServiceHotNewSubjectPacket;
import com.cms.xmpp.packet.CorporateServiceSubjectPacket;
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

public class CorporateServiceHotSubjectFragment extends NotificationEventForumBaseFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Implemented by the host activity and called on the UI thread with the search result; for a
	 * keyword that Util.isNullOrEmpty accepts, the list passed is cacheSubjectList itself rather
	 * than a copy.
	 */
	public interface OnHotSearchFinishListener {
		public void onHotSearchFinish(List<CorporateServiceSubjectInfoImpl> subjectList);
	}

	private OnHotSearchFinishListener onHotSearchListener;
	private PullToRefreshListView forum_subject_plv;
	private ProgressBar loading_progressbar;
	private ViewGroup noresultll;

	private final String pullType = "down";
	private final int pageSize = 10;
	private final int page = 1;
	/**
	 * Current user's id, compared with subject owners and with the parsed moderator ids to decide
	 * which swipe actions a row gets.
	 */
	private int iUserId;
	/**
	 * Holds only the most recently started load; each new start overwrites it, so onDestroyView
	 * can cancel just that one.
	 */
	private LoadForumSubjectTask loadForumSectionTask;

	private CorporateServiceHotSubjectAdapter subjectAdapter;
	private FragmentActivity context;
	/**
	 * Snapshot of the last non-empty load result, guarded by its own monitor; a null or empty load
	 * leaves the previous contents in place, so searches still see them.
	 */
	private final List<CorporateServiceSubjectInfoImpl> cacheSubjectList = new ArrayList<CorporateServiceSubjectInfoImpl>();
	/**
	 * Thread ids of the loaded subjects whose author was found; the loader builds a fresh set and
	 * swaps the reference in one assignment, so notification handling reads either the old or the
	 * new set, never a half-filled one.
	 */
	private volatile HashSet<Integer> theadIdSet = new HashSet<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The arguments must carry "sectionImpl", or getArguments() returns null and this throws;
		// context was already set in onAttach, which runs before onCreate, so the adapter receives
		// the activity.
		iUserId = XmppManager.getInstance().getUserId();
		sectionImpl = (CorporateServiceSectionImpl) getArguments().getSerializable("sectionImpl");
		subjectAdapter = new CorporateServiceHotSubjectAdapter(context);
		setResponseNotification(new NewNotificationListener() {
			@Override
			public void onNewNotification(NotificationInfoImpl info) {
				handleNotification(info);

			}
		}, true);
		super.onCreate(savedInstanceState);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		// Both casts throw ClassCastException unless the host is a FragmentActivity that
		// implements OnHotSearchFinishListener.
		context = (FragmentActivity) activity;
		onHotSearchListener = (OnHotSearchFinishListener) activity;
		super.onAttach(activity);
	}

	/**
	 * Section passed in the arguments; only its forum id is read, by ToTopForumSubjectTask when it
	 * looks up the maximum update time.
	 */
	private CorporateServiceSectionImpl sectionImpl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_forum_hot_subject, container, false);
		forum_subject_plv = (PullToRefreshListView) view.findViewById(R.id.forum_subject_plv);
		forum_subject_plv.setAdapter(subjectAdapter);
		// PULL_FROM_START means only onPullDownToRefresh fires, which is why the pull-up callback
		// is left empty.
		forum_subject_plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
		noresultll = (ViewGroup) view.findViewById(R.id.noresult_ll);
		// The empty-state group stays hidden until a load finishes with zero rows.
		noresultll.setVisibility(View.GONE);
		TextView tv = (TextView) view.findViewById(R.id.noResult_tv);
		tv.setText("暂无数据");
		initEvent();
		return view;
	}


	/**
	 * Thread-level operations (AddThread, DeleteThread, DelForum, DelGroup) always reload, while
	 * Reply and DelPost reload only for a thread in the current list; for example, a Reply with
	 * data id 42 reloads only if 42 is in theadIdSet. Operation names match case-insensitively,
	 * and any other operation is ignored.
	 */
	private void handleNotification(NotificationInfoImpl info) {
		String operation = info.getJsonMessage().getOperate();
		if ("AddThread".equalsIgnoreCase(operation) || "DeleteThread".equalsIgnoreCase(operation) || "DelForum".equalsIgnoreCase(operation)
				|| "DelGroup".equalsIgnoreCase(operation)) {
			loadForumSectionTask = new LoadForumSubjectTask();
			loadForumSectionTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, new String[] {});
			return;
		}
		if ("Reply".equalsIgnoreCase(operation) || "DelPost".equalsIgnoreCase(operation)) {
			// The data id is narrowed to int before the lookup because the set holds Integer
			// thread ids.
			boolean contains = theadIdSet.contains((int) info.getDataId());
			if(contains){
			loadForumSectionTask = new LoadForumSubjectTask();
			loadForumSectionTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, new String[] {});
			return;			
			}
		}
	}

	/**
	 * Menu items are added in a fixed order: delete for a moderator or the owner, edit for the
	 * owner only, then one top-toggle for a moderator. For example, an owner who is not a
	 * moderator gets delete and edit, while a moderator who is not the owner gets delete and a
	 * toggle with id 1 when getIsTop() is 0, else id 2.
	 */
	private SwipeMenuCreator getSwipeMenuCreator() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public <T> void create(SwipeMenu menu, T adapterItem) {
				CorporateServiceSubjectInfoImpl item = (CorporateServiceSubjectInfoImpl) adapterItem;
				if (isModerator(item) || item.getUserId() == iUserId) {
					SwipeMenuItem deleteItem = new SwipeMenuItem(context);
					deleteItem.setId(4);
					deleteItem.setBackground(new ColorDrawable(Color.parseColor("#F74D3E")));
					// Widths are given as 70 dp and converted to pixels for the current screen
					// density.
					deleteItem.setWidth(Util.dp2Pixel(context, 70));
					deleteItem.setIcon(R.drawable.delete_menu_selector);
					menu.addMenuItem(deleteItem);
				}

				if (item.getUserId() == iUserId) {
					SwipeMenuItem editItem = new SwipeMenuItem(context);
					editItem.setId(3);
					editItem.setBackground(new ColorDrawable(Color.parseColor("#2FCC71")));
					editItem.setWidth(Util.dp2Pixel(context, 70));
					editItem.setIcon(R.drawable.edit_selector);
					editItem.setTitleSize(18);
					editItem.setTitleColor(Color.WHITE);
					menu.addMenuItem(editItem);
				}
				if (isModerator(item)) {
					if (item.getIsTop() == 0) {
						SwipeMenuItem topItem = new SwipeMenuItem(context);
						topItem.setId(1);
						topItem.setBackground(new ColorDrawable(Color.parseColor("#BBBBBB")));
						topItem.setWidth(Util.dp2Pixel(context, 70));
						topItem.setIcon(R.drawable.icon_zhiding);
						topItem.setTitleSize(18);
						topItem.setTitleColor(Color.WHITE);
						menu.addMenuItem(topItem);
					} else {
						SwipeMenuItem topItem = new SwipeMenuItem(context);
						topItem.setId(2);
						topItem.setBackground(new ColorDrawable(Color.parseColor("#BBBBBB")));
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
	 * Splits the comma-separated moderator list, skips empty pieces and compares each parsed id
	 * with the user; "5,,12" for user 12 returns true. A piece that Integer.parseInt rejects, such
	 * as " 12" with a space, throws NumberFormatException.
	 */
	private boolean isModerator(CorporateServiceSubjectInfoImpl item) {
		String moderators = item.getForumModerators();
		if (moderators != null) {
			String[] ms = moderators.split(",");
			for (String m : ms) {
				if (!Util.isNullOrEmpty(m)) {
					int mid = Integer.parseInt(m);
					if (mid == iUserId) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public void onDestroyView() {
		// cancel(true) interrupts the worker and stops onPostExecute from touching destroyed
		// views; calling onCancelled directly cancels the pending packet collector right away
		// instead of waiting for the framework callback.
		if (loadForumSectionTask != null) {
			loadForumSectionTask.cancel(true);
			loadForumSectionTask.onCancelled();
		}
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The first load starts only once the views exist, because onPostExecute writes to the
		// list, the progress bar and the empty-state group.
		loadForumSectionTask = new LoadForumSubjectTask();
		loadForumSectionTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, new String[] {});
		super.onViewCreated(view, savedInstanceState);
	}

	private void initEvent() {
		forum_subject_plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Each pull starts a new task without cancelling the previous one;
				// onRefreshComplete in onPostExecute ends the pull indicator.
				loadForumSectionTask = new LoadForumSubjectTask();
				loadForumSectionTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, new String[] {});
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});

		forum_subject_plv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions are offset by one from adapter indices here, so position 1 opens adapter
		// item 0.
		CorporateServiceSubjectInfoImpl subjectImpl = subjectAdapter.getItem(position - 1);
		Intent intent = new Intent();
		intent.setClass(context, CorporateServicePostsActivity.class);
		intent.putExtra("subjectImpl", subjectImpl);
		startActivity(intent);
		context.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
	}

	public void queryForumSubjects(String keyword) {
		// SERIAL_EXECUTOR runs searches one at a time in call order, so results reach the listener
		// in the order the queries were made.
		new QueryLocalForumSectionTask(keyword).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR, new String[] {});
	}

	class LoadForumSubjectTask extends AsyncTask<String, Void, List<CorporateServiceSubjectInfoImpl>> {
		/**
		 * Created inside loadRemoteForumSubjects and kept as a field so onCancelled can release a
		 * wait that is still blocked in nextResult.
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
		protected void onPostExecute(List<CorporateServiceSubjectInfoImpl> result) {
			forum_subject_plv.onRefreshComplete();
			loading_progressbar.setVisibility(View.GONE);
			// The adapter is cleared before the result is checked, so a null or empty result
			// leaves the list empty and shows the empty-state group below.
			subjectAdapter.clear();
			if (result != null) {
				if (result.size() > 0) {
					subjectAdapter.setList(result);
					synchronized (cacheSubjectList) {
						cacheSubjectList.clear();
						cacheSubjectList.addAll(result);
					}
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
		protected List<CorporateServiceSubjectInfoImpl> doInBackground(String... params) {

			List<CorporateServiceSubjectInfoImpl> list = loadRemoteForumSubjects();	
			return list;
		}

		/**
		 * Returns null when the connection is not authenticated and connected, when the reply
		 * times out or is an error, or when it has no items. Otherwise it returns the new subjects
		 * first and then the hot ones, in server order.
		 */
		private List<CorporateServiceSubjectInfoImpl> loadRemoteForumSubjects() {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				CorporateServiceHotNewSubjectPacket subjectPacket = new CorporateServiceHotNewSubjectPacket();
				subjectPacket.setType(IQ.IqType.GET);

				// The collector is registered before sending so that a reply arriving immediately
				// is not missed; the filter admits only the reply carrying this request's packet
				// id.
				collector = conn.createPacketCollector(new PacketIDFilter(subjectPacket.getPacketID()));
				IQ response = null;
				try {
					conn.sendPacket(subjectPacket);
					// nextResult returns null if no reply arrives within the configured reply
					// timeout, and that null is treated as a failure below.
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Cancelling in finally unregisters the collector on every path, including a
					// send that throws.
					if (collector != null) {
						collector.cancel();
					}
				}
				if (response == null || response.getType() == IQ.IqType.ERROR) {
					return null;
				}

				CorporateServiceHotNewSubjectPacket packet = (CorporateServiceHotNewSubjectPacket) response;

				if (packet.getItemCount() > 0) {
					// Only the first item of the reply is read; any further items are ignored.
					ForumHotNewSubjectsInfo subjectsInfo = packet.getItems().get(0);
					List<ForumHotNewSubjectInfo> gs = subjectsInfo.getSubjectInfos();
					List<CorporateServiceSubjectInfoImpl> list = new ArrayList<CorporateServiceSubjectInfoImpl>();
					List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();
					if (gs.size() > 0) {
						for (ForumHotNewSubjectInfo entry : gs) {
							list.add(convertTo(entry));
							listUser.add(convertUserInfo(entry));
						}
					}
					if (subjectsInfo.getHotSubjectInfos().size() > 0) {
						for (ForumHotNewSubjectInfo entry : subjectsInfo.getHotSubjectInfos()) {
							list.add(convertTo(entry));
							listUser.add(convertUserInfo(entry));
						}
					}
					IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
					// Authors are written to the user store first so that the getUserById lookups
					// below return the data just received.
					userProvider.updateUsers(listUser);
					
					 HashSet<Integer> idSet = new HashSet<Integer>();
					if (list != null && list.size() > 0) {
						for (CorporateServiceSubjectInfoImpl si : list) {
							// A subject whose author is not found keeps empty name, avatar and sex
							// and stays in the list, but its thread id is left out of the set, so
							// Reply and DelPost notifications for it cause no reload.
							UserInfoImpl userInfoImpl = userProvider.getUserById(si.getUserId());
							if (userInfoImpl != null) {
								si.setUserName(userInfoImpl.getUserName());
								si.setAvator(userInfoImpl.getAvatar());
								si.setSex(userInfoImpl.getSex());
								idSet.add(si.getTheradId());
							}
						}
					}
					theadIdSet = idSet;
					return list;
				}
			}
			return null;
		}

		/**
		 * Builds a user row from the author fields carried in each subject entry; duplicate
		 * authors are passed to updateUsers as they appear.
		 */
		private UserInfoImpl convertUserInfo(ForumHotNewSubjectInfo from) {
			UserInfoImpl user = new UserInfoImpl();
			user.setUserId(from.getUserId());
			user.setAvatar(from.getAvatar());
			user.setSex(from.getSex());
			user.setUserName(from.getUsername());
			return user;
		}

		/**
		 * Copies the subject fields one by one; user name, avatar and sex are left unset here and
		 * filled later from the user store.
		 */
		private CorporateServiceSubjectInfoImpl convertTo(ForumHotNewSubjectInfo from) {
			CorporateServiceSubjectInfoImpl to = new CorporateServiceSubjectInfoImpl();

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
	 * Sends a SET IQ that marks one thread with isDel 1. Only after a non-error reply does it
	 * delete the local row and remove the adapter row at the given position, which must be that
	 * subject's adapter index.
	 */
	class DeleteForumSubjectTask extends AsyncTask<String, Void, String> {
		private PacketCollector collector;
		private final int position;
		private final CorporateServiceSubjectInfoImpl subjectImpl;
		private CProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context, collector);
			dialog.show();
			super.onPreExecute();
		}

		public DeleteForumSubjectTask(int position, CorporateServiceSubjectInfoImpl subjectImpl) {
			this.position = position;
			this.subjectImpl = subjectImpl;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// result is always "success" or "fail" from doInBackground, so equals never runs on
			// null.
			if (result.equals("success")) {
				DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success,
						"操作成功");
				subjectAdapter.remove(position);
				subjectAdapter.notifyDataSetChanged();
			} else {
				DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error,
						"操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				CorporateServiceSubjectPacket subjectPacket = new CorporateServiceSubjectPacket();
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
				if (response == null || response.getType() == IQ.IqType.ERROR) {
					return "fail";
				}
				// The local delete happens only after the server confirms, so a failed or
				// timed-out request leaves both the database and the list unchanged.
				CorporateServiceSubjectProviderImpl subjectProvider = new CorporateServiceSubjectProviderImpl();
				int[] id = { subjectImpl.getTheradId() };
				subjectProvider.deleteForumSubjects(id);
				return "success";
			}
			return "fail";
		}
	}

	/**
	 * Sends a SET IQ carrying the thread id, the requested top flag and the forum's latest local
	 * update time, then only shows a success or failure tip; it does not change the adapter rows.
	 */
	class ToTopForumSubjectTask extends AsyncTask<String, Void, String> {
		private PacketCollector collector;
		private final int position;
		private final CorporateServiceSubjectInfoImpl subjectImpl;
		private CProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context, collector);
			dialog.show();
			super.onPreExecute();
		}

		/**
		 * Sent to the server exactly as given by the caller, with no check against the subject's
		 * current top state.
		 */
		private final int isTop;

		public ToTopForumSubjectTask(int position, CorporateServiceSubjectInfoImpl subjectImpl, int isTop) {
			this.position = position;
			this.subjectImpl = subjectImpl;
			this.isTop = isTop;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// Hides the loading bar in case it is still showing from the initial load.
			loading_progressbar.setVisibility(View.GONE);

			if (result.equals("success")) {
				DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success,
						"操作成功");
			} else {
				DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error,
						"操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {

			IForumSubjectProvider subjectProvider = DBHelper.getInstance().getProvider(IForumSubjectProvider.class);
			// Reads the maximum update time before any network step; this needs sectionImpl, so
			// the fragment's arguments must have supplied it.
			String maxUpdateTime = subjectProvider.getMaxTime(sectionImpl.getForumId());

			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				CorporateServiceSubjectPacket subjectPacket = new CorporateServiceSubjectPacket();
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
					if (collector != null) {
						collector.cancel();
					}
				}
				if (response == null || response.getType() == IQ.IqType.ERROR) {
					return "fail";
				}

				return "success";
			}

			return "fail";
		}
	}

	/**
	 * Filters the cached subjects by keyword off the UI thread and hands the result to the host's
	 * listener.
	 */
	class QueryLocalForumSectionTask extends
			AsyncTask<String, Void, List<CorporateServiceSubjectInfoImpl>> {
		private final String keyword;

		public QueryLocalForumSectionTask(String keyword) {
			this.keyword = keyword;
		}

		@Override
		protected void onPostExecute(List<CorporateServiceSubjectInfoImpl> result) {
			onHotSearchListener.onHotSearchFinish(result);
			super.onPostExecute(result);
		}

		@Override
		protected List<CorporateServiceSubjectInfoImpl> doInBackground(String... params) {
			List<CorporateServiceSubjectInfoImpl> tSubjectList;
			if (Util.isNullOrEmpty(keyword)) {
				// Returned without locking or copying, so the listener holds the live cache, which
				// a later load clears and refills.
				tSubjectList = cacheSubjectList;
			} else {
				tSubjectList = new ArrayList<CorporateServiceSubjectInfoImpl>();
				synchronized (cacheSubjectList) {
				for (CorporateServiceSubjectInfoImpl s : cacheSubjectList) {
					// Case-sensitive substring match on title, content, author name or forum name,
					// with null fields skipped; keyword "plan" matches the title "Q3 plan" but not
					// "Plan".
					if ((s.getTitle() != null && s.getTitle().indexOf(keyword) != -1)
							|| (s.getContent() != null && s.getContent().indexOf(keyword) != -1)
							|| (s.getUserName() != null && s.getUserName().indexOf(keyword) != -1)
							|| (s.getForumName() != null && s.getForumName().indexOf(keyword) != -1)) {
						tSubjectList.add(s);
					}
				}
				}
			}
			return tSubjectList;
		}
	}
}
