/*
 * Shows the detail screen for one item, selected by the "harvestId" intent extra. onCreate reads
 * the caller's ids and builds the header. It then builds a sliding menu whose content is a
 * two-page ViewPager (base info, then replies) kept in step with a tab bar, wires the header and a
 * refresh receiver, and finally starts LoadChengGuoDetailTask. When the load finishes, the result
 * replaces ziXunBean, the right-hand menu is enabled only for the owner when at least one button
 * is visible, and the title and both fragments are refreshed. Other screens can ask for a title or
 * state refresh through the ACTION_REFRESH_* broadcasts.
 */
package com.cms.activity.chengguozhanshi;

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
import com.cms.activity.utils.detailtask.BottomButtonView;
import com.cms.activity.utils.detailtask.ButtonClick;
import com.cms.activity.utils.detailtask.ButtonFactory;
import com.cms.activity.utils.detailtask.ChengGuoZhanShiButtonClick;
import com.cms.activity.utils.detailtask.ChengGuoZhanShiButtonFactory;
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
 * 成果展示详情界面入口Activity
 * 
 */
public class ChengGuoDetailActivity extends BaseFragmentActivity
{
	/**
	 * Receives the three ACTION_REFRESH_* broadcasts; created and registered in initEvent.
	 */
	private BroadcastReceiver mRefreshReceiver;
	/**
	 * The filter accepts this action, but its branch in the receiver does nothing.
	 */
	public static final String ACTION_REFRESH_REQUEST_BASEINFO = "ACTION_REFRESH_REQUEST_BASEINFO";
	public static final String ACTION_REFRESH_REQUEST_TITLE = "ACTION_REFRESH_REQUEST_TITLE";
	public static final String ACTION_REFRESH_REQUEST_STATE = "ACTION_REFRESH_REQUEST_STATE";

	private UIHeaderBarView mHeader;
	private ViewPager mViewPager;
	private UITabBarView mTabBar;
	private SlidingMenu mSlidingMenu;
	private TextView mTitle;
	private ChengGuoBaseInfoFragment baseFragment;
	private ChengGuoRepliesItemFragment replyFragment;
	private CustomRootLayout customRootLayout;
	
	/**
	 * The asker id passed by the caller (default 0), later handed to the button factory.
	 */
	private int mUserId;
	/**
	 * The logged-in user from XmppManager, compared with the item's UserId to decide whether the
	 * menu is offered.
	 */
	private int iUserId;
	/**
	 * Item id read from the "harvestId" extra, used for the load and passed to both fragments.
	 */
	private int consultId;
	/**
	 * Null while the fragment arguments are built in getMenuContentView, so the fragments get the
	 * loaded bean later through refreshBaseInfoUi and refreshZixunInfo.
	 */
	private ChengGuoListBean ziXunBean;

	private List<Fragment> fragmentList;
	private LoadChengGuoDetailTask loadDetailTask;
	private Context context;
	private int tipCount;
	private ProgressBar loading_progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// The root is a CustomRootLayout so it can ask the replies fragment for its panel root
		// view.
		customRootLayout = (CustomRootLayout) View.inflate(this, R.layout.activity_zixun_detail, null);
		setContentView(customRootLayout);
		context = this;
		
		iUserId = XmppManager.getInstance().getUserId();
		
		Intent i = getIntent();
		// The same extra is read again in getMenuContentView with a default of -1, so a missing
		// extra gives 0 here and -1 to the fragments.
		mUserId = i.getIntExtra(SubjectListFragment.ASK_USERID_KEY, 0);
		consultId = i.getIntExtra("harvestId", 0);
		tipCount = getIntent().getIntExtra("tipCount", 0);
		// initView must run first because initRootView and initEvent use mHeader.
		initView();
		initRootView();
		initEvent();
		
