/*
 * Shows one expert's profile page and fills its sections from several loader tasks. After the view
 * exists, loadUserInfoHandler polls until login finishes, then LoadUserPhotoTask reads the profile
 * user's record, and its onPostExecute starts the teacher-detail, consultation, course, message
 * and badge loads; the meeting list loads only on the login-finished path. Tab and filter clicks
 * change shared state (zixunType, zixunSelectStatus, moduleType, pullType, page) and reload only
 * the affected list, while most other views open activities keyed by iUserId. The user-info task
 * and pull-up message paging share the isLoading flag, so neither starts while the other holds it.
 * Two broadcast receivers trigger refreshes or full reloads and are unregistered in onDestroy.
 */
package com.cms.activity.zixun.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cms.activity.R;
import com.cms.activity.ShouYeXiaoXiTask;
import com.cms.activity.ShowTeacherShoufeistandardActivity;
import com.cms.activity.activity_myspace.MySpaceActivity;
import com.cms.activity.activity_myspace.MySpaceImageDetailActivity;
import com.cms.activity.chengguozhanshi.ChengGuoZhanShiActivity;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.community_versign.SubjectListActivity;
import com.cms.activity.corporate_club_versign.CorpShouYeChaKanGengDuoActivity;
import com.cms.activity.corporate_club_versign.ShowWebViewActivity;
import com.cms.activity.corporate_club_versign.adapter.CorpOtherYuWoXiangguanXiaoxiAdapter;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.jiaoliuhui.HuiListFragment;
import com.cms.activity.jiaoliuhui.JiaoLiuHuiListActivity;
import com.cms.activity.jiaoliuhui.JiaoLiuHuiLivingDetailActivity;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.activity.tasks.NotificationsManager;
import com.cms.activity.utils.jumptask.JumpCorpClubTask;
import com.cms.activity.zixun.JibenQingkuangYuLanActivity;
import com.cms.activity.zixun.KeChengListActivity;
import com.cms.activity.zixun.KechengxiangqingActivity;
import com.cms.activity.zixun.LoadKechengListTask;
import com.cms.activity.zixun.LoadMeetingListTask;
import com.cms.activity.zixun.LoadTearchDetailTask;
import com.cms.activity.zixun.LoadZixunListTask;
import com.cms.activity.zixun.XingjiActivity;
import com.cms.activity.zixun.ZiXunActivity;
import com.cms.activity.zixun.ZiXunDetailActivity;
import com.cms.activity.zixun.ZiXunNewActivity;
import com.cms.activity.zixun.bean.ExchangeMeetingListBean;
import com.cms.activity.zixun.bean.KechengListBean;
import com.cms.activity.zixun.bean.TearcherBean;
import com.cms.activity.zixun.bean.ZiXunListBean;
import com.cms.base.BaseApplication;
import com.cms.base.UserIvSet;
import com.cms.base.widget.BadgeView;
import com.cms.base.widget.DefaultCircleCornerDialog;
import com.cms.base.widget.NoScrollListView;
import com.cms.base.widget.pulltorefresh.MyScrollView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshMyScrollView;
import com.cms.bean.ShouYeXiaoXiBean;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Meant to be built through newInstance, which is where iUserId is set directly on the instance
 * rather than through an arguments Bundle.
 */
public class ZiXunPersonalFragmentNewTwice190221 extends Fragment {

	private Context context;
	protected ImageLoader imageLoader;
	private LoadUserPhotoTask loadUserPhotoTask;
	/**
	 * Shared busy flag. loadUserInfo, the userInfoReceiver path and onPullUpToRefresh set it.
	 * LoadUserPhotoTask.onPostExecute and a finished "up" message load clear it. While it is true,
	 * none of those three starts new work.
	 */
	private boolean isLoading = false;
	public static final String BROADCAST_LOGIN_SUCCESS = "broadcast_login_success";
	/**
	 * Action that refreshReceiver listens for. A broadcast with it reloads the message list from
	 * page 1 and the consultation list with the current status filter.
	 */
	public static final String MOS_ACTION_refresh_shouye = "mos.action.MOS_ACTION_refresh_shouye";
	/**
	 * Id of the user whose profile is shown. Every loader request and most outgoing intents carry
	 * it.
	 */
	private int iUserId;
	NoScrollListView kecheng_listv;
	NoScrollListView zixun_listv;
	NoScrollListView xiaoxi_list_gv;
	NoScrollListView meeting_listv;
	ImageView xingbie_iv;
	private SharedPreferencesUtils sharedPrefsUtils;
	PersonalNewKechengAdapter personalKechengAdapter;
	PersonalNewZixunAdapter personalZixunAdapter;
	CorpOtherYuWoXiangguanXiaoxiAdapter otherYuWoXiangguanXiaoxiAdapter;
	PersonalExchangeMeetingAdapter meetingAdapter;
	TextView kecheng_more_tv;
	TextView zixun_more_tv;
	TextView no_meeting_reuslt_tv;
	TextView noreuslt_tv2;
	FrameLayout gerendongtai_fl;
	TextView introduction_tv;
	private ImageView iv_personal_avator;
	private TextView shoufei_standard_tv;
	private TextView personal_username_tv;
	private ImageView left_arraw;
	TextView center_company_logo_iv ;
	TextView mykecheng_tv ;
	TextView teacher_setting_tv;
	FrameLayout gongyijiangzuo_fl;
	TextView faqizixun_tv;
	FrameLayout chengguozhanshi_fl;
	LinearLayout pingji_ll;
	TextView xingji_gengduo_tv;
	TextView noreuslt_tv;
	TextView noreuslt2_tv;
	private UserInfoImpl mUserInfoImpl;
	TextView tvArticle;
	TextView tvHarvest;
	TextView tvLive;
	private TextView lingyu_tv;
	private boolean isLayoutFinished;
	/**
	 * Last status chosen in zixunbtns_ll: 0 for all_tv, 1 daijieshou_tv, 2 yijieshou_tv, 3
	 * yijujue_tv, 4 yijieshu_tv. The perspective buttons and refreshReceiver reuse it when they
	 * reload, and it is passed to ZiXunActivity.
	 */
	private int zixunSelectStatus;
	PullToRefreshMyScrollView scroll_v;
	/**
	 * Consultation perspective: 1 from zixun_bieren_rb, 2 from zixun_wode_rb. It is sent with
	 * every consultation request and copied into the adapter.
	 */
	int zixunType = 1;
	/**
	 * Relative endpoint for the harvest, live and article counts that getBadge reads. TAG labels
	 * that request.
	 */
	private String url = "/api/ke/GetListCount";
	String TAG = "GetListCount";
	/**
	 * Module filter for the message list. The all tab sets 0; every other tab sets the module id
	 * used in the message click handler.
	 */
	private int moduleType;
	/**
	 * One-shot load mode read by loadXiaoXiList. "down" restarts at page 1 and replaces the list;
	 * "up" appends the next page. loadXiaoXiList resets it to "down" after reading it, so only the
	 * call right after a pull-up appends.
	 */
	private String pullType = "down";
	/**
	 * Next message page to request. A "down" load resets it to 1, and it advances only after a
	 * non-empty result.
	 */
	int page = 1;
	RadioButton zixun_wode_rb;
	RadioButton zixun_bieren_rb;
	private int kechengStatus;
	LinearLayout setting_ll;
	private TextView xiaoxi_chakanggengduo_tv1;
	LinearLayout menus_ll;
	LinearLayout tab_zixun_ll;
	LinearLayout zixunbtns_ll;
	/**
	 * loadTearchdetail clears this when the fee config is missing or disabled. faqizixun_tv then
	 * shows a toast instead of opening ZiXunNewActivity.
	 */
	private boolean flag_allow_faqiZixun = true;
	View view;

