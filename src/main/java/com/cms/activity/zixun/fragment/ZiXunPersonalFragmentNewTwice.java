/*
 * Shows one expert's profile page: header details, a fee summary, the expert's courses and
 * consultations, and a paged feed of related messages. In onViewCreated a Handler waits for the
 * app login and then runs LoadUserPhotoTask. That task's onPostExecute starts the teacher-detail,
 * consultation, course, feed and badge-count requests, and each one fills its own adapter or views
 * in a callback. The isLoading flag is shared by the user-info task and the pull-up feed load, so
 * while one runs the other is skipped. Two broadcast receivers rerun loads and are unregistered in
 * onDestroy.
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
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cms.activity.ChatActivity;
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
import com.cms.activity.tasks.LoadZhuanJiaTask;
import com.cms.activity.tasks.NotificationsManager;
import com.cms.activity.utils.jumptask.JumpCorpClubTask;
import com.cms.activity.zixun.JibenQingkuangYuLanActivity;
import com.cms.activity.zixun.KeChengListActivity;
import com.cms.activity.zixun.KechengxiangqingActivity;
import com.cms.activity.zixun.LoadKechengListTask;
import com.cms.activity.zixun.LoadTearchDetailTask;
import com.cms.activity.zixun.LoadZixunListTask;
import com.cms.activity.zixun.XingjiActivity;
import com.cms.activity.zixun.ZiXunActivity;
import com.cms.activity.zixun.ZiXunDetailActivity;
import com.cms.activity.zixun.ZiXunNewActivity;
import com.cms.activity.zixun.bean.KechengListBean;
import com.cms.activity.zixun.bean.TearcherBean;
import com.cms.activity.zixun.bean.ZiXunListBean;
import com.cms.apppersonal.PersonalConfig;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.UserIvSet;
import com.cms.base.widget.BadgeView;
import com.cms.base.widget.DefaultCircleCornerDialog;
import com.cms.base.widget.NoScrollListView;
import com.cms.base.widget.dialogfragment.DialogAlertDialog;
import com.cms.base.widget.dialogfragment.DialogAlertDialog.OnSubmitClickListener;
import com.cms.base.widget.pulltorefresh.MyScrollView;
import com.cms.base.widget.pulltorefresh.MyScrollView.OnScrollListener;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.cms.base.widget.pulltorefresh.PullToRefreshMyScrollView;
import com.cms.bean.ShouYeXiaoXiBean;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.ToWx;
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
 * 资讯 专家主页
 */
public class ZiXunPersonalFragmentNewTwice extends Fragment {
	public static final String BROADCAST_LOGIN_SUCCESS = "broadcast_login_success";
	
	private Context context;

	/**
	 * Id of the signed-in user, read from XmppManager in onCreate and sent as the USERID extra
	 * when a chat is opened.
	 */
	private int iSelfUserId;
	/**
	 * Id of the expert whose page this is; every request and most click extras are keyed on it,
	 * and onCreate restores it from the arguments.
	 */
	private int iUserId;
	/**
	 * Sent as the "state" extra to the course list screen; this class never assigns it, so it
	 * keeps its default 0.
	 */
	private int kechengStatus;
	protected ImageLoader imageLoader;
	private ImageView iv_personal_avator;
	/**
	 * Filled off the main thread by LoadUserPhotoTask.doInBackground and null until then, which is
	 * why every click handler checks it before reading the user name.
	 */
	private UserInfoImpl mUserInfoImpl; // 专家
	private TextView personal_username_tv, lingyu_tv;
	TextView center_company_logo_iv;
	private LoadUserPhotoTask loadUserPhotoTask;
	/**
	 * Set while LoadUserPhotoTask or a pull-up feed load is running; the user-info loaders and the
	 * pull-up handler both skip new work while it is true.
	 */
	private boolean isLoading = false;
	private SharedPreferencesUtils sharedPrefsUtils;
	
	private String shoufeiStandard;
	/**
	 * Starts true and is cleared by loadTearchdetail when the fee config is missing or disabled;
	 * the start-consultation button then shows a toast instead of opening the form.
	 */
	private boolean flag_allow_faqiZixun = true;

	View view;
	FrameLayout gerendongtai_fl, chengguozhanshi_fl, gongyijiangzuo_fl;
	PullToRefreshMyScrollView scroll_v;

	TextView teacher_setting_tv;

	LinearLayout menus_ll;

	LinearLayout setting_ll;
	
	LinearLayout pingji_ll;
	
	TextView introduction_tv;

	TextView faqizixun_tv;

	RadioButton zixun_wode_rb, zixun_bieren_rb;

	// 1待接收 2已接收 3已拒绝 4已完成
	LinearLayout zixunbtns_ll;

	LinearLayout tab_zixun_ll;

	NoScrollListView kecheng_listv, zixun_listv;

	// 课程
	PersonalNewKechengAdapter personalKechengAdapter;

	// 0全 1待接收 2已接收 3已拒绝 4已完成
	PersonalNewZixunAdapter personalZixunAdapter;

	// 0是所有,1是待接收,2是已接受,3是已拒绝,4是已结束;
	private int zixunSelectStatus;
	ImageView xingbie_iv;

	TextView mykecheng_tv;

	TextView zixun_more_tv, tvArticle, tvHarvest, tvLive, noreuslt_tv,
			noreuslt_tv2, kecheng_more_tv;

	private TextView xiaoxi_chakanggengduo_tv1;

	private ImageView left_arraw;
	
	TextView xingji_gengduo_tv;

	NoScrollListView xiaoxi_list_gv;

	CorpOtherYuWoXiangguanXiaoxiAdapter otherYuWoXiangguanXiaoxiAdapter;

	DefaultCircleCornerDialog trydialog;

	/**
	 * Filled from the teacher-detail response and forwarded to the fee-standard screen; both stay
	 * null until that response arrives.
	 */
	TearcherBean.CorConfig corConfig = null;
	TearcherBean.TeaConfig teaConfig = null;
	
