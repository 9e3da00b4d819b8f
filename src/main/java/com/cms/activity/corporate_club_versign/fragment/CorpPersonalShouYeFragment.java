/*
 * Builds the corporate club home screen and fills it from four asynchronous loads: unit news for
 * the top banner, colleague-circle posts for a rotating ViewSwitcher, a paged message list, and
 * ads for a bottom banner. onViewCreated starts all four loads, and pull-down repeats the first
 * three. A pull-down counts as finished only after the news, circle and message callbacks have
 * each added an entry to resultList. page, pullType and module are shared by the pull listeners,
 * the menu buttons and the message callback, and together they decide whether a message batch
 * replaces or extends the list. mHandler shows the next circle post every four seconds while
 * isPause is false, and a tap on the ticker opens the post shown last.
 */
package com.cms.activity.corporate_club_versign.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.cms.activity.MainLoadTongShiQuanTask;
import com.cms.activity.PersonCenterView;
import com.cms.activity.R;
import com.cms.activity.ShouYeTongTaiTask;
import com.cms.activity.ShouYeXiaoXiTask;
import com.cms.activity.activity_colleaguecircle.ColleagueCircleActivity;
import com.cms.activity.activity_colleaguecircle.ColleagueCircleAriticleDetailActivity;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.corporate_club_versign.CorpBanner;
import com.cms.activity.corporate_club_versign.CorpShouYeChaKanGengDuoActivity;
import com.cms.activity.corporate_club_versign.ShowWebViewActivity;
import com.cms.activity.corporate_club_versign.YunNanCorpBanner;
import com.cms.activity.corporate_club_versign.adapter.CorpShouYeXiaoxiAdapter2;
import com.cms.activity.jiaoliuhui.HuiListFragment;
import com.cms.activity.jiaoliuhui.JiaoLiuHuiLivingDetailActivity;
import com.cms.activity.sea.SeaDbManager;
import com.cms.activity.sea.SeaMainActivity;
import com.cms.activity.tasks.LoadAdsTask;
import com.cms.activity.utils.LoadArticleDetailTask;
import com.cms.activity.utils.jumptask.JumpCorpClubTask;
import com.cms.activity.zixun.ZiXunDetailActivity;
import com.cms.apppersonal.PersonalConfig;
import com.cms.base.BaseApplication;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.JumpCircleImageView3;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.bean.CircleSpaceBean;
import com.cms.bean.DongTaiBean;
import com.cms.bean.ShouYeXiaoXiBean;
import com.cms.common.SerializableUtils;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.ToWx;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.ColleagueCircleArticleInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.AdInfo;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 企业俱乐部首页
 */
public class CorpPersonalShouYeFragment extends Fragment {
	ViewSwitcher mViewSwitcher;
	private ProgressBar progress_bar_pb;
	private PullToRefreshScrollView pullToRefreshScrollView;
	/**
	 * Either "down" or "up". With "down" the next message batch replaces the adapter contents and
	 * counts toward resultList; with "up" it is appended and ends the refresh by itself.
	 */
	private String pullType = "down";
	CorpShouYeXiaoxiAdapter2 shouYeXiaoxiAdapter;
	/**
	 * Page number for the next message request. Reset to 1 on every pull-down or menu change, and
	 * raised by one after each non-empty batch.
	 */
	int page = 1;
	/**
	 * Message module filter sent with each request. The menu buttons set it to 0, 47, 23, 29 or
	 * 69, and it stays in effect for later pull-up pages.
	 */
	int module = 0;//0:全部
	LinearLayout menus_ll, xiaoxi_list_gv;
	ConvenientBanner convenientBanner;
	private TextView danweidongtai_tv, gengduo_tv;
	CircleSpaceBean spaceBean;
	List<CircleSpaceBean> spceList;//展示同事圈信息列表
	/**
	 * Index of the circle post the handler shows next. It wraps to 0 at the end of spceList.
	 */
	int mCutItem;
	private Context context;
	/**
	 * Blocks a second pull-down or pull-up while one is running. It is cleared by refreshComplete,
	 * or by the message callback on a pull-up.
	 */
	boolean isLoading;
	/**
	 * When true, mHandler shows one more post but does not schedule the next one, so the ticker
	 * stops.
	 */
	private boolean isPause;
	ImageView left_arraw, logo_iv;
	TextView tsq_gengduo_tv;
	private TextView xiaoxi_chakanggengduo_tv;
	ImageView close_banner_iv;
	ImageView open_banner_iv;
	RelativeLayout top_header_rl, bottom_banner_rl;
	TextView title_tv, shangtan_tv, host_unit_text;
	View shangtan_line;
	ConvenientBanner bottom_convenientBanner;
	private TextForTextToImage textForTextToImage;
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;
	private int iUserId;
	SharedPreferencesUtils sharedPrefsUtils;
	/**
	 * Collects one marker per finished pull-down load (1 circle, 2 messages, 3 news) so that
	 * refreshComplete can count them.
	 */
	List resultList = Collections.synchronizedList(new ArrayList());
	/**
	 * Kept so that a new ad load can cancel the one still running.
	 */
	LoadAdsTask loadAdsTask;

