/*
 * Runs the main screen: a bottom tab bar switches a ViewPager of four fragments (chat history,
 * phone book, settings, organisation list), and a header bar's title and buttons follow the
 * selected tab. onCreate reads launch extras and the per-user stored default page, builds the
 * fragments in initView, then starts MainInitExectutor. Its onMainInitFinish callback dismisses
 * the loading dialog, loads chat history, builds both header popups, restarts the APK polling
 * service and replays a notification intent. selectedIndex is shared by the tab listeners and
 * header handlers: 0 to 3 follow pager slots, and 5 means slot 3 currently holds the trial
 * organisation fragment.
 */
package com.cms.activity.sea;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.R;
import com.cms.activity.activity_regist.RegistCreateOrJoinActivity;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.sea.fragment.EnterSelectCompany;
import com.cms.activity.sea.fragment.SeaChatHistoryFragment;
import com.cms.activity.sea.fragment.SeaPhoneBookFragment;
import com.cms.activity.sea.fragment.SeaSearchFragment;
import com.cms.activity.sea.fragment.SeaSearchPhoneBookFragment;
import com.cms.activity.sea.fragment.SeaSettingFragment;
import com.cms.activity.sea.fragment.SeaCynelinCompanyFragment;
import com.cms.activity.sea.fragment.SeaCynelinCompanyTryFragment;
import com.cms.activity.sea.fragment.SeaCynelinSearchRemoteCompanyFragment;
import com.cms.activity.sea.main.init.MainInitExectutor;
import com.cms.activity.sea.request.ChatPushMsgCache;
import com.cms.activity.sea.request.SubmitFriendPhonesTask;
import com.cms.activity.sea.titleMenu.ActionItem;
import com.cms.activity.sea.titleMenu.TitlePopup;
import com.cms.activity.utils.UniversalImageLoader;
import com.cms.adapter.MyFragmentPagerAdapter;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.qrcode.CaptureActivity;
import com.cms.base.widget.ChildrenViewPager;
import com.cms.base.widget.MainProgressDialog;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UIMainTabBarView;
import com.cms.common.SerializableUtils;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.ISeaFriendsProvider;
import com.cms.db.ProviderFactory;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.service.DownloadApkService;
import com.cms.service.PollingUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Implements onMainInitFinish for the init executor's completion and onClickTryBtn for the
 * organisation fragment's trial button.
 */
