/*
 * Lets the user pick people from an organization: a sliding menu shows a department tree, and the
 * content panel shows the selected department's enterprise circles and staff. The tree is fetched
 * one level at a time by LoadRosterRunnable, which sends an XMPP RosterPacket on a background
 * executor and grafts the returned departments under the selected or clicked node. When the first
 * tree load finishes, loadSpaceEnterrpisesRoster fills the right-hand lists through a reused
 * SelectLoadSpaceEnterrpisesRosterTaskApi whose callbacks choose which list, header and bottom
 * panel to show. Picks are not stored here; they go to OnPersonSelectedListener or the host
 * activity, while selectedUsers is read to draw check state. newInstance must configure the fields
 * before onCreate. onViewCreated registers broadcast receivers and starts the first, delayed tree
 * refresh.
 */
package com.cms.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.EditOrgActivity;
import com.cms.activity.OrganizationGroupActivity;
import com.cms.activity.R;
import com.cms.activity.SearchPersonActivity;
import com.cms.activity.SelectUserActivity.OnPersonSelectedListener;
import com.cms.activity.SelectUserNewActivity;
import com.cms.activity.SelectUserOrgSearchActivity;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.corporate_club_versign.ShowWebViewActivity;
import com.cms.activity.corporate_club_versign.adapter.SelectUserSpaceEnterrpisesAdapter;
import com.cms.activity.corporate_club_versign.tasks.LoadChildOrgUsersTask;
import com.cms.activity.corporate_club_versign.tasks.LoadChildOrgUsersTask.OnLoadFinishListener;
import com.cms.activity.corporate_club_versign.tasks.SelectLoadSpaceEnterrpisesRosterTaskApi;
import com.cms.activity.fragment.SelectUserOrgEnterrpisesNewFragment.OnSelectAllUsersListener;
import com.cms.activity.utils.invitetask.InvitePowerTask;
import com.cms.activity.utils.invitetask.InvitePowerTask.OnInvitePowerCompleteListener;
import com.cms.adapter.DepartmentTreeAdapter.DepartHolder;
import com.cms.adapter.DepartmentTreeAdapter.DepartInfo;
import com.cms.adapter.PersonInfo;
import com.cms.adapter.SelectDepartmentTreeNewAdapter;
import com.cms.adapter.SelectPersonNewAdapter;
import com.cms.adapter.TreeViewHolder;
import com.cms.adapter.TreeViewNode;
import com.cms.base.BaseConnectionListener;
import com.cms.base.nine.animation.IntEvaluator;
import com.cms.base.nine.animation.ValueAnimator;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UIHeaderBarView.OnNavigationButtonClick;
import com.cms.base.widget.WorkRequestHelpSearchView;
import com.cms.base.widget.WorkRequestHelpSearchView.OnSearchEditorActionListener;
import com.cms.base.widget.dialogfragment.DialogAlertDialog;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.base.widget.slidemenu.SlidingMenu;
import com.cms.base.widget.slidemenu.SlidingMenu.OnCloseListener;
import com.cms.base.widget.slidemenu.SlidingMenu.OnOpenedListener;
import com.cms.base.widget.swipemenulistview.SwipeMenuListView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcher.ImageFetcherParam;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.IUserSectorProvider;
import com.cms.db.model.UserSectorInfoImpl;
import com.cms.db.model.enums.UserLevel;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.XmppManager.XmppParams;
import com.cms.xmpp.packet.RosterPacket;
import com.cms.xmpp.packet.model.CompanyInfo;
import com.cms.xmpp.packet.model.CorpSpaceEnterrpiseInfo;
import com.cms.xmpp.packet.model.CorpSpaceEnterrpisesInfo;
import com.cms.xmpp.packet.model.DepartmentInfo;
import com.cms.xmpp.packet.model.InviteUsersInfo;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence.Type;

/**
 * 组织架构的查看
 */
