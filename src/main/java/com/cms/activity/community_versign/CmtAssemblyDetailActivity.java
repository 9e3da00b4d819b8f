/*
 * Shows one procedure record that arrives as JSON in the launching intent, and works out the
 * current user's role from the record's user list. A background task then reloads the record over
 * XMPP, fills in user details from the local database, loads attachments and fetches tags. When
 * the task finishes, a sliding menu is built: its content is a two-page pager with the base-info
 * and reply fragments, and its menu is a button panel chosen from the request state and the user's
 * role. Broadcast actions refresh the title, the state or the base info, and finishing the screen
 * broadcasts refresh requests to the parent lists. The info field is swapped by the background
 * thread and read by the UI thread, so the fragments and menu only exist after the task completes.
 */
package com.cms.activity.community_versign;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.cms.activity.NotifyState;
import com.cms.activity.R;
import com.cms.activity.community_versign.fragment.AssemblyBaseInfoFragment;
import com.cms.activity.community_versign.fragment.AssemblyRepliesItemFragment;
import com.cms.activity.fragment.AskCommon;
import com.cms.activity.fragment.RequestFragment;
import com.cms.activity.utils.detailtask.AssemblyButtonClick;
import com.cms.activity.utils.detailtask.AssemblyButtonFactory;
import com.cms.activity.utils.detailtask.BottomButtonView;
import com.cms.activity.utils.detailtask.ButtonClick;
import com.cms.activity.utils.detailtask.ButtonFactory;
import com.cms.adapter.CustomFragmentPagerAdapter;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.LockAppReceiver;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UITabBarView;
import com.cms.base.widget.ViewPagerScroller;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.replybar.CustomRootLayout;
import com.cms.base.widget.slidemenu.SlidingMenu;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.AssemblyPacket;
import com.cms.xmpp.packet.AssemblyTagPacket;
import com.cms.xmpp.packet.RequestUserReadPacket;
import com.cms.xmpp.packet.model.AssemblyInfo;
import com.cms.xmpp.packet.model.AssemblyTagInfo;
import com.cms.xmpp.packet.model.AssemblyTagsInfo;
import com.cms.xmpp.packet.model.ProcedureInfo;
import com.cms.xmpp.packet.model.ProcedureUserInfo;
import com.cms.xmpp.packet.model.RequestUserReadInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class CmtAssemblyDetailActivity extends BaseFragmentActivity {
	//刷新顶部导航标题
	public static final String ACTION_REFRESH_REQUEST_TITLE = "ACTION_REFRESH_REQUEST_TITLE";
	//刷新请示状态
	public static final String ACTION_REFRESH_REQUEST_STATE = "ACTION_REFRESH_REQUEST_STATE";
	//刷新请示基本信息
	public static final String ACTION_REFRESH_REQUEST_BASEINFO = "ACTION_REFRESH_REQUEST_BASEINFO";
	//跳转到回复选项卡参数
	public static final String ARGUMENT_REQUEST_SELECT_REPLYTAB = "SELECT_REPLYTAB";
	//回复选项卡索引
	public static final int SELECT_TAB_REPLY = 1;

	private UIHeaderBarView mHeader;
	private UITabBarView mTabBar;
	private ViewPager mViewPager;
	private List<Fragment> fragmentList;
	private ProcedureInfo info;
	private ProgressBar loading_progressbar;
	private SlidingMenu mSlidingMenu;
	private String json;
	private int requestState;
	//控制项的权限
	private int userRole = -1;
	
	/**
	 * Kept as a field so onDestroy can reach the task and cancel its pending packet collector.
	 */
	public LoadRequestOtherInfoTask loadRequestAttachTask;
	
	//点击应答之后是否需要刷新父页面
	private boolean isNeedReloadParentViewList;
	private ImageView ivOperationGuide;
	/**
	 * Compared as a string against each procedure user's id, and defaults to 0 when the extra is
	 * absent.
	 */
	private int iUserid;
	private CustomRootLayout customRootLayout;
	private AssemblyBaseInfoFragment baseFragment;
	private AssemblyRepliesItemFragment replyFragment;
	private Intent intent;
	private int tipCount;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		customRootLayout = (CustomRootLayout) View.inflate(this, R.layout.activity_assembly_detail, null);
		setContentView(customRootLayout);
		
		//获取参数
		intent = getIntent();
		// The raw JSON is kept because the base-info refresh broadcast parses it again.
		json = intent.getStringExtra("json");
		iUserid =intent.getIntExtra("userid",0);
		info = JSON.parseObject(json, ProcedureInfo.class);
		// Integer.parseInt throws NumberFormatException if the state string is not numeric.
		requestState = Integer.parseInt(info.getState());
		//初始化权限，此处权限需要根据当前用户和请示数据来生成！
		if(info.getProcedureuserList() != null && info.getProcedureuserList().size() > 0){
			// The loop does not break, so the last matching entry wins: a user listed twice with
			// role ids "2" and "3" ends with userRole 3, and a user who is not listed keeps -1.
			for(ProcedureUserInfo procedureuser : info.getProcedureuserList()){
				if(procedureuser.getUserid().equals(iUserid+"")){
					userRole = Integer.parseInt(procedureuser.getUserroleid());
				}
			}
		}
		// 初始化界面
		initView();
		// 初始化事件
		initEvent();
		//加载一下数据
		loadRequestAttachTask = new LoadRequestOtherInfoTask();
		// Runs on the shared pool executor rather than AsyncTask's default serial executor.
		loadRequestAttachTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		NotifyState notifyState = new NotifyState(4, Long.parseLong(info.getProcedureid()));
		notifyState.execute();
	
	}

	private void initView() {

		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		// Starts visible; it is hidden later if the button panel turns out to have no visible
		// buttons.
		mHeader.setButtonNextVisible(true);
		mHeader.setTitle(info.getTitle());

		loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
		ivOperationGuide = (ImageView)findViewById(R.id.ivOperationGuide);
	}
	@Override
	protected void onResume() {
		super.onResume();
		setNeedLockApp(true);
	}
	
	private BroadcastReceiver mRefreshReceiver;

	private void initEvent() {
		// 注册广播接收器
		
		mRefreshReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				String action = intent.getAction();
				
				// A title change updates the header at once, then rebuilds the menu state without
				// reloading the fragment's detail.
				if (ACTION_REFRESH_REQUEST_TITLE.equals(action))
				{
					mHeader.setTitle(intent.getStringExtra(ACTION_REFRESH_REQUEST_TITLE));
					refreshBaseInfo(false);
				}//刷新请示状态或应答信息
				else if (ACTION_REFRESH_REQUEST_STATE.equals(action))
				{
					// baseFragment is null until the load task has finished, so state broadcasts
					// that arrive earlier are ignored.
					if(baseFragment!=null)
					{
						isNeedReloadParentViewList = true;
						baseFragment.refreshDetailInfo();
					}
				}
				else if (ACTION_REFRESH_REQUEST_BASEINFO.equals(action))
				{
					// Rebuilds info from the JSON received at launch, not from the copy the
					// background task loaded from the server, and then reloads the detail.
					info = JSON.parseObject(json, ProcedureInfo.class);
					refreshBaseInfo(true);
				}
			}
		};
		
		// 注册广播接收器
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(ACTION_REFRESH_REQUEST_BASEINFO);
		mIntentFilter.addAction(ACTION_REFRESH_REQUEST_TITLE);
		mIntentFilter.addAction(ACTION_REFRESH_REQUEST_STATE);
		registerReceiver(mRefreshReceiver, mIntentFilter);
		LockAppReceiver.regist(this, new LockAppReceiver.LockAppInterface() {
			
			@Override
			public void onLockApp(int iScreenLockModleType) {
				// Only lock type 2 turns the lock requirement off; onResume sets it back on.
				if(iScreenLockModleType==2)
				{
					setNeedLockApp(false);
				}
			}
		});
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View v) {
				
				// Hides the soft keyboard before leaving so it does not stay over the previous
				// screen.
				View view = getCurrentFocus();
				if (view != null)
					Util.hideSoftInputWindow(CmtAssemblyDetailActivity.this, view);
				boolean isuploading = false;
				// A null reply fragment means the pages were never built, so the screen closes at
				// once without the upload check.
				if(replyFragment != null){
					isuploading = replyFragment.hasFileIsUplading();
				}else{
					finish();
					overridePendingTransition(R.anim.none, R.anim.out_of_right);
					return;
				}
				
				// An upload still in progress needs user confirmation before the screen finishes.
				if(isuploading){
					DialogTitleWithContent.getInstance("提示信息", "正在上传文件，确定要退出吗?", new DialogTitleWithContent.OnSubmitClickListener() {
	            		
	                    @Override
	                    public void onSubmitClick() {
							CmtAssemblyDetailActivity.this.finish();
							overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
	 
	                    }
	                }).show(getSupportFragmentManager(), "showAlerDialogWhenUploadFile");
				}else{
					CmtAssemblyDetailActivity.this.finish();
					overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
				}
				
				
			}

			@Override
			public void onButtonNextClick(View v) {
			
			}

			@Override
			public void onButtonLastClick(View v) {

			}
		});
		
	}

	/**
	 * needRefresh decides whether the base fragment reloads its detail. The state is then parsed
	 * again and a fresh button panel is built only to count its visible buttons, which toggles
	 * sliding and the next button.
	 */
	private void refreshBaseInfo(boolean needRefresh) {
		if(baseFragment!=null)
		{
			isNeedReloadParentViewList = true;
			if(needRefresh) {
				baseFragment.refreshDetailInfo();
			}
			if(info!=null)
				requestState = Integer.parseInt(info.getState());
			// The panel built here is not installed as the menu; the onOpen listener installs a
			// new one each time the menu opens.
			BottomButtonView bottomBtnView = rebuildSlidingMenu() ;
			if(bottomBtnView.getVisiableBtnCount() <= 0) {
				mSlidingMenu.setSlidingEnabled(false);
				mHeader.setButtonNextVisible(false);
			}
			else{
				mSlidingMenu.setSlidingEnabled(true);
				mHeader.setButtonNextVisible(true);
			}
		}
		if(replyFragment != null){
			replyFragment.setSendReplyViewVisibile(Integer.parseInt(info.getState()));
		}
	}

	@Override
	public void onBackPressed() {
		// While no menu exists or it is closed, back goes through the prev button so the upload
		// check runs. An open menu is closed instead, but only when sliding is enabled.
		if (mSlidingMenu == null || !mSlidingMenu.isMenuShowing())
			mHeader.getButtonPrev().performClick();
		else
			if (mSlidingMenu.isSlidingEnabled())
			mSlidingMenu.toggle();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Activity results go to the reply fragment before the default handling.
		replyFragment.onActivityResult(requestCode, resultCode, data);
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		
		// The parent refresh broadcasts are sent only when the activity is really finishing.
		if(isFinishing()){
			
			if(loadRequestAttachTask != null)				
				loadRequestAttachTask.onCancelled();
			
			// A pending tip count or a changed state makes the notification list refresh, sent
			// with isNeedRefresh set to false.
			if (tipCount > 0||isNeedReloadParentViewList) {
				Intent bintent = new Intent();
				bintent.putExtra("isNeedRefresh", false);
				bintent.setAction("ACTION_REFRESH_NOTIFICATION");
				sendBroadcast(bintent);
			}
			if(isNeedReloadParentViewList)
			{
				Intent intent = new Intent();
				intent.setAction("ACTION_ASK_LIST_REFRESH");
				sendBroadcast(intent);
			}
		}
		// Sent on every destroy, whether or not the activity is finishing.
		sendBroadcast(new Intent("broadcastfilter_getdowork"));
		super.onDestroy();
	}

	public void needReloadParentViewList(boolean isRefresh)
	{
		this.isNeedReloadParentViewList = isRefresh;
	}
	public int getRequestState() {
		return requestState;
	}
	
	/**
	 * Builds the pager content; the tab bar and pager drive each other so that a tab tap changes
	 * the page and a swipe changes the tab.
	 */
	private View getMenuContentView() {
		View contentView = View.inflate(this, R.layout.fragment_request_detail, null);
		mTabBar = (UITabBarView) contentView.findViewById(R.id.tbv_navigation);
		mViewPager = (ViewPager) contentView.findViewById(R.id.vp_container);
		mTabBar.setOnTabItemSelectedChangedListener(new UITabBarView.OnTabItemSelectedChangedListener() {
			
			@Override
			public void onTabItemSelectedChanged(int which_item, boolean isFormUser) {
				mViewPager.setCurrentItem(which_item, true);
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
		// Re-derived because the load task may have replaced info with the server copy.
		requestState = Integer.parseInt(info.getState());
		Bundle intentargs = new Bundle();
		// The launch JSON and the current info are passed under separate keys, so fragments can
		// see both versions.
		intentargs.putSerializable(AskCommon.RequestIntentParam.ASK_PARAM_INTEN_NAME, json);
		intentargs.putSerializable("json", JSON.toJSONString(info));
		// This user id is read under a different key than the one used in onCreate, and defaults
		// to -1.
		intentargs.putInt(RequestFragment.ASK_USERID_KEY, getIntent().getIntExtra(RequestFragment.ASK_USERID_KEY, -1));
		fragmentList = new ArrayList<Fragment>();

		baseFragment = new AssemblyBaseInfoFragment();
		baseFragment.setArguments(intentargs);
		replyFragment = new AssemblyRepliesItemFragment();
		// A nonzero value such as SELECT_TAB_REPLY (1) switches the pager to that page only after
		// the reply fragment has created its view.
		final int selectedReplayTab = getIntent().getIntExtra(ARGUMENT_REQUEST_SELECT_REPLYTAB, 0);
		if(selectedReplayTab!=0){
			replyFragment.setOnCreatedViewListener(new AssemblyRepliesItemFragment.OnCreatedViewListener() {
				
				@Override
				public void onCreatedViewFinish() {
					mViewPager.setCurrentItem(selectedReplayTab);
				}
			});
			
		}
	
		replyFragment.setArguments(intentargs);
		fragmentList.add(baseFragment);
		fragmentList.add(replyFragment);
		
		// The root layout asks the reply fragment for its panel view, so this must be set after
		// replyFragment exists.
		customRootLayout.setOnCustomRootLayoutListener(new CustomRootLayout.OnCustomRootLayoutListener() {
			
			@Override
			public View getPanelLayoutRootView() {
				return replyFragment.getPanelLayoutRootView();
			}
		});
		
		mViewPager.setAdapter(new CustomFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		if (mViewPager.getCurrentItem() < 0)
			mViewPager.setCurrentItem(0);
		// The base fragment did not exist while the task fetched tags, so the tags stored on info
		// are applied here.
		if((baseFragment != null)){
			if(info.getTagInfoList() != null){
				baseFragment.updateTagViewlist(info.getTagInfoList());
			}
		}
		return contentView;
	}
	
	/**
	 * Builds a new button panel on each call from the current requestState, userRole and info. Any
	 * button press closes the menu.
	 */
	private BottomButtonView rebuildSlidingMenu() {
		
		ButtonClick buttonClick = new AssemblyButtonClick(this, info);
		buttonClick.setOnButtonClickCallbackListener(new ButtonClick.OnButtonClickCallbackListener() {
			
			@Override
			public void onButtonClick(View v) {
				// 关闭菜单
				if (mSlidingMenu != null)
					mSlidingMenu.toggle();
			}
		});
		ButtonFactory localButtonFactory = new AssemblyButtonFactory(this,requestState,userRole,info);
		BottomButtonView mBottomBtnView = new BottomButtonView(this,localButtonFactory,buttonClick);
		mBottomBtnView.initLayout();
		return mBottomBtnView;
	}
	
	/**
	 * Runs on the background thread; for each procedure user it looks up the local user by the
	 * parsed numeric id and copies avatar, name and sex into the record.
	 */
	void setUsersInof(ProcedureInfo info){
		List<ProcedureUserInfo> procedureUserList = info.getProcedureuserList();
		IUserProvider provider = DBHelper.getInstance().getProvider(IUserProvider.class);
		UserInfoImpl uii = null;
		for(ProcedureUserInfo pui : procedureUserList){
			uii = provider.getUserById(Integer.parseInt(pui.getUserid()));
			pui.setAvatar(uii.getAvatar());
			pui.setUsername(uii.getUserName());
			pui.setSex(uii.getSex());
		}
	}
	
	//获取用户阅读状态
	class UserRead extends AsyncTask<ProcedureInfo, Void, Void> {

		/**
		 * Receives only replies whose packet id matches the outgoing request, and is cancelled in
		 * the finally block.
		 */
		private PacketCollector mCollector;
		private int isNewRead;

		@Override
		protected Void doInBackground(ProcedureInfo... params) {

			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (!xm.isAuthenticated() || !xm.isConnected())
				return null;
			XMPPConnection conn = xm.getConnection();

			RequestUserReadPacket packet = new RequestUserReadPacket();
			packet.setType(IQ.IqType.GET);

			RequestUserReadInfo info = new RequestUserReadInfo();
			// The outer class's info is qualified explicitly because the local variable named info
			// shadows it.
			info.setRequestId(Long.parseLong(CmtAssemblyDetailActivity.this.info.getProcedureid()));
			packet.addItem(info);
			// The collector is created before sending so a fast reply cannot arrive before it is
			// listening.
			mCollector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			try {
				conn.sendPacket(packet);
				// nextResult returns null if no reply comes within Smack's packet reply timeout,
				// which skips the update.
				IQ res = (IQ) mCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());

				if ((res != null) && (res.getType() != IQ.IqType.ERROR)) {
					packet = (RequestUserReadPacket) res;
					int count = packet.getItemCount();
					if (count > 0) {
						info = packet.getItems().get(0);
						CmtAssemblyDetailActivity.this.info.setUpdateTime(info.getUpdatetime());
						isNewRead = info.getIsNew();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (mCollector != null)
					mCollector.cancel();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// isNew equal to 1 triggers a broadcast asking another screen to show its dot
			// indicator.
			if (isNewRead == 1) {
				Intent intent = new Intent("ACTION_SHOW_DOT_VIEW");
				intent.putExtra("showTabDotView", true);
				sendBroadcast(intent);
			}
		}

	}
	/**
	 * Performs three IQ exchanges in order on one connection: the procedure, its attachments, then
	 * its tags. The string result is always null, and onPostExecute builds the whole UI.
	 */
	public class LoadRequestOtherInfoTask extends AsyncTask<Integer, Void, String> {

		private PacketCollector collector;
		private int isNewRead;

		@Override
		protected void onCancelled() {

			// collector is reassigned for each exchange, so only the current one is cancelled
			// here.
			if (collector != null)
				collector.cancel();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {

			loading_progressbar.setVisibility(View.GONE);
			mHeader.setButtonNextVisible(true);
			// A missing record shows an error tip, then the screen finishes after 1000 ms.
			if (info == null) {
				DialogUtils.showTips(getWindow().getDecorView(),R.drawable.abc_popupwindow_icon_error, "获取请示数据错误");
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						CmtAssemblyDetailActivity.this.finish();
						overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
					}

				}, 1000);

			} else {
				// The offset is the screen width minus a dimension, e.g. 1080 − 200 = 880 pixels
				// passed as the behind offset.
				int offset = (int) getResources().getDimension(R.dimen.worktask_slidingmenu_offset);
				DisplayMetrics outMetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
				offset = outMetrics.widthPixels - offset;
				mSlidingMenu = new SlidingMenu(CmtAssemblyDetailActivity.this);
				mSlidingMenu.setSlidingEnabled(true);
				// Gives the content view the theme's window background.
				TypedArray a = getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
				int background = a.getResourceId(0, 0);
				a.recycle();
				// Creates baseFragment and replyFragment; until this line runs they are null
				// everywhere else.
				View contentView = getMenuContentView();
				contentView.setBackgroundResource(background);
				BottomButtonView bottomBtnView = rebuildSlidingMenu();
				mSlidingMenu.setMenu(bottomBtnView);
				mSlidingMenu.setContent(contentView);
				mSlidingMenu.setBehindOffset(offset);
				mSlidingMenu.setTouchModeAbove(0);
				mSlidingMenu.setMode(1);
				mSlidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
					
					@Override
					public void onOpen() {
						Log.i("requestDetailActivity", "OnOpenListener(");
						// Rebuilds the panel on every open so the buttons match the current state
						// and role.
						mSlidingMenu.setMenu(rebuildSlidingMenu());
					}
				});
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
				// Places the sliding menu under the navigation header inside the root layout.
				lp.addRule(RelativeLayout.BELOW,R.id.ui_navigation_header);
				customRootLayout.addView(mSlidingMenu,lp);
				
				// The guide image would otherwise sit under the newly added menu.
				customRootLayout.bringChildToFront(ivOperationGuide);

				mHeader.setTitle(info.getTitle());
				mHeader.setOnButtonNextClicklistener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						if (mSlidingMenu.isSlidingEnabled())
							mSlidingMenu.toggle();
					}
				});
				// With no visible buttons the menu cannot open and the next button is hidden.
				if(bottomBtnView.getVisiableBtnCount() <= 0)
				{

					mSlidingMenu.setSlidingEnabled(false);
					mHeader.setButtonNextVisible(false);
				}
				

				super.onPostExecute(result);
			}
		}

		@Override
		protected String doInBackground(Integer... params) {

			XMPPConnection conn;

			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			// Without an authenticated connection the task returns early and info keeps the launch
			// value; onPostExecute still builds the screen.
			if (!xm.isAuthenticated() || !xm.isConnected())
				return null;

			conn = xm.getConnection();
			
			
			AssemblyPacket packet = new AssemblyPacket();
			// Registered before sending, matched by the outgoing packet id.
			collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			AssemblyInfo requests = new AssemblyInfo();
			requests.setProceduretid(Long.parseLong(info.getProcedureid()));
			packet.addItem(requests);
			try {
				conn.sendPacket(packet);
				// A timeout or any failure in this block is caught and printed, leaving info as it
				// was.
				IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				AssemblyPacket rp = (AssemblyPacket) response;
				
				List<ProcedureInfo> resp = rp.getItems().get(0).getAssemblysInfo().getProcedureList();
				if (resp != null && resp.size() > 0)
				{
					// Replaces info with the first procedure from the server; this happens on the
					// background thread.
					info = resp.get(0);
					setUsersInof(info);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(collector != null){
					collector.cancel();
				}
			}

			// 加载附件
			LoadAttachments.loadRemoteAtts(collector, conn,info.getAttachmentids(),Integer.parseInt(info.getProcedureid()));

			// 取标签
			AssemblyTagPacket assemblyTagPacket = new AssemblyTagPacket();
			// Tags are requested with a GET query keyed by the procedure id.
			assemblyTagPacket.setType(IQ.IqType.GET);
			// The collector field is reassigned, so onCancelled now cancels this one.
			collector = conn.createPacketCollector(new PacketIDFilter(assemblyTagPacket.getPacketID()));
			AssemblyTagsInfo tag = new AssemblyTagsInfo();
			tag.setRequestId(Long.parseLong(info.getProcedureid()));
			assemblyTagPacket.addItem(tag);
			
			try {
				conn.sendPacket(assemblyTagPacket);
				IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());

				List<AssemblyTagInfo> resp = ((AssemblyTagPacket)response).getItems().get(0).getRequestTags();
				// Stored on info so getMenuContentView can apply the tags once the fragment
				// exists.
				info.setTagInfoList(resp);
				// On the first load this is null, because the fragments are created only in
				// onPostExecute.
				if(baseFragment != null){
					baseFragment.updateTagViewlist(resp);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(collector != null){
					collector.cancel();
				}
			}

			
			return null;
		}
	}

}