		// The load starts last, so the sliding menu and both fragments already exist when its
		// callback uses them.
		loadZiXunDetail();
	}
	
	private void initView()
	{
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		// The menu button stays hidden until the load callback has checked ownership.
		mHeader.setButtonNextVisible(false);
		mTitle = mHeader.getTitleTextView();
		
		loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
	}

	/**
	 * 设置Header片的标题文字
	 */
	private void setmHeaderTitle()
	{
		// Clears any arrow left by an earlier call before the title is measured again.
		mTitle.setCompoundDrawables(null, null, null, null);
		mTitle.setText(ziXunBean.getHarvestInfo().getTitle().replaceAll("\n", "").trim());
		// 直接调用getMeasuredWidth,会导致获得的值为0
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// An UNSPECIFIED spec lets the view report the full single-line width of the text, not a
		// width limited by the header.
		mTitle.measure(spec, spec);
		int measuredWidth = mTitle.getMeasuredWidth();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int w_screen = dm.widthPixels;
		// Example: on a 1080 px screen where the two dimensions resolve to 150 and 330 px, any
		// title measuring 600 px or more is shortened.
		float maxWidth = w_screen - getResources().getDimension(R.dimen.space_50) - getResources().getDimension(R.dimen.space_110);
		// 如果标题的长度大于最大的宽度
		if (measuredWidth >= maxWidth)
		{
			// 切片，保留开头5位和末尾4位
			String name = ziXunBean.getHarvestInfo().getTitle();
			String start = name.substring(0, 5);
			String end = name.substring(name.length() - 4, name.length());
			name = start + "..." + end;

			mTitle.setText(name);

			// The arrow marks the shortened title as tappable. A tap switches to the other arrow
			// and shows the full title in a TitleDialog anchored to the title view and header.
			Drawable drawable_n = getResources().getDrawable(R.drawable.icon_geren_xiala2);
			drawable_n.setBounds(0, 0, drawable_n.getMinimumWidth(),
					drawable_n.getMinimumHeight());
			mTitle.setCompoundDrawables(null, null, drawable_n, null);

			mTitle.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Drawable drawable_n = getResources().getDrawable(R.drawable.icon_geren_xiala1);
					drawable_n.setBounds(0, 0, drawable_n.getMinimumWidth(),
							drawable_n.getMinimumHeight());
					mTitle.setCompoundDrawables(null, null, drawable_n, null);
					ArrayList<String> strArr = new ArrayList<String>();
					strArr.add(ziXunBean.getHarvestInfo().getTitle());
					TitleDialog dlg = new TitleDialog(getApplicationContext(), mTitle, strArr, mHeader);
					dlg.show();
				}
			});
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Locking is requested again on every resume; the lock callback in initEvent can turn it
		// off.
		setNeedLockApp(true);
	}
	

	private void initEvent()
	{
		mRefreshReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				
				if (ACTION_REFRESH_REQUEST_TITLE.equals(action)) {
					// Redraws the header from the title currently held in ziXunBean.
					setmHeaderTitle();
				} else if (ACTION_REFRESH_REQUEST_STATE.equals(action)) {
					// A state refresh always reloads the base fragment. A non-empty "title" extra
					// is also stored in the bean, then drawn.
					String title = intent.getStringExtra("title");
					
					if (baseFragment != null) {
						baseFragment.refreshDetailInfo();
					}
					
					if (! Util.isNullOrEmpty(title)) {
						ziXunBean.getHarvestInfo().setTitle(title);
						setmHeaderTitle();
					}
				} else if (ACTION_REFRESH_REQUEST_BASEINFO.equals(action)) {
				}
			}
		};
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_REQUEST_BASEINFO);
		filter.addAction(ACTION_REFRESH_REQUEST_TITLE);
		filter.addAction(ACTION_REFRESH_REQUEST_STATE);
		
		this.registerReceiver(mRefreshReceiver, filter);
		
		// Lock type 2 clears the need-lock flag; any other type leaves it as it is.
		LockAppReceiver.regist(this, new LockAppReceiver.LockAppInterface()
		{
			@Override
			public void onLockApp(int lockType)
			{
				if(lockType == 2)
				{
					setNeedLockApp(false);
				}
			}
		});
		
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener()
		{
			@Override
			public void onButtonPrevClick(View view)
			{
				// Hides the keyboard before leaving, so it does not stay open over the previous
				// screen.
				View focusView = getCurrentFocus();
				if (focusView != null)
				{
					Util.hideSoftInputWindow(ChengGuoDetailActivity.this, focusView);
				}
				if (replyFragment != null)
				{
					// While the replies fragment reports an upload in progress, leaving needs
					// confirmation in a dialog. Its submit button finishes with the same animation
					// as the direct path.
					boolean f = replyFragment.hasFileIsUplading();
					if(f)
					{
						DialogTitleWithContent.getInstance("提示信息", "正在上传文件，确定要退出吗?", new DialogTitleWithContent.OnSubmitClickListener()
						{
							@Override
							public void onSubmitClick()
							{
								finish();
								overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
							}
						}).show(getSupportFragmentManager(), "showAlerDialogWhenUploadFile");
					}
					else
					{
						finish();
						overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
					}
				}
				else
				{
					// Exit path when no replies fragment exists; it uses a different enter
					// animation.
					finish();
					overridePendingTransition(R.anim.none, R.anim.out_of_right);
				}
			}

			@Override
			public void onButtonNextClick(View view)
			{
			}

			@Override
			public void onButtonLastClick(View view)
			{
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		// Back closes an open menu, but only while sliding is enabled. Otherwise it goes through
		// the header back button, so the upload check still runs.
		if (mSlidingMenu != null && mSlidingMenu.isMenuShowing())
		{
			if (mSlidingMenu.isSlidingEnabled())
			{
				mSlidingMenu.toggle();
			}
		}
		else
		{
			mHeader.getButtonPrev().performClick();
		}
	}
	
	/**
	 * Replaces the bean used by the title and menu; it does not refresh any view by itself.
	 */
	public void reinitZixunBean(ChengGuoListBean ziXunBean){
		this.ziXunBean = ziXunBean;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Passes results to the replies fragment before the base class handles them.
		replyFragment.onActivityResult(requestCode, resultCode, intent);
		super.onActivityResult(requestCode, resultCode, intent);
	}
	/**
	 * 主要代码就是初始化TabBarView<BR>
	 */
	private View getMenuContentView()
	{
		View view = View.inflate(this, R.layout.fragment_request_detail, null);

		mTabBar = (UITabBarView) view.findViewById(R.id.tbv_navigation);
		mViewPager = (ViewPager) view.findViewById(R.id.vp_container);

		// Tab bar and pager keep each other in sync: a tab selection scrolls the pager with
		// animation, and a page change selects the matching tab.
		mTabBar.setOnTabItemSelectedChangedListener(new UITabBarView.OnTabItemSelectedChangedListener()
		{
			@Override
			public void onTabItemSelectedChanged(int index, boolean reselected)
			{
				mViewPager.setCurrentItem(index, true);
			}
		});

		ViewPagerScroller.attachTo(mViewPager);
		// 页面被改变后通知TabBarView
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				mTabBar.setSelectedItem(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{}
		});
		
		// The panel root view is fetched from the replies fragment each time the layout asks, not
		// cached.
		customRootLayout.setOnCustomRootLayoutListener(new CustomRootLayout.OnCustomRootLayoutListener() {
			
			@Override
			public View getPanelLayoutRootView() {
				return replyFragment.getPanelLayoutRootView();
			}
		});

		// Both fragments receive this one Bundle as their arguments.
		Bundle bundle = new Bundle();
		bundle.putInt("tipCount", tipCount);
		bundle.putInt("consultId", consultId);
		bundle.putSerializable("ziXunBean", ziXunBean);
		bundle.putInt(SubjectListFragment.ASK_USERID_KEY, getIntent().getIntExtra(SubjectListFragment.ASK_USERID_KEY, -1));
		
		fragmentList = new ArrayList<Fragment>();
		baseFragment = new ChengGuoBaseInfoFragment();
		baseFragment.setArguments(bundle);
		replyFragment = new ChengGuoRepliesItemFragment();
		replyFragment.setArguments(bundle);
		
		// Insertion order fixes the page indices (0 base info, 1 replies), which must match the
		// tab indices used above.
		fragmentList.add(baseFragment);
		fragmentList.add(replyFragment);

		mViewPager.setAdapter(new CustomFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		if (mViewPager.getCurrentItem() < 0)
		{
			mViewPager.setCurrentItem(0);
		}
		return view;
	}

	private void initRootView()
	{
		// The behind offset is the screen width minus this dimension. On a 1080 px screen with a
		// 300 px dimension the offset is 780 px, leaving a 300 px menu.
		int offset = (int) getResources().getDimension(R.dimen.worktask_slidingmenu_offset);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		offset = outMetrics.widthPixels - offset;
		// 设置滑动菜单的属性值
		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.setSlidingEnabled(true);
		// Gives the content view the theme's window background, or resource 0 if the attribute is
		// absent.
		TypedArray array = getTheme().obtainStyledAttributes(new int[] {
				android.R.attr.windowBackground
		});
		int background = array.getResourceId(0, 0);
		array.recycle();
		View contentView = getMenuContentView();
		contentView.setBackgroundResource(background);
		mSlidingMenu.setContent(contentView);
		mSlidingMenu.setBehindOffset(offset);
		mSlidingMenu.setTouchModeAbove(0);
		mSlidingMenu.setMode(1);
		// The menu is rebuilt on every open, so its buttons reflect the current ziXunBean.
		mSlidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener()
		{

			@Override
			public void onOpen()
			{
				Log.i("requestDetailActivity", "OnOpenListener(");
				mSlidingMenu.setMenu(rebuildSlidingMenu());
			}
		});
		
		RelativeLayout containerLayout = (RelativeLayout) findViewById(R.id.container_rl); 
		containerLayout.addView(mSlidingMenu);

		// Toggles only while sliding is enabled; the load callback disables it for non-owners and
		// when no buttons are visible.
		mHeader.setOnButtonNextClicklistener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (mSlidingMenu.isSlidingEnabled())
				{
					mSlidingMenu.toggle();
				}
			}
		});
	}

	/**
	 * Builds the menu buttons from the current bean and mUserId. Any button click closes the menu
	 * through the callback.
	 */
	private BottomButtonView rebuildSlidingMenu()
	{
		ChengGuoZhanShiButtonClick buttonClick = new ChengGuoZhanShiButtonClick(this, ziXunBean);
		buttonClick.setOnButtonClickCallbackListener(new ButtonClick.OnButtonClickCallbackListener()
		{
			@Override
			public void onButtonClick(View v)
			{
				if (mSlidingMenu != null)
					mSlidingMenu.toggle();
			}
		});
		ButtonFactory buttonFactory = new ChengGuoZhanShiButtonFactory(this, ziXunBean, mUserId);
		final BottomButtonView buttonView = new BottomButtonView(this, buttonFactory, buttonClick);
		buttonView.initLayout();
		return buttonView;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The load is cancelled only when the activity is finishing; an ordinary pause lets it
		// continue.
		if (isFinishing() && loadDetailTask != null)
		{
			loadDetailTask.cancel();
		}
	}

	/**
	 * 加载后台数据
	 */
	private void loadZiXunDetail()
	{
		loadDetailTask = new LoadChengGuoDetailTask(this, new LoadChengGuoDetailTask.OnLoadFinishListener()
		{
			@Override
			public void onLoadFinish(ChengGuoListBean zBean)
			{
				
				// The loaded bean replaces the current one. If it has no HarvestInfo, nothing else
				// is updated and the progress bar stays visible.
				ziXunBean = zBean;
				if (ziXunBean.getHarvestInfo()!=null)
				{

					if (iUserId == ziXunBean.getHarvestInfo().getUserId())
					{
						// Built first to count its visible buttons; the same view becomes the menu
						// only when that count is positive.
						BottomButtonView menu = rebuildSlidingMenu();
						//如果按钮等于0个再去掉右边的菜单
						if (menu.getVisiableBtnCount() <= 0)
						{
							mSlidingMenu.setSlidingEnabled(false);
							mHeader.setButtonNextVisible(false);
						}
						else
						{
							mSlidingMenu.setMenu(menu);
							mSlidingMenu.setSlidingEnabled(true);
							mHeader.setButtonNextVisible(true);
						}
					}
					else{
						mSlidingMenu.setSlidingEnabled(false);
						mHeader.setButtonNextVisible(false);
					}
					
						// The title, both fragments and the progress bar are updated whether or
						// not the user owns the item.
						setmHeaderTitle();
						baseFragment.refreshBaseInfoUi(ziXunBean);
						replyFragment.refreshZixunInfo(ziXunBean);
						loading_progressbar.setVisibility(View.GONE);

				}
			}
		});
		loadDetailTask.loadZiXunDetail(consultId);
	}
	
	
}
