/*
 * Shows another user's profile page: it fills in the header from the local user database, shows an
 * avatar that is greyed while the user is offline, shows their newest space entry, and lists the
 * messages between them and the current user, page by page and filtered by module type. onAttach
 * must run first, because it supplies the context that onCreate and every adapter and task use.
 * onCreateView binds the views and listeners, and onViewCreated then starts the loads.
 * LoadUserPhotoTask fills mUserInfoImpl and the department and role names, and starts
 * LoadOnLineStateTask only when the user has an avatar value. The message list keeps its paging
 * state in pullType, page, isLoading and moduleType, which the tab clicks, the pull-up listener
 * and the load callback all read and write.
 */
package com.cms.activity.corporate_club_versign.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.ChatActivity;
import com.cms.activity.MainLoadTongShiQuanTask;
import com.cms.activity.PersonalDetailActivityMore;
import com.cms.activity.R;
import com.cms.activity.ShouYeXiaoXiTask;
import com.cms.activity.ShowPersonSignActivity;
import com.cms.activity.activity_myspace.MySpaceActivity;
import com.cms.activity.activity_myspace.MySpaceImageDetailActivity;
import com.cms.activity.community_versign.SubjectListActivity;
import com.cms.activity.corporate_club_versign.CorpShouYeChaKanGengDuoActivity;
import com.cms.activity.corporate_club_versign.adapter.CorpOtherYuWoXiangguanXiaoxiAdapter;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.jiaoliuhui.HuiListFragment;
import com.cms.activity.jiaoliuhui.JiaoLiuHuiListActivity;
import com.cms.activity.jiaoliuhui.JiaoLiuHuiLivingDetailActivity;
import com.cms.activity.mingpian.DialogCardExChangeConfirm;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.activity.utils.jumptask.JumpCorpClubTask;
import com.cms.activity.zixun.ZiXunActivity;
import com.cms.activity.zixun.ZiXunDetailActivity;
import com.cms.adapter.OtherTongshiquanAdapter;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CircularImage2;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.NoScrollListView;
import com.cms.base.widget.pulltorefresh.MyScrollView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshMyScrollView;
import com.cms.bean.CircleSpaceBean;
import com.cms.bean.ShouYeXiaoXiBean;
import com.cms.common.SerializableUtils;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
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
import com.cms.xmpp.packet.OnlinePacket;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.cms.xmpp.packet.model.UserOnlineInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * Fragment for one profile, built through newInstance so that the user id also lives in the
 * arguments.
 */
public class CorpPersonalFragmentTwiceNew extends Fragment {
	/**
	 * Id of the user whose profile is shown; every load, adapter and navigation extra in this
	 * class reads it.
	 */
	private int iUserId;
	private Context context;
	/**
	 * Id of the logged-in user, taken from XmppManager; it is used only as the sender id in the
	 * chat extras.
	 */
	private int iSelfId;
	private ProgressDialog dialog;
	LinearLayout yutaliaotian_ll;
	/**
	 * Set from ext2 when the profile loads; it keeps its earlier value, 0 at first, when ext2 is
	 * not an integer.
	 */
	private int iLevel = 0;
	private TextView tv_personal_sign, personal_username_tv, gangwei_tv, request_tv, seekhelp_tv, worktask_tv, worklog_tv;
	private CircularImage2 iv_personal_avator;

	private LoadUserPhotoTask loadUserPhotoTask;
	/**
	 * Written on a background thread by LoadUserPhotoTask and read later on the main thread. It
	 * stays null until the first load finishes, or for good if the database has no row, so several
	 * click handlers check it before they read the name.
	 */
	private UserInfoImpl mUserInfoImpl;
	/**
	 * Department and role menu built by LoadUserPhotoTask, with the main sector always at index 0.
	 */
	private List<DialogUtils.Menu> userDepartRoleListMenu;
	private NoScrollListView spaces_list_gv;
	NoScrollListView xiaoxi_list_gv;
	TextView noreuslt_tv, noreuslt_tv2;
	private OtherTongshiquanAdapter otherTongshiquanAdapter;
	CorpOtherYuWoXiangguanXiaoxiAdapter otherYuWoXiangguanXiaoxiAdapter;
	private LoadOnLineStateTask loadOnLineStateTask;
	private BroadcastReceiver refreshReceiver;
	ImageView xingbie_iv, guanzhu_iv, left_arraw;
	TextView kongjian_chakanggengduo_tv;
	NetManager netManager;

	TextView xiaoxi_chakanggengduo_tv1;
	ImageView mingpian_iv;
	LinearLayout tademingpian_ll;
	/**
	 * Message filter passed to ShouYeXiaoXiTask. It is 0 at first and from the all tab, and 47,
	 * 29, 23 or 48 from the other tabs.
	 */
	private int moduleType;
	private PullToRefreshMyScrollView pullToRefreshScrollView;
	/**
	 * "down" reloads from page 1 and replaces the list, while "up" appends the next page. The
	 * finish callback reads it when the result arrives, so it must still hold the value the
	 * request was started with.
	 */
	private String pullType = "down";
	/**
	 * Next page to request from the message task; it starts at 1.
	 */
	int page = 1;
	TextView top_chakanggengduo_tv1;
	ImageView top_left_arraw;
	RelativeLayout biaoqian_rl, top_back_ll;
	TextView top_title_tv, tv_top_title, dbsx_tip_tv, dbsx_tip_tv1, ding_tip;

