/*
 * Shows the detail screen of one meeting, chosen by the "meetingid" extra. The screen has a
 * sliding menu of action buttons around a two-page pager (base info and replies), a header title,
 * a cover image, a countdown to the start time and a red-packet badge. onCreate builds the views
 * in a fixed order and then calls getMeetingDetail. That load's callback stores the record in
 * subjectInfoImpl, which the menu, fragments, title and dialogs all read, and it then loads the
 * red-packet and wallet data. Broadcasts and child-activity results call back into this flow to
 * reload the screen or refresh parts of it, and a Timer posts message 1000 each second to
 * MyHandler, which redraws the countdown.
 */
package com.cms.activity.jiaoliuhui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cms.activity.R;
import com.cms.activity.TitleDialog;
import com.cms.activity.community_versign.fragment.SubjectListFragment;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.fragment.WorkTaskShowRepliesItemFragment;
import com.cms.activity.redpacket.HongBaoWaWaDialog;
import com.cms.activity.redpacket.RedPacketInfoTask;
import com.cms.activity.redpacket.WaWaResource;
import com.cms.activity.utils.detailtask.BottomButtonView;
import com.cms.activity.utils.detailtask.ButtonClick;
import com.cms.activity.utils.detailtask.ButtonFactory;
import com.cms.activity.utils.detailtask.JiaoLiuHuiButtonClick;
import com.cms.activity.utils.detailtask.JiaoLiuHuiButtonFactory;
import com.cms.adapter.CustomFragmentPagerAdapter;
import com.cms.adapter.PersonInfo;
import com.cms.apppersonal.PersonalConfig;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.LockAppReceiver;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UITabBarView;
import com.cms.base.widget.ViewPagerScroller;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.replybar.CustomRootLayout;
import com.cms.base.widget.slidemenu.SlidingMenu;
import com.cms.common.ToWx;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.smtt.sdk.WebView;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Both listener interfaces are implemented with empty bodies in onContentChange and onUsersChange.
 */
