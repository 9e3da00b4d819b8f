/*
 * Shows one work task in detail. onCreate reads the task and user ids from the launching intent. A
 * background AsyncTask then fetches task details over XMPP, merges them into the locally stored
 * task and hands the result to the UI thread. onPostExecute builds a right-side SlidingMenu: its
 * menu is a button panel and its content is a two-page ViewPager, with the base-info fragment at
 * page 0 and the replies fragment at page 1. mTaskInfoImpl is the shared current task; broadcasts,
 * activity results and menu actions replace it and refresh both fragments, the title and the menu
 * buttons, and pagerViewList stays empty until loading succeeds, so refresh paths check its size
 * first.
 */
package com.cms.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.fragment.WorkTaskShowBaseInfoFragment;
import com.cms.activity.fragment.WorkTaskShowRepliesItemFragment;
import com.cms.activity.mingpian.MingPianChiNoAgreeDialog;
import com.cms.activity.mingpian.MingPianChiXieYiActivity;
import com.cms.activity.redpacket2.LoadMyWallet;
import com.cms.activity.redpacket2.WeilingRedPacketInfoTask;
import com.cms.activity.utils.LoadAutoRestartInfos;
import com.cms.activity.utils.detailtask.BottomButtonView;
import com.cms.activity.utils.detailtask.ButtonClick;
import com.cms.activity.utils.detailtask.ButtonFactory;
import com.cms.activity.utils.detailtask.WorkTaskButtonClick;
import com.cms.activity.utils.detailtask.WorkTaskButtonFactory;
import com.cms.activity.utils.detailtask.WorkTaskDetailTask;
import com.cms.adapter.CustomFragmentPagerAdapter;
import com.cms.adapter.ReportModel;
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
import com.cms.db.ITaskAlertUserProvider;
import com.cms.db.ITaskProvider;
import com.cms.db.ITaskTagProvider;
import com.cms.db.model.TaskAlertUserInfoImpl;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.TaskTagInfoImpl;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.enums.TaskUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TaskAlertUserPacket;
import com.cms.xmpp.packet.TaskPacket;
import com.cms.xmpp.packet.TaskTagPacket;
import com.cms.xmpp.packet.TaskUserReadPacket;
import com.cms.xmpp.packet.model.TaskAlertUsersInfo;
import com.cms.xmpp.packet.model.TaskInfo;
import com.cms.xmpp.packet.model.TaskTagsInfo;
import com.cms.xmpp.packet.model.TaskUserReadInfo;
import com.cms.xmpp.packet.model.TasksInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * Also serves as the base-info fragment's callback for the latest reply and finish dates; see
 * latestFinishTime.
 */
@SuppressWarnings("deprecation")
public class WorkTaskDetailActivity extends BaseFragmentActivity implements WorkTaskShowBaseInfoFragment.LatestFinishTime {

	private String tag = WorkTaskDetailActivity.class.getSimpleName();

	/**
	 * Intent extra key for the long task id to show; a missing extra reads as 0.
	 */
	public static final String ARGUMENT_WORK_TASK_TASKID = "MOS_PARAMS_WORK_TASK_TASKID";
	/**
	 * Extra key that carries the task id in the ACTION_TASK_CLEARUNREAD broadcast sent from
	 * onDestroy.
	 */
	public static final String ARGUMENT_WORK_TASK_ID = "ARGUMENT_WORK_TASK_ID";
	/**打开到第二页 回复意见*/
	public static final int SELECT_TAB_REPLY = 0x01;

	/**
	 * Pressing the menu key clicks the header's next button, which toggles the sliding menu once
	 * loading has wired it. Returning false keeps the system options menu from showing.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		this.mHeader.getButtonNext().performClick();
		return false;
	}

	/**
	 * An open sliding menu is closed first, but only while sliding is enabled. Otherwise back runs
	 * the same exit path as the header's back button, including the upload check.
	 */
	@Override
	public void onBackPressed() {
		if (mSlidingMenu != null && mSlidingMenu.isMenuShowing()) {
			if (mSlidingMenu.isSlidingEnabled()) {
				mSlidingMenu.toggle();
			}

		} else {
			mHeader.getButtonPrev().performClick();
		}
	}

	/**
	 * Set by the loader's constructor and cleared when it finishes or is cancelled, so onDestroy
	 * only reaches a load that is still in flight.
	 */
	private LoadWorkTaskInfoTask mLoadWorkTaskInfoTask;
	private WorkTaskDetailTask workTaskDetailTask;

	/**
	 * Task id from the launching intent, passed to the loader as its only parameter.
	 */
	private long iWorkTaskId;
	/**
	 * Id of the logged-in user; it is the default for mUserId and the owner key for the local tag
	 * rows.
	 */
	private int iSelfUserId;
	private int mUserId;// 联系人id
	private UIHeaderBarView mHeader;
	private TextView mTitle;
	private TaskInfoImpl mTaskInfoImpl;
	private TaskInfoImpl mOldTaskInfo;// 编辑之前的任务信息
	private SlidingMenu mSlidingMenu;
	private ProgressBar loading_progressbar;
	/**
	 * Count passed in by the caller; when it is above zero, closing the screen broadcasts a
	 * notification refresh.
	 */
	private int tipCount;
	public static final String ACTION_REFRESH_TASK_BASE_INFO = "ACTION_REFRESH_TASK_BASE_INFO";
	public static final String ACTION_REFRESH_TASK_STATE = "ACTION_REFRESH_TASK_STATE";
	public static final String ACTION_REFRESH_TASK_TITLE = "ACTION_REFRESH_TASK_TITLE";
	public static final String ARGUMENT_WORK_TASK_SELECT_REPLYTAB = "SELECT_REPLYTAB";
	/**是否需要刷新上一级界面*/
	private boolean isNeedReloadParentViewList = false;