public class SeaMainActivity extends BaseFragmentActivity implements
		MainInitExectutor.OnMainInitFinishListener,
		SeaCynelinCompanyFragment.ChangeToTryCompanyFragmentListener {
	private String tag = SeaMainActivity.class.getName();
	private UIHeaderBarView mHeader;
	private UIMainTabBarView mTabBar;
	/**
	 * Header state for the current tab, which is usually the pager index; 5 stands for the
	 * organisation tab while the trial fragment fills slot 3.
	 */
	private int selectedIndex = 0;
	private ChildrenViewPager mViewPager;
	private MyFragmentPagerAdapter customFragmentPagerAdapter;

	/**
	 * The order in which fragments are added fixes the pager indices: 0 chat, 1 phone book, 2
	 * settings, 3 organisations.
	 */
	private List<Fragment> fragmentList;
	private SeaCynelinCompanyFragment seaCynelinCompanyFragment;
	/**
	 * Preferences file named after the XMPP user id, so each account keeps its own "default_page".
	 */
	private SharedPreferences sharePre;
	//0社交 3组织
	private int defaultPage = 0;
	/**
	 * Extra keys for the "com.mos.action.SEA_MAINTAB_NOTICE_NUM" broadcast that the tab bar
	 * registers for in onCreate.
	 */
	public static final String NUM_SHOW = "num_show";
    public static final String NUM_TYPE = "num_type";
    public static final String NUM_NUM = "num_num";
    /**
     * Values carried under NUM_TYPE that identify which badge a count belongs to.
     */
    public static final int NUM_TYPE_ORG = 1;
    public static final int NUM_TYPE_CHAT = 2;
    public static final int NUM_TYPE_NEWFRIEND = 3;
    public static final int NUM_TYPE_PERSONAL = 4;
    /**
     * Tab indices accepted in the DEFAULT_SEL_TAB_CARD extra; 0 is also the default when the extra
     * is absent.
     */
    public static final int DEFAULT_CARD_SHEJIAO = 0;
    public static final int DEFAULT_CARD_ZUZHI = 3;
    public static final String NUM_NEWFRIEND = "num_newfriend";
    public static final String DEFAULT_SEL_TAB_CARD = "defaultseltabcard";
   
	private EnterSelectCompany enterSelectCompany;
	private TitlePopup titlePopup;
	private TitlePopup titleContactsPopup;
	private ViewGroup rootView;

	private SeaChatHistoryFragment seaChatFragment;// 会话碎片窗体
	private SeaCynelinCompanyTryFragment seaCynelinCompanyTryFragment;
	private SeaPhoneBookFragment seaPhoneBookFragment;// 号码簿碎片窗体
	private SeaSearchPhoneBookFragment seaSearchPhoneBookFragment;

	private SeaSettingFragment seaSettingFragment;// 设置碎片窗体
	private SeaTopSearch seaTopSearch;
	private SeaSearchFragment seaSearchFragment;// 会话内容搜索框

	private SeaCynelinSearchRemoteCompanyFragment seaCynelinSearchCompanyFragment;
	/**
	 * Stays null if its constructor throws in onCreate; the only use, in the add-friend thread,
	 * checks for null.
	 */
	private ChatPushMsgCache chatPushMsgCache;
	private CircleAlbumSelectDialog circleAlbumSelect;
	private SeaMainOnActivityResult seaMainOnActivityResult;
	// Loading
	private MainProgressDialog loginLoading;
	private MainInitExectutor mainInitExectutor;
	/**
	 * Friend id taken from the RECEIVER_USERID extra of a notification intent and used to look up
	 * the chat partner.
	 */
	private int senderUserId;
	private boolean isFromNotify;
	private SharedPreferencesUtils sharedPrefsUtils;
	/**
	 * When 1 on a notification intent, onMainInitFinish opens SeaChatActivity for senderUserId
	 * instead of replaying the intent.
	 */
	private int fromChatTag_relaodUserInfo;
	private boolean isFamliyUser;
	/**
	 * Set by onClickTryBtn and cleared by the header back button; while true, selecting tab 3 sets
	 * selectedIndex to 5.
	 */
	private boolean isFromRegistTry;
	/**
	 * Launch extra that, when no positive DEFAULT_SEL_TAB_CARD is given, forces the chat tab
	 * instead of the stored page.
	 */
	private boolean isFromInnerCynelin;

	private ChangeHeaderButton changeHeaderButton;

	// 群聊，添加好友，扫一扫下拉框
	private TitlePopup.OnItemOnClickListener onitemClick = new TitlePopup.OnItemOnClickListener() {
		@Override
		public void onItemClick(ActionItem item, int position) {
			// Positions follow the order of the addAction calls in initPopWindow: group chat, add
			// friend, scan.
			switch (position) {
			//群聊
			case 0:
				Intent i = new Intent(SeaMainActivity.this, SeaSelectFriendsActivity.class);
				i.putExtra("seltag", "chatGroup");
				startActivity(i);
				break;
			case 1:// 发送添加好友广播
				// Broadcasts a count of 0 for the new-friend badge type before the new-friend
				// screen opens.
				Intent i2 = new Intent("com.mos.action.SEA_MAINTAB_NOTICE_NUM");
				i2.putExtra(NUM_NUM, 0);
				i2.putExtra(NUM_SHOW, 1);
				i2.putExtra(NUM_TYPE, NUM_TYPE_NEWFRIEND);
				BaseApplication.getContext().sendBroadcast(i2);

				// Clears the push cache and zeroes the stored new-friend count in a background
				// thread; a failure in clear is caught, so the count is still reset.
				Thread th = new Thread() {
					public void run() {
						try {
							if (chatPushMsgCache != null) {
								chatPushMsgCache.clear();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						UserInfoImpl userinfo = BaseApplication.getInstance().getSeaUserDetailInfoImpl();
						if (userinfo != null) {
							userinfo.seaNewFriendCount = 0;
						}
					};
				};
				th.start();

				Intent intent3 = new Intent();
				intent3.setClass(SeaMainActivity.this,
						SeaNewFriendActivity.class);
				startActivity(intent3);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);
				break;
			case 2:// 扫一扫
				Intent i3 = new Intent(SeaMainActivity.this, CaptureActivity.class);
				startActivity(i3);
				break;
			default:
				break;
			}
		}
	};

	// 选择联系人下拉框
	private TitlePopup.OnItemOnClickListener onitemContactsClick = new TitlePopup.OnItemOnClickListener() {
		@Override
		public void onItemClick(ActionItem item, int position) {
			// Positions follow initContactsPopWindow: phone contacts first, then the senior user
			// search.
			switch (position) {
			case 0:
				Intent intent = new Intent(SeaMainActivity.this,
						SeaPhoneFriendsActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);
				break;
			case 1:
				Intent i = new Intent(SeaMainActivity.this,
						SeaCynelinUserSeniorSearchActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Set by the remote company search result and passed to the organisation fragment to enable or
	 * disable its item clicks.
	 */
	boolean canClickItem = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_sea);
		try {
			// Construction failure is swallowed so the screen still opens, leaving
			// chatPushMsgCache null.
			chatPushMsgCache = new ChatPushMsgCache(this);// ！重要
		} catch (Exception e) {
			e.printStackTrace();
		}
		SeaDbManager.removeRootId(this);
		ImageFetcherFectory.getHttpBase(this);

		// Providers are registered only when a DBHelper instance exists; onMainInitFinish later
		// fetches ISeaFriendsProvider from it.
		DBHelper db = DBHelper.getInstance();
		if (db != null) {
			ProviderFactory.createAllProviders(db);
		}

		Intent i = getIntent();
		// One result handler is shared by the album dialog and onActivityResult, so results from
		// either path reach the same object.
		seaMainOnActivityResult = new SeaMainOnActivityResult(this);
		circleAlbumSelect = new CircleAlbumSelectDialog(this,	seaMainOnActivityResult);
		// 初始化图片下载配置
		UniversalImageLoader.init(this);
		// 初始化 Shareprefrence
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
		// Passed through loadMainDatas to the init executor; onNewIntent always passes false.
		boolean needRelogin = i.getBooleanExtra("needRelogin", false);
		
	
		
	
		try {

			// Any exception here, for example from XmppManager, falls back to page 0 through the
			// catch below.
			sharePre = getSharedPreferences(XmppManager.getInstance().getUserId() + "", MODE_PRIVATE);
			defaultPage = sharePre.getInt("default_page", 0);
	

		} catch (Exception e) {
			defaultPage = 0;
			e.printStackTrace();
		}
		Log.e("defaultPage", defaultPage + "");
		// The organisation tab can be requested with 3 (DEFAULT_CARD_ZUZHI); 0 leaves the choice
		// to initView's fallbacks.
		defaultSelCard = i.getIntExtra(DEFAULT_SEL_TAB_CARD, DEFAULT_CARD_SHEJIAO);
		isFamliyUser = i.getBooleanExtra("isFamliyUser", false);
		isFromRegistTry = i.getBooleanExtra("isFromRegistTry", false);
		isFromInnerCynelin = i.getBooleanExtra("isFromInnerCynelin", false);
		fromChatTag_relaodUserInfo = i.getIntExtra("fromChatTag_relaodUserInfo", 0);
		
		
		// 注册TAB底部按钮
		mTabBar = (UIMainTabBarView) findViewById(R.id.tbv_navigation);
		// 设置TAB底部按钮类型
		mTabBar.setTabButtonType(1);
		// Listens for the same action that the add-friend menu item broadcasts, so badge updates
		// reach the tab bar.
		mTabBar.initNumBroadcastReceiver("com.mos.action.SEA_MAINTAB_NOTICE_NUM");
		// 导航栏按注册钮
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		changeHeaderButton = new ChangeHeaderButton(mHeader);
		rootView = (ViewGroup) findViewById(R.id.container);
		mViewPager = (ChildrenViewPager) findViewById(R.id.vp_container);
		// 缓存3个视图避免重载
		mViewPager.setOffscreenPageLimit(3);
		// initView uses mTabBar, mHeader, changeHeaderButton, rootView and mViewPager, so every
		// lookup above must come first; loadMainDatas runs after it because onMainInitFinish calls
		// seaChatFragment.
		initView();
		loadMainDatas(needRelogin);// 加载网络数据

	}

	
	private int defaultSelCard;
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		Intent i = getIntent();
		defaultSelCard = i.getIntExtra(DEFAULT_SEL_TAB_CARD, DEFAULT_CARD_SHEJIAO);
		isFromNotify = i.getBooleanExtra("isFromNotify", false);
		// A notification intent reloads only when XMPP is not authenticated; without a reload,
		// onMainInitFinish does not run and the notification intent is not replayed.
		if(isFromNotify){
			fromChatTag_relaodUserInfo = i.getIntExtra("fromChatTag_relaodUserInfo", 0);
			senderUserId = i.getIntExtra("RECEIVER_USERID", 0);
	
			XmppManager xmppManager = XmppManager.getInstance() ;
			if(xmppManager!=null && !xmppManager.isAuthenticated()){
				loadMainDatas(false);// 第2次加载网络数据
			}
		}else{
			loadMainDatas(false);// 加载网络数据
		}
	}
	/**
	 * Broadcasts "finish_login_activity_action", then builds a fresh dialog and executor on each
	 * call and runs it on LOAD_SEA_MAIN_EXECUTOR, which reports back through onMainInitFinish.
	 */
	private void loadMainDatas(boolean needRelogin) {
		Intent i = new Intent("finish_login_activity_action");
		BaseApplication.getContext().sendBroadcast(i);

		loginLoading = new MainProgressDialog(SeaMainActivity.this);
		loginLoading.setMsg("开始加载数据...");
		mainInitExectutor = new MainInitExectutor(SeaMainActivity.this);
		mainInitExectutor.setNeedLogin(needRelogin);
		mainInitExectutor.setOnMainInitFinishListener(SeaMainActivity.this);
		mainInitExectutor.executeOnExecutor(ThreadUtils.LOAD_SEA_MAIN_EXECUTOR);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The init task is cancelled only when the activity is finishing, not on an ordinary
		// pause.
		if (isFinishing() && mainInitExectutor != null) {
			mainInitExectutor.cancel(true);
		}
	}

	@Override
	protected void onResume() {
		// Marks the main screen as entered and refreshes the launcher badge on every resume.
		BaseApplication.getInstance().isCurrentEnterMainActivity = 1;
		getBadgeBykeys();
		super.onResume();
	}

	/**
	 * 在主界面初始化完成后显示的UI
	 */
	public void onMainInitFinish() {
		// 当界面创建好后移除loading对话框
		loginLoading.dismiss();
		// 后台加载最近的聊天数据
		seaChatFragment.backgroudLoadChatHistory();
		// 初始化弹出窗口
		initPopWindow();

		// Both popups exist only after init completes; until then the header's last button finds
		// titlePopup null and does nothing on the chat tab.
		initContactsPopWindow();
		// 启动更新版本
		PollingUtils.stopPollingService(BaseApplication.getContext(), DownloadApkService.class, "com.mos.service.DOWNLOADAPK_SERVICE");
		// Stops before starting so only one polling schedule exists; the interval argument is 2 *
		// 60 * 60 = 7200.
		PollingUtils.startPollingService(BaseApplication.getContext(), 2 * 60 * 60, DownloadApkService.class, "com.mos.service.DOWNLOADAPK_SERVICE");

		// 显示任务界面的操作指南
		showTaskOperationGuide();
		
		//上传电话号码到服务器
		initPhoneToServer();
		
		// isFromNotify is set only in onNewIntent, so a first launch never reaches this branch.
		if(isFromNotify) {
			Intent newIntent = getIntent();
			// If senderUserId has no stored friend, nothing is opened.
			if(fromChatTag_relaodUserInfo == 1){
				ISeaFriendsProvider friendProvider = DBHelper.getInstance().getProvider(ISeaFriendsProvider.class);
				SeaFirendInfoImpl seaFirendInfoImpl = friendProvider.getSeaFirendInfoImplBy(senderUserId);
				if(seaFirendInfoImpl != null){
					newIntent.setClass(SeaMainActivity.this, SeaChatActivity.class);
					newIntent.putExtra("seaFirendInfoImpl", seaFirendInfoImpl);
					startActivity(newIntent);
				}
			}else{
				startActivity(newIntent);
			}
		}
		
			
	}
	
	
	
	/**
	 * Requests "/api/SystemMessage/GetBadgeByKeys" with keys=badge and reads the first object of
	 * the returned JSON array. It applies the count only when that object's key is "badge" and
	 * caps it at 99, so 150 shows as 99. An empty array, a missing badge value or malformed JSON
	 * throws inside the try and leaves the badge unchanged.
	 */
	private void getBadgeBykeys(){
		NetManager netManager = new NetManager(getApplicationContext());
		String url = "/api/SystemMessage/GetBadgeByKeys";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("keys", "badge");

		netManager.get("", url, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				try{
					JSONObject res = JSON.parseArray(response.body()).getJSONObject(0);
					String key = res.getString("key");
					if(TextUtils.isEmpty(key))return;
					if(!key.equals("badge"))return;
					int badge = res.getInteger("badge");
					if(badge>99)badge = 99;
					ShortcutBadger.applyCount(getApplicationContext(), badge);
				}catch(Exception e){
					e.printStackTrace();
				}

			}
			
			
		});
	}
	

	/**
	 * 创建视图
	 */
	private void initView() {
		// Creates every fragment and search helper once; the show*SearchView methods and
		// onClickTryBtn reuse these instances.
		fragmentList = new ArrayList<Fragment>();
		seaChatFragment = new SeaChatHistoryFragment();
		seaPhoneBookFragment = new SeaPhoneBookFragment();
		seaCynelinCompanyFragment = new SeaCynelinCompanyFragment();
		seaSettingFragment = new SeaSettingFragment();
		seaTopSearch = new SeaTopSearch(this, rootView);
		seaCynelinSearchCompanyFragment = new SeaCynelinSearchRemoteCompanyFragment();
		seaSearchFragment = new SeaSearchFragment();
		seaSearchPhoneBookFragment = new SeaSearchPhoneBookFragment();
		Bundle wb = new Bundle();
		// Slot index the trial fragment replaces in the pager.
		wb.putInt("changePosition", 3);

		seaCynelinCompanyTryFragment = new SeaCynelinCompanyTryFragment();
		seaCynelinCompanyTryFragment.setArguments(wb);

		Bundle b = new Bundle();
		// The organisation list always starts with isFamliyUser false; only the remote search
		// receives the launch extra.
		b.putBoolean("isFamliyUser", false);
		b.putInt("changePosition", 3);
		seaCynelinCompanyFragment.setArguments(b);

		fragmentList.add(seaChatFragment);
		fragmentList.add(seaPhoneBookFragment);

		fragmentList.add(seaSettingFragment);
		// 每次都从组织列表直接进入

		fragmentList.add(seaCynelinCompanyFragment);

		customFragmentPagerAdapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentList);
		mViewPager.setAdapter(customFragmentPagerAdapter);
		// Pages change only through setCurrentItem calls from the tab bar and initView.
		mViewPager.setEnableMotionEvent(false);
		// 底部导航长按事件
		mTabBar.setOnTabItemLongClickedListener(new OnTabItemLongClickedEvent());
		// 底部导航切换不同视图监听事件
		mTabBar.setOnTabItemSelectedChangedListener(new OnTabItemSelectedChangedEvent());
		// 导航栏按钮事件
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			// Acts only in trial mode (5), undoing onClickTryBtn: the company list returns to slot
			// 3, the slot is flagged for update, and the header reverts to tab 3.
			public void onButtonPrevClick(View view) {
				// 从试用组织返回组织列表
				if (selectedIndex == 5) {
					customFragmentPagerAdapter.setFragments(3,
							seaCynelinCompanyFragment);
					customFragmentPagerAdapter.setFragmentsUpdateFlag(3, true);
					customFragmentPagerAdapter.notifyDataSetChanged();
					isFromRegistTry = false;
					if (selectedIndex == 5) {
						selectedIndex = 3;
					}
					changeHeaderButton.setLastButtonDrawable(selectedIndex);
					changeHeaderButton.changeHeaderTitle(selectedIndex);
				}
			}

			public void onButtonNextClick(View view) {
				Intent i = new Intent(SeaMainActivity.this, SeaSearchActivity.class);
				startActivity(i);
			}

			// The last header button does something different on each tab; on the settings tab (2)
			// and in trial mode (5) it does nothing.
			public void onButtonLastClick(View view) {
				// 组织选项卡
				if (selectedIndex == 3) {
						UserInfoImpl uinfo = BaseApplication.getInstance().getSeaUserDetailInfoImpl();
						// When the user's organisation count has reached its limit, creation is
						// refused with a toast instead of opening RegistCreateOrJoinActivity.
						if (uinfo.isCreateCompanyFull) {
							Toast.makeText(SeaMainActivity.this, "禁止创建组织，组织数已达授权上限！", Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent(SeaMainActivity.this, RegistCreateOrJoinActivity.class);
							intent.putExtra("title", "创建组织");
							intent.putExtra("intent_from", "RegistSuccessActivity");
							startActivity(intent);
						}
				}
				// 社交选项卡或者点右上角加号
				else if (selectedIndex == 0) {
					if (titlePopup != null) {
						titlePopup.show(mHeader);
					}
				}
				// 号码簿
				else if (selectedIndex == 1) {
					Intent intent = new Intent(SeaMainActivity.this, SeaAddNewFriendsActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_of_left_half);
				}
			}
		});
		// Tab priority is the explicit extra, then isFromInnerCynelin (forces tab 0), then the
		// per-user stored page. An extra of 0 is the default, so it cannot override the stored
		// page.
		if (defaultSelCard > 0) {
			// The tab bar, pager and header are each set explicitly so all three agree on the
			// starting tab.
			mTabBar.setSelectedItem(defaultSelCard);
			mViewPager.setCurrentItem(defaultSelCard);
			changeHeaderButton.setLastButtonDrawable(defaultSelCard);
			changeHeaderButton.changeHeaderTitle(defaultSelCard);
		} else if (isFromInnerCynelin) {
			mTabBar.setSelectedItem(0);
			mViewPager.setCurrentItem(0);
			changeHeaderButton.setLastButtonDrawable(0);
			changeHeaderButton.changeHeaderTitle(0);
		}else {
			mTabBar.setSelectedItem(defaultPage);
			mViewPager.setCurrentItem(defaultPage);
			changeHeaderButton.setLastButtonDrawable(defaultPage);
			changeHeaderButton.changeHeaderTitle(defaultPage);
		}

		

	}

	// 拍照返回监听事件
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		// The shared handler sees every result before the base class does.
		seaMainOnActivityResult.onActivityResult(arg0, arg1, arg2);
		super.onActivityResult(arg0, arg1, arg2);
	}

	// 初始化联系人下拉框
	private void initContactsPopWindow() {
		titleContactsPopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titleContactsPopup.setItemOnClickListener(onitemContactsClick);
		// 给标题栏弹窗添加子类
		titleContactsPopup.addAction(new ActionItem(this, "手机联系人"));
		titleContactsPopup.addAction(new ActionItem(this, "其他微令用户"));
	}

	// 初始化选项下拉框
	private void initPopWindow() {
		// 给标题栏弹窗添加子类
		titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Actions are added in the order group chat, add friend, scan, which sets the positions in
		// onitemClick.
		titlePopup.setItemOnClickListener(onitemClick);
		// 给标题栏弹窗添加子类
		titlePopup
				.addAction(new ActionItem(this, R.string.menu_groupchat,
						R.drawable.icon_menu_group));

		titlePopup.addAction(new ActionItem(this, R.string.menu_addfriend,
				R.drawable.icon_menu_addfriend));

		titlePopup.addAction(new ActionItem(this, R.string.menu_qrcode,
				R.drawable.icon_menu_sao));

	}

	/**
	 * 激活查找组织
	 */
	public void showCynelinCompanySearchView() {
		// Arguments are replaced on the same fragment instance each time, so every search starts
		// from the organisation fragment's current company list.
		Bundle b = new Bundle();
		b.putSerializable("companyInfoList",
				seaCynelinCompanyFragment.getCompanyInfoList());
		b.putBoolean("isFamliyUser", isFamliyUser);
		seaCynelinSearchCompanyFragment.setArguments(b);
		seaCynelinSearchCompanyFragment
				.setOnResultListener(new SeaCynelinSearchRemoteCompanyFragment.OnResultListener() {
					// The result toggles whether the organisation list under the search overlay
					// accepts clicks.
					public void onResult(boolean result) {
						canClickItem = result;
						seaCynelinCompanyFragment.setClickEnable(canClickItem);
					}
				});
		seaTopSearch.setOnTopSearch(seaCynelinSearchCompanyFragment);
		seaTopSearch.setkeywordHint("企业简称/组织号");
		seaTopSearch.showSearchView();
	}

	/**
	 * 激活转发用的查找
	 */
	public void showChatSearchView() {
		// Feeds the search with the chat fragment's current history messages.
		Bundle b = new Bundle();
		b.putSerializable("chatHistorys",
				seaChatFragment.getChatHistoryMessages());// 单个只复制数据库本信息

		seaSearchFragment.setArguments(b);
		seaTopSearch.setOnTopSearch(seaSearchFragment);
		seaTopSearch.setkeywordHint("搜索");
		seaTopSearch.showSearchView();
	}

	/**
	 * 搜索联系人页面
	 */
	public void showPhoneBookSearchView() {
		Bundle b = new Bundle();
		// The cast requires getFriendsList to return an ArrayList; any other List type throws
		// ClassCastException here.
		ArrayList<SeaFirendInfoImpl> list = (ArrayList<SeaFirendInfoImpl>) seaPhoneBookFragment
				.getFriendsList();
		b.putSerializable("friends", list);
		seaSearchPhoneBookFragment.setArguments(b);
		seaTopSearch.setOnTopSearch(seaSearchPhoneBookFragment);
		seaTopSearch.setkeywordHint("搜索");
		seaTopSearch.showSearchView();
	}

	/**
	 * 重写返回键行为
	 */
	public void onBackPressed() {
		// Back closes an open search overlay first; only a second press reaches the default
		// behaviour.
		if (seaTopSearch.isVisible()) {
			seaTopSearch.dimissSearchView();
		} else {
			super.onBackPressed();
		}
	}

	// 当在搜索点击免费试用跳转到组织仓库
	@Override
	public void onClickTryBtn() {
		// Swaps the trial fragment into slot 3 and marks that slot for update before notifying the
		// adapter. selectedIndex becomes 5 only if the organisation tab is current.
		// isFromRegistTry stays true until the header back button returns to the organisation list.
		customFragmentPagerAdapter.setFragments(3, seaCynelinCompanyTryFragment);
		customFragmentPagerAdapter.setFragmentsUpdateFlag(3, true);
		customFragmentPagerAdapter.notifyDataSetChanged();
		isFromRegistTry = true;
		if (selectedIndex == 3) {
			selectedIndex = 5;
		}
		// The header is refreshed even when another tab is current; in that case selectedIndex
		// stays unchanged and becomes 5 only on a later selection of tab 3.
		changeHeaderButton.setLastButtonDrawable(selectedIndex);
		changeHeaderButton.changeHeaderTitle(selectedIndex);

	}
	
	/**
	 * Remembered so that each tab change can reapply the organisation tab's create button.
	 */
	private boolean isShowCreateOrgBtn;
	
	public void changeHeaderButtonVisiable(boolean visiable) {
		isShowCreateOrgBtn = visiable;
		// Applied only while selectedIndex is 3; in trial mode (5) or on other tabs the value is
		// just stored.
		if(selectedIndex == 3) {
			changeHeaderButton.setOrgTabButtonVisible(visiable);
			changeHeaderButton.setHeaderButtonLastVisible(visiable);
		}
	}
	
	public void setHeaderLoadingVisiable(boolean visiable) {
		// false maps to GONE, so the progress bar takes no space when hidden.
		mHeader.setProgressbarVisiable(visiable?View.VISIBLE:View.GONE);
	}
	
	

	// 底部导航长按事件
	class OnTabItemLongClickedEvent implements UIMainTabBarView.OnTabItemLongClickedListener {
		/**
		 * Only index 3 does more than store selectedIndex. It enters a company directly,
		 * preferring the user info's seadefaultrootid, then the stored SEA_DEFAULT_SETTING_ROOT_ID
		 * (both with an empty GetCompanyInfo), then "toplistrootid" with the saved "company"
		 * object. For example, a seadefaultrootid of 0 and a stored id of 12 enters company 12. If
		 * none applies, the pager shows slot 3.
		 */
		public void onTabItemLongClicked(int index) {
			selectedIndex = index;
			if (index == 3) {
				// 设置默认组织
				enterSelectCompany = new EnterSelectCompany(
						SeaMainActivity.this);
				UserInfoImpl seaUserDetailInfo = BaseApplication.getInstance()
						.getSeaUserDetailInfoImpl();
				int seadefaultRootId = sharedPrefsUtils
						.getParam("SEA_DEFAULT_SETTING_ROOT_ID", 0);
				int drootid = sharedPrefsUtils.getParam("toplistrootid", -1);

				GetCompanyInfo info = (GetCompanyInfo) SerializableUtils
						.load("company");
				boolean isEnter = false;
				if ((seaUserDetailInfo != null && seaUserDetailInfo.seadefaultrootid > 0)
						|| seadefaultRootId > 0) {
					isEnter = true;
					enterSelectCompany.setSelectCompany(
							seaUserDetailInfo != null && seaUserDetailInfo.seadefaultrootid > 0 ? seaUserDetailInfo.seadefaultrootid : seadefaultRootId,
							new GetCompanyInfo());
				} else if (drootid > 0 && info != null) {
					isEnter = true;
					enterSelectCompany.setSelectCompany(drootid, info);
				}

				if (!isEnter) {
					mViewPager.setCurrentItem(index, false);
					changeHeaderButton.setLastButtonDrawable(selectedIndex);
					changeHeaderButton.changeHeaderTitle(selectedIndex);
				}
			}
		}
	}

	// 底部导航事件
	class OnTabItemSelectedChangedEvent implements
			UIMainTabBarView.OnTabItemSelectedChangedListener {
		/**
		 * The pager always receives the raw index, while the header receives selectedIndex, which
		 * becomes 5 for tab 3 in trial mode; the create-organisation button state is then
		 * reapplied.
		 */
		public void onTabItemSelectedChanged(int index, boolean rested) {
			selectedIndex = index;
			if (selectedIndex == 3) {
				if (isFromRegistTry) {
					selectedIndex = 5;
				}
			}
			mViewPager.setCurrentItem(index, false);
			changeHeaderButton.setLastButtonDrawable(selectedIndex);
			changeHeaderButton.changeHeaderTitle(selectedIndex);
			changeHeaderButtonVisiable(isShowCreateOrgBtn);
		}
	}

	/**
	 * Submits the user's mobile number on the serial executor only when isUploadedPhone is 1; any
	 * exception, including a null user, is caught and printed.
	 */
	private void initPhoneToServer() {
		try {
			UserInfoImpl user = BaseApplication.getInstance().getSeaUserDetailInfoImpl();
			if(user.isUploadedPhone == 1){
				SubmitFriendPhonesTask submitFriendPhonesTask = new SubmitFriendPhonesTask(this, null);
				submitFriendPhonesTask.setPhone(user.getMobile());
				submitFriendPhonesTask.request(ThreadUtils.SERIAL_SUBMIT_PHONE_EXECUTOR);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取组织首次进入引导的标记
	 */
	public void showTaskOperationGuide() {
		// Reads the FIRST_RUNNING_SEA_MAIN_ORG flag, which defaults to true when it was never
		// stored.
		SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils
				.getInstance(this);
		sharedPreferencesUtils.getParam("FIRST_RUNNING_SEA_MAIN_ORG", true);

	}

}
