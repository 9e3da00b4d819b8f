/*
 * Shows the detail screen for one record passed in the launching intent, loading extra data in the
 * background before building its two pages. onCreate reads the record, its id, a tip count and a
 * list of type infos, then InitContext wires the tab bar, pager, back button and a broadcast
 * receiver, and starts LoadResponsiveInfoTask. When online, the task attaches the type list, the
 * audit users looked up from the local database and the remote attachments. onPostExecute then
 * sets the title, shows an edit button to the record's author while it is unsolved, and calls
 * setContentView() to build the pager. onDestroy cancels any running load and broadcasts list or
 * notification refreshes when flagged.
 */
package com.cms.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.fragment.ResponsiveShowBaseInfoFragment;
import com.cms.activity.fragment.ResponsiveShowRepliesItemFragment;
import com.cms.adapter.CustomFragmentPagerAdapter;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UITabBarView;
import com.cms.base.widget.ViewPagerScroller;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.replybar.CustomRootLayout;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.ResponsiveInfoImpl;
import com.cms.db.model.ResponsiveUserInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.enums.ResponsiveStatus;
import com.cms.db.model.enums.ResponsiveUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.RestypeInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;

public class ResponsiveDetailActivity extends BaseFragmentActivity
{
	private String tag = ResponsiveDetailActivity.class.getSimpleName();
	/**
	 * Broadcast action carrying an updated record under the extra "mResponsiveInfoImpl"; the
	 * receiver swaps it in and refreshes the first page.
	 */
	public static final String ACTION_REFRESH_RESPONSIVE_BASE_INFO = "ACTION_REFRESH_RESPONSIVE_BASE_INFO";

	private UIHeaderBarView mHeader;
	private ProgressBar loading_progressbar;
	private ResponsiveInfoImpl mResponsiveInfoImpl;

	private UITabBarView uiTab;
	private ViewPager viewPager;

	/**
	 * Page order matters: index 0 is the base-info fragment and index 1 the replies fragment, and
	 * the receiver reads index 0 directly.
	 */
	private final List<Fragment> pagerViewList = new ArrayList<Fragment>();

	private ViewGroup rootViewGroup;

	private long iResponsiveId;

	private int iSelfUserId;

	/**
	 * Unread tip count from the intent; any positive value makes onDestroy broadcast a
	 * notification refresh.
	 */
	private int tipCount;

	private ResponsiveShowBaseInfoFragment baseInfoFrg;
	private ResponsiveShowRepliesItemFragment repliesFrg;

	private CustomRootLayout customRootLayout;

	private ArrayList<RestypeInfo> restypeInfoList;

	/**
	 * Set by the task's constructor and cleared in its onCancelled, so a non-null value means a
	 * load may still be in flight.
	 */
	private LoadResponsiveInfoTask mLoadResponsiveInfoTask;

	private ResponsiveInfoImpl mOldTaskInfo;

	/**
	 * Raised by needReloadParentViewList or by a base-info refresh broadcast; onDestroy then asks
	 * the parent list to reload.
	 */
	private boolean isNeedRefreshParentList;
	
	@Override
	public void onBackPressed()
	{
		// Hardware back goes through the header's back button so keyboard hiding and the upload
		// confirmation apply to both paths.
		mHeader.getButtonPrev().performClick();
	}

	@Override
	protected void onDestroy()
	{
		if (mLoadResponsiveInfoTask != null)
		{
			mLoadResponsiveInfoTask.cancel(true);
			// Running the cleanup directly clears the field and cancels the packet collector now,
			// not only when the framework later delivers the cancellation.
			mLoadResponsiveInfoTask.onCancelled();
		}

		if (tipCount > 0)
		{
			Intent intent = new Intent();
			intent.setAction("ACTION_REFRESH_NOTIFICATION");
			sendBroadcast(intent);
		}
		
		if(isNeedRefreshParentList)
		{
			Intent intent = new Intent();
			intent.setAction("ACTION_REPONSIVE_LIST_REFRESH");
			sendBroadcast(intent);
		}
		
		super.onDestroy();
	}

	/**
	 * Lets other components decide whether the parent list must reload when this screen is
	 * destroyed.
	 */
	public void needReloadParentViewList(boolean reload)
	{
		this.isNeedRefreshParentList = reload;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Inflated by hand so the header can be looked up from the root before it is set as
		// content.
		rootViewGroup = (ViewGroup) View.inflate(this, R.layout.activity_responsive_detail, null);
		mHeader = (UIHeaderBarView) rootViewGroup.findViewById(R.id.ui_navigation_header);

		setContentView(rootViewGroup);
		Intent i = getIntent();
		mResponsiveInfoImpl = (ResponsiveInfoImpl) i.getSerializableExtra("responsiveInfo");
		// The intent must carry a "responsiveInfo" record; its id is what the background task
		// loads.
		iResponsiveId = mResponsiveInfoImpl.getResponsiveid();
		iSelfUserId = XmppManager.getInstance().getUserId();
		tipCount = i.getIntExtra("tipCount", 0);
		@SuppressWarnings("unchecked")
		ArrayList<RestypeInfo> restypeInfoLst = (ArrayList<RestypeInfo>) i.getSerializableExtra("resTypeInfos");
		restypeInfoList = restypeInfoLst;

		InitContext();
	}

