/*
 * Shows one user's profile page inside a pull-to-refresh scroll view: name, avatar, gender and
 * star grade, a fee standard, a consultation list with type and status filters, a course list, a
 * grid of functions and badge counts on three entries. onViewCreated fetches the profile text and
 * starts a Handler that polls until login is finished. LoadUserPhotoTask then reads the user
 * record from the local database, and its onPostExecute starts the teacher detail, consultation
 * list, course list and badge loads. Click handlers read the state those loads fill in
 * (mUserInfoImpl, corConfig, teaConfig, shoufeiStandard, flag_allow_faqiZixun), so a tap that
 * comes before a load returns sees null or default values. zixunType and zixunSelectStatus hold
 * the current consultation filter and every reload of that list reuses them. Two broadcast
 * receivers are registered in onCreateView and onViewCreated, and onDestroy unregisters them and
 * also removes pending poll messages and cancels the running task.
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
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cms.activity.ChatActivity;
import com.cms.activity.R;
import com.cms.activity.ShowTeacherShoufeistandardActivity;
import com.cms.activity.activity_myspace.MySpaceActivity;
import com.cms.activity.activity_myspace.MySpaceImageDetailActivity;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.community_versign.SubjectListActivity;
import com.cms.activity.corporate_club_versign.CorpShouYeChaKanGengDuoActivity;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.corporate_club_versign.fragment.menus.BaseCorpMenus;
import com.cms.activity.corporate_club_versign.fragment.menus.MenusContant;
import com.cms.activity.corporate_club_versign.fragment.menus.MenusFactory;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.activity.tasks.LoadZhuanJiaTask;
import com.cms.activity.tasks.NotificationsManager;
import com.cms.activity.zixun.JibenQingkuangYuLanActivity;
import com.cms.activity.zixun.LoadKechengListTask;
import com.cms.activity.zixun.LoadTearchDetailTask;
import com.cms.activity.zixun.LoadZixunListTask;
import com.cms.activity.zixun.ZiXunActivity;
import com.cms.activity.zixun.ZiXunDetailActivity;
import com.cms.activity.zixun.ZiXunNewActivity;
import com.cms.activity.zixun.bean.KechengListBean;
import com.cms.activity.zixun.bean.TearcherBean;
import com.cms.activity.zixun.bean.ZiXunListBean;
import com.cms.adapter.FuncAdapter;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.ExpandableGridView;
import com.cms.base.UserIvSet;
import com.cms.base.widget.BadgeView;
import com.cms.base.widget.DefaultCircleCornerDialog;
import com.cms.base.widget.NoScrollListView;
import com.cms.base.widget.dialogfragment.DialogAlertDialog;
import com.cms.base.widget.pulltorefresh.MyScrollView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshMyScrollView;
import com.cms.common.SerializableUtils;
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

public class ZiXunPersonalFragmentNewTwice20190815 extends Fragment
{

	public static final String BROADCAST_LOGIN_SUCCESS = "broadcast_login_success";

	/**
	 * Guard for loadUserInfo. It is set when that method starts a LoadUserPhotoTask and cleared in
	 * the task's onPostExecute, so a second call made while a task is running is ignored.
	 */
	private boolean isLoading = false;
	/**
	 * Most recently started task, which onDestroy cancels. Both loadUserInfo and the user-info
	 * receiver replace this reference with a new task.
	 */
	private LoadUserPhotoTask loadUserPhotoTask;
	/**
	 * Local database record of the profiled user, written by LoadUserPhotoTask on a background
	 * thread. It stays null until that task finishes, or when the database has no row, so click
	 * handlers check it before reading the user name or avatar.
	 */
	private UserInfoImpl mUserInfoImpl;

	/**
	 * Id of the user whose profile is shown. Only newInstance sets it, and every request and every
	 * intent extra below uses it.
	 */
	private int iUserId;

	private OnViewShowListener onViewShowListener;
	/**
	 * Id of the signed-in user, taken from XmppManager in onCreate and passed as the sender id
	 * when ChatActivity is opened.
	 */
	private int iSelfUserId;
	/**
	 * Starts true. loadTearchdetail sets it to false when the fee configuration is missing or
	 * disabled, and the faqizixun_tv click then shows a toast instead of opening ZiXunNewActivity.
	 */
	private boolean flag_allow_faqiZixun = true;
	/**
	 * Only the two-argument newInstance sets this, otherwise it stays null. The chat button blocks
	 * a non-expert viewer only when this equals "智库专家".
	 */
	private String roleName;
	/**
	 * Fee text built by loadTearchdetail and handed to ShowTeacherShoufeistandardActivity. It is
	 * null until that load completes.
	 */
	private String shoufeiStandard;
	private int moduleType;
	private boolean isLayoutFinished;
	private String pullType = "down";
	DefaultCircleCornerDialog trydialog;

	public static interface OnViewShowListener
	{
		public void onViewShow(View parent);
	}

	public void setOnViewShowListener(
			OnViewShowListener onViewShowListener)
	{
		this.onViewShowListener = onViewShowListener;
	}

	private Context context;

	RadioButton zixun_wode_rb;
	RadioButton zixun_bieren_rb;

	/**
	 * 创建Fragment实例
	 */

	public static ZiXunPersonalFragmentNewTwice20190815 newInstance(
			int iUserId)
	{
		ZiXunPersonalFragmentNewTwice20190815 fragment = new ZiXunPersonalFragmentNewTwice20190815();
		fragment.iUserId = iUserId;
		return fragment;
	}

	public static ZiXunPersonalFragmentNewTwice20190815 newInstance(
			int iUserId, String roleName)
	{
		// With the one-argument form roleName stays null, and the chat restriction based on it
		// never applies.
		ZiXunPersonalFragmentNewTwice20190815 fragment = new ZiXunPersonalFragmentNewTwice20190815();
		fragment.iUserId = iUserId;
		fragment.roleName = roleName;
		return fragment;
	}

	protected ImageLoader imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// onAttach runs before onCreate, so context already holds the host activity when the
		// SharedPreferencesUtils instance is obtained here.
		imageLoader = ImageLoader.getInstance();
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
		iSelfUserId = XmppManager.getInstance().getUserId();
		super.onCreate(savedInstanceState);
	}

	private SharedPreferencesUtils sharedPrefsUtils;

	@Override
	public void onAttach(Activity activity)
	{
		this.context = activity;
		super.onAttach(activity);
	}

	View view;
	NoScrollListView kecheng_listv;
	NoScrollListView zixun_listv;
	TextView zixun_more_tv;
	TextView kecheng_more_tv;

	FrameLayout gongyijiangzuo_fl;
	FrameLayout gerendongtai_fl;
	FrameLayout chengguozhanshi_fl;

	TextView center_company_logo_iv;

	PullToRefreshMyScrollView scroll_v;

	TextView faqizixun_tv;
	TextView teacher_setting_tv;
	private TextView shoufei_standard_tv;
	TextView noreuslt_tv;
	TextView noreuslt2_tv;
	TextView mykecheng_tv;

	LinearLayout setting_ll;
	LinearLayout pingji_ll;

	private TextView personal_username_tv;
	TextView duties_tv, enterprisename_tv, description_tv;

	TextView tvArticle;
	TextView tvHarvest;
	TextView tvLive;

	private ImageView iv_personal_avator;

	private ImageView left_arraw;
	ImageView xingbie_iv;
	LinearLayout zixunbtns_ll;
	RelativeLayout rl_exchange_mingpian;// 名片
	PersonalNewKechengAdapter personalKechengAdapter;
	PersonalNewZixunAdapter personalZixunAdapter;

	private GridView gv_personal_myfunc;

	private FuncAdapter funcAdapter;

	private List<FuncAdapter.FuncInfo> mMainFuncList;
	LinearLayout tab_zixun_ll;

	/**
	 * Reloads the consultation list with the current zixunType and zixunSelectStatus whenever
	 * MOS_ACTION_refresh_shouye is broadcast. It is registered near the end of onCreateView.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			loadZixunList(ZiXunPersonalFragmentNewTwice20190815.this.zixunSelectStatus);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(
				R.layout.fragment_zixun_personal_new_twice20190815,
				container, false);

		kecheng_listv = (NoScrollListView) view
				.findViewById(R.id.kecheng_listv);
		zixun_listv = (NoScrollListView) view.findViewById(R.id.zixun_listv);
		
		tvArticle = (TextView) view.findViewById(R.id.tvArticle);
		tvHarvest = (TextView) view.findViewById(R.id.tvHarvest);
		tvLive = (TextView) view.findViewById(R.id.tvLive);
		
		personalKechengAdapter = new PersonalNewKechengAdapter(context);
		kecheng_listv.setAdapter(personalKechengAdapter);
		personalZixunAdapter = new PersonalNewZixunAdapter(context);
		personalZixunAdapter.setAvatarVisable(false);
		zixun_listv.setAdapter(personalZixunAdapter);

		// 交换名片
		rl_exchange_mingpian = (RelativeLayout) view.findViewById(R.id.rl_exchange_mingpian);
		rl_exchange_mingpian.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				exchangeMingpian(iUserId); // 交换名片

			}
		});

		zixun_more_tv = (TextView) view.findViewById(R.id.zixun_more_tv);
		zixun_more_tv.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Opens the full consultation list with the same status filter and user id. The
				// title extra is added only once mUserInfoImpl has loaded.
				Intent intent = new Intent();
				intent.setClass(getActivity(), ZiXunActivity.class);
				intent.putExtra("status", zixunSelectStatus);
				intent.putExtra("userId", iUserId);
				intent.putExtra("fast", -1);
				if (mUserInfoImpl != null)
				{
					intent.putExtra("title", "我咨询"
							+ mUserInfoImpl.getUserName() + "的");
				}
				startActivity(intent);
			}
		});

		final MainType mainType = MainType.getObj();
		tab_zixun_ll = (LinearLayout) view.findViewById(R.id.tab_zixun_ll);
		// The consultation tab is made visible only when MainType reports the current user as
		// zhuan_jia. Otherwise it keeps the visibility set in the layout.
		if (mainType.isZhuan_jia())
		{
			tab_zixun_ll.setVisibility(View.VISIBLE);
		}


		zixunbtns_ll = (LinearLayout) view.findViewById(R.id.zixunbtns_ll);
		zixun_wode_rb = (RadioButton) view.findViewById(R.id.zixun_wode_rb);
		zixun_bieren_rb = (RadioButton) view.findViewById(R.id.zixun_bieren_rb);
		zixun_bieren_rb.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Type 1 highlights this button, relabels three status buttons and shows
				// faqizixun_tv. It then copies the type into the adapter before reloading, because
				// both the adapter's rendering and loadZixunList read the type.
				zixunType = 1;
				zixun_bieren_rb.setTextColor(getResources().getColor(R.color.color_blue));
				zixun_bieren_rb.setBackgroundColor(Color.parseColor("#F7F7F7"));
				zixun_wode_rb.setBackgroundColor(Color.TRANSPARENT);
				zixun_wode_rb.setChecked(false);
				zixun_wode_rb.setTextColor(Color.parseColor("#999999"));


				((TextView) view.findViewById(R.id.daijieshou_tv)).setText("等待接受的");
				((TextView) view.findViewById(R.id.yijieshou_tv)).setText("已经接受的");
				((TextView) view.findViewById(R.id.yijujue_tv)).setText("已被拒绝的");
				faqizixun_tv.setVisibility(View.VISIBLE);

				personalZixunAdapter.zixunType = zixunType;
				loadZixunList(zixunSelectStatus);
			}
		});

		zixun_wode_rb.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Type 2 mirrors the other button, but it hides setting_ll and leaves faqizixun_tv
				// as it is, so that button stays visible once type 1 has shown it.
				zixunType = 2;
				zixun_bieren_rb.setBackgroundColor(Color.TRANSPARENT);
				zixun_bieren_rb.setChecked(false);
				zixun_bieren_rb.setTextColor(Color.parseColor("#999999"));

				zixun_wode_rb.setTextColor(getResources().getColor(R.color.color_blue));
				zixun_wode_rb.setBackgroundColor(Color.parseColor("#F7F7F7"));

				personalZixunAdapter.zixunType = zixunType;
				((TextView) view.findViewById(R.id.daijieshou_tv)).setText("待我接受的");
				((TextView) view.findViewById(R.id.yijieshou_tv)).setText("我已接受的");
				((TextView) view.findViewById(R.id.yijujue_tv)).setText("我已拒绝的");

				setting_ll.setVisibility(View.GONE);
				loadZixunList(zixunSelectStatus);
			}
		});

		View.OnClickListener zixunBtnsOnClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Maps each status button to a number: all_tv 0, daijieshou_tv 1, yijieshou_tv 2,
				// yijujue_tv 3, yijieshu_tv 4. The number goes straight to loadZixunList and is
				// then kept in zixunSelectStatus, so type switches and refresh broadcasts reuse
				// it. An id that matches none of these loads nothing but still recolors the
				// buttons.
				int id = v.getId();
				if (id == R.id.all_tv)
				{
					loadZixunList(0);
					zixunSelectStatus = 0;
				} else if (id == R.id.yijieshou_tv)
				{
					loadZixunList(2);
					zixunSelectStatus = 2;
				} else if (id == R.id.daijieshou_tv)
				{
					loadZixunList(1);
					zixunSelectStatus = 1;
				} else if (id == R.id.yijieshu_tv)
				{
					loadZixunList(4);
					zixunSelectStatus = 4;
				} else if (id == R.id.yijujue_tv)
				{
					loadZixunList(3);
					zixunSelectStatus = 3;
				}
				changeBtnsSelector(zixunbtns_ll, id);
			}
		};
		// Each TextView child of zixunbtns_ll gets the shared listener. Children of any other view
		// type get no listener.
		int childCount = zixunbtns_ll.getChildCount();
		for (int i = 0; i < childCount; i++)
		{
			View v = zixunbtns_ll.getChildAt(i);
			if (v instanceof TextView)
			{
				v.setOnClickListener(zixunBtnsOnClickListener);
			}
		}

		shoufei_standard_tv = (TextView) view
				.findViewById(R.id.shoufei_standard_tv);
		shoufei_standard_tv.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				// Passes the fee text and both configuration objects as loaded so far. All three
				// are null if loadTearchdetail has not completed.
				Intent intent = new Intent();
				intent.putExtra("Standard", shoufeiStandard);
				intent.putExtra("corConfig", corConfig);
				intent.putExtra("teaConfig", teaConfig);
				intent.setClass(context,
						ShowTeacherShoufeistandardActivity.class);
				startActivity(intent);

			}
		});

		kecheng_more_tv = (TextView) view.findViewById(R.id.kecheng_more_tv);
		kecheng_more_tv.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Navigation goes through ToWx with a path that carries the profiled user's id.
				// gongyijiangzuo_fl and chengguozhanshi_fl follow the same pattern with their own
				// paths.
				String path = "/pages/modules/training/training-list?teacherUserId="
						+ iUserId;
				ToWx.getInstance(getActivity()).go(path);
			}
		});

		gerendongtai_fl = (FrameLayout) view.findViewById(R.id.gerendongtai_fl);
		gerendongtai_fl.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(getActivity(), MySpaceActivity.class);
				if (mUserInfoImpl != null)
				{
					intent.putExtra("title",
							mUserInfoImpl.getUserName() + "的专家动态");
				}
				intent.putExtra("userid", iUserId);
				startActivity(intent);
			}
		});

		scroll_v = (PullToRefreshMyScrollView) view.findViewById(R.id.scroll_v);
		// The pull gesture is allowed only from the end of the scroll content.
		scroll_v.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		gongyijiangzuo_fl = (FrameLayout) view
				.findViewById(R.id.gongyijiangzuo_fl);
		gongyijiangzuo_fl.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				String path = "/pages/club/course/list?isExperts=true&anchorUserId=" + iUserId + "&title=TA的代表课程";
				ToWx.getInstance(getActivity()).go(path);

			}
		});
		faqizixun_tv = (TextView) view.findViewById(R.id.faqizixun_tv);

		chengguozhanshi_fl = (FrameLayout) view
				.findViewById(R.id.chengguozhanshi_fl);
		chengguozhanshi_fl.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				String path = "/pages/club/results-show/list?title=TA的成果展示&userid="
						+ iUserId;
				ToWx.getInstance(getActivity()).go(path);
			}
		});

		center_company_logo_iv = (TextView) view
				.findViewById(R.id.center_company_logo_iv);

		personal_username_tv = (TextView) view
				.findViewById(R.id.personal_username_tv);

		iv_personal_avator = (ImageView) view
				.findViewById(R.id.iv_personal_avator);

		xingbie_iv = (ImageView) view.findViewById(R.id.xingbie_iv);
		left_arraw = (ImageView) view.findViewById(R.id.left_arraw);
		mykecheng_tv = (TextView) view.findViewById(R.id.mykecheng_tv);
		mykecheng_tv.setFocusable(true);
		mykecheng_tv.setFocusableInTouchMode(true);
		mykecheng_tv.requestFocus();

		teacher_setting_tv = (TextView) view
				.findViewById(R.id.teacher_setting_tv);
		setting_ll = (LinearLayout) view.findViewById(R.id.setting_ll);
		// setting_ll starts hidden, and every branch of loadTearchdetail, as well as the type-2
		// button, keeps it hidden.
		setting_ll.setVisibility(View.GONE);
		pingji_ll = (LinearLayout) view.findViewById(R.id.pingji_ll);

		noreuslt_tv = (TextView) view.findViewById(R.id.noreuslt_tv);
		noreuslt2_tv = (TextView) view.findViewById(R.id.noreuslt2_tv);

		enterprisename_tv = (TextView) view.findViewById(R.id.enterprisename_tv);
		duties_tv = (TextView) view.findViewById(R.id.duty_tv);
		description_tv = (TextView) view.findViewById(R.id.description_tv);

		// Company info comes from the application first and falls back to the serialized "company"
		// object. The menu factory uses it here, and grid position 1 later reads its rootid
		// through finalGetCompanyInfo.
		GetCompanyInfo getCompanyInfo = BaseApplication.getInstance().getGetCompanyInfo();
		if (getCompanyInfo == null)
		{
			getCompanyInfo = (GetCompanyInfo) SerializableUtils.load("company");
		}
		MenusFactory factory = MenusFactory.getInstance();
		BaseCorpMenus menus = factory.getCorpMenus(MenusContant.MenuType.ZHUAN_JIA_Other, getCompanyInfo);

		funcAdapter = new FuncAdapter(context, menus.getMenuOther());

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The function grid is built in code with three columns and 1dp spacing.
		// ExpandableGridView sets its height from its children before it is added to myfunc_fl.
		gv_personal_myfunc = new GridView(context);
		gv_personal_myfunc.setLayoutParams(lp);
		gv_personal_myfunc.setNumColumns(3);
		gv_personal_myfunc.setHorizontalSpacing(Util.dp2Pixel(context, 1f));
		gv_personal_myfunc.setVerticalSpacing(Util.dp2Pixel(context, 1f));
		gv_personal_myfunc.setAdapter(funcAdapter);
		ExpandableGridView.setGridViewHeightBasedOnChildren(gv_personal_myfunc);

		FrameLayout myfunc_fl = (FrameLayout) view.findViewById(R.id.myfunc_fl);
		myfunc_fl.addView(gv_personal_myfunc);

		final GetCompanyInfo finalGetCompanyInfo = getCompanyInfo;
		gv_personal_myfunc.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
			{
				// Positions 0 and 1 both read the user name from mUserInfoImpl, so taps there are
				// ignored until LoadUserPhotoTask has found the user. Position 2 needs no user
				// data, and positions above 2 do nothing.
				if (i <= 1 && mUserInfoImpl == null)
				{
					return;
				}
				if (i == 0)
				{
					Intent intent = new Intent();
					intent.setClass(context, SubjectListActivity.class);
					intent.putExtra("userId", iUserId);
					intent.putExtra("MOS_PARAMS_USER_NAME", mUserInfoImpl.getUserName());
					intent.putExtra("moduleid", 23);
					startActivity(intent);
				} else if (i == 1)
				{
					//讲座
					String url =  "/pages/club/clubmeeting/newList?rootid="+finalGetCompanyInfo.rootid+"&userid=" + iUserId + "&realname="
						+ mUserInfoImpl.getUserName() + "&sex="
						+ mUserInfoImpl.getSex();
					ToWx.getInstance(getActivity()).go(url);
				} else if (i == 2)
				{
					String url = "/pages/club/topic/list";
					ToWx.getInstance(getActivity()).go(url);
				}
			}
		});

		TextView xiaoxi_tv = (TextView) view.findViewById(R.id.xiaoxi_tv);
		xiaoxi_tv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent();
				intent.setClass(context,
						CorpShouYeChaKanGengDuoActivity.class);
				intent.putExtra("userid", iUserId);
				startActivity(intent);
			}
		});
		TextView chat_tv = (TextView) view.findViewById(R.id.chat_tv);
		chat_tv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				XmppManager.getInstance().getUserId();
				//不能向智库专家聊天，只能通过咨询模块
				if (!(TextUtils.isEmpty(roleName)) && roleName.equals("智库专家") && !mainType.isZhuan_jia())
				{
					Toast.makeText(getActivity(), "不能向专家聊天，请使用咨询模块", Toast.LENGTH_SHORT).show();
					return;
				}

				// Only when isZhuan_jia() is false does the click ask LoadZhuanJiaTask whether the
				// target is an expert. A true answer shows an alert dialog; false opens
				// ChatActivity with the target as receiver and iSelfUserId as sender.
				if (mainType.isZhuan_jia())
				{
					//智库专家可以聊天
				}
				else
				{
					//普通员工只能根据接口判断目标的聊天端口关闭/打开
					LoadZhuanJiaTask task = new LoadZhuanJiaTask(getActivity(), new LoadZhuanJiaTask.OnCheckUserIsZhuanJiaListener()
					{
						@Override
						public void onLoadFinish(boolean isZhuanjia)
						{
							//返回true 说明这个是智库专家，不能互相聊天
							if (isZhuanjia)
							{
								DialogAlertDialog dialog = DialogAlertDialog.getInstance("提示信息", "您不能直接向智库专家发起聊天，如需联系请使用咨询功能。", new DialogAlertDialog.OnSubmitClickListener()
								{
									@Override
									public void onSubmitClick()
									{

									}
								});
								// The cast requires the host activity to be a
								// BaseFragmentActivity.
								dialog.show(((BaseFragmentActivity) getActivity()).getSupportFragmentManager(), "dialog");
							}
							else
							{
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

		// The receiver is registered on the host activity. onDestroy unregisters it through
		// context, which holds that same activity from onAttach.
		IntentFilter filter = new IntentFilter(MOS_ACTION_refresh_shouye);

		getActivity().registerReceiver(refreshReceiver, filter);

		// initEvent uses zixun_listv, kecheng_listv, scroll_v, personal_username_tv and
		// center_company_logo_iv, so it must run after all the findViewById calls above.
		initEvent();

		view.findViewById(R.id.toplll).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Opens the avatar full screen as a one-item picture list, but only when both the
				// user record and its avatar value are known.
				if (mUserInfoImpl != null && mUserInfoImpl.getAvatar() != null)
				{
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

		left_arraw.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The back arrow finishes the whole host activity, not just this fragment.
				getActivity().finish();
			}
		});

		return view;
	}

	/**
	 * 请求交换名片
	 */
	private void exchangeMingpian(int userid)
	{
		NetManager netManager = new NetManager(context);
		String url = "/api/leader/card/" + String.valueOf(userid) + "/askforcard";
		HashMap<String, String> hashMap = new HashMap<String, String>();
		// Asks the server to exchange cards with userid. An empty parameter map is sent, because
		// the user id is part of the path.
		netManager.get("askforcard", url, hashMap, new StringCallback()
		{
			@Override
			public void onSuccess(Response<String> response)
			{
				// data: -2:需要先上传自己的名片、-1:对方未上传名片、1:交换成功、其他:等待对方同意
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				int code = res.getCode();
				// Only a reply code above zero is read as an answer, and its integer data picks
				// one of four toasts. With any other code the tap gives no feedback.
				if (code > 0)
				{
					String message = "";
					int data = JSONObject.parseObject(response.body()).getInteger("data");
					if (data == -1)
					{
						message = "对方没有名片";
					} else if (data == -2)
					{
						message = "您需要先上传自己的名片，才能与他人交换名片！";
					} else if (data == 1)
					{
						message = "交换成功";
					} else
					{
						message = "等待对方同意";
					}
					if (!TextUtils.isEmpty(message))
					{
						Toast.makeText(context, message, Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * Fetches description, enterprisename and duties for iUserId. Each field shows "无" when empty
	 * or absent, because TextUtils.isEmpty returns true for null.
	 */
	private void getUserInfo() {
		String url;
		NetManager netManager = new NetManager(getActivity());
		url = "/api/leader/users/get/" +iUserId;
		HashMap<String, String> params = new HashMap<>();
		netManager.get("", url, params, new StringCallback()
		{
			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				int code = res.getCode();
				if (code > 0)
				{
//					user.description: 个人格言
//					user.duties:  社会职务
//					user.enterprisename:  工作单位
					JSONObject user = res.getJSONObject("data");

					String description = user.getString("description");
					String enterprisename = user.getString("enterprisename");
					String duties = user.getString("duties");
					enterprisename_tv.setText("工作单位: " + (TextUtils.isEmpty(enterprisename) ? "无" : enterprisename));
					duties_tv.setText("社会职务: " + (TextUtils.isEmpty(duties) ? "无" : duties));
					description_tv.setText("个人格言: " + (TextUtils.isEmpty(description) ? "无" : description));
				}
			}
		});
	}

	/**
	 * 获取角标
	 */
	private void getBadge()
	{
		// Requests three counts for iUserId from url with the tag TAG. Unlike the other requests
		// here, it tests getResult() instead of getCode() and accepts zero as success.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", "" + iUserId);

		NetManager netManager = new NetManager(getActivity());
		netManager.get(TAG, url, params, new StringCallback()
		{
			@Override
			public void onSuccess(Response<String> response)
			{
				NetManager.JSONResult res = new NetManager.JSONResult(
						response.body());
				int code = res.getResult();
				if (code >= 0)
				{
					try
					{
						JSONObject jsonObject = res.getJSONObject();
						// Each count arrives as a string, and parseInt throws for a missing or
						// non-numeric value. Badges are created only after all three parse, so if
						// HarvestCount parses but LiveCount is missing, the catch below runs and
						// no badge is shown at all.
						int HarvestCount = Integer.parseInt(jsonObject.getString("HarvestCount"));
						int LiveCount = Integer.parseInt(jsonObject.getString("LiveCount"));
						int ArticleCount = Integer.parseInt(jsonObject.getString("ArticleCount"));

							// A badge is attached only for a positive count; a count of zero
							// leaves the entry unmarked.
							if (HarvestCount > 0) {
								BadgeView harvest_num = new BadgeView(getActivity(), tvHarvest);
								NotificationsManager.setViewBadge(HarvestCount,harvest_num);
							}

							if (LiveCount > 0) {
								BadgeView live_num = new BadgeView(getActivity(), tvLive);
								NotificationsManager.setViewBadge(LiveCount,live_num);
							}

							if (ArticleCount > 0) {
								BadgeView article_num = new BadgeView(getActivity(), tvArticle);
								NotificationsManager.setViewBadge(ArticleCount,article_num);
							}



					} catch (Exception e)
					{
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onFinish()
			{

			}
		});
	}

	private void changeBtnsSelector(ViewGroup parent, int currResid)
	{
		// The TextView child whose id equals currResid gets #0069BA and every other TextView child
		// gets #333333, so only the pressed status label stands out. Children that are not
		// TextViews are left untouched.
		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++)
		{
			View v = parent.getChildAt(i);
			if (v instanceof TextView)
			{
				int id = v.getId();
				if (id == currResid)
				{
					((TextView) v).setTextColor(Color.parseColor("#0069BA"));
				} else
				{
					((TextView) v).setTextColor(Color.parseColor("#333333"));
				}
			}
		}
	}

	private void initEvent()
	{
		zixun_listv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The row object comes from the adapter at the clicked position, and only its
				// consultId is passed to ZiXunDetailActivity.
				ZiXunListBean.PageData pageData = ZiXunPersonalFragmentNewTwice20190815.this.personalZixunAdapter.getItem(position);
				Intent intent = new Intent();
				intent.setClass(context, ZiXunDetailActivity.class);
				intent.putExtra("consultId", pageData.getConsultId());
				startActivity(intent);
			}
		});

		kecheng_listv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				KechengListBean.PageData pageData = ZiXunPersonalFragmentNewTwice20190815.this.personalKechengAdapter.getItem(position);

				// Course rows open the training detail path with the row's CourseId.
				String path = "/pages/modules/training/training-detail?CourseId=" + pageData.getCourseId();
				ToWx.getInstance(getActivity()).go(path);
			}
		});

		// Threshold of 20dp converted to pixels once, and reused on every scroll event.
		final int dp = Util.dp2Pixel(context, 20f);
		scroll_v.getRefreshableView()
				.setOnScrollListener(new MyScrollView.OnScrollListener()
				{
					@Override
					public void onScroll(int scrollY)
					{
						int[] outLocation = new int[2];
						// outLocation[] 两个元素依次为：x、y,
						// 数组下标为1 是对应的y值
						personal_username_tv.getLocationInWindow(outLocation);
						// When the top of the user name in the window has scrolled up to the
						// threshold or above it, the name is copied into center_company_logo_iv
						// and shown as a compact title. For example, a name at y 300 is below a
						// 60px threshold, so the compact title stays hidden until the user scrolls
						// further.
						if (outLocation[1] <= dp)
						{
							center_company_logo_iv.setVisibility(View.VISIBLE);
							center_company_logo_iv
									.setText(personal_username_tv.getText());
						} else
						{
							center_company_logo_iv.setVisibility(View.GONE);
						}
					}
				});
	}

	public final static String MOS_ACTION_refresh_shouye = "mos.action.MOS_ACTION_refresh_shouye";

	private void loadUserInfo(boolean canLoadRemoteUserRoster)
	{
		// Only one load runs at a time from this path. While isLoading is true, further calls
		// return at once; otherwise any older task is cancelled and a new one starts on
		// DUAL_MAIN_EXECUTOR.
		if (!isLoading)
		{
			isLoading = true;
			if (loadUserPhotoTask != null)
			{
				loadUserPhotoTask.cancel(true);
			}

			loadUserPhotoTask = new LoadUserPhotoTask(canLoadRemoteUserRoster);
			loadUserPhotoTask.executeOnExecutor(ThreadUtils.DUAL_MAIN_EXECUTOR);
		}
	}

	int page = 1;
	/**
	 * Polls login state, starting from the message sent in onViewCreated. Each dispatch loads with
	 * the remote roster allowed once isLoginFinished is true. Otherwise it reposts message 100
	 * after 200 ms and lowers count, so after 100 reposts (about 20 seconds) the next dispatch
	 * loads with canLoadRemoteUserRoster false.
	 */
	private Handler loadUserInfoHandler = new Handler()
	{

		// Remaining retries. It is never reset, so the fragment gets a single budget of 100
		// retries for its whole life.
		private int count = 100;

		@Override
		public void dispatchMessage(Message msg)
		{
			BaseApplication app = BaseApplication.getInstance();
			if (app.isLoginFinished())
			{
				loadUserInfo(true);
			} else
			{
				if (count <= 0)
				{
					loadUserInfo(false);
				} else
				{
					loadUserInfoHandler.sendEmptyMessageDelayed(100, 200);

					count--;
				}
			}
		}
	};

	private void loadZixunList(int status)
	{
		// Loads consultations of the current zixunType for iUserId with the given status. A null
		// result keeps the previous rows. The empty-state text and the more link then follow the
		// adapter's row count: zero rows show noreuslt2_tv and hide zixun_more_tv.
		LoadZixunListTask listTask = new LoadZixunListTask(context,
				new LoadZixunListTask.OnLoadFinishListener()
				{
					@Override
					public void onLoadFinish(ZiXunListBean ziXunBean)
					{
						if (ziXunBean != null)
						{
							List<ZiXunListBean.PageData> list = ziXunBean
									.getPageData();
							personalZixunAdapter.setList(list);
							personalZixunAdapter.notifyDataSetChanged();
						}
						
						if (personalZixunAdapter.getCount() <= 0)
						{
							noreuslt2_tv.setVisibility(View.VISIBLE);
							zixun_more_tv.setVisibility(View.GONE);
						} else
						{
							noreuslt2_tv.setVisibility(View.GONE);
							zixun_more_tv.setVisibility(View.VISIBLE);
						}
					}
				});
		listTask.loadZiXunList(zixunType, iUserId, status);
	}

	/**
	 * Either 1 or 2, set by the two type buttons and copied into personalZixunAdapter.zixunType
	 * before each reload.
	 */
	int zixunType = 1;
	/**
	 * Endpoint and request tag used only by getBadge.
	 */
	private String url = "/api/ke/GetListCount";
	String TAG = "GetListCount";

	private int kechengStatus;

	private void loadkechengList(int status,String isBuy)
	{
		BaseApplication app = BaseApplication.getInstance();
		GetCompanyInfo getCompanyInfo = app.getGetCompanyInfo();
		// This reads rootid from the application's in-memory company info, with the same serialized
		// fallback used in onCreateView.
		if (getCompanyInfo == null)
		{
			getCompanyInfo = (GetCompanyInfo) SerializableUtils.load("company");
		}
		int rootid = getCompanyInfo.rootid;
		// Result handling matches loadZixunList: a null result keeps the old rows, and noreuslt_tv
		// follows the adapter's row count.
		LoadKechengListTask listTask = new LoadKechengListTask(context,
				new LoadKechengListTask.OnLoadFinishListener()
				{
					@Override
					public void onLoadFinish(KechengListBean ziXunBean)
					{
						if (ziXunBean != null)
						{
							List<KechengListBean.PageData> list = ziXunBean
									.getPageData();
							personalKechengAdapter.setList(list);
							personalKechengAdapter.notifyDataSetChanged();
						}
						if (personalKechengAdapter.getCount() <= 0)
						{
							noreuslt_tv.setVisibility(View.VISIBLE);
						} else
						{
							noreuslt_tv.setVisibility(View.GONE);
						}
					}
				});
		// isBuy is passed on as a string. The only caller shown sends "false" with status 0.
		listTask.isBuy = isBuy;
		listTask.loadkechengList(rootid, iUserId, status);
	}

	/**
	 * Current status filter. It is 0 until a status button is pressed, and the refresh receiver,
	 * the more link and both type buttons read it.
	 */
	private int zixunSelectStatus;

	private BroadcastReceiver userInfoReceiver;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// onViewCreated runs after onCreateView, which has already registered refreshReceiver.
		// This second receiver is kept in its own field.
		userInfoReceiver = new BroadcastReceiver()
		{

			@Override
			public void onReceive(Context context, Intent intent)
			{
				String action = intent.getAction();

				// Any of the three registered actions triggers a reload, and the
				// canLoadRemoteUserRoster extra defaults to true. The task starts directly on
				// DUAL_THREAD_EXECUTOR without the isLoading check in loadUserInfo, and it
				// replaces the loadUserPhotoTask reference.
				if (action.equals("com.mos.activity.fragment.personal.REFRESH_USERINFO") || action.equals("com.mos.activity.fragment.personal.PERSONALFIRST_PAGE") || action.equals("root_refresh_all_datas"))
				{

					boolean canLoadRemoteUserRoster = intent.getBooleanExtra("canLoadRemoteUserRoster", true);

					loadUserPhotoTask = new LoadUserPhotoTask(canLoadRemoteUserRoster);
					loadUserPhotoTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.mos.activity.fragment.personal.REFRESH_USERINFO");
		mFilter.addAction("com.mos.activity.fragment.personal.PERSONALFIRST_PAGE");
		mFilter.addAction("root_refresh_all_datas");
		getActivity().registerReceiver(userInfoReceiver, mFilter);

		// The profile text is requested at once. The first poll message starts the chain that
		// leads to every other load.
		getUserInfo();//个人格言
		loadUserInfoHandler.sendEmptyMessage(100);
	}
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if (!(trydialog == null))
		{
			trydialog.dismiss();
		}
	}
	@Override
	public void onDetach()
	{
		super.onDetach();
		if (!(trydialog == null))
		{
			trydialog.dismiss();
		}
	}

	@Override
	public void onDestroy()
	{
		// Cancelling the task and removing message 100 keeps a load or a poll from running after
		// the fragment is destroyed. Without removeMessages, a pending poll would still fire and
		// start new loads.
		if (loadUserPhotoTask != null)
		{
			loadUserPhotoTask.cancel(true);
			loadUserPhotoTask = null;
		}
		if (loadUserInfoHandler != null)
		{
			loadUserInfoHandler.removeMessages(100);
		}
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so each call is guarded.
		try
		{
			if (refreshReceiver != null)
			{
				context.unregisterReceiver(refreshReceiver);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			if (userInfoReceiver != null)
			{
				context.unregisterReceiver(userInfoReceiver);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		super.onDestroy();
	}

	private void loadTearchdetail()
	{
		// Loads the teacher detail for iUserId within the company rootid, fills the header and
		// caches the display name and role in SharedPreferences. It also stores corConfig and
		// teaConfig and decides whether a consultation can be started.
		BaseApplication app = BaseApplication.getInstance();
		GetCompanyInfo getCompanyInfo = app.getGetCompanyInfo();
		if (getCompanyInfo == null)
		{
			getCompanyInfo = (GetCompanyInfo) SerializableUtils.load("company");
		}
		int rootid = getCompanyInfo.rootid;
		LoadTearchDetailTask listTask = new LoadTearchDetailTask(context,
				new LoadTearchDetailTask.OnLoadFinishListener()
				{
					@Override
					public void onLoadFinish(TearcherBean ziXunBean)
					{
						if (ziXunBean != null)
						{
							final TearcherBean.PageData pageData = ziXunBean.getTeacherInfo();

							// Shows the real name when present and falls back to the user name.
							personal_username_tv.setText(Util.isNullOrEmpty(pageData.getRealName())?pageData.getUserName():pageData.getRealName());

							// For a grade of 3, children 0 to 2 of pingji_ll get the filled star
							// icon and the rest keep their layout image. The loop needs pingji_ll
							// to hold at least getGrade() ImageView children.
							if (ziXunBean.getGrade() > 0)
							{
								pingji_ll.setVisibility(View.VISIBLE);
								for (int i = 0; i < ziXunBean.getGrade(); i++)
								{
									ImageView xingIv = (ImageView) pingji_ll.getChildAt(i);
									xingIv.setImageResource(R.drawable.xingji_icon);
								}
							}
							View.OnClickListener introOcl = new View.OnClickListener()
							{
								@Override public void onClick(View view)
								{
									Intent intent = new Intent();
									intent.putExtra("userid", iUserId);
									intent.putExtra("position",pageData.getPosition());
									intent.putExtra("introduction", pageData.getIntroduction());
									intent.setClass(getActivity(), JibenQingkuangYuLanActivity.class);
									startActivity(intent);
								}
							};

							UserIvSet userIvSet = new UserIvSet(getActivity());
							userIvSet.setUserAvatarIv(iv_personal_avator,pageData.getSex(), pageData.getAvatar());

							// Sex values 2 and 1 each pick an icon. Any other value leaves
							// xingbie_iv as it is.
							if (pageData.getSex() == 2)
							{
								xingbie_iv.setImageResource(R.drawable.nv_zixun_personale);
							} else if (pageData.getSex() == 1)
							{
								xingbie_iv.setImageResource(R.drawable.zxnannv);
							}

							if (!Util.isNullOrEmpty(pageData.getRealName()))
							{
								// Uses the same name rule as the header and saves it under
								// USER_REALNAME. LoadUserPhotoTask.onPostExecute reads this key
								// when no user record is found.
								sharedPrefsUtils.saveParam("USER_REALNAME", pageData.getRealName());
							}
							else if (!Util.isNullOrEmpty(pageData.getUserName()))
							{
								sharedPrefsUtils.saveParam("USER_REALNAME", pageData.getUserName());
							}

							if (!Util.isNullOrEmpty(pageData.getRoleName()))
							{
								sharedPrefsUtils.saveParam("USER_DUTY", pageData.getRoleName());
							}

							corConfig = ziXunBean.getConfig();
							teaConfig = ziXunBean.getTeacherConfig();

							// The listener reads flag_allow_faqiZixun and teaConfig when clicked,
							// so it reflects the branch chosen below even though it is attached
							// first.
							faqizixun_tv
									.setOnClickListener(new View.OnClickListener()
									{

										@Override
										public void onClick(View v)
										{
											if (!flag_allow_faqiZixun)
											{
												Toast.makeText(context, "专家未配置，不能发起咨询", Toast.LENGTH_SHORT).show();
											} else
											{
												Intent intent = new Intent();
												intent.setClass(context,
														ZiXunNewActivity.class);
												intent.putExtra("userid",
														iUserId);
												if (teaConfig != null)
												{
													intent.putExtra("isEnable",
															teaConfig.isEnable());
												}
												if (mUserInfoImpl != null)
												{
													intent.putExtra("username",
															mUserInfoImpl.getUserName());
												}
												startActivity(intent);
											}
										}
									});

							// There are three outcomes. Both configs present and enabled builds
							// the fee text; both present but disabled blocks consultation with a
							// notice; either one missing blocks consultation and lists every fee
							// as not set.
							if (corConfig != null && teaConfig != null)
							{
								if (teaConfig.isEnable())
								{
									String tip;
									String line;
									StringBuffer sb = new StringBuffer();
									sb.append("收费标准 ");

									// Money fields are in hundredths, and null counts as 0. For
									// example, slotMoney 1500 with getSlots() 30 gives amount 15.0
									// and a tip of Util.fromatNumber(15.0f, 2) followed by
									// "元/30分钟; ". slotMoney 0 gives "免费; " and null gives "未设置; ".
									float amount = 1.0f * (teaConfig.getSlotMoney() == null ? 0 : teaConfig.getSlotMoney()) / 100f;
									tip = "免费; ";
									if (teaConfig.getSlotMoney() == null)
									{
										tip = "未设置; ";
									}
									if (amount > 0)
									{
										String money = Util.fromatNumber(amount, 2);
										int slotf = corConfig.getSlots();
										tip = money + "元/" + slotf + "分钟; ";
									}
									line = "实时互动咨询: " + tip;
									sb.append(line);

									// baseWord is reused as the unit for each remaining line: the
									// word count for text, then the audio and video minute counts.
									int baseWord = corConfig.getWords();
									amount = teaConfig.getWordMoney() == null ? 0 : teaConfig.getWordMoney();
									tip = "免费; ";
									if (teaConfig.getWordMoney() == null)
									{
										tip = "未设置; ";
									}
									if (amount > 0)
									{
										String money = Util.fromatNumber(1.0f * amount / 100f, 2);
										tip = money + "元/" + baseWord + "字; ";
									}
									line = "文字留言咨询: " + tip;
									sb.append(line);

									baseWord = corConfig.getAudios();
									amount = teaConfig.getAudioMoney() == null ? 0 : teaConfig.getAudioMoney();
									tip = "免费; ";
									if (teaConfig.getAudioMoney() == null)
									{
										tip = "未设置; ";
									}
									if (amount > 0)
									{
										String money = Util.fromatNumber(1.0f * amount / 100f, 2);
										tip = money + "元/" + baseWord + "分钟; ";
									}
									line = "音频留言咨询: " + tip;
									sb.append(line);

									baseWord = corConfig.getVideos();
									amount = teaConfig.getVideoMoney() == null ? 0 : teaConfig.getVideoMoney();
									tip = "免费; ";
									if (teaConfig.getVideoMoney() == null)
									{
										tip = "未设置; ";
									}
									if (amount > 0)
									{
										String money = Util.fromatNumber(1.0f * amount / 100f, 2);
										tip = money + "元/" + baseWord + "分钟";
									}

									line = "视频留言咨询: " + tip;
									sb.append(line);

									setting_ll.setVisibility(View.GONE);

									shoufeiStandard = sb.toString();
									SpannableStringBuilder tip3_5builder = new SpannableStringBuilder(
											shoufeiStandard);
									// The bold span runs from 0 to just past the first "准". In
									// "收费标准 " that is index 3 + 1 = 4, which covers the
									// four-character heading.
									tip3_5builder.setSpan(new StyleSpan(Typeface.BOLD),
											0,
											shoufeiStandard.indexOf("准") + "准".length(),
											Spanned.SPAN_INCLUSIVE_INCLUSIVE);

									teacher_setting_tv.setVisibility(View.GONE);
								} else
								{
									StringBuffer sb = new StringBuffer();
									sb.append("专家未配置收费信息，暂时不能向她发起咨询");
									// Consultation is blocked here, and shoufeiStandard becomes
									// the notice itself, so ShowTeacherShoufeistandardActivity
									// receives that text.
									flag_allow_faqiZixun = false;
									faqizixun_tv.setTextColor(getResources().getColor(R.color.gray));
									teacher_setting_tv.setText(sb.toString());
									shoufeiStandard = sb.toString();
								}
							} else
							{
								setting_ll.setVisibility(View.GONE);
								flag_allow_faqiZixun = false;
								faqizixun_tv.setTextColor(getResources().getColor(R.color.gray));
								String line;
								String tip = "未设置; ";
								StringBuffer sb = new StringBuffer();
								sb.append("收费标准 ");
								line = "实时互动咨询: " + tip;
								sb.append(line);

								line = "文字留言咨询: " + tip;
								sb.append(line);

								line = "音频留言咨询: " + tip;
								sb.append(line);

								line = "视频留言咨询: " + tip;
								sb.append(line);

								shoufeiStandard = sb.toString();
								SpannableStringBuilder tip3_5builder = new SpannableStringBuilder(
										shoufeiStandard);
								tip3_5builder.setSpan(new StyleSpan(Typeface.BOLD),
										0,
										shoufeiStandard.indexOf("准")
												+ "准".length(),
										Spanned.SPAN_INCLUSIVE_INCLUSIVE);
								// This branch puts the bolded "未设置" list on teacher_setting_tv.
								teacher_setting_tv.setText(tip3_5builder);
							}

						}
					}
				});
		listTask.loadTearcher(rootid, iUserId);
	}


	/**
	 * Both are filled by loadTearchdetail and stay null until then. The fee-standard click and the
	 * faqizixun_tv click read them.
	 */
	TearcherBean.CorConfig corConfig = null;
	TearcherBean.TeaConfig teaConfig = null;

	/**
	 * Reads the profiled user in the background, then starts the dependent loads on the main
	 * thread.
	 */
	private class LoadUserPhotoTask extends AsyncTask<Void, Void, Void>
	{

		private boolean canLoadRemoteUserRoster;

		public LoadUserPhotoTask(boolean canLoadRemoteUserRoster)
		{
			this.canLoadRemoteUserRoster = canLoadRemoteUserRoster;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// isLoading is cleared first, so a later loadUserInfo call can start a new task.
			isLoading = false;

			// Four independent requests start here, and each updates only its own views when it
			// returns.
			loadTearchdetail();
			loadZixunList(0);
			loadkechengList(0,"false");
			getBadge();

			// Without a user record, the name comes from the USER_REALNAME value saved by an
			// earlier loadTearchdetail. The loadTearchdetail started above replaces this text when
			// its response arrives.
			if (mUserInfoImpl == null)
			{
				String strUserName = sharedPrefsUtils.getParam("USER_REALNAME", "");
				personal_username_tv.setText(strUserName);
			}

		}

		@Override
		protected Void doInBackground(Void... params)
		{
			XmppManager xm = XmppManager.getInstance();
			// The roster fetch runs only with a connected, authenticated XMPP session and only
			// when the caller allowed it. The database read below runs either way.
			if (xm.isConnected() && xm.isAuthenticated() && canLoadRemoteUserRoster)
			{
				LoadRosterUtil.loadUserInfo(iUserId);
			}
			IUserProvider userProvider = DBHelper.getInstance().getProvider(
					IUserProvider.class);

			// Assigned on the background thread. Main-thread readers can rely on it once
			// onPostExecute has run.
			mUserInfoImpl = userProvider
					.getUserById(iUserId);
			return null;
		}
	}

}
