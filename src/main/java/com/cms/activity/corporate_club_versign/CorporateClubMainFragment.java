/*
 * Builds a home screen grid of function tiles, where tapping a tile opens the activity mapped to
 * its module id, and hosts a child fragment showing the current user's info. It also listens for
 * notice-count broadcasts to update tile badges, shows a network-state bar through
 * BaseConnectionListener, and starts a cookie fetch in the background when the view is created.
 * The lifecycle order matters: onAttach stores the context and onCreate reads the user id, both of
 * which initView needs. The connection listener and badge receiver are created in onCreateView,
 * then registered and unregistered in the matching resume/pause and view-destroy callbacks.
 */
package com.cms.activity.corporate_club_versign;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.cms.activity.ContactsActivity;
import com.cms.activity.EnshrineActivity;
import com.cms.activity.ForumActivity;
import com.cms.activity.R;
import com.cms.activity.SettingActivity2;
import com.cms.activity.SignNewActivity;
import com.cms.activity.SysMessageActivity;
import com.cms.activity.activity_colleaguecircle.ColleagueCircleActivity;
import com.cms.activity.activity_myspace.MySpaceActivity;
import com.cms.activity.community_versign.SubjectListActivity;
import com.cms.activity.community_versign.adapter.MainGridAadapter;
import com.cms.activity.corporate_club_versign.activity.CorporateServiceActivity;
import com.cms.activity.corporate_club_versign.activity.FancyIdeasActivity;
import com.cms.activity.corporate_club_versign.browserfun.GetCookieForNet;
import com.cms.activity.corporate_club_versign.fragment.CorClubUserInfoFirst;
import com.cms.activity.utils.overworktask.OverWorkTask;
import com.cms.base.BaseConnectionListener;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.List;

public class CorporateClubMainFragment extends Fragment {
	/**
	 * Public broadcast action names for other components; the receiver in this class filters only
	 * on the notice-count action.
	 */
	public final static String ACTION_REFRESH_USERINFO = "com.mos.activity.fragment.personal.REFRESH_USERINFO";
	public final static String ACTION_MAIN_REFRESH_USERINFO = "com.mos.activity.fragment.personal.ACTION_MAIN_REFRESH_USERINFO";
	public final static String ACTION_MAIN_REFRESH_NOTIFICATION = "com.mos.activity.fragment.personal.ACTION_MAINREFRESH_NOTIFICATION";
	public final static String ACTION_REFRESH_PERSONALFIRST_PAGE = "com.mos.activity.fragment.personal.PERSONALFIRST_PAGE";
	public final static String ACTION_REFRESH_TRY_VERSION = "com.mos.activity.fragment.personal.ACTION_REFRESH_TRY_VERSION";
	public final static String ACTION_EXPIRED = "com.mos.activity.fragment.personal.ACTION_EXPIRED";
	public static final String ACTION_REFRESH_MESSAGE_MODULE = "com.mos.activity.fragment.personal.ACTION_REFRESH_MESSAGE_MODULE";
	public static final String ACTION_PUSH_DATA_REFRESH = "com.mos.activity.fragment.personal.ACTION_PUSH_DATA_REFRESH";
	/**
	 * Read once in onCreate and passed to the user-info child fragment.
	 */
	private int mUserId;
	/**
	 * Stays null until initView runs, so the badge receiver checks it before use.
	 */
	private MainGridAadapter funcAdapter;
	// ---------------------各模块功能模块的ID---------------------------------------
	public static final int MODULE_SYSTEMLOG = 1;// 系统消息
	/**
	 * Module ids are matched against each tile's funcId in the click handler and against the
	 * num_moduleId extra of badge broadcasts, so they must stay unique; gaps such as 3 and 8 are
	 * allowed.
	 */
	public static final int MODULE_PHONEBOOK = 2;// 通讯录
	public static final int MODULE_SUBJECT = 4;// 主题
	public static final int MODULE_FORUM = 5;// 论坛
	public static final int MODULE_SHOW = 6;// 邻居圈
	public static final int MODULE_NEIGHBORPLACE = 7;// 同事圈
	public static final int MODULE_PERSONAL = 9;// 个人
	public static final int MODULE_COLLECT = 10;// 我的收藏
	public static final int MODULE_SETTING = 11;// 设置

	public static final int MODULE_SCAN = 12;// 考勤
	public static final int MODULE_SERVICE = 13;// 公单音信
	public static final int MODULE_FANCYIDEA = 14;// 畅所欲言
	public static final int MODULE_DISPLAY_SPACE = 15;// 展示空间

