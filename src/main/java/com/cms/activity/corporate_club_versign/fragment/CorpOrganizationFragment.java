/*
 * Shows a company's department tree in a sliding menu and, in front of it, the enterprises and
 * members of whichever department is selected, all fetched over the XMPP connection. LoadRoster
 * fetches one page of departments under a parent with a RosterPacket and, for root loads, the
 * branch and parent companies with a CompanyGetPacket. It then hands the tree to
 * CorpDepartmentTreeAdapter and, on the first finished load, calls loadSpaceEnterrpisesRoster,
 * which pages enterprises and members through LoadSpaceEnterrpisesRosterTask; that task's callback
 * picks the adapter, header card and panels the right side shows. mCurrentSelectedDepart, mRoot,
 * clickedNode and two loading flags (mIsLoading for the tree, isLoading for the right lists) are
 * shared by the click handlers, refresh listeners and tasks. The first tree load starts from
 * onViewCreated when isAutoLoadData is set, or from onSetPrimaryItem, and both need onCreateView
 * to have built the views.
 */
package com.cms.activity.corporate_club_versign.fragment;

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
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.BranchOrganizationActivity;
import com.cms.activity.EditOrgActivity;
import com.cms.activity.JumPersonalDetail;
import com.cms.activity.OrganizationGroupNewActivity;
import com.cms.activity.R;
import com.cms.activity.SearchPersonNewActivity;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.corporate_club_versign.ShowWebViewActivity;
import com.cms.activity.corporate_club_versign.activity.CorpOrgEnterrpisesUsersActivity;
import com.cms.activity.corporate_club_versign.activity.CorpOrgSearchActivity;
import com.cms.activity.corporate_club_versign.adapter.CorpDepartmentTreeAdapter;
import com.cms.activity.corporate_club_versign.adapter.SpaceEnterrpisesAdapter;
import com.cms.activity.corporate_club_versign.tasks.LoadChildOrgUsersTask;
import com.cms.activity.corporate_club_versign.tasks.LoadChildOrgUsersTask.OnLoadFinishListener;
import com.cms.activity.corporate_club_versign.tasks.LoadSpaceEnterrpisesRosterTask;
import com.cms.activity.corporate_club_versign.tasks.LoadSpaceEnterrpisesRosterTask.TaskCallBackListener;
import com.cms.activity.fragment.OnViewPagerSetPrimaryItem;
import com.cms.activity.sea.fragment.EnterSelectCompany;
import com.cms.activity.utils.invitetask.InvitePowerTask;
import com.cms.activity.utils.invitetask.InvitePowerTask.OnInvitePowerCompleteListener;
import com.cms.adapter.DepartmentTreeAdapter;
import com.cms.adapter.DepartmentTreeAdapter.DepartHolder;
import com.cms.adapter.DepartmentTreeAdapter.DepartInfo;
import com.cms.adapter.PersonAdapter;
import com.cms.adapter.PersonInfo;
import com.cms.adapter.TreeViewHolder;
import com.cms.adapter.TreeViewNode;
import com.cms.apppersonal.PersonalConfig;
import com.cms.base.BaseConnectionListener;
import com.cms.base.nine.animation.ValueAnimator;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UIHeaderBarView.OnNavigationButtonClick;
import com.cms.base.widget.WorkRequestHelpSearchView;
import com.cms.base.widget.WorkRequestHelpSearchView.OnSearchEditorActionListener;
import com.cms.base.widget.WorkRequestHelpSearchView.OnSearchListener;
import com.cms.base.widget.dialogfragment.DialogSuperOrgFragment;
import com.cms.base.widget.dialogfragment.DialogSuperOrgFragment.DialogType;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent4;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent4.OnSubmitClickListener;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.base.widget.slidemenu.SlidingMenu;
import com.cms.base.widget.swipemenulistview.SwipeMenuListView;
import com.cms.common.SerializableUtils;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcher.ImageFetcherParam;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.XmppManager.XmppParams;
import com.cms.xmpp.packet.CompanyGetPacket;
import com.cms.xmpp.packet.RosterPacket;
import com.cms.xmpp.packet.model.CorpSpaceEnterrpiseInfo;
import com.cms.xmpp.packet.model.CorpSpaceEnterrpisesInfo;
import com.cms.xmpp.packet.model.DepartmentInfo;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.cms.xmpp.packet.model.InviteUsersInfo;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;

public class CorpOrganizationFragment extends Fragment implements OnViewPagerSetPrimaryItem, OnInvitePowerCompleteListener {
	/**
	 * Extra key under which the header's edit button passes inviteUsersInfo to EditOrgActivity.
	 */
	public static String INTENT_EXTRA_INVITE_POWER = "INTENT_EXTRA_INVITE_POWER";
	/**
	 * Built in onCreateView; onResume registers it and onPause unregisters it, so both depend on
	 * the view having been created first.
	 */
	private BaseConnectionListener baseConnectionListener;

	/**
	 * Sets no arguments, so onCreate keeps the field defaults: isShowHeader true, isAutoLoadData
	 * false and defaultDepartId -1.
	 */
	public static CorpOrganizationFragment newInstance() {
		CorpOrganizationFragment newFragment = new CorpOrganizationFragment();
		return newFragment;
	}
	
    /**
     * Each resume re-registers the network listener and reruns the invite-power query; its result
     * arrives through onInvitePowerComplete and sets the edit button's visibility.
     */
    @Override
    public void onResume() {
        baseConnectionListener.register();
        if(invitePowerTask == null)
            invitePowerTask = new InvitePowerTask(this);
        invitePowerTask.execute();
        
        super.onResume();
    }

    @Override
	public void onPause() {
    	// Clearing the tree-loading flag here lets the next pull on the tree start a new
    	// LoadRoster even if one was cut short by the pause.
    	mIsLoading = false;
		baseConnectionListener.unRegister();
		super.onPause();
	}

    /**
     * Redraws the network tip layout; does nothing before onCreateView has created the listener.
     */
    public void upDateNetState() {
        if (baseConnectionListener != null) {
            baseConnectionListener.initNetLayout();
        }
    }
	/**
	 * The header's prev-next button, reused as the edit-organization button; it is shown only when
	 * inviteUsersInfo reports the invite power.
	 */
	private Button btnInvite;
	private InvitePowerTask invitePowerTask;
	private InviteUsersInfo inviteUsersInfo;
	/**
	 * Lets onSetPrimaryItem schedule the automatic first tree refresh only once.
	 */
	private boolean mIsFristLoadedData = true;
	
	/**
	 * Set by loadRosterFromRemote when a response holds a department whose parent id is 0.
	 */
	private TreeViewNode<DepartmentTreeAdapter.DepartInfo> mRoot;
	/**
	 * Department whose enterprises and members fill the right side; null until the first tree load
	 * sets it to the root, and set back to null by a pull on the tree.
	 */
	private TreeViewNode<DepartmentTreeAdapter.DepartInfo> mCurrentSelectedDepart;
	/**
	 * Rebuilt by each branch query; when not empty its first entry is the branch summary row and
	 * the rest are the branch companies.
	 */
	private List<TreeViewNode<DepartmentTreeAdapter.DepartInfo>> mBranchOrgs;
	/**
	 * Tree adapter; onCreate gives it the colors and backgrounds for selected and unselected rows.
	 */
	private CorpDepartmentTreeAdapter mOrganizationAdapter;
	private PersonAdapter mPersonAdapter;
	/**
	 * Enterprise adapter for the selected department; cleared on pull-downs and on department
	 * changes.
	 */
	private SpaceEnterrpisesAdapter spaceEnterrpisesAdapter;
	
	private Context mContext;
	private List<PersonInfo> mPersons;
	/**
	 * Both receivers are created once in onViewCreated and kept if the view is rebuilt.
	 */
	private BroadcastReceiver mPresenceReceiver;
	private BroadcastReceiver refreshReceiver;
	/**
	 * Tree-load flag: set in the LoadRoster constructor on the calling thread, cleared in
	 * onPostExecute and onPause; tree pulls and the reload row are refused while it is set.
	 */
	private boolean mIsLoading = false;
	private int defaultDepartId = -1;
	/**
	 * When true, onViewCreated starts the first tree load right away.
	 */
	private boolean isAutoLoadData = false;
	private UIHeaderBarView header;
	private boolean isShowHeader = true;
	/**
	 * Title shown in the header when the menu closes; taken from the selected department's
	 * description or from the clicked row's text.
	 */
	private CharSequence mOrganizationText;
	private TextView txtShowBranchOrg;
	private PullToRefreshListView mOrganizationTreeView;
	/**
	 * Member list, tagged 2; the tag is the refreshType its pulls pass to
	 * loadSpaceEnterrpisesRoster.
	 */
	private PullToRefreshListView mPersonPullListView;
	/**
	 * Enterprise list, tagged 1; onFinish retags it 2 and gives it the member adapter when a
	 * department has members only, and a department click restores tag 1 and the enterprise
	 * adapter.
	 */
	private PullToRefreshListView enterrpises_listView;
	private OnItemClickListener onPersonItemClickListener;//人员详细页面跳转响应
	private OnItemClickListener enterrpisesOnItemClickListener;
	RelativeLayout topinfo_ll;
	LinearLayout orgname_ll;
	ImageView photo_iv;
	TextView name_tv;
	TextView industrate_tv;
	TextView origanization_name;
	private ProgressBar loading_progressbar;
	private ViewGroup noresultll;
	private WorkRequestHelpSearchView searchView;
	private boolean isOpenSelectedUserPanel;
	/**
	 * Mask over the right side, shown while the selected-user panel is expanded; tapping it
	 * collapses the panel.
	 */
	private FrameLayout mask_fl;
	private ViewGroup open_selectedLayer_rl;
	/**
	 * Container whose layout height the drag handler and the panel animation change.
	 */
	private ViewGroup selected_user_container;
	/**
	 * Drag state for the panel handle: isMove records whether any resizing step happened, the last
	 * x and y hold the previous event position, and the distances add up absolute travel since the
	 * down event.
	 */
	private boolean isMove;
	private float xLast = 0;
	private float yLast = 0;
	private float xDistance=0;
	private float yDistance=0;

	
	
