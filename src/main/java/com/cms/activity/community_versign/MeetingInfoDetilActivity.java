/*
 * Shows the detail screen for one meeting: a base-info page and a reply page in a ViewPager,
 * wrapped in a sliding menu of action buttons. onCreate reads the meeting from the intent, sets up
 * the header, the refresh receiver and the back handling, then starts LoadRequestOtherInfoTask.
 * That task marks the meeting's notification as handled, asks the XMPP server for the meeting and
 * its tags, and reloads both from the local providers. Its onPostExecute either closes the screen
 * on failure or builds the sliding menu, the fragments and the pager. mSlidingMenu, baseFragment
 * and replyFragment stay null until then, so handlers that can run earlier check for null.
 */
package com.cms.activity.community_versign;

import android.annotation.SuppressLint;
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
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.NotifyState;
import com.cms.activity.R;
import com.cms.activity.community_versign.fragment.MeetingBaseInfoFragment;
import com.cms.activity.community_versign.fragment.MeetingReplySuggestionFragment;
import com.cms.activity.utils.detailtask.BottomButtonView;
import com.cms.activity.utils.detailtask.ButtonClick;
import com.cms.activity.utils.detailtask.ButtonFactory;
import com.cms.activity.utils.detailtask.SubjectButtonClick;
import com.cms.activity.utils.detailtask.SubjectButtonFactory;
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
import com.cms.db.DbResult;
import com.cms.db.IMeetingProvider;
import com.cms.db.INotificationProvider;
import com.cms.db.ISubjectTagProvider;
import com.cms.db.model.MeetingInfoImpl;
import com.cms.db.model.SubjectTagInfoImpl;
import com.cms.db.provider.MeetingProviderImpl;
import com.cms.db.provider.SubjectTagProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.MeetingPacket;
import com.cms.xmpp.packet.MeetingTagPacket;
import com.cms.xmpp.packet.model.MeetingListInfo;
import com.cms.xmpp.packet.model.MeetingTagsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * Hosts the meeting detail UI. meetingInfoImpl is replaced on a background thread before any
 * fragment is created from it.
 */
public class MeetingInfoDetilActivity extends BaseFragmentActivity {
	
	/**
	 * Actions the refresh receiver listens for. Only the state action does anything: it flags the
	 * parent list for reload and refreshes the base-info fragment.
	 */
	public static final String ACTION_REFRESH_REQUEST_BASEINFO = "ACTION_REFRESH_REQUEST_BASEINFO";
	public static final String ACTION_REFRESH_REQUEST_TITLE = "ACTION_REFRESH_REQUEST_TITLE";
	public static final String ACTION_REFRESH_REQUEST_STATE = "ACTION_REFRESH_REQUEST_STATE";


	private CustomRootLayout customRootLayout;

	private UITabBarView mTabBar;
	private ViewPager mViewPager;

	private UIHeaderBarView mHeader;
	private ProgressBar loading_progressbar;
	
	private ImageView ivOperationGuide;

	private SlidingMenu mSlidingMenu;

	private Context context;

	private int tipCount; // 新提示回复数，无记录传0

	/**
	 * Starts as the serialized meeting from the intent. doInBackground overwrites it with the
	 * provider's copy, which can be null. Every later step, including the fragment arguments,
	 * reads this field.
	 */
	private MeetingInfoImpl meetingInfoImpl;
	

	private boolean isNeedReloadParentViewList;// 是否需要刷新父列表
	
	private com.cms.activity.community_versign.fragment.MeetingBaseInfoFragment baseFragment;
	private com.cms.activity.community_versign.fragment.MeetingReplySuggestionFragment replyFragment;
	private List<Fragment> fragmentList;
	private LoadRequestOtherInfoTask loadRequestAttachTask;

	private BroadcastReceiver mRefreshReceiver;

	private int requestState; // 当前状态
	private int userid;
	// 会议未开始前不能进行发言时的提示
	Toast toast = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The root is inflated by hand and kept, because onPostExecute adds the sliding menu into
		// it below the header, and the reply fragment supplies its panel root through it.
		customRootLayout = (CustomRootLayout) View.inflate(this,R.layout.activity_meeting_info_detil, null);
		setContentView(customRootLayout);

