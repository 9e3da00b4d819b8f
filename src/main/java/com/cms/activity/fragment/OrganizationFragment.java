/*
 * Shows a company's department tree and its members side by side in a sliding menu: the tree is
 * the menu, and the people of the selected department are the content. A pull on the tree list
 * starts LoadRosterRunnable. On a background thread it can first ask the XMPP server for roster
 * updates, then rebuilds the tree and person list from the local database and fetches online
 * states and branch organizations. It then hands mRoot, mBranchOrgs and mPersons to the two
 * adapters on the UI thread. Broadcasts either update presence flags in place or start a new
 * refresh together with InvitePowerTask, whose result decides whether the edit-organization button
 * shows. Clicking a department filters the person list or offers entry into a branch or parent
 * organization, and a chain of first-run guide overlays is shown once per preference flag.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.BranchOrganizationActivity;
import com.cms.activity.EditOrgActivity;
import com.cms.activity.OrganizationGroupActivity;
import com.cms.activity.PersonalDetailActivity;
import com.cms.activity.R;
import com.cms.activity.SearchPersonActivity;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.corporate_club_versign.CorpPersonalDetailActivity;
import com.cms.activity.corporate_club_versign.ShowWebViewActivity;
import com.cms.activity.corporate_club_versign.tasks.LoadDisplySpaceTask;
import com.cms.activity.corporate_club_versign.tasks.LoadDisplySpaceTask.OnLoadDisplaySpaceListener;
import com.cms.activity.sea.fragment.EnterSelectCompany;
import com.cms.activity.utils.invitetask.InvitePowerTask;
import com.cms.adapter.DepartmentTreeAdapter;
import com.cms.adapter.DepartmentTreeAdapter.DepartHolder;
import com.cms.adapter.DepartmentTreeAdapter.DepartInfo;
import com.cms.adapter.DepartmentTreeAdapter.DepartTreeComparator;
import com.cms.adapter.PersonAdapter;
import com.cms.adapter.PersonAdapter.PersonListLevelComparator;
import com.cms.adapter.PersonInfo;
import com.cms.adapter.TreeViewHolder;
import com.cms.adapter.TreeViewNode;
import com.cms.base.BaseConnectionListener;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UIHeaderBarView.OnNavigationButtonClick;
import com.cms.base.widget.dialogfragment.DialogSuperOrgFragment;
import com.cms.base.widget.dialogfragment.DialogSuperOrgFragment.DialogType;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent4;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent4.OnSubmitClickListener;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.base.widget.slidemenu.SlidingMenu;
import com.cms.common.SerializableUtils;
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
import com.cms.xmpp.packet.CompanyGetPacket;
import com.cms.xmpp.packet.OnlinePacket;
import com.cms.xmpp.packet.RosterPacket;
import com.cms.xmpp.packet.model.CorporateDisplySpaceInfo;
import com.cms.xmpp.packet.model.DepartmentInfo;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.cms.xmpp.packet.model.InviteUsersInfo;
import com.cms.xmpp.packet.model.UserOnlineInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;

/**
 * 组织架构Fragment
 */