	/**
	 * @Fields isLoading : 是否在加载
	 */
	private boolean isLoading;
	/**
	 * "down" restarts paging from the first row and clears the affected adapter; "up" asks for
	 * rows after the largest rowid already shown.
	 */
	private String pullType = "down";
	/**
	 * Set by the branch query when it found parent companies; onPostExecute shows txtShowBranchOrg
	 * only when it is true.
	 */
	private boolean isHaveBranchOrg=false;
	/**
	 * @Fields isAddChildButton : 是否已添加子组织人员按钮
	 */
	private boolean isAddChildButton;
	
	/**
	 * Marker node whose parent is the tree node being filled by the running LoadRoster;
	 * loadRosterFromRemote attaches load-more pages to that parent, and onPostExecute updates its
	 * trailing row and then sets the marker back to null.
	 */
	private TreeViewNode<DepartInfo> clickedNode;

	MainType mainType;
	/**
	 * @Fields mSelfId : 当前用户的id
	 */
	private int mSelfId;
	/**
	 * Extra member row with user id -99, created once in onCreateView and appended at most once
	 * per pull-down cycle, while isAddChildButton is still false.
	 */
	private PersonInfo childPersonInfo;
	/**
	 * Parent companies from the latest branch query; starts empty in onCreateView and is replaced
	 * even when the query fails.
	 */
	private List<GetCompanyInfo> mParentList;
	/**
	 * Page size for enterprise and member requests; a member page shorter than this is taken as
	 * the last one.
	 */
	private int count = 50;
	/**
	 * Page size for department requests; a page of this size or more leaves the parent's trailing
	 * row as a load-more row.
	 */
	private int departnums = 50;
	/**
	 * Child fragment manager, used to add and remove the inline search fragment.
	 */
	private FragmentManager fm;
	/**
	 * Created once in onCreate and reused; each time it is shown it gets fresh arguments holding
	 * the current lists.
	 */
	CorpSimpleSearchEnterrpisesFragment searchEnterrpisesFragment;

	/**
	 * Cleared by each tree pull; the next finished LoadRoster sets it and starts one right-side
	 * load for the selected department.
	 */
	private boolean isFirstLoadRightData;
	/**
	 * Whether enterprises_listView has already switched to the member adapter for the current
	 * department; a department click clears it.
	 */
	private boolean isFirstLoadUserData;
	/**
	 * Company info loaded from SerializableUtils under "company"; its root id decides when
	 * LoadRoster also runs the branch query.
	 */
	private GetCompanyInfo getCompanyInfo;
	/**
	 * Makes only the first finished tree load expand the root and fetch its children.
	 */
	private boolean first_in=true;
	@Override
	public void onAttach(Activity activity) {
		// Kept so onDestroy can unregister the receivers and so person rows can open detail pages.
		mContext = activity;
		
		super.onAttach(activity);
	}
	/**
	 * Holds the tree as its menu and the list container as its content; built in onCreateView.
	 */
	private SlidingMenu slidingMenu;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are optional; without them the field defaults apply.
		Bundle b = getArguments();
		if (b != null) {
			this.defaultDepartId = b.getInt("defaultDepartId");
			this.isAutoLoadData = b.getBoolean("isAutoLoadData");
			this.isShowHeader = b.getBoolean("isShowHeader");
		}
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Row size passed to the person adapter is 42dp plus one pixel, e.g. density 3.0 gives
		// (int)(126 + 1) = 127.
		mPersonAdapter = new PersonAdapter(getActivity(), (int)(42 * dm.density + 1));
		mOrganizationAdapter = new CorpDepartmentTreeAdapter(getActivity(), mPersonAdapter);
		mOrganizationAdapter.setSelectedBackgroundResId(com.cms.activity.R.color.common_blue_title_bg);
		mOrganizationAdapter.setSelectedTextColorResId(com.cms.activity.R.color.white);
		mOrganizationAdapter.setUnSelectedTextColorResId(com.cms.activity.R.color.abc_text_black_color2);
		mOrganizationAdapter.setUnRootSelectedTextColorResId(com.cms.activity.R.color.common_blue_title_bg);
		mOrganizationAdapter.setUnselectedBackgroundResId(com.cms.activity.R.drawable.organization_item_bg);
		
