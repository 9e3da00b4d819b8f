/*
 * Builds a home-screen fragment with a company header, a news banner, a rotating ticker of
 * colleague-circle posts and a message list that can be filtered by tab. Three async tasks load
 * the banner, the ticker and the messages separately. Their callbacks add markers to a shared
 * list, and the pull-to-refresh spinner stops once enough markers have been recorded. A Handler
 * shows the ticker posts one at a time and reschedules itself until the fragment is paused. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, reloads the messages
 * and the ticker when another component asks for it.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.cms.activity.ChatActivity;
import com.cms.activity.ChatMutilActivity;
import com.cms.activity.MainLoadTongShiQuanTask;
import com.cms.activity.PersonCenterView;
import com.cms.activity.R;
import com.cms.activity.ShouYeChaKanGengDuoActivity;
import com.cms.activity.ShouYeEnterpasieBanner;
import com.cms.activity.ShouYeTongTaiTask;
import com.cms.activity.ShouYeXiaoXiTask;
import com.cms.activity.activity_colleaguecircle.ColleagueCircleActivity;
import com.cms.activity.activity_colleaguecircle.ColleagueCircleAriticleDetailActivity;
import com.cms.activity.corporate_club_versign.ShowWebViewActivity;
import com.cms.activity.corporate_club_versign.fragment.CorpShouYeEnterpasieBanner;
import com.cms.activity.jiaoliuhui.HuiListFragment;
import com.cms.activity.jiaoliuhui.JiaoLiuHuiLivingDetailActivity;
import com.cms.activity.sea.SeaDbManager;
import com.cms.activity.sea.SeaMainActivity;
import com.cms.activity.utils.LoadArticleDetailTask;
import com.cms.activity.utils.jumptask.JumpFlowWorkTask;
import com.cms.activity.utils.jumptask.JumpWorkRequestDailyHelpTask;
import com.cms.adapter.ShouYeXiaoxiAdapter;
import com.cms.apppersonal.PersonalConfig;
import com.cms.base.BaseApplication;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.JumpCircleImageView3;
import com.cms.base.widget.NoScrollListView;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.bean.CircleSpaceBean;
import com.cms.bean.DongTaiBean;
import com.cms.bean.ShouYeXiaoXiBean;
import com.cms.common.SerializableUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.ToWx;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.ColleagueCircleArticleInfoImpl;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.xmpp.XmppManager;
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

public class PersonalShouYeFragment extends Fragment {
	private Context context;

	/**
	 * Set before a load starts and cleared in refreshComplete or when an up-pull finishes, so both
	 * pull handlers skip a new request while one is still running.
	 */
	boolean isLoading;
	/**
	 * "down" replaces the message list and counts toward the combined completion check. "up"
	 * appends the next page and ends the refresh by itself.
	 */
	private String pullType = "down";
	/**
	 * Module filter sent to the message task. 0 is the starting value and is restored on the first
	 * tab; the tab click listener sets the other values.
	 */
	int module = 0;
	NoScrollListView xiaoxi_list_gv;
	private ProgressBar progress_bar_pb;
	ConvenientBanner convenientBanner;
	private NoScrollListView spaces_list_gv;
	private TextView xiaoxi_chakanggengduo_tv, tv_noResult, danweidongtai_tv,
			gengduo_tv;

	/**
	 * The ticker item most recently placed into the switcher. The field onClickListener reads it
	 * to open that article.
	 */
	CircleSpaceBean spaceBean;
	ShouYeXiaoxiAdapter shouYeXiaoxiAdapter;

	private TextForTextToImage textForTextToImage;
	/**
	 * UniversalImageLoader工具
	 */
	protected ImageLoader imageLoader;
	/**
	 * UniversalImageLoader的设置参数
	 */
	private DisplayImageOptions options;

	/**
	 * Becomes true only after the banner has been built from a non-empty list. onPause and
	 * onResume check it, so they never start or stop turning on a banner that was never set up.
	 */
	private boolean isDongTaiLoaded;
	
	/**
	 * Set only by newInstance. It is sent with every message request and put into the
	 * meeting-detail intent.
	 */
	private int iUserId;
	/**
	 * Read once in onCreate. Here it only controls whether the back arrow is hidden.
	 */
	private boolean isPersonalVersion;
	
	/**
	 * Creates the fragment for a given user. The id is stored in a plain field, not in the
	 * arguments bundle.
	 */
	public static PersonalShouYeFragment newInstance(int userId) {
		PersonalShouYeFragment fragment = new PersonalShouYeFragment();
		fragment.iUserId = userId;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		imageLoader=ImageLoader.getInstance();
		
		imageLoader = ImageLoader.getInstance();
		// Caches images in memory and on disk. Used for both the header logo and the ticker
		// avatars.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();

		// context is already set at this point because onAttach runs before onCreate.
		textForTextToImage = new TextForTextToImage(context);
		
		isPersonalVersion = PersonalConfig.getInstance().isPersonalVersion();
		// Registers for the refresh action. The matching unregister is in onDestroy, so the two
		// calls must stay paired.
		IntentFilter filter = new IntentFilter();
		filter.addAction(mos_action_notification_refresh_tongshiquan);
		getActivity().registerReceiver(receiver, filter);
		super.onCreate(savedInstanceState);
	}

	RelativeLayout noempty_banner;
	ImageView left_arraw;
	ImageView logo_iv;
	TextView title_tv;
	RelativeLayout top_header_rl;
	
	@Override
	public void onAttach(Activity activity) {
		// Stores the host activity as the context that every loader, adapter and intent in this
		// class uses.
		context = activity;
		super.onAttach(activity);
	}

	LinearLayout menus_ll;
	TextView tsq_gengduo_tv;
	TextView noreuslt_tv2;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_personal_shouye,
				container, false);
		left_arraw = (ImageView) view.findViewById(R.id.left_arraw);
		logo_iv = (ImageView) view.findViewById(R.id.logo_iv);
		title_tv = (TextView) view.findViewById(R.id.title_tv);
		top_header_rl = (RelativeLayout) view.findViewById(R.id.top_header_rl);
		tv_noResult = (TextView) view.findViewById(R.id.tv_noResult);
		convenientBanner = (ConvenientBanner) view
				.findViewById(R.id.convenientBanner);
		xiaoxi_chakanggengduo_tv = (TextView) view
				.findViewById(R.id.xiaoxi_chakanggengduo_tv);
		xiaoxi_list_gv = (NoScrollListView) view
				.findViewById(R.id.xiaoxi_list_gv);
		progress_bar_pb = (ProgressBar) view.findViewById(R.id.progress_bar_pb);
		menus_ll = (LinearLayout) view.findViewById(R.id.menus_ll);
		tsq_gengduo_tv = (TextView) view.findViewById(R.id.tsq_gengduo_tv);
		noreuslt_tv2 = (TextView) view.findViewById(R.id.noreuslt_tv2);
		// Stays hidden until a message load leaves the adapter empty.
		noreuslt_tv2.setVisibility(View.GONE);
		danweidongtai_tv = (TextView) view.findViewById(R.id.danweidongtai_tv);
		gengduo_tv = (TextView) view.findViewById(R.id.gengduo_tv);

		noempty_banner = (RelativeLayout) view
				.findViewById(R.id.noempty_banner);
		// Shown only when the news load returns nothing.
		noempty_banner.setVisibility(View.GONE);
		
		if(isPersonalVersion){
			left_arraw.setVisibility(View.INVISIBLE);
		}
		
		BaseApplication app = BaseApplication.getInstance();
		GetCompanyInfo getCompanyInfo = app.getGetCompanyInfo();
		// When the application has no company info in memory, falls back to the copy serialized
		// under the key "company".
		if (getCompanyInfo == null) {
			getCompanyInfo = (GetCompanyInfo) SerializableUtils
					.load("company");
		}
		if (getCompanyInfo != null) {
			if(!Util.isNullOrEmpty(getCompanyInfo.getCompanyname())){
				PersonCenterView personCenterView = new PersonCenterView(context);
				personCenterView.setTitle(title_tv, getCompanyInfo.getCompanyname(), top_header_rl);
			}
			// Sets the default logo first. It is replaced by a remote image only when the
			// company's banner path differs from the fixed default path.
			logo_iv.setImageResource(R.drawable.enter_company_blue);
			if (!"/images/logo/banner.png".equals(getCompanyInfo.getBannerimg())) {
				String url = ImageFetcherFectory.HTTP_BASE
						+ getCompanyInfo.getBannerimg();
				imageLoader.displayImage(url, logo_iv, options);
			}
			// Captured as final for the click listener. If the website is empty, tapping the logo
			// does nothing.
			final String url = getCompanyInfo.website;
			logo_iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(url)) {
						Intent intent = new Intent();
						// 传递一个参数
						intent.setClass(getActivity(),
								ShowWebViewActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("moduleid", 137);

						startActivity(intent);
					}

				}
			});
		}
		
		
		// Each switcher child fills the width and is 60dp tall.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, Util.dp2Pixel(context, 60));
		
		mViewSwitcher = (ViewSwitcher) view.findViewById(R.id.viewswitcher);
		// ViewSwitcher alternates between exactly two children, so two copies of the same item
		// layout are added. The handler fills whichever one is next.
		View view1 = getLayoutInflater().inflate(
				R.layout.fragment_shouyeviewswitcher_list_item, null);

		View view2 = getLayoutInflater().inflate(
				R.layout.fragment_shouyeviewswitcher_list_item, null);

		mViewSwitcher.addView(view1, -1, params);
		mViewSwitcher.addView(view2, -1, params);
		// The incoming view slides up from 200px below and the outgoing view slides 200px up, both
		// over 200 ms, so the ticker scrolls upward.
		TranslateAnimation animationTop = new TranslateAnimation(0.0f, 0.0f,
				200.0f, 0.0f);
		animationTop.setFillAfter(true);
		animationTop.setDuration(200);
		TranslateAnimation animationBottom = new TranslateAnimation(0.0f, 0.0f,
				0.0f, -200.0f);
		animationBottom.setFillAfter(true);
		animationBottom.setDuration(200);

		mViewSwitcher.setInAnimation(animationTop);
		mViewSwitcher.setOutAnimation(animationBottom);
		

		pullToRefreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.pullToRefreshScrollView);
		// Starts with only pull-down enabled. loadXiaoXiList switches to BOTH after it receives a
		// non-empty page, which makes pull-up paging possible.
		pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// A full refresh resets paging and runs all three loads. isPause stops the
						// ticker from rescheduling until loadSpacesList's callback clears it and
						// restarts the ticker.
						if (!isLoading) {
							page = 1;
							pullType = "down";
							isLoading = true;
							isPause = true;
							loadDongTaiList();
							loadSpacesList();
							loadXiaoXiList();
							Intent i = new Intent("mos.action.MOS_ACTION_refresh_indicate");
							context.sendBroadcast(i);
						}

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Pull-up loads only the next message page, using the current page and
						// module.
						if (!isLoading) {
							pullType = "up";
							isLoading = true;
							loadXiaoXiList();
						}

					}

				});

		shouYeXiaoxiAdapter = new ShouYeXiaoxiAdapter(context);
		xiaoxi_list_gv.setAdapter(shouYeXiaoxiAdapter);

		xiaoxi_list_gv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						ShouYeXiaoXiBean bean = shouYeXiaoxiAdapter
								.getItem(position);
						// moduleId decides where the tap goes: 2, 4 and 15 go to the daily-help
						// task, 21 to the flow task, 48 and 69 to a meeting, 10 to one-to-one chat
						// and 64 to group chat. Any other id does nothing.
						int moduleId = bean.getModuleId();
						//点击将未读数设为0
						 bean.setNewMsg(0);
						 xiaoxi_list_gv.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								shouYeXiaoxiAdapter.notifyDataSetChanged();	
							}
						}, 1000);
						
						if (moduleId == 2
								|| moduleId == 4
								|| moduleId == 15) {
							JumpWorkRequestDailyHelpTask jtask = new JumpWorkRequestDailyHelpTask(
									getActivity(), moduleId, bean.getDataId());
							// Only module 2 attaches a notification object to the task.
							if(moduleId == 2){
								NotificationInfoImpl notificationInfo = new NotificationInfoImpl();
								notificationInfo.setMessage("为“11");
								jtask.setNotifacation(notificationInfo);
							}
							jtask.executeOnExecutor(
									ThreadUtils.THREAD_POOL_EXECUTOR,
									new Void[0]);
						} else if (moduleId == 21) {
							JumpFlowWorkTask jtask = new JumpFlowWorkTask(
									getActivity(), moduleId, bean.getDataId());
							jtask.executeOnExecutor(
									ThreadUtils.THREAD_POOL_EXECUTOR,
									new Void[0]);
						} else if (moduleId == 48
								|| moduleId == 69) {
							// Reads the config again at tap time instead of using the cached
							// isPersonalVersion.
							if (PersonalConfig.getInstance().isPersonalVersion()) {
								Intent intent = new Intent();
								intent.putExtra(HuiListFragment.ASK_USERID_KEY, iUserId);

								intent.putExtra("meetingid", (long)bean.getDataId());

								intent.setClass(
										getActivity(),
										JiaoLiuHuiLivingDetailActivity.class);
								startActivity(intent);
							}else{
								StringBuffer params = new StringBuffer();
								// The clubmeetingid parameter is added only for a positive data
								// id. Otherwise an empty parameter string is passed.
								if(bean.getDataId() > 0){
									params.append("&clubmeetingid=").append((long)bean.getDataId());
								}
								ToWx.getInstance(getActivity()).go("clubmeeting", null, params.toString());
							}
						} else if (moduleId == 10) {
							// For module 10, the data id is compared with the current user. If it
							// is someone else, the chat opens with that user directly.
							int myId = XmppManager.getInstance().getUserId();
							if (myId != bean.getDataId()) {
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putInt("RECEIVER_USERID", bean.getDataId());
								bundle.putInt("USERID",myId);
								intent.putExtras(bundle);
								intent.setClass(getActivity(), ChatActivity.class);
								getActivity().startActivity(intent);
							}else{
								//给自己发消息找对方的id
								List<ShouYeXiaoXiBean.ToUsers> users = bean.getToUsers();
								int touserid = 0;
								if(users != null && users.size() > 0){
									// Keeps the last recipient whose id differs from the current
									// user. For example, recipients [me, 7, 9] give 9. If no
									// recipient qualifies, touserid stays 0 and no chat opens.
									for (ShouYeXiaoXiBean.ToUsers user: users) {
										if(user.getUserId() != myId)
											touserid = user.getUserId();
									}
								}
								if(touserid != 0){
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putInt("RECEIVER_USERID", touserid);
									bundle.putInt("USERID",myId);
									intent.putExtras(bundle);
									intent.setClass(getActivity(), ChatActivity.class);
									getActivity().startActivity(intent);
								}
							}
						} else if (moduleId == 64) {
							Intent intent = new Intent(getActivity(),
									ChatMutilActivity.class);
							intent.putExtra(
									"PARAM_CHAT_GROUP_ID",
									bean.getDataId());
							intent.putExtra(
									"PARAM_CHAT_GROUP_NAME",
									bean.getThemeInfo().getTitle());
							startActivity(intent);
							getActivity().overridePendingTransition(
									R.anim.in_from_right,
									R.anim.out_of_left_half);
						}
					}
				});

		left_arraw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the sea database, then starts SeaMainActivity on tab 3 in a cleared task
				// and finishes the current activity.
				SeaDbManager.openSeaDb(getActivity());
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(getActivity(), SeaMainActivity.class);
				intent.putExtra("isFromInnerCynelin", true);
				intent.putExtra("defaultseltabcard", 3);
				startActivity(intent);
				getActivity().finish();
				 getActivity().overridePendingTransition(R.anim.in_from_left_half,
				 R.anim.out_of_right);
			}
		});

		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Resets every tab to the default colour before the tapped tab is highlighted
				// further down.
				int count = menus_ll.getChildCount();
				for (int i = 0; i < count; i++) {
					View child = menus_ll.getChildAt(i);
					if (child instanceof TextView) {
						((TextView) child).setTextColor(getResources().getColor(
								R.color.abc_text_black_color2));
					}

				}
				// Switching tabs always reloads from page 1 in "down" mode, so the list is
				// replaced rather than appended.
				page = 1;
				pullType = "down";
				isLoading = true;
				final int id = v.getId();
				// An id not listed here leaves module at its previous value, but the list still
				// reloads.
				switch (id) {
				case R.id.quanbu_tv:

					module = 0;
					break;
				case R.id.shenpi_tv:

					module = 21;
					break;
				case R.id.huiyi_tv:

					module = 48;
					break;
				case R.id.qingshi_tv:

					module = 4;
					break;
				case R.id.renwu_tv:

					module = 2;
					break;
				case R.id.liaotian_tv:

					module = 10;
					break;
				case R.id.qiuzhu_tv:

					module = 15;
					break;
				}

				loadXiaoXiList();

				// Only the tapped tab gets the highlight colour. Listeners are attached only to
				// TextView children, so the cast holds.
				for (int i = 0; i < count; i++) {
					View child = menus_ll.getChildAt(i);
					int currentId = child.getId();
					if (currentId == id) {
						((TextView) child).setTextColor(Color.parseColor("#316BFF"));
					}

				}

			}
		};

		View.OnClickListener eonclickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.tsq_gengduo_tv) {// 同事圈更多
					Intent intent = new Intent();
					intent.setClass(context, ColleagueCircleActivity.class);
					startActivity(intent);
				}
				else if (id == R.id.xiaoxi_chakanggengduo_tv) {// 消息更多
					Intent intent = new Intent();
					intent.setClass(context, ShouYeChaKanGengDuoActivity.class);
					startActivity(intent);
				}
				else if (id == R.id.gengduo_tv) {//单位动态更多
					// Opens the more-news page through ShowWebViewActivity with module 135.
					ShowWebViewActivity.getInstance(context,135,-199999);
				}
				else if (id == R.id.danweidongtai_tv) {
					// The tag holds the banner item currently on screen, set by the banner's
					// page-change listener. It is null until the first page change, and a tap is
					// ignored then.
					DongTaiBean data = (DongTaiBean)danweidongtai_tv.getTag();
					if(data != null){
						ShowWebViewActivity.getInstance(context,135,data.getNewsId());
					}
				}
			}
		};
		tsq_gengduo_tv.setOnClickListener(eonclickListener);

		xiaoxi_chakanggengduo_tv.setOnClickListener(eonclickListener);
		gengduo_tv.setOnClickListener(eonclickListener);
		danweidongtai_tv.setOnClickListener(eonclickListener);
		// Attaches the tab listener to every TextView child except xiaoxi_tv.
		int count = menus_ll.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = menus_ll.getChildAt(i);
			int id = child.getId();
			if (child instanceof TextView && id != R.id.xiaoxi_tv) {
				((TextView) child).setOnClickListener(onClickListener);
			}

		}

		return view;
	}
	/**
	 * Reloads all three sections from page 1 for outside callers. Unlike the pull handler, it
	 * neither checks nor sets isLoading and does not touch isPause.
	 */
	public void pulldownRefresh()
	{
		page = 1;
		pullType = "down";
		loadDongTaiList();
		loadSpacesList();
		loadXiaoXiList();
	}
	@Override
	public void onPause() {
		super.onPause();
		// Stops the ticker chain: isPause blocks rescheduling, and removeMessages drops any tick
		// already queued.
		isPause = true;
		mHandler.removeMessages(0);
		if (convenientBanner != null && isDongTaiLoaded) {
			convenientBanner.stopTurning();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isPause = false;
		// Restarts the ticker after one second, but only if there are items to show. The banner
		// resumes turning every 2500 ms.
		if (spceList != null && spceList.size() > 0) {
			mHandler.sendEmptyMessageDelayed(0, 1000);
		}
		if(convenientBanner!=null && isDongTaiLoaded)
		{
			convenientBanner.startTurning(2500);
		}
	}

	/**
	 * Requests the first ticker page of 10 posts. The callback replaces spceList and restarts the
	 * tick chain.
	 */
	private void loadSpacesList() {
		//向服务器请求同事圈
		MainLoadTongShiQuanTask task = new MainLoadTongShiQuanTask(context, new MainLoadTongShiQuanTask.OnLoadTonshiQuanFinishListener() {
			@Override
			public void onLoadTongshiquanFinish(List<CircleSpaceBean> list1) {
				progress_bar_pb.setVisibility(View.GONE);
				if (list1 != null && list1.size() > 0) {
					// A new list restarts the ticker at index 0. Removing pending ticks first
					// keeps two chains from running at once.
					spceList = list1;
					isPause = false;
					mCutItem = 0;
					mHandler.removeMessages(0);
					mHandler.sendEmptyMessageDelayed(0, 1000);
					
					
				} else {
					// An empty list still queues one tick, so the handler hides the switcher and
					// shows the no-result text. That tick does not reschedule.
					spceList = new ArrayList<CircleSpaceBean>();
					
					mHandler.removeMessages(0);
					mHandler.sendEmptyMessageDelayed(0, 1000);
				}
				// Marker 1 records that the ticker load has finished, for refreshComplete.
				resultList.add(1);
				refreshComplete();
				
			}
		});
		task.loadTongShiQuan(1, 10, 0);
	}

	private void loadXiaoXiList() {
		ShouYeXiaoXiTask xiaoXiTask = new ShouYeXiaoXiTask(context,
				new ShouYeXiaoXiTask.OnLoadXiaoXiFinishListener() {

					@Override
					public void onLoadXiaoXiFinish(List<ShouYeXiaoXiBean> list1) {
						// In "down" mode the old messages are cleared before the new page is
						// added.
						if (pullType.equals("down")) {
							shouYeXiaoxiAdapter.clear();
						}
						if (list1 != null && list1.size() > 0) {
							
							pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
							shouYeXiaoxiAdapter.addAll(list1);
							// page advances only when items came back. For example, the first load
							// asks for page 1, gets 10 items and moves page to 2, so the next
							// pull-up asks for page 2.
							page++;
						}
						
						shouYeXiaoxiAdapter.notifyDataSetChanged();
						// The empty-text view reflects the adapter after the merge, not just the
						// latest page.
						if(shouYeXiaoxiAdapter.getCount() <= 0){
							noreuslt_tv2.setVisibility(View.VISIBLE);
						}else{
							noreuslt_tv2.setVisibility(View.GONE);
						}
						// An up-pull ends its own refresh. A down-load adds marker 2 and waits for
						// the other two loads.
						if (pullType.equals("up")) {
							isLoading = false;
							pullToRefreshScrollView.onRefreshComplete();
						} else {
							resultList.add(2);
							refreshComplete();
						}
					}
				});
		xiaoXiTask.loadXiaoXi(page, 10, iUserId, module);

	}

	/**
	 * Completion markers: 1 for the ticker, 2 for messages and 3 for the banner. It is
	 * synchronized because callbacks add to it.
	 */
	List<Integer> resultList = Collections.synchronizedList(new ArrayList<Integer>());

	// 三个加载都完成后结束刷新
	private synchronized void refreshComplete()
	{
		// Ends the refresh once at least three markers are present. The method is synchronized on
		// the fragment, so two callbacks cannot interleave their size check.
		if (resultList.size() >= 3) {
			isLoading = false;
			pullToRefreshScrollView.onRefreshComplete();
		}

	}

	private PullToRefreshScrollView pullToRefreshScrollView;

	public static final String mos_action_notification_refresh_tongshiquan = "mos.action.mos_action_notification_refresh_tongshiquan";
	/**
	 * Reloads the messages, with the current page and module, and the ticker. The banner is not
	 * reloaded.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			loadXiaoXiList();
			loadSpacesList();

		}
	};
	/**
	 * The next message page to request. Every "down" load resets it to 1.
	 */
	int page = 1;
	/**
	 * Null until the first ticker load returns, which is why onResume checks for null.
	 */
	List<CircleSpaceBean> spceList;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The first display starts all three loads. Messages start in "down" mode on the first
		// tab.
		loadDongTaiList();
		loadSpacesList();

		isLoading = true;
		pullType = "down";
		page = 1;
		module = 0;
		loadXiaoXiList();
	}
	
	/**
	 * Requests the first 5 news items. A non-empty result builds the banner, whose page listener
	 * tags danweidongtai_tv with the item on screen.
	 */
	private void loadDongTaiList() {
		new ShouYeTongTaiTask(context, new ShouYeTongTaiTask.OnLoadDongTaiFinishListener() {
			
			@Override
			public void onLoadDongTaiFinish(List<DongTaiBean> list) {
				
				
				if(list != null && list.size() > 0){
					ShouYeEnterpasieBanner banner = new ShouYeEnterpasieBanner(context, list , new CorpShouYeEnterpasieBanner.OnEnterpasieBannerPageChangeListener() {
						
						@Override
						public void onEnterpasieBannerPageChange(DongTaiBean data) {
							danweidongtai_tv.setTag(data);
						}
					});
					
					banner.init(convenientBanner);
					isDongTaiLoaded = true;
				}else{
					// An empty result hides the banner and shows the placeholder in its place.
					convenientBanner.setVisibility(View.GONE);
					noempty_banner.setVisibility(View.VISIBLE);
				}
				resultList.add(3);
				refreshComplete();
			}
		}).loadDongTai(1, 5);
	}

	ViewSwitcher mViewSwitcher;
	/**
	 * Attached to each ticker view. It loads the detail of the article in spaceBean behind a
	 * progress dialog and opens the detail screen.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final CProgressDialog dialog;
			if (spaceBean != null) {
				dialog = new CProgressDialog(context);
				dialog.setMsg("\u6b63\u5728\u52a0\u8f7d\u6570\u636e...");
				dialog.show();
				LoadArticleDetailTask loadArticleDetailTask = new LoadArticleDetailTask(
						context, spaceBean.getArticleId(), 2);
				loadArticleDetailTask.setOnArticleLoadCompleteListener(new LoadArticleDetailTask.OnArticleLoadCompleteListener() {
					@Override
					public void onComplete(Object data) {
						// The dialog is closed in every case. A null result only closes it and
						// opens nothing.
						if (dialog != null) {
							dialog.dismiss();
						}
						if (data != null) {
							ColleagueCircleArticleInfoImpl articleDetail = (ColleagueCircleArticleInfoImpl) data;
							Intent intent = new Intent(
									getActivity(),
									ColleagueCircleAriticleDetailActivity.class);
							intent.putExtra("articleDetail", articleDetail);
							intent.putExtra(
									"userid",
									XmppManager.getInstance().getUserId());
							startActivity(intent);
						}
					}
				});
				// Runs on the dual-thread executor, apart from the pool used by the jump tasks.
				loadArticleDetailTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new Integer[0]);
				
			}
		}
	};
	/**
	 * Parses the post creation times shown in the ticker.
	 */
	SimpleDateFormat commonformat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());;
	/**
	 * Index of the next ticker item. It wraps to 0 after the last one.
	 */
	int mCutItem;
	private boolean isPause;
	/**
	 * Each message fills the switcher's hidden child with the next post, flips to it and, unless
	 * paused, queues the next tick 4000 ms later.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			View view = mViewSwitcher.getNextView();
			if(spceList.size() == 0){
				view.setVisibility(View.GONE);
				mViewSwitcher.setVisibility(View.GONE);
				tv_noResult.setVisibility(View.VISIBLE);
			}else{
				tv_noResult.setVisibility(View.GONE);
				mViewSwitcher.setVisibility(View.VISIBLE);
				JumpCircleImageView3 avatar_iv = (JumpCircleImageView3) view
						.findViewById(R.id.avatar_iv);
				TextView userName = (TextView) view
						.findViewById(R.id.userName);
				TextView duty_tv = (TextView) view.findViewById(R.id.duty_tv);
				TextView tvTime = (TextView) view
						.findViewById(R.id.tvTime);
				TextView content_text_tv = (TextView) view
						.findViewById(R.id.content_text_tv);

				// With three posts the order is 0, 1, 2, 0, and so on.
				spaceBean = spceList.get(mCutItem);
				view.setTag(R.layout.fragment_shouyeviewswitcher_list_item, spaceBean);
				view.setOnClickListener(onClickListener);
				mCutItem++;
				if (mCutItem >= spceList.size()) {
					mCutItem = 0;
				}
				avatar_iv.setUserId(spaceBean.getUserId());
				int sex = spaceBean.getSex();
				if (sex == 2) {
					avatar_iv.setImageResource(R.drawable.sex_woman_default);
				} else if (sex == 1) {
					avatar_iv.setImageResource(R.drawable.sex_man_default);
				} else {
					avatar_iv.setImageResource(R.drawable.sex_null);
				}
				String httpBase = ImageFetcherFectory
					.getImageHttpBase(context);
				// The sex-based placeholder is set first so the avatar shows something while the
				// remote image, built from the image base and the avatar path, loads.
				imageLoader.displayImage(
						httpBase + spaceBean.getAvatar() + ".90.png?v=0012003",
						avatar_iv, options);

				// The name is set only when it is non-empty. Otherwise the reused child keeps the
				// text from two ticks earlier.
				if (spaceBean != null && userName != null && !TextUtils.isEmpty(spaceBean.getRealName())) {
					userName.setText(spaceBean.getRealName().trim());
				}

				duty_tv.setVisibility(View.GONE);
				if (!Util.isNullOrEmpty(spaceBean.getRoleName())) {
					duty_tv.setVisibility(View.VISIBLE);
					duty_tv.setText("("+spaceBean.getRoleName()+")");
				}
				// If parsing fails, tvTime is left as it was on the reused child.
				try {
					Date d = commonformat.parse(spaceBean
							.getCreateDateStr());
					commonformat.applyLocalizedPattern("yyyy-MM-dd HH:mm:ss");
					Calendar cal = Calendar.getInstance();
					cal.setTime(d);
					String time = Util.showTime(cal,
							spaceBean.getCreateDateStr());
					tvTime.setText(time);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				content_text_tv.setText(textForTextToImage
						.replace(spaceBean.getTitle()));
				

				// Triggers the upward slide animations set up in onCreateView.
				mViewSwitcher.showNext();

				// While paused, no further tick is queued. onResume or a new ticker load starts
				// the chain again.
				if (!isPause) {
					mHandler.sendEmptyMessageDelayed(0, 4000);
				}
			}
			

		}
	};

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate.
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
}