	public static ZiXunPersonalFragmentNewTwice190221 newInstance(int userId) {
		ZiXunPersonalFragmentNewTwice190221 fragment = new ZiXunPersonalFragmentNewTwice190221();
		fragment.iUserId = userId;
		return fragment;
	}
	/**
	 * Same as the one-argument form, and also stores roleName.
	 */
	public static ZiXunPersonalFragmentNewTwice190221 newInstance(int userId, String roleName) {
		ZiXunPersonalFragmentNewTwice190221 fragment = new ZiXunPersonalFragmentNewTwice190221();
		fragment.iUserId = userId;
		fragment.roleName = roleName;
		return fragment;
	}
	
	private String roleName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		imageLoader = ImageLoader.getInstance();
		// context is already set here because onAttach runs before onCreate.
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
		// 得到自己的iUserId
		iSelfUserId = XmppManager.getInstance().getUserId();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		// Used by the loaders, adapters and intents. It is also the activity that both receivers
		// are unregistered from in onDestroy, the same one they were registered on.
		context = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 // Inflates the layout, wires every click, scroll and refresh listener, and registers
		 // refreshReceiver, but requests no data; loading starts from onViewCreated. Some
		 // listeners, such as the perspective buttons, use views looked up further down. That
		 // works because they only run after this method returns.
		 view = inflater.inflate(
				R.layout.fragment_zixun_personal_new_twice190221, container, false);
		kecheng_listv = (NoScrollListView) view.findViewById(R.id.kecheng_listv);
		zixun_listv = (NoScrollListView) view.findViewById(R.id.zixun_listv);
		tvArticle=(TextView)view.findViewById(R.id.tvArticle);
		tvHarvest=(TextView)view.findViewById(R.id.tvHarvest);
		tvLive=(TextView)view.findViewById(R.id.tvLive);
		meeting_listv=(NoScrollListView) view.findViewById(R.id.meeting_listv);
		meetingAdapter = new PersonalExchangeMeetingAdapter(context);
		meeting_listv.setAdapter(meetingAdapter);
		meeting_listv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView, View view,
							int i, long l) {
						Intent intent = new Intent();
						intent.putExtra(HuiListFragment.ASK_USERID_KEY,iUserId);
						// The meeting id arrives as a string and is sent as a long extra.
						// Long.parseLong throws NumberFormatException if the string is not
						// numeric.
						intent.putExtra("meetingid",Long.parseLong(meetingAdapter.getList().get(i)
								.getExchangeMeetingId()));
						intent.setClass(getActivity(), JiaoLiuHuiLivingDetailActivity.class);
						startActivity(intent);

					}

				});
		no_meeting_reuslt_tv = (TextView) view.findViewById(R.id.no_meeting_reuslt_tv);
		personalKechengAdapter = new PersonalNewKechengAdapter(context);
		kecheng_listv.setAdapter(personalKechengAdapter);

		personalZixunAdapter = new PersonalNewZixunAdapter(context);
		zixun_listv.setAdapter(personalZixunAdapter);

		zixun_more_tv = (TextView) view.findViewById(R.id.zixun_more_tv);
		zixun_more_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ZiXunActivity.class);
				// Opens the full consultation list with the same status filter as the inline list.
				// From here fast is always -1.
				intent.putExtra("status",zixunSelectStatus);
				intent.putExtra("userId",iUserId);
				intent.putExtra("fast",-1);
				if (mUserInfoImpl != null) {
					intent.putExtra("title","我咨询" + mUserInfoImpl.getUserName()
						+ "的");
				}
				startActivity(intent);
			}
		});
		MainType mainType = MainType.getObj();
		tab_zixun_ll = (LinearLayout) view.findViewById(R.id.tab_zixun_ll);
		// The perspective tabs are made visible only when MainType reports isZhuan_jia. Otherwise
		// the layout's own visibility applies.
		if(mainType.isZhuan_jia()){
			tab_zixun_ll.setVisibility(View.VISIBLE);
		}
		zixunbtns_ll = (LinearLayout) view.findViewById(R.id.zixunbtns_ll);
		zixun_wode_rb = (RadioButton) view.findViewById(R.id.zixun_wode_rb);
		zixun_bieren_rb = (RadioButton) view.findViewById(R.id.zixun_bieren_rb);
		zixun_bieren_rb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Perspective 1 relabels the status buttons, shows the start-consultation button
				// and reloads with the current status. Switching tabs therefore keeps the chosen
				// filter.
				zixunType = 1;
				zixun_bieren_rb.setTextColor(Color.parseColor("#626262"));
				zixun_bieren_rb.setBackgroundColor(Color.parseColor("#F7F7F7"));
				zixun_wode_rb.setBackgroundColor(Color.TRANSPARENT);
				zixun_wode_rb.setChecked(false);
				zixun_wode_rb.setTextColor(Color.parseColor("#999999"));
				((TextView) view.findViewById(R.id.daijieshou_tv)).setText("等待接受的");
				((TextView) view.findViewById(R.id.yijieshou_tv)).setText("已经接受的");
				((TextView) view.findViewById(R.id.yijujue_tv)).setText("已被拒绝的");
				faqizixun_tv.setVisibility(View.VISIBLE);
				personalZixunAdapter.zixunType=zixunType;
				loadZixunList(zixunSelectStatus);

			}
		});
		zixun_wode_rb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Perspective 2 uses first-person labels and hides setting_ll. faqizixun_tv keeps
				// whatever visibility it already had.
				zixunType = 2;
				zixun_bieren_rb.setBackgroundColor(Color.TRANSPARENT);
				zixun_bieren_rb.setChecked(false);
				zixun_bieren_rb.setTextColor(Color.parseColor("#999999"));
				zixun_wode_rb.setTextColor(Color.parseColor("#626262"));
				zixun_wode_rb.setBackgroundColor(Color.parseColor("#F7F7F7"));
				personalZixunAdapter.zixunType=zixunType;
				((TextView) view.findViewById(R.id.daijieshou_tv)).setText("待我接受的");
				((TextView) view.findViewById(R.id.yijieshou_tv)).setText("我已接受的");
				((TextView) view.findViewById(R.id.yijujue_tv)).setText("我已拒绝的");
				setting_ll.setVisibility(View.GONE);
				loadZixunList(zixunSelectStatus);
			}
		});
		View.OnClickListener zixunBtnsOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				// Each button loads with a literal status code, so assigning zixunSelectStatus
				// after the call does not change the request. Example: tapping yijujue_tv loads
				// status 3, and later refreshes and perspective switches reuse 3.
				if (id == R.id.all_tv) {
					loadZixunList(0);
					zixunSelectStatus = 0;
				} else if (id == R.id.yijieshou_tv) {
					loadZixunList(2);
					zixunSelectStatus = 2;
				} else if (id == R.id.daijieshou_tv) {
					loadZixunList(1);
					zixunSelectStatus = 1;
				} else if (id == R.id.yijieshu_tv) {
					loadZixunList(4);
					zixunSelectStatus = 4;
				} else if (id == R.id.yijujue_tv) {
					loadZixunList(3);
					zixunSelectStatus = 3;
				}
				// A TextView in the row whose id matches none of the branches loads nothing, but
				// it still becomes the highlighted one.
				changeBtnsSelector(zixunbtns_ll, id);
			}
		};
		int childCount = zixunbtns_ll.getChildCount();
		// Every TextView child of the row gets the shared listener. A new status button therefore
		// only needs its id added to the chain above.
		for (int i = 0; i < childCount; i++) {
			View v = zixunbtns_ll.getChildAt(i);
			if (v instanceof TextView) {
				v.setOnClickListener(zixunBtnsOnClickListener);
			}
		}
		shoufei_standard_tv = (TextView) view.findViewById(R.id.shoufei_standard_tv);
		shoufei_standard_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				// shoufeiStandard and both configs stay null until loadTearchdetail gets a result.
				intent.putExtra("Standard", shoufeiStandard);
				intent.putExtra("corConfig", corConfig);
				intent.putExtra("teaConfig", teaConfig);
				intent.setClass(context, ShowTeacherShoufeistandardActivity.class);
				startActivity(intent);
			}
		});

		kecheng_more_tv = (TextView) view.findViewById(R.id.kecheng_more_tv);

		kecheng_more_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), KeChengListActivity.class);
				intent.putExtra("userId",iUserId);
				if (mUserInfoImpl != null) {
					intent.putExtra("title", mUserInfoImpl.getUserName() + "的课程列表");
				}
				intent.putExtra("state", kechengStatus);
				startActivity(intent);
			}
		});
		
		gerendongtai_fl = (FrameLayout) view.findViewById(R.id.gerendongtai_fl);
		
		gerendongtai_fl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), MySpaceActivity.class);
				if (mUserInfoImpl != null) {
					intent.putExtra("title", mUserInfoImpl.getUserName() + "的专家动态");
				}
				intent.putExtra("userid", iUserId);
				startActivity(intent);
			}
		});

		introduction_tv = (TextView) view.findViewById(R.id.introduction_tv);
		scroll_v = (PullToRefreshMyScrollView) view.findViewById(R.id.scroll_v);

		// Only pull-from-end is enabled, which is why onPullDownToRefresh below is empty and a
		// pull-up pages the message list.
		scroll_v.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		gongyijiangzuo_fl = (FrameLayout) view
				.findViewById(R.id.gongyijiangzuo_fl);
		gongyijiangzuo_fl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowWebViewActivity.getInstance(context, 134, iUserId);
			}
		});
		faqizixun_tv = (TextView) view.findViewById(R.id.faqizixun_tv);
		chengguozhanshi_fl = (FrameLayout) view
				.findViewById(R.id.chengguozhanshi_fl);
		chengguozhanshi_fl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ChengGuoZhanShiActivity.class);
				intent.putExtra("userid", iUserId);
				if (mUserInfoImpl != null) {
					intent.putExtra("username", mUserInfoImpl.getUserName());
				}
				startActivity(intent);
			}
		});

		center_company_logo_iv = (TextView)view. findViewById(R.id.center_company_logo_iv);
		personal_username_tv = (TextView) view
				.findViewById(R.id.personal_username_tv);
		iv_personal_avator = (ImageView) view
				.findViewById(R.id.iv_personal_avator);
		xingbie_iv = (ImageView) view.findViewById(R.id.xingbie_iv);
		lingyu_tv = (TextView) view.findViewById(R.id.lingyu_tv);
		left_arraw = (ImageView) view.findViewById(R.id.left_arraw);
		mykecheng_tv = (TextView) view.findViewById(R.id.mykecheng_tv);
		mykecheng_tv.setFocusable(true);
		mykecheng_tv.setFocusableInTouchMode(true);
		mykecheng_tv.requestFocus();
		teacher_setting_tv = (TextView) view.findViewById(R.id.teacher_setting_tv);
		setting_ll = (LinearLayout) view.findViewById(R.id.setting_ll);
		setting_ll.setVisibility(View.GONE);
		pingji_ll = (LinearLayout) view.findViewById(R.id.pingji_ll);
		xingji_gengduo_tv = (TextView) view.findViewById(R.id.xingji_gengduo_tv);
		noreuslt_tv = (TextView) view.findViewById(R.id.noreuslt_tv);
		noreuslt2_tv = (TextView) view.findViewById(R.id.noreuslt2_tv);
		xiaoxi_chakanggengduo_tv1 = (TextView) view
				.findViewById(R.id.xiaoxi_chakanggengduo_tv1);
		xiaoxi_list_gv = (NoScrollListView) view.findViewById(R.id.xiaoxi_list_gv);
		otherYuWoXiangguanXiaoxiAdapter = new CorpOtherYuWoXiangguanXiaoxiAdapter(
				context);
		xiaoxi_list_gv.setAdapter(otherYuWoXiangguanXiaoxiAdapter);
		noreuslt_tv2 = (TextView) view.findViewById(R.id.noreuslt_tv2);
		
		LinearLayout ll_huiyi = (LinearLayout) view.findViewById(R.id.ll_huiyi);
		ll_huiyi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("userId", iUserId);
				if (mUserInfoImpl != null) {
					intent.putExtra("MOS_PARAMS_USER_NAME", mUserInfoImpl.getUserName());
				}
				intent.setClass(context, JiaoLiuHuiListActivity.class);
				startActivity(intent);
			}
		});
		
		LinearLayout ll_yantao = (LinearLayout) view.findViewById(R.id.ll_yantao);
		ll_yantao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, SubjectListActivity.class);
				intent.putExtra("userId", iUserId);
				if (mUserInfoImpl != null) {
					intent.putExtra("MOS_PARAMS_USER_NAME", mUserInfoImpl.getUserName());
				}
				intent.putExtra("moduleid", 23);
				startActivity(intent);
			}
		});

		IntentFilter filter = new IntentFilter(MOS_ACTION_refresh_shouye);
		getActivity().registerReceiver(refreshReceiver, filter);

		initEvent();
		
		view.findViewById(R.id.toplll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The avatar opens only once LoadUserPhotoTask has produced a record with an
				// avatar. Before that, taps do nothing.
				if (mUserInfoImpl != null && mUserInfoImpl.getAvatar() != null) {
					// 放大查看头像
					ArrayList<String> picUrlList = new ArrayList<String>();
					picUrlList.add(mUserInfoImpl.getAvatar());
					Intent intent = new Intent(context,
							MySpaceImageDetailActivity.class);
					intent.putExtra("pic_position", 0);
					intent.putExtra("pic_list", picUrlList);
					context.startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right,
							R.anim.out_of_left_half);
				}
			}
		});
		
		left_arraw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		xiaoxi_list_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						final ShouYeXiaoXiBean bean = 
								otherYuWoXiangguanXiaoxiAdapter.getItem(position);
						// Clears the item's new-message mark in the adapter and redraws before
						// navigating.
						bean.setNewMsg(0);
						otherYuWoXiangguanXiaoxiAdapter.notifyDataSetChanged();
						int moduleId = bean.getModuleId();
						// 47: 咨询, 23: 研讨, 29: 商谈, 48: 交流会
						if (moduleId == 47){
							Intent intent = new Intent();
							intent.setClass(context, ZiXunDetailActivity.class);
							intent.putExtra("consultId", bean.getDataId());
							startActivity(intent);
						}else if (moduleId == 23 
								|| moduleId == 29){
							// Modules 23 and 29 are resolved by JumpCorpClubTask on the thread
							// pool instead of starting an activity directly. Any module id not
							// matched here is ignored on click.
							JumpCorpClubTask jtask = new JumpCorpClubTask(
									getActivity(), moduleId, bean.getDataId());
							jtask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
						}else if (moduleId == 48){
							Intent intent = new Intent();
							intent.putExtra(HuiListFragment.ASK_USERID_KEY,iUserId);
							// Cast to long so meetingid has the same extra type as the one sent
							// from the meeting list click.
							intent.putExtra("meetingid",(long)bean.getDataId());
							intent.setClass(getActivity(), JiaoLiuHuiLivingDetailActivity.class);
							startActivity(intent);
						}
					}
				});
		
		scroll_v.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<MyScrollView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<MyScrollView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<MyScrollView> refreshView) {
				// Pull-up is refused while the user-info task or an earlier pull-up holds
				// isLoading. Setting pullType to "up" makes this loadXiaoXiList append rather than
				// replace.
				if (!isLoading) {
					pullType = "up";
					isLoading = true;
					loadXiaoXiList();
				}
			}
		});

		xiaoxi_chakanggengduo_tv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, CorpShouYeChaKanGengDuoActivity.class);
				intent.putExtra("userid", iUserId);
				startActivity(intent);
			}
		});
		
		menus_ll = (LinearLayout) view.findViewById(R.id.menus_ll);
		View.OnClickListener onClickListener = new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				// First resets every tab to the default color; the loop after the switch then
				// highlights the clicked one.
				int count = menus_ll.getChildCount();
				for (int i = 0; i < count; i++) {
					View child = menus_ll.getChildAt(i);
					if (child instanceof TextView){
						((TextView)child).setTextColor(getResources().getColor(R.color.abc_text_black_color2));
					}
				} 
				
				// Every tab choice restarts paging from page 1.
				pullType = "down";
				
				int id = v.getId();
				
				switch (id) {
				case R.id.quanbu_tv:
					moduleType = 0;
					loadXiaoXiList();
					break;
					
				case R.id.jiaoliuhui_tv1:
					moduleType = 48;
					loadXiaoXiList();
					break;
					
				case R.id.shangtan_tv:
					moduleType = 29;
					loadXiaoXiList();
					break;
					
				case R.id.zixun_tv:
					moduleType = 47;
					loadXiaoXiList();
					break;
				
				case R.id.yantao_tv1:
					moduleType = 23;
					loadXiaoXiList();
					break;
				
				// If xiaoxi_chakanggengduo_tv1 is a child of menus_ll, the registration loop below
				// replaces its earlier listener with this one. This case then handles its clicks
				// and also recolors it.
				case R.id.xiaoxi_chakanggengduo_tv1:
					Intent intent = new Intent();
					intent.setClass(context, CorpShouYeChaKanGengDuoActivity.class);
					intent.putExtra("userid", iUserId);
					startActivity(intent);
					break;
					
				}
				
				for (int i = 0; i < count; i++) {
					View child = menus_ll.getChildAt(i);
					// Only the clicked view matches, and it received this listener only because it
					// is a TextView.
					if (child.getId() == id){
						((TextView)child).setTextColor(Color.parseColor("#316BFF"));
					}
				}
				
				
			}
		};
		
		int count = menus_ll.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = menus_ll.getChildAt(i);
			int id = child.getId();
			if (child instanceof TextView){
				// xiaoxi_tv is the one TextView in the row that is left without the tab listener.
				if (id != R.id.xiaoxi_tv){
					child.setOnClickListener(onClickListener);
				}
			}
		} 
		
		// Hidden after wiring, so its tab, module 29, cannot be picked from this screen.
		view.findViewById(R.id.shangtan_tv).setVisibility(View.GONE);
		return view;
	}

	private void loadExchangeMeetingList() {
		// Replaces the adapter list with the expert's meetings. A null result keeps the old list,
		// and the empty hint follows the adapter's count either way. The only caller is the login
		// handler's success branch.
		LoadMeetingListTask listTask = new LoadMeetingListTask(context, new LoadMeetingListTask.OnLoadFinishListener() {

			@Override
			public void onLoadFinish(ExchangeMeetingListBean bean) {
				if (bean != null) {
					List<ExchangeMeetingListBean.PageData> list = bean.getPageData();
					meetingAdapter.setList(list);
					meetingAdapter.notifyDataSetChanged();
				}
				if (meetingAdapter.getCount() <= 0) {
					no_meeting_reuslt_tv.setVisibility(View.VISIBLE);

				}else{
					no_meeting_reuslt_tv.setVisibility(View.GONE);
				}
			}
		});
		listTask.loadExchangeMeetingList(iUserId);
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Re-applies the all-tab highlight and the grey more-link color on every resume. It
		// changes colors only; moduleType and the list stay as they were.
		TextView quanbu_tv = (TextView) view.findViewById(R.id.quanbu_tv);
		quanbu_tv.setTextColor(Color.parseColor("#316BFF"));
		TextView gengduo_tv = (TextView) view.findViewById(R.id.xiaoxi_chakanggengduo_tv1);
		gengduo_tv.setTextColor(Color.parseColor("#555555"));
	}
	
	/**
	 * Requests the counts for the harvest, live and article tabs and attaches a BadgeView to each
	 * tab whose count is positive. A negative result code skips everything. All three strings are
	 * parsed before any badge is created, so one unparsable value is caught and no badge is drawn
	 * at all.
	 */
	private void getBadge() {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", iUserId + "");
		NetManager netManager = new NetManager(getActivity());
		netManager.get(TAG, url, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult res = new NetManager.JSONResult(
						response.body());
				int HarvestCount,LiveCount,ArticleCount, code = res.getResult();
				if (code >= 0) {
					try {
						JSONObject jsonObject = res.getJSONObject();
						HarvestCount=Integer.parseInt(jsonObject.getString("HarvestCount"));
						LiveCount=Integer.parseInt(jsonObject.getString("LiveCount"));
						ArticleCount=Integer.parseInt(jsonObject.getString("ArticleCount"));
						
						if (HarvestCount > 0) {
							BadgeView harvest_num = new BadgeView(getActivity(), tvHarvest);
							NotificationsManager.setViewBadge(HarvestCount,harvest_num);
						}
						if (LiveCount > 0){
							BadgeView live_num = new BadgeView(getActivity(), tvLive);
							NotificationsManager.setViewBadge(LiveCount,live_num);
						}
						if (ArticleCount > 0){
							BadgeView article_num = new BadgeView(getActivity(), tvArticle);
							NotificationsManager.setViewBadge(ArticleCount,article_num);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFinish() {
			}
		});
	}
	
	/**
	 * Gives the child whose id equals currResid the highlight color and resets every other
	 * TextView child.
	 */
	private void changeBtnsSelector(ViewGroup parent, int currResid) {
		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View v = parent.getChildAt(i);
			if (v instanceof TextView) {
				int id = v.getId();
				if (id == currResid) {
					((TextView) v).setTextColor(Color.parseColor("#0069BA"));
				} else {
					((TextView) v).setTextColor(Color.parseColor("#333333"));
				}
			}
		}
	}

	/**
	 * Loads one page of related messages for iUserId, filtered by moduleType. Trace: a tab tap
	 * gives "down" and page 1; the reply has items, so the list is replaced and page becomes 2. A
	 * pull-up then requests page 2, appends, and page becomes 3. An empty reply leaves page at 3
	 * and the list unchanged.
	 */
	private void loadXiaoXiList() {
		// Captured before pullType is reset, so the callback acts on this call's mode even if
		// another load starts meanwhile.
		final String loadType = pullType;
		pullType = "down";
		if (loadType.equals("down")) {
			page = 1;
		}
		ShouYeXiaoXiTask xiaoXiTask = new ShouYeXiaoXiTask(context,
				new ShouYeXiaoXiTask.OnLoadXiaoXiFinishListener() {

					@Override
					public void onLoadXiaoXiFinish(List<ShouYeXiaoXiBean> list) {

						if (loadType.equals("down")) {
							otherYuWoXiangguanXiaoxiAdapter.clear();
						}
						if (list != null && list.size() > 0) {
							otherYuWoXiangguanXiaoxiAdapter.addAll(list);
							otherYuWoXiangguanXiaoxiAdapter.notifyDataSetChanged();
							// page advances only when data arrives, so a page that came back empty
							// is requested again on the next pull-up.
							page++;
						} else {
							if (loadType.equals("down")) {
								otherYuWoXiangguanXiaoxiAdapter.clear();
							}
							otherYuWoXiangguanXiaoxiAdapter.notifyDataSetChanged();
						}

						// The hint depends on the adapter's total. An empty pull-up on a filled
						// list therefore keeps the hint hidden.
						if (otherYuWoXiangguanXiaoxiAdapter.getCount() <= 0) {
							noreuslt_tv2.setVisibility(View.VISIBLE);
						} else {
							noreuslt_tv2.setVisibility(View.GONE);
						}

					
						// Only pull-up loads take isLoading and the refresh indicator, so only
						// they release them.
						if (loadType.equals("up")) {
							isLoading = false;
							scroll_v.onRefreshComplete();
						}
					}
				});
			xiaoXiTask.loadXiaoXi(page,2,iUserId,moduleType);
		 
	}

	private void initEvent() {
		zixun_listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the consultation detail for the tapped row by its consult id.
				ZiXunListBean.PageData pageData = personalZixunAdapter.getItem(position);
				Intent intent = new Intent();
				intent.setClass(context, ZiXunDetailActivity.class);
				intent.putExtra("consultId", pageData.getConsultId());
				startActivity(intent);
			}

		});
		kecheng_listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Course detail receives both the course id and the teacher's user id taken from
				// the row, not iUserId.
				KechengListBean.PageData pageData = personalKechengAdapter.getItem(position);
				Intent intent = new Intent();
				intent.setClass(context, KechengxiangqingActivity.class);
				intent.putExtra("courseId", pageData.getCourseId());
				intent.putExtra("userid", pageData.getTeacherUserId());
				startActivity(intent);
			}
		});
		// 20dp converted once through Util.dp2Pixel; the scroll listener compares window
		// coordinates against it.
		final int dp = Util.dp2Pixel(context, 20);
		scroll_v.getRefreshableView().setOnScrollListener(new MyScrollView.OnScrollListener() {

			@Override
			public void onScroll(int scrollY) {
				int[] outLocation = new int[2];
				personal_username_tv.getLocationInWindow(outLocation);
				// Once the top of the name is within that distance of the window's top edge, the
				// header shows a copy of the name. Scrolling back down hides it again.
				if (outLocation[1] <= dp) {
					center_company_logo_iv.setVisibility(View.VISIBLE);
					center_company_logo_iv.setText(personal_username_tv.getText());
				} else {
					center_company_logo_iv.setVisibility(View.GONE);
				}
			}

		});
	}

	/**
	 * Starts LoadUserPhotoTask unless isLoading is set, cancelling the previous task object first.
	 * The flag decides whether the remote roster is refreshed before the local read.
	 */
	private void loadUserInfo(boolean canLoadRemoteUserRoster) {
		if (!isLoading) {
			isLoading = true;
			if (loadUserPhotoTask != null) {
				loadUserPhotoTask.cancel(true);
			}
			loadUserPhotoTask = new LoadUserPhotoTask(canLoadRemoteUserRoster);
			loadUserPhotoTask.executeOnExecutor(ThreadUtils.DUAL_MAIN_EXECUTOR);
		}
	}

	/**
	 * Refreshes and reads the profile user's record off the main thread, then starts every section
	 * load from onPostExecute.
	 */
	private class LoadUserPhotoTask extends AsyncTask<Void, Void, Void> {
		private boolean canLoadRemoteUserRoster;

		public LoadUserPhotoTask(boolean canLoadRemoteUserRoster) {
			this.canLoadRemoteUserRoster = canLoadRemoteUserRoster;
		}

		@Override
		protected Void doInBackground(Void... params) {
			XmppManager xm = XmppManager.getInstance();
			// The remote roster is fetched only with a connected, authenticated XMPP session and
			// when the caller allowed it. The local database read below happens in every case.
			if (xm.isConnected() && xm.isAuthenticated() && canLoadRemoteUserRoster) {
				LoadRosterUtil.loadUserInfo(iUserId);
			}

			IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
			// A null result is handled downstream: click handlers skip the name extras, and
			// onPostExecute falls back to the saved name.
			mUserInfoImpl = userProvider.getUserById(iUserId);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Released before the section loads start, so a pull-up can run once the user record
			// is in.
			isLoading = false;
			loadTearchdetail();
			loadZixunList(0);
			// The course list always starts with status 0 and isBuy "false".
			loadkechengList(0, "false");
			loadXiaoXiList();
			
			getBadge();

			// 无用户信息则显示本地保存的名字
			if (mUserInfoImpl == null) {
				// USER_REALNAME is written by loadTearchdetail, so this shows the name saved by an
				// earlier successful load. The teacher-detail result overwrites it if that load
				// returns data.
				personal_username_tv.setText(sharedPrefsUtils.getParam("USER_REALNAME", ""));
			}
		}
	}

	
	/**
	 * Requests consultations for zixunType, iUserId and the given status, and replaces the adapter
	 * list. A null result keeps the old rows. The more link is shown only while the adapter has
	 * rows.
	 */
	private void loadZixunList(int status) {
		LoadZixunListTask listTask = new LoadZixunListTask(context, new LoadZixunListTask.OnLoadFinishListener() {

			@Override
			public void onLoadFinish(ZiXunListBean ziXunBean) {
				if (ziXunBean != null) {
					List<ZiXunListBean.PageData> list = ziXunBean.getPageData();
					personalZixunAdapter.setList(list);
					personalZixunAdapter.notifyDataSetChanged();
				}
				if (personalZixunAdapter.getCount() <= 0) {
					noreuslt2_tv.setVisibility(View.VISIBLE);
					zixun_more_tv.setVisibility(View.GONE);

				}else{
					noreuslt2_tv.setVisibility(View.GONE);
					zixun_more_tv.setVisibility(View.VISIBLE);
				}
			}
		});
		listTask.loadZiXunList(zixunType, iUserId, status);
	}

	private void loadkechengList(int status,String isBuy) {
		BaseApplication app = BaseApplication.getInstance();
		GetCompanyInfo getCompanyInfo = app.getGetCompanyInfo();
		// Requires BaseApplication's company info to be present, since rootid is read from it
		// without a check.
		int rootid = getCompanyInfo.rootid;
		LoadKechengListTask listTask = new LoadKechengListTask(context, new LoadKechengListTask.OnLoadFinishListener() {

			@Override
			public void onLoadFinish(KechengListBean ziXunBean) {
				if (ziXunBean != null) {
					List<KechengListBean.PageData> list = ziXunBean.getPageData();
					personalKechengAdapter.setList(list);
					personalKechengAdapter.notifyDataSetChanged();
				}
				if (personalKechengAdapter.getCount() <= 0) {
					noreuslt_tv.setVisibility(View.VISIBLE);

				}else{
					noreuslt_tv.setVisibility(View.GONE);
				}
			}
		});
		// Set on the task before the load call so that the request uses it.
		listTask.isBuy = isBuy;
		listTask.loadkechengList(rootid, iUserId, status);
	}

	/**
	 * Reloads messages from page 1, because pullType is "down" everywhere outside the synchronous
	 * pull-up path, and reloads consultations with the current filter. Courses, meetings, badges
	 * and profile data are not refreshed.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			loadXiaoXiList();
			loadZixunList(zixunSelectStatus);
		}
	};
	
	private BroadcastReceiver userInfoReceiver;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Rebuilt on each onViewCreated and registered for three actions. Each matching broadcast
		// starts a fresh LoadUserPhotoTask unless isLoading is held.
		userInfoReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("com.mos.activity.fragment.personal.REFRESH_USERINFO")
						|| action.equals("com.mos.activity.fragment.personal.PERSONALFIRST_PAGE")
						|| action.equals("root_refresh_all_datas")) {
					// Fetches the remote roster by default when the sender omits the extra. This
					// path starts the task directly on DUAL_THREAD_EXECUTOR, behind the isLoading
					// guard.
					boolean canLoadRemoteUserRoster = intent.getBooleanExtra("canLoadRemoteUserRoster", true);
					if (!isLoading) {
						isLoading = true;
						loadUserPhotoTask = new LoadUserPhotoTask(canLoadRemoteUserRoster);
						loadUserPhotoTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
					}
				}
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.mos.activity.fragment.personal.REFRESH_USERINFO");
		mFilter.addAction("com.mos.activity.fragment.personal.PERSONALFIRST_PAGE");
		mFilter.addAction("root_refresh_all_datas");
		getActivity().registerReceiver(userInfoReceiver, mFilter);

		// Starts the login wait loop. 100 is the only message code posted, and it is the one
		// onDestroy removes.
		loadUserInfoHandler.sendEmptyMessage(100);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A dialog must not outlive its window. It is dismissed here and again in onDetach.
		if (trydialog != null) {
			trydialog.dismiss();
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		if (trydialog != null) {
			trydialog.dismiss();
		}
	}
	
	@Override
	public void onDestroy() {
		// After cancel, AsyncTask runs onCancelled instead of onPostExecute, so no section loads
		// start on a destroyed fragment.
		if (loadUserPhotoTask != null) {
			loadUserPhotoTask.cancel(true);
			loadUserPhotoTask = null;
		}
		if (loadUserInfoHandler != null) {
			// Stops the login polling loop from posting itself again.
			loadUserInfoHandler.removeMessages(100);
		}
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. Each call has its own catch, so one failure does not block the other or
		// super.onDestroy.
		try {
			if (refreshReceiver != null) {
				context.unregisterReceiver(refreshReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (userInfoReceiver != null) {
				context.unregisterReceiver(userInfoReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	DefaultCircleCornerDialog trydialog;

	// 等待登录完成后加载用户信息，最多重试100次
	private Handler loadUserInfoHandler = new Handler() {
		// Remaining retries. count is never reset, so a later message while login is still pending
		// goes straight to the timeout branch.
		private int count = 100;

		@Override
		public void dispatchMessage(Message msg) {
			BaseApplication app = BaseApplication.getInstance();
			if (app.isLoginFinished()) {
				loadUserInfo(true);
				loadExchangeMeetingList();
			} else {
				if (count <= 0) {
					loadUserInfo(false);
				} else {
					loadUserInfoHandler.sendEmptyMessageDelayed(100, 200);
					count--;
				}
			}
		}
	};

	private int iSelfUserId;

	/**
	 * Fee configs from the last teacher-detail load. The fee-standard button and faqizixun_tv read
	 * them.
	 */
	TearcherBean.CorConfig corConfig = null;
	TearcherBean.TeaConfig teaConfig = null;
	/**
	 * Plain-text fee summary built by loadTearchdetail and passed to
	 * ShowTeacherShoufeistandardActivity.
	 */
	private String shoufeiStandard;



	/**
	 * Loads the expert's detail for the company root and iUserId and fills the header, star row,
	 * field, introduction, avatar and gender icon. It then saves the name and role to preferences
	 * and builds the fee summary. The stars link, introduction, field and start-consultation views
	 * get their click listeners only here, so they do nothing until a non-null result arrives.
	 */
	private void loadTearchdetail() {
		BaseApplication app = BaseApplication.getInstance();
		GetCompanyInfo getCompanyInfo = app.getGetCompanyInfo();
		int rootid = getCompanyInfo.rootid;
		LoadTearchDetailTask listTask = new LoadTearchDetailTask(context, new LoadTearchDetailTask.OnLoadFinishListener() {

			@Override
			public void onLoadFinish(TearcherBean ziXunBean) {
				if (ziXunBean != null) {
					final TearcherBean.PageData pageData = ziXunBean.getTeacherInfo();
					// The real name wins; the user name is used when Util.isNullOrEmpty reports
					// the real name missing.
					personal_username_tv.setText(Util.isNullOrEmpty(pageData.getRealName()) ? pageData.getUserName() : pageData.getRealName());
					if (ziXunBean.getGrade() > 0) {
						pingji_ll.setVisibility(View.VISIBLE);
						// Sets one star icon per grade level on children 0 to grade-1. For
						// example, grade 3 fills the first three children and leaves the rest as
						// laid out.
						for (int i = 0; i < ziXunBean.getGrade(); i++) {
							((ImageView) pingji_ll.getChildAt(i)).setImageResource(R.drawable.xingji_icon);
						}
					}
					lingyu_tv.setText("专业领域:" + (Util.isNullOrEmpty(pageData.getField()) ? "无" : pageData.getField()));
					xingji_gengduo_tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("teacherUserId", iUserId);
							intent.putExtra("title", (Util.isNullOrEmpty(pageData.getRealName()) ? pageData.getUserName()
									: pageData.getRealName()) + "的星级");
							intent.setClass(getActivity(), XingjiActivity.class);
							startActivity(intent);
						}
					});

					introduction_tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("userid", iUserId);
							intent.putExtra("position", pageData.getPosition());
							intent.putExtra("introduction", pageData.getIntroduction());
							intent.setClass(getActivity(),
									JibenQingkuangYuLanActivity.class);
							startActivity(intent);
						}
					});

					lingyu_tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("userid", iUserId);
							intent.putExtra("position", pageData.getPosition());
							intent.putExtra("introduction", pageData.getIntroduction());
							intent.setClass(getActivity(),
									JibenQingkuangYuLanActivity.class);
							startActivity(intent);
						}
					});
					introduction_tv.setText("专家简介:"
							+ (Util.isNullOrEmpty(pageData.getIntroduction()) ? "无" : pageData
									.getIntroduction()));
					UserIvSet userIvSet = new UserIvSet(getActivity());
					userIvSet.setUserAvatarIv(iv_personal_avator,pageData.getSex(),pageData.getAvatar());
					
					// Sex 2 and sex 1 pick the two gender icons. Any other value leaves the
					// layout's icon in place.
					if (pageData.getSex() == 2) {
						xingbie_iv.setImageResource(R.drawable.nv_zixun_personale);
					} else if (pageData.getSex()==1) {
						xingbie_iv.setImageResource(R.drawable.zxnannv);
					}
					
					// Saved for the name fallback in LoadUserPhotoTask.onPostExecute. An empty
					// name never overwrites the stored value.
					if (!Util.isNullOrEmpty(pageData.getRealName())) {
						sharedPrefsUtils.saveParam("USER_REALNAME",pageData.getRealName());
					}else if(!Util.isNullOrEmpty(pageData.getUserName())){
						sharedPrefsUtils.saveParam("USER_REALNAME",pageData.getUserName());
					}
					if (!Util.isNullOrEmpty(pageData.getRoleName())) {
						sharedPrefsUtils.saveParam("USER_DUTY",pageData.getRoleName());
					}
					corConfig=ziXunBean.getConfig();
					teaConfig=ziXunBean.getTeacherConfig();
					
					//添加点击事件
					faqizixun_tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The flag is read at click time, so a later load that clears it takes
							// effect without rebinding.
							if(!flag_allow_faqiZixun){
								Toast.makeText(context, "专家未配置，不能发起咨询", Toast.LENGTH_SHORT).show();
							}else{
								Intent intent = new Intent();
								intent.setClass(context, ZiXunNewActivity.class);
								intent.putExtra("userid", iUserId);
								if(teaConfig!=null){
									intent.putExtra("isEnable", teaConfig.isEnable());
								}
								if (mUserInfoImpl != null) {
									intent.putExtra("username", mUserInfoImpl.getUserName());
								}
								startActivity(intent);
							}
						}
					});
					
					// 拼接收费标准说明，金额以分为单位
					if(corConfig != null && teaConfig != null){
						// Each of the four channels becomes one phrase. A null fee gives 未设置, 0
						// gives 免费, and a positive fee gives yuan per corConfig unit. Example:
						// slotMoney 1500 with getSlots 30 gives 15.0 yuan per 30 minutes before
						// Util.fromatNumber formats the amount.
						if(teaConfig.isEnable()){
							StringBuffer sb = new StringBuffer();
							sb.append("收费标准 ");
							 
							
							float m;
							int price;
							String tip = "";
							int baseWord ;
							String money ;
							 
								price = 
										teaConfig.getSlotMoney()==null?0:teaConfig.getSlotMoney();
								// Integer fen divided by 100 in float arithmetic; 250 becomes 2.5.
								m = price*1.0f/100;
								tip = "免费; ";
								// A null fee was mapped to 0 above, so this label replaces 免费 and
								// the m > 0 branch does not run.
								if(teaConfig.getSlotMoney()==null){
									tip = "未设置; ";
								}
								if(m > 0){
									money = Util.fromatNumber(m,2);
									int slotf = corConfig.getSlots();
									tip = money + "元/" + slotf+ "分钟; ";
								}
								
								String str = "实时互动咨询: " + tip;
								sb.append(str);
								
								baseWord = corConfig.getWords();
								
								// Here m holds fen and is divided by 100 only when formatting,
								// unlike the slot case, which divides first. Both give the same
								// yuan value.
								m = teaConfig.getWordMoney()==null?0:teaConfig.getWordMoney();
								tip = "免费; ";
								if(teaConfig.getWordMoney()==null){
									tip = "未设置; ";
								}
								if(m > 0){
									money = Util.fromatNumber(m*1.0f/100,2);
									tip = money + "元/" + baseWord+ "字; ";
								}
								 str = "文字留言咨询: " + tip;
								sb.append(str);
								
								baseWord = corConfig.getAudios();
								
								m = teaConfig.getAudioMoney()==null?0:teaConfig.getAudioMoney();
								tip = "免费; ";
								if(teaConfig.getAudioMoney()==null){
									tip = "未设置; ";
								}
								if(m > 0){
									money = Util.fromatNumber(m*1.0f/100,2);
									tip = money + "元/" + baseWord+ "分钟; ";
								}
								 str = "音频留言咨询: " + tip;
								sb.append(str);
								
								baseWord = corConfig.getVideos();
								m = teaConfig.getVideoMoney()==null?0:teaConfig.getVideoMoney();
								tip = "免费; ";
								if(teaConfig.getVideoMoney()==null){
									tip = "未设置; ";
								}
								if(m > 0){
									money = Util.fromatNumber(m*1.0f/100,2);
									// The last phrase has no trailing separator.
									tip = money + "元/" + baseWord+ "分钟";
								}
								str = "视频留言咨询: " + tip;
								sb.append(str);
								
							 
							setting_ll.setVisibility(View.GONE);
							str = sb.toString();
							shoufeiStandard = str;
							SpannableStringBuilder tip3_5builder = new SpannableStringBuilder(str);
							// The bold span runs from 0 to just past the first 准. In the 收费标准
							// prefix that character is at index 3, so the end is 4 and the whole
							// prefix is bold.
							tip3_5builder.setSpan(new StyleSpan(Typeface.BOLD),0,str.indexOf("准")+"准".length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
							teacher_setting_tv.setVisibility(View.GONE);
						}else{
							// With a disabled fee config, starting a consultation is blocked, and
							// the reason becomes both the setting text and the fee summary.
							StringBuffer sb = new StringBuffer();
							sb.append("专家未配置收费信息，暂时不能向她发起咨询");
							flag_allow_faqiZixun = false;
							faqizixun_tv.setTextColor(getResources().getColor(R.color.gray));
							teacher_setting_tv.setText(sb.toString());
							String str = sb.toString();
							shoufeiStandard = str;
						}
					}else {
						// Without both configs, all four channels read 未设置 and the start button is
						// blocked. The summary with its bold prefix goes into teacher_setting_tv.
						setting_ll.setVisibility(View.GONE);
						flag_allow_faqiZixun = false;
						faqizixun_tv.setTextColor(getResources().getColor(R.color.gray));
						String tip = "未设置; ";
						StringBuffer sb = new StringBuffer();
						sb.append("收费标准 ");
						String str = "实时互动咨询: " + tip;
						sb.append(str);
						str = "文字留言咨询: " + tip;
						sb.append(str);
						str = "音频留言咨询: " + tip;
						sb.append(str);
						str = "视频留言咨询: " + tip;
						sb.append(str);
						
						str = sb.toString();
						shoufeiStandard = str;
						SpannableStringBuilder tip3_5builder = new SpannableStringBuilder(str);
						tip3_5builder.setSpan(new StyleSpan(Typeface.BOLD),0,str.indexOf("准")+"准".length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						teacher_setting_tv.setText(tip3_5builder);
					}
				}
			}
		});
		listTask.loadTearcher(rootid, iUserId);

	}
	/**
	 * Callback type that a host can register through setOnViewShowListener; the fragment keeps it
	 * in onViewShowListener.
	 */
	public interface OnViewShowListener {
		void onViewShow(View view);
	}
	private OnViewShowListener onViewShowListener;

	public void setOnViewShowListener(OnViewShowListener onViewShowListener) {
		this.onViewShowListener = onViewShowListener;
	}
}