	/**
	 * List order is grid order: the click handler indexes this list by the tapped position.
	 */
	private List<MainGridAadapter.CommunityFuncInfo> mMainFuncList;// 功能模块的集合
	// -------------------------------------------------------------------------------------
	private GridView gv_personal_myfunc;
	/**
	 * Created and registered in initView, then unregistered and cleared in onDestroyView.
	 */
	private BroadcastReceiver noticeNumReceiver;
	/**
	 * Only ever cancelled, in onDestroy, when it is non-null.
	 */
	private OverWorkTask overWorkTask;
	/**
	 * Set in onAttach; the receiver is registered on this context, so it must also be unregistered
	 * on it.
	 */
	private Context mContext;
	private BaseConnectionListener baseConnectionListener;
	private CorClubUserInfoFirst personalFrg;

	public static CorporateClubMainFragment newInstance() {
		CorporateClubMainFragment newFragment = new CorporateClubMainFragment();
		return newFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		this.mContext = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Captured once, so the child fragment gets the id current at creation time.
		this.mUserId = XmppManager.getInstance().getUserId();
	}

	@Override
	public void onResume() {
		// Created in onCreateView, which runs before onResume; registering here and unregistering
		// in onPause keeps it listening only while the fragment is in front.
		baseConnectionListener.register();
		super.onResume();
	}

	@Override
	public void onPause() {
		baseConnectionListener.unRegister();
		super.onPause();
	}

	/** 刷新NetError */
	public void upDateNetState() {
		// May be called before onCreateView has created the listener, hence the null check.
		if (baseConnectionListener != null)
			baseConnectionListener.initNetLayout();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_corclub, container,
				false);

		// Must exist before onResume runs, which calls register on it without a null check.
		baseConnectionListener = new BaseConnectionListener(getActivity(),
				(RelativeLayout) view.findViewById(R.id.rl_net_tip));
		gv_personal_myfunc = (GridView) view.findViewById(R.id.gv_main_menu);

		initView();
		initEvent();

