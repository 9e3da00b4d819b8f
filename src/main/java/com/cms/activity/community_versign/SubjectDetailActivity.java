/*
 * Shows the detail screen for one subject, which comes as a SubjectInfoImpl in the starting
 * Intent. The content is a two-page ViewPager holding a base-info fragment and a replies fragment,
 * wrapped in a SlidingMenu whose menu is a button panel rebuilt from the current subject. A
 * background task clears cached replies and users for the subject, asks the XMPP server for detail
 * fields and tags, and loads attachments. When that task finishes, onPostExecute refreshes both
 * fragments, rebuilds the menu and, for module 23, starts the red packet and wallet loads. A
 * broadcast receiver reacts to refresh actions from other screens, and subjectInfoImpl is the
 * shared state that the task, the receiver, the menu builders and the fragments all read or
 * replace.
 */
package com.cms.activity.community_versign;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cms.activity.R;
import com.cms.activity.TitleDialog;
import com.cms.activity.community_versign.fragment.SubjectBaseInfoFragment;
import com.cms.activity.community_versign.fragment.SubjectListFragment;
import com.cms.activity.community_versign.fragment.SubjectRepliesItemFragment;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.fragment.WorkTaskShowRepliesItemFragment;
import com.cms.activity.redpacket.HongBaoWaWaDialog;
import com.cms.activity.redpacket.RedPacketInfoTask;
import com.cms.activity.redpacket.WaWaResource;
import com.cms.activity.utils.detailtask.BottomButtonView;
import com.cms.activity.utils.detailtask.ButtonClick;
import com.cms.activity.utils.detailtask.ButtonFactory;
import com.cms.activity.utils.detailtask.SubjectButtonClick;
import com.cms.activity.utils.detailtask.SubjectButtonFactory;
import com.cms.adapter.CustomFragmentPagerAdapter;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.LockAppReceiver;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UITabBarView;
import com.cms.base.widget.ViewPagerScroller;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.replybar.CustomRootLayout;
import com.cms.base.widget.slidemenu.SlidingMenu;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.ISubjectProvider;
import com.cms.db.ISubjectReplyProvider;
import com.cms.db.ISubjectTagProvider;
import com.cms.db.ISubjectUserProvider;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.db.model.SubjectTagInfoImpl;
import com.cms.db.provider.SubjectProviderImpl;
import com.cms.db.provider.SubjectReplyProviderImpl;
import com.cms.db.provider.SubjectReplyTemporaryProviderImpl;
import com.cms.db.provider.SubjectTagProviderImpl;
import com.cms.db.provider.SubjectUserProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SubjectPacket;
import com.cms.xmpp.packet.SubjectTagPacket;
import com.cms.xmpp.packet.model.LiveInfo;
import com.cms.xmpp.packet.model.SubjectInfo;
import com.cms.xmpp.packet.model.SubjectTagsInfo;
import com.cms.xmpp.packet.model.SubjectsInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SubjectDetailActivity extends BaseFragmentActivity {
	private Context context;
	private SlidingMenu mSlidingMenu;
	private int iUserId;
	/**
	 * Ask-user id taken from the Intent, 0 when absent; it is passed to SubjectButtonFactory each
	 * time the menu buttons are built.
	 */
	private int mUserId;
	private SubjectInfoImpl subjectInfoImpl;
	private TextView mTitle;
	private UIHeaderBarView mHeader;
	private UITabBarView mTabBar;
	private ViewPager mViewPager;
	/**
	 * Detail-loading task started in onCreate; onPause uses it to cancel its packet collector when
	 * the activity is finishing.
	 */
	private LoadRequestOtherInfoTask loadRequestAttachTask;
	private int moduleid;
	/**
	 * Taken from the Intent and forwarded to both fragments; when it is above 0 and the activity
	 * is finishing, onPause broadcasts ACTION_REFRESH_NOTIFICATION.
	 */
	private int tipCount;
	/**
	 * Creation date of the subject as first received; doInBackground puts it back when the server
	 * entry comes with an empty create date.
	 */
	private String createDate;

	/**
	 * Starts as the subject's state in getMenuContentView, is overwritten by onActivityResult on
	 * result code 100, and is pushed to the reply fragment when ACTION_REFRESH_REQUEST_STATE
	 * arrives.
	 */
	private int requestState;
	private List<Fragment> fragmentList;
	private SubjectBaseInfoFragment baseFragment;
	private SubjectRepliesItemFragment replyFragment;
	private BroadcastReceiver mRefreshReceiver;

	public SubjectInfoImpl getSubjectInfoImpl() {
		return subjectInfoImpl;
	}

	public void setSubjectInfoImpl(SubjectInfoImpl subjectInfoImpl) {
		this.subjectInfoImpl = subjectInfoImpl;
	}

	/**
	 * Broadcast actions handled by the receiver built in initEvent;
	 * ACTION_REFRESH_REQUEST_BASEINFO triggers only the menu rebuild that follows every action.
	 */
	public static final String ACTION_REFRESH_REQUEST_BASEINFO = "ACTION_REFRESH_REQUEST_BASEINFO";
	public static final String ACTION_REFRESH_REQUEST_TITLE = "ACTION_REFRESH_REQUEST_TITLE";
	public static final String ACTION_REFRESH_REQUEST_STATE = "ACTION_REFRESH_REQUEST_STATE";
	public static final String ACTION_SHOW_QIANGHONGBAO_DIALOG = "ACTION_qianghongbao_dialog";
	public static final String ACTION_REFRESH_HONGBAO = "ACTION_REFRESH_HONGBAO";
	public static final String ACTION_QiangHongBao = "ACTION_ACTION_QiangHongBao";
	/**
	 * Set when ACTION_QiangHongBao arrives; onDestroy then broadcasts
	 * mos.action.reloadhongbaodialog.
	 */
	private boolean isQiangHongBao;
	private boolean isNeedReloadParentViewList;
	private CustomRootLayout customRootLayout;
	private ProgressBar loading_progressbar;
	private ImageView ivOperationGuide;
	private RelativeLayout redpacket_rl;
	private ImageView redpacket_iv;
	private TextView small_redpacket_tv;
	private TextView percent_redpacket_tv;
	private Timer mTimer;
	private HongBaoWaWaDialog dialog;
	/**
	 * True while a red packet load started by ACTION_REFRESH_HONGBAO is running; onLoadFinish
	 * clears it, so repeated broadcasts cannot start overlapping loads.
	 */
	private boolean isloadingRedpacket;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		// The root is kept as a CustomRootLayout so getMenuContentView can hook its panel-root
		// callback to the reply fragment.
		customRootLayout = (CustomRootLayout) View.inflate(SubjectDetailActivity.this, R.layout.activity_subject_detail, null);
		setContentView(customRootLayout);
		context = this;
		iUserId = XmppManager.getInstance().getUserId();

		Intent i = getIntent();
		mUserId = i.getIntExtra(SubjectListFragment.ASK_USERID_KEY, 0);

		// The Intent must carry the subject under "subjectInfoImpl", because its create date is
		// read on the next line.
		subjectInfoImpl = (SubjectInfoImpl) i.getSerializableExtra("subjectInfoImpl");
		createDate = subjectInfoImpl.getCreatedate();
		tipCount = getIntent().getIntExtra("tipCount", 0);
		moduleid = getIntent().getIntExtra("moduleid", 0);
		// Copies the module id into SubjectListActivity's static ModID, which other screens share.
		SubjectListActivity.ModID = moduleid;
		// Order matters: initView finds mHeader, mTitle and the close button; initEvent attaches
		// listeners to mHeader; initRootView builds the fragments and sliding menu and sets the
		// title through mTitle.
		initView();
		initEvent();

		initRootView();

		loadRequestAttachTask = new LoadRequestOtherInfoTask();
		loadRequestAttachTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		waWaResource = new WaWaResource(context);
	}

	/**
	 * The red packet widget starts GONE; onPostExecute shows it only for module 23 when the
	 * subject's isopenredpacket is 1.
	 */
	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setButtonNextVisible(false);
		mTitle = mHeader.getTitleTextView();
		close_v_btn = (TextView) findViewById(R.id.close_v_btn);
		close_v_btn.setVisibility(View.GONE);
		loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
		ivOperationGuide = (ImageView) findViewById(R.id.ivOperationGuide);
		redpacket_rl = (RelativeLayout) findViewById(R.id.redpacket_rl);
		redpacket_rl.setVisibility(View.GONE);
		redpacket_iv = (ImageView) findViewById(R.id.redpacket_iv);
		small_redpacket_tv = (TextView) findViewById(R.id.small_redpacket_tv);
		percent_redpacket_tv = (TextView) findViewById(R.id.percent_redpacket_tv);
		redpacket_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// A new dialog is made only when none is showing. The widget turns INVISIBLE,
				// keeping its layout space, while the dialog is up, and the dismiss listener shows
				// it again.
				if (dialog == null || !dialog.isShowing()) {
					// agreement is 0 until loadMyWallet reads the wallet's Agreement value or
					// ACTION_refresh_xieyi_state sets it to 1.
					dialog = new HongBaoWaWaDialog(context, subjectInfoImpl, moduleid,
						agreement, "yantao");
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


	/**
	 * Builds a fresh WebView on each call and puts it in web_video_fl after removing any earlier
	 * children, so one video shows at a time; a null liveInfo does nothing. The page address is
	 * formed from liveInfo.webinarid.
	 */
	public void playZhiBoVideo(LiveInfo liveInfo) {
		if (liveInfo!=null) {
			String url = "https://e.vhall.com/webinar/inituser/"+liveInfo.webinarid+"?embed=video";
			zhibovideo_wv = new WebView(context);
			final ViewGroup parentview = (ViewGroup) findViewById(R.id.web_video_fl);
			parentview.setVisibility(View.VISIBLE);
			parentview.removeAllViews();
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			parentview.addView(zhibovideo_wv, lp);
			close_v_btn.setVisibility(View.VISIBLE);
			// A fully transparent background, so the container shows through until the page draws.
			zhibovideo_wv.setBackgroundColor(Color.parseColor("#00000000"));
			WebSettings websetting = zhibovideo_wv.getSettings();
			websetting.setUseWideViewPort(true);
			websetting.setLoadWithOverviewMode(true);
			websetting.setJavaScriptEnabled(true);
			websetting.setPluginState(WebSettings.PluginState.ON);
			websetting.setDomStorageEnabled(true);
			// Each navigation is loaded in this same view, and returning true stops the default
			// handling.
			zhibovideo_wv.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String urlToLoad) {
					view.loadUrl(urlToLoad);
					return true;
				}
			});
			zhibovideo_wv.loadUrl(url);
			// Closing destroys the current WebView and hides the container; the next call builds a
			// new one.
			close_v_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (zhibovideo_wv!=null) zhibovideo_wv.destroy();
					close_v_btn.setVisibility(View.GONE);
					parentview.setVisibility(View.GONE);
				}
			});

		}
	}


	/**
	 * Shows the title with newlines removed and measures its natural width. When that width
	 * reaches the screen width minus the space_50 and space_110 dimensions, the raw title is cut
	 * to its first 5 and last 4 characters. For example, "ABCDEFGHIJKLMN" becomes "ABCDE...KLMN".
	 * A dropdown icon is added, and tapping the title opens TitleDialog with the full text.
	 */
	private void setmHeaderTitle() {
		// Drawables are cleared first so that a title which now fits loses the icon set by an
		// earlier call.
		mTitle.setCompoundDrawables(null, null, null, null);
		if (subjectInfoImpl.getTitle() != null) {
			mTitle.setText(subjectInfoImpl.getTitle().replaceAll("\n", "").trim());
		}
		// An UNSPECIFIED spec measures the width the text wants, not the width the header gives
		// it.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		mTitle.measure(spec, spec);
		int measuredWidth = mTitle.getMeasuredWidth();
		DisplayMetrics dm = getResources().getDisplayMetrics();// 获取当前屏幕的属性
		int w_screen = dm.widthPixels;
		float maxWidth = w_screen-getResources().getDimension(R.dimen.space_50)-getResources().getDimension(R.dimen.space_110);
		if (measuredWidth >= maxWidth) {
			String name=subjectInfoImpl.getTitle();
			String start = name.substring(0, 5);
			String end = name.substring(name.length()-4, name.length());
			name = start + "..." + end;
			mTitle.setText(name);
			Drawable drawable_n = getResources().getDrawable(R.drawable.icon_geren_xiala2);
			// setCompoundDrawables draws with the drawable's own bounds, so they must be set to
			// its size first.
			drawable_n.setBounds(0, 0, drawable_n.getMinimumWidth(), drawable_n.getMinimumHeight());
			mTitle.setCompoundDrawables(null, null, drawable_n, null);
			mTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping swaps to the other arrow icon before opening the dialog.
					Drawable drawable_n = getResources().getDrawable(R.drawable.icon_geren_xiala1);
					drawable_n.setBounds(0, 0, drawable_n.getMinimumWidth(), drawable_n.getMinimumHeight());
					mTitle.setCompoundDrawables(null, null, drawable_n, null);
					ArrayList<String> strArr = new ArrayList<String>();
					strArr.add(subjectInfoImpl.getTitle());
					TitleDialog dlg = new TitleDialog(getApplicationContext(), mTitle, strArr, mHeader);
					dlg.show();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Locking is turned back on at each resume; the LockAppReceiver callback turns it off for
		// lock type 2.
		setNeedLockApp(true);
	}

	@Override
	protected void onDestroy() {
		// Stops the timer, cancels any red packet load and, if a red packet was grabbed here,
		// tells other screens to reload their red packet dialog.
		super.onDestroy();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (redPacketInfoTask != null) {
			redPacketInfoTask.cancel();
		}
		if (isQiangHongBao) {
			Intent i = new Intent("mos.action.reloadhongbaodialog");
			sendBroadcast(i);
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		// 如果直接点回退或者点home，也要结束数据获取
		if (this.isFinishing()) {
			// onCancelled is called as a plain method here, which runs its collector.cancel()
			// step.
			if (loadRequestAttachTask != null) {
				loadRequestAttachTask.onCancelled();
			}

			if (tipCount > 0) {
				// 本地业务异常提醒
				Intent intent2 = new Intent();
				intent2.setAction("ACTION_REFRESH_NOTIFICATION");
				sendBroadcast(intent2);
			}
		}
	}

	private void initEvent() {
		// Each branch updates state for its action. Afterwards a fresh button panel is built only
		// to count its visible buttons: with none, sliding and the header's next button are turned
		// off. The SHOW_QIANGHONGBAO branch returns early while a dialog is showing, which skips
		// that check.
		mRefreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("ACTION_refresh_xieyi_state".equals(action)) {
					agreement = 1;
					if (replyFragment != null) {
						replyFragment.setAgreement(agreement);
					}
				} else if (ACTION_REFRESH_REQUEST_TITLE.equals(action)) {
					// Replaces the whole subject with the one in the broadcast, so later menu
					// builds and title checks use it.
					subjectInfoImpl = (SubjectInfoImpl) intent.getSerializableExtra("subjectInfoImpl");
					setmHeaderTitle();
				} else if (ACTION_REFRESH_REQUEST_STATE.equals(action)) {
					// Only acts once baseFragment exists; requestState was set by onActivityResult
					// before it sent this broadcast.
					if (baseFragment != null) {
						isNeedReloadParentViewList = true;
						baseFragment.refreshDetailInfo();
						if (replyFragment != null) {
							replyFragment.setSubjectInfoImplUserState(requestState);
							replyFragment.setSendReplyViewVisibile(requestState);
						}
					}
				} else if (ACTION_REFRESH_REQUEST_BASEINFO.equals(action)) {

				} else if (ACTION_SHOW_QIANGHONGBAO_DIALOG.equals(action)) {
					if (dialog != null && dialog.isShowing()) {
						return;
					}
					dialog = new HongBaoWaWaDialog(context, subjectInfoImpl, moduleid,
						agreement, "yantao");
					dialog.show();
				} else if (ACTION_QiangHongBao.equals(action)) {
					isQiangHongBao = true; //抢到红包
				} else if (ACTION_REFRESH_HONGBAO.equals(action)) {
					if (!isloadingRedpacket) {
						isloadingRedpacket = true;
						loadRedpacketInfos();
					}
				}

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
		registerReceiver(mRefreshReceiver, filter);

		// Lock type 2 disables app locking for this screen until the next onResume enables it
		// again.
		LockAppReceiver.regist(this, new LockAppReceiver.LockAppInterface() {
			@Override
			public void onLockApp(int lockType) {
				if (lockType == 2) {
					setNeedLockApp(false);
				}
			}
		});


		// The back button hides the keyboard first. While the reply fragment reports an upload in
		// progress it asks for confirmation; otherwise it broadcasts the refreshList action and
		// finishes.
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View view) {
				View focusView = getCurrentFocus();
				if (focusView != null) {
					Util.hideSoftInputWindow(SubjectDetailActivity.this, focusView);
				}
				if (replyFragment != null) {
					boolean f = replyFragment.hasFileIsUplading();
					if(f) {
						DialogTitleWithContent.getInstance("提示信息",
								"正在上传文件，确定要退出吗?", new DialogTitleWithContent.OnSubmitClickListener() {

									@Override
									public void onSubmitClick() {
										// The confirmed exit finishes without sending the
										// refreshList broadcast that the other paths send.
										finish();
										overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
									}
								}).show(getSupportFragmentManager(),"showAlerDialogWhenUploadFile");
					}else{
						Intent intent = new Intent("cms.cynelin.cn.refreshList");
						sendBroadcast(intent);
						finish();
						overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
					}
				} else {
					Intent intent = new Intent("cms.cynelin.cn.refreshList");
					sendBroadcast(intent);
					finish();
					overridePendingTransition(R.anim.none, R.anim.out_of_right);
				}
			}

			@Override
			public void onButtonNextClick(View view) {
			}

			@Override
			public void onButtonLastClick(View view) {
			}
		});
	}

	WebView zhibovideo_wv;
	TextView close_v_btn;
	RedPacketInfoTask redPacketInfoTask;
	private long mTimeStart;
	private int mSurplusTime;

	/**
	 * Loads red packet info for the subject's redpacketid. When a red packet can be grabbed, the
	 * widget shows the grab image; otherwise it shows the completion percent and the time left. A
	 * null result shows a failure toast, and onLoadFinish clears the loading flag either way.
	 */
	private void loadRedpacketInfos() {
		redPacketInfoTask = new RedPacketInfoTask(context, new RedPacketInfoTask.OnLoadRedPacketInfoListener() {

			@Override
			public void onLoadRedPacketInfoFinish(RedPacketInfoTask.RedPacketInfoBean redPacketInfoBean) {
				loading_progressbar.setVisibility(View.GONE);

				if (redPacketInfoBean != null) {
					small_redpacket_tv.setVisibility(View.GONE);
					if (redPacketInfoBean.isGrabRedPacket()) {
						small_redpacket_tv.setText("快来抢红包啊");
						percent_redpacket_tv.setText("抢");
						redpacket_iv.setImageResource(R.drawable.wawa_xiaotu_huang);
					} else {
						int percent = redPacketInfoBean.getCompletePercent();
						percent_redpacket_tv.setText(percent + "%");
						redpacket_iv.setImageResource(R.drawable.wawa_xiaotu_lv);

						mSurplusTime = redPacketInfoBean.getSurplusTime();
						String time;
						// 86400 is the number of seconds in a day, so a remaining time above one
						// day shows whole days. For example, 200000 / 86400 = 2, giving "2天";
						// shorter times go through Util.formatTimeLengthShow with a trailing
						// newline.
						if (mSurplusTime > 86400) {
							time = mSurplusTime / 86400 + "天";
						} else {
							time = Util.formatTimeLengthShow(mSurplusTime) + "\n";
						}
						// Records when the remaining time was received, together with
						// mSurplusTime.
						mTimeStart = System.currentTimeMillis();
						small_redpacket_tv.setText(formatTimeText(time));
					}
					// The reply fragment is told whether a red packet can be grabbed now.
					if (replyFragment != null) {
						replyFragment.setIsGrabRedPacket(redPacketInfoBean.isGrabRedPacket());
					}
				} else {
					Toast.makeText(context, "无法加载红包信息", Toast.LENGTH_SHORT).show();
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

	boolean isloadingRedpacketFinish;
	boolean isMove;
	int lastDownX;
	int lastDownY;
	int lastX;
	int lastY;
	private int rolevalue;


	/**
	 * 格式化小红包时间显示
	 *
	 * @param time
	 * @return
	 */
	private SpannableString formatTimeText(String time) {
		// Colors red the text between the first "有" and the first "发". For time "2天" the text is
		// "还有2天发红包哦！", "有" is at 1 and "发" at 4, so the span [2,4) covers "2天".
		String text = "还有" + time + "发红包哦！";
		int start = text.indexOf("有");
		int end = text.indexOf("发");
		SpannableString spanText = new SpannableString(text);
		spanText.setSpan(new ForegroundColorSpan(Color.RED), start + 1, end,
			Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return spanText;
	}

	@Override
	public void onBackPressed() {
		// With the menu open and sliding enabled, back closes the menu. With the menu open but
		// sliding disabled, back does nothing. With the menu closed, back runs the header's back
		// click, so the upload check there applies.
		if (mSlidingMenu != null && mSlidingMenu.isMenuShowing()) {
			// 侧边菜单栏显示， 要先关闭它
			if (mSlidingMenu.isSlidingEnabled()) {
				// 菜单有按钮才会显示，此时isOpen才为true
				// 此时点击后退键，要先把菜单关闭
				mSlidingMenu.toggle();
			}
		} else {
			mHeader.getButtonPrev().performClick();
		}
	}

	/**
	 * Endpoint path and request tag that NetManager uses for the wallet request.
	 */
	private String wwurl = "/api/wallet/GetMyWallet";
	private String wwTAG = "loadMyWallet";

	/**
	 * GETs the wallet with no parameters, reads the int Agreement from its Wallet object, and
	 * passes it to the reply fragment once that fragment exists.
	 */
	private void loadMyWallet() {
		NetManager netManager = new NetManager(this);
		netManager.get(wwTAG, wwurl, new HashMap<>(), new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult rs = new NetManager.JSONResult(response.body());
				JSONObject jo = rs.getJSONObject("Wallet");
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

	WaWaResource waWaResource;
	private int agreement;




	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 100 carries the new user state under "state". It is stored and applied to
		// the subject, then broadcast back to this activity so the receiver refreshes the
		// fragments. Every other result goes to the reply fragment.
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

	public void needReloadParentViewList(boolean reload) {
		isNeedReloadParentViewList = reload;
	}

	public int getRequestState() {
		return requestState;
	}

	/**
	 * Builds the pager content: tab selection and page changes drive each other both ways. Both
	 * fragments get the same Bundle, whose ask-user id defaults to -1 here but to 0 in onCreate.
	 */
	private View getMenuContentView() {
		View view = View.inflate(this, R.layout.fragment_request_detail, null);
		mTabBar = (UITabBarView) view.findViewById(R.id.tbv_navigation);
		mViewPager = (ViewPager) view.findViewById(R.id.vp_container);

		mTabBar.setOnTabItemSelectedChangedListener(new UITabBarView.OnTabItemSelectedChangedListener() {
			@Override
			public void onTabItemSelectedChanged(int index, boolean fromUser) {
				mViewPager.setCurrentItem(index, true);
			}
		});
		ViewPagerScroller.attachTo(mViewPager);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mTabBar.setSelectedItem(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		requestState = subjectInfoImpl.getState();

		Bundle bundle = new Bundle();
		bundle.putSerializable("subjectInfoImpl", subjectInfoImpl);
		bundle.putInt("tipCount", tipCount);
		bundle.putInt("moduleid", moduleid);
		bundle.putInt(SubjectListFragment.ASK_USERID_KEY,
			getIntent().getIntExtra(SubjectListFragment.ASK_USERID_KEY, -1));

		fragmentList = new ArrayList<Fragment>();
		baseFragment = new SubjectBaseInfoFragment();
		baseFragment.setArguments(bundle);
		replyFragment = new SubjectRepliesItemFragment();
		replyFragment.setArguments(bundle);
		fragmentList.add(baseFragment);
		fragmentList.add(replyFragment);

		// The root layout asks the reply fragment for its panel root whenever it needs it.
		customRootLayout.setOnCustomRootLayoutListener(new CustomRootLayout.OnCustomRootLayoutListener() {
			@Override
			public View getPanelLayoutRootView() {
				return replyFragment.getPanelLayoutRootView();
			}
		});

		// A nonzero SELECT_REPLYTAB picks the starting page. The switch waits until the reply
		// fragment's view exists and then a further 300 ms.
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

		mViewPager.setAdapter(new CustomFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		if (mViewPager.getCurrentItem() < 0) {
			mViewPager.setCurrentItem(0);
		}
		return view;
	}

	/**
	 * The behind offset is the screen width minus the worktask_slidingmenu_offset dimension, so
	 * the menu is that dimension wide. For example, a width of 1080 px with a dimension of 300
	 * gives an offset of 780. Sliding is off for subject states 2 and 3. The menu is rebuilt on
	 * each open, so its buttons match the current subject.
	 */
	private void initRootView() {
		int offset = (int) getResources().getDimension(R.dimen.worktask_slidingmenu_offset);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

		// 设置slideMenu的宽度为右侧的偏移量
		offset = outMetrics.widthPixels - offset;
		mSlidingMenu = new SlidingMenu(this);

		// 状态为3或2时屏蔽右侧slideMenu
		mSlidingMenu.setSlidingEnabled(subjectInfoImpl.getState() != 3 && subjectInfoImpl.getState() != 2);

		// Reads the theme's windowBackground resource id for the content view and recycles the
		// TypedArray after use.
		TypedArray array = getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		int background = array.getResourceId(0, 0);
		array.recycle();

		View contentView = getMenuContentView();
		contentView.setBackgroundResource(background);
		mSlidingMenu.setContent(contentView);

		mSlidingMenu.setBehindOffset(offset);
		mSlidingMenu.setTouchModeAbove(0);
		mSlidingMenu.setMode(1);
		mSlidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				Log.i("requestDetailActivity", "OnOpenListener(");
				mSlidingMenu.setMenu(rebuildSlidingMenu());
			}
		});

		RelativeLayout mainLayout = (RelativeLayout) this.findViewById(R.id.container_rl);
		mainLayout.addView(mSlidingMenu);

		setmHeaderTitle();
		mHeader.setOnButtonNextClicklistener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mSlidingMenu.isSlidingEnabled()) {
					mSlidingMenu.toggle();
				}
			}
		});
	}

	// 重新填充按钮
	private BottomButtonView rebuildSlidingMenu() {
		// Builds a button panel for the current subject; any button click also closes the menu
		// through the toggle.
		ButtonClick buttonClick = new SubjectButtonClick(this, subjectInfoImpl, moduleid);
		buttonClick.setOnButtonClickCallbackListener(new ButtonClick.OnButtonClickCallbackListener() {
			@Override
			public void onButtonClick(View v) {
				// 点击后关闭侧边栏
				if (mSlidingMenu != null) {
					mSlidingMenu.toggle();
				}
			}
		});

		ButtonFactory buttonFactory = new SubjectButtonFactory(this, subjectInfoImpl, moduleid, mUserId);
		BottomButtonView buttonView = new BottomButtonView(this, buttonFactory, buttonClick);
		buttonView.initLayout();
		return buttonView;
	}

	/**
	 * Lets other code turn off the side menu and hide the header's next button.
	 */
	public void HideMenu() {
		mHeader.setButtonNextVisible(false);
		mSlidingMenu.setSlidingEnabled(false);
	}

	/**
	 * 加载详情
	 */
	class LoadRequestOtherInfoTask extends AsyncTask<Integer, Void, String> {
		private PacketCollector collector;
		private int isNewRead;

		@Override
		protected void onCancelled() {
			// 如果关闭Activity，需要取消collector
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			loading_progressbar.setVisibility(View.GONE);
			if (subjectInfoImpl == null) {
				Toast.makeText(SubjectDetailActivity.this, "获取数据错误", Toast.LENGTH_SHORT).show();
			} else {
				BottomButtonView menu = rebuildSlidingMenu();
				mSlidingMenu.setMenu(menu);

				mHeader.setButtonNextVisible(true);// 显示菜单
				setmHeaderTitle();

				// 没有菜单按钮，或者当前状态为3或2时，不支持左划右出菜单
				if (menu.getVisiableBtnCount() <= 0 || subjectInfoImpl.getState() == 3 || subjectInfoImpl.getState() == 2) {
					mSlidingMenu.setSlidingEnabled(false);
					mHeader.setButtonNextVisible(false);
				}


				// Module 23 shows the red packet widget only when isopenredpacket is 1, but loads
				// red packet info and the wallet in both cases.
				if (moduleid == 23) {
					if (subjectInfoImpl.isopenredpacket == 1) {
						redpacket_rl.setVisibility(View.VISIBLE);
					} else {
						redpacket_rl.setVisibility(View.GONE);
					}
					loadRedpacketInfos();
					loadMyWallet();
				}

				baseFragment.refreshBaseInfoUi(subjectInfoImpl);
				replyFragment.refreshSubjectInfo(subjectInfoImpl);

				// 有新的未读时，发广播让底下显示dot消息
				if (isNewRead > 0) {
					Intent intent = new Intent("ACTION_SHOW_DOT_VIEW");
					intent.putExtra("showTabDotView", true);
					context.sendBroadcast(intent);
				}
				super.onPostExecute(result);
			}
		}

		@Override
		protected String doInBackground(Integer... params) {
			ISubjectProvider requestProvider = new SubjectProviderImpl();
			ISubjectReplyProvider replyProvider = new SubjectReplyProviderImpl();
			// 删除所有回复
			replyProvider.deleteRequestReplies(subjectInfoImpl.getId());

			ISubjectReplyProvider temporaryReplyProvider = new SubjectReplyTemporaryProviderImpl();
			// 删除以前所有的临时记录
			temporaryReplyProvider.deleteRequestReplies(subjectInfoImpl.getId());

			// 清空以前的任务相关人员，以便重新获取最新的
			ISubjectUserProvider requestUserProvider = new SubjectUserProviderImpl();
			requestUserProvider.deleteAllSubjectUser(subjectInfoImpl.getId());

			XmppManager xm = XmppManager.getInstance();
			XmppManager.XmppParams conParams = new XmppManager.XmppParams();
			xm.xmppPreExecute(conParams);
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				SubjectPacket packet = new SubjectPacket(moduleid);
				collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));

				SubjectsInfo requests = new SubjectsInfo();
				requests.setId(subjectInfoImpl.getId());
				requests.setIsdetail(1);
				packet.addItem(requests);

				IQ response = null;
				try {
					conn.sendPacket(packet);
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null)
						collector.cancel();
				}

				// The subject is reloaded from the local database by id whether or not the request
				// got an answer; server fields are then copied onto it.
				subjectInfoImpl = requestProvider.getSubjectById(subjectInfoImpl.getId());
				if (subjectInfoImpl != null) {
					if (response != null && response.getType() != IQ.IqType.ERROR) {
						SubjectPacket responsePacket = (SubjectPacket) response;
						if (responsePacket.getItemCount() > 0) {
							SubjectsInfo responseRequests = responsePacket
									.getItems().get(0);
							for (SubjectInfo entry : responseRequests.getRequests()) {
								// Only the first entry with a positive id is used, and the loop
								// breaks after copying it.
								if (entry.getId() > 0) {
									subjectInfoImpl.isextend = entry.isextend;
									subjectInfoImpl.expiryday = entry.expiryday;
									subjectInfoImpl.isspeak = entry.isspeak;
									subjectInfoImpl.smalltitle = entry.smalltitle;
									subjectInfoImpl.isspeaker = entry.isspeaker;
									subjectInfoImpl.speakstate = entry.speakstate;
									subjectInfoImpl.setCreateuserid(entry.getCreateuserid());
									subjectInfoImpl.setFormatidstr(entry.getFormatidstr());
									isNewRead = entry.isnew;
									subjectInfoImpl.liveInfos = entry.liveInfos;

									subjectInfoImpl.readusersnum = entry.readusersnum;
									subjectInfoImpl.unreadusersnum = entry.unreadusersnum;

									// 如果创建时间为空，则设置之前的创建时间
									if (Util.isNullOrEmpty(entry.getCreatedate())) {
										entry.setCreatedate(createDate);
										subjectInfoImpl.setCreatedate(createDate);
									}
									break;
								}
							}
						}
					}

					// Joins the two attachment id lists with a comma, e.g. "1,2" and "7" become
					// "1,2,7". After loadRemoteAtts, each list is loaded from local storage on its
					// own.
					StringBuffer sb = new StringBuffer();
					if (!Util.isNullOrEmpty(subjectInfoImpl.getAttachmentIds())) {
						sb.append(subjectInfoImpl.getAttachmentIds());
					}
					if (!Util.isNullOrEmpty(subjectInfoImpl.getSummarizeattids())) {
						if (sb.length() > 0) {
							sb.append(",");
						}
						sb.append(subjectInfoImpl.getSummarizeattids());
					}
					if (sb.length() > 0) {
						LoadAttachments.loadRemoteAtts(collector, conn, sb.toString(), (int) subjectInfoImpl.getId());
						if (!Util.isNullOrEmpty(subjectInfoImpl.getAttachmentIds())) {
							List<Attachment> taskAtts = LoadAttachments.loadLocalAtts(subjectInfoImpl.getAttachmentIds());
							subjectInfoImpl.attachmentAtts = taskAtts;
						}
						if (!Util.isNullOrEmpty(subjectInfoImpl.getSummarizeattids())) {
							List<Attachment> taskAtts = LoadAttachments.loadLocalAtts(subjectInfoImpl.getSummarizeattids());
							subjectInfoImpl.summarizeAtts = taskAtts;
						}
					}

					// 重新获取标签
					ISubjectTagProvider dbProvider = new SubjectTagProviderImpl();
					List<SubjectTagInfoImpl> oldTags = dbProvider.getRequestTags(
							subjectInfoImpl.getId(), conn.getUserId()).getList();
					dbProvider.deleteRequestTags(subjectInfoImpl.getId(),
							conn.getUserId());
					// Module 35 sends tag mode 2, module 29 sends 1, and every other module sends
					// 0.
					int mod = 0;
					if (moduleid == 35) {
						mod = 2;
					} else if (moduleid == 29) {
						mod = 1;
					}
					SubjectTagPacket tagPacket = new SubjectTagPacket(
							mod);
					tagPacket.setType(IQ.IqType.GET);
					collector = conn.createPacketCollector(new PacketIDFilter(
							tagPacket.getPacketID()));
					SubjectTagsInfo tags = new SubjectTagsInfo();
					tags.setSubjectid(subjectInfoImpl.getId());

					tagPacket.addItem(tags);

					response = null;
					try {
						conn.sendPacket(tagPacket);
						response = (IQ) collector.nextResult(SmackConfiguration
								.getPacketReplyTimeout());
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (collector != null)
							collector.cancel();
					}

					// Tags are re-read from the database after the exchange; a missing or error
					// reply puts back the snapshot instead.
					List<SubjectTagInfoImpl> ttags = dbProvider.getRequestTags(
							subjectInfoImpl.getId(), conn.getUserId())
							.getList();
					// Without a reply the tags from before are kept, stored again.
					if (response == null || response.getType() == IQ.IqType.ERROR) {
						ttags = oldTags;
						dbProvider.updateRequestTags(ttags);
					}
					subjectInfoImpl.setTags(ttags);

				}
			}

			return null;
		}

	}

}