		context = this;

		Intent intent = getIntent();
		meetingInfoImpl = (MeetingInfoImpl) intent.getSerializableExtra("meetingInfoImpl");
		// The "singin" flag seeds the parent-reload flag. When it is true, closing the screen
		// always sends both refresh broadcasts in onDestroy.
		boolean isfromNotifyAcipivity = intent.getBooleanExtra("singin", false);
		needReloadParentViewList(isfromNotifyAcipivity);
		tipCount = getIntent().getIntExtra("tipCount", 0);
		userid = XmppManager.getInstance().getUserId();
		initView();
		initEvent();
		loadRequestAttachTask = new LoadRequestOtherInfoTask();
		// Runs on the shared pool executor rather than the default serial one, so this load does
		// not queue behind other AsyncTasks.
		loadRequestAttachTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	private void initView() {
		
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setButtonNextVisible(false);
		// Temporary title from the caller. onPostExecute replaces it with the meeting's own title
		// once the reload succeeds.
		String title = getIntent().getStringExtra("TITLE");
		mHeader.setTitle(title);
		ivOperationGuide = (ImageView) findViewById(R.id.ivOperationGuide);
		loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
	}


	private void initEvent() {
		// Registered for the three refresh actions. A state change both refreshes the base page
		// and sets isNeedReloadParentViewList, so onDestroy later tells the meeting list to
		// refresh.
		mRefreshReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (ACTION_REFRESH_REQUEST_TITLE.equals(action)) {
				} else if (ACTION_REFRESH_REQUEST_STATE.equals(action)) {
					if (baseFragment != null) {
						isNeedReloadParentViewList = true;
						baseFragment.refreshDetailInfo();
					}

				} else if (ACTION_REFRESH_REQUEST_BASEINFO.equals(action)) {
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_REQUEST_BASEINFO);
		filter.addAction(ACTION_REFRESH_REQUEST_TITLE);
		filter.addAction(ACTION_REFRESH_REQUEST_STATE);
		registerReceiver(mRefreshReceiver, filter);
		
		// Lock type 2 turns app locking off for this screen. onResume turns it back on every time
		// the activity returns to the foreground.
		LockAppReceiver.regist(this, new LockAppReceiver.LockAppInterface() {
			@Override
			public void onLockApp(int lockType) {
				if (lockType == 2) {
					setNeedLockApp(false);
				}
			}
		});

		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View v) {
				// Hides the soft keyboard first, so it does not stay on screen during the exit
				// animation.
				View view = getCurrentFocus();
				if (view != null) {
					Util.hideSoftInputWindow(MeetingInfoDetilActivity.this, view);
				}
				// replyFragment is null while the load task is still running. Then the screen
				// closes at once with a different enter animation. Otherwise a confirm dialog
				// guards against leaving during a file upload.
				if (replyFragment != null) {
					boolean isUplaoding = replyFragment.hasFileIsUplading();
					if (isUplaoding) {
						DialogTitleWithContent.getInstance("提示信息","正在上传文件，确定要退出吗?",new DialogTitleWithContent.OnSubmitClickListener() {
							@Override
							public void onSubmitClick() {
								finish();
								MeetingInfoDetilActivity.this.overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
							}
						}).show(MeetingInfoDetilActivity.this.getSupportFragmentManager(),"showAlerDialogWhenUploadFile");
					} else {
						finish();
						MeetingInfoDetilActivity.this.overridePendingTransition(R.anim.in_from_left_half,R.anim.out_of_right);
					}
				} else {
					finish();
					MeetingInfoDetilActivity.this.overridePendingTransition(R.anim.none,R.anim.out_of_right);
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

	private void refreshBaseInfo(boolean isRefresh) {
	}

	public void needReloadParentViewList(boolean isNeed) {
		isNeedReloadParentViewList = isNeed;
	}

	public int getRequestState() {
		return requestState;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Passes every result to the reply fragment before the default handling. This relies on
		// the task having created it.
		replyFragment.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// An open, slidable menu is closed first. Otherwise back goes through the header's
		// previous button, so the upload check and exit animations are shared with it.
		if ((mSlidingMenu != null) && (mSlidingMenu.isMenuShowing())) {
			if (mSlidingMenu.isSlidingEnabled()) {
				mSlidingMenu.toggle();
			}
		} else {
			mHeader.getButtonPrev().performClick();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables app locking on every resume, undoing a type-2 lock callback from an earlier
		// visit.
		setNeedLockApp(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Broadcasts run only on a real finish, not when the activity is destroyed for a
		// configuration change. With tipCount 3, the notification refresh is sent even when the
		// reload flag is false. The meeting-list refresh needs the flag.
		if (isFinishing()) {
			if (loadRequestAttachTask != null) {
				loadRequestAttachTask.onCancelled();
			}
			if (tipCount > 0 || isNeedReloadParentViewList) {
				Intent intent = new Intent();
				intent.putExtra("isNeedRefresh", false);
				intent.setAction("ACTION_REFRESH_NOTIFICATION");
				sendBroadcast(intent);
			}
			// 刷新会议列表
			if (isNeedReloadParentViewList) {
				Intent intent = new Intent();
				intent.setAction("ACTION_MEETING_LIST_REFRESH");
				sendBroadcast(intent);
			}
		}
		// Sent on every destroy, whether or not the activity is finishing.
		Intent intent2 = new Intent("broadcastfilter_getdowork");
		sendBroadcast(intent2);
		super.onDestroy();
	}
	/**
	 * 显示滑动菜单内容部分
	 */
	private View getMenuContentView() {

		// Builds the pager page for the sliding menu's content. It must run after the reload,
		// because the fragments capture meetingInfoImpl in their arguments here.
		View view = View.inflate(this, R.layout.fragment_request_detail,null);
		mTabBar = (UITabBarView) view.findViewById(R.id.tbv_navigation);
		mViewPager = (ViewPager) view.findViewById(R.id.vp_container);

		mTabBar.setOnTabItemSelectedChangedListener(new UITabBarView.OnTabItemSelectedChangedListener() {

					@SuppressLint("NewApi")
					@Override
					public void onTabItemSelectedChanged(int index,boolean refresh) {
						
						// The reply tab (index 1) is refused while the meeting state is 0 or
						// below. The tab bar snaps back to 0 and a centered toast is shown. The
						// toast object is created once and reused.
						if((index == 1)&&((meetingInfoImpl.getState()<= 0) )){
							mTabBar.setSelectedItem(0);
							View v = getLayoutInflater().inflate(R.layout.toast_layout, null);
							TextView textview =  (TextView) v.findViewById(R.id.toast_text);
							textview.setText("会议开始才可以参与发言哦");
							if(toast==null)	{
								toast = new Toast(getApplicationContext());
								toast.setGravity(Gravity.CENTER, 0,0);
								toast.setDuration(Toast.LENGTH_SHORT);
								toast.setView(v);
							}
							toast.show();
						}else{
						    mViewPager.setCurrentItem(index, true);
						}
					}
				});
		ViewPagerScroller.attachTo(mViewPager);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the tab bar in step when the user swipes between pages instead of tapping
				// tabs.
				mTabBar.setSelectedItem(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});
		// Both fragments get the same Bundle holding the reloaded meeting. The order added to
		// fragmentList fixes their page index: base info is 0, replies are 1.
		Bundle args = new Bundle();
		args.putSerializable("meetingInfoImpl", meetingInfoImpl);
		fragmentList = new ArrayList<Fragment>();
		baseFragment = new com.cms.activity.community_versign.fragment.MeetingBaseInfoFragment();
		baseFragment.setArguments(args);
		replyFragment = new com.cms.activity.community_versign.fragment.MeetingReplySuggestionFragment();
		replyFragment.setArguments(args);

		fragmentList.add(baseFragment);
		fragmentList.add(replyFragment);

		// Lets the custom root layout ask the reply fragment for its panel root. Until the reply
		// fragment has a view, this depends on what that fragment returns.
		customRootLayout.setOnCustomRootLayoutListener(new CustomRootLayout.OnCustomRootLayoutListener() {

			@Override
			public View getPanelLayoutRootView() {
				return replyFragment.getPanelLayoutRootView();
			}

		});
		mViewPager.setAdapter(new CustomFragmentPagerAdapter(getSupportFragmentManager(),fragmentList));
		if(mViewPager.getCurrentItem()<0)
		{
			mViewPager.setCurrentItem(0);
		}
		return view;
	}

	/**
	 * 获取新菜单
	 */
	private BottomButtonView rebuildSlidingMenu() {
		// A fresh button set is built from the current meeting on each call. Any button click
		// closes the sliding menu through the callback.
		ButtonClick buttonClick = new SubjectButtonClick(this,meetingInfoImpl);
		buttonClick.setOnButtonClickCallbackListener(new ButtonClick.OnButtonClickCallbackListener() {
			
					@Override
					public void onButtonClick(View view) {
						if (mSlidingMenu != null) {
							mSlidingMenu.toggle();
						}
					}
				});
		ButtonFactory buttonFactory = new SubjectButtonFactory(this,meetingInfoImpl);
		BottomButtonView mButtonView = new BottomButtonView(this, buttonFactory, buttonClick);
		mButtonView.initLayout();
		return mButtonView;
	}

	class LoadRequestOtherInfoTask extends AsyncTask<Integer, Void, String> {
		private int isNewRead;
		private PacketCollector collector;

		@Override
		protected String doInBackground(Integer... params) {
			// Marks notification type 25 for this conference as state 1, both in the database and
			// in NotifyState. This happens before the connection check, so it happens even
			// offline.
			INotificationProvider notifyprovidor = DBHelper.getInstance().getProvider(INotificationProvider.class);
			notifyprovidor.updateNotification(25,meetingInfoImpl.getConferenceid(),1);
			NotifyState.update(25, meetingInfoImpl.getConferenceid());
			
			IMeetingProvider provider = new MeetingProviderImpl();
			
			XmppManager xmppManager = XmppManager.getInstance();
			XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
			// With no authenticated connection it returns early. meetingInfoImpl then still holds
			// the intent's copy, and onPostExecute builds the UI from that data.
			xmppManager.xmppPreExecute(xmppParams);
			if (!xmppManager.isAuthenticated()|| !xmppManager.isConnected()) {
				return null;
			}
			XMPPConnection con = xmppManager.getConnection();
			MeetingPacket packet = new MeetingPacket();
			// The collector is created before sending, so a reply with this packet ID cannot
			// arrive unobserved. Exceptions and timeouts are only printed, and the code continues.
			collector = con.createPacketCollector(new PacketIDFilter(
					packet.getPacketID()));
			MeetingListInfo info = new MeetingListInfo();
			info.setConferenceid(meetingInfoImpl.getConferenceid());
			packet.addItem(info);
			try {
				con.sendPacket(packet);
				IQ response = (IQ) collector
						.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (collector != null) {
					collector.cancel();
				}
			}
			// The result comes from the local provider, not from the reply packet. A null means no
			// stored meeting with this id, and onPostExecute then shows an error.
			meetingInfoImpl = provider.getMeetingById(meetingInfoImpl.getConferenceid());
			if (meetingInfoImpl == null) {
				return null;
			}
			// Fetches the remote records for both the meeting attachments and the minutes
			// attachments, keyed by the same conference id.
			LoadAttachments.loadRemoteAtts(collector, con, meetingInfoImpl.getAttachmentids(),meetingInfoImpl.getConferenceid());
			LoadAttachments.loadRemoteAtts(collector, con, meetingInfoImpl.getMinutesattids(),meetingInfoImpl.getConferenceid());
			
			//标签信息
			ISubjectTagProvider tagProvider = new SubjectTagProviderImpl();

			// Clears this user's stored tags for the conference before the request. If the tag
			// request fails, the reread below yields whatever the provider then holds instead of
			// stale tags.
			tagProvider.deleteRequestTags(meetingInfoImpl.getConferenceid(), con.getUserId());
			
        	MeetingTagPacket tagPacket = new MeetingTagPacket();
        	tagPacket.setType(IQ.IqType.GET);
        	
        	collector = con.createPacketCollector(new PacketIDFilter(tagPacket.getPacketID()));
        	MeetingTagsInfo tagInfo= new MeetingTagsInfo();
        	tagInfo.setConferenceid(meetingInfoImpl.getConferenceid());
        	tagPacket.addItem(tagInfo);
        	try		
        	{
        			con.sendPacket(tagPacket);
        			IQ response = (IQ)collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        	}
        	catch (Exception e)
        	{
        			e.printStackTrace();
        	}
        	finally
        	{
                if (collector != null)
                {
                collector.cancel();
                }
        	}
			// Tags are read back from the provider for the same conference and user, and attached
			// to the meeting object that the fragments will receive.
			DbResult<SubjectTagInfoImpl> dbResult = tagProvider.getRequestTags(meetingInfoImpl.getConferenceid(), con.getUserId());
			List<SubjectTagInfoImpl> tagList = dbResult.getList();    //会议标签
			meetingInfoImpl.setTags(tagList);

			return null;
		}

		@Override
		protected void onCancelled() {
			// Cancels the in-flight packet collector so a pending wait for a reply is abandoned.
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// Roles 1 and 2 show the header's next button, which toggles the menu. A later check
			// hides it again when no menu button is visible.
			loading_progressbar.setVisibility(View.GONE);
			if(meetingInfoImpl != null && (meetingInfoImpl.getCurroleid() == 2 || meetingInfoImpl.getCurroleid() == 1)){
				mHeader.setButtonNextVisible(true);
			}else{
				mHeader.setButtonNextVisible(false);
			}
			
			// On a null meeting, the error tip stays for 1000 ms, then the activity finishes. No
			// menu or fragments are built, so the fragment and menu fields stay null.
			if (meetingInfoImpl == null) {
				DialogUtils.showTips(getWindow().getDecorView(),R.drawable.abc_popupwindow_icon_error, "获取请示数据错误");
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						finish();
						MeetingInfoDetilActivity.this.overridePendingTransition(R.anim.in_from_left_half,R.anim.out_of_right);
					}
				}, 1000);
				return;
			}
			int mSlidingOffset = (int) getResources().getDimension(R.dimen.worktask_slidingmenu_offset);
			DisplayMetrics outMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
			// The dimension is subtracted from the screen width. For example, a 1080 px wide
			// screen with a 200 px dimension gives a behind offset of 880.
			mSlidingOffset = outMetrics.widthPixels - mSlidingOffset;
			mSlidingMenu = new SlidingMenu(MeetingInfoDetilActivity.this);
			mSlidingMenu.setSlidingEnabled(true);

			// Reads the theme's window background so the content view is opaque over the menu
			// behind it.
			TypedArray a = getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
			int resid = a.getResourceId(0, 0);
			a.recycle();
			View contentView = getMenuContentView();
			contentView.setBackgroundResource(resid);

			BottomButtonView mButtonView = rebuildSlidingMenu();
			mSlidingMenu.setMenu(mButtonView);
			mSlidingMenu.setContent(contentView);
			mSlidingMenu.setBehindOffset(mSlidingOffset);
			mSlidingMenu.setTouchModeAbove(0); // 设置触摸模式
			mSlidingMenu.setMode(1);
			// The menu is rebuilt on every open, so the buttons match the meeting's current state
			// rather than the state at load time.
			mSlidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
				@Override
				public void onOpen() {
					mSlidingMenu.setMenu(rebuildSlidingMenu());
				}
			});

			// Placing the menu below the header keeps the header fixed. The guide image is then
			// brought in front of the newly added menu.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.BELOW, R.id.ui_navigation_header);
			customRootLayout.addView(mSlidingMenu, params);
			customRootLayout.bringChildToFront(ivOperationGuide);

			mHeader.setTitle(meetingInfoImpl.getTitle());
			mHeader.setOnButtonNextClicklistener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mSlidingMenu.isSlidingEnabled()) {
						mSlidingMenu.toggle();
					}
				}
			});

			// With no visible buttons, sliding is disabled and the next button is hidden,
			// overriding the role-based visibility set above.
			if (mButtonView.getVisiableBtnCount() <= 0) {
				mSlidingMenu.setSlidingEnabled(false);
				mHeader.setButtonNextVisible(false);
			}
			super.onPostExecute(result);
		}
	}

}
