/*
 * Lets the user pick a company and returns its id and name to the calling activity. onCreate
 * builds the views and starts two independent loads: LoadRosterRunnable builds a department tree
 * from local tables (optionally asking the XMPP server first), and LoadApplyJoinCompanyTask fills
 * the adapter's company list. The roster task writes the activity fields mSelfId, mRoot and
 * mCurrentSelectedDepart from its background thread. Its onPostExecute then pushes the tree into
 * the adapter on the UI thread and chains the online-user and display-space loads. The next button
 * accepts the selected row only if its id appears in the company list.
 */
package com.cms.activity.corporate_club_versign;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.tasks.LoadApplyJoinCompanyTask;
import com.cms.activity.corporate_club_versign.tasks.LoadDisplySpaceTask;
import com.cms.activity.corporate_club_versign.tasks.TaskCallbackListener;
import com.cms.activity.fragment.LoadOnlineUserTask;
import com.cms.adapter.CorpDepartmentTreeAdapter;
import com.cms.adapter.DepartmentTreeAdapter.DepartInfo;
import com.cms.adapter.DepartmentTreeAdapter.DepartTreeComparator;
import com.cms.adapter.PersonAdapter.PersonListLevelComparator;
import com.cms.adapter.PersonInfo;
import com.cms.adapter.TreeViewNode;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UIHeaderBarView.OnNavigationButtonClickListener;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.IDepartmentProvider;
import com.cms.db.IRoleProvider;
import com.cms.db.IUserProvider;
import com.cms.db.IUserSectorProvider;
import com.cms.db.model.DepartmentInfoImpl;
import com.cms.db.model.RoleInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.UserSectorInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.XmppManager.XmppParams;
import com.cms.xmpp.packet.RosterPacket;
import com.cms.xmpp.packet.model.CorporateDisplySpaceInfo;
import com.cms.xmpp.packet.model.CorporateEnterrpiseInfo;
import com.cms.xmpp.packet.model.DepartmentInfo;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;

/**
 * 选择企业页面
 * 
 */
