/*
 * Shows one consultation's details and, for its author, an action menu. onCreate reads the consult
 * id, the applicant id and the tip count from the Intent. It then builds a right-side SlidingMenu
 * whose content is a two-page ViewPager (base-info fragment, replies fragment) and starts
 * LoadDetailTask. When the task finishes, the loaded ZiXunBean is kept in the shared ziXunBean
 * field and pushed into the header title, both fragments and, when the viewer wrote the consult,
 * the menu buttons. A BroadcastReceiver registered in initEvent redraws the title or refreshes the
 * base info on request.
 */
package com.cms.activity.zixun;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.TitleDialog;
import com.cms.activity.community_versign.fragment.SubjectListFragment;
import com.cms.activity.fragment.WorkTaskShowRepliesItemFragment;
import com.cms.activity.utils.detailtask.BottomButtonView;
import com.cms.activity.utils.detailtask.ButtonClick;
import com.cms.activity.utils.detailtask.ButtonFactory;
import com.cms.activity.utils.detailtask.ZiXunButtonClick;
import com.cms.activity.utils.detailtask.ZiXunButtonFactory;
import com.cms.activity.zixun.bean.ZiXunBean;
import com.cms.activity.zixun.fragment.ZiXunBaseInfoFragment;
import com.cms.activity.zixun.fragment.ZiXunRepliesItemFragment;
import com.cms.adapter.CustomFragmentPagerAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.LockAppReceiver;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UITabBarView;
import com.cms.base.widget.ViewPagerScroller;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.replybar.CustomRootLayout;
import com.cms.base.widget.slidemenu.SlidingMenu;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 咨询详情页<br/>
 */

public class ZiXunDetailActivity extends BaseFragmentActivity {

	/**
	 * Actions handled by the receiver built in initEvent: TITLE redraws the header title, while
	 * BASEINFO and NOTIFICATION_EVENT_CONSULT only refresh the base-info fragment.
	 */
	public static final String ACTION_REFRESH_REQUEST_TITLE = "ACTION_REFRESH_REQUEST_TITLE";
	public static final String ACTION_REFRESH_REQUEST_BASEINFO = "ACTION_REFRESH_REQUEST_BASEINFO";
	public static final String ACTION_NOTIFICATION_EVENT_CONSULT = "ACTION_NOTIFICATION_EVENT_CONSULT";
	/** 自定义状态刷新 */
	public static final String ACTION_REFRESH_REQUEST_STATE = "ACTION_REFRESH_REQUEST_STATE";

	/**
	 * Read from the ASK_USERID_KEY extra with default 0 and handed to ZiXunButtonFactory each time
	 * the menu is rebuilt.
	 */
	private int mUserId; // 申请者的id
	private CustomRootLayout customRootLayout;
	private SlidingMenu mSlidingMenu;

	private ProgressBar loading_progressbar;

	private UIHeaderBarView mHeader;
	private TextView mTitle;
	private UITabBarView mTabBar;
	private ViewPager mViewPager;
	private List<Fragment> fragmentList;

	private ZiXunRepliesItemFragment replyFragment;
	private ZiXunBaseInfoFragment baseFragment;
	private Context context;
	/**
	 * Logged-in user's id from XmppManager; compared with the consult's own user id to decide
	 * whether the action menu is offered.
	 */
	private int iUserId;
	/**
	 * Forwarded unchanged to both fragments through the shared argument bundle.
	 */
	private int tipCount;

	private BroadcastReceiver mRefreshReceiver;