	/**
	 * The user id is also kept in the arguments Bundle, so a fragment re-created by the system
	 * keeps it.
	 */
	public static CorpPersonalShouYeFragment newInstance(int userId) {
		CorpPersonalShouYeFragment fragment = new CorpPersonalShouYeFragment();
		fragment.iUserId = userId;
		Bundle args = new Bundle();
		args.putInt("userId", userId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Reads the id back from the arguments, so a fragment re-created without newInstance still
		// gets it. The field value is only the default.
		if (getArguments() != null) {
			iUserId = getArguments().getInt("userId", iUserId);
		}
		imageLoader = ImageLoader.getInstance();
		imageLoader = ImageLoader.getInstance();
		// Images are cached in memory and on disk, and EXIF orientation is honoured, for both the
		// company logo and the circle avatars.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.build();
		// context is set in onAttach, which the platform calls before onCreate, so it is already
		// non-null here.
		textForTextToImage = new TextForTextToImage(context);
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		this.context = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_main_corp_personal_shouye, container, false);
		left_arraw = (ImageView) view.findViewById(R.id.left_arraw);
		logo_iv = (ImageView) view.findViewById(R.id.logo_iv);
		title_tv = (TextView) view.findViewById(R.id.title_tv);
		top_header_rl = (RelativeLayout) view.findViewById(R.id.top_header_rl);
		convenientBanner = (ConvenientBanner) view.findViewById(R.id.convenientBanner);
		bottom_convenientBanner = (ConvenientBanner) view.findViewById(R.id.bottom_convenientBanner);
		xiaoxi_chakanggengduo_tv = (TextView) view.findViewById(R.id.xiaoxi_chakanggengduo_tv);
		xiaoxi_list_gv = (LinearLayout) view
				.findViewById(R.id.xiaoxi_list_gv);
		progress_bar_pb = (ProgressBar) view.findViewById(R.id.progress_bar_pb);

		host_unit_text = (TextView) view.findViewById(R.id.host_unit_text);
		// Fills the host unit text right after inflation from the same company info that is read
		// below for the title and logo.
		initUnitName(host_unit_text);

		//menu开始
		menus_ll = (LinearLayout) view.findViewById(R.id.menus_ll);
		tsq_gengduo_tv = (TextView) view.findViewById(R.id.tsq_gengduo_tv);
		close_banner_iv = (ImageView) view.findViewById(R.id.close_banner_iv);
		open_banner_iv = (ImageView) view.findViewById(R.id.open_banner_iv);
		bottom_banner_rl = (RelativeLayout) view.findViewById(R.id.bottom_banner_rl);
		// The bottom ad banner stays hidden until loadBottomBanner gets at least one ad.
		bottom_banner_rl.setVisibility(View.GONE);
		//menu结束
		danweidongtai_tv = (TextView) view.findViewById(R.id.danweidongtai_tv);
		gengduo_tv = (TextView) view.findViewById(R.id.gengduo_tv);
		noreuslt_tv2 = (TextView) view.findViewById(R.id.noreuslt_tv2);
		// The empty-list hint is hidden at first. The message callback shows it when the adapter
		// ends up with no items.
		noreuslt_tv2.setVisibility(View.GONE);
		shangtan_line = view.findViewById(R.id.shangtan_line);
		shangtan_tv = (TextView) view.findViewById(R.id.shangtan_tv);
		MainType mainType = MainType.getObj();
		// When MainType reports isZhuan_jia, the shangtan menu entry and its divider are hidden,
		// so module 29 cannot be chosen from the menu.
		if (mainType != null && mainType.isZhuan_jia()) {
			shangtan_line.setVisibility(View.GONE);
			shangtan_tv.setVisibility(View.GONE);
		}

		BaseApplication app = BaseApplication.getInstance();
		GetCompanyInfo getCompanyInfo = app.getGetCompanyInfo();
		// The application's cached company info is used first. If it is missing, the copy
		// serialized under "company" is loaded instead.
		if (getCompanyInfo == null) {
			getCompanyInfo = (GetCompanyInfo) SerializableUtils.load("company");
		}
		if (getCompanyInfo != null) {
			PersonCenterView personCenterView = new PersonCenterView(context);
			if (!Util.isNullOrEmpty(getCompanyInfo.getCompanyname())) {
				personCenterView.setTitle(title_tv,
						getCompanyInfo.getCompanyname(), top_header_rl);
			}
			// The default logo is set first. It is replaced by the company's banner image only
			// when the stored path differs from the stock "/images/logo/banner.png".
			logo_iv.setImageResource(R.drawable.enter_company_blue);
			if (!"/images/logo/banner.png".equals(getCompanyInfo
					.getBannerimg())) {
				String url = ImageFetcherFectory.HTTP_BASE
						+ getCompanyInfo.getBannerimg();
				imageLoader.displayImage(url, logo_iv, options);
			}

		}

		// Two copies of the same item layout let the switcher fill the hidden view while the other
		// one is showing. mHandler fills getNextView and then calls showNext.
		mViewSwitcher = (ViewSwitcher) view.findViewById(R.id.viewswitcher);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				Util.dp2Pixel(context, 60));
		View view1 = getLayoutInflater().inflate(
				R.layout.fragment_shouyeviewswitcher_list_item, null);
		View view2 = getLayoutInflater().inflate(
				R.layout.fragment_shouyeviewswitcher_list_item, null);
		mViewSwitcher.addView(view1, ViewSwitcher.LayoutParams.MATCH_PARENT,
				params);
		mViewSwitcher.addView(view2, ViewSwitcher.LayoutParams.MATCH_PARENT,
				params);