public class SelectUserOrgNewFragment extends Fragment implements
		OnViewPagerSetPrimaryItem, OnInvitePowerCompleteListener {

	/**
	 * Extra key under which the invite-permission object is passed to EditOrgActivity when the
	 * header's invite button is pressed.
	 */
	public static String INTENT_EXTRA_INVITE_POWER = "INTENT_EXTRA_INVITE_POWER";
	/**
	 * Created in onCreateView, then registered in onResume and unregistered in onPause, so those
	 * two rely on the view having been built first; upDateNetState checks it for null.
	 */
	private BaseConnectionListener baseConnectionListener;

	/**
	 * Its menu side holds the department tree and its content side holds the people/enterprise
	 * panel; the header's prev button and onBackPressed toggle it.
	 */
	private SlidingMenu slidingMenu;
	private FragmentManager fm;
	private UIHeaderBarView header;
	private PullToRefreshListView mOrganizationTreeView;
	/**
	 * Shows enterprise circles while its tag is 1; onFinish and onlyShowUserListView swap in the
	 * person adapter and set the tag to 2, and the search fragment receives that tag as
	 * searchType.
	 */
	private PullToRefreshListView enterrpises_listView;
	private PullToRefreshListView mPersonPullListView;
	private SelectPersonNewAdapter mPersonAdapter;
	private SelectDepartmentTreeNewAdapter mOrganizationAdapter;

	/**
	 * 获取关联企业圈列表
	 */
	SelectLoadSpaceEnterrpisesRosterTaskApi spaceRosterTask;
	private SelectUserSpaceEnterrpisesAdapter spaceEnterrpisesAdapter;

	/**
	 * Tree root, set when a RosterPacket returns a department whose parent id is 0, or replaced by
	 * a placeholder in onPostExecute when none arrived; pull-to-refresh on the people lists does
	 * nothing while it is null.
	 */
	private TreeViewNode<DepartInfo> mRoot;
	/**
	 * Department whose contents fill the right panel. It is set to the root on a full tree load or
	 * to a clicked ordinary row, and cleared on tree refresh; many handlers dereference it without
	 * a null check.
	 */
	private TreeViewNode<DepartInfo> mCurrentSelectedDepart;
	/**
	 * Header title restored when the menu closes, taken from the clicked row's description text or
	 * from the selected department's description after a load.
	 */
	private CharSequence mOrganizationText;
	private boolean isFromRequest;

	public void setIsFromRequest(boolean isFromRequest) {
		this.isFromRequest = isFromRequest;
	}

	/**
	 * Makes onSetPrimaryItem schedule the initial tree refresh only once per fragment instance.
	 */
	private boolean mIsFristLoadedData = true;
	/**
	 * Tree-load guard, true from LoadRosterRunnable construction until its onPostExecute and also
	 * cleared in onPause; while set, tree pull-to-refresh and collapse-reload are refused.
	 */
	private boolean mIsLoading = false;
	/**
	 * Right-panel load guard, set before loadSpaceEnterrpisesRoster is called from a pull or
	 * department click and cleared in the task's onFinish/onCancel and in the child loader's
	 * callback.
	 */
	private boolean isLoading;

	private ViewGroup noresultll, selected_user_container;
	private FrameLayout search_list_container, mask_fl;
	private ViewGroup open_selectedLayer_rl;
	/**
	 * True while the bottom selected-user panel is expanded; the mask click and the drag handler
	 * flip it together with the mask's visibility.
	 */
	private boolean isOpenSelectedUserPanel;
	/**
	 * Per-gesture drag state: distances accumulate absolute movement so horizontal and vertical
	 * drags can be told apart, and the last positions give each move event's delta.
	 */
	private float xDistance, yDistance, xLast, yLast;
	private boolean isMove;

	// 企业好友选择区域
	private boolean isAddChildButton; // 是否加载添加企业职员按钮
	/**
	 * Placeholder person with id -99, built at the end of onCreateView; the select-all logic skips
	 * this id.
	 */
	private PersonInfo childPersonInfo;

	/**
	 * "down" restarts a listing from zero and clears lists; "up" continues after the largest rowid
	 * already shown.
	 */
	private String pullType = "down";// 下啦方式 up/down
	private boolean yueji = false;// 是否是悦己；
	/**
	 * Handed to the person adapter in onCreate, so setUserIds must be called before onCreate to
	 * reach it; it is also passed to the child loader and, when non-empty, to the roster task.
	 */
	private String userIds = "";// 要处理的人员的userid

	public void setUserIds(String userIds) {
		this.userIds = userIds;
	}

	public void setYueji(boolean yueji) {
		this.yueji = yueji;
	}

	/**
	 * 已经选择的用户
	 */
	private List<Integer> selectedUsers;
	/**
	 * 排除的用户，不能选择
	 */
	private List<Integer> exceptUsers;
	/**
	 * 选择的用户级别
	 */
	private UserLevel mUserLevel;
	/**
	 * 是否支持多选
	 */
	private boolean isMultipleSelected;
	/**
	 * 当前登录用户的id
	 */
	private int mSelfId;
	/**
	 * checkDepartId may be a comma-separated id list; when non-empty, queries send it plus the
	 * user's main department, and enterprise and user results are filtered against it.
	 */
	private String checkDepartId, moduleType;
	private int selfMainDepartId;
	private int moduleId;
	/**
	 * Copied verbatim into both the tree RosterPacket and the enterprise/user query parameters.
	 */
	private int ischeckleapfrog;
	/**
	 * Marker node ("-998") whose parent is the department whose children are being fetched;
	 * loadRosterFromRemote attaches loaded siblings to that parent, and onPostExecute uses it to
	 * settle the "more" row and then sets it to null.
	 */
	private TreeViewNode<DepartInfo> clickedNode;

	/**
	 * 
	 * @param checkDepartId
	 *            检查的部门
	 */
	public static SelectUserOrgNewFragment newInstance(UserLevel userLevel,
			List<Integer> exceptUsers, List<Integer> selectedUsers,
			boolean isMultipleSelected, boolean isIncludeMyselfUserId,
			String checkDepartId, String moduleType, int moduleId,
			int ischeckleapfrog) {
		// Configuration is written straight into fields rather than an arguments Bundle, so these
		// values exist only on this instance.
		SelectUserOrgNewFragment newFragment = new SelectUserOrgNewFragment();
		newFragment.checkDepartId = checkDepartId;
		newFragment.mUserLevel = userLevel;
		newFragment.exceptUsers = exceptUsers;
		newFragment.selectedUsers = selectedUsers;
		newFragment.isMultipleSelected = isMultipleSelected;
		newFragment.isIncludeMyselfUserId = isIncludeMyselfUserId;
		newFragment.moduleType = moduleType;
		newFragment.moduleId = moduleId;
		newFragment.ischeckleapfrog = ischeckleapfrog;
		return newFragment;
	}

	/**
	 * When false, onUsers drops the row whose id equals mSelfId, the id LoadRosterRunnable reads
	 * from XmppManager.
	 */
	private boolean isIncludeMyselfUserId = false;
	/**
	 * The presence receiver walks this list only when it is non-null.
	 */
	private List<PersonInfo> mPersons;

	public void onResume() {
		baseConnectionListener.register();
		super.onResume();
	}

	public void onPause() {
		// Clearing the tree-load guard here means a tree refresh after resuming is accepted even
		// if an earlier LoadRosterRunnable is still running.
		mIsLoading = false;
		baseConnectionListener.unRegister();
		super.onPause();
	}

	/**
	 * 同步网络改变状态
	 */
	public void upDateNetState() {
		if (baseConnectionListener != null) {
			baseConnectionListener.initNetLayout();
		}
	}

	private OnPersonSelectedListener onPersonSelectedListener;

	public void setOnPersonSelectedListener(
			OnPersonSelectedListener onPersonSelectedListener) {
		this.onPersonSelectedListener = onPersonSelectedListener;
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// Row height is 42 dp converted to pixels plus 1 before truncation; at density 2.0 this
		// gives (int)(84 + 1) = 85 px.
		mPersonAdapter = new SelectPersonNewAdapter(getActivity(),
				(int) (dm.density * 42.0f + 1.0f));
		mPersonAdapter.setUserIds(userIds);
		mPersonAdapter.setYueji(yueji);
		mPersonAdapter.setSelectedUsers(selectedUsers);
		// Level 0 is used when no user level was supplied.
		mPersonAdapter.level = mUserLevel != null ? mUserLevel.toInteger() : 0;

		mPersonAdapter.setExceptUsers(exceptUsers);
		// Expanding the placeholder row loads child-organization users from rowid 0 for the
		// current department with type 2; it uses loadChildOrgUsersTask, which only
		// loadChildOrgUsers assigns, and needs mUserLevel and mCurrentSelectedDepart to be
		// non-null.
		mPersonAdapter
				.setLoadChildUsers(new SelectPersonNewAdapter.LoadChildUsers() {
					@Override
					public void loadChilds() {
						loadChildOrgUsersTask.setUserIds(userIds);
						loadChildOrgUsersTask
								.loadUsers(
										0,
										mCurrentSelectedDepart.getData().departId,
										2, mUserLevel.toInteger(), yueji);
					}
				});
		// The tree adapter is given the person adapter, linking tree clicks to the people list.
		mOrganizationAdapter = new SelectDepartmentTreeNewAdapter(
				getActivity(), mPersonAdapter);
		mOrganizationAdapter
				.setSelectedBackgroundResId(R.color.common_blue_title_bg);
		mOrganizationAdapter.setSelectedTextColorResId(R.color.white);
		mOrganizationAdapter.setUnSelectedTextColorResId(R.color.abc_text_black_color2);
		mOrganizationAdapter.setUnRootSelectedTextColorResId(R.color.common_blue_title_bg);
		mOrganizationAdapter.setUnselectedBackgroundResId(R.drawable.organization_item_bg);
		
		// 企业圈
		spaceEnterrpisesAdapter = new SelectUserSpaceEnterrpisesAdapter(
				getActivity());
		// 获取FragmentManager
		fm = getChildFragmentManager();
		// A single search fragment is created here and reused; its arguments are replaced each
		// time it is shown.
		searchEnterrpisesFragment = SelectUserSimpleSearchEnterrpisesFragment
				.newInstance();
		mainType = MainType.getObj();

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(
				R.layout.fragment_corp_main_origanization, container, false);

		baseConnectionListener = new BaseConnectionListener(getActivity(),
				(RelativeLayout) view.findViewById(R.id.rl_net_tip));

		header = (UIHeaderBarView) view
				.findViewById(R.id.ui_navigation_header);
		header.setVisibility(View.GONE);
		// The header's prev-next button serves as the invite button; it is shown only when
		// inviteUsersInfo grants power, and setInviteVisible updates it if the permission arrives
		// later.
		btnInvite = header.getButtonPrevNext();
		if (inviteUsersInfo != null) {
			if (inviteUsersInfo.havePower()) {
				btnInvite.setVisibility(View.VISIBLE);
			} else {
				btnInvite.setVisibility(View.GONE);
			}
		}
		btnInvite.setBackgroundResource(R.drawable.editorg_selector);
		header.setOnButtonClickListener(new OnNavigationButtonClick() {

			@Override
			public void onButtonLastClick(View view) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), OrganizationGroupActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.none);
			}

			@Override
			public void onButtonPrevClick(View view) {
				slidingMenu.toggle();
			}

			public void onButtonNextClick(View view) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), SearchPersonActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);
			}

			@Override
			public void onButtonLastLastClick(View view) {
			}

			public void onButtonPrevNext(View view) {
				Intent intent = new Intent(getActivity(), EditOrgActivity.class);
				intent.putExtra(INTENT_EXTRA_INVITE_POWER, inviteUsersInfo);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);
				// Passes the click on to the listener's base implementation after opening
				// EditOrgActivity.
				super.onButtonPrevNext(view);
			}
		});

		// Inflated separately and later set as the sliding menu's content, so views inside it are
		// found here and not in the fragment layout.
		View personListContainer = inflater.inflate(
				R.layout.fragment_select_origanization_personcontainer,
				container, false);

		enterrpises_listView = (PullToRefreshListView) personListContainer
				.findViewById(R.id.enterrpises_listView);
		// Tag 1 marks the list as showing enterprises; Mode.BOTH enables both pull-down refresh
		// and pull-up paging.
		enterrpises_listView.setTag(1);
		enterrpises_listView.setMode(Mode.BOTH);

		topinfo_ll = (RelativeLayout) personListContainer
				.findViewById(R.id.topinfo_ll);

		photo_iv = (ImageView) personListContainer
				.findViewById(R.id.photo_iv);
		name_tv = (TextView) personListContainer.findViewById(R.id.name_tv);
		industrate_tv = (TextView) personListContainer
				.findViewById(R.id.industrate_tv);
		right_arraw = (ImageView) personListContainer
				.findViewById(R.id.right_arraw);
		right_arraw.setVisibility(View.GONE);
		chbSelectAll = (CheckBox) personListContainer.findViewById(R.id.organization_select_all);
		// Select-all makes sense only in multi-select mode, so it is hidden otherwise.
		if (!this.isMultipleSelected) {
			chbSelectAll.setVisibility(View.GONE);
		} 

		orgname_ll = (LinearLayout) personListContainer
				.findViewById(R.id.orgname_ll);
		origanization_name = (TextView) personListContainer
				.findViewById(R.id.origanization_name);

		loading_progressbar = (ProgressBar) personListContainer
				.findViewById(R.id.loading_progressbar);
		// 没有数据时
		noresultll = (ViewGroup) personListContainer
				.findViewById(R.id.noresult_ll);
		noresultll.setVisibility(View.GONE);
		((TextView) personListContainer.findViewById(R.id.noResult_tv))
				.setText("暂无数据");
		search_list_container = (FrameLayout) personListContainer
				.findViewById(R.id.search_list_container);
		searchView = (WorkRequestHelpSearchView) personListContainer
				.findViewById(R.id.search_bar_sv);
		searchView.setKeywordHint("请输入关键字");

		mPersonPullListView = (PullToRefreshListView) personListContainer
				.findViewById(R.id.origanization_person_list);
		mPersonPullListView.setTag(2);
		mPersonPullListView.setMode(Mode.BOTH);

		open_selectedLayer_rl = (ViewGroup) personListContainer
				.findViewById(R.id.open_selectedLayer_rl);
		selected_user_container = (ViewGroup) personListContainer
				.findViewById(R.id.selected_user_container);
		mask_fl = (FrameLayout) personListContainer
				.findViewById(R.id.mask_fl);
		bottom_temp_place_ll = (LinearLayout) personListContainer.findViewById(R.id.bottom_temp_place_ll);
		/**
		 * 组织机构
		 */
		View organizationTreeContainer = inflater.inflate(
				R.layout.organization_treeview_container, container, false);
		mOrganizationTreeView = (PullToRefreshListView) organizationTreeContainer
				.findViewById(R.id.origanization_depart_tree);

		slidingMenu = new SlidingMenu(getActivity());
		// Sends only the change against selectedUsers, skipping the -99 placeholder. Example: list
		// ids 5, 7, -99 with selectedUsers [7]; checking sends [5] as selected, unchecking sends
		// [7] as unselected; nothing is sent when the change set is empty.
		onCheckedChangeListener = new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				List<PersonInfo> all = mPersonAdapter.getList();
				// An empty list leaves the box state as is and reports nothing.
				if(all.size() == 0){
					return;
				}
				List<PersonInfo> willSelect = new ArrayList<PersonInfo>();
				List<PersonInfo> willUnSelect = new ArrayList<PersonInfo>();
				if (isChecked) {//全选
					for(PersonInfo info : all){
						if (!selectedUsers.contains(info.getUserId()) && info.getUserId() != -99) {
							willSelect.add(info);
						}
					}

					if(onPersonSelectedListener!= null && willSelect.size() > 0) {
						onPersonSelectedListener.onCheckedAllPersonSelected(true, willSelect.toArray(new PersonInfo[willSelect.size()]));
					}
				} else {
					for(PersonInfo info : all){
						if (selectedUsers.contains(info.getUserId()) && info.getUserId() != -99){
							willUnSelect.add(info);
						}
					}

					if(onPersonSelectedListener != null && willUnSelect.size() > 0) {
						onPersonSelectedListener.onCheckedAllPersonSelected(false, willUnSelect.toArray(new PersonInfo[willUnSelect.size()]));
					}
				}
				mPersonAdapter.notifyDataSetChanged();
			}
		};
		chbSelectAll.setOnCheckedChangeListener(onCheckedChangeListener);
		// Opens the enterprise page (moduleid 110) for the current department's enterprise id; a
		// department without a positive enterprise id only gets an error toast.
		OnClickListener enterpriseClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				DepartInfo dinfo = mCurrentSelectedDepart.getData();
				if (dinfo != null && dinfo.enterpriseid > 0) {
					Intent i = new Intent();
					i.putExtra("moduleid", 110);
					i.putExtra("id", dinfo.enterpriseid);
					i.setClass(getActivity(), ShowWebViewActivity.class);
					startActivity(i);
				} else {
					Toast.makeText(getActivity(), "数据加载出错！", Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
		topinfo_ll.setOnClickListener(enterpriseClickListener);
		// If no tree load is running, this drops the selection and tree and clears
		// isFirstLoadRightData so the finished load refills the right panel, then loads the root
		// level (parent 0, min id 0). Otherwise it only ends the refresh indicator.
		OnRefreshListener<ListView> treeRefreshListener = new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				isLoading = false;
				if (!mIsLoading) {
					mCurrentSelectedDepart = null;
					isFirstLoadRightData = false;
					mOrganizationAdapter.clear();
					mOrganizationAdapter.notifyDataSetChanged();
					new LoadRosterRunnable(0, 0, false).executeOnExecutor(
							ThreadUtils.LOADROSTER_EXECUTOR, true);
				} else {
					mOrganizationTreeView.onRefreshComplete();
				}
			}
		};
		// One listener serves both people lists, so either list's pull drives the same paging
		// state.
		OnRefreshListener2 personRefreshListener = new OnRefreshListener2<SwipeMenuListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<SwipeMenuListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The roster task exists only after the first loadSpaceEnterrpisesRoster call, so
				// a pull-down before that just ends the indicator.
				if (mRoot == null || spaceRosterTask == null) {
					enterrpises_listView.onRefreshComplete();
					mPersonPullListView.onRefreshComplete();
				} else {
					if (!isLoading) {
						isLoading = true;
						pullType = "down";
						// Setting page to 1 makes loadSpaceEnterrpisesRoster reset rowId to 0
						// before loading.
						spaceRosterTask.page = 1;
						spaceRosterTask.rowId = 0;
						mPersonAdapter.clear();
						loadSpaceEnterrpisesRoster(1);
					}
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<SwipeMenuListView> refreshView) {
				if (mRoot == null) {
					enterrpises_listView.onRefreshComplete();
					mPersonPullListView.onRefreshComplete();
				} else {
					if (!isLoading) {
						isLoading = true;
						pullType = "up";
						// When the placeholder row has been expanded, pull-up pages users (type
						// 2); otherwise it pages departments (type 1).
						if (isAddChildButton && mPersonAdapter.isOpenChildPerson) {
							loadSpaceEnterrpisesRoster(2);
						} else {
							loadSpaceEnterrpisesRoster(1);
						}
					}
				}
			}
		};

		// Falls back to the theme's window background so the content panel is opaque over the menu
		// while sliding.
		if (personListContainer.getBackground() == null) {
			int background;
			TypedArray array = getActivity().getTheme().obtainStyledAttributes(
					new int[] { android.R.attr.windowBackground });
			background = array.getResourceId(0, 0);
			array.recycle();
			personListContainer.setBackgroundResource(background);
		}

		mOrganizationTreeView.setAdapter(mOrganizationAdapter);
		enterrpises_listView.setAdapter(spaceEnterrpisesAdapter);
		mPersonPullListView.setAdapter(mPersonAdapter);

		mOrganizationTreeView.getRefreshableView().setSelector(
				android.R.color.transparent);
		mOrganizationTreeView.getRefreshableView().setDividerHeight(0);
		mOrganizationTreeView
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterview,
							View view, int i, long l) {
						// Position is reduced by one because the pull-to-refresh header occupies
						// list position 0.
						TreeViewNode<DepartInfo> node = mOrganizationAdapter
								.OnListItemClick(adapterview, view, i - 1, l);
						if (node != null) {
							// Type 1 is a "load more" row: it is copied into the clickedNode
							// marker, switched to type 2 (loading), and the parent's next page is
							// requested starting from getOrgTreeMinRowId.
							if (node.getType() == 1) {
								clickedNode = new TreeViewNode<DepartInfo>(
										"-998", "", 0, 0, 0);
								clickedNode.setParent(node.getParent());
								clickedNode.setData(node.getData());
								node.setType(2);
								mOrganizationAdapter.notifyDataSetChanged();
								// Returns the parent's child count minus one; a parent with 51
								// children gives 50 as departminid.
								int minDepartid = getOrgTreeMinRowId(node);
								new LoadRosterRunnable(
										node.getParent()
												.getData().departId,
										minDepartid, true)
										.executeOnExecutor(
												ThreadUtils.LOADROSTER_EXECUTOR,
												true);
							} else if (node.getType() == 2
									|| node.getType() == 3) {
								mOrganizationAdapter
										.setSelectedPosition(mOrganizationAdapter
												.getItemPosition(mCurrentSelectedDepart));
							} else {
								// An ordinary department becomes current. The enterprise list is
								// reset to its own adapter, listener and tag 1, because an earlier
								// department may have swapped in the person adapter;
								// isFirstLoadUserData is cleared so onFinish can swap again.
								loading_progressbar.setVisibility(View.VISIBLE);
								mCurrentSelectedDepart = node;
								pullType = "down";
								isLoading = true;
								// 切换部门的时候
								enterrpises_listView
										.setOnItemClickListener(enterrpisesOnItemClickListener);
								enterrpises_listView
										.setAdapter(spaceEnterrpisesAdapter);
								enterrpises_listView.setTag(1);
								isFirstLoadUserData = false;
								if (spaceRosterTask != null) {
									spaceRosterTask.page = 1;
								}
								mPersonAdapter.clear();
								loadSpaceEnterrpisesRoster(1);
								TreeViewHolder<DepartHolder> holder = (TreeViewHolder<DepartHolder>) view
										.getTag();
								// The row's visible description becomes the title shown when the
								// menu closes.
								mOrganizationText = holder.description.getText();
							}

						} else if (!mIsLoading
								&& mCurrentSelectedDepart.isExpanded()) {
							mCurrentSelectedDepart.clearChildren();
							TreeViewNode<DepartInfo> mLoadingNode = new TreeViewNode<DepartInfo>(
									"-999", "", 0, 0, 0);
							mLoadingNode.setType(2);
							mLoadingNode.setParent(mCurrentSelectedDepart);
							mCurrentSelectedDepart.addChildNode(mLoadingNode);
							mOrganizationAdapter.notifyDataSetChanged();

							clickedNode = new TreeViewNode<DepartInfo>("-998",
									"", 0, 0, 0);
							clickedNode.setParent(mCurrentSelectedDepart);
							int parentDepartId = mCurrentSelectedDepart
									.getData().departId;

							new LoadRosterRunnable(parentDepartId, 0, false)
									.executeOnExecutor(
											ThreadUtils.LOADROSTER_EXECUTOR, true);
						}
					}
				});
		mOrganizationTreeView.setOnRefreshListener(treeRefreshListener);

		// 滑动到加载状态
		enterrpises_listView.setOnRefreshListener(personRefreshListener);
		mPersonPullListView.setOnRefreshListener(personRefreshListener);

		// For moduleId 23, 29, 48 or 0, a person whose role name equals the expert role literal
		// cannot be picked unless the current user is also that role; a dialog is shown instead,
		// with wording chosen by module (empty for 0). Other picks go to the listener. Any
		// exception, such as a null role name, is caught and printed.
		onPersonItemClickListener = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					PersonInfo item = mPersonAdapter
							.getItem(position - 1);
					if ((moduleId == 23 || moduleId == 29 || moduleId == 48 || moduleId == 0)
							&& item.getRoleName().equals("智库专家")
							&& mainType != null && !mainType.isZhuan_jia()) {
						String obj = "";
						if (moduleId == 23) {
							obj = "研讨";
						} else if (moduleId == 29) {
							obj = "商谈";
						} else if (moduleId == 48) {
							obj = "会议";
						}
						DialogAlertDialog
								.getInstance(
										"提示信息",
										item.getUserName()
												+ "是智库专家，您不能直接向他发起"
												+ obj + "，如需联系请使用咨询功能。",
										new DialogAlertDialog.OnSubmitClickListener() {
											@Override
											public void onSubmitClick() {
											}
										})
								.show(getActivity()
										.getSupportFragmentManager(),
										"dialog");

					} else {
						if (onPersonSelectedListener != null) {
							onPersonSelectedListener.onPersonSelected(item);
						}
						mPersonAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};
		// 显示人员选择
		mPersonPullListView.setOnItemClickListener(onPersonItemClickListener);
		// Opens a nested fragment listing one enterprise's users. The casts require selectedUsers
		// and exceptUsers to be ArrayLists and the host to be SelectUserNewActivity, which
		// receives that fragment's select-all result.
		enterrpisesOnItemClickListener = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				CorpSpaceEnterrpiseInfo info = spaceEnterrpisesAdapter
						.getItem(i - 1);
				orgEnterrpisesUserFragment = SelectUserOrgEnterrpisesNewFragment
						.newInstance();
				orgEnterrpisesUserFragment
						.setOnSelectAllUsersListener(new OnSelectAllUsersListener() {
							@Override
							public void onSelectAllUsers(boolean isCheckedAll,
									PersonInfo[] infos) {
								((SelectUserNewActivity) getActivity())
										.setSelectedUserAll(isCheckedAll,
												infos);
							}
						});
				Bundle b = new Bundle();
				b.putSerializable("enterrpiseInfo", info);
				b.putSerializable("selectedUsers",
						(ArrayList<Integer>) selectedUsers);
				b.putSerializable("exceptUsers",
						(ArrayList<Integer>) exceptUsers);
				b.putSerializable("mUserLevel", mUserLevel);
				b.putSerializable("isMultipleSelected", isMultipleSelected);
				b.putInt("moduleid", moduleId);
				orgEnterrpisesUserFragment.setArguments(b);

				FragmentTransaction trans = fm.beginTransaction();
				trans.setCustomAnimations(R.anim.in_from_right,
						R.anim.out_of_right, R.anim.in_from_right,
						R.anim.out_of_right);
				// Added to the back stack so onBackPressed pops it before touching the menu.
				trans.replace(R.id.select_user_org_container,
						orgEnterrpisesUserFragment);
				trans.addToBackStack(null);
				trans.commit();
			}

		};
		enterrpises_listView
				.setOnItemClickListener(enterrpisesOnItemClickListener);

		// Must run after selected_user_container and mask_fl are found, because it reads the
		// container's layout params.
		registUserPannel();

		LinearLayout slideContainer = (LinearLayout) view
				.findViewById(R.id.slideContainer);
		// showMenu(false) opens the tree side at once, without animation, so the user starts on
		// the department tree.
		slideContainer.addView(slidingMenu);
		slidingMenu.setMenu(organizationTreeContainer);
		slidingMenu.setContent(personListContainer);
		slidingMenu.setTouchModeAbove(1);
		slidingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
		slidingMenu
				.setShadowDrawable(R.drawable.shape_slidingmenu_shadow_left);
		slidingMenu.setBehindOffsetRes(R.dimen.orgnization_slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.showMenu(false);
		// On close, the header shows the selected department's name and the prev button that
		// reopens the tree.
		slidingMenu.setOnCloseListener(new OnCloseListener() {
			@Override
			public void onClose() {
				header.setButtonPrevVisible(true);
				header.setButtonPrevNextVisible(false);
				header.setTitle(mOrganizationText);
			}
		});
		// On open, the header shows the tree title and offers the invite button only when
		// inviteUsersInfo grants power.
		slidingMenu.setOnOpenedListener(new OnOpenedListener() {
			@Override
			public void onOpened() {
				header.setButtonPrevVisible(false);
				
				header.setTitle("组织架构");
				if (inviteUsersInfo != null) {
					if (inviteUsersInfo.havePower()) {
						header.setButtonPrevNextVisible(true);
					} else {
						header.setButtonPrevNextVisible(false);
					}
				} else {
					header.setButtonPrevNextVisible(false);
				}
			}
		});
		// Shows the search fragment over the list, passing snapshots of the currently loaded
		// enterprises and persons; it does nothing while search is already visible or no
		// department is selected. The checked ids use the cached selfMainDepartId as is, e.g.
		// "12,15" with 3 gives "12,15,3".
		searchView.setOnKeywordEditTextClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!searchEnterrpisesFragment.isVisible()
						&& mCurrentSelectedDepart != null) {
					Bundle args = new Bundle();
					args.putSerializable(
							"enterrpiseInfos",
							(ArrayList<CorpSpaceEnterrpiseInfo>) spaceEnterrpisesAdapter
									.getList());
					args.putSerializable("personInfos",
							(ArrayList<PersonInfo>) mPersonAdapter.getList());
					args.putInt("searchType", (Integer) enterrpises_listView
							.getTag());
					args.putSerializable("selectedUsers",
							(ArrayList<Integer>) selectedUsers);
					args.putSerializable("departInfo",
							(Serializable) mCurrentSelectedDepart.getData());
					String dids = "";
					if (checkDepartId != null && checkDepartId.length() > 0) {
						dids = checkDepartId + "," + selfMainDepartId;
					}
					args.putSerializable("checkdepartids", dids);
					args.putSerializable("mUserLevel", mUserLevel);
					searchEnterrpisesFragment.setArguments(args);
					FragmentTransaction trans = fm.beginTransaction();
					trans.replace(R.id.search_list_container,
							searchEnterrpisesFragment);
					trans.commit();
				}

			}
		});
		// Same as the click handler, but triggered when the keyword box gains focus.
		searchView
				.setOnKeywordEditTextFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus && !searchEnterrpisesFragment.isVisible()
								&& mCurrentSelectedDepart != null) {
							Bundle args = new Bundle();
							args.putSerializable(
									"enterrpiseInfos",
									(ArrayList<CorpSpaceEnterrpiseInfo>) spaceEnterrpisesAdapter
											.getList());
							args.putSerializable("personInfos",
									(ArrayList<PersonInfo>) mPersonAdapter
											.getList());
							args.putInt("searchType",
									(Integer) enterrpises_listView.getTag());
							args.putSerializable("selectedUsers",
									(ArrayList<Integer>) selectedUsers);
							args.putSerializable("departInfo",
									(Serializable) mCurrentSelectedDepart.getData());
							String dids = "";
							if (checkDepartId != null
									&& checkDepartId.length() > 0) {
								dids = checkDepartId + "," + selfMainDepartId;
							}
							args.putSerializable("checkdepartids", dids);
							args.putSerializable("mUserLevel", mUserLevel);
							searchEnterrpisesFragment.setArguments(args);
							FragmentTransaction trans = fm.beginTransaction();
							trans.replace(R.id.search_list_container,
									searchEnterrpisesFragment);
							trans.commit();
						}
					}
				});
		searchView
				.setOnSearchListener(new WorkRequestHelpSearchView.OnSearchListener() {
					@Override
					public void onTextChanged(String keyword) {
						// An empty keyword is passed as null.
						if (!Util.isNullOrEmpty(keyword)) {
							searchEnterrpisesFragment.queryByKeyword(keyword);
						} else {
							searchEnterrpisesFragment.queryByKeyword(null);
						}
					}

					@Override
					public void onButtonClick() {
						// Opens the full search activity with the current department when one
						// exists and the same checked-department list.
						Intent intent = new Intent(getActivity(),
								SelectUserOrgSearchActivity.class);
						if (mCurrentSelectedDepart != null) {
							intent.putExtra("departInfo",
									(Serializable) mCurrentSelectedDepart
											.getData());
						}
						intent.putExtra("selectedUsers",
								(ArrayList<Integer>) selectedUsers);
						intent.putExtra("mUserLevel", mUserLevel);
						String dids = "";
						if (checkDepartId != null && checkDepartId.length() > 0) {
							dids = checkDepartId + "," + selfMainDepartId;
						}
						intent.putExtra("checkdepartids", dids);
						startActivity(intent);
					}

					@Override
					public void onCancel() {
						// Clears the keyword and removes the search fragment only if it is
						// visible.
						searchView.resetKeywordEditText();
						if (searchEnterrpisesFragment.isVisible()) {
							FragmentTransaction trans = fm.beginTransaction();
							trans.remove(searchEnterrpisesFragment);// 隐藏时调
							trans.commit();
						}
					}
				});
		searchView
				.setOnSearchEditorActionListener(new OnSearchEditorActionListener() {
					@Override
					public void onAction(String keyword) {
						if (searchEnterrpisesFragment != null) {
							searchEnterrpisesFragment.queryByKeyword(keyword);

						}
					}
				});

		childPersonInfo = new PersonInfo();
		childPersonInfo.setUserId(-99);
		return view;
	}

	/**
	 * Back first pops a nested enterprise fragment, then reopens the tree menu if it is closed; it
	 * returns false only when the tree is already showing with nothing to pop, leaving back
	 * handling to the host.
	 */
	public boolean onBackPressed() {
		boolean flag = false;
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
			flag = true;
		} else if (!slidingMenu.isMenuShowing()) {
			slidingMenu.toggle();
			flag = true;
		}
		return flag;
	}

	public void notifyDataSetChanged() {
		if (mPersonAdapter != null) {
			mPersonAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Recomputes the select-all box without firing its listener: the listener is detached, the box
	 * is checked, then unchecked if any listed person is missing from selectedUsers or the list is
	 * empty, and the listener is reattached.
	 */
	public void updateUserSelectedStatus() {

		if (mPersonAdapter != null) {
			mPersonAdapter.notifyDataSetChanged();
			if (chbSelectAll != null) {
				List<PersonInfo> all = mPersonAdapter.getList();
				chbSelectAll.setOnCheckedChangeListener(null);
				chbSelectAll.setChecked(true);
				if (all.size() != 0) {
					for (PersonInfo info : all) {
						if (!selectedUsers.contains(info.getUserId())) {
							chbSelectAll.setChecked(false);
							break;
						}
					}
				} else {
					chbSelectAll.setChecked(false);
				}
				chbSelectAll
						.setOnCheckedChangeListener(onCheckedChangeListener);
			}
		}
	}

	private ProgressBar loading_progressbar;
	private WorkRequestHelpSearchView searchView;
	SelectUserSimpleSearchEnterrpisesFragment searchEnterrpisesFragment;// 搜索界面
	SelectUserOrgEnterrpisesNewFragment orgEnterrpisesUserFragment;
    
	ImageView photo_iv;
	TextView name_tv, industrate_tv, origanization_name;
	ImageView right_arraw;
	LinearLayout orgname_ll;
	RelativeLayout topinfo_ll;
	LinearLayout bottom_temp_place_ll;
    
	CheckBox chbSelectAll;

	/**
	 * 注册监听用户状态改变的广播
	 */
	private BroadcastReceiver mPresenceReceiver;
	private BroadcastReceiver refreshReceiver;
	/**
	 * Page size sent as departnums and usernums in right-panel queries; onUsers also compares the
	 * returned user count with it.
	 */
	private int count = 200;
	private LoadChildOrgUsersTask loadChildOrgUsersTask;
	private boolean onlyshowUserListView = false;
	/**
	 * Tree page size: each RosterPacket asks for this many departments, and onPostExecute keeps a
	 * "more" row only when a page this full came back.
	 */
	private int departnums = 50;// 获取部门格式
	MainType mainType;
	private OnItemClickListener enterrpisesOnItemClickListener, onPersonItemClickListener;
	private OnCheckedChangeListener onCheckedChangeListener;

	/**
	 * The panel opens to 63% of the window height, e.g. 1920 px gives 1209 px; the collapsed
	 * height is the container's layout height at registration time.
	 */
	private void registUserPannel() {
		int sHeight = Util.getWindowSize(getActivity())[1];
		final int destHeight = (int) (sHeight * 0.63);
		final ViewGroup.LayoutParams lp = selected_user_container
				.getLayoutParams();
		final int slpHeight = lp.height;

		// Tapping the dimming mask collapses an open panel over 300 ms.
		mask_fl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isOpenSelectedUserPanel) {
					isOpenSelectedUserPanel = false;
					mask_fl.setVisibility(View.GONE);
					openOrCloseSelectedUserPanel(destHeight, slpHeight, 300);
				}
			}
		});
		open_selectedLayer_rl
				.setOnTouchListener(new View.OnTouchListener() {
					@SuppressLint("ClickableViewAccessibility")
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: // 按下
							// Each new gesture starts with zero accumulated distance and no
							// movement.
							xDistance = yDistance = 0f;
							xLast = event.getX();
							yLast = event.getY();
							isMove = false;
							break;
						case MotionEvent.ACTION_MOVE:
							float curX = event.getX();
							float curY = event.getY();
							float yDirection = curY - yLast;
							xDistance += Math.abs(curX - xLast);
							yDistance += Math.abs(curY - yLast);
							xLast = curX;
							yLast = curY;
							// Only vertical-dominant drags with more than 5 px per event resize
							// the panel. Upward movement grows it by half the delta (20 px up adds
							// 10), snapping to the open height once it goes past it; downward
							// movement shrinks it, snapping back to the collapsed height once it
							// goes below that.
							if (yDistance > xDistance) {
								if (yDirection < 0.0f) {
									if (Math.abs(yDirection) - 5 > 0.0f) {
										if (lp.height > destHeight) {
											lp.height = destHeight;
										} else {
											lp.height += (int) Math.abs(yDirection) * 0.5;
										}
										isMove = true;
										selected_user_container.requestLayout();
										return true;
									}
								} else if (yDirection > 0.0f) {
									if (Math.abs(yDirection) - 5 > 0.0f) {
										if (lp.height < slpHeight) {
											lp.height = slpHeight;
										} else {
											lp.height -= (int) Math.abs(yDirection) * 0.5;
										}
										isMove = true;
										selected_user_container.requestLayout();
									}
								}
							}
							return true;
						case MotionEvent.ACTION_UP:
							// On release the panel opens if it was dragged past 30% of the open
							// height while closed, and a tap without movement toggles it; any
							// other drag closes it. Duration scales with height, e.g. opening from
							// 400 px toward 1209 px takes 400*300/1209 = 99 ms.
							if ((lp.height > destHeight * 0.3 && !isOpenSelectedUserPanel)
									|| !isMove) {
								if (!isOpenSelectedUserPanel) {
									isOpenSelectedUserPanel = true;
									mask_fl.setVisibility(View.VISIBLE);
									int time = lp.height * 300 / destHeight;
									openOrCloseSelectedUserPanel(lp.height,
											destHeight, time);
								} else {
									isOpenSelectedUserPanel = false;
									mask_fl.setVisibility(View.GONE);
									int time = slpHeight * 300 / lp.height;
									openOrCloseSelectedUserPanel(lp.height,
											slpHeight, time);
								}
							} else {
								isOpenSelectedUserPanel = false;
								mask_fl.setVisibility(View.GONE);
								int time = slpHeight * 300 / lp.height;
								openOrCloseSelectedUserPanel(lp.height,
										slpHeight, time);
							}
							break;
						}
						// Down and up events return false, so they are not consumed here.
						return false;
					}
				});
	}

	/**
	 * 设置底部选择用户滑动界面的高度
	 */
	private void openOrCloseSelectedUserPanel(int startHeight,
			final int endHeight, int durtion) {
		final ViewGroup.LayoutParams lp = selected_user_container
				.getLayoutParams();
		IntEvaluator mEvaluator = new IntEvaluator();
		// Animates a float from start to end height with deceleration and writes each frame into
		// the container's layout params.
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(startHeight,
				endHeight);
		valueAnimator.setDuration(durtion);
		valueAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						// 当前开启的距离
						float currentValue = (Float) animation
								.getAnimatedValue();
						// 总共开启的最大距离
						int maxHeight = Math.max(Math.abs(endHeight),
								Math.abs(startHeight));
						// 当前开启或关闭的百分比
						final float fraction = currentValue / maxHeight;

						// fraction is the animated value divided by the larger of the two heights.
						// When shrinking, the expression reduces to startHeight*fraction, which
						// equals the animated value (600→150 at value 300 gives 300). When
						// growing, the evaluator gives start + fraction*(end-start) with fraction
						// = value/end, so 150→600 at value 300 gives 150 + 0.5*450 = 375.
						if (startHeight > endHeight) {
							lp.height = (int) ((startHeight) - (startHeight
									- startHeight * fraction));
						} else {
							lp.height = mEvaluator.evaluate(fraction,
									startHeight, endHeight);
						}
						selected_user_container.requestLayout();
					}
				});
		valueAnimator.setInterpolator(new DecelerateInterpolator());
		valueAnimator.start();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The receivers are built once per fragment instance but registered with every new view;
		// onDestroyView unregisters them, so each register call is paired with one unregister.
		if (mPresenceReceiver == null) {
			mPresenceReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Presence updates with user id 0 are ignored. The first matching person is
					// set online for available or offline for unavailable, other types change
					// nothing, and both adapters are redrawn.
					if (intent.getAction().equals("MOS_ACTION_PRESENCE")) {
						int userId = intent.getIntExtra(
								"MOS_ACTION_PRESENCE_PARAMS_USER_ID", 0);
						if (userId == 0) {
							return;
						}
						Type type = (Type) intent
								.getSerializableExtra("MOS_ACTION_PRESENCE_PARAMS_TYPE");
						if (mPersons != null) {
							for (PersonInfo p : mPersons) {
								if (userId == p.getUserId()) {
									if (type == Type.available) {
										p.setOnline(1);
										break;
									} else if (type == Type.unavailable) {
										p.setOnline(0);
										break;
									}
								}
							}
							mPersonAdapter.notifyDataSetChanged();
							mOrganizationAdapter.notifyDataSetChanged();
						}
					}
				}
			};
		}
		getActivity().registerReceiver(mPresenceReceiver,
				new IntentFilter("MOS_ACTION_PRESENCE"));

		// 刷新信息
		if (refreshReceiver == null) {
			refreshReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					// A global refresh restarts the tree through its refresh listener and reruns
					// the invite-permission check, reusing one InvitePowerTask.
					if (action.equals("root_refresh_all_datas")) {
						if (mOrganizationTreeView != null)
							mOrganizationTreeView.setRefreshing();
						if (invitePowerTask == null) {
							invitePowerTask = new InvitePowerTask(SelectUserOrgNewFragment.this);
						}
						invitePowerTask.execute();

					} else if (action
							.equals("com.mos.activity.fragment.personal.REFRESH_USERINFO")) {
						// The extra defaults to true; when false, neither the person list refresh
						// nor the permission check runs.
						boolean canLoadRemoteUserRoster = intent
								.getBooleanExtra("canLoadRemoteUserRoster",
										true);
						if (mPersonPullListView != null
								&& canLoadRemoteUserRoster) {
							mPersonPullListView.setRefreshing();
						}
						if (canLoadRemoteUserRoster) {
							if (invitePowerTask == null) {
								invitePowerTask = new InvitePowerTask(SelectUserOrgNewFragment.this);
							}
							invitePowerTask.execute();
						}
					}
				}
			};
		}
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.mos.client.SHOW_NOTIFICATION");
		mFilter.addAction("com.mos.activity.fragment.personal.REFRESH_USERINFO");
		mFilter.addAction("root_refresh_all_datas");
		getActivity().registerReceiver(refreshReceiver, mFilter);
		// Schedules the first tree load once the view and receivers are ready.
		onSetPrimaryItem();
	}

	/**
	 * Builds a loader whose callback ends both refresh indicators and appends results both to the
	 * adapter's childPersons and to the visible list; paging continues after the last child's
	 * rowid, or from 0 when there are none yet.
	 */
	private void loadChildOrgUsers() {
		loadChildOrgUsersTask = new LoadChildOrgUsersTask(getActivity(),
				new OnLoadFinishListener() {
					@Override
					public void onLoadFinish(List<PersonInfo> infos) {
						isLoading = false;
						if (mPersonPullListView != null)
							mPersonPullListView.onRefreshComplete();
						if (enterrpises_listView != null)
							enterrpises_listView.onRefreshComplete();
						mPersonAdapter.childPersons.addAll(infos);
						mPersonAdapter.addAll(infos);
						mPersonAdapter.notifyDataSetChanged();

					}
				});

		int rowid = 0;
		if (mPersonAdapter.childPersons.size() > 0) {
			rowid = mPersonAdapter.childPersons.get(
					mPersonAdapter.childPersons.size() - 1).rowid;
		}
		int currentDepartId = 0;
		if (mCurrentSelectedDepart != null) {
			currentDepartId = mCurrentSelectedDepart.getData().departId;
		}
		loadChildOrgUsersTask.loadUsers(rowid, currentDepartId, 2,
				mUserLevel != null ? mUserLevel.toInteger() : 0, false);
	}

	/**
	 * refreshType 1 pages enterprise departments, 2 pages users, and 3 reloads both from zero. The
	 * call does nothing without a selected department; the result is delivered through the task
	 * callbacks below.
	 */
	public void loadSpaceEnterrpisesRoster(final int refreshType) {
		if (mCurrentSelectedDepart != null) {
			CorpSpaceEnterrpisesInfo queryParams = new CorpSpaceEnterrpisesInfo();
			queryParams.departid = mCurrentSelectedDepart.getData().departId;
			if (mUserLevel != null) {
				queryParams.level = mUserLevel.toInteger();
			}

			queryParams.ischeckleapfrog = ischeckleapfrog;

			if (checkDepartId != null && checkDepartId.length() > 0) {
				// Sends the checked departments plus the user's main department, resolved from the
				// database if not yet cached.
				String dids = checkDepartId + "," + getSelfDepartmentId();
				queryParams.departids = dids;
			}
			if (refreshType == 1) {
				// "down" clears the enterprise list and starts at 0; "up" continues from the
				// largest enterprise rowid already loaded.
				if (pullType.equals("down")) {
					spaceEnterrpisesAdapter.clear();
					queryParams.departminid = 0;
				} else {
					queryParams.departminid = getMinDepartId();
				}
				queryParams.departnums = count; // 部门
			} else if (refreshType == 2) {
				if (pullType.equals("down")) {
					mPersonAdapter.clear();
					queryParams.userminid = 0;
				} else {
					// User paging continues 50 past the largest loaded user rowid, e.g. a largest
					// rowid of 120 gives 170.
					queryParams.userminid = getMinuserId() + 50;
				}
				queryParams.usernums = count;
			} else if (refreshType == 3) {
				spaceEnterrpisesAdapter.clear();
				mPersonAdapter.clear();
				queryParams.departminid = 0;
				queryParams.departnums = count;
				queryParams.userminid = 0;
				queryParams.usernums = count;
			}

			mPersonAdapter.currentDepartId = mCurrentSelectedDepart.getData().departId;
			// Every "down" load drops the placeholder state and the child-organization users
			// gathered earlier.
			if (pullType.equals("down")) {
				isAddChildButton = false;
				mPersonAdapter.isOpenChildPerson = false;
				mPersonAdapter.childPersons.clear();
			}

			// The listener is built only on the first call and the task is reused afterwards.
			// Inside its callbacks, refreshType keeps the value from that first call, not from
			// later calls.
			if (spaceRosterTask == null) {
				spaceRosterTask = new SelectLoadSpaceEnterrpisesRosterTaskApi(
						getActivity(),
						new SelectLoadSpaceEnterrpisesRosterTaskApi.TaskCallBackListener() {
							@Override
							public void onEnterrpises(
									List<CorpSpaceEnterrpiseInfo> infos) {
								// With no checked departments every enterprise is kept. With a
								// comma list, only enterprises whose departid equals one of its
								// ids are kept. With a single id, those matching it or the user's
								// main department are kept; "4,9" keeps departids 4 and 9.
								if (refreshType == 1 || refreshType == 3) {
									if (infos != null) {
										// 获取全部
										if (checkDepartId == null
												|| checkDepartId.length() <= 0) {
											spaceEnterrpisesAdapter
													.addAll(infos);
										} else {
											List<CorpSpaceEnterrpiseInfo> infoChecks = new ArrayList<CorpSpaceEnterrpiseInfo>();
											String id = getSelfDepartmentId()
													+ "";
											for (CorpSpaceEnterrpiseInfo info : infos) {
												String departid = info.departid
														+ "";
												if (checkDepartId
														.contains(",")) {
													// 多个部门
													String[] ids = checkDepartId
															.split(",");
													for (int i = 0; i < ids.length; i++) {
														if (departid
																.equals(ids[i])) {
															infoChecks
																	.add(info);
														}
													}
												} else if (departid.equals(id)
														|| departid
																.equals(checkDepartId)) {// 一个部门
													infoChecks.add(info);
												}
											}
											spaceEnterrpisesAdapter
													.addAll(infoChecks);
										}
										spaceEnterrpisesAdapter
												.notifyDataSetChanged();
										if (infos.size() < spaceRosterTask.rowId) {
											if (pullType.equals("up")) {
											}
										}
									}
									// dataType is a field of the reused listener and keeps its
									// last value across loads; it is only ever raised to 1, 2 or 3
									// here and in onUsers.
									if (spaceEnterrpisesAdapter.getCount() > 0) {
										dataType = 1;
									}
								}

							}

							// 1 企业圈，2 人员，3 企业圈和人员
							private int dataType = 0;

							@Override
							public void onUsers(List<PersonInfo> infos) {
								// 判断是否是 检查的部门进行检查
								if (checkDepartId != null
										&& checkDepartId.length() > 0) {
									String dids = checkDepartId + ","
											+ getSelfDepartmentId();
									String[] ids = dids.split(",");
									if (ids != null) {
										boolean f = false;
										for (int i = 0; i < ids.length; i++) {
											if (!Util.isNullOrEmpty(ids[i])
													&& Integer
															.parseInt(ids[i]) == mPersonAdapter.currentDepartId) {
												f = true;
												break;
											}
										}
										if (!f) {
											// 不是检查的哪个部门
											return;
										}
									}
								}
								// 刷新部门菜单的人员
								if (refreshType == 1 || refreshType == 2
										|| refreshType == 0) {
									List<PersonInfo> list = new ArrayList<PersonInfo>();
									for (PersonInfo p : infos) {
										// Skips the current user unless isIncludeMyselfUserId is
										// set, any excluded id, and any name containing "admin" in
										// any letter case.
										if (!(p.getUserId() == mSelfId && !isIncludeMyselfUserId)
												&& !exceptUsers.contains(p
														.getUserId())) {
											String name = p.getUserName();
											if (name != null) {
												name = name.toLowerCase();
												if (name.contains("admin")) {
													continue;
												}
											}
											list.add(p);
										}
									}

									mPersonAdapter.addAll(list);

									// 微领判断是否加载我企业的人员
									if (mainType.isWeiLing()) {
										if (!isAddChildButton
												&& !isAddChildButton
												&& infos.size() < count) {
											isAddChildButton = true;
											mPersonAdapter.add(childPersonInfo);
										}
									}

									mPersonAdapter.notifyDataSetChanged();

									int len = spaceEnterrpisesAdapter
											.getCount();
									// On pull-up, a toast reports that everything is loaded once
									// the enterprise count reaches the task's num_count.
									if (len >= spaceRosterTask.num_count) {
										if (pullType.equals("up")) {
											Toast.makeText(getActivity(),
													"已加载全部",
													Toast.LENGTH_SHORT).show();
										}
									}
									// 2 means people are present; 3 overrides it when enterprises
									// are present too.
									if (mPersonAdapter.getCount() > 0) {
										dataType = 2;
									}
									if (spaceEnterrpisesAdapter.getCount() > 0
											&& mPersonAdapter.getCount() > 0) {
										dataType = 3;
									}
								}

							}

							@Override
							public void onCancel() {
								// Failure path: clears the load guard, hides the spinner and ends
								// both refresh indicators so the lists accept new pulls.
								isLoading = false;
								loading_progressbar
										.setVisibility(View.GONE);
								// 错误处理
								if (enterrpises_listView != null)
									enterrpises_listView.onRefreshComplete();
								if (mPersonPullListView != null)
									mPersonPullListView.onRefreshComplete();
							}

							@Override
							public void onFinish() {
								isLoading = false;
								loading_progressbar
										.setVisibility(View.GONE);
								if (enterrpises_listView != null)
									enterrpises_listView.onRefreshComplete();
								if (mPersonPullListView != null)
									mPersonPullListView.onRefreshComplete();
								if (onlyshowUserListView) {
									onlyShowUserListView();
								} else {
									noresultll.setVisibility(View.GONE);
									// dataType 1 hides the bottom panel when no people exist. Type
									// 2 swaps the enterprise list over to the person adapter and
									// person clicks. Type 3 shows the bottom panel, and type 0
									// shows the empty notice when both lists are empty.
									if (dataType == 1) {
										if (mPersonAdapter.getCount() <= 0) {
											selected_user_container.setVisibility(View.GONE);
											bottom_temp_place_ll.setVisibility(View.GONE);
										}
									} else if (dataType == 2) {
										enterrpises_listView.setTag(2);
										// The person adapter is set only on the first swap per
										// department; later loads just notify.
										if (!isFirstLoadUserData) {
											isFirstLoadUserData = true;
											enterrpises_listView
													.setAdapter(mPersonAdapter);
										} else {
											spaceEnterrpisesAdapter
													.notifyDataSetChanged();
										}
										enterrpises_listView
												.setOnItemClickListener(onPersonItemClickListener);
										selected_user_container.setVisibility(View.GONE);
										bottom_temp_place_ll.setVisibility(View.GONE);
									} else if (dataType == 3) {// 显示职员
										selected_user_container.setVisibility(View.VISIBLE);
										bottom_temp_place_ll.setVisibility(View.VISIBLE);
									} else {
										selected_user_container.setVisibility(View.GONE);
										bottom_temp_place_ll.setVisibility(View.GONE);
										if (mPersonAdapter.getCount() <= 0
												&& spaceEnterrpisesAdapter
														.getCount() <= 0) {
											noresultll.setVisibility(View.VISIBLE);
										}
									}

									if (mCurrentSelectedDepart != null) {
										DepartInfo dinfo = mCurrentSelectedDepart
												.getData();
										if (dinfo != null) {
											int enterpriseid = dinfo.enterpriseid;
											// For an enterprise department with people only (or
											// nothing), an enterprise card with a 75x75 logo, or
											// the default logo when the URL is empty, replaces the
											// search bar; otherwise the search bar shows.
											if (enterpriseid > 0) { // 企业
												if (dataType == 1) {
													searchView
															.setVisibility(View.VISIBLE);
													topinfo_ll
															.setVisibility(View.GONE);
													orgname_ll
															.setVisibility(View.GONE);
												} else if (dataType == 3) {
													searchView
															.setVisibility(View.VISIBLE);
													orgname_ll
															.setVisibility(View.GONE);
													topinfo_ll
															.setVisibility(View.GONE);
												} else {
													topinfo_ll
															.setVisibility(View.VISIBLE);
													ImageFetcher imageFetcher = ImageFetcherFectory
															.getHttpImageFetcher(getActivity());
													Drawable defaultNull = getResources()
															.getDrawable(
																	R.drawable.spaceenterrpises_logo);
													if (!Util
															.isNullOrEmpty(dinfo.logo)) {
														ImageFetcherParam data = new ImageFetcherParam(
																75, 75,
																dinfo.logo,
																ImageFetcherFectory.HTTP_BASE,
																false);
														imageFetcher
																.loadImage(
																		data,
																		photo_iv,
																		defaultNull);
													} else {
														photo_iv.setImageDrawable(defaultNull);
													}
													name_tv.setText(dinfo.departName);
													industrate_tv
															.setText(dinfo.industrytext);

													orgname_ll
															.setVisibility(View.GONE);
													searchView
															.setVisibility(View.GONE);
												}
											} else {
												// A plain department with people only shows its name
												// bar instead of search.
												if (dataType == 2) {
													orgname_ll
															.setVisibility(View.VISIBLE);
													origanization_name
															.setText(mCurrentSelectedDepart
																	.getData().departName);
													searchView
															.setVisibility(View.GONE);
													topinfo_ll
															.setVisibility(View.GONE);
												} else {
													searchView
															.setVisibility(View.VISIBLE);
													topinfo_ll
															.setVisibility(View.GONE);
													orgname_ll
															.setVisibility(View.GONE);
												}
											}
										}
									}
								}
							}
						});
			}
			// These settings are reapplied on every call because the task object is reused.
			spaceRosterTask.setYueji(yueji);

			if (!TextUtils.isEmpty(userIds)) {
				spaceRosterTask.setUserIds(userIds);
			}
			MainType mainType = MainType.getObj();
			if (mainType.isCorporateClub() || mainType.isCorporateClubYiSuo()) {
				spaceRosterTask.setLoadRoot(true);
				if (moduleId == 29) {
					spaceRosterTask.setLoadRoot(true);
				}
			}
			spaceRosterTask.setQueryParams(queryParams);
			// Fixed page size of 30: page 1 resets rowId to 0, any other page advances it by 30,
			// so successive calls give 30, 60 and so on.
			spaceRosterTask.pagesize = 30;
			if (spaceRosterTask.page == 1) {
				spaceRosterTask.rowId = 0;
			} else {
				spaceRosterTask.rowId += spaceRosterTask.pagesize;
			}
			// The type passed here is sent with this request, while the callbacks still see the
			// type captured at creation.
			spaceRosterTask.loadData(refreshType);
		}
	}

	/**
	 * Shows people in the enterprise list with the department's name bar and no search or
	 * enterprise card; it needs mCurrentSelectedDepart to be non-null.
	 */
	private void onlyShowUserListView() {
		enterrpises_listView.setTag(2);
		if (!isFirstLoadUserData) {
			isFirstLoadUserData = true;
			enterrpises_listView.setAdapter(mPersonAdapter);
		} else {
			spaceEnterrpisesAdapter.notifyDataSetChanged();
		}
		enterrpises_listView
				.setOnItemClickListener(onPersonItemClickListener);
		selected_user_container.setVisibility(View.GONE);
		bottom_temp_place_ll.setVisibility(View.GONE);

		orgname_ll.setVisibility(View.VISIBLE);
		origanization_name.setText(mCurrentSelectedDepart
				.getData().departName);

		searchView.setVisibility(View.GONE);
		topinfo_ll.setVisibility(View.GONE);
	}

	/**
	 * Returns the largest rowid in the enterprise list, or 0 when it is empty; it is used as the
	 * start of the next page.
	 */
	private int getMinDepartId() {
		int minid = 0;
		List<CorpSpaceEnterrpiseInfo> list = spaceEnterrpisesAdapter.getList();
		for (CorpSpaceEnterrpiseInfo i : list) {
			minid = Math.max(minid, i.rowid);
		}
		return minid;
	}

	/**
	 * Returns the largest rowid among listed persons, or 0 when the list is empty.
	 */
	private int getMinuserId() {
		int minuserid = 0;
		List<PersonInfo> users = mPersonAdapter.getList();
		for (PersonInfo p : users) {
			minuserid = Math.max(minuserid, p.rowid);
		}
		return minuserid;
	}

	/**
	 * Whether enterprises_listView already holds the person adapter for the current department.
	 */
	private boolean isFirstLoadUserData;
	/**
	 * Set after the first finished tree load has triggered the right panel; tree refresh clears it
	 * to repeat that once.
	 */
	private boolean isFirstLoadRightData;

	@Override
	public synchronized void onSetPrimaryItem() {
		if (mIsFristLoadedData) {
			mIsFristLoadedData = false;
			PullToRefreshListView listView = mOrganizationTreeView;
			if (listView != null) {
				final WeakReference<PullToRefreshListView> listViewReference = new WeakReference<PullToRefreshListView>(
						listView);
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						PullToRefreshListView list = listViewReference.get();
						if (list != null) {
							list.setRefreshing();
						}
					}
				}, 500);
			}
		}

	}

	/**
	 * Returns true when it closed a visible search fragment, so the caller can treat back as
	 * handled.
	 */
	public boolean dismissSearch() {
		boolean isVisible = false;
		if (searchEnterrpisesFragment != null
				&& searchEnterrpisesFragment.isVisible()) {
			isVisible = true;
			if (searchView != null) {
				searchView.resetKeywordEditText();
			}
			FragmentTransaction trans = fm.beginTransaction();
			trans.remove(searchEnterrpisesFragment);// 隐藏时调
			trans.commit();
		}
		return isVisible;

	}

    /**
     * Lets onPostExecute auto-expand the root exactly once, after the first successful tree load.
     */
    private boolean first_in = true;
	private InvitePowerTask invitePowerTask;
	private InviteUsersInfo inviteUsersInfo;
	private Button btnInvite;

	@Override
	public void onInvitePowerComplete(final InviteUsersInfo isSuccess) {
		setInviteVisible(isSuccess);
	}



	/** 加载组织架构 **/
	private class LoadRosterRunnable extends
			AsyncTask<Boolean, Void, Void> {
		private int parentDepartId;
		private int departminid;
		int loadedSize;
		private boolean isLoadingMore;
		private final static int EXICON = 0;
		private final static int FOICON = 0;
		/**
		 * Icon for nodes whose parent id is 0 or less; other departments get the child icon.
		 */
		private final static int ICON_ROOT = R.drawable.abc_organization_root;
		private final static int ICON_CHILD = R.drawable.abc_organization_child;
		public LoadRosterRunnable(int parentDepartId, int departminid,
				boolean isLoadingMore) {
			mIsLoading = true;
			this.parentDepartId = parentDepartId;
			this.departminid = departminid;
			this.isLoadingMore = isLoadingMore;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadedSize = 0;
		}

		@Override
		protected Void doInBackground(Boolean... params) {
			final XmppManager xm = XmppManager.getInstance();
			XmppParams mXmppParams = new XmppParams();
			xm.xmppPreExecute(mXmppParams);
			mSelfId = xm.getUserId();
			if (xm.isConnected() && xm.isAuthenticated()) {
				loadRosterFromRemote(xm.getConnection());
			}
			getSelfDepartmentId();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mIsLoading = false;
			// No root arrived, so a placeholder root is built, named after the company's short
			// name from preferences or empty, and the empty notice is shown.
			if (mRoot == null) {
				loading_progressbar.setVisibility(View.GONE);
				noresultll.setVisibility(View.VISIBLE);
				DepartmentInfo depart = new DepartmentInfo();

				// 如果账户没有部门，获取公司名称
				SharedPreferencesUtils sharedPrefsUtils = SharedPreferencesUtils
						.getInstance(getActivity());
				CompanyInfo cinfo = null;
				if (sharedPrefsUtils != null) {
					cinfo = sharedPrefsUtils.getCompanyInfo(getActivity());
				}
				if (cinfo != null && !TextUtils.isEmpty(cinfo.getSmallname())) {
					depart.setDepartName(cinfo.getSmallname());
				} else {
					depart.setDepartName("");
				}
				mRoot = createDepartNode(depart);
				mOrganizationAdapter.setRoot(mRoot);
				mOrganizationAdapter.notifyDataSetChanged();
				if (mOrganizationTreeView != null) {
					mOrganizationTreeView.onRefreshComplete();
				}
			} else {
				// Reattaches the root and moves the selection highlight to the current
				// department's row.
				mOrganizationAdapter.setRoot(mRoot);
				mOrganizationAdapter
						.setSelectedPosition(mOrganizationAdapter
								.getItemPosition(mCurrentSelectedDepart));
				if (mCurrentSelectedDepart != null) {
					mOrganizationText = String
							.format("%s", mCurrentSelectedDepart
									.getDescription());
				}
				if (mOrganizationTreeView != null) {
					mOrganizationTreeView.onRefreshComplete();
				}
				if(first_in){
					first_in =false;
					if (mCurrentSelectedDepart != null) {
						mOrganizationText = String
								.format("%s", mCurrentSelectedDepart
										.getDescription());
						// On the first successful load, an unexpanded root is expanded by chaining
						// a second load of its children, using the marker so onPostExecute settles
						// the loading row afterwards.
						if(mCurrentSelectedDepart.isRoot() && !mCurrentSelectedDepart.isExpanded()){
							mCurrentSelectedDepart.setExpanded(true);
							mCurrentSelectedDepart.clearChildren();
							mOrganizationAdapter.notifyDataSetChanged();
							clickedNode = new TreeViewNode<DepartInfo>("-998", "", 0, 0, 0);
							clickedNode.setParent(mCurrentSelectedDepart);
							int parentDepartId = mCurrentSelectedDepart.getData().departId;
							new LoadRosterRunnable(parentDepartId, 0, false)
									.executeOnExecutor(ThreadUtils.LOADROSTER_EXECUTOR, true);
						}
					}
				}
				
				// After a children load, the first non-type-0 row under that parent (the loading
				// or "more" row) is found. A full page (50 or more) turns it back into a type 1
				// "more" row; otherwise it is marked type 3, the first type 3 child is removed
				// from the parent, and its adapter row is removed.
				if (clickedNode != null) {// null sometimes
					TreeViewNode<DepartInfo> parentNode = clickedNode.getParent();
					if (parentNode.isExpanded()) {
						TreeViewNode<DepartInfo> cnode = getAdapterClickedNode(parentNode);
						parentNode.getChildren().size();
						if (loadedSize >= departnums) {
							if (cnode != null) {
								cnode.setType(1);
							}
						} else {
							if (cnode != null && cnode.getPosition() > 0) {
								cnode.setType(3);
								List<TreeViewNode<DepartInfo>> cnodes = parentNode.getChildren();
								Iterator<TreeViewNode<DepartInfo>> it = cnodes.iterator();
								while (it.hasNext()) {
									TreeViewNode<DepartInfo> item = it.next();
									if (item.getType() == 3) {
										it.remove();
										break;
									}
								}
								mOrganizationAdapter.remove(cnode.getPosition());
							}
						}
					}
					clickedNode = null;
				}
				mOrganizationAdapter.notifyDataSetChanged();
				// The right panel is loaded only after the first finished tree load, or again
				// after a tree refresh clears this flag.
				if (!isFirstLoadRightData) {//组织架构进去需要为一次才触发方法
					isFirstLoadRightData = true;
					loadSpaceEnterrpisesRoster(1);
				}
			}
		}

		/**
		 * Scans adapter rows, skipping type 0 (ordinary departments), and returns the first row
		 * whose parent has the same department id, recording its index in the list as its
		 * position; null when none matches.
		 */
		private TreeViewNode<DepartInfo> getAdapterClickedNode(
				TreeViewNode<DepartInfo> parentNode) {
			TreeViewNode<DepartInfo> node = null;
			int i = 0;
			List<TreeViewNode<DepartInfo>> nodes = mOrganizationAdapter
					.getList();
			Iterator<TreeViewNode<DepartInfo>> iterator = nodes.iterator();
			while (iterator.hasNext()) {
				node = iterator.next();
				if (node.getType() == 0) {
					++i;
					continue;
				}
				if (node.getParent().getData().departId == parentNode
						.getData().departId) {
					node.setPosition(i);
					return node;
				}
				++i;
			}
			return null;
		}

		/**
		 * Sends a RosterPacket and waits up to three times the Smack reply timeout for the
		 * matching IQ. A department with parent id 0 becomes the root and ends the loop without
		 * being added; other departments are parented under the clicked node's parent when loading
		 * more, or under the current department.
		 */
		private void loadRosterFromRemote(XMPPConnection connection) {
			RosterPacket packet = new RosterPacket();
			// 第一次加载部门信息,是否是逐级获取
			packet.isgetgraduallydepartbydepartid = 1;
			// 加载部门列表
			packet.departid = parentDepartId;
			packet.departminid = departminid;
			packet.level = mUserLevel != null ? mUserLevel.toInteger() : 0;
			packet.departnums = departnums;
			packet.ischeckleapfrog = ischeckleapfrog;

			if (checkDepartId != null && checkDepartId.length() > 0) {
				String dids = checkDepartId + "," + getSelfDepartmentId();
				packet.departids = dids;
				// When departments are checked, the explicit id list is sent and the level filter
				// is set to 0.
				packet.level = 0; // 如果检查公司
			}
			PacketCollector collector = connection
					.createPacketCollector(new PacketIDFilter(packet
							.getPacketID()));
			try {
				connection.sendPacket(packet);
				IQ response = (IQ) collector.nextResult(SmackConfiguration
						.getPacketReplyTimeout() * 3);
				if (null != response
						&& response.getType() != IQ.IqType.ERROR) {
					packet = (RosterPacket) response;
					LinkedList<TreeViewNode<DepartInfo>> childNodes = new LinkedList<TreeViewNode<DepartInfo>>();
					if (packet.getDepartments() != null) {
						for (DepartmentInfo depart : packet
								.getDepartments()) {
							TreeViewNode<DepartInfo> node = createDepartNode(depart);
							if (depart.getParentId() == 0) {// 找到根节点
								mRoot = node;
								if (!isLoadingMore) {
									mCurrentSelectedDepart = mRoot;
								}
								break;
							} else {
								if (isLoadingMore) {
									node.setParent(clickedNode.getParent());
								} else {
									node.setParent(mCurrentSelectedDepart);
								}

							}
							childNodes.add(node);
						}
					}
					// onPostExecute compares this count with departnums to decide whether a "more"
					// row stays.
					loadedSize = childNodes.size();
					if (isLoadingMore) {
						TreeViewNode<DepartInfo> parentNode = clickedNode
								.getParent();
						int childCount = parentNode.getChildren()
								.size();
						// New children go before the last existing child, which keeps the trailing
						// loading or "more" row at the end; for children [A, B, more] they are
						// inserted at index 2.
						if (childCount > 0) {
							parentNode.insertAllChildNode(childCount - 1,
									childNodes);
						} else {
							parentNode.addAllChildNode(childNodes);
						}
					} else {
						// Results are discarded when no department is selected, when the selection
						// changed to another department during the load, or when the selected
						// department's description is the no-parent literal.
						if (mCurrentSelectedDepart == null) {
							return;
						} else if (parentDepartId != mCurrentSelectedDepart
								.getData().departId) {
							return;
						} else if (!TextUtils.isEmpty(mCurrentSelectedDepart
								.getDescription())) {
							String desc = mCurrentSelectedDepart
									.getDescription();
							if (desc.equals("无可选上级")) {
								return;
							}
						}

						int childCount = mCurrentSelectedDepart
								.getChildren().size();
						if (childCount > 0) {
							mCurrentSelectedDepart.insertAllChildNode(
									childCount - 1, childNodes);
						} else {
							mCurrentSelectedDepart.addAllChildNode(childNodes);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The collector is cancelled on every path so it stops collecting packets after
				// this request.
				if (collector != null) {
					collector.cancel();
				}
			}

		}

		/**
		 * Root-level departments (parent id 0 or less) get the root icon and, when preferences
		 * hold company info, its short name in DepartInfo.departName; the node's own description
		 * keeps the server's name.
		 */
		private TreeViewNode<DepartInfo> createDepartNode(
				DepartmentInfo depart) {
			int icon = R.drawable.abc_organization_child;
			String departName = null;
			if (depart.getParentId() <= 0) {
				icon = ICON_ROOT;

				// 如果账户没有部门，获取公司名称
				SharedPreferencesUtils sharedPrefsUtils = new SharedPreferencesUtils(
						getActivity());
				CompanyInfo cinfo = sharedPrefsUtils
						.getCompanyInfo(getActivity());
				if (cinfo != null) {
					departName = cinfo.getSmallname();
				}
			}
			TreeViewNode<DepartInfo> itemInfo = new TreeViewNode<DepartInfo>(
					depart.getDepartId() + "", depart.getDepartName(), icon, 0,
					0);
			DepartInfo info = new DepartInfo();
			info.departId = depart.getDepartId();
			info.departName = departName == null ? depart.getDepartName()
					: departName;
			info.enterpriseid = depart.enterpriseid;
			info.industrytext = depart.industrytext;
			info.parentid = depart.getParentId();
			info.logo = depart.logo;
			info.sort = depart.getSort();
			info.childNodeTotalCount = depart.getTotalChild();
			info.companyuserscount = depart.companyuserscount;
			info.onlinesuserscount = depart.onlinesuserscount;
			// 部门
			itemInfo.setData(info);
			return itemInfo;
		}
	}

	/**
	 * Returns the parent's child count minus one as the start id for the next tree page, or 0 for
	 * a null node.
	 */
	private int getOrgTreeMinRowId(TreeViewNode<DepartInfo> node) {
		int i = 0;
		if (node == null) {
			i = 0;
		} else {
			TreeViewNode<DepartInfo> pnode = node.getParent();
			List<TreeViewNode<DepartInfo>> children = pnode.getChildren();
			i = children.size() - 1;

		}
		return i;
	}

	/**
	 * Looks up the main sector of mSelfId in the local database and caches its department id. If
	 * none is found the result is 0 and the lookup is repeated on the next call; the first call
	 * comes from a background thread in doInBackground.
	 */
	private int getSelfDepartmentId() {

		if (selfMainDepartId <= 0) {
			DBHelper dbHelper = DBHelper.getInstance();
			IUserSectorProvider userSectorProvider = dbHelper
					.getProvider(IUserSectorProvider.class);
			int userId = mSelfId;
			List<UserSectorInfoImpl> selfSector = userSectorProvider
					.getSectors(userId).getList();
			for (UserSectorInfoImpl sector : selfSector) {
				if (sector.isMain()) {
					selfMainDepartId = sector.getDepartId();
					break;
				}
			}
			return selfMainDepartId;
		} else {
			return selfMainDepartId;
		}
	}

	/**
	 * Stores the permission and shows the invite button only when it grants power; if the button
	 * does not exist yet, onCreateView applies the stored value.
	 */
	public void setInviteVisible(InviteUsersInfo info) {
		this.inviteUsersInfo = info;
		if (btnInvite != null) {
			if (inviteUsersInfo != null) {
				if (inviteUsersInfo.havePower()) {
					btnInvite.setVisibility(View.VISIBLE);
				} else {
					btnInvite.setVisibility(View.GONE);
				}
			} else {
				btnInvite.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registrations in onViewCreated, so receivers stop before the views they
		// touch go away.
		getActivity().unregisterReceiver(mPresenceReceiver);
		getActivity().unregisterReceiver(refreshReceiver);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// The invite task may outlive the view, so it is cancelled only when the fragment itself
		// is destroyed.
		if (invitePowerTask != null) {
			invitePowerTask.cancleTask();
		}
		super.onDestroy();
	}
}