		GetCookieForNet getCookie = new GetCookieForNet(mContext);
		// Runs on the shared pool executor rather than AsyncTask's default serial queue, so it is
		// not queued behind other tasks.
		getCookie.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);

		return view;
	}

	private void initView() {

		// Index 13 is read, so the array needs at least 14 names; entries 2 and 7 are not read
		// here, and two tiles share the luntan icon.
		String[] moduleNames = getResources().getStringArray(
				R.array.cor_club_module_name);
		mMainFuncList = new ArrayList<MainGridAadapter.CommunityFuncInfo>();
		mMainFuncList.add(MainGridAadapter.CommunityFuncInfo.newInstance(
				MODULE_SYSTEMLOG, moduleNames[0], R.drawable.icon_club_tongzhi));
		mMainFuncList.add(MainGridAadapter.CommunityFuncInfo.newInstance(
				MODULE_PHONEBOOK, moduleNames[1], R.drawable.icon_club_tongxunlu));
		mMainFuncList.add(MainGridAadapter.CommunityFuncInfo.newInstance(
				MODULE_SUBJECT, moduleNames[3], R.drawable.icon_club_yantao));
		mMainFuncList.add(MainGridAadapter.CommunityFuncInfo.newInstance(
				MODULE_FORUM, moduleNames[4], R.drawable.icon_club_luntan));
		mMainFuncList.add(MainGridAadapter.CommunityFuncInfo.newInstance(
				MODULE_SHOW, moduleNames[5], R.drawable.icon_club_linjuquan));
		mMainFuncList.add(MainGridAadapter.CommunityFuncInfo.newInstance(
				MODULE_NEIGHBORPLACE, moduleNames[6],
				R.drawable.icon_club_huiyi));
		mMainFuncList.add(MainGridAadapter.CommunityFuncInfo.newInstance(
				MODULE_PERSONAL, moduleNames[8], R.drawable.icon_club_geren));
		mMainFuncList.add(MainGridAadapter.CommunityFuncInfo.newInstance(
				MODULE_COLLECT, moduleNames[9], R.drawable.icon_club_shoucang));
		mMainFuncList.add(MainGridAadapter.CommunityFuncInfo.newInstance(
				MODULE_SETTING, moduleNames[10], R.drawable.icon_club_shezhi));
		mMainFuncList
				.add(MainGridAadapter.CommunityFuncInfo.newInstance(
						MODULE_SCAN, moduleNames[11],
						R.drawable.icon_club_saoyisao));
		mMainFuncList.add(MainGridAadapter.CommunityFuncInfo.newInstance(
				MODULE_SERVICE, moduleNames[12], R.drawable.icon_club_luntan));
		mMainFuncList.add(MainGridAadapter.CommunityFuncInfo.newInstance(
				MODULE_FANCYIDEA, moduleNames[13], R.drawable.icon_club_luntan));

		this.noticeNumReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Repeats the filter's action check before reading extras.
				if (intent.getAction().equals("com.mos.action.NOTICE.NUM")) {

					int type = intent.getIntExtra("num_type", 0);
					// Only type 3 updates badges; any other type, including a missing extra
					// (default 0), is ignored.
					if (type == 3) {// 只处理类型为3的角标通知
						int serviceAccount = intent.getIntExtra(
								"num_num", 0);
						// Defaults to -1 when absent, which matches no module id.
						int serviceType = intent.getIntExtra(
								"num_moduleId", -1);// 模块类型
						int num = intent.getIntExtra("num_show", 0);

						if (funcAdapter != null)
							funcAdapter.showBadgeNum(serviceType, serviceAccount,
									num);
					}

				}
			}
		};// end noticeNumReceiver

		// Registered from initView, so it exists only between onCreateView and onDestroyView.
		this.mContext.registerReceiver(this.noticeNumReceiver, new IntentFilter(
				"com.mos.action.NOTICE.NUM"));

		funcAdapter = new MainGridAadapter(this.mContext, mMainFuncList);
		gv_personal_myfunc.setAdapter(funcAdapter);

		// The child manager ties the user-info fragment to this fragment's lifecycle, and replace
		// keeps a recreated view from stacking a second copy in the container.
		FragmentManager fmanger = getChildFragmentManager();
		personalFrg = CorClubUserInfoFirst.newInstance(this.mUserId);
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.top_userInfo_fl, personalFrg);
		ft.commit();
	}

	private void initEvent() {
		gv_personal_myfunc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stays null for ids with no matching case, and the launch block below then does
				// nothing.
				Class<?> cls = null;
				Intent intent = new Intent();

				// Position indexes the same list the adapter displays, so the ids line up with the
				// tiles.
				switch (mMainFuncList.get(position).funcId) {
				case MODULE_SYSTEMLOG:// 系统消息
					cls = SysMessageActivity.class;
					break;
				case MODULE_PHONEBOOK:// 通讯录
					cls = ContactsActivity.class;
					// Tells the contacts screen it was opened from this main grid.
					intent.putExtra("from", "main");
					break;
				case MODULE_SUBJECT:// 主题
					cls = SubjectListActivity.class;
					break;
				case MODULE_FORUM:// 论坛
					cls = ForumActivity.class;
					break;
				case MODULE_NEIGHBORPLACE:// 同事圈
					cls = ColleagueCircleActivity.class;
					break;
				case MODULE_PERSONAL:// 个人
					// Reads the user id fresh instead of using mUserId, and launches here itself;
					// cls stays null, so the shared launch block below is skipped and no second
					// activity starts.
					int iUserId = XmppManager.getInstance().getUserId();

					intent = new Intent();
					intent.setClass(getActivity(), MySpaceActivity.class);
					intent.putExtra("userid", iUserId);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.in_from_right, R.anim.out_of_left_half);
					break;
				case MODULE_COLLECT:// 我的收藏
					cls = EnshrineActivity.class;
					break;
				case MODULE_SETTING:// 设置
					cls = SettingActivity2.class;
					break;
				case MODULE_SCAN:// 考勤
					cls = SignNewActivity.class;
					break;
				case MODULE_SERVICE:// 公单音信
					cls = CorporateServiceActivity.class;
					break;
				case MODULE_FANCYIDEA:// 畅所欲言
					cls = FancyIdeasActivity.class;
					break;
				// Ids without a case, such as MODULE_SHOW, end here, so tapping that tile opens
				// nothing.
				default:
					break;
				}

				// Every launch shares the same slide-in animation.
				if (cls != null) {
					intent.setClass(mContext, cls);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.in_from_right, R.anim.out_of_left_half);
				}
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// Clearing the field after unregistering stops a second call from unregistering twice,
		// which would throw IllegalArgumentException.
		if (noticeNumReceiver != null) {
			this.mContext.unregisterReceiver(noticeNumReceiver);
			noticeNumReceiver = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs after the super call and only when a task has been set.
		if (overWorkTask != null)
			overWorkTask.cancleTask();
	}

}