public class JiaoLiuHuiLivingDetailActivity extends BaseFragmentActivity implements
		ContentFragment.OnContentChangeListener,
		JiaoLiuHuiIssuedUsersFragment.OnUsersChangeListener {
	/**
	 * Broadcast actions handled by mRefreshReceiver in initEvent; the TITLE broadcast carries a
	 * serialized SubjectInfoImpl under "subjectInfoImpl", and the STATE broadcast may carry an int
	 * "showReplyView".
	 */
	public static final String ACTION_REFRESH_REQUEST_TITLE = "ACTION_REFRESH_REQUEST_TITLE";
	public static final String ACTION_REFRESH_REQUEST_STATE = "ACTION_REFRESH_REQUEST_STATE";
	public static final String ACTION_REFRESH_REQUEST_BASEINFO = "ACTION_REFRESH_REQUEST_BASEINFO";
	/**
	 * This action and the next two are registered in initEvent but have no branch of their own, so
	 * they only trigger the menu rebuild at the end of onReceive.
	 */
	public static final String ACTION_SHOW_QIANGHONGBAO_DIALOG = "ACTION_qianghongbao_dialog";
	public static final String ACTION_REFRESH_HONGBAO = "ACTION_REFRESH_HONGBAO";
	public static final String ACTION_QiangHongBao = "ACTION_ACTION_QiangHongBao";

	private SlidingMenu mSlidingMenu;
	private UIHeaderBarView mHeader;
	private ViewPager mViewPager;
	private UITabBarView mTabBar;
	private TextView mTitle;
	private CustomRootLayout customRootLayout;

	private List<Fragment> fragmentList;
	private JiaoLiuHuiLivingBaseInfoFragment baseFragment;
	private JiaoLiuHuiLivingRepliesItemFragment replyFragment;
	private BroadcastReceiver mRefreshReceiver;
	/**
	 * Holds only the meeting id until the first detail load; the load callback and TITLE
	 * broadcasts replace the whole object, so every reader must go through this field rather than
	 * keep an old reference.
	 */
	private SubjectInfoImpl subjectInfoImpl = new SubjectInfoImpl();
	private int iUserId;
	private Context context;
	/**
	 * Set only in onActivityResult from the "state" extra when the result code is 100; stays 0
	 * otherwise and is pushed to the reply fragment on STATE broadcasts.
	 */
	private int requestState;
	private long meetingid;
	private int mUserId;
	private int moduleid;
	private int tipCount;
	private boolean isNeedReloadParentViewList;
	private HongBaoWaWaDialog dialog;
	WebView zhibovideo_wv;
	/**
	 * Comes from the wallet's "Agreement" value or is forced to 1 by the
	 * "ACTION_refresh_xieyi_state" broadcast; it is passed to the reply fragment and to each new
	 * red-packet dialog.
	 */
	private int agreement;
	private boolean isloadingRedpacket;
	RedPacketInfoTask redPacketInfoTask;
	private ImageView redpacket_iv;
	private TextView small_redpacket_tv;
	private TextView percent_redpacket_tv;
	/**
	 * Seconds left before the red packet is sent, as reported by the last red-packet load.
	 */
	private int mSurplusTime;

	private RelativeLayout redpacket_rl;
	RelativeLayout rl_enter_meeting;
	LinearLayout ll_remain_tip;
	TextView tv_enter_meeting;

	TextView tv_remain_day;
	TextView tv_remain_hour;
	TextView tv_remain_min;
	TextView tv_remain_sec;

	/**
	 * One Timer is reused across reloads; onPause cancels it and sets both it and timerTask to
	 * null, so the next detail load creates a fresh Timer.
	 */
	Timer remainTimer;

	TimerTask timerTask;
	private long mTimeStart;
	boolean isloadingRedpacketFinish;
	WaWaResource waWaResource;
	private ProgressBar loading_progressbar;
	ImageView iv_fengmian;
	TextView close_v_btn;
	String fengmianUrl;

	/**
	 * Created in onCreate on the main thread, before any timer task can post to it, so
	 * handleMessage runs on the UI thread.
	 */
	MyHandler handler;
	JiaoLiuHuiDetailActivity.GetPowerTask getPowerTask;
	LoadExchangemeetingDetailHttpTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		customRootLayout = (CustomRootLayout) View.inflate(this,
				R.layout.activity_meeting_living_detail, null);
		setContentView(customRootLayout);
		context = this;

		iUserId = XmppManager.getInstance().getUserId();

		// 获取bundle中传递的参数
		Intent intent = getIntent();
		// Defaults to 0 here, while getMenuContentView reads the same extra with a default of -1
		// for the fragment bundle.
		mUserId = intent.getIntExtra(SubjectListFragment.ASK_USERID_KEY, 0);
		// The id is the only field set on subjectInfoImpl before the load; a missing extra yields
		// id 0.
		meetingid = intent.getLongExtra("meetingid", 0l);
		subjectInfoImpl.setId(meetingid);
		handler = new MyHandler(this);
		// Order matters: initView finds the views that the load callbacks touch, and initRootView
		// creates mSlidingMenu and both fragments, which the getMeetingDetail callback uses
		// without null checks.
		initView();
		initData();
		initRootView();
		initEvent();
		getMeetingDetail();

		// Reloads the whole detail whenever any screen broadcasts ACTION_ASK_LIST_REFRESH; this
		// activity sends that action itself when it exits through the header's back button.
		IntentFilter filter_dynamic = new IntentFilter();
		filter_dynamic.addAction("ACTION_ASK_LIST_REFRESH");
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				getMeetingDetail();
			}
		};
		registerReceiver(receiver, filter_dynamic);

	}

	BroadcastReceiver receiver;

	/**
	 * 根据剩余秒数计算天、时、分、秒（不足两位补0）
	 * 
	 * @param remain_time 剩余秒数
	 * @return 依次为天、时、分、秒
	 */
	private String[] getRemainTime(long remain_time) {
		String[] times = { "", "", "", "" };
		// Example: 90061 s gives 90061/86400 = 1 day, "01"; the remainder of 3661 gives hour "01";
		// 61 gives minute "01" and second "01". Days are not capped, so 123 days gives "123".
		long day = remain_time / 24 / 3600;
		if (day < 10) {
			times[0] = "0" + day;
		} else {
			times[0] = "" + day;
		}
		// Each later unit works on the remainder after the larger unit: seconds past whole days
		// feed the hour, and seconds past whole hours feed the minute and second.
		long day2 = remain_time % (24 * 3600);
		long hour = day2 / 3600;
		if (hour < 10) {
			times[1] = "0" + hour;
		} else {
			times[1] = hour + "";
		}
		long min2 = day2 % 3600;
		long min = min2 / 60;
		if (min < 10) {
			times[2] = "0" + min;
		} else {
			times[2] = min + "";
		}
		long sec2 = min2 % 3600;
		long sec = sec2 % 60;
		if (sec < 10) {
			times[3] = "0" + sec;
		} else {
			times[3] = sec + "";
		}
		return times;
	}

	/**
	 * Seconds until the meeting starts; set in the detail callback and lowered by one on each
	 * MyHandler tick.
	 */
	long remain_time = 0;

	/**
	 * Starts a new detail request on each call: from onCreate, from ACTION_ASK_LIST_REFRESH, and
	 * after a successful close or delete from the menu.
	 */
	private void getMeetingDetail() {
		task = new LoadExchangemeetingDetailHttpTask(context, subjectInfoImpl,
				iUserId, new LoadExchangemeetingDetailHttpTask.LoadDetailListener() {
					@Override
					public void onLoadDetailFinish(SubjectInfoImpl result,
							boolean isFinishActivity) {
						loading_progressbar.setVisibility(View.GONE);

						// Replaces the shared record; everything below, and every later menu
						// rebuild, reads this new object.
						subjectInfoImpl = result;
						if (rl_enter_meeting != null) {
							if (subjectInfoImpl.getState() == 3) {
								tv_enter_meeting.setVisibility(View.GONE);
							}
							// The countdown and enter row appear when isChange is 1, or when
							// isChange is 0 and MeetingType is 1 or 2; in every other case both
							// are hidden.
							if (subjectInfoImpl.isChange == 1
									|| (subjectInfoImpl.isChange == 0 && (subjectInfoImpl.MeetingType == 1 || subjectInfoImpl.MeetingType == 2))) {
								// 获取剩余时间
								String startDate = subjectInfoImpl.starttime;
								// 格式化后时间
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm");
								Calendar calendar = Calendar.getInstance();
								try {
									// The start time uses the "yyyy-MM-dd HH:mm" pattern in the
									// device's default time zone. Integer division truncates, e.g.
									// start 10:30 with now at 10:28:15.4 gives 104600 ms, which is
									// 104 s.
									Date date = sdf.parse(startDate);
									long startTime = date.getTime();
									long currentTime = calendar
											.getTimeInMillis();
									remain_time = (startTime - currentTime) / 1000;// 相差的秒数
									// Only a positive remainder starts ticking, with the first
									// tick one second after scheduling and then one each second; a
									// start time already past hides the tip.
									if (remain_time > 0) {
										ll_remain_tip.setVisibility(View.VISIBLE);
										// The Timer is created lazily because onPause discards it;
										// a cancelled java.util.Timer cannot schedule new tasks.
										if (remainTimer == null) {
											remainTimer = new Timer();
										}
										// 已安排过的任务不能再次安排，重新加载时先取消旧任务
										if (timerTask != null) {
											timerTask.cancel();
										}
										timerTask = new TimerTask() {// 创建一个新的计时器任务。
											@Override
											public void run() {
												handler.sendEmptyMessage(1000);
											}
										};
										remainTimer
												.schedule(
														timerTask,
														1000L,
														1000L);
									} else {
										ll_remain_tip
												.setVisibility(View.GONE);
									}
								} catch (ParseException e) {
									e.printStackTrace();
								}
								// The personal version never shows the enter row, which matches
								// the check in getMenuContentView.
								if (PersonalConfig.getInstance()
										.isPersonalVersion()) {
									rl_enter_meeting.setVisibility(View.GONE);
								} else {
									rl_enter_meeting
											.setVisibility(View.VISIBLE);
								}
							} else {
								rl_enter_meeting.setVisibility(View.GONE);
								ll_remain_tip.setVisibility(View.GONE);
							}
						}
						replyFragment
								.setSendReplyViewVisibile(subjectInfoImpl);
						// The menu is rebuilt from the new record, and the header's next button is
						// shown; if the menu has no visible buttons, sliding is disabled and the
						// button is hidden again.
						BottomButtonView menu = rebuildSlidingMenu();
						mSlidingMenu.setMenu(menu);
						mHeader.setButtonNextVisible(true);
						setmHeaderTitle();
						if (menu.getVisiableBtnCount() <= 0) {
							mSlidingMenu.setSlidingEnabled(false);
							mHeader.setButtonNextVisible(false);
						}
						// The cover URL is HTTP_BASE followed by the record's relative ImgUrl.
						fengmianUrl = ImageFetcherFectory.HTTP_BASE + result.ImgUrl;
						ImageLoader.getInstance().displayImage(fengmianUrl,
								iv_fengmian);

						baseFragment.refreshBaseInfoUi(result);
						replyFragment.refreshSubjectInfo(result);
						if (subjectInfoImpl.isopenredpacket == 1) {
							redpacket_rl.setVisibility(View.VISIBLE);
						} else {
							redpacket_rl.setVisibility(View.GONE);
						}
						// Both follow-up loads run after every detail load, so each reload also
						// refreshes the red-packet badge and the wallet agreement.
						loadRedpacketInfos();
						loadMyWallet();
					}

				});
		task.loadData();
	}

	/**
	 * Fetches the red-packet state for the record's redpacketid and draws the badge in the
	 * callback; onLoadFinish then clears the loading flags.
	 */
	private void loadRedpacketInfos() {
		redPacketInfoTask = new RedPacketInfoTask(context,
				new RedPacketInfoTask.OnLoadRedPacketInfoListener() {
					@Override
					public void onLoadRedPacketInfoFinish(RedPacketInfoTask.RedPacketInfoBean result) {
						// Hidden here as well as in the detail callback, because either request
						// may finish first.
						loading_progressbar.setVisibility(View.GONE);
						if (result != null) {
							small_redpacket_tv.setVisibility(View.GONE);
							// When grabbing is open the badge shows the grab text with the yellow
							// image; otherwise it shows the completion percent, the green image
							// and the time until the packet is sent.
							if (result.isGrabRedPacket()) {
								small_redpacket_tv.setText("快来抢红包啊");
								percent_redpacket_tv.setText("抢");
								redpacket_iv
										.setImageResource(R.drawable.wawa_xiaotu_huang);

							} else {
								int percent = result.getCompletePercent();
								percent_redpacket_tv.setText(percent + "%");
								redpacket_iv
										.setImageResource(R.drawable.wawa_xiaotu_lv);
								mSurplusTime = result.getSurplusTime();
								String time = "";
								// Over one day shows whole days, e.g. 200000 s gives 200000/86400
								// = 2, so "2天"; exactly 86400 s or less goes through
								// Util.formatTimeLengthShow with a newline appended.
								if (mSurplusTime > (86400)) {
									time = mSurplusTime / 86400 + "天";
								} else {
									time = Util
											.formatTimeLengthShow(mSurplusTime)
											+ "\n";
								}
								// Records when the surplus time was read, in wall-clock
								// milliseconds.
								mTimeStart = System.currentTimeMillis();
								small_redpacket_tv
										.setText(formatTimeText(time));
							}
							if (replyFragment != null) {
								replyFragment.setIsGrabRedPacket(result
										.isGrabRedPacket());
							}
						} else {
							Toast.makeText(context, "无法加载红包信息", Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onLoadFinish() {
						isloadingRedpacketFinish = true;
						isloadingRedpacket = false;
					}
				});
		redPacketInfoTask.loadRedpacketInfos(subjectInfoImpl.redpacketid);
	}

	/**
	 * Relative wallet endpoint; wwTAG labels the request passed to NetManager.
	 */
	private String wwurl = "/api/wallet/GetMyWallet";

	private String wwTAG = "loadMyWallet";

	/**
	 * Issues a GET with no parameters, reads Wallet.Agreement from the JSON body and forwards it
	 * to the reply fragment; a failed request leaves agreement unchanged.
	 */
	private void loadMyWallet() {
		NetManager netManager = new NetManager(this);
		netManager.get(wwTAG, wwurl,
				new HashMap<String, String>(),
				new StringCallback() {
					@Override
					public void onSuccess(
							Response<String> response) {
						NetManager.JSONResult data = new NetManager.JSONResult(
								response.body());

						JSONObject jo = data.getJSONObject("Wallet");
						agreement = jo.getIntValue("Agreement");
						if (replyFragment != null) {
							replyFragment.setAgreement(agreement);
						}
					}

					@Override
					public void onFinish() {
					}
				});
	}

	/**
	 * Wraps the time in a fixed phrase and colours red the text between the first "有" and the
	 * first "发". Example: "2天" gives "还有2天发红包哦！", where 有 is at 1 and 发 at 4, so the span 2..4
	 * covers "2天".
	 */
	private SpannableString formatTimeText(String timeText) {
		String text = "还有" + timeText + "发红包哦！";
		int startIndex = text.indexOf("有");
		int endIndex = text.indexOf("发");
		SpannableString s = new SpannableString(text);
		s.setSpan(new ForegroundColorSpan(Color.RED), startIndex + 1,
				endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return s;
	}

	/**
	 * Shows the record title without newlines; if its natural width reaches the space left by the
	 * header buttons, it shows a shortened form with a drop-down arrow that opens the full title
	 * in a TitleDialog.
	 */
	private void setmHeaderTitle() {
		if (subjectInfoImpl != null) {
			// Clears any arrow from an earlier call, so a title that now fits shows no arrow.
			mTitle.setCompoundDrawables(null, null, null, null);
			if (subjectInfoImpl != null && subjectInfoImpl.getTitle() != null) {
				mTitle.setText(subjectInfoImpl.getTitle().replaceAll("\n", "")
						.trim());
			}
			// An UNSPECIFIED spec measures the text at its full single-line width, regardless of
			// the header's layout.
			int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			mTitle.measure(spec, spec);
			int measuredWidth = mTitle.getMeasuredWidth();

			DisplayMetrics dm;
			dm = getResources().getDisplayMetrics();
			int w_screen = dm.widthPixels;
			// Example: on a 1080 px screen with dimensions of 150 px and 330 px, any title of 600
			// px or wider is shortened.
			float maxWidth = w_screen
					- getResources().getDimension(R.dimen.space_50)
					- getResources().getDimension(R.dimen.space_110);
			if (measuredWidth >= maxWidth) {
				String name = subjectInfoImpl.getTitle();
				// Reads the raw title with newlines kept and needs at least five characters, e.g.
				// "ABCDEFGHIJKL" becomes "ABCDE...IJKL".
				String start = name.substring(0, 5);
				String end = name.substring(name.length() - 4, name.length());
				name = start + "..." + end;
				mTitle.setText(name);
				Drawable drawable_n = getResources().getDrawable(
						R.drawable.icon_geren_xiala2);
				// 必须设置图片大小，否则不显示
				drawable_n.setBounds(0, 0, drawable_n.getMinimumWidth(),
						drawable_n.getMinimumHeight());
				mTitle.setCompoundDrawables(null, null, drawable_n, null);
				mTitle.setOnClickListener(new View.OnClickListener() {

					// The click swaps the arrow drawable to the other icon before opening the
					// dialog with the full title as its only entry.
					public void onClick(View v) {
						Drawable drawable_n = getResources().getDrawable(
								R.drawable.icon_geren_xiala1);
						// 必须设置图片大小，否则不显示
						drawable_n.setBounds(0, 0,
								drawable_n.getMinimumWidth(),
								drawable_n.getMinimumHeight());
						mTitle.setCompoundDrawables(null, null, drawable_n,
								null);
						ArrayList<String> strArr = new ArrayList<String>();
						strArr.add(subjectInfoImpl.getTitle());
						TitleDialog dlg = new TitleDialog(
								getApplicationContext(), mTitle, strArr,
								mHeader);
						dlg.show();
					}
				});
			}

		}
	}

	@Override
	public void onBackPressed() {
		if (mSlidingMenu != null && mSlidingMenu.isMenuShowing()) {
			if (mSlidingMenu.isSlidingEnabled())
				mSlidingMenu.toggle();
		} else {
			replyFragment.getSendReplyView().getEditText().setText(""); // 清空保存的刚刚所写的内容
			finish();
		}
	}

	private void initRootView() {
		// The screen width minus this dimension is passed to the menu as its behind offset.
		final int offset = (int) getResources().getDimension(
				R.dimen.worktask_slidingmenu_offset);

		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

		final int width = outMetrics.widthPixels - offset;

		mSlidingMenu = new SlidingMenu(context);
		// Reads the theme's windowBackground resource id so the pager content gets that same
		// background; the TypedArray must be recycled after use.
		TypedArray array = context.getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.windowBackground });
		int background = array.getResourceId(0, 0);
		array.recycle();

		View contentView = getMenuContentView();
		contentView.setBackgroundResource(background);

		// At this point the record holds only the id, so this first menu reflects an unloaded
		// meeting.
		BottomButtonView menu = rebuildSlidingMenu();
		mSlidingMenu.setMenu(menu);
		mSlidingMenu.setContent(contentView);
		mSlidingMenu.setBehindOffset(width);
		mSlidingMenu.setTouchModeAbove(0);
		mSlidingMenu.setMode(1);
		// Rebuilds the menu on each open, so the buttons always match the current record.
		mSlidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			public void onOpen() {
				Log.i("requestDetailActivity", "OnOpenListener(");
				mSlidingMenu.setMenu(rebuildSlidingMenu());
			}
		});
		RelativeLayout container = (RelativeLayout) findViewById(R.id.container_rl);
		container.addView(mSlidingMenu);
		// Called here with the unloaded record and again after each detail load and TITLE
		// broadcast.
		setmHeaderTitle();
		mHeader.setOnButtonNextClicklistener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSlidingMenu.isSlidingEnabled())
					mSlidingMenu.toggle();
			}
		});
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setButtonNextVisible(false);
		mTitle = mHeader.getTitleTextView();
		loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
		redpacket_rl = (RelativeLayout) findViewById(R.id.redpacket_rl);
		// The badge stays hidden until a loaded record has isopenredpacket set to 1.
		redpacket_rl.setVisibility(View.GONE);
		redpacket_iv = (ImageView) findViewById(R.id.redpacket_iv);
		small_redpacket_tv = (TextView) findViewById(R.id.small_redpacket_tv);
		percent_redpacket_tv = (TextView) findViewById(R.id.percent_redpacket_tv);
		redpacket_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens a new dialog only when none is showing. INVISIBLE keeps the badge's layout
				// space while the dialog is up, and dismissing the dialog shows the badge again.
				if (dialog == null || !dialog.isShowing()) {
					dialog = new HongBaoWaWaDialog(context, subjectInfoImpl,
							moduleid, agreement, "jiaoliuhui");
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							redpacket_rl.setVisibility(View.VISIBLE);
						}
					});
					dialog.show();
					redpacket_rl.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	private void initData() {
	}

	private void initEvent() {
		mRefreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Registered actions are never null, so equals on the action is safe here; this
				// first branch is empty on purpose, since the common menu rebuild below does the
				// work.
				if (action
						.equals("ACTION_NOTIFICATION_EVENT_jiaoliuhui")) {
					// 此通知只需刷新下方的菜单
				} else if ("ACTION_refresh_xieyi_state".equals(action)) {
					agreement = 1;
					if (replyFragment != null) {
						replyFragment.setAgreement(agreement);
					}
				} else if (ACTION_REFRESH_REQUEST_TITLE.equals(action)) {
					subjectInfoImpl = (SubjectInfoImpl) intent
							.getSerializableExtra("subjectInfoImpl");
					setmHeaderTitle();
				} else if (ACTION_REFRESH_REQUEST_STATE.equals(action)) {
					if (baseFragment != null) {
						isNeedReloadParentViewList = true;
						baseFragment.refreshDetailInfo();
						int showReplyView = intent
								.getIntExtra("showReplyView", 0);
						if (replyFragment != null) {
							replyFragment
									.setSubjectInfoImplUserState(requestState);
							if (showReplyView == 1) {
								replyFragment.setSendReplyViewVisable();
							} else {
								replyFragment
										.setSendReplyViewVisibile(requestState);
							}
						}
					}
				} else if (ACTION_REFRESH_REQUEST_BASEINFO.equals(action)) {
					baseFragment.refreshDetailInfo();
				}
				// Runs for every action. The rebuilt view is used only to count its visible
				// buttons, which decides whether sliding and the header's next button are enabled;
				// the menu itself is replaced on the next open.
				BottomButtonView menu = rebuildSlidingMenu();
				if (menu.getVisiableBtnCount() <= 0) {
					mSlidingMenu.setSlidingEnabled(false);
					mHeader.setButtonNextVisible(false);
				} else {
					mSlidingMenu.setSlidingEnabled(true);
					mHeader.setButtonNextVisible(true);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_REQUEST_BASEINFO);
		filter.addAction(ACTION_REFRESH_REQUEST_TITLE);
		filter.addAction(ACTION_REFRESH_REQUEST_STATE);
		filter.addAction(ACTION_SHOW_QIANGHONGBAO_DIALOG);
		filter.addAction(ACTION_REFRESH_HONGBAO);
		filter.addAction(ACTION_QiangHongBao);
		filter.addAction("ACTION_refresh_xieyi_state");
		filter.addAction("ACTION_NOTIFICATION_EVENT_jiaoliuhui");
		registerReceiver(mRefreshReceiver, filter);

		LockAppReceiver.regist(this, new LockAppReceiver.LockAppInterface() {
			@Override
			public void onLockApp(int lockType) {
				// Only lock type 2 is acted on; it clears the activity's need to lock the app.
				if (lockType == 2) {
					setNeedLockApp(false);
				}
			}
		});

		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonLastClick(View v) {

			}

			@Override
			public void onButtonPrevClick(View v) {
				// Hides the keyboard first, so it does not stay up during the exit animation or
				// the confirm dialog.
				View focusView = getCurrentFocus();
				if (focusView != null) {
					Util.hideSoftInputWindow(context, focusView);
				}

				if (replyFragment != null) {
					boolean b = replyFragment.hasFileIsUplading();
					// While a file upload is running, the user must confirm before leaving;
					// otherwise the draft is cleared, the list-refresh broadcast is sent and the
					// activity slides out.
					if (b) {
						DialogTitleWithContent alerDialog = DialogTitleWithContent
								.getInstance(
										"提示信息",
										"正在上传文件，确定要退出吗?",
										new DialogTitleWithContent.OnSubmitClickListener() {
											@Override
											public void onSubmitClick() {
												finish();
												overridePendingTransition(
														R.anim.in_from_left_half,
														R.anim.out_of_right);
											}
										});
						alerDialog.show(getSupportFragmentManager(),
								"showAlerDialogWhenUploadFile");
					} else {
						replyFragment.getSendReplyView().getEditText()
								.setText(""); // 清空保存的刚刚所写的内容
						Intent intent = new Intent(
								"cms.cynelin.cn.refreshList");
						sendBroadcast(intent);
						finish();
						overridePendingTransition(R.anim.in_from_left_half,
								R.anim.out_of_right);
					}

				} else {
					replyFragment.getSendReplyView().getEditText()
							.setText(""); // 清空保存的刚刚所写的内容
					Intent intent = new Intent("cms.cynelin.cn.refreshList");
					sendBroadcast(intent);
					Intent intent2 = new Intent(
							"ACTION_ASK_LIST_REFRESH");
					sendBroadcast(intent2);
					finish();
					overridePendingTransition(R.anim.none,
							R.anim.out_of_right);
				}
			}

			@Override
			public void onButtonNextClick(View v) {
			}
		});
	}

	@Override
	protected void onPause() {
		if (timerTask != null) {
			timerTask.cancel();
		}
		if (remainTimer != null) {
			remainTimer.cancel();
		}
		timerTask = null;
		remainTimer = null;
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 100 carries the new user state in "state". It is stored, written into
		// the record and broadcast as STATE so the receiver updates the fragments; all other
		// results go to the reply fragment.
		if (resultCode == 100) {
			requestState = data.getIntExtra("state", 0);
			subjectInfoImpl.setUserState(requestState);
			Intent intent = new Intent(ACTION_REFRESH_REQUEST_STATE);
			context.sendBroadcast(intent);
		} else {
			replyFragment.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Inflates the pager content, binds the countdown and enter-meeting views, keeps the tabs and
	 * pages in sync, builds both fragments and wires the enter button; initRootView places the
	 * returned view inside the sliding menu.
	 */
	private View getMenuContentView() {
		View view = View.inflate(context,
				R.layout.fragment_living_request_detail, null);
		mTabBar = (UITabBarView) view.findViewById(R.id.tbv_navigation);
		mViewPager = (ViewPager) view.findViewById(R.id.vp_container);
		rl_enter_meeting = (RelativeLayout) view
				.findViewById(R.id.rl_enter_meeting);
		ll_remain_tip = (LinearLayout) view.findViewById(R.id.ll_remain_tip);
		tv_remain_day = (TextView) view.findViewById(R.id.tv_remain_day);
		tv_remain_hour = (TextView) view.findViewById(R.id.tv_remain_hour);
		tv_remain_min = (TextView) view.findViewById(R.id.tv_remain_min);
		tv_remain_sec = (TextView) view.findViewById(R.id.tv_remain_sec);

		// Selecting a tab moves the pager there; selecting a page highlights its tab and hides the
		// reply keyboard.
		mTabBar.setOnTabItemSelectedChangedListener(new UITabBarView.OnTabItemSelectedChangedListener() {
			@Override
			public void onTabItemSelectedChanged(int position, boolean isSelected) {
				mViewPager.setCurrentItem(position, true);
			}
		});
		if (PersonalConfig.getInstance().isPersonalVersion()) {
			rl_enter_meeting.setVisibility(View.GONE);
		}
		ViewPagerScroller.attachTo(mViewPager);
		mViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						mTabBar.setSelectedItem(position);
						if (replyFragment != null)
							replyFragment.hiddeKeyboard();
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});

		// Both fragments get the same Bundle, built from the record while it holds only the id,
		// with tipCount and moduleid, and the ask user id defaulting to -1.
		Bundle bundle = new Bundle();
		bundle.putSerializable("subjectInfoImpl", subjectInfoImpl);
		bundle.putInt("tipCount", tipCount);
		bundle.putInt("moduleid", moduleid);
		bundle.putInt(SubjectListFragment.ASK_USERID_KEY, getIntent()
				.getIntExtra(SubjectListFragment.ASK_USERID_KEY, -1));
		fragmentList = new ArrayList<Fragment>();
		baseFragment = new JiaoLiuHuiLivingBaseInfoFragment();
		baseFragment.setArguments(bundle);

		replyFragment = new JiaoLiuHuiLivingRepliesItemFragment();
		replyFragment.setArguments(bundle);

		fragmentList.add(baseFragment);
		fragmentList.add(replyFragment);

		customRootLayout
				.setOnCustomRootLayoutListener(new CustomRootLayout.OnCustomRootLayoutListener() {
					@Override
					public View getPanelLayoutRootView() {
						return replyFragment.getPanelLayoutRootView();
					}
				});

		// A nonzero SELECT_REPLYTAB is used directly as the page index. The jump waits until the
		// reply fragment has created its view and then another 300 ms; 0 keeps the first page.
		final int selectedReplayTab = getIntent().getIntExtra("SELECT_REPLYTAB", 0);
		if (selectedReplayTab != 0) {
			replyFragment.setOnCreatedViewListener(new WorkTaskShowRepliesItemFragment.OnCreatedViewListener() {
				@Override
				public void onCreatedViewFinish() {
					mViewPager.postDelayed(new Runnable() {
						@Override
						public void run() {
							mViewPager.setCurrentItem(selectedReplayTab);
						}
					}, 300);
				}
			});
		}

		mViewPager.setAdapter(new CustomFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentList));
		if (mViewPager.getCurrentItem() < 0) {
			mViewPager.setCurrentItem(0);
		}
		iv_fengmian = (ImageView) view.findViewById(R.id.iv_fengmian);
		tv_enter_meeting = (TextView) view.findViewById(R.id.tv_enter_meeting);
		tv_enter_meeting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String uri;
				// MeetingType 1 opens the "living" page and any other type opens "meeting-live".
				if (subjectInfoImpl.MeetingType == 1) {
					uri = "living";
				} else {
					uri = "meeting-live";
				}

				final String url = String.format(
						"pages/live/%s?", uri);

				NetManager netManager = new NetManager(
						JiaoLiuHuiLivingDetailActivity.this);
				// The path is opened only after NetManager hands back a cookie. Example query:
				// "pages/live/living?catalogid=7&rootid=3&userid=42&cookie=mosoa%3D" followed by
				// the cookie, where %3D is the URL-encoded "=" and the cookie itself is appended
				// as is.
				netManager
						.getAuthority(new NetManager.OnGetAuthorityListener() {
							@Override
							public void onGetAuthority(String cookie) {
								BaseApplication app = BaseApplication
										.getInstance();
								GetCompanyInfo getCompanyInfo = app
										.getGetCompanyInfo();
								ToWx.getInstance(context).go(
										"YOUR_WX_MINIPROGRAM_ID",
										url
												+ "catalogid="
												+ subjectInfoImpl.catalogId
												+ "&rootid="
												+ getCompanyInfo.getRootid()
												+ "&userid="
												+ XmppManager.getInstance()
														.getUserId()
												+ "&cookie=mosoa%3D" + cookie);
							}
						});
			}
		});
		return view;
	}

	@Override
	public void onContentChange() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Read access to the user state and the current record for code holding this activity;
	 * getRequest returns the live shared record.
	 */
	public int getRequestState() {
		return requestState;
	}

	public SubjectInfoImpl getRequest() {
		return subjectInfoImpl;
	}

	/**
	 * Builds a fresh menu from the current record on each call. A button click toggles the menu
	 * closed, a close or delete that reports 1 reloads the detail, and a confirm with a code of at
	 * least 0 stores isconfirm and broadcasts STATE.
	 */
	private BottomButtonView rebuildSlidingMenu() {
		JiaoLiuHuiButtonClick buttonClick = new JiaoLiuHuiButtonClick(this,
				subjectInfoImpl, moduleid);
		buttonClick
				.setOnButtonClickCallbackListener(new ButtonClick.OnButtonClickCallbackListener() {
					@Override
					public void onButtonClick(View v) {
						if (mSlidingMenu != null) {
							mSlidingMenu.toggle();
						}
					}
				});
		buttonClick.setCloseListener(new JiaoLiuHuiButtonClick.CloseListener() {
			@Override
			public void closeListener(int success) {
				if (success == 1) {
					getMeetingDetail();
				}
			}
		});
		buttonClick.setDeleteListener(new JiaoLiuHuiButtonClick.DeleteListener() {
			@Override
			public void deleteListener(int success) {
				if (success == 1) {
					getMeetingDetail();
				}
			}
		});
		buttonClick.setListener(new JiaoLiuHuiButtonClick.ConfirmListener() {
			@Override
			public void confirmListener(int isconfirm, int code, String msg) {
				if (code >= 0) {
					Intent intent = new Intent();
					subjectInfoImpl.isconfirm = isconfirm;
					// isconfirm 1 asks for the reply bar and 0 does not; any other value sends
					// STATE without the extra, which the receiver reads as 0.
					if (isconfirm == 1) {
						Toast.makeText(context, "已确认参会", Toast.LENGTH_SHORT)
								.show();
						intent.putExtra("showReplyView", 1);
					} else if (isconfirm == 0) {
						Toast.makeText(context, "确认不参会", Toast.LENGTH_SHORT)
								.show();
						intent.putExtra("showReplyView", 0);
					}
					intent.setAction(ACTION_REFRESH_REQUEST_STATE);
					sendBroadcast(intent);
				}
			}
		});
		// The factory decides which buttons exist from the record, moduleid and mUserId;
		// initLayout must run before getVisiableBtnCount is read.
		ButtonFactory buttonFactory = new JiaoLiuHuiButtonFactory(this,
				subjectInfoImpl, moduleid, mUserId);
		BottomButtonView buttonView = new BottomButtonView(this, buttonFactory,
				buttonClick);
		buttonView.initLayout();
		return buttonView;
	}

	@Override
	public void onUsersChange(int userRole, List<PersonInfo> persons) {
	}

	/**
	 * Keeps the activity through a WeakReference, so a pending timer message does not hold a
	 * finished activity; each tick is ignored once the activity has been collected.
	 */
	class MyHandler extends Handler {
		WeakReference<Context> reference;
		public MyHandler(Context context) {
			if (reference == null)
				reference = new WeakReference<Context>(context);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Each 1000 message lowers remain_time by one. At zero or below it hides the tip and
			// stops the timer; otherwise it redraws the four fields, e.g. 3 becomes 2 and shows
			// "00", "00", "00", "02".
			if (msg.what == 1000) {
				JiaoLiuHuiLivingDetailActivity demoActivity = (JiaoLiuHuiLivingDetailActivity) reference
						.get();
				if (demoActivity != null) {
					demoActivity.remain_time--;
					if (demoActivity.remain_time <= 0) {
						demoActivity.ll_remain_tip.setVisibility(View.GONE);
						if (demoActivity.remainTimer != null) {
							demoActivity.remainTimer.cancel();
							demoActivity.remainTimer = null;
						}
					} else {
						String[] times = getRemainTime(remain_time);
						demoActivity.tv_remain_day.setText(times[0]);
						demoActivity.tv_remain_hour.setText(times[1]);
						demoActivity.tv_remain_min.setText(times[2]);
						demoActivity.tv_remain_sec.setText(times[3]);
					}
				}
			}
		}
	}

}