		// The incoming view slides from 200 px below into place and the outgoing one slides 200 px
		// up, each over 200 ms, so posts scroll upward.
		TranslateAnimation animationTop = new TranslateAnimation(0, 0,
				200, 0);
		animationTop.setFillAfter(true);
		animationTop.setDuration(200);

		TranslateAnimation animationBottom = new TranslateAnimation(0, 0, 0,
				-200);
		animationBottom.setFillAfter(true);
		animationBottom.setDuration(200);

		mViewSwitcher.setInAnimation(animationTop);
		mViewSwitcher.setOutAnimation(animationBottom);

		// 下拉刷新
		pullToRefreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.pullToRefreshScrollView);
		// Only pull-down works at first. The message callback switches to BOTH once messages have
		// loaded, which turns on pull-up paging.
		pullToRefreshScrollView
				.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		// 加载栏
		pullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Ignored while isLoading is set. The flag is cleared only after all three
						// loads have reported to refreshComplete.
						if (!isLoading) {
							page = 1;
							pullType = "down"; // 下拉刷新
							isLoading = true;
							// Stops the ticker from rescheduling while the circle list reloads.
							// loadSpacesList clears the flag again when new posts arrive.
							isPause = true;
							// Empties the completion markers so that refreshComplete waits for
							// three fresh reports.
							resultList.clear();
							loadDongTaiList();//单位动态
							loadSpacesList();//同事圈
							loadXiaoXiList();//消息
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// A pull-up fetches only the next message page, at the current page and
						// module. It does not touch resultList.
						if (!isLoading) {
							pullType = "up"; // 上滑刷新
							isLoading = true;
							loadXiaoXiList();
						}
					}
				});

		shouYeXiaoxiAdapter = new CorpShouYeXiaoxiAdapter2(context, xiaoxi_list_gv);
		shouYeXiaoxiAdapter
				.setOnItemClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The adapter stores the row position under the item layout id as a view
						// tag.
						Integer position = (Integer) v
								.getTag(R.layout.fragment_corp_shouyexiaoxi_list_item);
						ShouYeXiaoXiBean bean = shouYeXiaoxiAdapter
								.getItem(position);
						int moduleId = bean.getModuleId();
						// The unread badge is cleared both in the bean and in the row before
						// navigating, whichever branch runs. Other module ids only clear the
						// badge.
						bean.setNewMsg(0);
						shouYeXiaoxiAdapter.setBadge(position, 0);

						// The target screen depends on the message's moduleId. For 47 the reply
						// tab (index 1) of the detail screen is preselected.
						if (moduleId == 47) {// 跳转到咨询详情页
							Intent intent = new Intent();
							intent.setClass(context,
									ZiXunDetailActivity.class);
							intent.putExtra("consultId", bean.getDataId());
							intent.putExtra("SELECT_REPLYTAB", 1);
							startActivity(intent);
						} else if (moduleId == 23 || moduleId == 29) {
							JumpCorpClubTask jtask = new JumpCorpClubTask(
									getActivity(), moduleId, bean.getDataId());
							jtask.setDefaultSelectPosition(1);
							jtask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
						} else if (moduleId == 48 || moduleId == 69) {
							// Outside the personal version, modules 48 and 69 open the
							// "clubmeeting" page through ToWx. The personal version opens the
							// meeting detail activity with the reply tab selected.
							if (!PersonalConfig.getInstance().isPersonalVersion()) {
								StringBuffer params = new StringBuffer();
								// The meeting id is appended only when it is positive, otherwise
								// an empty parameter string is passed.
								if (bean.getDataId() > 0) {
									params.append("&clubmeetingid=").append(bean.getDataId());
								}
								ToWx.getInstance(getActivity()).go("clubmeeting", null, params.toString());
							} else {
								Intent intent = new Intent();
								intent.putExtra(HuiListFragment.ASK_USERID_KEY, iUserId);
								intent.putExtra("meetingid", (long) (bean.getDataId()));
								intent.putExtra("SELECT_REPLYTAB", 1);
								intent.setClass(getActivity(), JiaoLiuHuiLivingDetailActivity.class);
								startActivity(intent);
							}
						}
					}
				});

		left_arraw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back opens the sea database and starts SeaMainActivity on tab 3 as a fresh
				// task (CLEAR_TASK with NEW_TASK), then finishes this activity with a
				// slide-from-left transition.
				SeaDbManager.openSeaDb(getActivity());
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(getActivity(), SeaMainActivity.class);
				intent.putExtra("isFromInnerCynelin", true);
				intent.putExtra("defaultseltabcard", 3);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
				getActivity().finish();
			}
		});

		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 恢复menu字色
				int count = menus_ll.getChildCount();
				{
					for (int i = 0; i < count; i++) {
						View child = menus_ll.getChildAt(i);
						if (child instanceof TextView) {
							((TextView) child).setTextColor(getResources().getColor(R.color.abc_text_black_color2));
						}
					}
				}

				// Changing the filter restarts paging at page 1 in "down" mode, so the new
				// module's results replace the list. isLoading is set, but resultList is not
				// cleared.
				page = 1;
				pullType = "down"; // 下拉刷新
				isLoading = true;

				int id = v.getId();
				// Each menu TextView maps to one module id. An id with no case keeps the previous
				// module but still reloads.
				switch (id) {
					case R.id.quanbu_tv:
						module = 0;
						break;
					case R.id.zixun_tv:
						module = 47;
						break;
					case R.id.yantao_tv:
						module = 23;
						break;
					case R.id.shangtan_tv:
						module = 29;
						break;
					case R.id.jiaoliuhui_tv:
						module = 69;
						break;
				}
				loadXiaoXiList();

				// All menu texts were reset to black above, and only the tapped one is highlighted
				// here.
				for (int i = 0; i < count; i++) {
					View child = menus_ll.getChildAt(i);
					if (child.getId() == id) {
						((TextView) child).setTextColor(Color.parseColor("#316BFF"));
					}
				}
			}
		};

		View.OnClickListener eonclickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				// One listener serves the two "more" links, the banner close and open buttons, and
				// the two unit-news views, and branches on the view id.
				if (id == R.id.tsq_gengduo_tv) {
					Intent intent = new Intent();
					intent.setClass(context,
							ColleagueCircleActivity.class);
					startActivity(intent);
				} else if (id == R.id.xiaoxi_chakanggengduo_tv) {
					Intent intent = new Intent();
					intent.setClass(context,
							CorpShouYeChaKanGengDuoActivity.class);
					startActivity(intent);
				} else if (id == R.id.close_banner_iv) {
					// Closing hides the ad banner and stops its paging. The open button then
					// appears so that the banner can be shown again.
					close_banner_iv.setVisibility(View.GONE);
					bottom_banner_rl.setVisibility(View.GONE);
					open_banner_iv.setVisibility(View.VISIBLE);
					bottom_convenientBanner.stopTurning();
				} else if (id == R.id.open_banner_iv) {
					close_banner_iv.setVisibility(View.VISIBLE);
					bottom_banner_rl.setVisibility(View.VISIBLE);
					open_banner_iv.setVisibility(View.GONE);
					// Reopening restarts automatic paging every 3000 ms.
					bottom_convenientBanner.startTurning(3000);
				} else if (id == R.id.gengduo_tv) {
					ShowWebViewActivity.getInstance(context, 135,
							-199999);
				} else if (id == R.id.danweidongtai_tv) {
					// The tag holds the news item currently shown in the top banner, set by its
					// page-change listener. Before the first page change it is null and the tap
					// does nothing.
					DongTaiBean data = (DongTaiBean) danweidongtai_tv.getTag();
					if (data != null)
						ShowWebViewActivity.getInstance(context, 135,
								data.getNewsId());
				}
			}
		};
		tsq_gengduo_tv.setOnClickListener(eonclickListener);
		xiaoxi_chakanggengduo_tv.setOnClickListener(eonclickListener);
		close_banner_iv.setOnClickListener(eonclickListener);
		open_banner_iv.setOnClickListener(eonclickListener);
		gengduo_tv.setOnClickListener(eonclickListener);
		danweidongtai_tv.setOnClickListener(eonclickListener);
		// 菜单按钮
		int count = menus_ll.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = menus_ll.getChildAt(i);
			int id = child.getId();
			if (child instanceof TextView && id != R.id.xiaoxi_tv) {
				child.setOnClickListener(onClickListener);
			}
		}
		return view;
	}

	/**
	 * Reloads news, circle and messages the same way a pull-down does, but leaves isLoading,
	 * isPause and resultList as they are. Once resultList holds three entries, every report again
	 * ends the refresh at once.
	 */
	public void pulldownRefresh() {
		page = 1;
		pullType = "down"; // 下拉刷新
		loadDongTaiList();
		loadSpacesList();
		loadXiaoXiList();
	}

	/**
	 * 初始化主办单位
	 */
	private void initUnitName(TextView host_unit_text) {
		BaseApplication app = BaseApplication.getInstance();
		GetCompanyInfo getCompanyInfo = app.getGetCompanyInfo();
		if (getCompanyInfo == null) {
			getCompanyInfo = (GetCompanyInfo) SerializableUtils.load("company");
		}
		if (getCompanyInfo != null) {
			// f records whether a short name or an organizer was found. If neither was found, the
			// full name is shown.
			boolean f = false;
			if (getCompanyInfo.getUsefor() != 5) {
				String smallname = getCompanyInfo.getSmallname();
				String fullname = getCompanyInfo.getCompanyname();
				if (!Util.isNullOrEmpty(smallname)) {
					f = true;
					smallname = "主办单位：" + smallname.replace("互动俱乐部",
							"服务中心");
				}
				if (!Util.isNullOrEmpty(fullname)) {
					fullname = "主办单位：" + fullname.replace("互动俱乐部", "服务中心");
				}
				// A non-empty organizer replaces the short name. For example, smallname "A" with
				// organizer "B" shows "主办单位：B".
				if (!Util.isNullOrEmpty(getCompanyInfo.organizer)) {
					f = true;
					smallname = "主办单位：" + getCompanyInfo.organizer;
				}
				if (!f) {
					smallname = fullname;
				}
				host_unit_text.setText(smallname);
			} else {
				host_unit_text
						.setText("指导单位：示例指导机构\n主办单位：示例主办机构\n承办单位：示例承办方");
			}
		}
	}

	private void initConvenientBanner(List<AdInfo> ads) {
		bottom_banner_rl.setVisibility(View.VISIBLE);
		// When the stored "rootid" equals 8495, the YunNanCorpBanner variant fills the banner.
		// Otherwise CorpBanner does. An unset value reads as -1.
		if (sharedPrefsUtils.getParam("rootid", -1) == 8495) {//版本定制
			YunNanCorpBanner corpBanner = new YunNanCorpBanner(getActivity(), ads);
			corpBanner.init(bottom_convenientBanner);
		}else {
			CorpBanner corpBanner=new CorpBanner(getActivity(),ads);
			corpBanner.init(bottom_convenientBanner);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		isPause = true;
		// Drops the pending ticker message, so no post is shown while paused.
		mHandler.removeMessages(0);
	}

	@Override
	public void onResume() {
		super.onResume();
		isPause = false;
		// Restarts the ticker one second after resuming, but only if circle posts were loaded
		// earlier.
		if (spceList != null && spceList.size() > 0) {
			mHandler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	/**
	 * Each of the three pull-down loads (unit news, colleague circle, messages) adds one entry
	 * before calling this, so the spinner stops only after all three have reported. The list is
	 * emptied only when a pull-down starts, so once it holds three entries every later report also
	 * ends the refresh at once.
	 */
	private synchronized void refreshComplete() {
		if (resultList.size() >= 3) {
			isLoading = false;
			pullToRefreshScrollView.onRefreshComplete();
		}
	}

	private void loadSpacesList() {
		MainLoadTongShiQuanTask mainLoadTongShiQuanTask = new MainLoadTongShiQuanTask(
				context,
				new MainLoadTongShiQuanTask.OnLoadTonshiQuanFinishListener() {
					@Override
					public void onLoadTongshiquanFinish(
							List<CircleSpaceBean> list) {
						// The spinner is hidden whatever the result. The ticker is restarted only
						// for a non-empty list, so an empty reply keeps the old posts.
						progress_bar_pb.setVisibility(View.GONE);
						if (list != null && list.size() > 0) {
							spceList = list;
							isPause = false;
							mHandler.removeMessages(0);
							mHandler.sendEmptyMessageDelayed(0, 1000);
						}
						// Counted even when the list is empty or null, so a failed load still lets
						// the refresh finish.
						resultList.add(1);
						refreshComplete();
					}
				});
		mainLoadTongShiQuanTask.loadTongShiQuan(1, 10, 0);
	}

	TextView noreuslt_tv2;
	/**
	 * 加载消息列表
	 */
	private void loadXiaoXiList() {
		ShouYeXiaoXiTask xiaoXiTask = new ShouYeXiaoXiTask(context,
				new ShouYeXiaoXiTask.OnLoadXiaoXiFinishListener() {
					@Override
					public void onLoadXiaoXiFinish(List<ShouYeXiaoXiBean> list) {
						// On "down" the adapter is cleared here, inside the callback, so the old
						// rows stay visible until the reply arrives.
						if (pullType.equals("down")) {
							pullToRefreshScrollView
									.setMode(PullToRefreshBase.Mode.BOTH);
							shouYeXiaoxiAdapter.clear();
						} else {
							// A pull-up ends its own refresh, because the other two loads are not
							// involved.
							isLoading = false;
							pullToRefreshScrollView.onRefreshComplete();
						}
						if (list != null && list.size() > 0) {
							pullToRefreshScrollView
									.setMode(PullToRefreshBase.Mode.BOTH);
							shouYeXiaoxiAdapter.addAll(list);
							// Example: a first page of 10 items moves page to 2. A pull-up that
							// returns 4 items moves it to 3, turns pull-up off and shows the
							// "loaded all" toast. A "down" batch shorter than 10 keeps pull-up on.
							page++;
							if (list.size() < 10
									&& pullType.equals("up")) {
								pullToRefreshScrollView
										.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							pullToRefreshScrollView.postDelayed(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(context, "已加载全部", Toast.LENGTH_LONG)
											.show();
								}
							}, 200);
							}
						}

						// The count after adding decides the empty hint, so an empty reply to a
						// pull-up keeps it hidden when earlier rows exist.
						if (shouYeXiaoxiAdapter.getCount() <= 0) {
							noreuslt_tv2.setVisibility(View.VISIBLE);
						} else {
							noreuslt_tv2.setVisibility(View.GONE);
						}
						// Only "down" loads count toward the three reports that end a pull-down.
						if (!pullType.equals("up")) {
							resultList.add(2);
							refreshComplete();
						}
					}
				});
		// Requests 10 items per page for the current page, user id and module. The page size
		// matches the "< 10" last-page check in the callback.
		xiaoXiTask.loadXiaoXi(page, 10, iUserId,module);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The first load sets isLoading the way a pull-down does, so pull gestures are ignored
		// until all three reports arrive. The ad load is separate and does not count.
		loadDongTaiList();
		loadSpacesList();
		isLoading = true;
		pullType = "down"; // 下拉刷新
		page = 1;
		module = 0;
		loadXiaoXiList();
		loadBottomBanner();
	}

	private void loadBottomBanner() {
		// Cancelling the earlier task keeps a late reply from rebuilding the banner after a newer
		// request.
		if (loadAdsTask != null) loadAdsTask.cancel(true);
		loadAdsTask = new LoadAdsTask(new LoadAdsTask.OnLoadFinishListener() {
			@Override
			public void onFinish(List<AdInfo> ads) {
				// With no ads the bottom banner stays hidden.
				if (ads != null && ads.size() > 0) {
					initConvenientBanner(ads);
				}
			}
		});
		loadAdsTask.executeOnExecutor(ThreadUtils.DUAL_MAIN_EXECUTOR);
	}

	private void loadDongTaiList() {
		ShouYeTongTaiTask shouYeTongTaiTask = new ShouYeTongTaiTask(context,
				new ShouYeTongTaiTask.OnLoadDongTaiFinishListener() {
					@Override
					public void onLoadDongTaiFinish(List<DongTaiBean> list) {
						// A null list leaves the top banner as it was. An empty list is still
						// passed to the banner.
						if (list != null) {
							CorpShouYeEnterpasieBanner enterpasieBanner = new CorpShouYeEnterpasieBanner(
									context, list,
									new CorpShouYeEnterpasieBanner.OnEnterpasieBannerPageChangeListener() {

										@Override
										public void onEnterpasieBannerPageChange(
												DongTaiBean data) {
											// Keeps danweidongtai_tv pointing at the visible news
											// item, so a tap opens that item's page.
											danweidongtai_tv.setTag(data);
										}
									});
							enterpasieBanner.init(convenientBanner);
						}
						// Counted whether the list was null or not.
						resultList.add(3);
						refreshComplete();
					}
				});
		shouYeTongTaiTask.loadDongTai(1, 5);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	//--------------------------------同事圈---------------------------------------------
	SimpleDateFormat commonformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each message fills the hidden switcher view with the post at mCutItem, records it in
			// spaceBean for the tap handler, and then advances. Example: with three posts the
			// index goes 0, 1, 2, 0.
			View view = mViewSwitcher.getNextView();
			JumpCircleImageView3 avatar_iv = (JumpCircleImageView3) view
					.findViewById(R.id.avatar_iv);
			TextView userName = (TextView) view.findViewById(R.id.userName);
			TextView duty_tv = (TextView) view.findViewById(R.id.duty_tv);
			TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
			TextView content_text_tv = (TextView) view
					.findViewById(R.id.content_text_tv);
			// 刷新后列表可能变短
			if (mCutItem >= spceList.size()) {
				mCutItem = 0;
			}
			// spaceBean always holds the post just put on screen. The field onClickListener opens
			// that article.
			spaceBean = spceList.get(mCutItem);
			view.setTag(R.layout.fragment_shouyeviewswitcher_list_item,
					spaceBean);
			// This is the field listener declared below, not the menu listener of the same name,
			// which is local to onCreateView.
			view.setOnClickListener(onClickListener);
			mCutItem++;
			if (mCutItem >= spceList.size()) {
				mCutItem = 0;
			}
			avatar_iv.setUserId(spaceBean.getUserId());
			int sex = spaceBean.getSex();
			// A gender-based placeholder is set first, so something shows while the avatar image
			// loads or if it fails.
			if (sex == 2) {
				avatar_iv.setImageResource(R.drawable.sex_woman_default);
			} else if (sex == 1) {
				avatar_iv.setImageResource(R.drawable.sex_man_default);
			} else{
				avatar_iv.setImageResource(R.drawable.sex_null);
			}
			String httpBase = ImageFetcherFectory
					.getImageHttpBase(context);
			// The avatar URL is the image host base, the avatar path and a fixed size suffix.
			imageLoader
					.displayImage(
							httpBase + spaceBean.getAvatar()
									+ ".90.png?v=0012003",
							avatar_iv, options);
			userName.setText(spaceBean.getRealName().trim());
			duty_tv.setVisibility(View.GONE);
			if (!Util.isNullOrEmpty(spaceBean.getRoleName())) {
				duty_tv.setVisibility(View.VISIBLE);
				duty_tv.setText("("
						+ spaceBean.getRoleName() + ")");
			}

			Date d;
			try {
				// The creation string is parsed to a Calendar, and Util.showTime formats the
				// display text from it. On a ParseException the time view keeps whatever the
				// recycled view showed before.
				d = commonformat.parse(spaceBean.getCreateDateStr());
				commonformat.applyLocalizedPattern("yyyy-MM-dd HH:mm:ss");
				Calendar cal = Calendar.getInstance();
				cal.setTime(d);
				String time = Util.showTime(cal, spaceBean.getCreateDateStr());
				tvTime.setText(time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			content_text_tv.setText(textForTextToImage.replace(spaceBean
					.getTitle()));
			mViewSwitcher.showNext();
			// Reschedules itself every 4 seconds. A pause or a pull-down stops the loop after this
			// post.
			if (!isPause) {
				mHandler.sendEmptyMessageDelayed(0, 1000 * 4);
			}

		}
	};

	/**
	 * Opens the article of the post shown last. A progress dialog stays up until the detail task
	 * completes.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Before the first ticker tick spaceBean is null and the tap does nothing.
			if (spaceBean != null) {
				final CProgressDialog mdialog = new CProgressDialog(context);
				mdialog.setMsg("正在加载数据...");
				mdialog.show();
				LoadArticleDetailTask articleTask = new LoadArticleDetailTask(context, spaceBean.getArticleId(), 2);
				articleTask.setOnArticleLoadCompleteListener(new LoadArticleDetailTask.OnArticleLoadCompleteListener() {
					@Override
					public void onComplete(Object object) {
						if (mdialog != null)
							mdialog.dismiss();
						// A null result only dismisses the dialog. Otherwise the loaded article
						// and the current XMPP user id are passed to the detail screen.
						if (object != null) {
							ColleagueCircleArticleInfoImpl item = (ColleagueCircleArticleInfoImpl) object;
							Intent intent = new Intent(getActivity(), ColleagueCircleAriticleDetailActivity.class);
							intent.putExtra("articleDetail", item);
							intent.putExtra("userid", XmppManager.getInstance().getUserId());
							startActivity(intent);
						}
					}
				});
				articleTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
			}
		}
	};
}