	/**
	 * Only read by the chat button, where a matching expert role blocks chat for viewers who are
	 * not experts.
	 */
	private String roleName;
	
    private TextView shoufei_standard_tv;
    
    TextView noreuslt2_tv;
	/**
	 * The ids are stored in fields and in the argument bundle.
	 */
	public static ZiXunPersonalFragmentNewTwice newInstance(int userId) {
		// The field copy serves this instance immediately, and the bundle copy lets onCreate
		// restore the id after the fragment is recreated by the system.
		ZiXunPersonalFragmentNewTwice fragment = new ZiXunPersonalFragmentNewTwice();
		fragment.iUserId = userId;
		Bundle args = new Bundle();
		args.putInt("userId", userId);
		fragment.setArguments(args);
		return fragment;
	}

	public static ZiXunPersonalFragmentNewTwice newInstance(int userId, String roleName) {
		ZiXunPersonalFragmentNewTwice fragment = new ZiXunPersonalFragmentNewTwice();
		fragment.iUserId = userId;
		fragment.roleName = roleName;
		Bundle args = new Bundle();
		args.putInt("userId", userId);
		args.putString("roleName", roleName);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		imageLoader = ImageLoader.getInstance();
		// context was set in onAttach, which the fragment lifecycle runs before onCreate, so the
		// preferences helper receives the host activity.
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
		iSelfUserId = XmppManager.getInstance().getUserId();
		Bundle args = getArguments();
		if (args != null) {
			// The current field value is the default, so an argument bundle without the key leaves
			// the id set by newInstance untouched.
			iUserId = args.getInt("userId", iUserId);
			roleName = args.getString("roleName", roleName);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		context = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(
				R.layout.fragment_zixun_personal_new_twice, container,
				false);
		kecheng_listv = (NoScrollListView) view.findViewById(R.id.kecheng_listv);
		zixun_listv = (NoScrollListView) view.findViewById(R.id.zixun_listv);
		tvArticle = (TextView) view.findViewById(R.id.tvArticle);
		tvHarvest = (TextView) view.findViewById(R.id.tvHarvest);
		tvLive = (TextView) view.findViewById(R.id.tvLive);
		personalKechengAdapter = new PersonalNewKechengAdapter(context);
		kecheng_listv.setAdapter(personalKechengAdapter);
		
		personalZixunAdapter = new PersonalNewZixunAdapter(context);
		zixun_listv.setAdapter(personalZixunAdapter);
		zixun_more_tv = (TextView) view.findViewById(R.id.zixun_more_tv);

		// Opens the full consultation list with the status filter currently chosen in the button
		// row, so the list matches what this page shows.
		zixun_more_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ZiXunActivity.class);
				intent.putExtra("status", zixunSelectStatus);
				intent.putExtra("userId", iUserId);
				intent.putExtra("fast", -1);
				if (mUserInfoImpl != null) {
					intent.putExtra("title", "我咨询" + mUserInfoImpl.getUserName() + "的");
				}

				startActivity(intent);
			}
		});
		MainType mainType = MainType.getObj();
		tab_zixun_ll = (LinearLayout) view.findViewById(R.id.tab_zixun_ll);
		// The consultation tab is switched on only when the viewer is an expert; otherwise it
		// keeps whatever visibility the layout gives it.
		if (mainType.isZhuan_jia()) {
			tab_zixun_ll.setVisibility(View.VISIBLE);
		}

		zixunbtns_ll = (LinearLayout) view.findViewById(R.id.zixunbtns_ll);
		zixun_wode_rb = (RadioButton) view.findViewById(R.id.zixun_wode_rb);
		zixun_bieren_rb = (RadioButton) view.findViewById(R.id.zixun_bieren_rb);

		// 1=他人的 2=我的
		zixun_bieren_rb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Selects the "others" mode: the buttons are relabelled from the asker's side, the
				// start-consultation button is shown, and the list reloads under the current
				// status filter.
				zixunType = 1;
				zixun_bieren_rb.setTextColor(Color.parseColor("#626262"));
				zixun_bieren_rb.setBackgroundColor(Color.parseColor("#F7F7F7"));
				zixun_wode_rb.setBackgroundColor(Color.TRANSPARENT);
				zixun_wode_rb.setChecked(false);
				zixun_wode_rb.setTextColor(Color.parseColor("#999999"));
				
				((TextView)view.findViewById(R.id.daijieshou_tv)).setText("等待接受的");
				((TextView)view.findViewById(R.id.yijieshou_tv)).setText("已经接受的");
				((TextView)view.findViewById(R.id.yijujue_tv)).setText("已被拒绝的");
				faqizixun_tv.setVisibility(View.VISIBLE);
				// The adapter gets the new type before the reload so rows it draws later use the
				// same mode as the request.
				personalZixunAdapter.zixunType = zixunType;
				loadZixunList(zixunSelectStatus);
			}
		});
		zixun_wode_rb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Selects the "mine" mode with receiver-side labels and hides the fee-setting row,
				// then reloads with the same status filter.
				zixunType = 2;
				zixun_bieren_rb.setBackgroundColor(Color.TRANSPARENT);
				zixun_bieren_rb.setChecked(false);
				zixun_bieren_rb.setTextColor(Color.parseColor("#999999"));

				zixun_wode_rb.setTextColor(Color.parseColor("#626262"));
				zixun_wode_rb.setBackgroundColor(Color.parseColor("#F7F7F7"));
				personalZixunAdapter.zixunType = zixunType;
				((TextView)view.findViewById(R.id.daijieshou_tv)).setText("待我接受的");
				((TextView)view.findViewById(R.id.yijieshou_tv)).setText("我已接受的");
				((TextView)view.findViewById(R.id.yijujue_tv)).setText("我已拒绝的");
				setting_ll.setVisibility(View.GONE); 
				loadZixunList(zixunSelectStatus);
			}
		});

		// Maps each status button to the codes listed on the fields above; the request gets the
		// status as an argument, and the field then keeps the choice for later reloads by the type
		// buttons, the refresh broadcast and the more link.
		View.OnClickListener zixunBtnsOnClickListener = new OnClickListener() {
			public void onClick(View v) {
				int id = v.getId();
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
				// Runs after every click, so even an id with no matching branch is highlighted,
				// and the others go back to the default colour.
				changeBtnsSelector(zixunbtns_ll, id);
			}
		};

		// Only TextView children get the listener, so other kinds of views inside the row are
		// never clickable here.
		int childCount = zixunbtns_ll.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View v = zixunbtns_ll.getChildAt(i);
			if (v instanceof TextView) {
				v.setOnClickListener(zixunBtnsOnClickListener);
			}
		}
		
		shoufei_standard_tv = (TextView) view.findViewById(R.id.shoufei_standard_tv);
		shoufei_standard_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				// shoufeiStandard and both configs stay null until loadTearchdetail has finished,
				// so an early tap opens the fee screen with no data.
				intent.putExtra("Standard",ZiXunPersonalFragmentNewTwice.this.shoufeiStandard);
				intent.putExtra("corConfig",corConfig);
				intent.putExtra("teaConfig",teaConfig);
				intent.setClass(context, ShowTeacherShoufeistandardActivity.class);
				startActivity(intent);
			}
		});

		kecheng_more_tv = (TextView) view.findViewById(R.id.kecheng_more_tv);
		kecheng_more_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), KeChengListActivity.class);
				intent.putExtra("userId", iUserId);
				if (mUserInfoImpl != null) {
					intent.putExtra("title", mUserInfoImpl.getUserName() + "的"
							+ "课程列表");
				}
				intent.putExtra("state", kechengStatus);
				startActivity(intent);
			}
		});

		gerendongtai_fl = (FrameLayout) view.findViewById(R.id.gerendongtai_fl);
		gerendongtai_fl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), MySpaceActivity.class);
				if (mUserInfoImpl != null) {
					intent.putExtra("title", mUserInfoImpl.getUserName()
							+ "的专家动态");
				}
				intent.putExtra("userid", iUserId);
				startActivity(intent);
			}
		});
		
		introduction_tv = (TextView) view.findViewById(R.id.introduction_tv);

		scroll_v = (PullToRefreshMyScrollView) view.findViewById(R.id.scroll_v);
		// Only pulling up from the bottom refreshes; it loads the next feed page, and
		// onPullDownToRefresh below does nothing.
		scroll_v.setMode(Mode.PULL_FROM_END);
		
		gongyijiangzuo_fl = (FrameLayout) view.findViewById(R.id.gongyijiangzuo_fl);
		gongyijiangzuo_fl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowWebViewActivity.getInstance(context, 134, iUserId);
			}
		});
		faqizixun_tv = (TextView) view.findViewById(R.id.faqizixun_tv);
		chengguozhanshi_fl = (FrameLayout) view.findViewById(R.id.chengguozhanshi_fl);
		chengguozhanshi_fl.setOnClickListener(new OnClickListener() {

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
		

		center_company_logo_iv = (TextView) view
				.findViewById(R.id.center_company_logo_iv);
		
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
		
		pingji_ll =  (LinearLayout) view.findViewById(R.id.pingji_ll);
		xingji_gengduo_tv = (TextView) view.findViewById(R.id.xingji_gengduo_tv);
		
		noreuslt_tv = (TextView) view.findViewById(R.id.noreuslt_tv);
		noreuslt2_tv = (TextView) view.findViewById(R.id.noreuslt2_tv);
		xiaoxi_chakanggengduo_tv1 = (TextView) view
				.findViewById(R.id.xiaoxi_chakanggengduo_tv1);
		xiaoxi_list_gv = (NoScrollListView) view
				.findViewById(R.id.xiaoxi_list_gv);
		otherYuWoXiangguanXiaoxiAdapter = new CorpOtherYuWoXiangguanXiaoxiAdapter(
				context);
		xiaoxi_list_gv.setAdapter(otherYuWoXiangguanXiaoxiAdapter);
		noreuslt_tv2 = (TextView) view.findViewById(R.id.noreuslt_tv2);
		
		TextView jiaoliuhui_tv = (TextView) view.findViewById(R.id.jiaoliuhui_tv);
		jiaoliuhui_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The personal version and the WeiLing main type open the in-app meeting list;
				// every other build goes to the "clubmeeting" target through ToWx.
				if (PersonalConfig.getInstance().isPersonalVersion() || MainType.getObj().isWeiLing()){
					Intent intent = new Intent();
					intent.putExtra("userId", iUserId);
					if (mUserInfoImpl != null) {
						intent.putExtra("MOS_PARAMS_USER_NAME", mUserInfoImpl.getUserName());
					}
					intent.setClass(context, JiaoLiuHuiListActivity.class);
					startActivity(intent);
				}else{
					ToWx toWx = ToWx.getInstance(getActivity());
					toWx.go("clubmeeting", null, null);
				}
			}
		});
		
		TextView chat_tv = (TextView) view.findViewById(R.id.chat_tv);
		chat_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				XmppManager xmppManager = XmppManager.getInstance();
				int deviceId = xmppManager.getUserId();
				// Viewers who are not experts may not chat with a profile whose role is "智库专家";
				// for other roles the target is checked remotely below.
				if (!TextUtils.isEmpty(roleName) && roleName.equals("智库专家")  && !mainType.isZhuan_jia()){
					Toast.makeText(getActivity(), "不能向专家聊天，请使用咨询模块", Toast.LENGTH_SHORT).show();
					return ;
				}
				// When the viewer is an expert, this handler starts no chat and shows no message.
				if(!mainType.isZhuan_jia()){
					LoadZhuanJiaTask task = new LoadZhuanJiaTask(getActivity(), new LoadZhuanJiaTask.OnCheckUserIsZhuanJiaListener() {
						@Override
						public void onLoadFinish(boolean canAcceptConsultation) {
							// A target who can accept consultations must be reached through the
							// consultation flow, so only a notice dialog is shown; otherwise the
							// chat screen opens with both user ids.
							if (canAcceptConsultation) {
								DialogAlertDialog dialogtips = DialogAlertDialog
										.getInstance("提示信息", "您不能直接向智库专家发起聊天，如需联系请使用咨询功能。", new OnSubmitClickListener() {
											@Override
											public void onSubmitClick() {

											}
										});
								dialogtips.show(((BaseFragmentActivity) getActivity()).getSupportFragmentManager(),
													"dialog");
							} else {
								Intent intent = new Intent(getActivity(), ChatActivity.class);
								intent.putExtra("RECEIVER_USERID", iUserId);
								intent.putExtra("USERID", iSelfUserId);
								startActivity(intent);
							}
						}
					});
					task.loadData(iUserId);
				 }
			}
		});

		TextView yantao_tv = (TextView) view.findViewById(R.id.yantao_tv);
		yantao_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, SubjectListActivity.class);
				intent.putExtra("userId", iUserId);
				if (mUserInfoImpl != null) {
					intent.putExtra("MOS_PARAMS_USER_NAME",
							mUserInfoImpl.getUserName());
				}
				intent.putExtra("moduleid", 23);
				startActivity(intent);
			}
		});

		TextView jinrushimen_tv = (TextView) view
				.findViewById(R.id.jinrushimen_tv);
		jinrushimen_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// Registered on the host activity and unregistered in onDestroy; each broadcast with this
		// action reloads the feed and the consultation list.
		IntentFilter filter = new IntentFilter(MOS_ACTION_refresh_shouye);
		getActivity().registerReceiver(refreshReceiver, filter);
		
		// initEvent uses the list views, the scroll view and the name views, so it has to run
		// after all of them are found above.
		initEvent();
		
		view.findViewById(R.id.toplll).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the full-screen image viewer at position 0 with the avatar URL as its only
				// entry, and only once the user record has been loaded with an avatar.
				if(mUserInfoImpl != null && mUserInfoImpl.getAvatar() != null){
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
		
		left_arraw.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		xiaoxi_list_gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ShouYeXiaoXiBean bean = otherYuWoXiangguanXiaoxiAdapter .getItem(position);
				// Clearing the new-message mark and notifying the adapter removes the row's unread
				// state at once, before the jump.
				bean.setNewMsg(0);
				otherYuWoXiangguanXiaoxiAdapter.notifyDataSetChanged();
				int moduleId = bean.getModuleId();
				// The module id picks the target: 23 and 29 go through JumpCorpClubTask on the
				// thread pool, 48 and 69 open a meeting, 47 opens the consultation detail, and any
				// other id does nothing.
				switch (moduleId) {
				case 23: {
					JumpCorpClubTask jtask = new JumpCorpClubTask(getActivity(), moduleId, bean.getDataId());
					jtask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
					break;
				}
				case 48:
				case 69: {// 交流会
					if(PersonalConfig.getInstance().isPersonalVersion() || MainType.getObj().isWeiLing()){
						Intent intent = new Intent();
						intent.putExtra(HuiListFragment.ASK_USERID_KEY, iUserId);
						intent.putExtra("meetingid", (long) bean.getDataId());
						intent.setClass(getActivity(), JiaoLiuHuiLivingDetailActivity.class);
						startActivity(intent);
					}else{
						ToWx toWx = ToWx.getInstance(getActivity());
						StringBuffer params = new StringBuffer();
						// The meeting id is added only when positive, so an item with id 0 opens
						// the general meeting page with an empty parameter string.
						if(bean.getDataId() > 0) {
							params.append("&clubmeetingid=").append((long) bean.getDataId());
						}
						toWx.go("clubmeeting", null, params.toString());
					}
					break;
				}
				case 47: {// 咨询
					Intent intent = new Intent();
					intent.setClass(context, ZiXunDetailActivity.class);
					intent.putExtra("consultId", bean.getDataId());
					startActivity(intent);
					break;
				}
				case 29: {// 商谈
					JumpCorpClubTask jtask = new JumpCorpClubTask(getActivity(), moduleId, bean.getDataId());
					jtask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
					break;
				}
				default:
					break;
				}
			}
		});

		scroll_v.setOnRefreshListener(new OnRefreshListener2<MyScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<MyScrollView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<MyScrollView> refreshView) {
				// Pull-up sets pullType before the load because loadXiaoXiList reads it once and
				// resets it; the "up" callback later clears isLoading and ends the refresh.
				if (!isLoading) {
					pullType = "up";
					isLoading = true;
					loadXiaoXiList();
				} else {
					// Another load already holds isLoading, so the spinner is closed at once
					// instead of waiting for a callback that will not come.
					scroll_v.onRefreshComplete();
				}
			}
		});
		
		xiaoxi_chakanggengduo_tv1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context,
						CorpShouYeChaKanGengDuoActivity.class);
				intent.putExtra("userid", iUserId);
				startActivity(intent);
			}
		});
		
		menus_ll = (LinearLayout) view.findViewById(R.id.menus_ll);
		
		// Feed filter handler: it greys every tab, forces a reload from page 1, sets moduleType
		// for the chosen tab, then colours the clicked id blue.
		OnClickListener onClickListener = new OnClickListener() {
			public void onClick(View v) {
				int count = menus_ll.getChildCount();
				for (int i = 0; i < count; i++) {
					View child = menus_ll.getChildAt(i);
					if (child instanceof TextView) {
						((TextView)child).setTextColor(getResources().getColor(R.color.abc_text_black_color2));
					}
				}
				// Both resets are needed: pullType "down" makes the callback clear the old rows,
				// and page 1 restarts paging for the new filter.
				pullType = "down";
				page = 1;
				int id = v.getId();
				switch (id) {
				case R.id.quanbu_tv:
					moduleType = 0;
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
				case R.id.zixun_tv:
					moduleType = 47;
					loadXiaoXiList();
					break;
				case R.id.xiaoxi_chakanggengduo_tv1:{
					Intent intent = new Intent();
					intent.setClass(context,CorpShouYeChaKanGengDuoActivity.class);
					intent.putExtra("userid", iUserId);
					startActivity(intent);
					break;
				}
				default:
					break;
				}
				
				for (int i = 0; i < count; i++) {
					View child = menus_ll.getChildAt(i);
					if(child.getId() == id){
						((TextView)child).setTextColor(Color.parseColor("#316BFF"));
					}
				}
			}
		};

		int count = menus_ll.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = menus_ll.getChildAt(i);
			int id = child.getId();
			// The xiaoxi_tv label is skipped, so it never gets the filter behaviour.
			if (child instanceof TextView && id != R.id.xiaoxi_tv) {
				child.setOnClickListener(onClickListener);
			}
		}
		// The negotiation tab is hidden, so only the all, seminar, meeting and consultation
		// filters can be chosen.
		view.findViewById(R.id.shangtan_tv).setVisibility(View.GONE);
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume recolours the "all" tab as selected and the more link grey, overriding the
		// colour set by the last tab click.
		TextView quanbu_tv = (TextView) view.findViewById(R.id.quanbu_tv);
		quanbu_tv.setTextColor(Color.parseColor("#316BFF"));
		TextView gengduo_tv = (TextView) view.findViewById(R.id.xiaoxi_chakanggengduo_tv1);
		gengduo_tv.setTextColor(Color.parseColor("#555555"));
	}

	/**
	 * Path for the per-user counts behind the badges; TAG is passed to NetManager as the request
	 * tag.
	 */
	private String url = "/api/ke/GetListCount";
	String TAG = "GetListCount";
	/**
	 * Fetches harvest, live and article counts for iUserId and adds a badge on the matching text
	 * view for each count above zero.
	 */
	private void getBadge() {
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("userId", "" + iUserId);
		NetManager netManager = new NetManager(getActivity());
		netManager.get(TAG, url, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				int code = res.getResult();
				// A negative result code is ignored; a missing field or a non-numeric value throws
				// inside the try and is only printed, so no badges appear.
				if (code >= 0) {
					try {
						JSONObject jsonObject = res.getJSONObject();
						
						int HarvestCount = Integer.parseInt(jsonObject.getString("HarvestCount"));
						int LiveCount = Integer.parseInt(jsonObject.getString("LiveCount"));
						int ArticleCount = Integer.parseInt(jsonObject.getString("ArticleCount"));
						
						if(HarvestCount > 0) {
							BadgeView badgeView = new BadgeView(getActivity(), tvHarvest);
							NotificationsManager.setViewBadge(HarvestCount, badgeView);
						}
						if(LiveCount > 0) {
							BadgeView badgeView = new BadgeView(getActivity(), tvLive);
							NotificationsManager.setViewBadge(LiveCount, badgeView);
						}
						if(ArticleCount > 0) {
							BadgeView badgeView = new BadgeView(getActivity(), tvArticle);
							NotificationsManager.setViewBadge(ArticleCount, badgeView);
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
	 * Colours the child whose id equals currResid blue and every other TextView child dark grey;
	 * children of other types are left as they are.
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
	 * Feed filter sent to the server: 0 for all, otherwise the module id of the selected tab.
	 */
	private int moduleType;
	/**
	 * Next feed page to request, 1-based; it grows only after a page comes back with items.
	 */
	int page = 1;
	/**
	 * "down" means refresh from page 1 and replace the rows; "up" means append the next page.
	 */
	private String pullType = "down";

	/**
	 * Loads one page of 10 feed items for iUserId and moduleType, then fills the adapter and the
	 * empty-state text.
	 */
	private void loadXiaoXiList() {
		final String loadType = pullType;
		// pullType is copied and reset right away, so any later call that does not set it again
		// counts as a refresh.
		pullType = "down";
		if (loadType.equals("down")) {
			page = 1;
		}
		ShouYeXiaoXiTask xiaoXiTask = new ShouYeXiaoXiTask(context,
				new ShouYeXiaoXiTask.OnLoadXiaoXiFinishListener() {

					@Override
					public void onLoadXiaoXiFinish(
							List<ShouYeXiaoXiBean> list) {
						// Refresh clears the rows only when the reply arrives, so the old rows
						// stay visible while the request runs.
						if (loadType.equals("down")) {
							otherYuWoXiangguanXiaoxiAdapter.clear();
						}
						if (list != null && list.size() > 0) {
							otherYuWoXiangguanXiaoxiAdapter.addAll(list);
							otherYuWoXiangguanXiaoxiAdapter
									.notifyDataSetChanged();
							// Example: after the first page returns 10 items page becomes 2, so
							// the next pull-up asks for page 2; an empty page leaves page
							// unchanged and the next pull asks for it again.
							page++;
						} else {
							if (loadType.equals("down")) {
								otherYuWoXiangguanXiaoxiAdapter.clear();
							}
							otherYuWoXiangguanXiaoxiAdapter
									.notifyDataSetChanged();
						}

						// The empty text follows the adapter's total count, so an empty appended
						// page does not show it while earlier rows are present.
						if (otherYuWoXiangguanXiaoxiAdapter.getCount() <= 0) {
							noreuslt_tv2.setVisibility(View.VISIBLE);
						} else {
							noreuslt_tv2.setVisibility(View.GONE);
						}
						// Only pull-up loads hold isLoading, so only they release it and close the
						// pull-to-refresh spinner.
						if (loadType.equals("up")) {
							isLoading = false;
							scroll_v.onRefreshComplete();
						}
					}
				});
		xiaoXiTask.loadXiaoXi(page, 10, iUserId, moduleType);
	}

	/**
	 * Sets item clicks for the consultation and course lists, and the scroll listener that shows
	 * the name in the top bar.
	 */
	private void initEvent() {
		zixun_listv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ZiXunListBean.PageData pageData = personalZixunAdapter
						.getItem(position);
				Intent intent = new Intent();
				intent.setClass(context, ZiXunDetailActivity.class);
				intent.putExtra("consultId", pageData.getConsultId());
				startActivity(intent);
			}
		});

		kecheng_listv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				KechengListBean.PageData pageData = personalKechengAdapter.getItem(position);
				Intent intent = new Intent();
				intent.setClass(context, KechengxiangqingActivity.class);
				intent.putExtra("courseId", pageData.getCourseId());
				intent.putExtra("userid", pageData.getTeacherUserId());
				startActivity(intent);
			}
		});
		
		// Threshold of 20dp converted to pixels and compared with the name's y position in the
		// window.
		int dp = Util.dp2Pixel(context, 20);
		// 头像滚动
		scroll_v.getRefreshableView().setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(int scrollY) {
				int[] outLocation = new int[2];
				personal_username_tv.getLocationInWindow(outLocation);
				// Once the name label has scrolled to within 20dp of the window top, the top bar
				// shows the same text; below that it is hidden.
				if(outLocation[1] <= dp){
					center_company_logo_iv.setVisibility(View.VISIBLE);
					center_company_logo_iv.setText(personal_username_tv.getText());
				}else{
					center_company_logo_iv.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Polls for the end of app login; dispatchMessage is overridden, so each message is handled
	 * here whatever its code.
	 */
	private Handler loadUserInfoHandler = new Handler() {
		private int count = 100;

		@Override
		public void dispatchMessage(Message msg) {
			BaseApplication app = BaseApplication.getInstance();
			if (app.isLoginFinished()) {
				loadUserInfo(true);
			} else {
				// With count at 100 and a 200 ms delay, about 20 seconds of retries pass before
				// the data loads anyway without a remote roster fetch.
				if (count <= 0) {
					loadUserInfo(false);
				} else {
					loadUserInfoHandler.sendEmptyMessageDelayed(100, 200);
					count--;
				}
			}
		}
	}; 
	
	/**
	 * Runs LoadUserPhotoTask unless isLoading is already set; any earlier task is cancelled first
	 * so only the newest one updates the page.
	 */
	private void loadUserInfo(boolean canLoadRemoteUserRoster) {
		if (!isLoading) {
			isLoading = true;

			if (loadUserPhotoTask != null) {
				loadUserPhotoTask.cancel(true);
			}
			loadUserPhotoTask = new LoadUserPhotoTask(
					canLoadRemoteUserRoster);
			loadUserPhotoTask
					.executeOnExecutor(ThreadUtils.DUAL_MAIN_EXECUTOR);
		}
	}

	/**
	 * Background half reads the user record; the UI half starts every other request on the page.
	 */
	private class LoadUserPhotoTask extends AsyncTask<Void, Void, Void> {
		private boolean canLoadRemoteUserRoster;

		public LoadUserPhotoTask(boolean canLoadRemoteUserRoster) {
			this.canLoadRemoteUserRoster = canLoadRemoteUserRoster;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// isLoading is cleared before loadXiaoXiList runs, because that load reads pullType
			// and not isLoading, and a later pull-up needs the flag free.
			isLoading = false;
			loadTearchdetail();
			loadZixunList(0);
			loadkechengList(0,"false");
			loadXiaoXiList();
			getBadge();
			// With no local user record the header falls back to the name saved in preferences by
			// an earlier teacher-detail load.
			if (mUserInfoImpl == null) {
				personal_username_tv.setText(sharedPrefsUtils.getParam("USER_REALNAME", ""));
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			XmppManager xm = XmppManager.getInstance();
			// The remote roster is fetched only over an authenticated XMPP connection and when the
			// caller allows it; the local database is read in every case.
			if (xm.isConnected() && xm.isAuthenticated() && canLoadRemoteUserRoster) {
				LoadRosterUtil.loadUserInfo(iUserId);
			}

			IUserProvider userProvider = DBHelper.getInstance().getProvider(
					IUserProvider.class);
			mUserInfoImpl = userProvider.getUserById(iUserId);
			return null;
		}
	}
	
	/**
	 * Requests consultations for iUserId in the current zixunType mode and the given status, then
	 * shows the list or the empty state.
	 */
	private void loadZixunList(int status) {

		LoadZixunListTask listTask = new LoadZixunListTask(context,
				new LoadZixunListTask.OnLoadFinishListener() {

					@Override
					public void onLoadFinish(ZiXunListBean ziXunBean) {
						// A null response keeps the previous rows, and the empty check below then
						// runs on those rows.
						if (ziXunBean != null) {
							List<ZiXunListBean.PageData> list = ziXunBean.getPageData();
							personalZixunAdapter.setList(list);
							personalZixunAdapter.notifyDataSetChanged();
						}
						if (personalZixunAdapter.getCount() <= 0) {
							noreuslt2_tv.setVisibility(View.VISIBLE);
							zixun_more_tv.setVisibility(View.GONE);
						} else {
							noreuslt2_tv.setVisibility(View.GONE);
							zixun_more_tv.setVisibility(View.VISIBLE);
						}
					}
				});

		// zixunType is read when the request is built, so a type switch needs a new call, which
		// both radio buttons make.
		listTask.loadZiXunList(zixunType, iUserId, status);
	}
	
	 /**
	  * Course requests are scoped by the company root id taken from the application's company
	  * info.
	  */
	 private void loadkechengList(int status, String isBuy) {
		BaseApplication app = BaseApplication.getInstance();
		GetCompanyInfo getCompanyInfo = app.getGetCompanyInfo();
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
				} else {
					noreuslt_tv.setVisibility(View.GONE);
				}
			}
		});
		// isBuy is a string flag set on the task before the request starts; this page always
		// passes "false".
		listTask.isBuy = isBuy;
		listTask.loadkechengList(rootid, iUserId, status);
	}

	/**
	 * Consultation direction: 1 for consultations made to others, 2 for the viewer's own; it
	 * starts at 1 and both radio buttons set it before reloading.
	 */
	int zixunType = 1;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Refresh actions rerun the user-info load unless one is already running; the extra can
		// turn off the remote roster fetch, and it defaults to true.
		userInfoReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("com.mos.activity.fragment.personal.REFRESH_USERINFO")
						|| action.equals("com.mos.activity.fragment.personal.PERSONALFIRST_PAGE")
						|| action.equals("root_refresh_all_datas")) {
					boolean canLoadRemoteUserRoster = intent.getBooleanExtra("canLoadRemoteUserRoster", true);
					if (!isLoading) {
						isLoading = true;
						loadUserPhotoTask = new LoadUserPhotoTask(canLoadRemoteUserRoster);
						// Registered here and unregistered in onDestroy; it uses a different
						// executor from loadUserInfo, but the same isLoading guard.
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

		// Starts the login poll; the first message is handled right away.
		loadUserInfoHandler.sendEmptyMessage(100);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The dialog is dismissed both here and in onDetach so it is not left showing once the
		// view or the host goes away.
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
		// Cancelling the task and removing pending poll messages stops late callbacks from loading
		// data after the fragment is destroyed.
		if (loadUserPhotoTask != null) {
			loadUserPhotoTask.cancel(true);
			loadUserPhotoTask = null;
		}
		if(loadUserInfoHandler != null) loadUserInfoHandler.removeMessages(100);
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so each call has its own try to let the other still run.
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

	/**
	 * Keeps the current consultation status filter and reloads the feed; the feed reload clears
	 * the rows and starts from page 1, because pullType is "down" here.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadXiaoXiList();
			loadZixunList(zixunSelectStatus);
		}
	};
	
	private BroadcastReceiver userInfoReceiver;

	public static final String MOS_ACTION_refresh_shouye = "mos.action.MOS_ACTION_refresh_shouye";
	/** 加载专家详情 */
	private void loadTearchdetail() {
		// Fetches the teacher detail and fills the header, the star row, the start-consultation
		// button and the fee summary that the fee screen reuses.
		BaseApplication app = BaseApplication.getInstance();
		GetCompanyInfo getCompanyInfo = app.getGetCompanyInfo();
		int rootid = getCompanyInfo.rootid;

		LoadTearchDetailTask listTask = new LoadTearchDetailTask(context,
				new LoadTearchDetailTask.OnLoadFinishListener() {

					@Override
					public void onLoadFinish(TearcherBean ziXunBean) {
						if (ziXunBean != null) {
							final TearcherBean.PageData pageData = ziXunBean.getTeacherInfo();

							// The real name is shown when present; otherwise the account user name
							// is used.
							personal_username_tv.setText(Util.isNullOrEmpty(pageData.getRealName()) ? pageData.getUserName(): pageData.getRealName() );
							
							if(ziXunBean.getGrade() > 0){
								pingji_ll.setVisibility(View.VISIBLE);
								// One star icon per grade point is set on the first children of
								// pingji_ll, so the layout must hold at least as many ImageViews
								// as the highest grade.
								for(int i=0;i<ziXunBean.getGrade();i++){
									((ImageView)pingji_ll.getChildAt(i)).setImageResource(R.drawable.xingji_icon);
								}
							}
							lingyu_tv.setText("专业领域:" + (Util.isNullOrEmpty(pageData.getField())?"无":pageData.getField()));
							
							
							xingji_gengduo_tv.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.putExtra("teacherUserId", iUserId);
									intent.putExtra("title", (Util.isNullOrEmpty(pageData.getRealName()) ? pageData.getUserName(): pageData.getRealName()) + "的星级");
									intent.setClass(getActivity(), XingjiActivity.class);
									startActivity(intent);
								}
							});
							
							// The field and introduction rows share one listener that opens the
							// basic-info preview with position and introduction from this
							// response.
							OnClickListener onClickListener = new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.putExtra("userid", iUserId);
									intent.putExtra("position", pageData.getPosition());
									intent.putExtra("introduction", pageData.getIntroduction());
									intent.setClass(getActivity(), JibenQingkuangYuLanActivity.class);
									startActivity(intent);
								}
							};
							
							introduction_tv.setOnClickListener(onClickListener);
							lingyu_tv.setOnClickListener(onClickListener);
							
							introduction_tv.setText("专家简介:" + (Util.isNullOrEmpty(pageData.getIntroduction())?"无":pageData.getIntroduction()));
							
							UserIvSet userIvSet = new UserIvSet(getActivity());
							userIvSet.setUserAvatarIv(iv_personal_avator, pageData.getSex(), pageData.getAvatar());
							// 2 and 1 set their own icons; any other sex value leaves the layout's
							// default icon.
							if (pageData.getSex() == 2){
								xingbie_iv.setImageResource(R.drawable.nv_zixun_personale);
							} else if (pageData.getSex() == 1){
								xingbie_iv.setImageResource(R.drawable.zxnannv);
							}
							// Stores the name that the header falls back to next time the local
							// user record is missing.
							if (!Util.isNullOrEmpty(pageData.getRealName())) {
								sharedPrefsUtils.saveParam(
										"USER_REALNAME",
										pageData.getRealName());
							} else if (!Util.isNullOrEmpty(pageData.getUserName())) {
								sharedPrefsUtils.saveParam(
										"USER_REALNAME",
										pageData.getUserName());
							}
							if (!Util.isNullOrEmpty(pageData.getRoleName())) {
								sharedPrefsUtils.saveParam(
										"USER_DUTY",
										pageData.getRoleName());
							}
							corConfig = ziXunBean.getConfig();
							teaConfig = ziXunBean.getTeacherConfig();
							
							faqizixun_tv.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// The flag is read at click time, so the config branches below
									// decide the result even though the listener is set first.
									if(flag_allow_faqiZixun==false){
										Toast.makeText(context, "专家未配置，不能发起咨询", Toast.LENGTH_SHORT).show();
									}else{
										Intent intent = new Intent();
										intent.setClass(context, ZiXunNewActivity.class);
										intent.putExtra("userid", iUserId);
										if(teaConfig != null){
											intent.putExtra("isEnable", teaConfig.isEnable());
										}
										if (mUserInfoImpl != null) {
											intent.putExtra("username", mUserInfoImpl.getUserName());
										}
										startActivity(intent);
									}
								}
							});

							// Three cases: both configs and enabled builds full prices; both
							// configs but disabled blocks consultation; a missing config blocks it
							// and lists every item as "未设置".
							if (corConfig != null && teaConfig != null) {
								if (teaConfig.isEnable()) {
									StringBuffer sb = new StringBuffer();
									sb.append("收费标准 ");
									// Amounts are in hundredths: slotMoney 1550 with 30 slots
									// gives 15.5, formatted to 2 places as "元/30分钟"; intValue()
									// drops any fraction before the divide.
									float m = ((teaConfig.getSlotMoney()==null) ? 0 : teaConfig.getSlotMoney().intValue()) * 1.00f / 100;
									String tip = "免费; ";
									// A null amount reads "未设置", a zero amount keeps "免费", and
									// only a positive amount shows a price.
									if (teaConfig.getSlotMoney()==null) {
										tip = "未设置; ";	
									}
									if (m > 0) {
										String money = Util.fromatNumber(m, 2);
										int slotf = corConfig.getSlots();
										tip = money + "元/" + slotf + "分钟; ";
									}
									String str = "实时互动咨询: " + tip;
									sb.append(str);

									// The text message unit is a word count from corConfig; for
									// example wordMoney 200 with 100 words gives 2.0 per 100 "字".
									int baseWord = corConfig.getWords();
									m = 0;
									if(teaConfig.getWordMoney() != null){
										m = teaConfig.getWordMoney().intValue();
									}
									tip = "免费; ";
									if (teaConfig.getWordMoney()==null) {
										tip = "未设置; ";
									}
									if (m > 0) {
										String money = Util.fromatNumber(m * 1.00f / 100, 2);
										tip = money + "元/" + baseWord + "字; ";
									}
									str = "文字留言咨询: " + tip;
									sb.append(str);

									baseWord = corConfig.getAudios();
									m = 0;
									if(teaConfig.getAudioMoney() != null){
										m = teaConfig.getAudioMoney().intValue();
									}
									tip = "免费; ";
									if (teaConfig.getAudioMoney()==null) {
										tip = "未设置; ";
									}
									if (m > 0) {
										String money = Util.fromatNumber(m * 1.00f / 100, 2);
										tip = money + "元/" + baseWord + "分钟; ";
									}
									str = "音频留言咨询: " + tip;
									sb.append(str);

									baseWord = corConfig.getVideos();
									m = 0;
									if(teaConfig.getVideoMoney() != null){
										m = teaConfig.getVideoMoney().intValue();
									}
									tip = "免费; ";
									if (teaConfig.getVideoMoney()==null) {
										tip = "未设置; ";
									}
									if (m > 0) {
										String money = Util.fromatNumber(m * 1.00f / 100, 2);
										tip = money + "元/" + baseWord + "分钟";
									}
									str = "视频留言咨询: " + tip;
									sb.append(str);

									// In the enabled case the built text is only stored in
									// shoufeiStandard for the fee screen; the inline setting text
									// stays hidden.
									setting_ll.setVisibility(View.GONE);
									str = sb.toString();
									shoufeiStandard = str;
									SpannableStringBuilder tip3_5builder = new SpannableStringBuilder(str);
									// The bold span runs from 0 through the character "准", which
									// covers the leading "收费标准" label.
									tip3_5builder.setSpan(new StyleSpan(Typeface.BOLD), 0, str.indexOf("准") + "准".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
									teacher_setting_tv.setVisibility(View.GONE);

								} else {
									// Configs exist but the expert turned consultation off, so the
									// button greys out and the notice becomes both the setting
									// text and the fee-screen text.
									StringBuffer sb = new StringBuffer();
									sb.append("专家未配置收费信息，暂时不能向她发起咨询");
									flag_allow_faqiZixun = false;
									faqizixun_tv.setTextColor(getResources().getColor(R.color.gray));
									teacher_setting_tv.setText(sb.toString());
									shoufeiStandard = sb.toString();
								}
							} else {
								// Without either config every item is listed as not set, and the
								// start-consultation button is greyed and blocked.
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
								tip3_5builder.setSpan(new StyleSpan(
										Typeface.BOLD), 0,
										str.indexOf("准") + "准".length(),
										Spannable.SPAN_INCLUSIVE_INCLUSIVE);
								// setting_ll was hidden just above, so the text lands in a hidden
								// row; the same string is still passed to the fee screen.
								teacher_setting_tv.setText(tip3_5builder);
							}

							
						}
					}
				});

		// Runs only from LoadUserPhotoTask.onPostExecute, so the header and fee data refresh
		// together with the lists.
		listTask.loadTearcher(rootid, iUserId);
	}
	
	
	/**
	 * Held for callers that register through the setter below; nothing in this class calls it.
	 */
	private OnViewShowListener onViewShowListener;
	public void setOnViewShowListener(OnViewShowListener onViewShowListener) {
		this.onViewShowListener = onViewShowListener;
	}
	
	public interface OnViewShowListener {
		public void onViewShow(View view);
	}
}