	public void needReloadParentViewList(boolean isNeed){
		isNeedReloadParentViewList = isNeed;
	}
	/**
	 * Stops pending loads, then broadcasts so other screens can clear this task's unread state and
	 * reload. The task id falls back to 1 when loading never set mTaskInfoImpl.
	 */
	@Override
	protected void onDestroy() {

		// Invokes onCancelled directly, which cancels the loader's current packet collector and
		// clears the field.
		if (mLoadWorkTaskInfoTask != null) {
			mLoadWorkTaskInfoTask.onCancelled();
		}
		if(workTaskDetailTask!=null){
			workTaskDetailTask.cancel(true);
			workTaskDetailTask.onCancelled();
		}
		if(loadMyWallet != null){
			loadMyWallet.cancel();
		}
		if(weilingRedPacketInfoTask != null){
			weilingRedPacketInfoTask.cancel();
		}
		// The refresh request carries isNeedRefresh set to false.
		if (tipCount > 0) {
			Intent intent = new Intent();
			intent.putExtra("isNeedRefresh", false);
			intent.setAction("ACTION_REFRESH_NOTIFICATION");
			sendBroadcast(intent);
		}

		Intent mIntent = new Intent("ACTION_TASK_CLEARUNREAD");
		mIntent.putExtra(ARGUMENT_WORK_TASK_ID, mTaskInfoImpl != null ? (int) mTaskInfoImpl.getTaskId() : 1);
		sendBroadcast(mIntent);
		sendBroadcast(new Intent("broadcastfilter_getdowork"));
		super.onDestroy();
	}