@Deprecated
public class OrganizationFragment extends Fragment implements
		OnViewPagerSetPrimaryItem, InvitePowerTask.OnInvitePowerCompleteListener {

	public static String UPDATEROSTER = "UPDATEROSTER";
	/**
	 * INTENT_EXTRA_INVITE_POWER names the extra that carries inviteUsersInfo to EditOrgActivity
	 * when the edit button is pressed.
	 */
	public static String INTENT_EXTRA_INVITE_POWER = "INTENT_EXTRA_INVITE_POWER";

	private InviteUsersInfo inviteUsersInfo;// 邀请用户、调整排序、编辑机构、权限对象
	/**
	 * Created lazily by refreshReceiver on its first refresh broadcast and reused after that; its
	 * result comes back through onInvitePowerComplete, and onDestroy cancels it.
	 */
	private InvitePowerTask invitePowerTask;

	/**
	 * Sets no arguments, so onCreate keeps the field defaults: defaultDepartId -1, isAutoLoadData
	 * false and isShowHeader true.
	 */
	public static OrganizationFragment newInstance() {
		OrganizationFragment newFragment = new OrganizationFragment();
		return newFragment;
	}

	/**
	 * Six overlay image and container pairs for the first-run guide; each pair is shown at most
	 * once, as decided by its own preference flag in the showOperationGuide methods.
	 */
	private ImageView ivOperationGuide, ivOperationGuide2, ivOperationGuide3,
			ivOperationGuide4, ivOperationGuide5, ivOperationGuide6;
	private LinearLayout guideContainer, guideContainer2, guideContainer3,
			guideContainer4, guideContainer5, guideContainer6;

	/**
	 * Registers the connection listener that drives the network tip bar, and onPause unregisters
	 * it, so the bar is only updated while the fragment is resumed; the listener is built in
	 * onCreateView, which runs before onResume.
	 */
	@Override
	public void onResume() {
		baseConnectionListener.register();
		super.onResume();
		if (!isLoading) {
		}

	}

	/**
	 * Cleared in onPause and when a load finishes; whether a new roster load may start is decided
	 * by mIsLoading, not by this flag.
	 */
	private boolean isLoading;

	@Override
	public void onPause() {
		isLoading = false;
		baseConnectionListener.unRegister();
		super.onPause();
	}

	/**
	 * May be called before onCreateView has created the listener, which is why the null check is
	 * here; in that case it does nothing.
	 */
	public void upDateNetState() {
		if (baseConnectionListener != null)
			baseConnectionListener.initNetLayout();
	}

	/**
	 * Opens the selected department's display space; it is visible only when that department has a
	 * display space entry with enterpriseid above 0.
	 */
	private ImageView enter_personalDisplySpace_iv;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Bundle.getInt and getBoolean return 0 and false for missing keys. A bundle without
	 * isShowHeader therefore hides the header, and one without defaultDepartId sets it to 0,
	 * which, like -1, requests no default department.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		if (b != null) {
			defaultDepartId = b.getInt("defaultDepartId");
			isAutoLoadData = b.getBoolean("isAutoLoadData");
			isShowHeader = b.getBoolean("isShowHeader");
		}

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The second argument is 42 dp converted to pixels plus one, then truncated; at density
		// 2.0 it is (int)(1 + 84) = 85.
		mPersonAdapter = new PersonAdapter(getActivity(), (int) (1 + 42 * dm.density));
		// The tree adapter is built on top of the person adapter and is given the colours for
		// selected rows (blue background, white text), unselected rows and unselected root rows.
		mOrganizationAdapter = new DepartmentTreeAdapter(getActivity(),
				mPersonAdapter);
		mOrganizationAdapter
				.setSelectedBackgroundResId(R.color.common_blue_title_bg);
		mOrganizationAdapter.setSelectedTextColorResId(R.color.white);
		mOrganizationAdapter
				.setUnSelectedTextColorResId(R.color.abc_text_black_color2);

		mOrganizationAdapter
				.setUnRootSelectedTextColorResId(R.color.common_blue_title_bg);
		mOrganizationAdapter
				.setUnselectedBackgroundResId(R.drawable.organization_item_bg);

		// Shared MainType instance. Its corporate club checks decide which detail screen opens,
		// whether the display space button is wired, and how the default department is picked.
		mainType = MainType.getObj();
	}

	MainType mainType;

	/**
	 * Wires the layout, the two pull-to-refresh lists, the header buttons and the sliding menu,
	 * and restores the last title; the data itself arrives later through LoadRosterRunnable.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(
				R.layout.fragment_main_origanization, container, false);
		ivOperationGuide = (ImageView) view
				.findViewById(R.id.ivOperationGuide);
		guideContainer = (LinearLayout) view.findViewById(R.id.guideContainer);
		ivOperationGuide2 = (ImageView) view
				.findViewById(R.id.ivOperationGuide2);
		guideContainer2 = (LinearLayout) view
				.findViewById(R.id.guideContainer2);
		ivOperationGuide3 = (ImageView) view
				.findViewById(R.id.ivOperationGuide3);
		guideContainer3 = (LinearLayout) view
				.findViewById(R.id.guideContainer3);
		ivOperationGuide4 = (ImageView) view
				.findViewById(R.id.ivOperationGuide4);
		guideContainer4 = (LinearLayout) view
				.findViewById(R.id.guideContainer4);
		ivOperationGuide5 = (ImageView) view
				.findViewById(R.id.ivOperationGuide5);
		guideContainer5 = (LinearLayout) view
				.findViewById(R.id.guideContainer5);
		ivOperationGuide6 = (ImageView) view
				.findViewById(R.id.ivOperationGuide6);
		guideContainer6 = (LinearLayout) view
				.findViewById(R.id.guideContainer6);
		enter_personalDisplySpace_iv = (ImageView) view
				.findViewById(R.id.enter_personalspace_iv);
		// Binds the network tip layout; onResume and onPause register and unregister this
		// instance, and upDateNetState refreshes it.
		baseConnectionListener = new BaseConnectionListener(getActivity(),
				(RelativeLayout) view.findViewById(R.id.rl_net_tip));
		// The tree list lives in its own inflated layout rather than in the fragment view, and
		// becomes the sliding menu's menu further down.
		View organizationTreeContainer = inflater.inflate(
				R.layout.organization_treeview_container, container, false);

		header = (UIHeaderBarView) view
				.findViewById(R.id.ui_navigation_header);
		// A hidden header still supplies the buttons used below, so it is looked up either way.
		if (!isShowHeader) {// 是否显示头部
			header.setVisibility(View.GONE);
		}
		// inviteUsersInfo may already be set if onInvitePowerComplete arrived before the view
		// existed, because setInviteVisible stores it even when btnInvite is null; when it is
		// still null, the button keeps its layout visibility here.
		btnInvite = header.getButtonPrevNext();// 邀请按钮用右键
		if (inviteUsersInfo != null) {
			if (inviteUsersInfo.havePower()) {
				btnInvite.setVisibility(View.VISIBLE);
			} else {
				btnInvite.setVisibility(View.GONE);
			}
		}
		btnInvite.setBackgroundResource(R.drawable.editorg_selector);
		View personListContainer = view
				.findViewById(R.id.origanization_person_container);
		// Prev-next opens EditOrgActivity with the invite power object, next opens the person
		// search, last opens the group screen, and prev toggles the department tree.
		header.setOnButtonClickListener(new OnNavigationButtonClick() {

			@Override
			public void onButtonPrevNext(View v) {// 编辑机构
				Intent intent = new Intent(getActivity(), EditOrgActivity.class);
				intent.putExtra(OrganizationFragment.INTENT_EXTRA_INVITE_POWER, inviteUsersInfo);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				super.onButtonPrevNext(v);
			}

			@Override
			public void onButtonNextClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), SearchPersonActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}

			@Override
			public void onButtonLastClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), OrganizationGroupActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.none);
			}

			@Override
			public void onButtonPrevClick(View v) {
				slidingMenu.toggle();
			}

			@Override
			public void onButtonLastLastClick(View v) {
			}

		});
		// The tree list comes from the separately inflated container and the person list from the
		// fragment layout; both are stored in fields at the end so the loader can reach them.
		final PullToRefreshListView orgTreeView = (PullToRefreshListView) organizationTreeContainer
				.findViewById(R.id.origanization_depart_tree);
		final PullToRefreshListView personListView = (PullToRefreshListView) personListContainer
				.findViewById(R.id.origanization_person_list);
		txtShowBranchOrg = (TextView) organizationTreeContainer
				.findViewById(R.id.show_branch_organization);
		organizationName = (TextView) personListContainer
				.findViewById(R.id.origanization_name);
		// Created here and added to slideContainer below, where it takes the place of the person
		// list container.
		slidingMenu = new SlidingMenu(getActivity());
		// Shared by both lists. Both spinners are started so they stop together in onPostExecute,
		// but only a refresh coming from the tree list starts a load, and none starts while
		// mIsLoading is set. The first such load passes false and reads the local database; every
		// later one passes true and, when connected, asks the server first. Entering another
		// organization resets mIsFristLoadedData, so the next load is local again.
		final OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				orgTreeView.setRefreshing();
				personListView.setRefreshing();
				if (refreshView == orgTreeView) {// 加载机构人员
					if(!mIsLoading){
						new LoadRosterRunnable()
						.executeOnExecutor(
								ThreadUtils.LOADROSTER_EXECUTOR,
								mIsFristLoadedData ? false : true);// 手动刷新从远程下载组织架构
						mIsFristLoadedData = false;
					}
				}
			}
		};

		txtShowBranchOrg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With several parent entries the user picks one from a dialog. With exactly one,
				// it is entered directly if iscanenter is 1. The link can stay visible after a
				// refresh emptied the list, and an empty list does nothing.
				if (mParentList.isEmpty()) {
					return;
				}
				if (mParentList.size() > 1) {
					DialogSuperOrgFragment.getInstance("请选择要登录的上级组织",
							DialogType.EnterOrg, mParentList).show(
							getFragmentManager(), "dialogFragment");
				} else {
					EnterSelectCompany enterSelectCompany = new EnterSelectCompany(
							getActivity());
					GetCompanyInfo info = mParentList.get(0);
					if (info.iscanenter == 1)
						enterSelectCompany.setSelectCompany(info.getRootid(),
								info);
					else
						DialogTitleWithContent4
								.getInstance(
										"提示",
										"您没有权限进入该组织，不能进入哦！",
										new OnSubmitClickListener() {
											@Override
											public void onSubmitClick() {
											}
										})
								.show(getFragmentManager(), "dialogFragment");
				}
			}
		});

		// Gives a person list container that has no background the theme's windowBackground
		// resource. getResourceId returns 0 when the attribute is not a resource, and the
		// TypedArray is recycled once the id has been read.
		if (personListContainer.getBackground() == null) {
			TypedArray array = getActivity().getTheme()
					.obtainStyledAttributes(
							new int[] { android.R.attr.windowBackground });
			final int background = array.getResourceId(0, 0);
			array.recycle();
			personListContainer.setBackgroundResource(background);
		}
		orgTreeView.setAdapter(mOrganizationAdapter);
		personListView.setAdapter(mPersonAdapter);
		// Removes the list selector and the dividers; the selection is drawn by the adapter's
		// background and text colours instead.
		orgTreeView.getRefreshableView().setSelector(android.R.color.transparent);
		orgTreeView.getRefreshableView().setDividerHeight(0);

		orgTreeView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterview, View view,
					int i, long l) {
				// The adapter gets i - 1 because the click position counts one row more than the
				// adapter's own index. A null node falls back to the last ordinary department
				// clicked; branch rows are never stored in mCurrentClickDepart.
				TreeViewNode<DepartInfo> node = mOrganizationAdapter
						.OnListItemClick(adapterview, view, i - 1, l);
				DepartInfo departinfo = null;
				if (node != null) {
					departinfo = node.getData();
					if (!departinfo.isBranchOrg)
						mCurrentClickDepart = node;
				} else if (mCurrentClickDepart != null) {
					departinfo = mCurrentClickDepart.getData();
				}

				if (departinfo != null) {
					final String strName = departinfo.departName;
					// 是否切换组织
					if (departinfo.isBranchOrg) {
						// The summary row opens the branch list for the current company's root id.
						if (departinfo.isBranchOrgRoot) {
							// 查看 分支组织
							Intent intent = new Intent();
							intent.putExtra("rootid",
									getCompanyInfo.getRootid());
							intent.setClass(getActivity(),
									BranchOrganizationActivity.class);
							startActivity(intent);
						} else {
							// When iscanenter is 0 only a notice is shown; any other value asks
							// for confirmation before switching.
							if (departinfo.iscanenter == 0) {
								DialogTitleWithContent4
										.getInstance(
												"提示",
												"您没有权限进入该组织，不能进入哦！",
												new OnSubmitClickListener() {
													@Override
													public void onSubmitClick() {
													}
												})
										.show(getFragmentManager(), "dialogFragment");
							} else {
								final DepartInfo info1 = departinfo;
								DialogTitleWithContent4
										.getInstance(
												"提示",
												"即将为您切入" + strName+ ",\n是否进入该组织？",
												new OnSubmitClickListener() {
													@Override
													public void onSubmitClick() {
														// Reset so that the first load in the organization
														// being entered reads the local database again.
														mIsFristLoadedData = true;
														EnterSelectCompany enterSelectCompany = new EnterSelectCompany(
																getActivity());
														// Branch rows carry the branch's rootid in departId
														// (see loadBranchOrganization), so it is copied back
														// into a fresh GetCompanyInfo for the switch.
														GetCompanyInfo info = new GetCompanyInfo();
														info.setRootid(info1.departId);
														enterSelectCompany
																.setSelectCompany(
																		info.getRootid(),
																		info);
													}
												})
										.show(getFragmentManager(), "dialogFragment");
							}
						}
					} else if (node != null) {
						// For an ordinary department this shows or hides the display space button,
						// filters the person list to the department, scrolls the list back and
						// copies the row's description into the title.
						CorporateDisplySpaceInfo info = getCorporateDisplySpaceInfo(node
								.getData().departId);
						if (info != null
								&& info.enterpriseid > 0) {
							enter_personalDisplySpace_iv
									.setVisibility(View.VISIBLE);
							currentSelectDisplaySpaceInfo = info;
						} else {
							enter_personalDisplySpace_iv
									.setVisibility(View.GONE);
						}
						// 选中的部门
						selectDisplaySpace(node.getData().departId);
						mPersonAdapter.setFilterDepart(node.getData().departId);
						mPersonAdapter.notifyDataSetChanged();
						personListView.scrollTo(0, 0);
						TextView tv = getOrganizationTitle();
						if (tv != null) {
							@SuppressWarnings("unchecked")
							TreeViewHolder<DepartHolder> holder = (TreeViewHolder<DepartHolder>) view.getTag();
							tv.setText(holder.description.getText());
							mOrganizationText = holder.description.getText();
						}
					}
				}
			}
		});
		orgTreeView.setOnRefreshListener(onRefreshListener);
		personListView.setOnRefreshListener(onRefreshListener);
		// Item ids are user ids. The corporate club and its YiSuo variant open the corporate
		// detail screen, and every other type opens PersonalDetailActivity.
		personListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				int userId = (int) id;
				XmppManager.getInstance().getUserId();
				if (mainType.isCorporateClub()
						|| mainType.isCorporateClubYiSuo()) {
					intent.setClass(getActivity(),
							CorpPersonalDetailActivity.class);
					intent.putExtra(
							"MOS_PERSONAL_DETAIL_USER_ID", userId);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.in_from_right, R.anim.out_of_left_half);
					return;
				}
				
				intent.setClass(getActivity(), PersonalDetailActivity.class);
				intent.putExtra("MOS_PERSONAL_DETAIL_USER_ID",
						userId);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);
			}
		});
		// Corporate club only: the display space button opens the web view for the remembered
		// display space entry. The person list listener set above is replaced by one that always
		// opens the corporate detail screen.
		if (mainType.isCorporateClub()) {
			// 展示空间
			enter_personalDisplySpace_iv.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							if (currentSelectDisplaySpaceInfo != null) {
								Intent i = new Intent();
								i.putExtra("moduleid", 110);
								i.putExtra("id", currentSelectDisplaySpaceInfo.enterpriseid);
								i.setClass(getActivity(), ShowWebViewActivity.class);
								OrganizationFragment.this.startActivity(i);
							}
						}
					});
			personListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent();
					intent.setClass(getActivity(),
							CorpPersonalDetailActivity.class);
					intent.putExtra(
							"MOS_PERSONAL_DETAIL_USER_ID",
							(int) id);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.in_from_right, R.anim.out_of_left_half);
				}
			});
		}
		// A view can have only one parent, so the person list container is removed from
		// slideContainer before the sliding menu takes it as content, and the sliding menu is
		// added in its place.
		LinearLayout slideContainer = (LinearLayout) view
				.findViewById(R.id.slideContainer);
		slideContainer.removeView(personListContainer);
		slideContainer.addView(slidingMenu);

		slidingMenu.setMenu(organizationTreeContainer);
		slidingMenu.setContent(personListContainer);
		slidingMenu.setTouchModeAbove(1);
		slidingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shape_slidingmenu_shadow_left);
		slidingMenu.setBehindOffsetRes(R.dimen.orgnization_slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);
		// Starts with the department tree open, without animation.
		slidingMenu.showMenu(false);
		// On close the person list is in front: the second guide chain may start, the menu button
		// shows and the edit button hides.
		slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
			@Override
			public void onClose() {
				showOperationGuide4();
				header.setButtonPrevVisible(true);
				header.setButtonPrevNextVisible(false);
			}
		});
		// On open the menu button hides, and the edit button shows only when inviteUsersInfo
		// grants power.
		slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				header.setButtonPrevVisible(false);
				if (inviteUsersInfo != null) {
					if (inviteUsersInfo.havePower()){
						header.setButtonPrevNextVisible(true);
					}else{
						header.setButtonPrevNextVisible(false);
					}
				}else{
					header.setButtonPrevNextVisible(false);
				}
			}
		});
		organizationName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				slidingMenu.showMenu();
			}
		});
		
		
		// mOrganizationText lives on with the fragment instance when its view is recreated, so the
		// last title is shown again before any load.
		organizationName.setText(mOrganizationText);
		mPersonPullListView = personListView;
		mOrganizationTreeView = orgTreeView;
		mOrganizationName = organizationName;

		// The saved company supplies the root id used by loadBranchOrganization and by the branch
		// summary row, and the refresh broadcast reloads it. mParentList starts empty with each
		// new view and is refilled by each branch load.
		getCompanyInfo = (GetCompanyInfo) SerializableUtils.load("company");
		mParentList = new ArrayList<GetCompanyInfo>();
		return view;
	}

	private GetCompanyInfo getCompanyInfo;
	private List<GetCompanyInfo> mParentList;

	/**
	 * Set from whether the branch reply listed any parent or branch-tree entries, and decides
	 * whether the link to them shows; it keeps its earlier value when the reply is missing or is
	 * an error.
	 */
	private boolean isHaveBranchOrg = false; // 是否存在分支组织

	/**
	 * The current user's id, read on the loader thread. It decides whether user 1 is hidden and
	 * which department is picked by default.
	 */
	private int mSelfId;
	/**
	 * Root of the last tree built; a load finds none when no department has parent id 0.
	 */
	private TreeViewNode<DepartInfo> mRoot; // 树形结构的根节点
	/**
	 * Last ordinary department clicked, used when a click resolves to no node.
	 */
	private TreeViewNode<DepartInfo> mCurrentClickDepart;
	/**
	 * Department selected after a load: the requested one, the user's own, or the root.
	 * onPostExecute and loadDisplaySpace rely on it being set whenever mRoot is.
	 */
	private TreeViewNode<DepartInfo> mCurrentSelectedDepart;

	/**
	 * Rebuilt on each branch load: a summary row first, then one row per branch organization.
	 */
	private List<TreeViewNode<DepartInfo>> mBranchOrgs;// 分支组织列表

	/**
	 * Replaced on the loader thread and read by the presence receiver and by loadOnlineFromRemote,
	 * both of which change its entries in place.
	 */
	private List<PersonInfo> mPersons;
	private PullToRefreshListView mPersonPullListView;
	private PullToRefreshListView mOrganizationTreeView;

	private TextView mOrganizationName;
	private BroadcastReceiver mPresenceReceiver;

	private boolean mIsFristLoadedData = true; // 组织架构按钮是否是第一次加载数据

	public interface OnAdapterDataChangedListener {
		void onDataChangedListener();
	}

	private BroadcastReceiver refreshReceiver;

	/**
	 * Registers the presence and refresh receivers for this view, and onDestroyView unregisters
	 * both, so each view creation registers them once; the receiver objects themselves are built
	 * only once per fragment.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (mPresenceReceiver == null) {
			mPresenceReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {

					// Presence for user 0, or arriving before any list has loaded, is ignored.
					// Only available and unavailable change a person, and only the first match;
					// other types change no flag, but both adapters are still notified.
					if (intent.getAction().equals(
							"MOS_ACTION_PRESENCE")) {
						int userId = intent.getIntExtra(
								"MOS_ACTION_PRESENCE_PARAMS_USER_ID",
								0);
						if (userId == 0 || mPersons == null)
							return;
						Presence.Type type = (Presence.Type) intent
								.getSerializableExtra("MOS_ACTION_PRESENCE_PARAMS_TYPE");
						for (PersonInfo item : mPersons) {
							if (userId == item.getUserId()) {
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
			};
		}

		getActivity().registerReceiver(mPresenceReceiver,
				new IntentFilter("MOS_ACTION_PRESENCE"));
		if (refreshReceiver == null) {
			refreshReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// A whole-organization refresh restarts the tree spinner, reloads the saved
					// company and runs the invite power check. A user-info refresh restarts the
					// person list spinner and the check unless canLoadRemoteUserRoster is false;
					// the extra defaults to true.
					String action = intent.getAction();
					if (action.equals("root_refresh_all_datas")) { // 刷新组织架构
						if (mOrganizationTreeView != null) {
							mOrganizationTreeView.setRefreshing();
						}
						getCompanyInfo = (GetCompanyInfo) SerializableUtils.load("company");

						if (invitePowerTask == null) {
							invitePowerTask = new InvitePowerTask(
									OrganizationFragment.this);
						}
						invitePowerTask.execute();
					} else	if (action.equals("com.mos.activity.fragment.personal.REFRESH_USERINFO")) {//刷新个人详情
						boolean canLoadRemoteUserRoster = intent.getBooleanExtra("canLoadRemoteUserRoster", true);
						if(mPersonPullListView != null&&canLoadRemoteUserRoster) {
							mPersonPullListView.setRefreshing();
						}
						if(canLoadRemoteUserRoster){
							if (invitePowerTask == null) {
								invitePowerTask = new InvitePowerTask(
										OrganizationFragment.this);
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
		// With isAutoLoadData, the delayed first refresh is scheduled as soon as the view exists
		// rather than when the pager selects the page.
		if (isAutoLoadData) {
			onSetPrimaryItem();
		}
		// Starts the first guide chain: guide 1, then 3, then 5, then 2.
		showOperationGuide();
	}

	/**
	 * Opens the department tree when it is closed; it does nothing if the menu is already open or
	 * has not been built yet.
	 */
	public void resetSlidingMenu() {
		if (slidingMenu != null && !slidingMenu.isOpen())
			slidingMenu.toggle();

	}

	/**
	 * Balances the two registerReceiver calls made in onViewCreated.
	 */
	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(mPresenceReceiver);
		getActivity().unregisterReceiver(refreshReceiver);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {

		if (invitePowerTask != null)
			invitePowerTask.cancleTask();
		super.onDestroy();
	}
	private boolean isAutoLoadData = false;

	/**
	 * Posts a refresh of the person list 500 ms later, and only while mIsFristLoadedData is still
	 * true. The runnable holds the list through a WeakReference and skips the refresh if the list
	 * has been collected. The synchronized modifier makes callers take this fragment's lock.
	 */
	@Override
	public synchronized void onSetPrimaryItem() {
		// To make sure that we load it only once
		if (mIsFristLoadedData) {
			PullToRefreshListView listView = getPersonListView();
			if (listView != null) {
				final WeakReference<PullToRefreshListView> listViewReference = new WeakReference<PullToRefreshListView>(
						listView);
				listView.postDelayed(new Runnable() {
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
	 * Loads the organization in the background. The Boolean argument chooses a server roster
	 * request (true) or a local read (false), and the results are written to the fragment's fields
	 * before onPostExecute hands them to the adapters.
	 */
	private class LoadRosterRunnable extends AsyncTask<Boolean, Void, Void> {
		/**
		 * Branch rows pass 0 for both extra icon arguments, while root and child departments get
		 * the two drawable icons.
		 */
		private final static int FOICON = 0;
		private static final int EXICON = 0;
		private final static int ICON_ROOT = R.drawable.abc_organization_root;
		private final static int ICON_CHILD = R.drawable.abc_organization_child;

		private final DepartTreeComparator departComparator;
		private final PersonListLevelComparator personComparator;

		/**
		 * Runs on the thread that creates the task and sets mIsLoading before execution, so the
		 * refresh listener ignores further pulls until onPostExecute clears it.
		 */
		public LoadRosterRunnable() {
			mIsLoading = true;
			departComparator = new DepartTreeComparator();
			personComparator = new PersonListLevelComparator();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Void doInBackground(Boolean... params) {
			XmppManager xm = XmppManager.getInstance();
			XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
			xm.xmppPreExecute(xmppParams);
			mSelfId = xm.getUserId();
			// Online states and branch organizations are fetched only with a connected and
			// authenticated session. Offline, the tree comes from the local tables and mBranchOrgs
			// keeps whatever an earlier load left in it.
			if (xm.isConnected() && xm.isAuthenticated()) {
				if (params[0]) {
					loadRosterFromRemote(xm.getConnection());
				} else {
					// Times the local rebuild and logs it in seconds; a run of 250 ms logs 0.25.
					long s = new Date().getTime();
					loadRosterFromLocal();
					long e = new Date().getTime();
					Log.i("sssssssssssstarttime: ", ((e - s) * 1.0 / 1000) + "");
				}
				loadOnlineFromRemote(xm.getConnection());
				loadBranchOrganization(xm.getConnection()); //加载分支组织
			} else {
				loadRosterFromLocal();
			}
			return null;
		}

		/**
		 * Runs on the UI thread, where the adapters may be touched, and takes over the fields
		 * written in the background.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			isLoading = false;

			long s = new Date().getTime();

			PullToRefreshListView organizationTreeView = getOrganizationTreeView();
			PullToRefreshListView personListView = getPersonListView();
			// A null root means no department had parent id 0. Only the refresh spinners are
			// stopped and the loading flag cleared, and the adapters keep their old data.
			if (mRoot == null) {
				if (organizationTreeView != null)
					organizationTreeView.onRefreshComplete();
				if (personListView != null)
					personListView.onRefreshComplete();
				mIsLoading = false;
			} else {
				// loadRosterFromLocal resets the adapter's selection to -1 when it applies a
				// requested department, so a negative index here means the new tree must select
				// mCurrentSelectedDepart by position. For example, if department 12 was selected,
				// the reload expands 12 and its ancestors, and 12 is selected again in the rebuilt
				// list.
				int selectedIndex = mOrganizationAdapter.getSelectedPosition();
				TextView organzationTitle = getOrganizationTitle();

				// 更新Adapter数据源
				mOrganizationAdapter.setRoot(mRoot);
				mOrganizationAdapter.setBranchOrganization(mBranchOrgs);
				mPersonAdapter.setPersonList(mPersons);

				if (selectedIndex < 0) {
					mOrganizationAdapter.setSelectedPosition(mOrganizationAdapter
							.getItemPosition(mCurrentSelectedDepart));
					mPersonAdapter.setFilterDepart(mCurrentSelectedDepart.getData().departId);
					mOrganizationAdapter.notifyDataSetChanged();
					mPersonAdapter.notifyDataSetChanged();

					// 替换标题为默认选中项
					if (organzationTitle != null) {
						// The title reads name(online/total), where online is the size of
						// getOnlinePersonList for the node and total is the rolled-up count
						// including sub-departments; 3 of 10 in Sales gives Sales(3/10).
						final String title = String
								.format("%s(%s/%s)",
										mCurrentSelectedDepart.getDescription(),
										Integer.valueOf(mPersonAdapter.getOnlinePersonList(mCurrentSelectedDepart).size()),
										Integer.valueOf(mCurrentSelectedDepart.getData().totalUser));
						organzationTitle.setText(title);
						mOrganizationText = title;
					}
				} else {
					mOrganizationAdapter.notifyDataSetChanged();
					mPersonAdapter.notifyDataSetChanged();
				}
				if (organizationTreeView != null)
					organizationTreeView.onRefreshComplete();
				if (personListView != null)
					personListView.onRefreshComplete();

				long e = new Date().getTime();
				Log.i("eeeeeeeeeeeetarttime: ", ((e - s) * 1.0 / 1000) + "");
				mIsLoading = false;
				// 是否有分支组织 true 显示 false 隐藏
				if (isHaveBranchOrg) {
					txtShowBranchOrg.setVisibility(View.VISIBLE);
				} else {
					txtShowBranchOrg.setVisibility(View.GONE);
				}
				
				// Display space data is fetched after every load that built a root, so the button
				// matches the selected department.
				loadDisplaySpace();	
			}
		}
	

		/**
		 * Sends the newest stored user, role and department times, waits up to three reply
		 * timeouts, and then always rebuilds from the local tables. The reply is not read here, so
		 * a timeout or an exception just means the local data is used as it stands.
		 */
		private void loadRosterFromRemote(XMPPConnection connection) {
			RosterPacket packet = new RosterPacket();

			IUserProvider userProvider = DBHelper.getInstance().getProvider(
					IUserProvider.class);
			IRoleProvider roleProvider = DBHelper.getInstance().getProvider(
					IRoleProvider.class);
			IDepartmentProvider departProvider = DBHelper.getInstance()
					.getProvider(IDepartmentProvider.class);
			packet.setUserTime(userProvider.getMaxTime());
			packet.setRoleTime(roleProvider.getMaxTime());
			packet.setDepartTime(departProvider.getMaxTime());

			// The collector is created before the packet is sent so the reply cannot arrive
			// unobserved, and it is cancelled in finally so it stops collecting.
			PacketCollector collector = connection
					.createPacketCollector(new PacketIDFilter(packet
							.getPacketID()));
			try {
				connection.sendPacket(packet);
				collector.nextResult(SmackConfiguration.getPacketReplyTimeout() * 3);
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (collector != null) {
					collector.cancel();
				}
			}
			loadRosterFromLocal();
		}

		/**
		 * 获取在线用户
		 *
		 * @param connection
		 */
		void loadOnlineFromRemote(XMPPConnection connection) {
			// Waits one reply timeout. On a reply, every person whose id matches an entry takes
			// that entry's status and client; with no reply the online flags stay as they were.
			OnlinePacket onlinePacket = new OnlinePacket();
			PacketCollector collector = connection
					.createPacketCollector(new PacketIDFilter(onlinePacket
							.getPacketID()));
			try {
				connection.sendPacket(onlinePacket);
				OnlinePacket response = (OnlinePacket) collector
						.nextResult(SmackConfiguration.getPacketReplyTimeout());
				if (response != null && mPersons != null) {
					for (UserOnlineInfo online : response.getItems()) {
						for (PersonInfo person : mPersons) {
							if (online.getUserId() == person.getUserId()) {
								person.setOnline(online.getStatus());
								person.setClient(online.getClient());
							}
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (collector != null) {
					collector.cancel();
				}
			}
		}

		/**
		 * Rebuilds mRoot, mPersons and mCurrentSelectedDepart from the local tables. The
		 * department to select is the adapter's current one, overridden by defaultDepartId when
		 * that is positive. With neither, the current user's own department is chosen, and failing
		 * that the root.
		 */
		private void loadRosterFromLocal() {
			IDepartmentProvider departProvider = DBHelper.getInstance()
					.getProvider(IDepartmentProvider.class);
			final List<DepartmentInfoImpl> departs = departProvider.getDepartmentAll().getList();
			int selectedIndex = mOrganizationAdapter.getSelectedPosition();

			int selectedId = 0;
			if (selectedIndex >= 0) {
				selectedId = (int) mOrganizationAdapter
						.getItemId(selectedIndex);
			}
			if (defaultDepartId > 0) {
				selectedId = defaultDepartId;
			}
			SparseArray<TreeViewNode<DepartInfo>> outNodeList = new SparseArray<TreeViewNode<DepartInfo>>();
			mRoot = processDeparts(departs, outNodeList);

			if (mRoot != null) {
				IUserSectorProvider userSectorProvider = DBHelper
						.getInstance().getProvider(IUserSectorProvider.class);
				final List<UserSectorInfoImpl> userSectors = userSectorProvider
						.getMainSectors(0).getList();
				// Only the first sector row per user is kept, giving each person a single
				// department and role.
				final SparseArray<UserSectorInfoImpl> mapUserSectors = new SparseArray<UserSectorInfoImpl>();
				for (UserSectorInfoImpl sector : userSectors) {
					if (mapUserSectors.indexOfKey(sector.getUserId()) < 0) {
						mapUserSectors.put(sector.getUserId(), sector);
					}
				}
				final IRoleProvider roleProvider = DBHelper.getInstance()
						.getProvider(IRoleProvider.class);
				final List<RoleInfoImpl> roles = roleProvider.getAllRoles().getList();
				// Roles are indexed by id, and the first row for an id wins.
				final SparseArray<RoleInfoImpl> mapRoles = new SparseArray<RoleInfoImpl>();
				for (RoleInfoImpl role : roles) {
					if (mapRoles.indexOfKey(role.getRoleId()) < 0) {
						mapRoles.put(role.getRoleId(), role);
					}
				}
				List<PersonInfo> persons = new ArrayList<PersonInfo>();
				IUserProvider userProvider = DBHelper.getInstance().getProvider(
						IUserProvider.class);
				// 把人员异常ID=1过滤掉
				List<UserInfoImpl> users = userProvider.getUsers(true, false).getList();
				// User 1 is left out unless the current user is user 1; if no such user exists, tu
				// stays null and nothing is taken out.
				if (mSelfId != 1) {
					UserInfoImpl tu = null;
					for (UserInfoImpl u : users) {
						if (u.getUserId() == 1) {
							tu = u;
							break;
						}
					}
					users.remove(tu);
				}

				for (UserInfoImpl user : users) {
					final PersonInfo person = new PersonInfo();

					// Users without a sector row get no department, department name or role here.
					if (mapUserSectors.indexOfKey(user.getUserId()) >= 0) {
						final UserSectorInfoImpl sector = mapUserSectors
								.get(user.getUserId());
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
					person.mobilePhoneIsPublic = user.ext1;
					// 确定默认选中的部门
					if (selectedId > 0) {
						if (outNodeList.indexOfKey(selectedId) >= 0) {
							mCurrentSelectedDepart = outNodeList.get(selectedId);
							mCurrentSelectedDepart.setExpanded(true);
							TreeViewNode<DepartInfo> parent = mCurrentSelectedDepart;
							while ((parent = parent.getParent()) != null) {
								parent.setExpanded(true);
							}
						}
						selectedId = -1;
						mOrganizationAdapter.setSelectedPosition(-1);
					} else if (mSelfId == person.getUserId()
							&& selectedId == 0) {
						// Used only when no department was requested: the current user's
						// department is chosen. The corporate club selects and expands its top
						// ancestor instead; otherwise the department and every ancestor are
						// expanded.
						if (outNodeList.indexOfKey(person.getDepartId()) >= 0) {
							mCurrentSelectedDepart = outNodeList.get(person.getDepartId());
							TreeViewNode<DepartInfo> parent = mCurrentSelectedDepart;
						
							if(mainType.isCorporateClub()){//走俱乐部的
								while (parent.getParent() != null) {
									parent = parent.getParent();
								}  
								parent.setExpanded(true);
								mCurrentSelectedDepart = parent;
							}else{
								mCurrentSelectedDepart.setExpanded(true);
								while ((parent = parent.getParent()) != null) {
									parent.setExpanded(true);
								}
							}
						}
					}
					// Each person adds one to the direct count of their department; counts of
					// sub-departments are added by the roll-up below.
					if (outNodeList.indexOfKey(person.getDepartId()) >= 0) {
						TreeViewNode<DepartInfo> node = outNodeList.get(person.getDepartId());
						DepartInfo data = outNodeList.get(person.getDepartId()).getData();
						data.totalUser = data.totalUser + 1;
					}
					persons.add(person);
				}
				// Persons are sorted with PersonListLevelComparator before being stored in
				// mPersons.
				Collections.sort(persons, personComparator);
				mPersons = persons;
				// When neither a requested nor an own department was found, the root is selected,
				// so mCurrentSelectedDepart is never null once mRoot is set.
				if (mCurrentSelectedDepart == null) {
					mCurrentSelectedDepart = mRoot;
					mCurrentSelectedDepart.setExpanded(true);
				}
				// Rolls descendant counts up into every non-root department below the root that
				// has children, visiting each parent before its children. The root is skipped here
				// and summed separately below.
				LinkedList<TreeViewNode<DepartInfo>> pending = new LinkedList<TreeViewNode<DepartInfo>>(
						mRoot.getChildren());
				// Parents are polled before their children, so each parent adds up the
				// still-direct counts of all its descendants. For example, A holds 1 person and
				// has child B with 2, which has child C with 3: A becomes 1+2+3 = 6, then B
				// becomes 2+3 = 5, and C stays 3.
				while (!pending.isEmpty()) {
					TreeViewNode<DepartInfo> tnode = pending.poll();
					if (tnode.getChildren().size() > 0) {
						getUserTotal(tnode, tnode.getChildren());
						pending.addAll(tnode.getChildren());
					}
				}
				// The root takes its own direct count plus each child's rolled-up total; with 1 at
				// the root and children holding 6 and 4, it becomes 11.
				int l = 0;
				Vector<TreeViewNode<DepartInfo>> rootChildNodes = mRoot
						.getChildren();
				for (int i = 0; i < rootChildNodes.size(); i++) {
					l += rootChildNodes.get(i).getData().totalUser;
				}
				l += mRoot.getData().totalUser;
				mRoot.getData().totalUser = l;
			}
		}
		/**
		 * Rebuilds mBranchOrgs and mParentList from the server's company reply, waiting up to
		 * twenty reply timeouts. Entries flagged isbranchtree or isparentcompany go to mParentList
		 * for the branch link; all other entries become branch rows keyed by their rootid.
		 */
		private void loadBranchOrganization(XMPPConnection connection) {
			LinkedList<TreeViewNode<DepartInfo>> childNodes = new LinkedList<TreeViewNode<DepartInfo>>();
			mBranchOrgs = new ArrayList<TreeViewNode<DepartInfo>>();
			mParentList.clear();
			CompanyGetPacket packet = new CompanyGetPacket();
			packet.setType(IQ.IqType.GET);
			packet.setRootId(getCompanyInfo.getRootid());
			packet.setIsGetBranchCompany(1);
			PacketCollector collector = connection
					.createPacketCollector(new PacketIDFilter(packet
							.getPacketID()));
			try {
				connection.sendPacket(packet);
				IQ response = (IQ) collector
						.nextResult(20 * SmackConfiguration
								.getPacketReplyTimeout());
				// A missing reply, an error reply or an exception leaves mBranchOrgs empty and
				// mParentList cleared.
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					packet = (CompanyGetPacket) response;
					int count = packet.getItemCount();
					if (count > 0) {
						List<GetCompanyInfo> lists = packet.getItems();
						for (GetCompanyInfo companyInfo : lists) {
							if (companyInfo.isbranchtree
									|| companyInfo.isparentcompany) {
								mParentList.add(companyInfo);
							} else {
								DepartInfo departInfo = new DepartInfo();
								departInfo.departId = companyInfo.getRootid();
								departInfo.departName = companyInfo.getCompanyname();
								departInfo.iscanenter = companyInfo.iscanenter; // 1 有权限进入 0 无权限
								departInfo.companyuserscount = companyInfo.companyuserscount;
								departInfo.onlinesuserscount = companyInfo.onlinesuserscount;

								departInfo.isBranchOrg = true;
								TreeViewNode<DepartInfo> itemInfo = new TreeViewNode<DepartInfo>(
										"", departInfo.departName,
										R.drawable.abc_organization_child, FOICON,
										EXICON);
								itemInfo.setData(departInfo);
								childNodes.add(itemInfo);
							}
						}
					}
					// The summary row always heads the list, with departId 0 and the branch count
					// in its name, and it is enterable only when there is at least one branch. For
					// example, a reply with one parent entry and two branches gives an mParentList
					// of size 1, a summary naming 2, three rows in mBranchOrgs and isHaveBranchOrg
					// true.
					DepartInfo departInfo = new DepartInfo();
					departInfo.departId = 0;
					departInfo.departName = "分支组织(" + childNodes.size() + "个)";
					if (childNodes.size() > 0) {
						departInfo.iscanenter = 1;
					} else {
						departInfo.iscanenter = 0;
					}
					departInfo.isBranchOrg = true;
					departInfo.isBranchOrgRoot = true;
					TreeViewNode<DepartInfo> item = new TreeViewNode<DepartInfo>(
							"", departInfo.departName,
							R.drawable.abc_organization_child, FOICON, EXICON);
					item.setData(departInfo);
					mBranchOrgs.add(item);
					mBranchOrgs.addAll(childNodes);
					
					if(mParentList.size() > 0){
						isHaveBranchOrg = true;
					}else {
						isHaveBranchOrg = false;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (collector != null) {
					collector.cancel();
				}
			}
		}

		/**
		 * Adds the direct count of every node under childNodes, at any depth, to the total of
		 * node. Each descendant is read before its own roll-up, so when called parent-first each
		 * count is added once per ancestor.
		 */
		public void getUserTotal(TreeViewNode<DepartInfo> node,
				Vector<TreeViewNode<DepartInfo>> childNodes) {
			if (childNodes == null || childNodes.size() <= 0)
				return;
			for (TreeViewNode<DepartInfo> tnode : childNodes) {
				DepartInfo data = node.getData();
				int totalUser = data.totalUser;
				data.totalUser = totalUser + tnode.getData().totalUser;
				getUserTotal(node, tnode.getChildren());
			}
		}

		/**
		 * Builds the tree from either packet DepartmentInfo or stored DepartmentInfoImpl items,
		 * skipping other types and negative parent ids. The first item with parent id 0 becomes
		 * the root, and every node is indexed by department id in outNodeList. A department whose
		 * parent id matches no department is indexed but left out of the tree, and a repeated
		 * department id keeps only the later node in outNodeList.
		 */
		private <T> TreeViewNode<DepartInfo> processDeparts(List<T> departs,
				SparseArray<TreeViewNode<DepartInfo>> outNodeList) {
			TreeViewNode<DepartInfo> rootNode = null;
			SparseArray<List<TreeViewNode<DepartInfo>>> departsMap = new SparseArray<List<TreeViewNode<DepartInfo>>>();
			for (T item : departs) {
				int parentId = -1;
				int departId = 0;
				TreeViewNode<DepartInfo> node = null;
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
					if (rootNode == null && parentId == 0) {
						rootNode = node;
					}
					if (departsMap.indexOfKey(parentId) < 0) {
						departsMap.put(parentId,
								new LinkedList<TreeViewNode<DepartInfo>>());
					}
					departsMap.get(parentId).add(node);
					outNodeList.put(departId, node);
				}
			}
			// The second pass runs after all nodes exist, so children listed before their parent
			// are still attached, and each child list is sorted with DepartTreeComparator.
			final int size = outNodeList.size();

			for (int i = 0; i < size; i++) {
				final TreeViewNode<DepartInfo> node = outNodeList.valueAt(i);
				final DepartInfo info = node.getData();
				if (departsMap.indexOfKey(info.departId) >= 0) {
					List<TreeViewNode<DepartInfo>> children = departsMap
							.get(info.departId);
					node.addAllChildNode(children);
					Collections.sort(node.getChildren(), departComparator);
				}
			}
			return rootNode;
		}

		/**
		 * A root department (parent id 0 or below) takes the company short name from preferences
		 * as its data name, falling back to the stored name when that is null, while the node's
		 * description keeps the stored department name.
		 */
		private TreeViewNode<DepartInfo> createDepartNode(DepartmentInfo depart) {
			int icon = ICON_CHILD;
			String departName = null;
			if (depart.getParentId() <= 0) {
				icon = ICON_ROOT;
				SharedPreferencesUtils preferencesUtils = new SharedPreferencesUtils(
						getActivity());
				departName = preferencesUtils
						.getCompanyInfo(getActivity()).getSmallname();
			}
			TreeViewNode<DepartInfo> itemInfo = new TreeViewNode<DepartInfo>("" + depart.getDepartId(), depart.getDepartName(), icon, 0, 0);
			DepartInfo info = new DepartInfo();
			info.departId = depart.getDepartId();
			if (departName == null) {
				departName = depart.getDepartName();
			}
			info.departName = departName;
			info.sort = depart.getSort();
			itemInfo.setData(info);
			return itemInfo;
		}

		/**
		 * Unlike the packet overload, the data name is always the stored department name; only the
		 * icon depends on the parent id.
		 */
		private TreeViewNode<DepartInfo> createDepartNode(
				DepartmentInfoImpl depart) {
			int icon = ICON_CHILD;
			if (depart.getParentId() <= 0) {
				icon = ICON_ROOT;
			}
			TreeViewNode<DepartInfo> itemInfo = new TreeViewNode<DepartInfo>("" + depart.getDepartId(), depart.getDepartName(), icon, 0, 0);
			DepartInfo info = new DepartInfo();
			info.departId = depart.getDepartId();
			info.departName = depart.getDepartName();
			info.sort = depart.getSort();
			itemInfo.setData(info);
			return itemInfo;
		}
	}

	/**
	 * These getters return the views saved at the end of onCreateView, and null before it has run.
	 */
	protected PullToRefreshListView getOrganizationTreeView() {
		return mOrganizationTreeView;
	}

	protected PullToRefreshListView getPersonListView() {
		return mPersonPullListView;
	}

	protected TextView getOrganizationTitle() {
		return mOrganizationName;
	}

	private SlidingMenu slidingMenu;

	private DepartmentTreeAdapter mOrganizationAdapter;
	private PersonAdapter mPersonAdapter;
	/**
	 * InvitePowerTask results arrive here and are applied to the edit button.
	 */
	@Override
	public void onInvitePowerComplete(InviteUsersInfo isSuccess) {
		setInviteVisible(isSuccess);
	}

	/**
	 * Last title text, set when a department is clicked and after a load that picks a default
	 * selection.
	 */
	private CharSequence mOrganizationText;
	private UIHeaderBarView header;

	/**
	 * Set when a LoadRosterRunnable is constructed and cleared in its onPostExecute; the refresh
	 * listener starts no load while it is true.
	 */
	private boolean mIsLoading = false;
	/**
	 * Department to select after each load when it is positive; -1 means none.
	 */
	private int defaultDepartId = -1;
	private TextView txtShowBranchOrg, organizationName;
	private Button btnInvite;
	private BaseConnectionListener baseConnectionListener;
	private boolean isShowHeader = true;

	/**
	 * Shows the display space button when the department has an entry with enterpriseid above 0
	 * and remembers that entry for the click. Otherwise it only hides the button, leaving the
	 * earlier entry stored.
	 */
	public void selectDisplaySpace(int departId) {
		CorporateDisplySpaceInfo info = getCorporateDisplySpaceInfo(departId);
		if (info != null && info.enterpriseid > 0) {
			enter_personalDisplySpace_iv.setVisibility(View.VISIBLE);
			currentSelectDisplaySpaceInfo = info;
		} else {
			enter_personalDisplySpace_iv.setVisibility(View.GONE);
		}
	}

	CorporateDisplySpaceInfo currentSelectDisplaySpaceInfo;

	/**
	 * Linear search that returns the first entry with the given department id, or null before
	 * display spaces are loaded or when none matches.
	 */
	public CorporateDisplySpaceInfo getCorporateDisplySpaceInfo(int departId) {
		if (displaySpaceInfos != null) {
			for (CorporateDisplySpaceInfo info : displaySpaceInfos) {
				if (info.departid == departId) {
					return info;
				}
			}
		}
		return null;
	}

	List<CorporateDisplySpaceInfo> displaySpaceInfos;

	/**
	 * Fetches the display space list on the dual-thread executor. The result replaces
	 * displaySpaceInfos even when null, and only a non-null one reapplies the button for
	 * mCurrentSelectedDepart, which is set because this runs only after a load that built a root.
	 */
	private void loadDisplaySpace() {
		LoadDisplySpaceTask task = new LoadDisplySpaceTask(getActivity(),
				new OnLoadDisplaySpaceListener() {
					@Override
					public void onLoadFinish(
							List<CorporateDisplySpaceInfo> infos) {
						displaySpaceInfos = infos;

						if (infos != null) {
							selectDisplaySpace(mCurrentSelectedDepart.getData().departId);
						}
					}
				});

		task.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}

	/**
	 * Stores the power object even before the view exists, for onCreateView and onOpened to read
	 * later; a null object or one without power hides the button.
	 */
	public void setInviteVisible(InviteUsersInfo info) {
		inviteUsersInfo = info;
		if (btnInvite != null) {
			if (inviteUsersInfo != null) {
				if (inviteUsersInfo.havePower())
					btnInvite.setVisibility(View.VISIBLE);
				else
					btnInvite.setVisibility(View.GONE);
			} else{
				btnInvite.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Each guide is shown at most once: its flag defaults to true and is saved as false as soon as
	 * the overlay appears, and the chain moves on at once when the flag is already false. Tapping
	 * the image or its container hides the pair and continues to guide 3.
	 */
	private void showOperationGuide() {
		SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils
				.getInstance(getActivity());
		boolean toShow = sharedPreferencesUtils.getParam(
				"FIRST_RUNNING_ORGANIZATION", true);
		if (toShow) {
			guideContainer.setVisibility(View.VISIBLE);
			ivOperationGuide.setVisibility(View.VISIBLE);
			ivOperationGuide.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ivOperationGuide.setVisibility(View.GONE);
					guideContainer.setVisibility(View.GONE);
					showOperationGuide3();
				}
			});
			guideContainer.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					ivOperationGuide.setVisibility(View.GONE);
					guideContainer.setVisibility(View.GONE);
					showOperationGuide3();
				}
			});
			sharedPreferencesUtils.saveParam("FIRST_RUNNING_ORGANIZATION",
					false);
		} else {
			ivOperationGuide.setVisibility(View.GONE);
			guideContainer.setVisibility(View.GONE);
			showOperationGuide3();
		}
	}

	/**
	 * Same pattern for guide 3, which continues to guide 5.
	 */
	private void showOperationGuide3() {
		SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils
				.getInstance(getActivity());
		boolean toShow = sharedPreferencesUtils.getParam(
				"FIRST_RUNNING_persongroup", true);
		if (toShow) {
			guideContainer3.setVisibility(View.VISIBLE);
			ivOperationGuide3.setVisibility(View.VISIBLE);
			ivOperationGuide3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ivOperationGuide3.setVisibility(View.GONE);
					guideContainer3.setVisibility(View.GONE);
					showOperationGuide5();
				}
			});
			guideContainer3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					ivOperationGuide3.setVisibility(View.GONE);
					guideContainer3.setVisibility(View.GONE);
					showOperationGuide5();
				}
			});
			sharedPreferencesUtils.saveParam("FIRST_RUNNING_persongroup", false);
		} else {
			ivOperationGuide3.setVisibility(View.GONE);
			guideContainer3.setVisibility(View.GONE);
			showOperationGuide5();
		}
	}

	/**
	 * Guide 4 starts the second chain when the tree closes, and runs only while the menu is
	 * closed; it continues to guide 6.
	 */
	private void showOperationGuide4() {
		if (!slidingMenu.isOpen()) {
			SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils
					.getInstance(getActivity());
			boolean toShow = sharedPreferencesUtils.getParam(
					"FIRST_RUNNING_ORGANIZATION4", true);
			if (toShow) {
				guideContainer4.setVisibility(View.VISIBLE);
				ivOperationGuide4.setVisibility(View.VISIBLE);
				ivOperationGuide4.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ivOperationGuide4.setVisibility(View.GONE);
						guideContainer4.setVisibility(View.GONE);
						showOperationGuide6();
					}
				});
				guideContainer4.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						ivOperationGuide4.setVisibility(View.GONE);
						guideContainer4.setVisibility(View.GONE);
						showOperationGuide6();
					}
				});
				sharedPreferencesUtils.saveParam(
						"FIRST_RUNNING_ORGANIZATION4", false);
			} else {
				ivOperationGuide4.setVisibility(View.GONE);
				guideContainer4.setVisibility(View.GONE);
				showOperationGuide6();
			}
		}
	}

	/**
	 * Guide 5 follows the same pattern and continues to guide 2.
	 */
	private void showOperationGuide5() {
		SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils
				.getInstance(getActivity());
		boolean toShow = sharedPreferencesUtils.getParam(
				"FIRST_RUNNING_ORGANIZATION5", true);
		if (toShow) {
			guideContainer5.setVisibility(View.VISIBLE);
			ivOperationGuide5.setVisibility(View.VISIBLE);
			ivOperationGuide5.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ivOperationGuide5.setVisibility(View.GONE);
					guideContainer5.setVisibility(View.GONE);
					showOperationGuide2();
				}
			});
			guideContainer5.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					ivOperationGuide5.setVisibility(View.GONE);
					guideContainer5.setVisibility(View.GONE);
					showOperationGuide2();
				}
			});
			sharedPreferencesUtils.saveParam("FIRST_RUNNING_ORGANIZATION5",
					false);
		} else {
			ivOperationGuide5.setVisibility(View.GONE);
			guideContainer5.setVisibility(View.GONE);
			showOperationGuide2();
		}
	}

	/**
	 * Guide 6 ends the second chain and also requires the menu to be closed.
	 */
	private void showOperationGuide6() {
		if (!slidingMenu.isOpen()) {
			SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils
					.getInstance(getActivity());
			boolean toShow = sharedPreferencesUtils.getParam(
					"FIRST_RUNNING_ORGANIZATION6", true);
			if (toShow) {
				guideContainer6.setVisibility(View.VISIBLE);
				ivOperationGuide6.setVisibility(View.VISIBLE);
				ivOperationGuide6.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ivOperationGuide6.setVisibility(View.GONE);
						guideContainer6.setVisibility(View.GONE);
					}
				});
				guideContainer6.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						ivOperationGuide6.setVisibility(View.GONE);
						guideContainer6.setVisibility(View.GONE);
					}
				});
				sharedPreferencesUtils.saveParam(
						"FIRST_RUNNING_ORGANIZATION6", false);
			} else {
				ivOperationGuide6.setVisibility(View.GONE);
				guideContainer6.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Guide 2 ends the first chain and appears only when the edit button is visible. When the
	 * button is hidden its flag stays true, so it can still appear on a later view creation.
	 */
	private void showOperationGuide2() {
		if (btnInvite.getVisibility() == View.VISIBLE) {
			SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils
					.getInstance(getActivity());
			boolean toShow = sharedPreferencesUtils.getParam(
					"FIRST_RUNNING_ORGANIZATION2", true);
			if (toShow) {
				guideContainer2.setVisibility(View.VISIBLE);
				ivOperationGuide2.setVisibility(View.VISIBLE);
				ivOperationGuide2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ivOperationGuide2.setVisibility(View.GONE);
						guideContainer2.setVisibility(View.GONE);
					}
				});
				guideContainer2.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						ivOperationGuide2.setVisibility(View.GONE);
						guideContainer2.setVisibility(View.GONE);
					}
				});
				sharedPreferencesUtils.saveParam(
						"FIRST_RUNNING_ORGANIZATION2", false);
			} else {
				ivOperationGuide2.setVisibility(View.GONE);
				guideContainer2.setVisibility(View.GONE);
			}
		}
	}

}