	/**
	 * The user id is kept in a field and in the fragment arguments, which onCreate reads back.
	 * Every load and every navigation extra in this fragment reads the field.
	 */
	public static CorpPersonalFragmentTwiceNew newInstance(int userId) {
		CorpPersonalFragmentTwiceNew fragment = new CorpPersonalFragmentTwiceNew();
		// The field is set directly as well as in the arguments, so it is also available before
		// onCreate reads the arguments back.
		fragment.iUserId = userId;
		Bundle args = new Bundle();
		args.putInt("userId", userId);
		fragment.setArguments(args);
		return fragment;
	}

	protected ImageLoader imageLoader;
	private SharedPreferencesUtils sharedPrefsUtils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		imageLoader = ImageLoader.getInstance();
		// context is already set here because the framework calls onAttach before onCreate.
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
		iSelfId = XmppManager.getInstance().getUserId();
		if (getArguments() != null) {
			// The current field value is the fallback, so a missing key leaves the id from
			// newInstance as it is.
			iUserId = getArguments().getInt("userId", iUserId);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		// The host activity becomes the context for adapters, intents and background tasks until
		// the fragment is torn down.
		context = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_main_corp_personal_tiwce_new, container, false);

		iv_personal_avator = (CircularImage2) view.findViewById(R.id.iv_personal_avator);
		tv_personal_sign = (TextView) view.findViewById(R.id.tv_personal_sign);
		personal_username_tv = (TextView) view.findViewById(R.id.personal_username_tv);
		gangwei_tv = (TextView) view.findViewById(R.id.personal_duty_tv);
		left_arraw = (ImageView) view.findViewById(R.id.left_arraw);

		worktask_tv = (TextView) view.findViewById(R.id.worktask_tv);
		request_tv = (TextView) view.findViewById(R.id.request_tv);
		seekhelp_tv = (TextView) view.findViewById(R.id.seekhelp_tv);
		worklog_tv = (TextView) view.findViewById(R.id.worklog_tv);

		spaces_list_gv = (NoScrollListView) view.findViewById(R.id.spaces_list_gv);
		otherTongshiquanAdapter = new OtherTongshiquanAdapter(context);
		// The spaces adapter is told whose entries it shows before any data arrives.
		otherTongshiquanAdapter.setUserid(this.iUserId);
		spaces_list_gv.setAdapter(otherTongshiquanAdapter);
		noreuslt_tv = (TextView) view.findViewById(R.id.noreuslt_tv);
		// Both empty-state labels stay hidden until a load reports that there is no data.
		noreuslt_tv.setVisibility(View.GONE);

		noreuslt_tv2 = (TextView) view.findViewById(R.id.noreuslt_tv2);
		noreuslt_tv2.setVisibility(View.GONE);

		progress_bar_pb = (ProgressBar) view.findViewById(R.id.progress_bar_pb);

		xiaoxi_list_gv = (NoScrollListView) view.findViewById(R.id.xiaoxi_list_gv);
		otherYuWoXiangguanXiaoxiAdapter = new CorpOtherYuWoXiangguanXiaoxiAdapter(context);
		xiaoxi_list_gv.setAdapter(otherYuWoXiangguanXiaoxiAdapter);
		xingbie_iv = (ImageView) view.findViewById(R.id.xingbie_iv);

		guanzhu_iv = (ImageView) view.findViewById(R.id.guanzhu_iv);
		guanzhu_iv.setTag(0);
		kongjian_chakanggengduo_tv = (TextView) view.findViewById(R.id.kongjian_chakanggengduo_tv);

		xiaoxi_chakanggengduo_tv1 = (TextView) view.findViewById(R.id.xiaoxi_chakanggengduo_tv1);
		mingpian_iv = (ImageView) view.findViewById(R.id.mingpian_iv);
		tademingpian_ll = (LinearLayout) view.findViewById(R.id.tademingpian_ll);
		yutaliaotian_ll = (LinearLayout) view.findViewById(R.id.yutaliaotian_ll);