@Deprecated
public class CorpOrgActivity extends Activity {
	/**
	 * Holds both the department tree (through setRoot) and the company list (through
	 * setEnterrpiseInfoList), and its selected position supplies the id and name returned to the
	 * caller.
	 */
	CorpDepartmentTreeAdapter mOrganizationAdapter;
	PullToRefreshListView mOrganizationTreeView;
	private UIHeaderBarView mHeader;
	/** 我的ID */
	private int mSelfId;
	/**
	 * True only until initData runs; the task receives its negation, so the first load passes
	 * false and reads the local database without querying the server.
	 */
	private boolean mIsFristLoadedData = true;
	/** 根部门节点 */
	private TreeViewNode<DepartInfo> mRoot;
	/** 当前选中的部门节点 */
	private TreeViewNode<DepartInfo> mCurrentSelectedDepart;
	private TextView mOrganizationName;
	/**
	 * Set to true by the LoadRosterRunnable constructor and set back to false in onPostExecute
	 * only when a root department was built.
	 */
	private boolean mIsLoading = false;
	/**
	 * Page number handed to LoadApplyJoinCompanyTask; nothing in this class changes it from 1.
	 */
	private int page = 1;
	private LoadApplyJoinCompanyTask mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_corp_org);

		// initView must run first, because initData calls executeOnExecutor, whose onPreExecute
		// runs at once on this thread and reads mOrganizationAdapter.
		initView();
		initData();
		mTask = new LoadApplyJoinCompanyTask(this,
				new TaskCallbackListener<List<CorporateEnterrpiseInfo>>() {
					@Override
					public void callback(List<CorporateEnterrpiseInfo> result) {

						// A null result is treated as a network failure and only shows a toast;
						// otherwise the list replaces the one that getCorporateEnterrpiseInfo
						// searches when Next is pressed.
						if (result != null) {
							mOrganizationAdapter.setEnterrpiseInfoList(result);
						} else {
							Toast.makeText(CorpOrgActivity.this, "网络连接失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, page);
		// Runs on a different executor from the roster task, so the company list and the
		// department tree may arrive in either order.
		mTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle("选择企业");
		
		mOrganizationAdapter = new CorpDepartmentTreeAdapter(this);
		mOrganizationTreeView = (PullToRefreshListView) findViewById(R.id.origanization_depart_tree);

		// The root has its own unselected text colour; the other colours apply to every row
		// depending on its selection state.
		mOrganizationAdapter.setSelectedBackgroundResId(R.color.common_blue_title_bg);
		mOrganizationAdapter.setSelectedTextColorResId(R.color.white);
		mOrganizationAdapter.setUnSelectedTextColorResId(R.color.abc_text_black_color2);
		mOrganizationAdapter.setUnRootSelectedTextColorResId(R.color.common_blue_title_bg);
		mOrganizationAdapter.setUnselectedBackgroundResId(R.drawable.organization_item_bg);
		
		mOrganizationTreeView.setAdapter(mOrganizationAdapter);
		mOrganizationTreeView
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterview,
							View view, int i, long l) {
						// The clicked position is lowered by one before being passed to the
						// adapter, so the list's row i is treated as the adapter's item i - 1.
						TreeViewNode<DepartInfo> node = mOrganizationAdapter
								.OnListItemClick(adapterview, view, i - 1, l);

						// Redraws only when the adapter returns a node for the click.
						if (node != null) {
							mOrganizationAdapter.notifyDataSetChanged();
						}
					}
				});

		mHeader.setOnButtonClickListener(new OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View sender) {
				// Finishes without calling setResult, so the caller receives RESULT_CANCELED.
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View sender) {
				// The adapter's item id for the selected row is used as the company id and
				// narrowed to int.
				final int companyId = (int) mOrganizationAdapter
						.getItemId(mOrganizationAdapter.getSelectedPosition());

				CorporateEnterrpiseInfo info = getCorporateEnterrpiseInfo(companyId);
				// The Next button only accepts ids found in the loaded company list; an unmatched
				// id, or an empty list, shows a toast and keeps the activity open.
				if(info == null){
					Toast.makeText(getApplicationContext(), "不能选择此企业", Toast.LENGTH_LONG).show();
					return;
				}
				final String companyName = mOrganizationAdapter.getItemName(mOrganizationAdapter
						.getSelectedPosition());
				Intent i = new Intent();
				// The id is sent as a string, so company 42 becomes "42"; the caller reads the
				// keys "ids" and "names".
				i.putExtra("ids", companyId + "");
				i.putExtra("names", companyName);
				setResult(RESULT_OK, i);

				finish();
			}

			@Override
			public void onButtonLastClick(View sender) {
			}
			
		});
	}
	
	/**
	 * A linear scan that returns the first entry whose departid matches, or null when no list is
	 * loaded or nothing matches.
	 */
	public CorporateEnterrpiseInfo getCorporateEnterrpiseInfo(int compaynyId){
		List<CorporateEnterrpiseInfo> enterrpiseList = mOrganizationAdapter.getCorporateEnterrpiseInfos();
		if(enterrpiseList != null){
			for(CorporateEnterrpiseInfo info:enterrpiseList){
				if(info.departid == compaynyId){
					return info;
				}
			}
			return null;
		}
		return null;
	}

	void initData() {
		// Passes the negated flag, so the first call asks for a local-only load; clearing the flag
		// afterward makes any later call pass true and request server data first.
		new LoadRosterRunnable().executeOnExecutor(ThreadUtils.LOADROSTER_EXECUTOR, !mIsFristLoadedData);
		mIsFristLoadedData = false;
	}
	
	private void loadDisplaySpace(){
		LoadDisplySpaceTask task = new LoadDisplySpaceTask(this, new LoadDisplySpaceTask.OnLoadDisplaySpaceListener() {
			@Override
			public void onLoadFinish(List<CorporateDisplySpaceInfo> result) {
				
			}
		});
		// Called only from onPostExecute after a tree was built, and runs on DUAL_THREAD_EXECUTOR.
		task.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}

	/** 加载花名册线程 */
	private class LoadRosterRunnable extends AsyncTask<Boolean, Void, Void> {
		/**
		 * ICON_ROOT is used for departments whose parent id is zero or negative, and ICON_CHILD
		 * for all others.
		 */
		private final static int ICON_ROOT = R.drawable.abc_organization_root,
								 ICON_CHILD = R.drawable.abc_organization_child;
		/**
		 * Both zero values are passed as the last two TreeViewNode constructor arguments for every
		 * node.
		 */
		private final static int EXICON = 0, FOICON = 0;
		/** 部门树形排序比较器 */
		private final DepartTreeComparator departComparator;
		/** 用户排序比较器 */
		private final PersonListLevelComparator personComparator;
		/** Id of the row selected when the task started, read on the UI thread. */
		private int mPrevSelectedId = 0;
		/** Set in the background when the adapter selection should be cleared in onPostExecute. */
		private boolean mClearSelection = false;

		public LoadRosterRunnable() {
			// The constructor runs on the caller's thread before execute, so the loading flag is
			// already true when the task is queued.
			mIsLoading = true;

			departComparator = new DepartTreeComparator();
			personComparator = new PersonListLevelComparator();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Read on the UI thread before the tree is rebuilt; with no selection (index below
			// zero), mPrevSelectedId stays 0, which loadRosterFromLocal treats as no prior
			// selection.
			int selectedIndex = mOrganizationAdapter.getSelectedPosition();
			if (selectedIndex >= 0) {
				mPrevSelectedId = (int) mOrganizationAdapter.getItemId(selectedIndex);
			}
		}

		@Override
		protected Void doInBackground(Boolean... params) {
			// params[0]表示是否从远程获取数据，首次加载直接从本地读取数据
			final XmppManager xm = XmppManager.getInstance();
			// Prepares the manager before the user id and connection state are read.
			xm.xmppPreExecute(new XmppParams());
			// Written on the background thread; loadRosterFromLocal uses it to find the user's own
			// department and to decide whether user 1 is dropped.
			mSelfId = xm.getUserId();
			// Without an authenticated connection the local path runs whatever the parameter says.
			if (xm.isConnected() && xm.isAuthenticated()) {

				if (params[0])
					// 从远程服务器获取
					loadRosterFromRemote(xm.getConnection());
				else {
					// 从本地数据库获取
					long s = new Date().getTime();
					loadRosterFromLocal();
					long e = new Date().getTime();
					// Logs elapsed seconds, so 1500 ms prints "1.5".
					Log.i("sssssssssssstarttime: ", ((e - s) * 1.0 / 1000) + "");
				}
			} else {
				loadRosterFromLocal();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			long s = new Date().getTime();
			if (mOrganizationTreeView != null) {
				// Stops the pull-to-refresh indicator even when no tree was built.
				mOrganizationTreeView.onRefreshComplete();
			}

			// When no root department exists, the adapter is not updated, mIsLoading stays true,
			// and neither follow-up load starts.
			if (mRoot != null) {
				if (mClearSelection) {
					// Clearing the position first makes selectedIndex negative, so the block below
					// reselects by node after the rebuild.
					mOrganizationAdapter.setSelectedPosition(-1);
				}
				int selectedIndex = mOrganizationAdapter.getSelectedPosition();
				mOrganizationAdapter.setRoot(mRoot);
				// setRoot comes first so getItemPosition below is computed on the new tree.
				mOrganizationAdapter.setCurrentSelectedNode(mCurrentSelectedDepart);
				// 如果没有选中项则选中当前部门
				if (selectedIndex < 0) {
					mOrganizationAdapter.setSelectedPosition(mOrganizationAdapter
							.getItemPosition(mCurrentSelectedDepart));
				}

				mOrganizationAdapter.notifyDataSetChanged();
				long e = new Date().getTime();
				Log.i("eeeeeeeeeeeetarttime: ", ((e - s) * 1.0 / 1000) + "");

				mIsLoading = false;
				// 加载在线用户状态
				new LoadOnlineUserTask().executeOnExecutor(ThreadUtils.LOADROSTER_EXECUTOR);
				
				loadDisplaySpace();
			}
		}

		private void loadRosterFromRemote(XMPPConnection connection) {
			RosterPacket packet = new RosterPacket();
			IUserProvider userProvider = DBHelper.getInstance().getProvider(
					IUserProvider.class);
			IRoleProvider roleProvider = DBHelper.getInstance().getProvider(
					IRoleProvider.class);
			IDepartmentProvider departProvider = DBHelper.getInstance()
					.getProvider(IDepartmentProvider.class);
			// The request carries the newest stored time of the user, role and department tables.
			packet.setUserTime(userProvider.getMaxTime());
			packet.setRoleTime(roleProvider.getMaxTime());
			packet.setDepartTime(departProvider.getMaxTime());

			// Creating the collector before sending ensures a reply matching this packet id cannot
			// arrive unseen.
			PacketCollector collector = connection
					.createPacketCollector(new PacketIDFilter(packet
							.getPacketID()));
			try {
				connection.sendPacket(packet);
				// Waits up to three times Smack's reply timeout. The reply is not read here, and
				// any exception is only printed, so the local load below runs in every case.
				collector.nextResult(SmackConfiguration.getPacketReplyTimeout() * 3);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (collector != null) {
					// Cancelling in finally removes the collector from the connection on every
					// path.
					collector.cancel();
				}
			}

			// 加载本地数据
			loadRosterFromLocal();
		}

		private void loadRosterFromLocal() {
			IDepartmentProvider departProvider = DBHelper.getInstance()
					.getProvider(IDepartmentProvider.class);
			List<DepartmentInfoImpl> departs = departProvider
					.getDepartmentAll().getList();

			// 查找可能已存在的上次选中部门
			// 0 means nothing was selected. The id is read from the adapter before the tree is
			// rebuilt, so an earlier selection can be restored on the new nodes.
			int selectedId = mPrevSelectedId;

			SparseArray<TreeViewNode<DepartInfo>> outNodeList = new SparseArray<TreeViewNode<DepartInfo>>();
			// processDeparts also fills outNodeList with every accepted department, keyed by
			// department id, which the lookups below rely on.
			mRoot = processDeparts(departs, outNodeList);
			if (mRoot != null) {
				IUserSectorProvider userSectorProvider = DBHelper.getInstance()
						.getProvider(IUserSectorProvider.class);
				List<UserSectorInfoImpl > userSectors = userSectorProvider.getMainSectors(0).getList();
				SparseArray<UserSectorInfoImpl > mapUserSectors = new SparseArray<UserSectorInfoImpl >();
				for (UserSectorInfoImpl  sector : userSectors) {
					// Only the first sector row per user id is kept, so later duplicates for the
					// same user are ignored.
					if (mapUserSectors.indexOfKey(sector.getUserId()) < 0) {
						mapUserSectors.put(sector.getUserId(), sector);
					}
				}

				IRoleProvider roleProvider = DBHelper.getInstance()
						.getProvider(IRoleProvider.class);
				List<RoleInfoImpl> roles = roleProvider.getAllRoles().getList();
				SparseArray<RoleInfoImpl> mapRoles = new SparseArray<RoleInfoImpl>();
				for (RoleInfoImpl role : roles) {
					// Same first-wins rule for roles with a repeated role id.
					if (mapRoles.indexOfKey(role.getRoleId()) < 0) {
						mapRoles.put(role.getRoleId(), role);
					}
				}

				IUserProvider userProvider = DBHelper.getInstance().getProvider(
						IUserProvider.class);
				List<UserInfoImpl> users = userProvider.getUsers(true, false)
						.getList();
				// User 1 is removed unless the current user is user 1; if user 1 is absent,
				// remove(null) leaves the list unchanged.
				if (mSelfId != 1) {
					UserInfoImpl tu = null;
					for (UserInfoImpl u : users) {
						if (u.getUserId() == 1) {
							tu = u;
							break;
						}
					}
					// 移除ID为1的用户
					users.remove(tu);
				}
				for (UserInfoImpl user : users) {
					PersonInfo person = new PersonInfo();

					// Users without a sector row keep the PersonInfo default department and role;
					// role name and level are set only when the role id exists in the map.
					if (mapUserSectors.indexOfKey(user.getUserId()) >= 0) {
						UserSectorInfoImpl sector = mapUserSectors.get(user.getUserId());
						person.setDepartId(sector.getDepartId());
						person.setRoleId(sector.getRoleId());

						TreeViewNode<DepartInfo> dnode = outNodeList.get(sector
								.getDepartId());
						if (dnode != null) {
							person.setDepartName(dnode.getData().departName);
						}

						if (mapRoles.indexOfKey(sector.getRoleId()) >= 0) {
							RoleInfoImpl role = mapRoles.get(person
									.getRoleId());
							person.setRoleName(role.getRoleName());
							person.setRoleLevel(role.getLevel());
						}
					}

					person.setSort(user.getSort());
					person.setUserName(user.getUserName());
					person.setUserId(user.getUserId());
					person.setTelephone(user.getTelephone());
					person.setMobile(user.getMobile());
					person.setAvator(user.getAvatar());
					person.setPinYin(user.getPinYin());
					person.setSex(user.getSex());

					// With a prior selection, this runs on the first user only, whoever that user
					// is. It expands the previous department and its ancestors if the id still
					// exists, then sets selectedId to -1 so neither branch runs again.
					if (selectedId > 0) {
						if (outNodeList.indexOfKey(selectedId) >= 0) {
							mCurrentSelectedDepart = outNodeList.get(selectedId);
							mCurrentSelectedDepart.setExpanded(true);
							// 展开所有父节点
							TreeViewNode<DepartInfo> parent = mCurrentSelectedDepart;
							while ((parent = parent.getParent()) != null) {
								parent.setExpanded(true);
							}
						}

						// Setting selectedId to -1 means neither branch runs again for the
						// remaining users, since the else branch needs selectedId == 0. Clearing
						// the adapter position in onPostExecute makes it reselect by node, because
						// rebuilding the tree can move the row.
						selectedId = -1;
						mClearSelection = true;
					} else {
						// 部门ID有效且是自己的ID
						if (mSelfId == person.getUserId() && selectedId == 0
								&& outNodeList.indexOfKey(person.getDepartId()) >= 0) {
							mCurrentSelectedDepart = outNodeList.get(person
									.getDepartId());
							mCurrentSelectedDepart.setExpanded(true);
							// 展开所有父节点
							TreeViewNode<DepartInfo> parent = mCurrentSelectedDepart;
							while ((parent = parent.getParent()) != null) {
								parent.setExpanded(true);
							}
						}
					}
				}
				
				// Falls back to the expanded root when neither rule found a department.
				if (mCurrentSelectedDepart == null) {
					mCurrentSelectedDepart = mRoot;
					mCurrentSelectedDepart.setExpanded(true);
				}
				TreeViewNode<DepartInfo> tnode;
				// Each top department with children gets its subtree summed. For example, A with
				// its own 1 and children A1 (3) and A2 (2) ends at 6. The root's total is then its
				// own count plus every direct child's total.
				for (int i = 0; i < outNodeList.size(); i++) {
					tnode = outNodeList.valueAt(i);
					// The root is skipped here, and each top department totals its own subtree.
					// The root's total is built below from its own count plus its direct
					// children's totals.
					if (tnode != mRoot && (tnode.getParent() == null || tnode.getParent() == mRoot)
							&& tnode.getChildren().size() > 0) {
						getUserTotal(tnode, tnode.getChildren());
					}
				}

				int totalUser = 0;
				Vector<TreeViewNode<DepartInfo>> rootChildNodes = mRoot
						.getChildren();
				for (int i = 0; i < rootChildNodes.size(); i++) {
					totalUser += rootChildNodes.get(i).getData().totalUser;
				}
				totalUser += mRoot.getData().totalUser;
				mRoot.getData().totalUser = totalUser;
			}
		}

		/**
		 * Depth-first; each child's subtree is totalled before its total is added to node. Totals
		 * are changed in place, so a second call on the same nodes would count children twice; a
		 * leaf leaves node unchanged.
		 */
		public void getUserTotal(TreeViewNode<DepartInfo> node,
				Vector<TreeViewNode<DepartInfo>> childNodes) {
			// Totals each child's subtree first and then adds that child's total to node.
			if (childNodes != null && childNodes.size() > 0) {
				TreeViewNode<DepartInfo> tnode;
				for (int i = 0; i < childNodes.size(); i++) {
					tnode = childNodes.get(i);
					getUserTotal(tnode, tnode.getChildren());
					DepartInfo data = node.getData();
					int totalUser = data.totalUser;
					data.totalUser = totalUser + tnode.getData().totalUser;
				}
			}
		}

		/**
		 * 将数据库查询出来的部门信息处理成树形结构
		 * 
		 * @param departs
		 *            数据库DepartmentInfo信息
		 * @param outNodeList
		 *            输出TreeViewNode数据结构
		 * @return Root节点
		 */
		private <T> TreeViewNode<DepartInfo> processDeparts(List<T> departs,
				SparseArray<TreeViewNode<DepartInfo>> outNodeList) {

			// 使用稀松数组保存父节点对应的所有子节点的链表
			TreeViewNode<DepartInfo> rootNode = null;
			// Maps a parent id to its child nodes in input order.
			SparseArray<List<TreeViewNode<DepartInfo>>> departsMap = new SparseArray<List<TreeViewNode<DepartInfo>>>();
			for (T item : departs) {
				TreeViewNode<DepartInfo> node = null;

				// Items of neither department type keep node null and are skipped, and so are rows
				// whose parent id is negative.
				int parentId = -1, departId = 0;
				if (item instanceof DepartmentInfo) {
					DepartmentInfo depart = (DepartmentInfo) item;
					node = createDepartNode(depart);
					parentId = depart.getParentId();
					departId = depart.getDepartId();
				} else if (item instanceof DepartmentInfoImpl) {
					DepartmentInfoImpl depart = (DepartmentInfoImpl) item;
					node = createDepartNode(depart);
					parentId = depart.getParentId();
					departId = depart.getDepartId();
				}

				if (node != null && parentId >= 0) {
					// 查找根节点
					if (rootNode == null && parentId == 0) {
						rootNode = node;
					}
					if (departsMap.indexOfKey(parentId) < 0) {
						departsMap.put(parentId,
								new LinkedList<TreeViewNode<DepartInfo>>());
					}

					departsMap.get(parentId).add(node);

					// A repeated department id replaces the earlier node here, while both nodes
					// stay in departsMap.
					outNodeList.put(departId, node);
				}
			}

			int size = outNodeList.size();
			TreeViewNode<DepartInfo> node;
			DepartInfo info;
			List<TreeViewNode<DepartInfo>> children;
			// 为每个部门节点添加子节点的树形关联
			for (int i = 0; i < size; i++) {
				node = outNodeList.valueAt(i);
				info = node.getData();
				if (departsMap.indexOfKey(info.departId) >= 0) {
					children = departsMap.get(info.departId);
					node.addAllChildNode(children);

					// 对子节点排序
					Collections.sort(node.getChildren(), departComparator);
				}
			}

			return rootNode;
		}

		/**
		 * 用从数据库查询出来的一个部门信息，创建一个TreeViewNode节点
		 * 
		 * @param depart
		 *            单个部门信息
		 * @return 创建成功的TreeViewNode节点
		 */
		private TreeViewNode<DepartInfo> createDepartNode(DepartmentInfo depart) {

			// 顶级部门使用根图标，名称取公司简称
			String departName = null;
			int icon = ICON_CHILD;
			// Top departments take the company short name from shared preferences for
			// DepartInfo.departName, while the node label keeps the database name.
			if (depart.getParentId() <= 0) {
				icon = ICON_ROOT;
				departName = new SharedPreferencesUtils(CorpOrgActivity.this).getCompanyInfo(CorpOrgActivity.this).getSmallname();
			}

			TreeViewNode<DepartInfo> itemInfo = new TreeViewNode<DepartInfo>(
					"" + depart.getDepartId(), depart.getDepartName(), icon,
					EXICON, FOICON);
			DepartInfo info = new DepartInfo();
			info.departId = depart.getDepartId();
			info.departName = departName != null ? departName : depart
					.getDepartName();
			info.sort = depart.getSort();
			// 用部门数据作为Tag数据
			itemInfo.setData(info);
			return itemInfo;
		}

		/**
		 * 用从数据库查询出来的一个部门信息，创建一个TreeViewNode节点
		 * 
		 * @param depart
		 *            单个部门信息
		 * @return 创建成功的TreeViewNode节点
		 */
		private TreeViewNode<DepartInfo> createDepartNode(
				DepartmentInfoImpl depart) {

			// 顶级部门使用根图标
			int icon = ICON_CHILD;
			// This variant keeps the database name for top departments as well.
			if (depart.getParentId() <= 0) {
				icon = ICON_ROOT;
			}

			TreeViewNode<DepartInfo> itemInfo = new TreeViewNode<DepartInfo>(
					"" + depart.getDepartId(), depart.getDepartName(), icon,
					EXICON, FOICON);
			DepartInfo info = new DepartInfo();
			info.departId = depart.getDepartId();
			info.departName = depart.getDepartName();
			info.sort = depart.getSort();
			// 用部门数据作为Tag数据
			itemInfo.setData(info);
			return itemInfo;
		}

	}
}
