/*
 * Builds a company home screen with a header showing the company name and logo, a search bar, a
 * paged member list filtered by three tabs, a two-list user carousel, an ad banner and a short
 * notification list. onViewCreated starts the network requests, and each callback writes into the
 * views or fields it owns. The pull-to-refresh listeners, the tab listener, the location reply and
 * loadUsersList share page, pullType, type, isLoading and loadSeq, and only the newest list
 * request's result is applied. MyHandler builds the carousel only after both the nearby and the
 * dynamic user requests have finished. A location broadcast receiver is registered from onCreate
 * and released in onDestroyView.
 */
package com.cms.activity.corporate_club_versign.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.GVConvenientBanner;
import com.cms.activity.MingluSearchAdvanceActivity;
import com.cms.activity.MingluSearchParams;
import com.cms.activity.MingluSearchResultActivity;
import com.cms.activity.PersonCenterView;
import com.cms.activity.R;
import com.cms.activity.ShouyeUsersTask;
import com.cms.activity.activity_colleaguecircle.ColleagueCircleActivity;
import com.cms.activity.activity_colleaguecircle.ColleagueCircleAriticleDetailActivity;
import com.cms.activity.corporate_club_versign.CorpBanner;
import com.cms.activity.corporate_club_versign.CorpPersonalDetailActivity;
import com.cms.activity.corporate_club_versign.CorpShouYeChaKanGengDuoActivity;
import com.cms.activity.corporate_club_versign.ShowWebViewActivity;
import com.cms.activity.corporate_club_versign.YunNanCorpBanner;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.sea.SeaDbManager;
import com.cms.activity.sea.SeaMainActivity;
import com.cms.activity.tasks.LoadAdsTask;
import com.cms.activity.utils.LoadArticleDetailTask;
import com.cms.activity.zixun.ZixunPersonalDetailActivity;
import com.cms.adapter.GuagouAdapter;
import com.cms.adapter.bean.BannerUser;
import com.cms.adapter.bean.NotifyItem;
import com.cms.adapter.bean.UserItem;
import com.cms.adapter.newPersonalFragment.UserInfoAdapter;
import com.cms.base.BaseApplication;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.WorkRequestHelpSearchView;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.bean.CircleSpaceBean;
import com.cms.bean.DongTaiBean;
import com.cms.common.SerializableUtils;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.ToWx;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.ColleagueCircleArticleInfoImpl;
import com.cms.service.LocalService;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.AdInfo;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CorpPersonalShouYeFragment20190815 extends Fragment {

	/**
	 * Set in onAttach, which the fragment lifecycle runs before onCreate, so onCreate and
	 * location() can already use it.
	 */
	private Context context;
	ImageView left_arraw;
	RelativeLayout top_header_rl;
	TextView title_tv;
	ImageView logo_iv;
	GVConvenientBanner gvGonvenientBanner;
	ConvenientBanner bottom_convenientBanner;
	ConvenientBanner bottom_convenientBanner_yunnan;
	TextView guagou_more_tv;//更多
	RelativeLayout rl_guagou;//栏目
	LinearLayout xiaoxi_list_gv;
	private ProgressBar progress_bar_pb;
	TextView host_unit_text;
	ImageView iv_youyuanren;
	/**
	 * Filled by getIsPublic once the profile request succeeds; until then it is null and the
	 * iv_youyuanren link sends an empty birthday.
	 */
	String birthday;
	GuagouAdapter guagouAdapter;
	int mCutItem;
	RelativeLayout rl_tab_all;
	RelativeLayout rl_tab_know;
	RelativeLayout rl_tab_peer;
	View tab_all_select;
	View tab_know_select;
	View tab_peer_select;
	TextView tv_tab_all_num;
	TextView tv_tab_know_num;
	TextView tv_tab_peer_num;
	private PullToRefreshScrollView pullToRefreshScrollView;
	TextView noreuslt_tv2;
	ImageView close_banner_iv;
	ImageView open_banner_iv;
	RelativeLayout bottom_banner_rl;
	private TextView danweidongtai_tv;
	/**
	 * Read by the field-level onClickListener; while it is null that listener does nothing.
	 */
	CircleSpaceBean spaceBean;


	/**
	 * 图片加载使用的对象
	 */
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * User id passed with every ShouyeUsersTask.loadUsers call; assigned only in newInstance.
	 */
	private int iUserId;

	private TextForTextToImage textForTextToImage;
	/**
	 * Set true on pause, on a pull-down and before a location-triggered reload, and set false on
	 * resume.
	 */
	private boolean isPause;
	/**
	 * Last text typed into the search bar; the editor action callback receives its own keyword
	 * argument instead.
	 */
	String keyword;
	WorkRequestHelpSearchView searchView;
	SharedPreferencesUtils sharedPrefsUtils;

	/**
	 * "down" replaces the list starting from page 1, and "up" appends the next page; the
	 * loadUsersList callback reads it to choose between clearing and appending and to decide how
	 * to end the refresh.
	 */
	private String pullType = "down";
	/**
	 * Next page to request; reset to 1 for every replacing load and advanced by one after each
	 * non-empty result.
	 */
	int page = 1;
	private int size = 10;
	int module = 0;
	ArrayList<UserItem> userInfoList = new ArrayList<>();
	UserInfoAdapter userInfoAdapter;
	/**
	 * Current tab filter, one of "all", "know" or "peer", sent with each list request.
	 */
	String type = "all";

	/**
	 * The user id is written straight to the field rather than to the arguments bundle.
	 */
	public static CorpPersonalShouYeFragment20190815 newInstance(int userId) {
		CorpPersonalShouYeFragment20190815 fragment = new CorpPersonalShouYeFragment20190815();
		fragment.iUserId = userId;
		return fragment;
	}

	/**
	 * Image options cache in memory and on disk and respect EXIF orientation. location() runs here
	 * so the position receiver exists before the view is built; onViewCreated registers it again
	 * only if onDestroyView has released it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// 加载图片使用imageloader
		imageLoader = ImageLoader.getInstance();
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.build();
		textForTextToImage = new TextForTextToImage(context);
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
		location();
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
		View view = inflater.inflate(R.layout.fragment_main_corp_personal_shouye20190815, container,
			false);


		left_arraw = (ImageView) view.findViewById(R.id.left_arraw);
		logo_iv = (ImageView) view.findViewById(R.id.logo_iv);
		title_tv = (TextView) view.findViewById(R.id.title_tv);
		top_header_rl = (RelativeLayout) view
			.findViewById(R.id.top_header_rl);

		gvGonvenientBanner = (GVConvenientBanner) view.findViewById(R.id.gv_convenientBanner);
		bottom_convenientBanner = (ConvenientBanner) view.findViewById(R.id.bottom_convenientBanner);
		bottom_convenientBanner_yunnan = (ConvenientBanner) view.findViewById(R.id.bottom_convenientBanner_yunnan);
		guagou_more_tv = (TextView) view.findViewById((R.id.guagou_more_tv));
		guagou_more_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ShowWebViewActivity.getInstance(context, 138, -199999,  "挂钩联系卡");
			}
		});
		rl_guagou = (RelativeLayout) view.findViewById(R.id.rl_guagou);
		xiaoxi_list_gv = (LinearLayout) view.findViewById(R.id.xiaoxi_list_gv);
		progress_bar_pb = (ProgressBar) view.findViewById(R.id.progress_bar_pb);
		host_unit_text = (TextView) view.findViewById(R.id.host_unit_text);
		// initUnitName does its own company lookup, so it does not depend on the lookup below.
		initUnitName(host_unit_text);
		// The adapter starts with the empty notifyItemList; getGuagouList later passes the fetched
		// items in through setList.
		guagouAdapter = new GuagouAdapter(context, notifyItemList);
		rl_tab_all = (RelativeLayout) view.findViewById(R.id.rl_tab_all);
		rl_tab_know = (RelativeLayout) view.findViewById(R.id.rl_tab_know);
		rl_tab_peer = (RelativeLayout) view.findViewById(R.id.rl_tab_peer);
		tab_all_select = view.findViewById(R.id.tab_all_select);
		tab_know_select = view.findViewById(R.id.tab_know_select);
		tab_peer_select = view.findViewById(R.id.tab_peer_select);
		tv_tab_all_num = (TextView) view.findViewById(R.id.tv_tab_all_num);
		tv_tab_know_num = (TextView) view.findViewById(R.id.tv_tab_know_num);
		tv_tab_peer_num = (TextView) view.findViewById(R.id.tv_tab_peer_num);
		close_banner_iv = (ImageView) view.findViewById(R.id.close_banner_iv);
		open_banner_iv = (ImageView) view.findViewById(R.id.open_banner_iv);
		bottom_banner_rl = (RelativeLayout) view.findViewById(R.id.bottom_banner_rl);
		bottom_banner_rl.setVisibility(View.GONE);
		danweidongtai_tv = (TextView) view.findViewById(R.id.danweidongtai_tv);
		noreuslt_tv2 = (TextView) view.findViewById(R.id.noreuslt_tv2);
		noreuslt_tv2.setVisibility(View.GONE);
		// Company info comes from the application cache first and falls back to the copy
		// serialized under "company"; if both are null, the title and logo keep their layout
		// defaults.
		BaseApplication app = BaseApplication.getInstance();
		GetCompanyInfo getCompanyInfo = app.getGetCompanyInfo();
		if (getCompanyInfo == null) {
			getCompanyInfo = (GetCompanyInfo) SerializableUtils
				.load("company");
		}
		if (getCompanyInfo != null) {
			PersonCenterView personCenterView = new PersonCenterView(context);
			if (!Util.isNullOrEmpty(getCompanyInfo.getCompanyname())) {
				personCenterView.setTitle(title_tv,
					getCompanyInfo.getCompanyname(), top_header_rl);
			}
			//设置logo
			logo_iv.setImageResource(R.drawable.enter_company_blue);
			// The built-in logo set above is replaced by the remote banner image only when the
			// server reports a path other than the default one, so the default path never triggers
			// a download.
			if (!"/images/logo/banner.png".equals(getCompanyInfo.getBannerimg())) {
				String url = ImageFetcherFectory.HTTP_BASE
					+ getCompanyInfo.getBannerimg();
				imageLoader.displayImage(url, logo_iv, options);
			}
		}

		searchView = (WorkRequestHelpSearchView) view.findViewById(R.id.search_bar_sv);
		searchView.setKeywordHint("搜索关键字");
		// Typing only records the keyword, the button opens the advanced search screen, and cancel
		// does nothing.
		searchView.setOnSearchListener(new WorkRequestHelpSearchView.OnSearchListener() {
			@Override
			public void onTextChanged(String keyword) {
				CorpPersonalShouYeFragment20190815.this.keyword = keyword;
			}

			@Override
			public void onButtonClick() {
				Intent intent = new Intent();
				intent.setClass(getActivity(), MingluSearchAdvanceActivity.class);
				startActivity(intent);
			}
			@Override
			public void onCancel() {
			}
		});

		// The keyboard search action opens the result screen with a MingluSearchParams; an empty
		// keyword leaves the params without one.
		searchView.setOnSearchEditorActionListener(new WorkRequestHelpSearchView.OnSearchEditorActionListener() {
			@Override
			public void onAction(String keyword) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), MingluSearchResultActivity.class);
				MingluSearchParams params = new MingluSearchParams();
				if (!TextUtils.isEmpty(keyword))
				{
					params.setKeyword(keyword);
				}
				intent.putExtra("params", params);
				startActivity(intent);
			}
		});

		searchView.setOnKeywordEditTextClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		searchView.setOnKeywordEditTextFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});

		iv_youyuanren = (ImageView) view.findViewById(R.id.iv_youyuanren);
		iv_youyuanren.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With birthday still null the query gets an empty value, giving
				// "/pages/home/fate-list?birthday=".
				String url = "/pages/home/fate-list?birthday=" + (birthday == null ? "" : birthday);
				ToWx.getInstance(getActivity()).go(url);
			}
		});
		TranslateAnimation animationTop = new TranslateAnimation(0, 0, 200,
			0);
		animationTop.setFillAfter(true);
		animationTop.setDuration(200);

		TranslateAnimation animationBottom = new TranslateAnimation(0,
			0, 0, -200);
		animationBottom.setFillAfter(true);
		animationBottom.setDuration(200);


		pullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pullToRefreshScrollView);
		// Starts with pull-down only; loadUsersList enables pull-up once a page-1 result arrives.
		pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
				PullToRefreshBase<ScrollView> refreshView) {
				// isLoading stops a pull from starting a second request while one is pending; a
				// pull-down resets to page 1 and replaces the list.
				if (!isLoading) {
					page = 1;
					pullType = "down";
					isLoading = true;
					isPause = true;
					loadUsersList(type);
				}
			}


			@Override
			public void onPullUpToRefresh(
				PullToRefreshBase<ScrollView> refreshView) {
				if(!isLoading){
					// Pull-up keeps page as the last non-empty result left it, so it fetches the
					// following page and appends it.
					pullType = "up";
					isLoading = true;
					loadUsersList(type);
				}
			}

		});
		userInfoAdapter = new UserInfoAdapter(context, xiaoxi_list_gv);
		userInfoAdapter.setOnItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each row's position is stored as a tag keyed by the row layout id. The clicked
				// user opens ZixunPersonalDetailActivity when isIsteacher is true and
				// CorpPersonalDetailActivity otherwise, with the same user id extra in both cases.
				Integer position = (Integer) v
					.getTag(R.layout.userinfo_item);
				UserItem bean = userInfoAdapter
					.getItem(position);
				if (bean != null) {
					Intent intent = new Intent();
					if (bean.isIsteacher()) {
						intent.setClass(getActivity(), ZixunPersonalDetailActivity.class);
						intent.putExtra("MOS_PERSONAL_DETAIL_USER_ID", bean.getUserid());
						startActivity(intent);
					} else {
						intent.setClass(getActivity(), CorpPersonalDetailActivity.class);
						intent.putExtra("MOS_PERSONAL_DETAIL_USER_ID", bean.getUserid());
						startActivity(intent);

					}

				}

			}
		});

		left_arraw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the sea database, starts SeaMainActivity in a cleared new task with tab
				// card 3 selected, then finishes this activity; the transition is overridden right
				// after startActivity so that it applies to this switch.
				SeaDbManager.openSeaDb(getActivity());
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(getActivity(), SeaMainActivity.class);
				intent.putExtra("isFromInnerCynelin", true);
				intent.putExtra("defaultseltabcard", 3);
				startActivity(intent);

				getActivity().overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
				getActivity().finish();
			}
		});

		View.OnClickListener onClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A tab tap starts a fresh page-1 load even while another is pending; the loadSeq
				// check in loadUsersList discards the older result. An id outside the three tabs
				// keeps the current type but still clears and reloads.
				page = 1;
				pullType = "down";
				isLoading = true;
				switch (v.getId()){
					case R.id.rl_tab_all:
						type = "all";
						changeTabDisp(type);
						break;
					case R.id.rl_tab_know:
						type = "know";
						changeTabDisp(type);
						break;
					case R.id.rl_tab_peer:
						type = "peer";
						changeTabDisp(type);
						break;
				}
				// Clearing here removes the old tab's rows before the new request returns.
				userInfoAdapter.clear();
				loadUsersList(type);
			}
		};

		rl_tab_all.setOnClickListener(onClickListener);
		rl_tab_know.setOnClickListener(onClickListener);
		rl_tab_peer.setOnClickListener(onClickListener);

		// The close, open and unit-news controls are attached to this listener below.
		View.OnClickListener eonclickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				switch (v.getId()){
					case R.id.tsq_gengduo_tv: //同事圈
						Intent intent = new Intent();
						intent.setClass(context, ColleagueCircleActivity.class);
						startActivity(intent);
						break;
					case R.id.xiaoxi_chakanggengduo_tv:
						intent = new Intent();
						intent.setClass(context, CorpShouYeChaKanGengDuoActivity.class);
						startActivity(intent);
						break;
					// Closing hides the ad area and stops its auto-scroll; opening shows it again
					// and restarts turning every 3000 ms.
					case R.id.close_banner_iv:
						close_banner_iv.setVisibility(View.GONE);
						bottom_banner_rl.setVisibility(View.GONE);
						open_banner_iv.setVisibility(View.VISIBLE);
						bottom_convenientBanner.stopTurning();
						break;
					case R.id.open_banner_iv:
						close_banner_iv.setVisibility(View.VISIBLE);
						bottom_banner_rl.setVisibility(View.VISIBLE);
						open_banner_iv.setVisibility(View.GONE);
						bottom_convenientBanner.startTurning(3000);
						break;
					case R.id.gengduo_tv://动态
						ShowWebViewActivity.getInstance(context, 135, -199999);
						break;
					case R.id.danweidongtai_tv://动态
						// The tag holds the carousel's current DongTaiBean, set by the page-change
						// callback in MyHandler; before the first page change it is null and the
						// tap is ignored.
						DongTaiBean data = (DongTaiBean)danweidongtai_tv.getTag();
						if (data != null) {
							ShowWebViewActivity.getInstance(context, 135, data.getNewsId());
						}
						break;
				}
			}
		};
		close_banner_iv.setOnClickListener(eonclickListener);
		open_banner_iv.setOnClickListener(eonclickListener);
		danweidongtai_tv.setOnClickListener(eonclickListener);
		return view;
	}

	@Override
	public void onDestroyView() {
		// The receiver registered through location() is released here.
		unLocation();
		super.onDestroyView();
	}

	/**
	 * Shows a progress dialog, loads spaceBean's article on the dual-thread executor, then opens
	 * the detail screen with it and the current XMPP user id; a null result only dismisses the
	 * dialog.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (spaceBean != null) {
				final CProgressDialog dialog = new CProgressDialog(context);
				dialog.setMsg("正在加载数据...");
				dialog.show();
				LoadArticleDetailTask loadArticleDetailTask = new LoadArticleDetailTask(context, spaceBean.getArticleId(), 2);
				loadArticleDetailTask.setOnArticleLoadCompleteListener(new LoadArticleDetailTask.OnArticleLoadCompleteListener() {
					@Override
					public void onComplete(Object data) {
						if (dialog != null) dialog.dismiss();
						if (data != null) {
							ColleagueCircleArticleInfoImpl articleDetail = (ColleagueCircleArticleInfoImpl) data;
							Intent intent = new Intent(getActivity(), ColleagueCircleAriticleDetailActivity.class);
							intent.putExtra("articleDetail", articleDetail);
							intent.putExtra("userid", XmppManager.getInstance().getUserId());
							startActivity(intent);
						}
					}
				});
				loadArticleDetailTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
			}
		}
	};
	/**
	 * Shows the selection marker of one tab and hides the other two; any other type string leaves
	 * all three as they were.
	 */
	private void changeTabDisp(String type){
		if (type.equals("all")){
			tab_all_select.setVisibility(View.VISIBLE);
			tab_know_select.setVisibility(View.GONE);
			tab_peer_select.setVisibility(View.GONE);
		}else if (type.equals("know")){
			tab_all_select.setVisibility(View.GONE);
			tab_know_select.setVisibility(View.VISIBLE);
			tab_peer_select.setVisibility(View.GONE);
		}else if (type.equals("peer")){
			tab_all_select.setVisibility(View.GONE);
			tab_know_select.setVisibility(View.GONE);
			tab_peer_select.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 获取是否隐私
	 */
	private void getIsPublic() {
		// Requests the profile endpoint with id 0 and isbaseinfo=false; a positive code counts as
		// success, and only the birthday is kept.
		NetManager netManager = new NetManager(getActivity());
		String url = "/api/leader/users/get/" + 0;
		HashMap<String, String> params = new HashMap<>();
		params.put("isbaseinfo", "false");
		netManager.get("", url, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				int code = res.getCode();
				if (code > 0) {

					JSONObject data = res.getJSONObject("data");
					birthday = data.getString("birthday");
				}
			}
		});

	}

	private void getUserCount() {
		// Fills the three tab counters, e.g. counts 120, 8 and 30 show as (120), (8) and (30).
		NetManager netManager = new NetManager(getActivity());
		String url = "/api/leader/users/search/usercount";
		HashMap<String, String> params = new HashMap<>();
		netManager.get("usercount", url, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				int code = res.getCode();
				// getInteger returns an Integer, so a missing key fails while unboxing; the catch
				// then leaves all three labels unchanged, because they are set only after all
				// three reads.
				if (code > 0) {
					try {
						JSONObject object = res.getJSONObject("data");
						int AllUserCount = object.getInteger("AllUserCount");
						int KnowCount = object.getInteger("KnowCount");
						int EnterpriseIndustryCount = object.getInteger("EnterpriseIndustryCount");

						tv_tab_all_num.setText("(" + AllUserCount + ")");
						tv_tab_know_num.setText("(" + KnowCount + ")");
						tv_tab_peer_num.setText("(" + EnterpriseIndustryCount + ")");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Lets the host reload page 1 of the current tab. It neither checks nor sets isLoading, and
	 * the loadSeq guard keeps only the last of overlapping results.
	 */
	public void pulldownRefresh(){
		page = 1;
		pullType = "down";
		loadUsersList(type);
	}

	private void initUnitName(TextView host_unit_text) {
		// Uses the same cache-then-serialized lookup as onCreateView; with no company info at all
		// the label keeps its layout text.
		BaseApplication app = BaseApplication.getInstance();
		GetCompanyInfo getCompanyInfo = app.getGetCompanyInfo();
		if (getCompanyInfo == null) {
			getCompanyInfo = (GetCompanyInfo) SerializableUtils
				.load("company");
		}

		if (getCompanyInfo != null) {
			boolean f = false;
			if (getCompanyInfo.getUsefor() != 5) {
				String smallname = getCompanyInfo.getSmallname();
				String fullname = getCompanyInfo.getCompanyname();
				if (!Util.isNullOrEmpty(smallname)) {
					f = true;
					smallname = "主办单位：" + smallname.replace("互动俱乐部", "服务中心");
				}

				if (!Util.isNullOrEmpty(fullname)) {
					fullname = "主办单位：" + fullname.replace("互动俱乐部", "服务中心");
				}
				if (!Util.isNullOrEmpty(getCompanyInfo.organizer)) {
					f = true;
					smallname = "主办单位：" + getCompanyInfo.organizer;
				}
				// f records whether smallname or organizer supplied the text. The organizer beats
				// smallname, and smallname beats the full name; e.g. smallname "X互动俱乐部" with no
				// organizer shows "主办单位：X服务中心". If both are empty, the full name is shown, and it
				// has no prefix when it was empty too.
				if (!f) smallname = fullname;

				host_unit_text.setText(smallname);
			} else {
				// A usefor value of 5 shows this fixed three-line text instead of any company
				// name.
				host_unit_text.setText("指导单位：工业和信息化部中小企业局" + "\n" + "主办单位：国家工业信息安全发展研究中心" + "\n" + "承办单位：示例软件公司");
			}

		}
	}
	private void initConvenientBanner(List<AdInfo> ads) {
		// Shows the ad area, then fills one of two banners. When the stored rootid preference is
		// 8495, the alternate banner and the rl_guagou section appear and the standard ad area is
		// hidden again; otherwise, including an unset rootid (-1), the standard banner gets the
		// ads.
		bottom_banner_rl.setVisibility(View.VISIBLE);
		if (sharedPrefsUtils.getParam("rootid", -1) == 8495){
			bottom_convenientBanner_yunnan.setVisibility(View.VISIBLE);
			YunNanCorpBanner corpBanner = new YunNanCorpBanner(getActivity(), ads);
			corpBanner.init(bottom_convenientBanner_yunnan);
			rl_guagou.setVisibility(View.VISIBLE);
			bottom_banner_rl.setVisibility(View.GONE);
		}else {
			CorpBanner corpBanner = new CorpBanner(getActivity(), ads);
			corpBanner.init(bottom_convenientBanner);
		}
	}
	
	/**
	 * 定位
	 */
	private void location() {
		// Starts LocalService and listens for its "location.cms.receiver" broadcasts. A fix of
		// exactly 0,0, which is also what missing extras default to, is ignored; any other fix
		// goes to sendDistance.
		Intent intent = new Intent();
		intent.setClass(getActivity(), LocalService.class);
		context.startService(intent);
		localReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Double lng = intent.getDoubleExtra("longitude", 0);
				Double lat = intent.getDoubleExtra("latitude", 0);
				if (lng == 0 && lat == 0) {

				} else {
					sendDistance(lng, lat);
				}
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("location.cms.receiver");
		context.registerReceiver(localReceiver, mFilter);
	}

	/**
	 * 取消定位
	 */
	private void unLocation() {
		// Nulling the field after unregistering lets onViewCreated register a fresh receiver when
		// the view is rebuilt, and a repeated call then skips unregistering.
		if (localReceiver != null) {
			context.unregisterReceiver(localReceiver);
			localReceiver = null;
		}
	}

	/**
	 * 发送经纬度
	 */
	private void sendDistance(Double lng, Double lat) {
		NetManager netManager = new NetManager(getActivity());
		String url = "/api/leader/users/position";
		HashMap<String, String> params = new HashMap<>();
		// Coordinates are sent in Double string form, e.g. 102.7 becomes "102.7". A successful
		// reply reloads page 1 of the current tab, so the list is fetched again after the position
		// is reported.
		params.put("longitude", lng + "");
		params.put("latitude", lat + "");
		netManager.get("", url, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {

				page = 1;
				pullType = "down";
				isLoading = true;
				isPause = true;
				loadUsersList(type);
			}
		});


	}
	@Override
	public void onPause() {
		super.onPause();
		isPause = true;
		mHandler.removeMessages(0);
	}

	@Override
	public void onResume() {
		super.onResume();
		isPause = false;
	}
	
	/**
	 * True while a list request started by a pull, a tab tap, the initial load or a location reply
	 * is pending; the list callback clears it.
	 */
	boolean isLoading = false;
	/**
	 * Incremented for each list request; a callback whose captured number no longer matches is
	 * stale and returns early.
	 */
	int loadSeq = 0;
	/**
	 * Ends a replacing load: clears isLoading, closes the pull header and hides the progress bar.
	 */
	private synchronized void refreshComplete(){
		isLoading=false;
		pullToRefreshScrollView.onRefreshComplete();
		progress_bar_pb.setVisibility(View.GONE);
	}
	private void loadUsersList(String type) {
		// Example: a tab tap takes seq 3 while request 2 is still pending; when request 2 returns,
		// loadSeq is 3, so its list is dropped.
		final int seq = ++loadSeq;

		ShouyeUsersTask task = new ShouyeUsersTask(context, new ShouyeUsersTask.OnLoadFinishListener() {
			@Override
			public void onLoadXiaoXiFinish(List<UserItem> list) {
				if (seq != loadSeq) {
					return;
				}
				// A "down" result clears the rows and re-enables pull-up; an "up" result ends the
				// pull gesture at once.
				if(pullType.equals("down")){
					pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
					userInfoAdapter.clear();
				}else{
					isLoading=false;
					pullToRefreshScrollView.onRefreshComplete();
				}
				// A non-empty result is appended and advances page: page 1 with 10 rows leaves
				// page 2, and a pull-up that then returns 4 rows leaves page 3, switches back to
				// pull-down only and shows "已加载全部" after 200 ms. A short "down" page keeps pull-up
				// enabled, and an empty "up" result leaves page unchanged.
				if (list!=null&&list.size()>0) {
					pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
					userInfoAdapter.addAll(list);
					page++;
					if(list.size()<10 && pullType.equals("up")){
						pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						pullToRefreshScrollView.postDelayed(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, "已加载全部",Toast.LENGTH_LONG).show();
							}
						}, 200);
					}
				}
				// The empty-state text follows the adapter's row count, so it appears when a
				// "down" load returns nothing.
				if(userInfoAdapter.getCount()<=0){
					noreuslt_tv2.setVisibility(View.VISIBLE);
				}else{
					noreuslt_tv2.setVisibility(View.GONE);
				}
				// "Up" loads only close the pull header, while replacing loads end through
				// refreshComplete, which also hides the progress bar.
				if(pullType.equals("up")){
					isLoading = false;
					pullToRefreshScrollView.onRefreshComplete();
				}else {
					resultList.add(2);
					refreshComplete();
				}
			}
		});
		// The page size of 10 matches the full-page test in the callback.
		task.loadUsers(page,10, iUserId, type);
	}

	/**
	 * Registers the location receiver again if onDestroyView released it, then starts the counts,
	 * page-1 list, ads, carousel lists, profile and notification requests; their replies may
	 * arrive in any order.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (localReceiver == null) {
			location();
		}
		getUserCount();
		isLoading = true;
		pullType = "down";
		page = 1;
		module = 0;
		loadUsersList("all");
		loadBottomBanner();
		getDistUsers();
		getDynamicUsers();
		getIsPublic();
		getGuagouList();
	}
	LoadAdsTask loadAdsTask;
	/**
	 * Cancels any earlier ad task before starting a new one. The banner is built only for a
	 * non-empty list, so a null or empty reply leaves the ad area hidden.
	 */
	private void loadBottomBanner() {
		if (loadAdsTask != null) {
			loadAdsTask.cancel(true);
		}

		loadAdsTask = new LoadAdsTask(new LoadAdsTask.OnLoadFinishListener() {
			@Override
			public void onFinish(List<AdInfo> ads) {
				if (ads != null && ads.size() > 0) {
					initConvenientBanner(ads);
				}
			}
		});
		loadAdsTask.executeOnExecutor(ThreadUtils.DUAL_MAIN_EXECUTOR);
	}

	/**
	 * 获取挂钩消息列表
	 */
	private void getGuagouList() {
		// Posts for page 1 with 4 items for the current XMPP user; a result of 0 or more counts as
		// success and replaces the list the adapter shows.
		NetManager netManager = new NetManager(getActivity());
		String url = "/notify/MyListJson";
		HashMap<String, String> params = new HashMap<>();
		params.put("id", "" + XmppManager.getInstance().getUserId());
		params.put("page", "" + 1);
		params.put("pagesize", "" + 4);
		netManager.post("", url, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				int result = res.getResult();
				if (result >= 0) {

					notifyItemList = res.toList(res.getJSONArrayData("PageData"), NotifyItem.class);
					guagouAdapter.setList(notifyItemList);
					guagouAdapter.notifyDataSetChanged();
				}
			}
		});

	}


	/**
	 * getGuagouList replaces notifyItemList wholesale, and the two user loaders do the same with
	 * distUsers and dynamicUsers; bannerUser gathers both user lists for the carousel.
	 */
	List<NotifyItem> notifyItemList = new ArrayList<>();
	List<UserItem> distUsers = new ArrayList<>();
	List<UserItem> dynamicUsers = new ArrayList<>();
	BannerUser bannerUser = new BannerUser();

	/**
	 * 获取附近的用户列表
	 */
	private void getDistUsers() {
		// Fetches the first 5 nearby users into bannerUser and sets its type to "0". Message 1 is
		// sent from onFinish, not onSuccess, so a failed request still counts toward the pair that
		// MyHandler waits for.
		NetManager netManager = new NetManager(getActivity());
		String url = "/api/leader/users/search/distance/userlist";
		HashMap<String, String> params = new HashMap<>();
		params.put("page", "" + 1);
		params.put("size", "" + 5);
		netManager.get("distance", url, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				int code = res.getCode();
				if (code > 0) {

					JSONArray jas = res.getJSONArrayData("data");
					distUsers = res.toList(jas, UserItem.class);
					bannerUser.setType("0");
					bannerUser.setUserList(distUsers);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				Message msg = Message.obtain();
				msg.what = 1;
				handler.sendEmptyMessage(msg.what);
			}
		});
	}


	/**
	 * 获取动态列表
	 */
	private void getDynamicUsers() {
		// Works the same way as getDistUsers for the first 5 entries of the dynamic user list: it
		// sets type "1", fills the second list and sends message 2 from onFinish.
		NetManager netManager = new NetManager(getActivity());
		String url = "/api/leader/users/search/dynamic/userlist";
		HashMap<String, String> params = new HashMap<>();
		params.put("page", "" + 1);
		params.put("size", "" + 5);
		netManager.get("distance", url, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				int code = res.getCode();
				if (code > 0) {

					JSONArray jas = res.getJSONArrayData("data");
					dynamicUsers = res.toList(jas, UserItem.class);
					bannerUser.setType("1");
					bannerUser.setUser2List(dynamicUsers);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				Message msg = Message.obtain();
				msg.what = 2;
				handler.sendEmptyMessage(msg.what);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}
	};

	MyHandler handler = new MyHandler();
	/**
	 * flag1 and flag2 record that message 1 and message 2 have arrived; both are reset after the
	 * carousel is built, so a later build needs both messages again.
	 */
	boolean flag1 = false;
	boolean flag2 = false;

	// 附近用户和动态用户都加载完后才初始化横幅
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1){
				flag1 = true;
			}
			if (msg.what == 2){
				flag2 = true;
			}

			// Example: message 2 arrives first and sets flag2, so nothing is built yet; message 1
			// then sets flag1, and the carousel is initialised once from bannerUser. The
			// page-change listener stores the current item on danweidongtai_tv for its click
			// handler.
			if (flag1 && flag2){
				CorpShouYeEnterpasieGVBanner banner = new CorpShouYeEnterpasieGVBanner(context, new CorpShouYeEnterpasieGVBanner.OnEnterpasieBannerPageChangeListener() {
					@Override
					public void onEnterpasieBannerPageChange(DongTaiBean data) {
						danweidongtai_tv.setTag(data);
					}
				});
				banner.init(gvGonvenientBanner, bannerUser);
				flag1 = false;
				flag2 = false;
			}
		}
	}

	/**
	 * Set by location() and nulled by unLocation(); onViewCreated checks it to avoid registering a
	 * second receiver.
	 */
	BroadcastReceiver localReceiver;
	List resultList = Collections.synchronizedList(new ArrayList());

	SimpleDateFormat commonformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
}