	private void InitContext()
	{
		loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
		uiTab = (UITabBarView) findViewById(R.id.tbv_navigation);
		// The tab bar stays hidden until loading succeeds; setContentView() makes it visible.
		uiTab.setVisibility(View.GONE);
		TextView tabChild = (TextView) uiTab.findViewById(R.id.tv_button_1);
		tabChild.setText(R.string.str_responsive_baseinfo);

		viewPager = (ViewPager) findViewById(R.id.vp_container);

		// Tab selection drives the pager, and the page listener below drives the tab, keeping both
		// in step in either direction.
		uiTab.setOnTabItemSelectedChangedListener(new UITabBarView.OnTabItemSelectedChangedListener()
		{
			@Override
			public void onTabItemSelectedChanged(int selected, boolean isFromTabClick)
			{
				viewPager.setCurrentItem(selected, true);
			}
		});

		ViewPagerScroller.attachTo(viewPager);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int arg0)
			{
				uiTab.setSelectedItem(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{

			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{

			}
		});

		mHeader.setButtonNextVisible(false);
		mHeader.setOnButtonPrevClicklistener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				View tmpView = getCurrentFocus();
				if (tmpView != null)
				{
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
				
				// A null replies fragment means the pages were never built, so the screen just
				// closes with a different exit animation.
				if (repliesFrg != null)
				{
					boolean f = repliesFrg.hasFileIsUplading();
					// While the replies page is uploading a file, leaving requires confirming a
					// dialog first.
					if (f)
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
					finish();
					overridePendingTransition(R.anim.none, R.anim.out_of_right);
				}
			}
		});

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_REFRESH_RESPONSIVE_BASE_INFO);
		intentFilter.addAction("ACTION_REPONSIVE_LIST_REFRESH");
		registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				String action = intent.getAction();
				
				if ("ACTION_REPONSIVE_LIST_REFRESH".equals(action))
				{
					// Only a "finishResponsiveDetailType" of 1 closes this screen; any other
					// value, including a missing extra, is ignored.
					int type = intent.getIntExtra("finishResponsiveDetailType", 0);
					if (type == 1)
					{
						finish();
					}
				}
				else
				{	
					// A base-info refresh also means the parent list is stale, so it is flagged
					// for reload on destroy.
					isNeedRefreshParentList = true;
					mResponsiveInfoImpl = (ResponsiveInfoImpl) intent.getSerializableExtra("mResponsiveInfoImpl");
					
					ResponsiveShowBaseInfoFragment mFragment = (ResponsiveShowBaseInfoFragment) pagerViewList.get(0);
					if (mFragment != null)
					{
						mFragment.refreshBaseInfoUi(mResponsiveInfoImpl);
					}
				}
			}
		}, intentFilter);

		FragmentManager fm = getSupportFragmentManager();
		// The task registers itself in mLoadResponsiveInfoTask from its constructor, before it
		// starts running.
		LoadResponsiveInfoTask loadResponsiveInfoTask = new LoadResponsiveInfoTask(fm);
		loadResponsiveInfoTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, iResponsiveId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Activity results are forwarded to the replies fragment, which must already exist.
		repliesFrg.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds the two pages once loading succeeds; it is called only from onPostExecute, after the
	 * record has been filled in.
	 */
	private void setContentView()
	{
		uiTab.setVisibility(View.VISIBLE);

		// Both fragments receive the same bundle holding the loaded record and the type list.
		Bundle b = new Bundle();
		b.putSerializable("responsiveInfoImpl", mResponsiveInfoImpl);
		b.putSerializable("resTypeInfos", restypeInfoList);

		baseInfoFrg = new ResponsiveShowBaseInfoFragment();
		baseInfoFrg.setArguments(b);

		repliesFrg = new ResponsiveShowRepliesItemFragment();
		repliesFrg.setArguments(b);
		
		pagerViewList.add(baseInfoFrg);
		pagerViewList.add(repliesFrg);
		customRootLayout = (CustomRootLayout) findViewById(R.id.rootview);

		// The custom root layout asks the replies fragment for its panel view, which it uses when
		// laying out the reply bar.
		customRootLayout.setOnCustomRootLayoutListener(new CustomRootLayout.OnCustomRootLayoutListener()
		{
			@Override
			public View getPanelLayoutRootView()
			{
				return repliesFrg.getPanelLayoutRootView();
			}

		});

		viewPager.setAdapter(new CustomFragmentPagerAdapter(getSupportFragmentManager(), pagerViewList));

		if (viewPager.getCurrentItem() < 0)
		{
			viewPager.setCurrentItem(0);
		}
	}

	/**
	 * Loads the record's supporting data off the main thread and then builds the UI; the returned
	 * value is the same object held in mResponsiveInfoImpl.
	 */
	private class LoadResponsiveInfoTask extends AsyncTask<Long, Void, ResponsiveInfoImpl>
	{
		private PacketCollector mCollector;

		public LoadResponsiveInfoTask(FragmentManager fm)
		{
			mLoadResponsiveInfoTask = LoadResponsiveInfoTask.this;
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();

			mLoadResponsiveInfoTask = null;

			if (mCollector != null)
			{
				mCollector.cancel();
			}
		}

		@Override
		protected void onPostExecute(ResponsiveInfoImpl result)
		{
			super.onPostExecute(result);
			loading_progressbar.setVisibility(View.GONE);

			// The result is the same object as mResponsiveInfoImpl, so the title and the author
			// check below read identical data.
			mHeader.setTitle(result.getResponsivetitle());

			try
			{
				// If the responsive-user list is missing or empty this lookup throws, and the
				// catch below shows an error and closes the screen.
				ResponsiveUserInfoImpl author = mResponsiveInfoImpl.getUsers(ResponsiveUserRole.RESPONSIVEUSER).get(0);

				// The edit button appears only when the current user is the author and the
				// record's state is not Solve.
				if (iSelfUserId == author.getUserid()
						&& mResponsiveInfoImpl.getResponsivestate() != ResponsiveStatus.Solve.toInteger())
				{
					mHeader.setButtonNextVisible(true);
					mHeader.setOnButtonNextClicklistener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent(ResponsiveDetailActivity.this, ResponsiveEditActivity.class);
							intent.putExtra("ARGUMENTS_RESPONSIVE_INFO", mResponsiveInfoImpl);
							startActivity(intent);
							overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
						}
					});
				}

				setContentView();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "查看诉求详情失败");

				// The one-second delay lets the error tip show before the screen closes.
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						ResponsiveDetailActivity.this.finish();
						overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
					}
				}, 1000);
			}
		}

		@Override
		protected ResponsiveInfoImpl doInBackground(Long... params)
		{
			NotifyState.update(16, params[0]);
			XmppManager xmpp = XmppManager.getInstance();
			XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
			xmpp.xmppPreExecute(xmppParams);
			// When not connected or not authenticated, the record is returned unchanged, so the
			// pages are built from the intent data alone.
			if (!xmpp.isConnected() || !xmpp.isAuthenticated())
			{
				return mResponsiveInfoImpl;
			}

			XMPPConnection conn = xmpp.getConnection();
			mResponsiveInfoImpl.setResTypeInfoList(restypeInfoList);

			ArrayList<ResponsiveUserInfoImpl> auidtRoleusers = getAuditResponsiveUsers(params[0],
					mResponsiveInfoImpl.getResponsivetypeid());
			// The audit-user role list is replaced with users derived from the record's type, not
			// merged with existing entries.
			mResponsiveInfoImpl.getUsers().put(ResponsiveUserRole.AUDITUSER, auidtRoleusers);
			// Attachments are fetched over the XMPP connection, with the long record id narrowed
			// to int for the call.
			LoadAttachments.loadRemoteAtts(mCollector, conn, mResponsiveInfoImpl.getAttachmentids(),
					(int) mResponsiveInfoImpl.getResponsiveid());

			return mResponsiveInfoImpl;
		}
	}

	/**
	 * Finds the first type whose id matches, reads its verifier ids and looks those users up
	 * locally, wrapping each as an AUDITUSER entry for this record. It returns an empty list when
	 * the type list is null, no type matches, the verifier string is null or empty, or the lookup
	 * returns null.
	 */
	private ArrayList<ResponsiveUserInfoImpl> getAuditResponsiveUsers(Long responsiveId, int resTypeId)
	{
		ArrayList<ResponsiveUserInfoImpl> userInfos = new ArrayList<ResponsiveUserInfoImpl>();
		if (restypeInfoList != null)
		{
			String auditUserIds = "";
			for (RestypeInfo ti : restypeInfoList)
			{
				if (ti.getTypeid() == resTypeId)
				{
					auditUserIds = ti.getVerifiers();
					break;
				}
			}

			if (!Util.isNullOrEmpty(auditUserIds))
			{
				IUserProvider provider = DBHelper.getInstance().getProvider(IUserProvider.class);
				List<UserInfoImpl> uInfos = provider.getUsers(auditUserIds);
				if (uInfos != null)
				{
					for (UserInfoImpl u : uInfos)
					{
						ResponsiveUserInfoImpl i = new ResponsiveUserInfoImpl();
						i.setAvatar(u.getAvatar());
						i.setUsername(u.getUserName());
						i.setResponsiveid(responsiveId);
						i.setUserid(u.getUserId());
						i.setUserroleid(ResponsiveUserRole.AUDITUSER.getValue());
						userInfos.add(i);
					}
				}
			}
		}
		return userInfos;
	}
}