		spaceEnterrpisesAdapter = new SpaceEnterrpisesAdapter(getActivity());
		// The child fragment manager hosts the search fragment inside this fragment's own views.
		fm=getChildFragmentManager();
		searchEnterrpisesFragment=CorpSimpleSearchEnterrpisesFragment.newInstance();
		mainType = MainType.getObj();
	}

	@SuppressLint("ClickableViewAccessibility")
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
		// Builds the header, the right-side container and the tree container, wires every
		// listener, places both containers in the sliding menu, then loads company info and
		// prepares mParentList and childPersonInfo.
		@SuppressLint({ "InflateParams", "InflateParams" })
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_corp_main_origanization, container, false);
		baseConnectionListener = new BaseConnectionListener(getActivity(), (RelativeLayout) view.findViewById(R.id.rl_net_tip));
		header = (UIHeaderBarView) view.findViewById(R.id.ui_navigation_header);
        if (!isShowHeader)
            header.setVisibility(View.GONE);

        // Visibility is applied here only if invite info arrived before the view existed;
        // otherwise setInviteVisible applies it later.
        btnInvite = header.getButtonPrevNext();
        if (inviteUsersInfo != null) {
        	if (inviteUsersInfo.havePower()) {
        		btnInvite.setVisibility(View.VISIBLE);
        	} else {
        		btnInvite.setVisibility(View.GONE);
        	}
        }
        btnInvite.setBackgroundResource(R.drawable.editorg_selector);
        btnInvite.setText(R.string.corp_org_edit);
        // Last button opens group creation, prev toggles the tree menu, next opens person search,
        // and prev-next opens the organization editor with the current invite info.
        header.setOnButtonClickListener(new OnNavigationButtonClick() {
        	@Override
        	public void onButtonLastClick(View view) {
        		Intent intent = new Intent();
    			intent.setClass(getActivity(),OrganizationGroupNewActivity.class);
    			startActivity(intent);
    			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.none);
        	}
        	
        	@Override
        	public void onButtonPrevClick(View view) {
        		slidingMenu.toggle();
        	}
        	
        	@Override
        	public void onButtonNextClick(View view) {
        		Intent intent = new Intent();
    			intent.setClass(getActivity(), SearchPersonNewActivity.class);
    			startActivity(intent);
    			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
        	}
        	
        	@Override
			public void onButtonLastLastClick(View view) {
			}
        	
        	@Override
        	public void onButtonPrevNext(View view) {
        		Intent intent = new Intent(getActivity(), EditOrgActivity.class);
        		intent.putExtra(INTENT_EXTRA_INVITE_POWER, inviteUsersInfo);
        		startActivity(intent);
        		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				super.onButtonPrevNext(view);
			}
        });
        
        // The right side: enterprise list, member list, enterprise card, department name row,
        // search bar, no-result view and the selected-user panel.
        View personListContainer = inflater.inflate(R.layout.fragment_corp_origanization_personcontainer, container, false);
        enterrpises_listView=(PullToRefreshListView) personListContainer.findViewById(R.id.enterrpises_listView);
        enterrpises_listView.setTag(1);
        enterrpises_listView.setMode(PullToRefreshBase.Mode.BOTH);
        
        topinfo_ll = (RelativeLayout) personListContainer.findViewById(R.id.topinfo_ll);
        photo_iv = (ImageView) personListContainer.findViewById(R.id.photo_iv);
        name_tv = (TextView) personListContainer.findViewById(R.id.name_tv);
        industrate_tv = (TextView) personListContainer.findViewById(R.id.industrate_tv);
        right_arraw = (ImageView) personListContainer.findViewById(R.id.right_arraw);
		orgname_ll = (LinearLayout) personListContainer.findViewById(R.id.orgname_ll);
		origanization_name = (TextView) personListContainer.findViewById(R.id.origanization_name);
		loading_progressbar = (ProgressBar) personListContainer.findViewById(R.id.loading_progressbar);
        
        /** 没有结果提示语 **/
        noresultll = (ViewGroup) personListContainer.findViewById(R.id.noresult_ll);
		noresultll.setVisibility(View.GONE);
		TextView noResult_tv = (TextView) personListContainer.findViewById(R.id.noResult_tv);
		noResult_tv.setText("暂无数据");
		search_list_container=(FrameLayout) personListContainer.findViewById(R.id.search_list_container);
		
		searchView = (WorkRequestHelpSearchView) personListContainer.findViewById(R.id.search_bar_sv);
		searchView.setKeywordHint("请输入关键字");
        mPersonPullListView = (PullToRefreshListView) personListContainer.findViewById(R.id.origanization_person_list);
        mPersonPullListView.setTag(2);
        mPersonPullListView.setMode(PullToRefreshBase.Mode.BOTH);
        open_selectedLayer_rl = (ViewGroup) personListContainer.findViewById(R.id.open_selectedLayer_rl);
        selected_user_container = (ViewGroup) personListContainer.findViewById(R.id.selected_user_container);
        mask_fl = (FrameLayout) personListContainer.findViewById(R.id.mask_fl);
        bottom_temp_place_ll = (LinearLayout) personListContainer.findViewById(R.id.bottom_temp_place_ll);
        View organizationTreeContainer = inflater.inflate(R.layout.organization_treeview_container, container, false);
        txtShowBranchOrg = (TextView) organizationTreeContainer.findViewById(R.id.show_branch_organization);
        mOrganizationTreeView = (PullToRefreshListView) organizationTreeContainer.findViewById(R.id.origanization_depart_tree);
        
        slidingMenu = new SlidingMenu(getActivity());
        
        //企业名称点击
        View.OnClickListener enterpriseClickListener=new OnClickListener() {
			// Opens the enterprise's web page when the selected department carries an enterprise
			// id above zero; otherwise it only shows an error toast.
			@Override
			public void onClick(View v) {
				DepartInfo dinfo = mCurrentSelectedDepart.getData();
				if(dinfo!=null&&dinfo.enterpriseid>0){
					Intent i=new Intent();
					i.putExtra("moduleid", 110);
					i.putExtra("id",dinfo.enterpriseid);
					i.setClass(getActivity(), ShowWebViewActivity.class);
					startActivity(i);
				}else{
					Toast.makeText(getActivity(),"数据加载出错！",Toast.LENGTH_SHORT).show();
				}
			}
		};
        
        topinfo_ll.setOnClickListener(enterpriseClickListener);
        
        // Stays hidden until a finished LoadRoster sees isHaveBranchOrg set.
        txtShowBranchOrg.setVisibility(View.GONE);
        txtShowBranchOrg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mParentList holds the parent companies from the last branch load. This text can
				// stay visible after a failed load emptied that list, and an empty list does
				// nothing. With more than one entry, the user picks from a dialog.
				if(mParentList.isEmpty()){
					return;
				}
				if(mParentList.size()>1){
					DialogSuperOrgFragment.getInstance("请选择要登录的上级组织",DialogType.EnterOrg,mParentList).show(getFragmentManager(), "dialogFragment");
				}
				else{
					// A single parent company is entered directly when its iscanenter is 1; any
					// other value shows a no-permission notice.
					EnterSelectCompany enterSelectCompany = new EnterSelectCompany(getActivity());
					GetCompanyInfo info = mParentList.get(0);
					if (info.iscanenter==1) {
						enterSelectCompany.setSelectCompany(info.getRootid(), info);
					}else{
						DialogTitleWithContent4.getInstance("提示", "您没有权限进入该组织，不能进入哦！",new OnSubmitClickListener() {
							@Override
							public void onSubmitClick() {
								
							}
						}).show(getFragmentManager(), "dialogFragment");
					}
				}
			}
		});
        
        //组织架构刷新
        OnRefreshListener<ListView> treeRefreshListener = new OnRefreshListener<ListView>() {

            // Unless a tree load is already running, drops the selection and the right-side
            // first-load mark and empties the tree, so the finished load reselects the root and
            // reloads the right side; otherwise it only ends the pull animation.
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            	// Clearing isLoading here also lets right-side pulls run again.
            	isLoading=false;
            	if (!mIsLoading) {
            		mCurrentSelectedDepart = null;
            		isFirstLoadRightData=false;
            		mOrganizationAdapter.clear();
            		mOrganizationAdapter.notifyDataSetChanged();
        			// Parent id 0 fetches the top page, and because it is 0 the branch query runs
        			// as well.
        			new LoadRoster(0,0,false).executeOnExecutor(ThreadUtils.LOADROSTER_EXECUTOR, true);
        		} else {
        			mOrganizationTreeView.onRefreshComplete();
        		}
            }
        };
        
        //企业架构刷新
        OnRefreshListener2 personRefreshListener = new OnRefreshListener2<SwipeMenuListView>() {
            // Pull-down on either right list; the list's tag (1 enterprises, 2 members) is used as
            // the refreshType, and pulls arriving while isLoading is set are ignored.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            	String label = DateUtils.formatDateTime(
            			getActivity(), System.currentTimeMillis(),
            			DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
            			| DateUtils.FORMAT_ABBREV_ALL);
            	refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            	if (!isLoading) {
            		isLoading=true;
            		pullType = "down";
            		loadSpaceEnterrpisesRoster((Integer)refreshView.getTag());
            	}
			}

			@Override
            public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
				if (!isLoading) {
					isLoading=true;
					pullType = "up";
					// With the extra child row added and opened in the adapter, a pull-up pages
					// child-organization users instead of more members.
					if (isAddChildButton && mPersonAdapter.isOpenChildPerson) {
						loadChildOrgUsers();
					} else {
						loadSpaceEnterrpisesRoster((Integer)refreshView.getTag());
					}
				}
			}
        };
        // A container without its own background gets the theme's window background.
        if (personListContainer.getBackground() == null) {
			TypedArray array = getActivity().getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
			int background = array.getResourceId(0, 0);
			array.recycle();
			personListContainer.setBackgroundResource(background);
		}
        mOrganizationTreeView.setAdapter(mOrganizationAdapter);
        enterrpises_listView.setAdapter(spaceEnterrpisesAdapter);
        mPersonPullListView.setAdapter(mPersonAdapter);
        
        mOrganizationTreeView.getRefreshableView().setSelector(android.R.color.transparent);
        mOrganizationTreeView.getRefreshableView().setDividerHeight(0);
        mOrganizationTreeView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
                // The row index is passed one lower, the same offset the person and enterprise
                // handlers apply; a null node makes the handler work on the selected department
                // instead.
                TreeViewNode<DepartInfo> node = mOrganizationAdapter.OnListItemClick(adapterview, view, i - 1, l);
                DepartInfo departinfo = null;
                if (node != null) {
                	departinfo = node.getData();
                } else {
                	departinfo = mCurrentSelectedDepart.getData();
                }
                if (departinfo != null) {
                	final String strName = departinfo.departName;
                    // Branch rows never change the selection: the summary row opens
                    // BranchOrganizationActivity for the current company's root, and a branch row
                    // shows no-permission for iscanenter 0, an expiry notice for -1, and otherwise
                    // asks before switching to that company, using its departId as the root id.
                    if (departinfo.isBranchOrg) {
                    	if (departinfo.isBranchOrgRoot) {
                    		Intent intent = new Intent();
                    		intent.putExtra("rootid", getCompanyInfo.getRootid());
                        	intent.setClass(getActivity(), BranchOrganizationActivity.class);
                        	startActivity(intent);
						}else {
							if(departinfo.iscanenter == 0){
								System.out.println("没有权限进入该组织");
								DialogTitleWithContent4.getInstance("提示", "您没有权限进入该组织，不能进入哦！",new OnSubmitClickListener() {
									@Override
									public void onSubmitClick() {
										
									}
								}).show(getFragmentManager(), "dialogFragment");
							}else if(departinfo.iscanenter == -1){
								System.out.println("授权已过期");
								DialogTitleWithContent4.getInstance("提示", getCompanyInfo.getCompanyname()+"已过期，请联系管理员！",new OnSubmitClickListener() {
									@Override
									public void onSubmitClick() {
										
									}
								}).show(getFragmentManager(), "dialogFragment");
							}else{
								final DepartInfo info = departinfo;
								DialogTitleWithContent4.getInstance("提示", "即将为您切入"+strName+",\n是否进入该组织？",new OnSubmitClickListener() {
									@Override
									public void onSubmitClick() {
										EnterSelectCompany enterSelectCompany = new EnterSelectCompany(getActivity());
										GetCompanyInfo info1 = new GetCompanyInfo();
										info1.setRootid(info.departId);
										enterSelectCompany.setSelectCompany(info1.getRootid(), info1);
									}
								}).show(getFragmentManager(), "dialogFragment");
							}
						}
                    	return;
                    }
                }
                if (node != null) {
                    // Type 1 rows ask for the next page of the parent's children: the row turns to
                    // type 2 while the load runs, and the cursor is the largest rowid among its
                    // type-0 siblings, e.g. siblings with rowids 3, 7 and 5 give 7.
                    if (node.getType() == 1) {
                    	clickedNode = new TreeViewNode<DepartmentTreeAdapter.DepartInfo>("-998", "", 0, 0, 0);
                    	clickedNode.setParent(node.getParent());
                    	clickedNode.setData(node.getData());
                    	node.setType(2);
                    	mOrganizationAdapter.notifyDataSetChanged();
    					int minDepartid = getOrgTreeMinDepartId(node);
                    	new LoadRoster(node.getParent().getData().departId,minDepartid,true).executeOnExecutor(ThreadUtils.LOADROSTER_EXECUTOR, true);
                    } else if (node.getType() == 2 || node.getType() == 3) {
                    	mOrganizationAdapter.setSelectedPosition(mOrganizationAdapter.getItemPosition(mCurrentSelectedDepart));
                    }else{
                    	// A type-0 department row cancels any pending right-side request and loads
                    	// the department's enterprises and members together with refreshType 3.
                    	if(spaceRosterTask!=null){
                    		spaceRosterTask.cancelRequest();
                    	}
                    	loading_progressbar.setVisibility(View.VISIBLE);
                        mCurrentSelectedDepart = node;
                        pullType = "down";
                        isLoading=true;
                        // Restores the enterprise adapter, click handler and tag 1, since the
                        // previous department may have turned this list into a member list.
                        enterrpises_listView.setOnItemClickListener(enterrpisesOnItemClickListener);
                        enterrpises_listView.setAdapter(spaceEnterrpisesAdapter);
                        enterrpises_listView.setTag(1);
                        isFirstLoadUserData=false;
                        loadSpaceEnterrpisesRoster(3);
                        /** 改变标题 */
                        TreeViewHolder<DepartHolder> holder = (TreeViewHolder<DepartHolder>) view.getTag();
                        mOrganizationText = holder.description.getText();
                    }
                } else {
                    // With no tree load running and the selected department expanded, rebuilds its
                    // children: they are cleared, a type-2 row becomes the only child, and a
                    // first-page load starts with a marker pointing at the department, so new
                    // children are inserted ahead of that row.
                    if (!mIsLoading && mCurrentSelectedDepart.isExpanded()) {
	                    mCurrentSelectedDepart.clearChildren();
						TreeViewNode mLoadingNode = new TreeViewNode<DepartmentTreeAdapter.DepartInfo>("-999", "", 0, 0, 0);
						mLoadingNode.setType(2);
						mLoadingNode.setParent(mCurrentSelectedDepart);
						mCurrentSelectedDepart.addChildNode(mLoadingNode);
						mOrganizationAdapter.notifyDataSetChanged();
						clickedNode = new TreeViewNode<DepartmentTreeAdapter.DepartInfo>("-998", "", 0, 0, 0);
                    	clickedNode.setParent(mCurrentSelectedDepart);
                    	int parentDepartId = (mCurrentSelectedDepart.getData()).departId;
                        new LoadRoster(parentDepartId, 0, false).executeOnExecutor(ThreadUtils.LOADROSTER_EXECUTOR, true);
                    }
                }
            }
        });
        //组织架构刷新监听
        mOrganizationTreeView.setOnRefreshListener(treeRefreshListener);
        //企业列表刷新监听
        enterrpises_listView.setOnRefreshListener(personRefreshListener);
        //人员列表刷新监听
        mPersonPullListView.setOnRefreshListener(personRefreshListener);
        //人员点击监听
        onPersonItemClickListener=new OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		// Adapter rows are offset by one from the list position; the row id goes to
        		// JumPersonalDetail.jump, and the role name is copied when a PersonInfo exists.
        		PersonInfo info = mPersonAdapter.getItem(position-1);
				JumPersonalDetail personalDetail = new JumPersonalDetail(mContext);
				if (info != null) {
					personalDetail.setRoleName(info.getRoleName());
				}
				personalDetail.jump((int) id);
        	}
		};
		mPersonPullListView.setOnItemClickListener(onPersonItemClickListener);
		enterrpisesOnItemClickListener = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Opens the enterprise's user list, passing the enterprise and the selected
				// department.
				CorpSpaceEnterrpiseInfo info = spaceEnterrpisesAdapter.getItem(i-1);
				
				Intent intent = new Intent();
				intent.setClass(getActivity(), CorpOrgEnterrpisesUsersActivity.class);
				intent.putExtra("enterrpiseInfo", info);
				intent.putExtra("departInfo", (Serializable) mCurrentSelectedDepart.getData());
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
		};
		enterrpises_listView.setOnItemClickListener(enterrpisesOnItemClickListener);
		//用户拖动监听
		registUserPannel();
		// The sliding menu is added to the fragment layout, with the tree behind and the right
		// side in front.
		LinearLayout slideContainer = (LinearLayout) view.findViewById(R.id.slideContainer);
		slideContainer.addView(slidingMenu);
		slidingMenu.setMenu(organizationTreeContainer);
		slidingMenu.setContent(personListContainer);
		slidingMenu.setTouchModeAbove(1);
		slidingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shape_slidingmenu_shadow_left);
        slidingMenu.setBehindOffsetRes(R.dimen.orgnization_slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);
        // showMenu(false) opens the tree menu at start without animation.
        slidingMenu.showMenu(false);
        //组织架构关闭监听
        slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {

			// Closing the menu shows the prev button and the selected department's title and hides
			// the other buttons.
			@Override
			public void onClose() {
				header.setButtonPrevVisible(true);
				header.setButtonPrevNextVisible(false);
				header.setTitle(mOrganizationText);
				header.setButtonLastVisible(false);
				header.setButtonNextVisible(false);
			}
		});
        //组织架构开启监听
        slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			// Opening the menu titles the header with the tree heading and shows the edit button
			// only with invite power.
			@Override
			public void onOpened() {
				header.setButtonPrevVisible(false);
				header.setTitle("组织架构");
				if (inviteUsersInfo != null) {
					if (inviteUsersInfo.havePower())
						header.setButtonPrevNextVisible(true);
					else
						header.setButtonPrevNextVisible(false);
				} else
					header.setButtonPrevNextVisible(false);
				header.setButtonLastVisible(true);
				header.setButtonNextVisible(true);
			}
		});
        // Both the click and the focus-gain handlers open the inline search only after a
        // department is selected, handing it both adapters' lists, the enterprise list's tag as
        // the search type, and the selected department.
        searchView.setOnKeywordEditTextClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCurrentSelectedDepart == null) return;
				if (!searchEnterrpisesFragment.isVisible()) 
						{
					Bundle args = new Bundle();
					args.putSerializable("enterrpiseInfos", (ArrayList<CorpSpaceEnterrpiseInfo>)spaceEnterrpisesAdapter.getList());
					args.putSerializable("personInfos", (ArrayList<PersonInfo>)mPersonAdapter.getList());
					args.putInt("searchType", (Integer) enterrpises_listView.getTag());
					args.putSerializable("departInfo", (Serializable) mCurrentSelectedDepart.getData());
					searchEnterrpisesFragment.setArguments(args);
					FragmentTransaction trans = fm.beginTransaction();
					trans.replace(R.id.search_list_container, searchEnterrpisesFragment);
					trans.commit();
				}
			}
		});
        searchView.setOnKeywordEditTextFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (mCurrentSelectedDepart == null) return;
				if (hasFocus && !searchEnterrpisesFragment.isVisible()) 
				{
					Bundle args = new Bundle();
					args.putSerializable("enterrpiseInfos", (ArrayList<CorpSpaceEnterrpiseInfo>)spaceEnterrpisesAdapter.getList());
					args.putSerializable("personInfos", (ArrayList<PersonInfo>)mPersonAdapter.getList());
					args.putInt("searchType", (Integer) enterrpises_listView.getTag());
					args.putSerializable("departInfo", (Serializable) mCurrentSelectedDepart.getData());
					searchEnterrpisesFragment.setArguments(args);
					FragmentTransaction trans = fm.beginTransaction();
					trans.replace(R.id.search_list_container, searchEnterrpisesFragment);
					trans.commit();
				}
			}
		});
        searchView.setOnSearchListener(new OnSearchListener() {
			@Override
			public void onTextChanged(String keyword) {
				// An empty keyword is passed on as null.
				if (!Util.isNullOrEmpty(keyword))
					searchEnterrpisesFragment.queryByKeyword(keyword);
				else
					searchEnterrpisesFragment.queryByKeyword(null);
			}
			@Override
			public void onButtonClick() {
				Intent intent = new Intent(getActivity(), CorpOrgSearchActivity.class);
				intent.putExtra("departInfo", (Serializable) mCurrentSelectedDepart.getData());
				startActivity(intent);
			}
			// Clears the keyword and removes the inline search if it is showing.
			@Override
			public void onCancel() {
				searchView.resetKeywordEditText();
					if (searchEnterrpisesFragment.isVisible()) 
					{
						FragmentTransaction trans = fm.beginTransaction();
						trans.remove(searchEnterrpisesFragment);
						trans.commit();
					}
			}
		});
        searchView.setOnSearchEditorActionListener(new OnSearchEditorActionListener() {
			@Override
			public void onAction(String keyword) {
				if (searchEnterrpisesFragment != null) {
					searchEnterrpisesFragment.queryByKeyword(keyword);
				}
			}
		});
        // Loaded here so the branch query has the current root id.
        getCompanyInfo = (GetCompanyInfo) SerializableUtils.load("company");
        // Starts empty so the branch text's click does nothing until a branch query has run.
        mParentList=new ArrayList<GetCompanyInfo>();
        
        childPersonInfo = new PersonInfo();
        childPersonInfo.setUserId(-99);
		return view;
	}
	/**
	 * Returns true only when it removed a visible search fragment, after clearing the keyword.
	 */
	public boolean dismissSearch(){
		boolean z=false;
			if (searchEnterrpisesFragment!= null && searchEnterrpisesFragment.isVisible()) {
				if(searchView!=null){
					searchView.resetKeywordEditText();
				}
				FragmentTransaction trans = fm.beginTransaction();
				trans.remove(searchEnterrpisesFragment);
				trans.commit();
				z=true;
			}
		return z;
	}
	private void registUserPannel() {
		// Expanded panel height is 63% of the window height, e.g. 1920 gives (int)1209.6 = 1209;
		// the collapsed height is the container's layout height at this point.
		int sHeight = Util.getWindowSize(getActivity())[1];
		final int destHeight = (int) (sHeight * 0.63);
		final ViewGroup.LayoutParams lp = selected_user_container.getLayoutParams();
		final int slpHeight = lp.height;
		// A tap on the mask collapses an open panel over 300 ms.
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
		open_selectedLayer_rl.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// A new gesture resets the travel totals and the move flag.
				case MotionEvent.ACTION_DOWN:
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
					// Only mostly vertical drags resize, and only steps larger than 5 pixels; the
					// height moves by half the step, truncated first, e.g. an upward step of 21.7
					// adds (int)21.7 * 0.5 = 10.5, stored as 10.
					if(yDistance > xDistance){
						if (yDirection < 0 && Math.abs(yDirection) - 5 > 0) {
							// Growing stops at the expanded height by snapping back to it once
							// passed; shrinking below the collapsed height likewise snaps back to
							// it.
							if (lp.height > destHeight) {
								lp.height = destHeight;
							} else {
								lp.height+=(int)Math.abs(yDirection)*0.5;
							}
							isMove = true;
							selected_user_container.requestLayout();
							return true;
						} else if (yDirection > 0 && Math.abs(yDirection) - 5 > 0){
							if (lp.height < slpHeight) {
								lp.height = slpHeight;
							} else {
								lp.height-=(int)Math.abs(yDirection)*0.5;
							}
							isMove = true;
							selected_user_container.requestLayout();
						}
					}
					return true;
				case MotionEvent.ACTION_UP:
					// On release a closed panel dragged past 30% of the expanded height opens, a
					// tap with no resize step toggles, and any other drag closes. Opening time
					// scales with height in integer math, e.g. 400 of 1209 gives 400 * 300 / 1209
					// = 99 ms.
					if ((lp.height > destHeight * 0.3 && !isOpenSelectedUserPanel) || !isMove) {
						if (!isOpenSelectedUserPanel) {
							isOpenSelectedUserPanel = true;
							mask_fl.setVisibility(View.VISIBLE);
							float time = lp.height * 300 / destHeight;
							openOrCloseSelectedUserPanel(lp.height, destHeight, (int) time);
						} else{
							isOpenSelectedUserPanel = false;
							mask_fl.setVisibility(View.GONE);
							// Closing time is the collapsed height times 300 over the current
							// height, e.g. 100 and 600 give 50 ms.
							float time = slpHeight * 300 / lp.height;
							openOrCloseSelectedUserPanel(lp.height, slpHeight, (int) time);
						}
					} else {
						isOpenSelectedUserPanel = false;
						mask_fl.setVisibility(View.GONE);
						float time = slpHeight * 300 / lp.height;
						openOrCloseSelectedUserPanel(lp.height, slpHeight, (int) time);
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
	}
	/**
	 * 打开或关闭已选人员面板
	 * @param durtion 动画持续毫秒数
	 */
	private void openOrCloseSelectedUserPanel(final int startHeight,final int endHeight, int durtion) {
		// Animates the panel's layout height from startHeight to endHeight with a decelerating
		// curve.
		final ViewGroup.LayoutParams lp = selected_user_container.getLayoutParams();
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(startHeight, endHeight);
		valueAnimator.setDuration(durtion);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float currentValue = (Float) animation.getAnimatedValue();
				// When shrinking with positive heights, maxHeight equals startHeight, so
				// startHeight * fraction comes back to the animated value, e.g. start 1209 and
				// value 800 give about 800, the same height the growing branch sets directly.
				int maxHeight = Math.max(Math.abs(endHeight), Math.abs(startHeight));
				float fraction = currentValue / maxHeight;
				if (startHeight > endHeight) {
					lp.height = (int) (startHeight - (startHeight - startHeight*fraction));
				} else {
					lp.height = (int) currentValue;
				}
				selected_user_container.requestLayout();
			}
		});
		valueAnimator.setInterpolator(new DecelerateInterpolator());
		valueAnimator.start();
	}
	FrameLayout search_list_container;
	ImageView right_arraw;
	LoadSpaceEnterrpisesRosterTask spaceRosterTask;
	LinearLayout bottom_temp_place_ll;
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// On a presence broadcast, flips the matching person's online flag and refreshes both
		// adapters; broadcasts without a user id, or arriving while mPersons is null, change
		// nothing.
		if (mPresenceReceiver == null) {
			mPresenceReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals("MOS_ACTION_PRESENCE")) {
						int userId = intent.getIntExtra("MOS_ACTION_PRESENCE_PARAMS_USER_ID", 0);
						if (userId != 0) {
							Presence.Type type = (Presence.Type)intent.getSerializableExtra("MOS_ACTION_PRESENCE_PARAMS_TYPE");
							if (mPersons != null) {
								for (PersonInfo item : mPersons) {
									if (userId == item.getUserId()) {
										// Presence types other than available or unavailable leave
										// the flag as it is.
										if (type == Presence.Type.available) {
											item.setOnline(1);
											break;
										} else if (type == Presence.Type.unavailable) {
											item.setOnline(0);
											break;
										}
									}
								}
								mPersonAdapter.notifyDataSetChanged();
								mOrganizationAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			};
		}
		// Registered on every onViewCreated and unregistered only in onDestroy, through mContext.
		getActivity().registerReceiver(mPresenceReceiver, new IntentFilter("MOS_ACTION_PRESENCE"));
		
		// A full refresh pulls the tree, reloads company info and reruns the invite query; a
		// user-info refresh pulls the member list and reruns the invite query unless
		// canLoadRemoteUserRoster is false.
		if (refreshReceiver == null) {
			refreshReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction(); // 获得广播信息中的消息串
					if (action.equals("root_refresh_all_datas")) {
						if (mOrganizationTreeView != null) {
							mOrganizationTreeView.setRefreshing();
						}
						getCompanyInfo = (GetCompanyInfo) SerializableUtils.load("company");
						if (invitePowerTask == null)
                        	invitePowerTask = new InvitePowerTask(CorpOrganizationFragment.this);
                    	invitePowerTask.execute();
					}else if (action.equals("com.mos.activity.fragment.personal.REFRESH_USERINFO")) {
						boolean canLoadRemoteUserRoster = intent.getBooleanExtra("canLoadRemoteUserRoster", true);
						if (mPersonPullListView != null && canLoadRemoteUserRoster) {
							mPersonPullListView.setRefreshing();
						}
						// 刷新邀请权限
						if (canLoadRemoteUserRoster) {
							if (invitePowerTask == null)
		                    	invitePowerTask = new InvitePowerTask(CorpOrganizationFragment.this);
		                	invitePowerTask.execute();
						}
					}
				}
			};
		}
		// 注册刷新名单广播接收器
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.mos.client.SHOW_NOTIFICATION");
		mFilter.addAction("com.mos.activity.fragment.personal.REFRESH_USERINFO");
		mFilter.addAction("root_refresh_all_datas");
		getActivity().registerReceiver(refreshReceiver, mFilter);
		
		// With isAutoLoadData the first tree load is scheduled as soon as the view exists.
		if (isAutoLoadData) {
			onSetPrimaryItem();
		}
	}
	/**
	 * Opens the tree menu if it is closed.
	 */
	public void resetSlidingMenu() {
		if (slidingMenu != null && !slidingMenu.isOpen()) {
			slidingMenu.toggle();
		}
	}
	private LoadChildOrgUsersTask loadChildOrgUsersTask;
	/**
	 * Pages child-organization users after the last cached child's rowid (0 on the first page) for
	 * the selected department (0 if none); results go into the adapter's child cache, which
	 * supplies the next cursor, and into the visible list.
	 */
	private void loadChildOrgUsers() {
		loadChildOrgUsersTask = new LoadChildOrgUsersTask(getActivity(), new OnLoadFinishListener() {
			@Override
			public void onLoadFinish(List<PersonInfo> infos) {
				isLoading = false;
				if(mPersonPullListView != null){
					mPersonPullListView.onRefreshComplete();
				}
				if(enterrpises_listView != null){
					enterrpises_listView.onRefreshComplete();
				}
				// 将子用户添加进缓存集合
				mPersonAdapter.childPersons.addAll(infos);
				mPersonAdapter.addAll(infos);
				mPersonAdapter.notifyDataSetChanged();
			}
		});
		int rowid = 0;
		if(mPersonAdapter.childPersons.size()>0){
			rowid = mPersonAdapter.childPersons.get(mPersonAdapter.childPersons.size()-1).rowid;
		}
		int currentDepartId = 0;
		if (mCurrentSelectedDepart!=null) {
			currentDepartId =  mCurrentSelectedDepart.getData().departId;
		}
		loadChildOrgUsersTask.loadUsers(rowid, currentDepartId, 2, 0, false);
	}
	
	/**
	 * 空间企业加载数据
	 */
	private void loadSpaceEnterrpisesRoster(final int refreshType) {
		// Does nothing before a department is selected.
		if (mCurrentSelectedDepart!=null) {
			CorpSpaceEnterrpisesInfo queryParams = new CorpSpaceEnterrpisesInfo();
			queryParams.departid = mCurrentSelectedDepart.getData().departId;
			/** 如果刷新类型为1 表示空间企业列表刷新 2表示企业成员列表  3表示获取企业和成员  */
			if (refreshType==1) {
				// Pull-down clears the enterprises and asks from 0; pull-up asks after the largest
				// enterprise rowid shown.
				if (pullType.equals("down")) {
					spaceEnterrpisesAdapter.clear();
					queryParams.departminid = 0;
				} else {
					queryParams.departminid = getMinDepartId();
				}
				queryParams.departnums = count;
			} else if(refreshType==2) {
				if (pullType.equals("down")) {
					mPersonAdapter.clear();
					queryParams.userminid = 0;
				} else {
					queryParams.userminid = getMinuserId();
				}
				queryParams.usernums = count;
			} else if(refreshType==3) {
				spaceEnterrpisesAdapter.clear();
				mPersonAdapter.clear();
				queryParams.departminid = 0;
				queryParams.departnums = count;
				queryParams.userminid = 0;
				queryParams.usernums = count;
			}
			mPersonAdapter.currentDepartId = mCurrentSelectedDepart.getData().departId;
			// 重新从上往下拉加载数据清空标记
			if (pullType.equals("down")) {
				// 下拉刷新 清空点击加号集合
				isAddChildButton = false;
				mPersonAdapter.isOpenChildPerson = false;
				mPersonAdapter.childPersons.clear();
			}
			spaceRosterTask = new LoadSpaceEnterrpisesRosterTask(getActivity(), new TaskCallBackListener() {
				private int dataType=0;//0初始  1 有企业 2有成员 3有企业和成员
				
				@Override
				public void onEnterrpises(List<CorpSpaceEnterrpiseInfo> infos) {
					// Enterprises are kept only for types 1 and 3; a non-empty enterprise adapter
					// marks dataType 1.
					if (refreshType==1 || refreshType==3) {
						if(infos!=null){
							spaceEnterrpisesAdapter.addAll(infos);
							spaceEnterrpisesAdapter.notifyDataSetChanged();
						}
						if (spaceEnterrpisesAdapter.getCount()>0) {
							dataType=1;
						}
					}
				}

				@Override
				public void onUsers(List<PersonInfo> infos) {
					// Members are kept for types 2 and 3; names are lower-cased and compared with
					// the two administrator names, and rows with a null name are skipped as well.
					if (refreshType==2 || refreshType==3) {
						if(infos!=null&&infos.size()>0){
							for(PersonInfo info : infos) {
								String name = info.getUserName();
								if(name!=null){
									name=name.toLowerCase();
									if(name.equals("系统管理员") || name.equals("admin")){
										
									}else{
										mPersonAdapter.add(info);
									}
								}
							}
						
							// 用户数据总数小于pageSize，则认为用户最后
							if (mainType.isWeiLing() && !isAddChildButton) {
								if (infos.size() < count) {
									isAddChildButton = true;
									mPersonAdapter.add(childPersonInfo);
								}
							}
							mPersonAdapter.notifyDataSetChanged();
						}
						// The later checks win: members alone give 2, members plus enterprises
						// give 3, and an empty member result leaves dataType as onEnterrpises set
						// it.
						if (mPersonAdapter.getCount()>0) {
							dataType=2;
						}
						if(spaceEnterrpisesAdapter.getCount()>0&&mPersonAdapter.getCount()>0){
							dataType=3;
						}
					}
				}

				@Override
				public void onCancel() {
					isLoading = false;
					loading_progressbar.setVisibility(View.GONE);
					if(enterrpises_listView != null){
						enterrpises_listView.onRefreshComplete();
					}
					if(mPersonPullListView != null){
						mPersonPullListView.onRefreshComplete();
					}
				}

				// Ends both pull animations, then lays out by dataType: 1 hides the selected-user
				// panel when there are no members, 2 turns the enterprise list into the member
				// list, 3 shows the panel, and 0 shows the no-result view when both adapters are
				// empty.
				@Override
				public void onFinish() {
					isLoading = false;
					loading_progressbar.setVisibility(View.GONE);
					if(enterrpises_listView != null){
						enterrpises_listView.onRefreshComplete();
					}
					if(mPersonPullListView != null){
						mPersonPullListView.onRefreshComplete();
					}
					noresultll.setVisibility(View.GONE);
					if(dataType==1){
						if(mPersonAdapter.getCount()<=0){
							selected_user_container.setVisibility(View.GONE);
							bottom_temp_place_ll.setVisibility(View.GONE);
						}
					}else if(dataType==2){
						enterrpises_listView.setTag(2);
						// The member adapter is swapped in only on the first member-only result
						// for a department; later ones only notify.
						if(!isFirstLoadUserData){
							isFirstLoadUserData=true;
							enterrpises_listView.setAdapter(mPersonAdapter);
						}else{
							spaceEnterrpisesAdapter.notifyDataSetChanged();
						}
						enterrpises_listView.setOnItemClickListener(onPersonItemClickListener);
						selected_user_container.setVisibility(View.GONE);
						bottom_temp_place_ll.setVisibility(View.GONE);
					}else if(dataType==3){
						selected_user_container.setVisibility(View.VISIBLE);
						bottom_temp_place_ll.setVisibility(View.VISIBLE);
					}else{
						selected_user_container.setVisibility(View.GONE);
						bottom_temp_place_ll.setVisibility(View.GONE);
						if(mPersonAdapter.getCount()<=0&&spaceEnterrpisesAdapter.getCount()<=0){
							noresultll.setVisibility(View.VISIBLE);
						}
					}
					// Departments with an enterprise id show the search bar when enterprises were
					// found (1 or 3) and the enterprise card with its logo otherwise; departments
					// without one show the name row for member-only results and the search bar
					// otherwise.
					DepartInfo dinfo = mCurrentSelectedDepart != null ? mCurrentSelectedDepart.getData() : null;
					if(dinfo!=null){
						int enterpriseid = dinfo.enterpriseid;
						if(enterpriseid>0){
							if(dataType==1){
								searchView.setVisibility(View.VISIBLE);
								topinfo_ll.setVisibility(View.GONE);
								orgname_ll.setVisibility(View.GONE);
							}else if(dataType==3){
								searchView.setVisibility(View.VISIBLE);
								orgname_ll.setVisibility(View.GONE);
								topinfo_ll.setVisibility(View.GONE);
							}else{
								topinfo_ll.setVisibility(View.VISIBLE);
								
								ImageFetcher imageFetcher = ImageFetcherFectory.getHttpImageFetcher(getActivity());
								Drawable defaultNull = getResources().getDrawable(R.drawable.spaceenterrpises_logo);
								if (!Util.isNullOrEmpty(dinfo.logo)) {
									// The logo is requested at 75 by 75 from HTTP_BASE with the
									// default logo passed along; an empty logo uses the default
									// directly.
									ImageFetcherParam data = new ImageFetcherParam(75, 75, dinfo.logo, ImageFetcherFectory.HTTP_BASE, false);
									imageFetcher.loadImage(data, photo_iv, defaultNull);
								} else {
									photo_iv.setImageDrawable(defaultNull);
								}
								
								name_tv.setText(dinfo.departName);
								industrate_tv.setText(dinfo.industrytext);
								
								orgname_ll.setVisibility(View.GONE);
								searchView.setVisibility(View.GONE);
								
							} 
						}else{
							if(dataType==2){
								orgname_ll.setVisibility(View.VISIBLE);
								origanization_name.setText(mCurrentSelectedDepart.getData().departName);
								searchView.setVisibility(View.GONE);
								
								topinfo_ll.setVisibility(View.GONE);
							}else{
								searchView.setVisibility(View.VISIBLE);
								topinfo_ll.setVisibility(View.GONE);
								
								orgname_ll.setVisibility(View.GONE);
							}
						}
					}
				}
			});
			spaceRosterTask.setQueryParams(queryParams);
			spaceRosterTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * 功能:获取 企业中最大的rowid
	 * 返回值:int
	 */
	private int getMinDepartId() {
		// Returns 0 for an empty list; e.g. rowids 5, 12 and 9 give 12.
		int minid = 0;
		List<CorpSpaceEnterrpiseInfo> list = spaceEnterrpisesAdapter.getList();
		for(CorpSpaceEnterrpiseInfo i : list){
			CorpSpaceEnterrpiseInfo enterrpiseInfo = i;
			 minid = Math.max(minid,enterrpiseInfo.rowid);
        }
		return minid;
	}
	/**
	 * 功能:获取 用户中最大的rowid
	 * 返回值:int
	 */
	private int getMinuserId(){
		// Same scan over the member adapter, including any extra child row in it.
		int minuserid = 0;
		List<PersonInfo> users = mPersonAdapter.getList();
		for(PersonInfo p : users){
			PersonInfo personInfo = p;
			 minuserid = Math.max(minuserid,personInfo.rowid);
        }
		return minuserid;
	}
	
	/**
	 * Reloads company info if missing, and on the first call only asks the tree list to refresh
	 * after 500 ms, which starts LoadRoster through the tree refresh listener. If the tree view
	 * does not exist yet, the first-call flag is used up without a refresh.
	 */
	@Override
	public synchronized void onSetPrimaryItem() {
		if (getCompanyInfo == null) {
			getCompanyInfo = (GetCompanyInfo) SerializableUtils.load("company");
		}
		if (mIsFristLoadedData) 
		{
			mIsFristLoadedData = false;
			PullToRefreshListView listView = mOrganizationTreeView;
			if (listView != null) {
				// The delayed task holds the list weakly and does nothing if it has been
				// collected.
				WeakReference<PullToRefreshListView> listViewReference = new WeakReference<PullToRefreshListView>(listView);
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
	 * Loads one page of departments under parentDepartId, after rowid departminid, plus the branch
	 * companies for root loads; executed with true it contacts the server, with false it sends no
	 * request.
	 */
	private class LoadRoster extends AsyncTask<Boolean, Void, Void> {
		private final int FOICON = 0;
    	private final int EXICON = 0;
    	private final int ICON_ROOT = com.cms.activity.R.drawable.abc_organization_root;
    	private final int ICON_CHILD = com.cms.activity.R.drawable.abc_organization_child;
		private int parentDepartId;
		/**
		 * True for pages loaded from a load-more row; new departments then attach to the marker's
		 * parent and mCurrentSelectedDepart is left unchanged.
		 */
		private boolean isLoadingMore;
		/**
		 * Cursor sent as departminid; 0 asks for the first page.
		 */
		private int departminid;
		
		private final DepartmentTreeAdapter.DepartTreeComparator departComparator;
		private final PersonAdapter.PersonListLevelComparator personComparator;
		/**
		 * 功能: 构造 组织机构中的参数
		 * 参数: [parentDepartId, departminid, isLoadingMore]
		 */
		public LoadRoster(int parentDepartId,int departminid,boolean isLoadingMore) {			
			// Set at construction so other triggers see a load running before the task starts.
			mIsLoading = true;
			departComparator = new DepartmentTreeAdapter.DepartTreeComparator();
			personComparator = new PersonAdapter.PersonListLevelComparator();
			this.parentDepartId = parentDepartId;
			this.departminid = departminid;
			this.isLoadingMore = isLoadingMore;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
            // loadedSize counts the departments in the latest response and is compared with
            // departnums in onPostExecute.
            loadedSize = 0;
		}

		int loadedSize;
		@Override
		protected Void doInBackground(Boolean... params) {
			// Runs off the main thread and changes the tree nodes directly; when the connection is
			// not up and authenticated nothing is fetched and onPostExecute works with the
			// existing tree.
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppParams());
			mSelfId = xm.getUserId();
			if (xm.isConnected() && xm.isAuthenticated() ) {
				if (params[0]) {
					loadRosterFromRemote(xm.getConnection());
						//根组织调用分支组织一次，当子组织调用时不进行
						if((getCompanyInfo != null
								&& parentDepartId == getCompanyInfo.getRootid()) || parentDepartId == 0)
						{
							loadBranchOrganization(xm.getConnection());
						}
				}else{
					long s = new Date().getTime();
					long e = new Date().getTime();
					Log.i("sssssssssssstarttime: ", "" + ((e - s) * 1.0) / 1000.0);
				}
			}
			return null;
		}
		
		/**
		 * With no root yet it only ends the pull; otherwise it publishes the tree, reselects and
		 * retitles, finishes the load-more row, starts the first right-side load and sets the
		 * branch text's visibility.
		 */
		@Override
		protected void onPostExecute(Void result) {
			if(true){
				super.onPostExecute(result);
			}
			mIsLoading = false;
			if (mRoot == null) {
				if (mOrganizationTreeView != null) {
					mOrganizationTreeView.onRefreshComplete();
				}
			} else {
				if (mOrganizationTreeView != null) {
					mOrganizationTreeView.onRefreshComplete();
				}
				// The selection is looked up again by node, so the selected department stays
				// highlighted after the adapter gets the tree.
				mOrganizationAdapter.setRoot(mRoot);
				mOrganizationAdapter.setBranchOrganization(mBranchOrgs);
				mOrganizationAdapter.setSelectedPosition(mOrganizationAdapter.getItemPosition(mCurrentSelectedDepart));
                if (mCurrentSelectedDepart != null) {
                	mOrganizationText = String.format("%s", mCurrentSelectedDepart.getDescription());
                	
                	// Only the first finished load expands the root and starts a second LoadRoster
                	// for its children; they attach to the root because it is the selection.
                	if(first_in){
                		first_in=false;
                		if (mCurrentSelectedDepart != null) {
                			mOrganizationText = String.format("%s", mCurrentSelectedDepart.getDescription());
                			if (mCurrentSelectedDepart.isRoot() && !mCurrentSelectedDepart.isExpanded()) {
                				mCurrentSelectedDepart.setExpanded(true);
                				mCurrentSelectedDepart.clearChildren();
                				mOrganizationAdapter.notifyDataSetChanged();
                				clickedNode = new TreeViewNode<DepartmentTreeAdapter.DepartInfo>("-998", "", 0, 0, 0);
                				clickedNode.setParent(mCurrentSelectedDepart);
                				int parentDepartId = (mCurrentSelectedDepart.getData()).departId;
                				new LoadRoster(parentDepartId, 0, false).executeOnExecutor(ThreadUtils.LOADROSTER_EXECUTOR, true);
                			}
                		}
                	}
                }
				// Finishes the row that started a load: the first non-department row under the
				// same parent stays a load-more row (type 1) when the page was full, e.g. 50 with
				// departnums 50; a shorter page such as 12 turns it to 3 and removes it from the
				// parent's children and from the adapter, unless it sits at position 0.
				if (clickedNode != null) {
					TreeViewNode<DepartInfo> parentNode = clickedNode.getParent();
					if (parentNode.isExpanded()) {
						TreeViewNode<DepartInfo> cnode = getAdapterClickedNode(parentNode);
						int tmpNums = parentNode.getChildren().size();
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
								if (cnode.getPosition() < mOrganizationAdapter.getCount())
									mOrganizationAdapter.remove(cnode.getPosition());
							}
						}
					}
					clickedNode = null;
				}
				mOrganizationAdapter.notifyDataSetChanged();
				// The first finished load with a root fills the right side for the selected
				// department with refreshType 3.
				if(!isFirstLoadRightData){
					isFirstLoadRightData=true;
					loadSpaceEnterrpisesRoster(3);
				}
                if(isHaveBranchOrg){
                	txtShowBranchOrg.setVisibility(View.VISIBLE);
                }else{
                	txtShowBranchOrg.setVisibility(View.GONE);
                }
			}
		}
		
		/**
		 * Walks the adapter's flat list and returns the first row of non-zero type whose parent
		 * has parentNode's department id, storing its index in the node; null when there is none.
		 */
		private TreeViewNode<DepartInfo> getAdapterClickedNode(TreeViewNode<DepartInfo> parentNode) {
			int i = 0;
			TreeViewNode<DepartInfo> node = null;
			List<TreeViewNode<DepartInfo>> nodes = mOrganizationAdapter.getList();
			for (Iterator<TreeViewNode<DepartInfo>> iterator = nodes.iterator(); iterator.hasNext();) 
			{
				node = iterator.next();
				if ((node.getType() != 0)
						&& node.getParent().getData().departId == parentNode.getData().departId) 
				{
					node.setPosition(i);
					return node;
				}
				i++;
			}
			return null;
		}
		
		/**
		 * Sends one RosterPacket and waits up to three reply timeouts. A department with parent id
		 * 0 becomes mRoot (and the selection unless loading more) and ends the loop, so rows after
		 * it are not read; other rows attach to the marker's parent when loading more, else to the
		 * selected department.
		 */
		private void loadRosterFromRemote(XMPPConnection connection) {
			RosterPacket packet = new RosterPacket();
			packet.isgetdepartvaluebydepartid = 1;
			packet.departid = parentDepartId;
			packet.departminid = departminid;
			packet.departnums = departnums;
			PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			try {
				connection.sendPacket(packet);
				IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout() * 3);
				if (response != null) {
					if (response.getType() != IQ.IqType.ERROR) {
						packet = (RosterPacket) response;
						LinkedList<TreeViewNode<DepartmentTreeAdapter.DepartInfo>> childNodes = new LinkedList<TreeViewNode<DepartmentTreeAdapter.DepartInfo>>();
						if (packet.getDepartments() != null) {
							loadedSize = packet.getDepartments().size();
							TreeViewNode<DepartmentTreeAdapter.DepartInfo> node;

							for (DepartmentInfo depart : packet.getDepartments()) {
								node = createDepartNode(depart);
								if (depart.getParentId() == 0) {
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
									childNodes.add(node);
								}
							}
						}
						// New children go just ahead of the current last child, e.g. with 3
						// children they are inserted at index 2, so an existing trailing row stays
						// at the end; with none they are appended.
						if (isLoadingMore) {
							TreeViewNode<DepartmentTreeAdapter.DepartInfo> parentNode = clickedNode.getParent();
							int tmpNums = parentNode.getChildren().size();
							if (tmpNums > 0) {
								parentNode.insertAllChildNode(tmpNums - 1, childNodes);
							} else {
								parentNode.addAllChildNode(childNodes);
							}
						} else {
							int tmpNums = mCurrentSelectedDepart.getChildren().size();
							if (tmpNums > 0) {
								mCurrentSelectedDepart.insertAllChildNode(tmpNums - 1, childNodes);
							} else {
								mCurrentSelectedDepart.addAllChildNode(childNodes);
							}
						}
					}
				}
			} catch (Exception e) {
				// Any exception is only printed; the finally block always cancels the collector.
				e.printStackTrace();
			} finally {
				if (collector != null) {
					collector.cancel();
				}
			}
		}
		
		/**
		 * 功能: 处理同一个企业公司下，分支组织
		 * 参数: [connection]
		 */
		private void loadBranchOrganization(XMPPConnection connection){
			
			// Queries the branch companies under the current root, waiting up to twenty reply
			// timeouts. Companies with neither the branch-tree nor the parent-company flag become
			// branch rows and all others go to the parent list; unless there are no branch rows in
			// the personal version, a summary row comes first, e.g. two branch rows and one parent
			// give a summary counting 2, both rows, and isHaveBranchOrg true.
			LinkedList<TreeViewNode<DepartmentTreeAdapter.DepartInfo>> childNodes = new LinkedList<TreeViewNode<DepartmentTreeAdapter.DepartInfo>>();
			// Reset before the request, so a failed query leaves the adapter an empty branch list.
			mBranchOrgs = new ArrayList<TreeViewNode<DepartmentTreeAdapter.DepartInfo>>();
			List<GetCompanyInfo> parentList = new ArrayList<GetCompanyInfo>();
			CompanyGetPacket packet = new CompanyGetPacket();
			packet.setType(IQ.IqType.GET);
			if(getCompanyInfo != null)
			    packet.setRootId(getCompanyInfo.getRootid());
			packet.setIsGetBranchCompany(1);
			PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			try 
			{
				connection.sendPacket(packet);
				IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout()*20);
				if (response != null)
				{
					if (response.getType() != IQ.IqType.ERROR) 
					{
						packet = (CompanyGetPacket)response;
						int count = packet.getItemCount();
						if(count > 0)
						{
							List<GetCompanyInfo> lists = packet.getItems();
							for(final GetCompanyInfo companyInfo : lists)
							{
								if(companyInfo.isbranchtree == false && companyInfo.isparentcompany == false)
								{
									DepartmentTreeAdapter.DepartInfo info = new DepartmentTreeAdapter.DepartInfo();
									info.departId = companyInfo.getRootid();
									info.departName = companyInfo.getCompanyname();
									info.iscanenter=companyInfo.iscanenter;
									info.companyuserscount=companyInfo.companyuserscount;
									info.onlinesuserscount=companyInfo.onlinesuserscount;
									info.isBranchOrg=true;
									TreeViewNode<DepartmentTreeAdapter.DepartInfo> itemInfo = new TreeViewNode<DepartmentTreeAdapter.DepartInfo>("", info.departName, ICON_CHILD, 0, 0);
									itemInfo.setData(info);
									childNodes.add(itemInfo);
								}
								else
								{
									parentList.add(companyInfo);
								}
							}
						}
						if(!(childNodes.size() == 0 && PersonalConfig.getInstance().isPersonalVersion())){
							DepartmentTreeAdapter.DepartInfo departInfo = new DepartmentTreeAdapter.DepartInfo();
							departInfo.departId = 0;
							departInfo.departName ="分支组织(" + childNodes.size() + "个"+')';
							// The summary row is enterable only when at least one branch exists.
							if(childNodes.size() > 0)
								departInfo.iscanenter=1;//分支组织
							else
								departInfo.iscanenter=0;
							departInfo.isBranchOrg=true;
							departInfo.isBranchOrgRoot = true;
							TreeViewNode<DepartmentTreeAdapter.DepartInfo> item = new TreeViewNode<DepartmentTreeAdapter.DepartInfo>("", departInfo.departName, ICON_CHILD, 0, 0);
							item.setData(departInfo);
							mBranchOrgs.add(item);
							mBranchOrgs.addAll(childNodes);
							// isHaveBranchOrg changes only when the summary row is built;
							// otherwise it keeps its last value.
							if(parentList.size()>0){
								isHaveBranchOrg=true;
							}else{
								isHaveBranchOrg=false;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Published even on failure, so the branch text's click then sees an empty or
				// partial list.
				mParentList = parentList;
				if (collector != null) {
					collector.cancel();
				}
			}
		}
		
		/**
		 * Builds a tree node keyed by the department id; a department with parent id 0 or below
		 * gets the root icon and the company's short name from saved preferences when present,
		 * else the server's name.
		 */
		private TreeViewNode<DepartmentTreeAdapter.DepartInfo> createDepartNode(DepartmentInfo depart) {
			int icon = ICON_CHILD;
			String departName = null;
			if (depart.getParentId() <= 0) {
				icon = ICON_ROOT;
				SharedPreferencesUtils preferencesUtils = new SharedPreferencesUtils(getActivity());
				if (preferencesUtils != null) {
					if (preferencesUtils.getCompanyInfo(getActivity()) != null ) {
						departName = preferencesUtils.getCompanyInfo(getActivity()).getSmallname();						
					}
				}
			} 
			TreeViewNode<DepartmentTreeAdapter.DepartInfo> itemInfo = new TreeViewNode<DepartmentTreeAdapter.DepartInfo>(""+ depart.getDepartId(), depart.getDepartName(), icon, 0, 0);
			DepartmentTreeAdapter.DepartInfo info = new DepartmentTreeAdapter.DepartInfo();
			info.departId = depart.getDepartId();
			info.departName =departName==null?depart.getDepartName():departName;
			info.enterpriseid=depart.enterpriseid;
			info.industrytext=depart.industrytext;
			info.parentid=depart.getParentId();
			info.logo=depart.logo;
			info.sort = depart.getSort();
			info.childNodeTotalCount = depart.getTotalChild();
			info.rowid = depart.rowid;
			itemInfo.setData(info);
			return itemInfo;
		}
	}
	/**
	 * Forwards the invite query result to setInviteVisible.
	 */
	@Override
	public void onInvitePowerComplete(InviteUsersInfo isSuccess) {
		setInviteVisible(isSuccess);
	}
	/**
	 * Largest rowid among the department rows (type 0) under node's parent, used as the cursor for
	 * the next page; 0 when there are none, and a rowid equal to Integer.MAX_VALUE is also turned
	 * into 0.
	 */
	private int getOrgTreeMinDepartId(TreeViewNode<DepartInfo> node) {
		int minDepartid = 0;
		if(node != null){
			TreeViewNode<DepartInfo> pnode = node.getParent();
			List<TreeViewNode<DepartInfo>> children = pnode.getChildren();
			for(TreeViewNode<DepartInfo> p : children){
				if(p.getType() == 0){
					TreeViewNode<DepartInfo> departInfo = p;
					minDepartid = Math.max(minDepartid,departInfo.getData().rowid);
				}
			}
			 if(minDepartid == Integer.MAX_VALUE){
				 minDepartid = 0;
			 }
		}
		return minDepartid;
	}
	/**
	 * Stores the info and updates the edit button; before onCreateView there is no header, so only
	 * the info is kept and onCreateView applies it.
	 */
	public void setInviteVisible(InviteUsersInfo info){
		inviteUsersInfo = info;
		if(btnInvite == null && header != null){
			btnInvite = header.getButtonPrevNext();
			btnInvite.setBackgroundResource(R.drawable.editorg_selector);
		}
		if(btnInvite != null){
			if(inviteUsersInfo!=null && inviteUsersInfo.havePower()){
				btnInvite.setVisibility(View.VISIBLE);
			}
			else{
				btnInvite.setVisibility(View.GONE);
			}
		}
	
	}
	/**
	 * Cancels the invite query and unregisters both receivers through the attached context; an
	 * exception from unregistering is printed and super.onDestroy still runs.
	 */
	@Override
	public void onDestroy() {
		if(invitePowerTask != null)
			invitePowerTask.cancleTask();
		
		try {
			if (mPresenceReceiver != null) {
				mContext.unregisterReceiver(mPresenceReceiver);
			}
			if (refreshReceiver != null) {
				mContext.unregisterReceiver(refreshReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	

}