		// Opens the full signature, passing the text as it is shown at the time of the tap, which
		// is "—" when the user has no description.
		tv_personal_sign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ShowPersonSignActivity.class);
				intent.putExtra("person_sign", tv_personal_sign.getText().toString());
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
		});
		view.findViewById(R.id.toplll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The avatar viewer gets a one-item list at position 0; the tap does nothing until
				// the profile has loaded with a non-empty avatar.
				if (mUserInfoImpl != null && !Util.isNullOrEmpty(mUserInfoImpl.getAvatar())) {

					ArrayList<String> picUrlList = new ArrayList<String>();
					picUrlList.add(mUserInfoImpl.getAvatar());
					Intent intent = new Intent(context, MySpaceImageDetailActivity.class);
					intent.putExtra("pic_position", 0);
					intent.putExtra("pic_list", picUrlList);
					context.startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);

				}

			}
		});
		left_arraw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});

		// One listener for the shortcut views that dispatches on the view id. Each branch passes
		// iUserId, and the user name extras are added only once the profile has loaded.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int vid = v.getId();
				switch (vid) {
				case R.id.worktask_tv:
					Intent intent = new Intent();
					intent.setClass(context, SubjectListActivity.class);
					intent.putExtra("userId", iUserId);
					if (mUserInfoImpl != null) {
						intent.putExtra("MOS_PARAMS_USER_NAME", mUserInfoImpl.getUserName());
					}
					// 23 here and 29 below are the same values used by the tab filter and by the
					// message item switch.
					intent.putExtra("moduleid", 23);
					startActivity(intent);
					break;
				case R.id.request_tv:
					Intent intent1 = new Intent();
					intent1.setClass(context, SubjectListActivity.class);
					intent1.putExtra("userId", iUserId);
					if (mUserInfoImpl != null) {
						intent1.putExtra("MOS_PARAMS_USER_NAME", mUserInfoImpl.getUserName());
					}
					intent1.putExtra("moduleid", 29);
					startActivity(intent1);
					break;
				case R.id.seekhelp_tv:
					Intent intent2 = new Intent();
					intent2.setClass(context, ZiXunActivity.class);
					// This second setClass replaces the first one with the same target class,
					// built from the activity context.
					intent2.setClass(getActivity(), ZiXunActivity.class);
					intent2.putExtra("status", 0);
					intent2.putExtra("fast", 2);
					intent2.putExtra("userId", iUserId);

					if (mUserInfoImpl != null) {
						// The title joins the user's name with a fixed suffix and is left out when
						// the profile is not yet loaded.
						intent2.putExtra("title", mUserInfoImpl.getUserName() + "咨询我的");
					}
					startActivity(intent2);

					break;
				case R.id.worklog_tv:

					Intent intent3 = new Intent();
					intent3.putExtra("userId", iUserId);
					if (mUserInfoImpl != null) {
						intent3.putExtra("MOS_PARAMS_USER_NAME", mUserInfoImpl.getUserName());
					}
					intent3.setClass(context, JiaoLiuHuiListActivity.class);
					startActivity(intent3);

					break;
				case R.id.kongjian_chakanggengduo_tv:
					Intent i8 = new Intent();
					i8.setClass(getActivity(), MySpaceActivity.class);
					i8.putExtra("userid", iUserId);
					if (mUserInfoImpl != null) {
						i8.putExtra("username", mUserInfoImpl.getUserName());
						i8.putExtra("title", mUserInfoImpl.getUserName() + "的个人动态");
					}
					startActivity(i8);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					break;
				case R.id.xiaoxi_chakanggengduo_tv1:

					Intent i88 = new Intent();
					i88.setClass(context, CorpShouYeChaKanGengDuoActivity.class);
					i88.putExtra("userid", iUserId);
					startActivity(i88);
					break;
				case R.id.tademingpian_ll:
					// Casting the context requires the host to be a BaseFragmentActivity;
					// otherwise a ClassCastException is thrown on tap.
					DialogCardExChangeConfirm dialog = DialogCardExChangeConfirm.getInstance(iUserId);
					dialog.show(((BaseFragmentActivity) context).getSupportFragmentManager(), "mingpiantag");
					break;
				case R.id.yutaliaotian_ll:
					Intent intent5 = new Intent();
					Bundle bundle = new Bundle();
					// The chat receives the profile owner as the receiver and the logged-in user
					// as USERID.
					bundle.putInt("RECEIVER_USERID", iUserId);
					bundle.putInt("USERID", iSelfId);
					intent5.putExtras(bundle);
					intent5.setClass(context, ChatActivity.class);
					startActivity(intent5);

					break;


				default:
					break;
				}

			}
		};

		worktask_tv.setOnClickListener(onClickListener);
		request_tv.setOnClickListener(onClickListener);
		seekhelp_tv.setOnClickListener(onClickListener);
		worklog_tv.setOnClickListener(onClickListener);
		kongjian_chakanggengduo_tv.setOnClickListener(onClickListener);
		xiaoxi_chakanggengduo_tv1.setOnClickListener(onClickListener);
		mingpian_iv.setOnClickListener(onClickListener);
		tademingpian_ll.setOnClickListener(onClickListener);
		yutaliaotian_ll.setOnClickListener(onClickListener);

		BaseApplication app = BaseApplication.getInstance();
		GetCompanyInfo getCompanyInfo = app.getGetCompanyInfo();
		// Company settings come from the application, or from the copy serialized under "company"
		// when the application has none; if both are null the consult button stays active.
		if (getCompanyInfo == null) {
			getCompanyInfo = (GetCompanyInfo) SerializableUtils.load("company");
		}
		if (getCompanyInfo != null) {
			// Any consultationaccept value other than 1 greys the consult button with the #E1E1E1
			// tint and removes its listener, so tapping it does nothing.
			if (getCompanyInfo.consultationaccept != 1) {
				Drawable d = getResources().getDrawable(R.drawable.corp_zixun);
				d.setColorFilter(Color.parseColor("#E1E1E1"), PorterDuff.Mode.SRC_ATOP);
				seekhelp_tv.setTextColor(Color.parseColor("#E1E1E1"));
				seekhelp_tv.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
				seekhelp_tv.setOnClickListener(null);
			}
		}
		xiaoxi_list_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The new-message flag is cleared on the local bean and the list is redrawn before
				// navigating, so the marker disappears at once.
				ShouYeXiaoXiBean bean = otherYuWoXiangguanXiaoxiAdapter.getItem(arg2);
				bean.setNewMsg(0);
				otherYuWoXiangguanXiaoxiAdapter.notifyDataSetChanged();

				int moduleId = bean.getModuleId();
				// 47 opens the consult detail with the data id, 23 and 29 hand the id to
				// JumpCorpClubTask on the thread pool to resolve the target, and 48 opens the live
				// meeting detail with the id widened to long; any other module id is ignored.
				switch (moduleId) {

				case 47:
					Intent intent = new Intent();
					intent.setClass(context, ZiXunDetailActivity.class);
					intent.putExtra("consultId", bean.getDataId());
					startActivity(intent);

					break;
				case 23:
				case 29:
					JumpCorpClubTask jtask = new JumpCorpClubTask(getActivity(), moduleId, bean.getDataId());
					jtask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
					break;
				case 48:

					Intent i27 = new Intent();
					i27.putExtra(HuiListFragment.ASK_USERID_KEY, iUserId);
					i27.putExtra("meetingid", (long) bean.getDataId());
					i27.setClass(getActivity(), JiaoLiuHuiLivingDetailActivity.class);
					startActivity(i27);
					break;
				default:

					break;
				}
			}
		});
		// 上拉加载更多消息；滚动时按位置切换顶部悬浮标签
		pullToRefreshScrollView = (PullToRefreshMyScrollView) view.findViewById(R.id.pullToRefreshScrollView);
		// Only pull-from-end is enabled, so onPullDownToRefresh is never triggered; reloading from
		// the top happens through the tab clicks.
		pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<MyScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<MyScrollView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<MyScrollView> refreshView) {
				// isLoading blocks overlapping pull-ups, and only the callback of an "up" load
				// clears it.
				if (!isLoading) {
					pullType = "up";
					isLoading = true;
					loadXiaoXiList();
				}

			}
		});
		biaoqian_rl = (RelativeLayout) view.findViewById(R.id.biaoqian_rl);
		top_chakanggengduo_tv1 = (TextView) view.findViewById(R.id.top_chakanggengduo_tv1);
		top_back_ll = (RelativeLayout) view.findViewById(R.id.top_back_ll);
		top_title_tv = (TextView) view.findViewById(R.id.top_title_tv);
		tv_top_title = (TextView) view.findViewById(R.id.tv_top_title);
		dbsx_tip_tv = (TextView) view.findViewById(R.id.dbsx_tip_tv);
		dbsx_tip_tv1 = (TextView) view.findViewById(R.id.dbsx_tip_tv1);
		ding_tip = (TextView) view.findViewById(R.id.ding_tip);
		top_left_arraw = (ImageView) view.findViewById(R.id.top_left_arraw);
		top_left_arraw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		final int sbarHeight = Util.getStatusBarHeight(context);
		// Header band height is the status bar plus a 45dp title bar; for example, a 72 px status
		// bar at density 3 gives 72 + 135 = 207 px.
		final int topHeight = sbarHeight + Util.dp2Pixel(context, 45.0F);
		((MyScrollView) pullToRefreshScrollView.getRefreshableView()).setOnScrollListener(new MyScrollView.OnScrollListener() {

			@Override
			public void onScroll(int scrollY) {

				// On each scroll event, the window Y positions of two section markers and of the
				// back arrow are compared with the thresholds above.
				final int[] l = new int[2];
				dbsx_tip_tv.getLocationInWindow(l);
				final int[] loctionWinDows = new int[2];
				dbsx_tip_tv1.getLocationInWindow(loctionWinDows);
				final int[] locationback = new int[2];
				left_arraw.getLocationInWindow(locationback);
				// When the back arrow reaches the status bar, a fixed top bar with the user's name
				// replaces it.
				if (locationback[1] <= sbarHeight) {
					top_back_ll.setVisibility(View.VISIBLE);
					if (mUserInfoImpl != null) {
						tv_top_title.setText(mUserInfoImpl.getUserName());
					}
				} else {
					top_back_ll.setVisibility(View.GONE);
				}

				// Once the dynamics marker reaches the header band, the floating label pins that
				// section and its "more" link goes to the user's space.
				if (l[1] <= topHeight) {
					biaoqian_rl.setVisibility(View.VISIBLE);
					top_title_tv.setText("TA的个人动态");
					top_chakanggengduo_tv1.setOnClickListener(kongjianGengDuoOnClickListener);
				}
				// This check runs second, so when both markers are above the band the messages
				// title and link win, and the jump-to-top tip appears.
				if (loctionWinDows[1] <= topHeight) {
					biaoqian_rl.setVisibility(View.VISIBLE);
					top_title_tv.setText("TA与我相关的消息");
					top_chakanggengduo_tv1.setOnClickListener(xiaoxiGengDuoOnClickListener);
					ding_tip.setVisibility(View.VISIBLE);
				}
				// Scrolling back, the title reverts once the message marker drops below the band.
				// The floating label and the tip hide once the dynamics marker also drops below
				// it: with l[1] = 300 and topHeight = 207, both are hidden.
				if (biaoqian_rl.getVisibility() == View.VISIBLE) {
					if (loctionWinDows[1] > topHeight) {

						top_title_tv.setText("TA的个人动态");
					}

					if (l[1] > topHeight) {
						biaoqian_rl.setVisibility(View.GONE);
						ding_tip.setVisibility(View.GONE);
					}
				}

			}
		});
		ding_tip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((MyScrollView) pullToRefreshScrollView.getRefreshableView()).scrollTo(0, 0);
			}
		});

		menus_ll = (LinearLayout) view.findViewById(R.id.menus_ll);
		// Tab listener: it resets every TextView tab to the default colour, sets pullType to
		// "down" so the load starts again at page 1, picks the module filter, and then highlights
		// the tapped tab in #316BFF.
		View.OnClickListener onClickListener1 = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int count = menus_ll.getChildCount();
				for (int i = 0; i < count; i++) {
					View view = menus_ll.getChildAt(i);
					if (view instanceof TextView) {
						((TextView) view).setTextColor(getResources().getColor(R.color.abc_text_black_color2));
					}
				}

				pullType = "down";
				int vid = v.getId();
				switch (vid) {
				case R.id.quanbu_tv:
					moduleType = 0;
					loadXiaoXiList();
					break;
				case R.id.zixun_tv:
					moduleType = 47;
					loadXiaoXiList();
					break;
				case R.id.shangtan_tv:
					moduleType = 29;
					loadXiaoXiList();
					break;
				case R.id.yantao_tv1:
					moduleType = 23;
					loadXiaoXiList();
					break;
				case R.id.jiaoliuhui_tv1:
					moduleType = 48;
					loadXiaoXiList();
					break;
				// Reached only if this view sits inside menus_ll; this listener then replaces the
				// one set earlier, because a view keeps only its last click listener.
				case R.id.xiaoxi_chakanggengduo_tv1:
					Intent i = new Intent();
					i.setClass(context, CorpShouYeChaKanGengDuoActivity.class);
					i.putExtra("userid", iUserId);
					startActivity(i);
					break;
				default:
					break;
				}

				for (int i = 0; i < count; i++) {
					View view = menus_ll.getChildAt(i);
					// Any child whose id matches the tapped view is cast to TextView for the
					// highlight.
					if (view.getId() == vid) {

						((TextView) view).setTextColor(Color.parseColor("#316BFF"));
					}
				}

			}
		};
		int count = menus_ll.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = menus_ll.getChildAt(i);
			int vid1 = child.getId();
			// Every TextView child except xiaoxi_tv becomes a tab; xiaoxi_tv keeps no listener
			// from this loop.
			if (child instanceof TextView && vid1 != R.id.xiaoxi_tv) {
				child.setOnClickListener(onClickListener1);
			}

		}

		return view;
	}

	/**
	 * Bound to the floating label's "more" link while the dynamics section is pinned.
	 */
	private View.OnClickListener kongjianGengDuoOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i8 = new Intent();
			i8.setClass(getActivity(), MySpaceActivity.class);
			i8.putExtra("userid", iUserId);
			i8.putExtra("username", mUserInfoImpl.getUserName());
			startActivity(i8);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
		}
	};

	/**
	 * Bound to the floating label's "more" link while the messages section is pinned.
	 */
	private View.OnClickListener xiaoxiGengDuoOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i1 = new Intent();
			i1.setClass(context, CorpShouYeChaKanGengDuoActivity.class);
			i1.putExtra("userid", iUserId);
			startActivity(i1);
		}
	};
	String url = "/Api/Users/IsFollowUserJson";
	private String TAG = "IsFollowUserJson";
	String aaurl = "/personal/AddFollowUserJson";
	String delurl = "/personal/DeleteFollowUserJson";
	private String adTAG = "AddFollowUserJson" + TAG;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Reloads the profile, with a roster refresh, each time the refresh broadcast arrives.
		refreshReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("com.mos.activity.fragment.personal.REFRESH_USERINFO")) {
					loadUserPhotoTask = new LoadUserPhotoTask(true);
					loadUserPhotoTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}
		};
		// Registered on the host activity, so onDestroy must unregister it from the same activity.
		getActivity().registerReceiver(refreshReceiver, new IntentFilter("com.mos.activity.fragment.personal.REFRESH_USERINFO"));
		// Initial loads: the profile, the single newest space entry, and page 1 of messages with
		// filter 0.
		loadUserPhotoTask = new LoadUserPhotoTask(true);
		loadUserPhotoTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
		loadSpacesList();
		loadXiaoXiList();
	}

	private ProgressBar progress_bar_pb;
	LinearLayout menus_ll;

	private void loadSpacesList() {
		MainLoadTongShiQuanTask tongShiQuanTask = new MainLoadTongShiQuanTask(context, new MainLoadTongShiQuanTask.OnLoadTonshiQuanFinishListener() {

			@Override
			public void onLoadTongshiquanFinish(List<CircleSpaceBean> list) {
				// The progress bar hides whether or not data came back. Only the first entry is
				// kept even if more are returned, and an empty or null result shows noreuslt_tv
				// instead.
				progress_bar_pb.setVisibility(View.GONE);
				if (list != null && list.size() > 0) {
					List<CircleSpaceBean> slist = new ArrayList<CircleSpaceBean>();
					slist.add(list.get(0));
					otherTongshiquanAdapter.setList(slist);
					otherTongshiquanAdapter.notifyDataSetChanged();

				} else {
					noreuslt_tv.setVisibility(View.VISIBLE);
				}
			}
		});
		tongShiQuanTask.loadTongShiQuan(1, 1, iUserId);
	}

	/**
	 * Guards only pull-up loads; tab taps start a load without checking it.
	 */
	boolean isLoading;

	private void loadXiaoXiList() {
		// 刷新（切换分类）时从第一页开始加载
		if (pullType.equals("down")) {
			page = 1;
		}

		ShouYeXiaoXiTask xiaoXiTask = new ShouYeXiaoXiTask(context, new ShouYeXiaoXiTask.OnLoadXiaoXiFinishListener() {

			@Override
			public void onLoadXiaoXiFinish(List<ShouYeXiaoXiBean> list) {

				// A "down" load (first load or a category switch) replaces the list, while an "up"
				// load appends. Every non-empty page advances page, so after two pages it is 3. An
				// empty or null result clears the list and resets page to 1 only on a "down" load;
				// on a pull-up the shown messages stay.
				if (pullType.equals("down")) {
					otherYuWoXiangguanXiaoxiAdapter.clear();
				}
				if (list != null && list.size() > 0) {
					otherYuWoXiangguanXiaoxiAdapter.addAll(list);
					otherYuWoXiangguanXiaoxiAdapter.notifyDataSetChanged();
					page++;
				} else if (pullType.equals("down")) {
					otherYuWoXiangguanXiaoxiAdapter.clear();
					otherYuWoXiangguanXiaoxiAdapter.notifyDataSetChanged();
					page = 1;
				}
				// The empty label follows the adapter count after the merge, so an empty pull-up
				// leaves it hidden while earlier pages remain.
				if (otherYuWoXiangguanXiaoxiAdapter.getCount() <= 0) {
					noreuslt_tv2.setVisibility(View.VISIBLE);
				} else {
					noreuslt_tv2.setVisibility(View.GONE);
				}

				// Only a pull-up shows the refresh indicator, so only a pull-up needs to end it
				// and release the guard.
				if (pullType.equals("up")) {
					isLoading = false;
					pullToRefreshScrollView.onRefreshComplete();
				}

			}
		});
		// Pages hold 10 items; after the first page arrives, page is 2, so the next pull-up asks
		// for page 2.
		xiaoXiTask.loadXiaoXi(page, 10, iUserId, moduleType);
	}

	@Override
	public void onDestroy() {
		// cancel(true) interrupts a running background step, and a cancelled AsyncTask runs
		// onCancelled instead of onPostExecute, so views are not touched after destruction.
		if (loadUserPhotoTask != null) {
			loadUserPhotoTask.cancel(true);
			loadUserPhotoTask = null;
		}
		if (loadOnLineStateTask != null) {
			loadOnLineStateTask.cancel(true);
		}
		// getActivity can be null here, in which case the receiver is not unregistered.
		if (refreshReceiver != null && getActivity() != null) {
			getActivity().unregisterReceiver(refreshReceiver);
			refreshReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * 加载用户头像、用户名、性别、部门、角色信息
	 */
	private class LoadUserPhotoTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Allows a server roster refresh before the database read; every caller shown passes true.
		 */
		private boolean canLoadRemoteUserRoster;

		public LoadUserPhotoTask(boolean canLoadRemoteUserRoster) {
			this.canLoadRemoteUserRoster = canLoadRemoteUserRoster;
		}

		/**
		 * Filled only from the main sector; both stay null when the user has no main sector or no
		 * matching row.
		 */
		private String sDepartName, sRoleName;

		@Override
		protected Void doInBackground(Void... paramses) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			// Without a connection the database is still read, so the page shows the last cached
			// profile.
			if (xm.isConnected() && xm.isAuthenticated() && canLoadRemoteUserRoster) { // XMPP连接情况下优先从服务器拉取最新数据
				LoadRosterUtil.loadUserInfo(iUserId);
			}
			/*
			 * ( ----------------------以下为从数据库获取用户数据--------------------- )
			 */
			IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
			// Assigned from the background thread and read later by onPostExecute and by the click
			// handlers on the main thread.
			mUserInfoImpl = userProvider.getUserById(iUserId);

			// 获取用户所在部门和角色ID
			IUserSectorProvider userSectorProvider = DBHelper.getInstance().getProvider(IUserSectorProvider.class);
			List<UserSectorInfoImpl> mUserSectorInfoList = userSectorProvider.getSectors(iUserId).getList();
			List<Integer> departIds = new ArrayList<Integer>();
			List<Integer> roleIds = new ArrayList<Integer>();
			for (UserSectorInfoImpl it : mUserSectorInfoList) {
				// contains() drops repeats, so each department and role id is queried once even
				// when several sectors share it.
				if (!departIds.contains(it.getDepartId())) {
					departIds.add(it.getDepartId());
				}
				if (!roleIds.contains(it.getRoleId())) {
					roleIds.add(it.getRoleId());
				}
			}
			// 根据部门ID获取用户所在部门
			Integer[] _departIds = new Integer[departIds.size()];
			// The providers take arrays, so the distinct ids are copied over in order.
			for (int i = 0; i < departIds.size(); i++) {
				_departIds[i] = departIds.get(i);
			}
			/**
			 * 获取部门列表
			 */
			IDepartmentProvider departProvider = DBHelper.getInstance().getProvider(IDepartmentProvider.class);
			List<DepartmentInfoImpl> mDepartInfoList = departProvider.getDepartments(_departIds).getList();

			// 根据角色ID获取用户的角色
			Integer[] _roleIds = new Integer[roleIds.size()];
			for (int i = 0; i < roleIds.size(); i++) {
				_roleIds[i] = roleIds.get(i);
			}
			IRoleProvider roleProvider = DBHelper.getInstance().getProvider(IRoleProvider.class);
			List<RoleInfoImpl> mRoleInfoList = roleProvider.getRoles(_roleIds).getList();

			// 主部门角色放在菜单首位，其余部门角色依次追加
			userDepartRoleListMenu = new ArrayList<DialogUtils.Menu>();
			// The main sector sets the display names, and each other sector adds a
			// "department-role" entry numbered from 1. With a main entry A/X and one extra entry
			// B/Y, the menu ends up as 0:"A-X", 1:"B-Y". If several sectors are marked main, the
			// last one wins.
			for (UserSectorInfoImpl it : mUserSectorInfoList) {
				if (it.isMain()) {
					for (DepartmentInfoImpl dt : mDepartInfoList) {
						if (dt.getDepartId() == it.getDepartId()) {
							sDepartName = dt.getDepartName();
							break;
						}
					}
					for (RoleInfoImpl rl : mRoleInfoList) {
						if (rl.getRoleId() == it.getRoleId()) {
							sRoleName = rl.getRoleName();
							break;
						}
					}
				} else {
					StringBuilder s = new StringBuilder();
					for (DepartmentInfoImpl dt : mDepartInfoList) {
						if (dt.getDepartId() == it.getDepartId()) {
							s.append(dt.getDepartName());
						}
					}
					for (RoleInfoImpl rl : mRoleInfoList) {
						if (rl.getRoleId() == it.getRoleId()) {
							// When no role matches, the entry is just the department name; when no
							// department matches, it starts with "-".
							s.append("-").append(rl.getRoleName());
						}
					}
					userDepartRoleListMenu.add(new DialogUtils.Menu(userDepartRoleListMenu.size() + 1, s.toString()));
				}
			}
			// The main entry is inserted at index 0 with id 0, and it becomes "-" when there is no
			// main sector.
			userDepartRoleListMenu.add(0, new DialogUtils.Menu(0, (sDepartName == null ? "" : sDepartName) + "-" + (sRoleName == null ? "" : sRoleName)));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mUserInfoImpl == null) {
				// With no database row, the page shows the name last saved under USER_REALNAME,
				// which the branch below writes on every successful load.
				personal_username_tv.setText(sharedPrefsUtils.getParam("USER_REALNAME", ""));
			} else {

				// isAdded控制，避免在fragment未添加的情况报错
				if (isAdded()) {
					// 先按性别显示默认头像
					Drawable defaultAvatar;
					// 2 picks the female placeholder, 1 the male one, and any other value the
					// unknown one.
					if (mUserInfoImpl.getSex() == 2) {// 女
						defaultAvatar = getResources().getDrawable(R.drawable.sex_woman_default);
					} else if (mUserInfoImpl.getSex() == 1) {// 男
						defaultAvatar = getResources().getDrawable(R.drawable.sex_man_default);
					} else {// 未知性别
						defaultAvatar = getResources().getDrawable(R.drawable.sex_null);
					}
					iv_personal_avator.setImageDrawable(defaultAvatar);

					// Shows "—" when the user has no description.
					tv_personal_sign.setText(mUserInfoImpl.getDescription() != null ? mUserInfoImpl.getDescription() : "—");

					// The sex icon uses the nv drawable unless sex is exactly 1.
					Drawable sexd = getResources().getDrawable(R.drawable.nv_zixun_personale);
					if (mUserInfoImpl.getSex() == 1) {
						sexd = getResources().getDrawable(R.drawable.zxnannv);
					}
					xingbie_iv.setImageDrawable(sexd);
					personal_username_tv.setText(mUserInfoImpl.getUserName());
					sharedPrefsUtils.saveParam("USER_REALNAME", mUserInfoImpl.getUserName() == null ? "" : mUserInfoImpl.getUserName());
					// When there is no main department, the duty shows the fixed fallback text.
					// The role is appended only after a department, so department "A" with a null
					// role gives "A".
					String duty = "无";
					if (!Util.isNullOrEmpty(sDepartName)) {
						duty = sDepartName;
						if (!Util.isNullOrEmpty(sRoleName)) {
							duty += "-" + sRoleName;
						}
					}
					gangwei_tv.setText(duty);

					try {
						// A null or non-numeric ext2 throws, and the exception is only printed.
						iLevel = Integer.parseInt(mUserInfoImpl.ext2);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The online check starts only for a non-null avatar value, and any earlier
					// check is cancelled first so that two results cannot race. Otherwise the sex
					// placeholder set above stays.
					if (mUserInfoImpl.getAvatar() != null) {
						if (loadOnLineStateTask != null) {
							loadOnLineStateTask.cancel(true);
						}
						loadOnLineStateTask = new LoadOnLineStateTask();
						loadOnLineStateTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
					}
					// The name opens the detail page only after a successful load, because the
					// listener is attached here.
					personal_username_tv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent i = new Intent(context, PersonalDetailActivityMore.class);
							i.putExtra("bottombtntype", 1);
							i.putExtra("MOS_PERSONAL_DETAIL_USER_ID", iUserId);
							startActivity(i);
						}
					});

				}
			}

		}

	}

	/**
	 * Asks the server which users are online; the result is true only when the profile owner is
	 * listed. onPostExecute reads mUserInfoImpl, which is non-null whenever LoadUserPhotoTask
	 * starts this task.
	 */
	private class LoadOnLineStateTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			return loadOnlineFromRemote(xm.getConnection());
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			// Builds the same sex-based placeholder as LoadUserPhotoTask, because the image
			// options below need it as the empty and failure image.
			Drawable defaultAvatar;
			if (mUserInfoImpl.getSex() == 2) {// 女
				defaultAvatar = getResources().getDrawable(R.drawable.sex_woman_default);
			} else if (mUserInfoImpl.getSex() == 1) {// 男
				defaultAvatar = getResources().getDrawable(R.drawable.sex_man_default);
			} else {// 未知性别
				defaultAvatar = getResources().getDrawable(R.drawable.sex_null);
			}

			if (!Util.isNullOrEmpty(mUserInfoImpl.getAvatar())) {
				// The sex-based placeholder is greyed here, so it appears grey wherever the remote
				// avatar is missing or fails to load.
				defaultAvatar = Util.convertoGrayImage(defaultAvatar);

				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageForEmptyUri(defaultAvatar)
						.showImageOnFail(defaultAvatar)
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.considerExifParams(true)
						.build();
				// The avatar URL is HTTP_BASE, then the avatar value, then ".130.png", and the
				// image is cached in memory and on disk.
				imageLoader.displayImage(ImageFetcherFectory.HTTP_BASE + mUserInfoImpl.getAvatar() + ".130.png", iv_personal_avator, options, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
						// Only an offline user gets the loaded bitmap replaced by a grey copy; an
						// online user keeps the full-colour image the loader displays.
						if (!result && bitmap != null) {
							// 变灰处理
							Drawable drawable = new BitmapDrawable(bitmap);
							drawable = Util.convertoGrayImage(drawable);
							iv_personal_avator.setImageDrawable(drawable);
						}
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});

			} else if (!result) {
				// An empty avatar value with the user offline shows a greyed placeholder; online,
				// the plain placeholder is shown.
				defaultAvatar = Util.convertoGrayImage(defaultAvatar);
				iv_personal_avator.setImageDrawable(defaultAvatar);
			} else {
				iv_personal_avator.setImageDrawable(defaultAvatar);
			}

			super.onPostExecute(result);
		}

		/**
		 * The collector is filtered on the request's packet id and created before sending, so the
		 * reply cannot arrive unseen. It waits up to Smack's reply timeout, and a timeout, a null
		 * reply or any exception yields false.
		 */
		private boolean loadOnlineFromRemote(XMPPConnection connection) {
			IQ pagkect = new OnlinePacket();
			PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(pagkect.getPacketID()));
			try {
				connection.sendPacket(pagkect);
				IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				if (response != null) {
					List<UserOnlineInfo> onlines = ((OnlinePacket) response).getItems();
					// Linear scan of the online list; the first id match returns true at once.
					for (UserOnlineInfo online : onlines) {
						if (online.getUserId() == iUserId) {
							return true;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (collector != null) {
					// Cancelling removes the collector from the connection on every path,
					// including the early return.
					collector.cancel();
				}
			}
			return false;
		}
	}

}