	/**
	 * Null until the load callback or reinitZixunBean sets it; getMenuContentView runs before the
	 * load, so the bundle it builds carries null under "ziXunBean".
	 */
	private ZiXunBean ziXunBean;
	/**
	 * Kept so onPause can cancel the request when the activity is finishing.
	 */
	private LoadDetailTask loadDetailTask; // 加载咨询详情任务
	private int consultId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT); // 设置窗口为半透明格式
		// Inflated by hand so the root can be kept as a CustomRootLayout, which getMenuContentView
		// needs in order to attach the panel-root listener.
		customRootLayout = (CustomRootLayout) View.inflate(this, R.layout.activity_zixun_detail, null);
		setContentView(customRootLayout);
		context = this;
		iUserId = XmppManager.getInstance().getUserId();
		Intent i = getIntent();
		mUserId = i.getIntExtra(SubjectListFragment.ASK_USERID_KEY, 0);

		consultId = i.getIntExtra("consultId", 0);
		tipCount = getIntent().getIntExtra("tipCount", 0);

		// Order matters: initView assigns mHeader, which initRootView and initEvent both use, and
		// initRootView creates baseFragment and replyFragment before the load callback calls them.
		initView();
		initRootView();
		initEvent();

		loadZiXunDetail();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		// 设置导航栏样式
		mHeader.setButtonNextVisible(false);
		mTitle = mHeader.getTitleTextView();
		loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
	}

	/**
	 * Puts the title, with newlines removed, into the header and measures its natural width. If it
	 * reaches the available width, it shows the first 5 and last 4 characters around "..." plus a
	 * dropdown icon that opens TitleDialog with the full title. Example: "Contract review for
	 * budget" becomes "Contr...dget".
	 */
	private void setmHeaderTitle() {
		// Clears an icon left by an earlier shortened title, because this runs again on every
		// title refresh.
		mTitle.setCompoundDrawables(null, null, null, null);
		mTitle.setText(ziXunBean.getConsultInfo().getTitle().replaceAll("\n", "").trim());
		// An UNSPECIFIED spec lets the TextView report its full single-line width, not one limited
		// by its parent.
		int spec = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		mTitle.measure(spec, spec);
		int measuredWidth = mTitle.getMeasuredWidth();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int w_screen = dm.widthPixels;
		// Screen width minus the space_50 and space_110 dimensions; with 1080 px and those
		// resolving to 150 and 330 px, titles measuring 600 px or more are shortened.
		float maxWidth=w_screen- getResources().getDimension(R.dimen.space_50) - getResources().getDimension(R.dimen.space_110);

		if (measuredWidth >= maxWidth) {
			// The short form is cut from the raw title, not the newline-stripped text shown above.
			String name = ziXunBean.getConsultInfo().getTitle();
			String OneLine = name.substring(0, 5);
			String TowLine = name.substring(name.length() - 4, name.length());
			name = OneLine + "..." + TowLine;
			mTitle.setText(name);

			Drawable drawable_n = getResources().getDrawable(R.drawable.icon_geren_xiala2);
			drawable_n.setBounds(0, 0, drawable_n.getMinimumWidth(), drawable_n.getMinimumHeight());
			mTitle.setCompoundDrawables(null, null, drawable_n, null);

			mTitle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Swaps to the second arrow icon before showing the dialog, which receives
					// mTitle and mHeader.
					Drawable drawable_n = getResources().getDrawable(R.drawable.icon_geren_xiala1);
					drawable_n.setBounds(0, 0, drawable_n.getMinimumWidth(), drawable_n.getMinimumHeight());
					mTitle.setCompoundDrawables(null, null, drawable_n, null);

					ArrayList<String> strArr = new ArrayList<String>();
					strArr.add(ziXunBean.getConsultInfo().getTitle());
					TitleDialog dlg = new TitleDialog(getApplicationContext(), mTitle, strArr, mHeader);
					dlg.show();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setNeedLockApp(true);
	}

	private void initEvent() {
		mRefreshReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (ACTION_REFRESH_REQUEST_TITLE.equals(action)) {
					setmHeaderTitle();
				} else if (ACTION_REFRESH_REQUEST_STATE.equals(action)) {
					// STATE always refreshes the base info; only a non-empty "title" extra also
					// rewrites the bean's title and redraws the header.
					String title = intent.getStringExtra("title");
					if (baseFragment != null) {
						baseFragment.refreshDetailInfo();
					}
					if (!Util.isNullOrEmpty(title)) {
						ziXunBean.getConsultInfo().setTitle(title);
						setmHeaderTitle();
					}
				} else if (ACTION_REFRESH_REQUEST_BASEINFO.equals(action) || ACTION_NOTIFICATION_EVENT_CONSULT.equals(action)) {
					if (baseFragment != null) {

						baseFragment.refreshDetailInfo();
					}
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_REQUEST_BASEINFO);
		filter.addAction(ACTION_REFRESH_REQUEST_TITLE);
		filter.addAction(ACTION_REFRESH_REQUEST_STATE);
		filter.addAction(ACTION_NOTIFICATION_EVENT_CONSULT);
		registerReceiver(mRefreshReceiver, filter);
		LockAppReceiver.regist(this, new LockAppReceiver.LockAppInterface() {

			@Override
			public void onLockApp(int type) {
				// Only type 2 clears the lock flag; onResume sets it back to true each time the
				// activity resumes.
				if (type == 2) {
					setNeedLockApp(false);
				}
			}
		});

		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				// Hides the soft keyboard of the focused view before the activity closes.
				View focusView = getCurrentFocus();
				if (focusView != null) {
					Util.hideSoftInputWindow(ZiXunDetailActivity.this, focusView);
				}
				// While a file is uploading, leaving needs confirmation, and that exit sends no
				// "cms.cynelin.cn.refreshList" broadcast. The other exits send it before finishing.
				if (replyFragment != null) {
					boolean f = replyFragment.hasFileIsUplading();
					if (f) {
						DialogTitleWithContent.getInstance("提示信息", "正在上传文件，确定要退出吗?", new DialogTitleWithContent.OnSubmitClickListener() {
							@Override
							public void onSubmitClick() {
								finish();
								overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
							}
						}).show(getSupportFragmentManager(), "showAlerDialogWhenUploadFile");
					} else {
						Intent intent = new Intent("cms.cynelin.cn.refreshList");
						sendBroadcast(intent);
						finish();
						overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
					}
				} else {
					Intent intent = new Intent("cms.cynelin.cn.refreshList");
					sendBroadcast(intent);
					finish();
					// With no reply fragment, the exit animation uses R.anim.none for the screen
					// underneath instead of in_from_left_half.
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

	@Override
	public void onBackPressed() {

		// Back first closes an open menu and is consumed even when sliding is disabled; otherwise
		// it goes through the header's back button, so the upload check and broadcasts apply.
		if (mSlidingMenu != null && mSlidingMenu.isMenuShowing()) {
			if (mSlidingMenu.isSlidingEnabled()) {
				mSlidingMenu.toggle();
			}
			return;
		}
		mHeader.getButtonPrev().performClick();
	}

	/**
	 * Only replaces the bean read by later title and menu rebuilds; nothing on screen is refreshed
	 * here.
	 */
	public void reinitZixunBean(ZiXunBean ziXunBean) {
		this.ziXunBean = ziXunBean;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Every result goes to replyFragment first; it is created during onCreate, so it exists by
		// the time a result can arrive.
		replyFragment.onActivityResult(requestCode, resultCode, intent);
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Builds the tab bar and the ViewPager, keeping them in step both ways: a tab tap pages the
	 * pager and a page change selects the tab. It creates both fragments from one shared argument
	 * bundle.
	 */
	private View getMenuContentView() {
		View view = View.inflate(this, R.layout.fragment_zixun_detail_tabbar, null);
		mTabBar = (UITabBarView) view.findViewById(R.id.tbv_navigation);
		mViewPager = (ViewPager) view.findViewById(R.id.vp_container);
		TextView textView = (TextView) view.findViewById(R.id.tv_button_2);
		textView.setText("咨询意见");
		mTabBar.setOnTabItemSelectedChangedListener(new UITabBarView.OnTabItemSelectedChangedListener() {

			@Override
			public void onTabItemSelectedChanged(int index, boolean rightButtonChecked) {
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
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// CustomRootLayout asks the replies fragment for its panel root view whenever it needs it,
		// not once at setup.
		customRootLayout.setOnCustomRootLayoutListener(new CustomRootLayout.OnCustomRootLayoutListener() {
			@Override
			public View getPanelLayoutRootView() {
				return replyFragment.getPanelLayoutRootView();
			}
		});

		Bundle bundle = new Bundle();
		bundle.putInt("tipCount", tipCount);
		bundle.putInt("consultId", consultId); // consultId
		bundle.putSerializable("ziXunBean", ziXunBean);
		// Re-reads the extra with default -1, while mUserId used default 0 for the same key.
		bundle.putInt(SubjectListFragment.ASK_USERID_KEY, getIntent().getIntExtra(SubjectListFragment.ASK_USERID_KEY, -1));

		fragmentList = new ArrayList<>();
		baseFragment = new ZiXunBaseInfoFragment();
		baseFragment.setArguments(bundle);
		replyFragment = new ZiXunRepliesItemFragment();
		replyFragment.setArguments(bundle);
		fragmentList.add(baseFragment);
		fragmentList.add(replyFragment);

		// A nonzero SELECT_REPLYTAB waits until the replies view exists, then another 700 ms,
		// before switching; for example, 1 opens the replies page.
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
					}, 700);
				}
			});
		}
		mViewPager.setAdapter(new CustomFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		if (mViewPager.getCurrentItem() < 0) {
			mViewPager.setCurrentItem(0);
		}
		return view;
	}

	private void initRootView() {
		// The behind offset is the screen width minus this dimension; a 1080 px screen and a 200
		// px dimension give 880 px.
		int offset = (int) getResources().getDimension(R.dimen.worktask_slidingmenu_offset);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		offset = outMetrics.widthPixels - offset;

		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.setSlidingEnabled(true);
		// Paints the content view with the theme's window background so it covers the menu behind
		// it; the id is 0 if the attribute is absent.
		TypedArray array = this.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
		int background = array.getResourceId(0, 0);
		array.recycle();
		View contentView = getMenuContentView();
		contentView.setBackgroundResource(background);
		mSlidingMenu.setContent(contentView);

		mSlidingMenu.setBehindOffset(offset);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		// The menu sits on the right and is opened by dragging only from the margin.
		mSlidingMenu.setMode(SlidingMenu.RIGHT);

		mSlidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {
				Log.i("requestDetailActivity", "OnOpenListener(");
				// The menu is rebuilt on each open, so its buttons follow the current ziXunBean.
				mSlidingMenu.setMenu(rebuildSlidingMenu());
			}
		});
		RelativeLayout container = (RelativeLayout) findViewById(R.id.container_rl);
		container.addView(mSlidingMenu);

		// SlidingMenu 右滑显示按钮
		mHeader.setOnButtonNextClicklistener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSlidingMenu.isSlidingEnabled()) {
					mSlidingMenu.toggle();
				}
			}
		});

	}

	/**
	 * Creates a fresh click handler and button factory from the current bean each call; any button
	 * click also toggles the menu, closing it.
	 */
	private BottomButtonView rebuildSlidingMenu() {
		// 按钮点击事件
		ButtonClick buttonClick = new ZiXunButtonClick(this, ziXunBean);
		buttonClick.setOnButtonClickCallbackListener(new ButtonClick.OnButtonClickCallbackListener() {
			@Override
			public void onButtonClick(View v) {

				if (mSlidingMenu != null) {
					mSlidingMenu.toggle();
				}
			}
		});
		// 按钮集合
		ButtonFactory buttonFactory = new ZiXunButtonFactory(this, ziXunBean, mUserId);
		// 按钮加载
		BottomButtonView buttonView = new BottomButtonView(this, buttonFactory, buttonClick);

		// 加载按钮
		buttonView.initLayout();

		return buttonView;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels only when the activity is actually closing, so a pause from going to the
		// background lets the load finish.
		if (isFinishing()) {
			if (loadDetailTask != null) {
				loadDetailTask.cancel();
			}
		}
	}

	private void loadZiXunDetail() {
		loadDetailTask = new LoadDetailTask(this, new LoadDetailTask.OnLoadFinishListener() {
			@Override
			public void onLoadFinish(final ZiXunBean zBean) {
				ziXunBean = zBean;

				// Only the consult's own user gets the menu, and only when at least one button is
				// visible; otherwise both the sliding and the header button are turned off.
				if (iUserId == ziXunBean.getConsultInfo().getUserId()) {
					BottomButtonView menu = rebuildSlidingMenu();
					int count = menu.getVisiableBtnCount();
					if (count <= 0) {
						mSlidingMenu.setSlidingEnabled(false);
						mHeader.setButtonNextVisible(false);
					} else {
						mSlidingMenu.setMenu(menu);
						mSlidingMenu.setSlidingEnabled(true);
						mHeader.setButtonNextVisible(true);
					}
				} else {
					mSlidingMenu.setSlidingEnabled(false);
					mHeader.setButtonNextVisible(false);
				}
				setmHeaderTitle();
				baseFragment.refreshBaseInfoUi(ziXunBean);
				replyFragment.refreshZixunInfo(ziXunBean);

				boolean isCan = zBean.getIsCanSpeak();

				// The bean's can-speak flag decides whether the reply bar accepts input.
				replyFragment.setReplyBarEnable(isCan);
				loading_progressbar.setVisibility(ProgressBar.GONE);
			}
		});
		// Starts the request; consultId is 0 when the extra was missing.
		loadDetailTask.loadZiXunDetail(consultId);
	}
}