	/**
	 * Re-enables app locking each time the screen returns, undoing a lock event of type 2 received
	 * by the receiver registered in onCreate.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setNeedLockApp(true);
	}

	@Override
	protected void onCreate(Bundle arg0) {

		super.onCreate(arg0);
		customRootLayout = (CustomRootLayout) View.inflate(WorkTaskDetailActivity.this, R.layout.activity_worktask_show,
				null);
		setContentView(customRootLayout);
		// mUserId defaults to the logged-in user when the caller names no contact; tipCount
		// defaults to 0.
		iWorkTaskId = getIntent().getLongExtra(ARGUMENT_WORK_TASK_TASKID, 0);
		iSelfUserId = XmppManager.getInstance().getUserId();
		mUserId = getIntent().getIntExtra("mUserId", iSelfUserId);
		tipCount = getIntent().getIntExtra("tipCount", 0);
		//锁定应用事件
		LockAppReceiver.regist(this, new LockAppReceiver.LockAppInterface() {
			@Override
			public void onLockApp(int lockType) {
				if(lockType == 2){
					setNeedLockApp(false);
				}
			}
		});
		// The layout must be set before InitContext looks up views in it.
		InitContext();
	}

	@SuppressLint("ResourceAsColor")
	private void InitContext() {
		this.loading_progressbar = (ProgressBar) this.findViewById(R.id.loading_progressbar);
		this.mHeader = (UIHeaderBarView) this.findViewById(R.id.ui_navigation_header);
		this.mHeader.setButtonNextVisible(false);
		this.mTitle = this.mHeader.getTitleTextView();

		this.mHeader.setOnButtonPrevClicklistener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Dismisses the soft keyboard before leaving, calling hide with both
				// HIDE_NOT_ALWAYS and HIDE_IMPLICIT_ONLY.
				View currentFocus = WorkTaskDetailActivity.this.getCurrentFocus();
				if (currentFocus != null) {
					InputMethodManager im = (InputMethodManager) WorkTaskDetailActivity.this
							.getSystemService(INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(WorkTaskDetailActivity.this.getCurrentFocus().getWindowToken(),
						    InputMethodManager.HIDE_NOT_ALWAYS);
					im.hideSoftInputFromWindow(WorkTaskDetailActivity.this.getCurrentFocus().getWindowToken(),
						    InputMethodManager.HIDE_IMPLICIT_ONLY);
				}

				// The list holds two entries only after loading succeeded; index 1 is the replies
				// fragment, checked for an upload still running. Before loading, or with no
				// upload, the screen broadcasts a list refresh and closes at once.
				if(pagerViewList!=null&&pagerViewList.size()>1){

					WorkTaskShowRepliesItemFragment rfrg=(WorkTaskShowRepliesItemFragment) pagerViewList.get(1);

					if(rfrg!=null){
						boolean f=	rfrg.hasFileIsUplading();

						// Leaving while a file uploads needs confirmation; the confirm button
						// finishes with the same slide-out animation.
						if(f){

							DialogTitleWithContent.getInstance("提示信息", "正在上传文件，确定要退出吗?", new DialogTitleWithContent.OnSubmitClickListener() {
								@Override
								public void onSubmitClick() {
									WorkTaskDetailActivity.this.finish();
									WorkTaskDetailActivity.this.overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);																		
								}
							}).show(getSupportFragmentManager(), "showAlerDialogWhenUploadFile");

						}else{
							Intent intent = new Intent("cms.cynelin.cn.refreshList");   // 发送通知以更新消息列表
							sendBroadcast(intent);
							WorkTaskDetailActivity.this.finish();
							WorkTaskDetailActivity.this.overridePendingTransition(R.anim.in_from_left_half,
									R.anim.out_of_right);
						}

					}
					
				}else{
					Intent intent = new Intent("cms.cynelin.cn.refreshList");   // 发送通知以更新消息列表
					sendBroadcast(intent);
					WorkTaskDetailActivity.this.finish();
					WorkTaskDetailActivity.this.overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
				}				
			}
		});
		// One receiver handles the three refresh actions. Every branch except the state branch
		// takes the new task from the mTaskInfoImpl extra before refreshing.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_TASK_BASE_INFO);
		filter.addAction(ACTION_REFRESH_TASK_STATE);
		filter.addAction(ACTION_REFRESH_TASK_TITLE);
		this.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// State change: the base-info fragment reloads the task itself, and the pager then
				// moves to the index extra, default 1, the replies page.
				if (ACTION_REFRESH_TASK_STATE.equals(action)) {
					if(pagerViewList.size()>0){
						WorkTaskShowBaseInfoFragment mFragment =(WorkTaskShowBaseInfoFragment) pagerViewList.get(0);
						if (mFragment != null) {
							isNeedReloadParentViewList = true;
							mFragment.refreshDetailTaskInfo();
						}
					}
					int index = intent.getIntExtra("index", 1);
					if (viewPager != null){
						viewPager.setCurrentItem(index,true);
					}
				} else if (ACTION_REFRESH_TASK_TITLE.equals(action)) {
					// Title change: takes the new task and the header text from the intent, then
					// refreshBaseInfo shortens the title if it does not fit.
					mTaskInfoImpl = (TaskInfoImpl) intent.getSerializableExtra("mTaskInfoImpl");
					mHeader.setTitle(intent.getStringExtra(ACTION_REFRESH_TASK_TITLE));
					refreshBaseInfo();
				} else {
					// 结束主体重新加载信息
					mTaskInfoImpl = (TaskInfoImpl) intent.getSerializableExtra("mTaskInfoImpl");
					refreshBaseInfo();
					// ACTION_REFRESH_TASK_BASE_INFO lands here; with no page extra the pager moves
					// to page 1. For example, archiving from the menu sends this action without a
					// page, so the screen switches to replies.
					int page = intent.getIntExtra("page", 1);
					if (viewPager != null){
						viewPager.setCurrentItem(page,true);
					}
				}
			}

		}, filter);
		// Loading starts last, after the receiver is registered. It runs on the shared pool
		// executor rather than the AsyncTask default serial executor.
		FragmentManager fm = WorkTaskDetailActivity.this.getSupportFragmentManager();
		LoadWorkTaskInfoTask loadWorkTaskInfoTask = new WorkTaskDetailActivity.LoadWorkTaskInfoTask(fm, mHeader);
		loadWorkTaskInfoTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,
			    new Long[] { iWorkTaskId });

	}

	/**
	 * Fits the task title into the header. It measures the title view's current text at natural
	 * width and compares that width with the screen width minus two fixed margins.
	 */
	private void setmHeaderTitle() {
		// Size-0 UNSPECIFIED specs let the view report the width its text wants, unbounded by the
		// header.
		int w = View.MeasureSpec.makeMeasureSpec(0,
			    View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
			    View.MeasureSpec.UNSPECIFIED);
			mTitle.measure(w, h);
			int measuredWidth = mTitle.getMeasuredWidth();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		int w_screen = dm.widthPixels;
		float maxWidth = w_screen - getResources().getDimension(R.dimen.space_50) - getResources().getDimension(R.dimen.space_110);

		// A title that is too wide keeps its first five and last four characters, so
		// "ABCDEFGHIJKL" becomes "ABCDE...IJKL". The substring calls here need a title of at least
		// five characters.
		if (measuredWidth >= maxWidth) {
			String name = mTaskInfoImpl.getTitle();
			String start = name.substring(0, 5);
			String end = name.substring(name.length() - 4, name.length());
			name = start + "..." + end;
			mTitle.setText(name);
			Drawable drawable_n = getResources().getDrawable(R.drawable.icon_geren_xiala2);
			drawable_n.setBounds(0, 0, drawable_n.getMinimumWidth(), drawable_n.getMinimumHeight());
			mTitle.setCompoundDrawables(null, null, drawable_n, null);
			// With a shortened title, tapping it swaps the arrow icon and opens TitleDialog with
			// the full title.
			mTitle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Drawable drawable_n = getResources().getDrawable(
						    R.drawable.icon_geren_xiala1);
						drawable_n.setBounds(0, 0, drawable_n.getMinimumWidth(),
							    drawable_n.getMinimumHeight());
						mTitle.setCompoundDrawables(null, null, drawable_n,
							    null);
					ArrayList<String> strArr = new ArrayList<String>();
					strArr.add(mTaskInfoImpl.getTitle());
					TitleDialog dlg = new TitleDialog(getApplicationContext(), mTitle, strArr,
						    mHeader);
						dlg.show();
				}
			});
		} else {
			// A fitting title is shown with each double line break removed and no arrow icon;
			// single line breaks stay.
			mTitle.setText(mTaskInfoImpl.getTitle().replaceAll("\n\n",""));
			mTitle.setCompoundDrawables(null, null, null, null);
		}
	}

	/**
	 * Kept in a field so onDestroy can cancel it.
	 */
	WeilingRedPacketInfoTask weilingRedPacketInfoTask;
	/**
	 * Builds the red packet lookup. When the result lists users whose rewards were missed, a
	 * dialog shows their names, and its first button opens the agreement screen with intentFrom
	 * set to weiling. The other callbacks do nothing.
	 */
	private void loadWeilingRedpacketInfos() {
		weilingRedPacketInfoTask = new WeilingRedPacketInfoTask(this, new WeilingRedPacketInfoTask.OnLoadRedPacketInfoListener() {

			@Override
			public void onLoadRedPacketInfoFinish(WeilingRedPacketInfoTask.RedPacketInfoBean redPacketInfoBean) {
				if (redPacketInfoBean != null && !Util.isNullOrEmpty(redPacketInfoBean.getGratuityFailUser())) {
					String tip2 = "很遗憾！因您还未同意参与活动，故而不能接受他人的打赏。截止目前 ，您已错过了" + redPacketInfoBean.getGratuityFailUser()
							+ "的打赏。为了减少您的损失，请尽快参与活动。";
					MingPianChiNoAgreeDialog enterDialog = new MingPianChiNoAgreeDialog(WorkTaskDetailActivity.this, "我要参加\n(查看活动协议)", "知道了", tip2,
						    new MingPianChiNoAgreeDialog.OnEnterDialogButtonClickedListener() {
							    @Override
							    public void onOk() {
								    Intent i = new Intent(WorkTaskDetailActivity.this, MingPianChiXieYiActivity.class);
								    i.putExtra("intentFrom", "weiling");
								    startActivity(i);
							    }

							    @Override
							    public void onCancel() {

							    }
							});
					enterDialog.show();
				}
			}

			@Override
			public void onLoadFinish() {
				
			}
		});
	}



	/**
	 * Root view inflated in onCreate. The loader adds the SlidingMenu to it below the header, and
	 * the replies fragment supplies its panel root through the layout's listener.
	 */
	private CustomRootLayout customRootLayout;
	/**
	 * Pushes mTaskInfoImpl into both fragments and the header. Nothing happens until loading has
	 * filled pagerViewList, and by then mSlidingMenu exists, because onPostExecute creates it
	 * before building the pages.
	 */
	private void refreshBaseInfo() {
		if(pagerViewList.size()>0){
			WorkTaskShowBaseInfoFragment mFragment =(WorkTaskShowBaseInfoFragment) pagerViewList.get(0);
			if (mFragment != null) {
				isNeedReloadParentViewList = true;
				mFragment.refreshBaseInfoUi(mTaskInfoImpl);
				// Menu buttons depend on the task's current state, so the panel is rebuilt.
				// Sliding and the header's next button then follow whether any button is visible.
				BottomButtonView menu = rebuildSlidingMenu();
				if (menu.getVisiableBtnCount() <= 0) {
					mSlidingMenu.setSlidingEnabled(false);
					mHeader.setButtonNextVisible(false);
				} else {
					mSlidingMenu.setSlidingEnabled(true);
					mHeader.setButtonNextVisible(true);
				}
			}

			setmHeaderTitle();

			// Index 1 is always the replies fragment, which is added together with the base-info
			// page.
			WorkTaskShowRepliesItemFragment repliesItemFragment =(WorkTaskShowRepliesItemFragment) pagerViewList.get(1);
			if (repliesItemFragment != null) {
				repliesItemFragment.setSendReplyViewVisiable(mTaskInfoImpl);
			}
		}
	}

	/**
	 * Rebuilds the menu for a newer task. Unlike refreshBaseInfo, it only turns sliding off when
	 * no button is visible and never turns it back on.
	 */
	public void reloadBuildMenus(TaskInfoImpl taskInfo) {
		mTaskInfoImpl = taskInfo;
		BottomButtonView menu = rebuildSlidingMenu();
		if (menu.getVisiableBtnCount() <= 0) {
			mSlidingMenu.setSlidingEnabled(false);
			mHeader.setButtonNextVisible(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Masking with 0xffff keeps the low 16 bits, where the support library keeps a request
		// code even when a fragment started the request.
		switch (requestCode & 0xffff) {
		case 1:
			if (RESULT_OK == resultCode) {
				// Keeps the task as it was before the first edit; later results do not overwrite
				// it.
				if (mOldTaskInfo == null) {
					mOldTaskInfo = mTaskInfoImpl;
				}
				isCdzChange(mTaskInfoImpl,
					    (TaskInfoImpl)data.getSerializableExtra("MOS_REFRESH_WORKTASK_TASKINFO"));
				// The user-list result wins; without it, the refreshed task info is used and the
				// saved pre-edit copy is dropped.
				mTaskInfoImpl =
				    (TaskInfoImpl) data.getSerializableExtra("MOS_RESULT_WORKTASK_USERLIST");
				TaskUserRole type = (TaskUserRole) data
					    .getSerializableExtra("MOS_PARAMS_WORKTASK_USERROLE");
				if (mTaskInfoImpl == null) {
					mTaskInfoImpl =
					    (TaskInfoImpl) data.getSerializableExtra("MOS_REFRESH_WORKTASK_TASKINFO");
					mOldTaskInfo = null;
				}
				
				WorkTaskShowBaseInfoFragment mFragment =(WorkTaskShowBaseInfoFragment) this.pagerViewList.get(0);
				
				if (mFragment != null) {
					mFragment.refreshBaseInfoUi(mTaskInfoImpl);
				}
			}
			break;

		default:
			break;
		}
		// Every result, whatever its code, is also forwarded to both pages so their own handlers
		// run.
		for (int i = 0; i < pagerViewList.size(); i++) {
			pagerViewList.get(i).onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reports whether the executor set differs. It returns true unless both tasks and both
	 * executor lists exist, have equal length, and the old ids include every new id. Old [3,5] and
	 * new [5,3] give false, while [3,5] and [3,7] give true. Lengths are compared before
	 * duplicates collapse, so old [3,3] and new [3,5] give true, and old [3,5] and new [3,3] give
	 * false.
	 */
	public static boolean isCdzChange(TaskInfoImpl oldInfo, TaskInfoImpl newInfo) {
		if (oldInfo != null && newInfo != null) {
			List<TaskUserInfoImpl> oldUser = oldInfo.getUsers(TaskUserRole.Executor);
			List<TaskUserInfoImpl> newUser = newInfo.getUsers(TaskUserRole.Executor);
			if (oldUser != null && newUser != null) {
				oldUser.size();
				int size = oldUser.size();
				if (size == newUser.size()) {
					HashSet<Integer> oldUserIdSet = new HashSet<Integer>();
					HashSet<Integer> newUserIdSet = new HashSet<Integer>();
					for (int i = 0; i < size; i++) {
						oldUserIdSet.add(oldUser.get(i).getUserId());
					}
					for (int i = 0; i < size; i++) {
						newUserIdSet.add(newUser.get(i).getUserId());
					}
					return !oldUserIdSet.containsAll(newUserIdSet);
				}
			}
		}
		// Any null input or a size mismatch counts as a change.
		return true;
	}

	/**
	 * 任务型回复中相关
	 */
	private ViewPager viewPager;
	private UITabBarView uiTab;
	/**
	 * Pager pages in a fixed order, base info at 0 and replies at 1; other methods cast the pages
	 * by these indices.
	 */
	private final List<Fragment> pagerViewList = new ArrayList<Fragment>();
	/**
	 * Replies page, used by the menu, tab and keyboard callbacks; it is null until
	 * getMenuContentView runs.
	 */
	WorkTaskShowRepliesItemFragment replyFrg;

	/**
	 * Builds the pager content placed inside the SlidingMenu and makes the tab bar and the pager
	 * follow each other. It is called once from onPostExecute after mTaskInfoImpl is set, since
	 * both fragments receive the task in their arguments.
	 */
	@SuppressLint("ResourceAsColor")
	private View getMenuContentView() {
		View view = View.inflate(this, R.layout.fragment_worktask_show, null);

		uiTab = (UITabBarView) view.findViewById(R.id.tbv_navigation);

		 viewPager = (ViewPager) view.findViewById(R.id.vp_container);
		
		
		uiTab.setOnTabItemSelectedChangedListener(new UITabBarView.OnTabItemSelectedChangedListener() {
			@Override
			public void onTabItemSelectedChanged(int index, boolean check) {

				// The reply box keyboard is hidden on a separate thread; the page change below
				// does not wait for it.
				new Thread(new Runnable() {
					@Override
						public void run() {
							if (replyFrg.send_et != null) {
								InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(replyFrg.send_et.getWindowToken(), 0);
							}
						}
					}).start();
			
				viewPager.setCurrentItem(index,true);
			}
		});
		
		ViewPagerScroller.attachTo(viewPager);
		// Swipes update the tab bar, closing the loop with the tab listener above.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				uiTab.setSelectedItem(index);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// Both fragments share this one Bundle holding the user id and the loaded task.
		Bundle b = new Bundle();
		b.putInt("mUserId", mUserId);
		b.putSerializable("mTaskInfoImpl", mTaskInfoImpl);
		WorkTaskShowBaseInfoFragment baseInfoFrg = WorkTaskShowBaseInfoFragment.newInstance();
		baseInfoFrg.setArguments(b);
		replyFrg = WorkTaskShowRepliesItemFragment.newInstance();

		// A nonzero extra, such as SELECT_TAB_REPLY, is used as the page index once the replies
		// view exists, so the pager jumps only after that page is ready.
		final int selectedReplayTab = getIntent().getIntExtra(ARGUMENT_WORK_TASK_SELECT_REPLYTAB, 0);
		
		if (selectedReplayTab != 0) {
			replyFrg.setOnCreatedViewListener(new WorkTaskShowRepliesItemFragment.OnCreatedViewListener() {				
				@Override
				public void onCreatedViewFinish() {
					viewPager.setCurrentItem(selectedReplayTab);
				}
			});
		}
		
		replyFrg.setArguments(b);

		pagerViewList.add(baseInfoFrg);
		pagerViewList.add(replyFrg);

		// Clicking the second tab opens a filter dialog. Choosing an item resets the single-user
		// view, queries replies for that item's id and relabels the tab, with id 0 restoring the
		// default label. It also resets the input hint.
		uiTab.setOnSecondRadioButtonClickListener(new UITabBarView.OnSecondRadioButtonClickListener() {
			
			@Override
			public void onClicked(View v) {
				final ReplyTabDialog dlg = new ReplyTabDialog(WorkTaskDetailActivity.this, uiTab);
				dlg.setOnDialogItemClickListener(new ReplyTabDialog.OnDialogItemClickListener() {					
					@Override
					public void onItemClick(DialogUtils.Menu menu) {
						replyFrg.resetSingleTaskUserView();
						replyFrg.tabQuery(menu.id);
						setTopTabBarText(menu.id==0 ? "回复意见" : menu.name);
						final EditText send_et = replyFrg.sendReplyView.getEditText();
						send_et.setHint(getResources().getString(R.string.et_hint_at2));
					}
				}); 
				dlg.show();
			}
		});
		
		// Lets the custom root layout find the replies fragment's panel root.
		customRootLayout.setOnCustomRootLayoutListener(new CustomRootLayout.OnCustomRootLayoutListener(){
			@Override
			public View getPanelLayoutRootView() {
				return replyFrg.getPanelLayoutRootView();
			}			
		});
		 
		viewPager.setAdapter(new CustomFragmentPagerAdapter(getSupportFragmentManager(), pagerViewList));
		
			if (viewPager.getCurrentItem() < 0){
				viewPager.setCurrentItem(0);
			}
		return view;
	}

	public void setTopTabBarText(String text) {
		uiTab.setOnSecondRadioButtonText(text);
		
	}

	/**
	 * Kept in a field so onDestroy can cancel it.
	 */
	LoadMyWallet loadMyWallet;

	/**
	 * Loads the wallet state and passes the agreement and gratuity flags to the replies page if it
	 * exists.
	 */
	private void loadXieYiAgreement() {
		loadMyWallet = new LoadMyWallet(this, new LoadMyWallet.OnLoadWeilingMyWalletFinishListener() {
			@Override
			public void onFinish(boolean agreement, boolean isHaveCmsGratuity) {
				if(replyFrg != null){
					replyFrg.setAgreement(agreement, isHaveCmsGratuity);
				}
			}
		});
		loadMyWallet.load();
	}

	private void initReportModel(TaskPacket packet, TaskInfoImpl task) {
		if (packet != null && task != null) {
			TasksInfo tasksInfo = packet.getItems().get(0);
			TaskInfo taskInfo = tasksInfo.getTasks().get(0);
			List<ReportModel> reportModels = taskInfo.getReportModels();
			task.getReportModels().addAll(reportModels);
		}
	}

	/**
	 * Builds a fresh button panel for the current mTaskInfoImpl. The factory picks the buttons and
	 * the click handler acts on them, and callers read getVisiableBtnCount to decide whether the
	 * menu may open.
	 */
	private BottomButtonView rebuildSlidingMenu() {
		WorkTaskButtonClick buttonClick = new WorkTaskButtonClick(this, mTaskInfoImpl);
		// After any button action the menu is toggled, which closes it.
		buttonClick.setOnButtonClickCallbackListener(new ButtonClick.OnButtonClickCallbackListener() {
			@Override
			public void onButtonClick(View v) {
				if (mSlidingMenu != null) {
					mSlidingMenu.toggle();
				}
			}
		});
		// The receive button posts a reply with the fixed text 收到, using the reply bar's current
		// SMS choice and selected users.
		buttonClick.setReceiveListener(new WorkTaskButtonClick.IReceiveListener() {
			
			@Override
			public void receive() {
				Log.e("==", "------------------");
				replyFrg.submitReply("收到", null,null, replyFrg.sendReplyView.canSendSms(), replyFrg.sendReplyView.getSmsSelectedUserids());

				
			}
		});
		
		// For an archive result, any message is toasted. A result of zero or more stores the close
		// flag on the task and broadcasts ACTION_REFRESH_TASK_BASE_INFO, which this screen's own
		// receiver handles.
		buttonClick.setOnArchiveClickListener(new WorkTaskButtonClick.OnArchiveClickListener() {
			
			@Override
			public void onArchiveClisckListener(int result,String msg ,int isclose) {
				if (!TextUtils.isEmpty(msg)) {
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				}
				if (result>=0) {
				Intent intent = new Intent();
				intent.setAction(ACTION_REFRESH_TASK_BASE_INFO);
				mTaskInfoImpl.setIsClose(isclose);
				intent.putExtra("mTaskInfoImpl", mTaskInfoImpl);
				sendBroadcast(intent);
				}
				
			}
		});
		ButtonFactory buttonFactory = new WorkTaskButtonFactory(this, mTaskInfoImpl);

		BottomButtonView buttonView = new BottomButtonView(this, buttonFactory, buttonClick);

		buttonView.initLayout();
		return buttonView;
	}

	/**
	 * Set to the activity itself when the instance is built; the archive toast uses it.
	 */
	Context context = this;
	/**
	 * Fills the reply and finish dates only where the task has none, so values already on the task
	 * are kept.
	 */
	@Override
	public void latestFinishTime(String repleyDate, String finishDate) {
		if(mTaskInfoImpl != null){
			if(mTaskInfoImpl.getFinishdate() == null){
				mTaskInfoImpl.setFinishdate(finishDate);
			}
			if(mTaskInfoImpl.getReplydate() == null){
				mTaskInfoImpl.setReplydate(repleyDate);
			}
		}
	}

	/**
	 * Loads the task on a pool thread and builds the screen on the UI thread. A null result covers
	 * both a missing session and a task absent from the local database.
	 */
	@SuppressLint("ResourceAsColor")
	private class LoadWorkTaskInfoTask extends AsyncTask<Long, Void, TaskInfoImpl> {

		private UIHeaderBarView headerBar;
		/**
		 * Collector for the request in flight. Each request replaces it, and onCancelled cancels
		 * whichever one is current.
		 */
		private PacketCollector mCollector;
		private int isNewRead;

		/**
		 * Registers itself in mLoadWorkTaskInfoTask at construction, before it runs.
		 */
		public LoadWorkTaskInfoTask(FragmentManager fm, UIHeaderBarView headerBar) {
			mLoadWorkTaskInfoTask = this;
			this.headerBar = headerBar;
		}

		@Override
		protected void onCancelled() {
			if (mCollector != null) {
				mCollector.cancel();
			}
			mLoadWorkTaskInfoTask = null;
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(TaskInfoImpl result) {
			super.onPostExecute(result);

			// On failure, shows an error tip and closes the screen one second later.
			if (result == null) {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "加载任务详情错误!");
				headerBar.postDelayed(new Runnable() {
					@Override
					public void run() {
						WorkTaskDetailActivity.this.finish();
						WorkTaskDetailActivity.this.overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
					}
				}, 1000);
			} else {
				// On success, stores the task before building anything, because the title, the
				// pages and the menu all read mTaskInfoImpl.
				loading_progressbar.setVisibility(View.GONE);
				headerBar.setButtonNextVisible(true);
				mHeader.setTitle(result.getTitle());
				mTaskInfoImpl = result;
				setmHeaderTitle();
				// The behind offset is the content width left visible when the menu is open, so
				// the menu takes the dimension's width. On a 1080-pixel screen with a 300-pixel
				// dimension, the offset is 780.
				int offset = (int) getResources().getDimension(R.dimen.worktask_slidingmenu_offset);
				DisplayMetrics outMetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
				offset = outMetrics.widthPixels - offset;

				mSlidingMenu = new SlidingMenu(WorkTaskDetailActivity.this);
				mSlidingMenu.setSlidingEnabled(true);

				// The content view gets the theme's window background, making it opaque over the
				// menu behind it.
				TypedArray array =
				    getTheme().obtainStyledAttributes(
							new int[] { android.R.attr.windowBackground });
				int background = array.getResourceId(0, 0);
				array.recycle();

				View contentView = getMenuContentView();
				contentView.setBackgroundResource(background);

				BottomButtonView menu = rebuildSlidingMenu();
				mSlidingMenu.setMenu(menu);
				mSlidingMenu.setContent(contentView);
				mSlidingMenu.setBehindOffset(offset);
				mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
				mSlidingMenu.setMode(SlidingMenu.RIGHT);
				// The panel is rebuilt on every open, so its buttons match the task as it is at
				// that moment.
				mSlidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
					@Override
					public void onOpen() {
						mSlidingMenu.setMenu(rebuildSlidingMenu());
					}
				});

				RelativeLayout.LayoutParams lp =
				    new RelativeLayout.LayoutParams(
						    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

				lp.addRule(RelativeLayout.BELOW, R.id.ui_navigation_header);

				customRootLayout.addView(mSlidingMenu, lp);

				// Only from this point does the header's next button toggle the menu.
				headerBar.setOnButtonNextClicklistener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (mSlidingMenu.isSlidingEnabled()) {
							mSlidingMenu.toggle();
						}
					}
				});

				// With no visible button, the menu cannot slide and the next button is hidden
				// again.
				if (menu.getVisiableBtnCount() <= 0) {
					mSlidingMenu.setSlidingEnabled(false);
					headerBar.setButtonNextVisible(false);
				}

				// The read-state request runs alongside the wallet and red packet loads started
				// below.
				new UserRead().executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,new TaskInfoImpl[] { mTaskInfoImpl });

				// Loading is done; clearing the field keeps onDestroy from touching this finished
				// task.
				mLoadWorkTaskInfoTask = null;
				
				loadXieYiAgreement();
				
				loadWeilingRedpacketInfos();
			}
		}

		/**
		 * Runs a fixed sequence of XMPP requests: task detail, alert users, tags, then
		 * auto-restart settings. Each request has its own collector, matched by packet id and
		 * bounded by Smack's reply timeout. A failed or timed-out request is logged, and the
		 * sequence goes on with what the local database holds.
		 */
		@Override
		protected TaskInfoImpl doInBackground(Long... params) {
			ITaskProvider taskProvider = DBHelper.getInstance().getProvider(ITaskProvider.class);

			TaskInfoImpl task = null;
			XmppManager xmpp = XmppManager.getInstance();
			xmpp.xmppPreExecute(new XmppManager.XmppParams());
			// Without a connected, authenticated session, nothing is sent and null is returned,
			// which the UI treats as a load error.
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				XMPPConnection connection = xmpp.getConnection();

				// Setting isdetail to 1 asks for the full record of task params[0].
				TasksInfo tasks = new TasksInfo();
				tasks.setId(params[0]);
				tasks.setIsdetail(1);
				TaskPacket packet1 = new TaskPacket();
				packet1.addItem(tasks);

				mCollector =
				    connection.createPacketCollector(new PacketIDFilter(packet1.getPacketID()));
				TaskPacket packetResult1 = null;
				try {
					connection.sendPacket(packet1);
					packetResult1 =
					    (TaskPacket) mCollector.nextResult(SmackConfiguration
							    .getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The collector is cancelled and cleared in every outcome, including an
					// exception or timeout.
					if (mCollector != null) {
						mCollector.cancel();
						mCollector = null;
					}
				}

				// The task itself comes from the local database. The reply only adds fields onto
				// it, taken from the first task of the first item and only when the reply is not
				// an error.
				task = taskProvider.getTaskById(params[0]);
				if (packetResult1 != null) {
					try {
						if (packetResult1.getType() != IQ.IqType.ERROR
								&& packetResult1.getItemCount() > 0) {
							tasks = packetResult1.getItems().get(0);
							Iterator<TaskInfo> iterator = tasks.getTasks().iterator();
							if (iterator.hasNext()) {
								TaskInfo entry = iterator.next();
								if (task != null) {
									task.taskfinishwordnumber = entry.taskfinishwordnumber;
									task.taskfinishhaveatt = entry.taskfinishhaveatt;
									task.mycompletionrate = entry.mycompletionrate;
									task.isscheduleremind = entry.isscheduleremind;
									task.categoryid = entry.workprojectcategoryid;
									task.projectid = entry.workprojectid;
									task.categoryname = entry.categoryname;
									task.projecttitle = entry.projecttitle;
									task.reportModels =
									    (ArrayList<ReportModel>) entry.getReportModels();
									task.rank = entry.rank;
									task.setStatetext(entry.getStatetext());
									
									task.setProjectInfos(entry.getProjectInfos());
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// 本地没有该任务时按加载失败处理
				if (task == null) {
					return null;
				}
				// Attachments are fetched only when the task has a media string.
				if (task.getMediaStr() != null) {
					LoadAttachments.loadRemoteAtts(mCollector, connection, task.getMediaStr(),
						    (int) task.getTaskId());
				}

				// After the alert-user request, the list is read back from the local database
				// together with user names.
				TaskAlertUserPacket alertUserPacket = new TaskAlertUserPacket();
				alertUserPacket.setType(IQ.IqType.GET);
				mCollector =
				    connection.createPacketCollector(new PacketIDFilter(alertUserPacket
						    .getPacketID()));
				TaskAlertUsersInfo alertUserInfo = new TaskAlertUsersInfo();
				alertUserInfo.setTaskId(task.getTaskId());
				alertUserPacket.addItem(alertUserInfo);

				try {
					connection.sendPacket(alertUserPacket);
					IQ iQ = (IQ) mCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (mCollector != null) {
						mCollector.cancel();
						mCollector = null;
					}
				}
				ITaskAlertUserProvider alertProvider =
				    DBHelper.getInstance().getProvider(ITaskAlertUserProvider.class);
				List<TaskAlertUserInfoImpl> talertUsers = alertProvider
					    .getTaskAlertUsersAndUserName(task.getTaskId());

				task.setTaskAlertUserInfos(talertUsers);

				ITaskTagProvider dbProvider =
				    DBHelper.getInstance().getProvider(ITaskTagProvider.class);
				// Local tags for this task and user are deleted before the request, so no tag row
				// from before this load survives; if the request fails, the task shows no tags.
				dbProvider.deleteTaskTags(task.getTaskId(), iSelfUserId);

				TaskTagPacket tagpacket = new TaskTagPacket();
				tagpacket.setType(IQ.IqType.GET);

				mCollector =
				    connection.createPacketCollector(new PacketIDFilter(tagpacket.getPacketID()));
				TaskTagsInfo tagsInfo = new TaskTagsInfo();
				tagsInfo.setTaskId(task.getTaskId());

				tagpacket.addItem(tagsInfo);

				try {
					connection.sendPacket(tagpacket);
					IQ iQ = (IQ) mCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (mCollector != null) {
						mCollector.cancel();
					}
				}

				DbResult<TaskTagInfoImpl> tgs =
				    dbProvider.getTaskTags(task.getTaskId(), iSelfUserId);
				List<TaskTagInfoImpl> tags = tgs.getList();
				task.setTags(tags);
				
				// Auto-restart models are loaded last and attached to the task.
				LoadAutoRestartInfos restarttask = new LoadAutoRestartInfos();
				ArrayList<WorkTaskAutoRestartActivity.RestartModel> autoRestartModels  = restarttask.load(mCollector, connection, task.getTaskId());
				task.setAutoRestartModels(autoRestartModels);

			}
			// Without a session, task is still null here.
			return task;

		}

	}

	/**
	 * Asks the server for this user's read state of the task and raises a tab dot when the reply
	 * marks it as new.
	 */
	class UserRead extends AsyncTask<TaskInfoImpl, Void, Void> {
		private int isNewRead;
		private PacketCollector mCollector;

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// isNewRead stays 0 unless a valid reply set it, so no broadcast follows a failed
			// request.
			if (isNewRead == 1) {
				Intent i = new Intent("ACTION_SHOW_DOT_VIEW");
				i.putExtra("showTabDotView", true);
				sendBroadcast(i);
			}
		}

		@Override
		protected Void doInBackground(TaskInfoImpl... params) {
			TaskInfoImpl task = params[0];
			XmppManager xmpp = XmppManager.getInstance();
			xmpp.xmppPreExecute(new XmppManager.XmppParams());
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				XMPPConnection connection = xmpp.getConnection();

				TaskUserReadPacket packet = new TaskUserReadPacket();
				packet.setType(IQ.IqType.GET);
				TaskUserReadInfo info = new TaskUserReadInfo();
				info.setTaskId(task.getTaskId());
				packet.addItem(info);

				mCollector =
				    connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));

				try {
					connection.sendPacket(packet);
					IQ response =
					    (IQ) mCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
					if (response != null) {
						if (response.getType() != IQ.IqType.ERROR) {
							packet = (TaskUserReadPacket) response;

							int count = packet.getItemCount();
							if (count > 0) {
								info = packet.getItems().get(0);
								// The update time is written to the activity's mTaskInfoImpl from
								// this pool thread, not to params[0]; both are the same object
								// when the task is started from onPostExecute.
								mTaskInfoImpl.setReadUpdateTime(info.getUpdatetime());
								isNewRead = info.getIsNew();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (mCollector != null) {
						mCollector.cancel();
					}
				}
			}
			return null;
		}

	}
}
