/*
 * Shows the signed-in user's own dailies and plans for one selected day, with a switchable week or
 * month calendar above a pull-to-refresh list. Startup runs a config task whose result picks the
 * first calendar mode and triggers the first load. After that, each date change cancels any
 * running LoadDailyPlanTask and starts a new one. That task queries the XMPP server when connected
 * and the local database otherwise. The shared currentDate field is the selected day read by the
 * list loader and the add popup. A broadcast receiver and several calendar listeners re-enter the
 * same onDateChange and loadDateTip paths, and onDestroy cancels the running tasks.
 */
package com.cms.activity.activity_daily;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.mingpian.MingPianChiNoAgreeDialog;
import com.cms.activity.mingpian.MingPianChiXieYiActivity;
import com.cms.activity.redpacket2.WeilingRedPacketInfoTask;
import com.cms.activity.tasks.GetLoseGratuityUserTask;
import com.cms.adapter.DailyPlanAdapter;
import com.cms.adapter.DailyPlanAdapter.DailyPlanItemInfo;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.ViewPagerEx;
import com.cms.base.widget.ViewPagerScroller;
import com.cms.base.widget.calendar.CalendarPagerAdapter;
import com.cms.base.widget.calendar.CalendarPagerFragment;
import com.cms.base.widget.calendar.LunarCalendar;
import com.cms.base.widget.calendar.WeekView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IDailyCommentProvider;
import com.cms.db.IDailyProvider;
import com.cms.db.IDailyTypeProvider;
import com.cms.db.ILoadTimeProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.CalendarPlanInfoImpl;
import com.cms.db.model.DailyInfoImpl;
import com.cms.db.model.DailyTypeImpl;
import com.cms.db.model.LoadTimeImpl;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.CalendarPlanProviderImpl;
import com.cms.db.provider.UserProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.XmppManager.XmppParams;
import com.cms.xmpp.packet.CalendarPlanPacket;
import com.cms.xmpp.packet.DailyPacket;
import com.cms.xmpp.packet.DailyPlanCountPacket;
import com.cms.xmpp.packet.DailyTypePacket;
import com.cms.xmpp.packet.model.CalendarPlanInfo;
import com.cms.xmpp.packet.model.DailyConfigInfo;
import com.cms.xmpp.packet.model.DailyCountInfo;
import com.cms.xmpp.packet.model.DailyCountsInfo;
import com.cms.xmpp.packet.model.DailyInfo;
import com.cms.xmpp.packet.model.DailyTypesInfo;
import com.cms.xmpp.packet.model.PlanCountInfo;
import com.cms.xmpp.packet.model.PlanCountsInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * Screen for the current user's own records; the user id taken from XmppManager at creation
 * filters every remote request and local query below.
 */
public class DailyAndPlanSelfActivity extends BaseFragmentActivity {
	/**
	 * The extra must hold a serialized Calendar; when it is absent, both currentDate and
	 * lastSelectDate fall back to now.
	 */
	public static final String INTENT_EXTRA_CALENDAR = "INTENT_EXTRA_CALENDAR"; //加载日期
	/**
	 * Handled by the receiver registered in onCreate; only notifications whose operate value
	 * equals Gratuity, ignoring case, cause a refresh.
	 */
	public static final String ACTION_NOTIFICATION_EVENT_DAILYSELF="com.cms.activity.activity_daily.ACTION_NOTIFICATION_EVENT_DAILYSELF";

	public static final String MOS_ACTION_DAILY_AND_PLAN_REFLASH="MOS_ACTION_DAILY_AND_PLAN_REFLASH"; //关注刷新
	
	/**
	 * Shared day format for request dates, local queries and the date handed to the add screen.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
	
	private ViewPagerEx mCalendarPager;
	private ImageView mButtonNavPrev;
	private ImageView mButtonNavNext;
	private TextView calendar_title_tv;  //calendar_title 日历标题栏
	private RadioGroup date_change_rg;	//切换日历选项
	private WeekView weekView;
	private ProgressBar loading_progressbar; //loadding指示器
	private TextView show_edit_btn;
	
	/**
	 * Months are counted from January of LunarCalendar.getMinYear(), so index % 12 equals the
	 * Calendar.MONTH value of the page shown; onPageSelected keeps it in step with the pager.
	 */
	private int currentMonthIndex; //当前月份索引，较基准时间
	private Calendar currentDate; //当前日期
	private Calendar lastSelectDate; //上次所选日期
	private String sDepartName;
	String userName;
	private CalendarPagerAdapter mCalendarPagerAdapter;
	private PullToRefreshListView mListViewDailyPlan;
	private DailyPlanAdapter mDailyPlanAdapter;
	/**
	 * Lets onDateChange run LoadTypeTask only on its first call; later calls load the list
	 * directly.
	 */
	private boolean isFristTime=true; //是否第一次加载
	private UIHeaderBarView mHeader;
	private LoadDailyPlanTask mLoadDailyPlanTask;
	private BroadcastReceiver mRefreshDailyReceiver;
	/**
	 * Static so the click handlers in showEditButtonPopupWindow can dismiss the popup that
	 * showDailyWriteDialog created last.
	 */
	private static PopupWindow popup;
	private DailyConfigInfo dailyConfigInfo;
	private LoadDailyConfigTask loadDailyConfigTask;
	/**
	 * Maps day of month to a tip drawable id, or 0 for no marker; each LoadDateTipTask result
	 * rebuilds it.
	 */
	private SparseIntArray mTipViews=null;
	private LoadDateTipTask dateTipTask;
	private LoadTypeTask loadTypeTask;
	private int mSelfId;
	private View rootView;
	private static final int ANIM_DURATION = 300;
	/**
	 * Copied from the loaded config and passed on to DailyChildActivity.
	 */
	private int viewalluser;
	private TextView currentday_btn;
	private LinearLayout guideContainer;
	private ImageView ivOperationGuide;

	/**
	 * Type id to display name; getDailyType refills it from the local database at the start of
	 * each list load.
	 */
	private HashMap<Integer, String> dailyTypeMap;
	private boolean[] hasBtnAuth;

	@SuppressLint("InflateParams") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before any task starts, since every request and query here filters by this id.
		mSelfId = XmppManager.getInstance().getUserId();
		rootView= getLayoutInflater().inflate(R.layout.activity_daily_and_plan_self, null);
		
		setContentView(rootView);
		
		// These two extras are only forwarded to DailyChildActivity.
		sDepartName=getIntent().getStringExtra("sDepartName");
		userName=getIntent().getStringExtra("userName");
		
		currentDate=(Calendar) getIntent().getSerializableExtra(INTENT_EXTRA_CALENDAR);
		if(currentDate==null){
			currentDate=Calendar.getInstance();
		}
		
		//获取选择日期
		lastSelectDate =(Calendar) getIntent().getSerializableExtra(INTENT_EXTRA_CALENDAR);
		if(lastSelectDate==null){
			lastSelectDate=Calendar.getInstance();
		}
		
		
		// Views must be looked up before initEvents attaches listeners and before the config
		// callback calls initData, which uses them.
		initContexts();
		
		initEvents();
		

		// Asynchronous: the calendar mode and the first list load both wait for this config
		// result.
		loadConfig();
		// Runs after initEvents has hidden the header's next button, so the server answer decides
		// whether it reappears.
		checkHaveSub();
		mRefreshDailyReceiver=new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();

				if(action.equals(MOS_ACTION_DAILY_AND_PLAN_REFLASH))  //日志关闭刷新事件
				{
					// When the selected day is today, the list reloads through onDateChange; for
					// any other day the pull-to-refresh list is set refreshing instead. The date
					// tips reload in both cases.
					Calendar today=Calendar.getInstance();
					// Year and day of year are both compared, so the same calendar day in another
					// year does not count as today.
					if(currentDate.get(Calendar.YEAR)==today.get(Calendar.YEAR) && currentDate.get(Calendar.DAY_OF_YEAR)==today.get(Calendar.DAY_OF_YEAR)){
						onDateChange(false);
					}else{
						mListViewDailyPlan.setRefreshing();
					}
					
					loadDateTip();	
				}else if(action.equals(ACTION_NOTIFICATION_EVENT_DAILYSELF))
				{

					// The notification extra may be absent, hence the null check before its JSON
					// message is read.
					NotificationInfoImpl notify=(NotificationInfoImpl) intent.getSerializableExtra("ACTION_NOTIFICATION_EVENT_INFO");

					if(notify!=null){
						String operation=notify.getJsonMessage().getOperate();

						// Other notification operations are ignored here.
						if("Gratuity".equalsIgnoreCase(operation)){
							mListViewDailyPlan.setRefreshing();
						}
					}
				}
			}
		};
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction(MOS_ACTION_DAILY_AND_PLAN_REFLASH);
		intentFilter.addAction(ACTION_NOTIFICATION_EVENT_DAILYSELF);
		
		// Balanced by the unregisterReceiver call in onDestroy.
		registerReceiver(mRefreshDailyReceiver, intentFilter);

		showDayOperationGuide();
	}

	/**
	 * Asks the server whether the user has subordinates to view. A positive result code shows the
	 * header's next button, which opens DailyChildActivity; zero or a negative code hides it.
	 * Errors only call the superclass handler, so the button stays hidden as initEvents left it.
	 */
	private void checkHaveSub(){
		NetManager netManager=new NetManager(getApplicationContext());

		String url= "/daily/IsHaveSubPower";
		netManager.get("IsHaveSubPower",url, new HashMap<>(), new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult res=new NetManager.JSONResult(response.body());
				if (res.getCode() > 0) {
					mHeader.setButtonNextVisible(true);
				}else{
					mHeader.setButtonNextVisible(false);
				}
			}
			@Override
			public void onError(Response<String> response) {
				super.onError(response);
			}
		});
	}
	
	/**
	 * Loads the daily config in the background. Only a calendarview of exactly week starts in week
	 * mode; a null config, a null view or any other value starts in month mode. viewalluser is
	 * copied only when a config arrives. onDateChange(false) then runs the first load, which goes
	 * through the LoadTypeTask chain because isFristTime is still true.
	 */
	private void loadConfig(){
		loadDailyConfigTask=new LoadDailyConfigTask(new LoadDailyConfigTask.OnLoadDialyConfigFinishListener() {
			@Override
			public void onFinish(DailyConfigInfo result) {
				dailyConfigInfo=result;
				if(result!=null){
					viewalluser = dailyConfigInfo.viewalluser;
					String view = result.getCalendarview();
					if (view != null && view.equals("week")) {
						initData("week");
					} else {
						initData("month");
					}
				}else{
					initData("month");
				}

				onDateChange(false);
			}
		});
		loadDailyConfigTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	protected void onDestroy() {
		// Each task is cancelled and also has onCancelled called directly, so its packet collector
		// stops waiting at once instead of when AsyncTask delivers the callback.
		unregisterReceiver(mRefreshDailyReceiver);
		
		if(mLoadDailyPlanTask!=null){
			mLoadDailyPlanTask.cancel(true);
			mLoadDailyPlanTask.onCancelled();
		}
		mLoadDailyPlanTask=null;
		
		if(dateTipTask!=null){
			dateTipTask.cancel(true);
			dateTipTask.onCancelled();
		}
		dateTipTask=null;
		
		if(loadTypeTask!=null){
			loadTypeTask.cancel(true);
			loadTypeTask.onCancelled();
		}
		loadTypeTask=null;
		
		if(loadDailyConfigTask!=null){
			loadDailyConfigTask.cancel(true);
			loadDailyConfigTask.onCancelled();
		}

		// Assigned in loadWeilingRedpacketInfos, so it stays null until a list load has finished.
		if(weilingRedPacketInfoTask!=null){
			weilingRedPacketInfoTask.cancel();
		}

		super.onDestroy();
	}
	
	/**
	 * Runs after every finished list load. Two separate checks can each show the same agreement
	 * dialog: one from GetLoseGratuityUserTask using its Result string, one from
	 * WeilingRedPacketInfoTask using the bean's failed-user text. In both, the confirm button
	 * opens MingPianChiXieYiActivity with intentFrom set, and cancel does nothing.
	 */
	private void loadWeilingRedpacketInfos(){

		GetLoseGratuityUserTask loadWeilingRedPacketInfoTAsk=new GetLoseGratuityUserTask(this);
		loadWeilingRedPacketInfoTAsk.setOnResultListener(new GetLoseGratuityUserTask.OnResultListener() {
			@Override
			public void onResult(JSONObject result) {
				// A null result shows nothing.
				if(result!=null){
					String res =result.getString("Result");
					String tip2="很遗憾！因您还未同意参与活动，故而不能接受他人的打赏。截止目前 ，"+"您已错过了" +res+ "打赏。为了减少您的损失，请尽快参与活动。";
					MingPianChiNoAgreeDialog enterDialog = new MingPianChiNoAgreeDialog(DailyAndPlanSelfActivity.this, "我要参加\n(查看活动协议)",
							"知道了", tip2, new MingPianChiNoAgreeDialog.OnEnterDialogButtonClickedListener() {

						@Override
						public void onOk() {
							Intent i = new Intent(DailyAndPlanSelfActivity.this, MingPianChiXieYiActivity.class);
							i.putExtra("intentFrom", "tongyixieyi");
							startActivity(i);
						}

						@Override
						public void onCancel() {

						}
					});
					enterDialog.show();
				}
			}
		});
		loadWeilingRedPacketInfoTAsk.action();

		// The task object is kept in a field so onDestroy can cancel it.
		weilingRedPacketInfoTask=new WeilingRedPacketInfoTask(DailyAndPlanSelfActivity.this, new WeilingRedPacketInfoTask.OnLoadRedPacketInfoListener() {
			@Override
			public void onLoadRedPacketInfoFinish(WeilingRedPacketInfoTask.RedPacketInfoBean redPacketInfoBean) {
				// The dialog appears only when the bean exists and its failed-user text is not
				// empty.
				if(redPacketInfoBean!=null && !Util.isNullOrEmpty(redPacketInfoBean.getGratuityFailUser())){
					String tip2="很遗憾！因您还未同意参与活动，故而不能接受他人的打赏。截止目前，您已错过了"+redPacketInfoBean.getGratuityFailUser()+"的打赏。为了减少您的损失，请尽快参与活动。";
					MingPianChiNoAgreeDialog enterDialog = new MingPianChiNoAgreeDialog(DailyAndPlanSelfActivity.this, "我要参加\n(查看活动协议)",
							"知道了", tip2, new MingPianChiNoAgreeDialog.OnEnterDialogButtonClickedListener() {

						@Override
						public void onOk() {
							Intent i = new Intent(DailyAndPlanSelfActivity.this, MingPianChiXieYiActivity.class);
							i.putExtra("intentFrom", "tongyixieyi");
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
	 * Only looks up and styles views; initEvents and initTitleCalendar add the listeners.
	 */
	private void initContexts() {
		mHeader=(UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		// Prefixes the title the layout already set.
		mHeader.setTitle("我的"+mHeader.getTitle());
		mCalendarPager = (ViewPagerEx) findViewById(R.id.viewpager_calendar_pager);
		// Keeps up to four month pages on each side of the current one alive while swiping.
		mCalendarPager.setOffscreenPageLimit(4);
		ViewPagerScroller.attachTo(mCalendarPager);
		mButtonNavPrev = (ImageView) findViewById(R.id.button_month_prev);
		mButtonNavNext = (ImageView) findViewById(R.id.button_month_next);
		mListViewDailyPlan = (PullToRefreshListView) findViewById(R.id.listview_daily_plan);
		calendar_title_tv = (TextView) findViewById(R.id.calendar_title_tv);
		weekView = (WeekView) findViewById(R.id.week_calendar_pager);
		loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
		show_edit_btn = (TextView) findViewById(R.id.show_edit_btn);
		currentday_btn = (TextView) findViewById(R.id.currentday_btn);
		date_change_rg = (RadioGroup) findViewById(R.id.date_change_rg);
		// One selector sets the text colour of both mode radio buttons.
		ColorStateList cList= getResources().getColorStateList(R.drawable.daily_and_plan_radio_text_selector);
		RadioButton rBtnWeek=(RadioButton) findViewById(R.id.week_rb);
		rBtnWeek.setTextColor(cList);
		RadioButton month_rb=(RadioButton) findViewById(R.id.month_rb);
		month_rb.setTextColor(cList);
		currentday_btn.setText("今日");

		guideContainer= (LinearLayout) findViewById(R.id.guideContainer);
		ivOperationGuide= (ImageView) findViewById(R.id.ivOperationGuide);
	}
	/**
	 * Builds a fresh adapter and title, then picks the mode. The visibilities set here are the
	 * opposite of the wanted mode because changeDateTable flips both views. For week, the month
	 * pager starts visible, so the flip hides it and shows and initialises the week view. The
	 * radio button is checked before the listener is attached, so that check does not cause a
	 * second flip.
	 */
	private void initData(String viewType) { 
		mDailyPlanAdapter = new DailyPlanAdapter(this, true, true,0);
		mListViewDailyPlan.setAdapter(mDailyPlanAdapter);
		
		initTitleCalendar();
		if (viewType.equals("week")) {
			mCalendarPager.setVisibility(View.VISIBLE);
			weekView.setVisibility(View.GONE);
			date_change_rg.check(R.id.week_rb);

		} else {
			mCalendarPager.setVisibility(View.GONE);
			weekView.setVisibility(View.VISIBLE);
			date_change_rg.check(R.id.month_rb);
		}
		changeDateTable();

		// From here on, each mode change flips the two views again.
		date_change_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				changeDateTable();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Asks the home screen to refresh before leaving, the same as the header's back button.
		Intent intent=new Intent("mos.action.MOS_ACTION_refresh_shouye");
		sendBroadcast(intent);
		super.onBackPressed();
	}
	
	/**
	 * Wires the header buttons, pull-to-refresh, the add popup and the today button. The next
	 * button stays hidden until checkHaveSub answers.
	 */
	private void initEvents() {
		mHeader.setButtonNextVisible(false);
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			
			@Override
			public void onButtonPrevClick(View view) {
				Intent intent=new Intent("mos.action.MOS_ACTION_refresh_shouye");
                sendBroadcast(intent);
                finish();
                overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
			
			@Override
			public void onButtonNextClick(View view) {
				// Passes the own id, the forwarded department and user name, and the config's
				// viewalluser.
				Intent intent=new Intent(DailyAndPlanSelfActivity.this,DailyChildActivity.class);
				intent.putExtra("userid", mSelfId);
				intent.putExtra("sDepartName", sDepartName);
				intent.putExtra("userName", userName);
				intent.putExtra("viewalluser", viewalluser);
				startActivity(intent);
				
			}

			@Override
			public void onButtonLastClick(View view) {
				Intent intent=new Intent(DailyAndPlanSelfActivity.this,DailyAndPlanSearchActivity.class);
				intent.putExtra("userid", mSelfId);
				startActivity(intent);
				
			}
		});

		
		mListViewDailyPlan.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A cancelled AsyncTask skips onPostExecute, so only the newest load updates the
				// list; the new task reloads currentDate.
				if(mLoadDailyPlanTask!=null){
					mLoadDailyPlanTask.cancel(true);
				}
				mLoadDailyPlanTask=new LoadDailyPlanTask();
				mLoadDailyPlanTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, false); 
			}
			
		});
		
		show_edit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// True lets the popup's top button open the add-daily screen. It turns false only
				// when the selected day is before today and the config's allowbeforenow is 0; with
				// no config loaded it stays true. Example: selecting yesterday with allowbeforenow
				// 0 makes the top button show a toast instead.
				boolean isBeOverdue=true;
				if(isBeOverdue()){
					if(dailyConfigInfo!=null){
						if(dailyConfigInfo.getAllowbeforenow()==0){
							isBeOverdue=false;
						}
					}
				}
				showEditButtonPopupWindow(v,isBeOverdue);
			}
		});

		currentday_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the selection to now, reloads the list, then repositions whichever
				// calendar is visible; here the tips reload only for the week view.
				currentDate=Calendar.getInstance();
				onDateChange(false);
				if(mCalendarPager.getVisibility()==View.VISIBLE){
					initAllCalendars();
				}
				if(weekView.getVisibility()==View.VISIBLE){
					initWeekCalendars();
					loadDateTip();
				}
			}
		});
	}
	
	/**
	 * True when the selected day is before today. Time fields are cleared on a fresh Calendar and
	 * on currentDate itself, so after() compares whole days. Selecting today returns false at any
	 * hour; selecting yesterday returns true.
	 */
	private boolean isBeOverdue(){
		Calendar cDate= Calendar.getInstance();
		cDate.clear(Calendar.HOUR);
		cDate.clear(Calendar.HOUR_OF_DAY);
		cDate.clear(Calendar.MINUTE);
		cDate.clear(Calendar.SECOND);
		cDate.clear(Calendar.MILLISECOND);
		cDate.clear(Calendar.AM_PM);
		
		currentDate.clear(Calendar.HOUR);
		currentDate.clear(Calendar.HOUR_OF_DAY);
		currentDate.clear(Calendar.MINUTE);
		currentDate.clear(Calendar.SECOND);
		currentDate.clear(Calendar.MILLISECOND);
		currentDate.clear(Calendar.AM_PM);
		
		if(cDate.after(currentDate)){
			return true;
		}
		return false;
	}
	/**
	 * Creates and shows the two-button popup above the given view and stores it in the static
	 * popup field. Its y position is the view's top minus 80dp and a further 10 pixels. The
	 * BitmapDrawable background together with setOutsideTouchable lets a touch outside dismiss it.
	 */
	public static PopupWindow showDailyWriteDialog(Context context, View container,
			View.OnClickListener onTopListener, View.OnClickListener onBottomListener) {
		View dialogView = View.inflate(context, R.layout.view_dialog_daily, null);
		Button btnTop = (Button) dialogView.findViewById(R.id.btnTop);
		Button btnBottom = (Button) dialogView.findViewById(R.id.btnBottom);
		btnTop.setOnClickListener(onTopListener);
		btnBottom.setOnClickListener(onBottomListener);
		popup = new PopupWindow(dialogView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setAnimationStyle(R.style.PopupAnimation);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setOutsideTouchable(true);
		int[] location = new int[2];
		container.getLocationOnScreen(location);
		Util.dp2px(context, 10);
		int viewHeight=Util.dp2px(context, 80);
		popup.showAtLocation(container, Gravity.NO_GRAVITY, location[0], location[1]-viewHeight-10);
		return popup;
	}
	
	/**
	 * The top button adds a daily and the bottom button adds a plan; each dismisses the popup
	 * after starting its screen.
	 */
	@SuppressLint("InflateParams") public void showEditButtonPopupWindow(View v, final boolean isBeOverdue) {
		showDailyWriteDialog(this, v, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isBeOverdue){
					Toast.makeText(DailyAndPlanSelfActivity.this, "不能添加过期日志!", Toast.LENGTH_SHORT).show();
				}else{
					// The daily date is today unless the selected day is in the past, so a future
					// selection still writes for today. Example: selecting yesterday sends
					// yesterday's date; selecting tomorrow sends today's.
					String date= dateFormat.format(Calendar.getInstance().getTime());
					
					if(isBeOverdue()){
						date=dateFormat.format(currentDate.getTime());
					}
					Intent intent = new Intent();
					intent.setClass(getBaseContext(), DailyAndPlanSelfDailyAddActivity.class);
					intent.putExtra("daily_date", date);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					popup.dismiss();
				}
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getBaseContext(), DailyAndPlanSelfPlanAddActivity.class);
				// The plan screen receives the same flag and applies it on its own side.
				intent.putExtra("isBeOverdue", isBeOverdue);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				popup.dismiss();
			}
		});
	}
	/**
	 * Sets the title from today's month index before any pager exists. Example: index 25 gives the
	 * minimum year plus 25 / 12 = 2, and month 25 % 12 + 1 = 2, formatted with Util.pad and
	 * wrapped in the year and month characters. Also wires the title tap and the two navigation
	 * arrows.
	 */
	private void initTitleCalendar(){
		currentMonthIndex = CalendarPagerAdapter.getMonthIndexOfToday();
		int year=LunarCalendar.getMinYear()+currentMonthIndex/12;
		int month=currentMonthIndex%12+1;
		String ym=year+"-"+Util.pad(month);
		String ctitle=ym.replace("-", "年")+"月";
		calendar_title_tv.setText(ctitle);

		calendar_title_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picked date replaces currentDate, and the visible calendar is repositioned,
				// only when year, month or day differ; the list reloads either way.
				DialogUtils.showTaskRequestDatePickerDialog(DailyAndPlanSelfActivity.this, "选择跳转日期", currentDate, null,null, new DialogUtils.DefaultOnDialogListener<Calendar>() {
					@Override
					public void onDialogSubmit(Calendar cal) {

						int currentYear=cal.get(Calendar.YEAR);
						int currentMonth=cal.get(Calendar.MONTH)+1;
						int currentDay=cal.get(Calendar.DAY_OF_MONTH);

						int oldYear=currentDate.get(Calendar.YEAR);
						int oldMonth=currentDate.get(Calendar.MONTH)+1;
						int oldDay=currentDate.get(Calendar.DAY_OF_MONTH);

						if(currentYear!=oldYear || currentMonth!=oldMonth || currentDay!=oldDay){
							currentDate=cal;
							if(weekView.getVisibility()==View.VISIBLE){
								initWeekCalendars();
							}else{
								initAllCalendars();
							}
						}
						
						if(mLoadDailyPlanTask!=null){
							mLoadDailyPlanTask.cancel(true);
						}
						mLoadDailyPlanTask=new LoadDailyPlanTask();
						mLoadDailyPlanTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, false);
					}
				});
			}
		});
		// In week mode this steps one week, and the week listener updates the title and tips. In
		// month mode it moves the pager one page, and onPageSelected updates the title.
		mButtonNavPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(weekView.getVisibility()==View.VISIBLE){
					weekView.previousWeek();
				}else{
					currentMonthIndex--;
					mCalendarPager.setCurrentItem(currentMonthIndex);
				}
			}
		});
		mButtonNavNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(weekView.getVisibility()==View.VISIBLE){
					weekView.nextWeek();
				}else{
					currentMonthIndex++;
					mCalendarPager.setCurrentItem(currentMonthIndex);
				}
			}
		});
	}
	/**
	 * Week title built from the year, month and the week number WeekView supplies.
	 */
	private void setCalendarTitle(int year,int month,int week){
		String ctitle= year+"年"+month+"月"+"第"+week+"周";
		calendar_title_tv.setText(ctitle);
	}
	
	/**
	 * Moves the week view to currentDate when one is set, shows its title and reattaches the
	 * listener. Paging a week updates the title and tips. Clicking a day stores it and reloads the
	 * list with fromLocal true. Selecting a day only stores it, without a reload.
	 */
	private void initWeekCalendars() {
		if(currentDate!=null)
			weekView.setCalendar(currentDate);
		setCalendarTitle(weekView.getYear(), weekView.getMonth(), weekView.getWeek());
		weekView.setOnWeekListener(new WeekView.WeekEvent() {
			@Override
			public void onShowNextWeek(int year, int month, int week) {
				setCalendarTitle(year, month, week);
				loadDateTip();
			}

			@Override
			public void onShowPreviousWeek(int year, int month, int week) {
				setCalendarTitle(year, month, week);
				loadDateTip();
			}

			@Override
			public void onDayClicked(Calendar view) {
				currentDate=view;
				onDateChange(true);
			}

			@Override
			public void onDaySelected(Calendar calendar) {
				currentDate=calendar;
			}
		});
	}
	
	/**
	 * Moves the month pager to currentDate's month. The first call creates the adapter and its
	 * listeners; later calls reuse the adapter and only update the title, selection and page.
	 */
	private void initAllCalendars() {
		currentMonthIndex = CalendarPagerAdapter.getMonthIndex(currentDate);
		if(mCalendarPagerAdapter!=null){
			
				String title = mCalendarPagerAdapter.getYearMonth(currentMonthIndex);
				String ctitle=title.replace("-", "年")+"月";
				calendar_title_tv.setText(ctitle);
				mCalendarPagerAdapter.setSelectedDate(currentDate);
				mCalendarPager.setCurrentItem(currentMonthIndex);
		}
		
		else{
		
			mCalendarPagerAdapter = new CalendarPagerAdapter(getSupportFragmentManager(),
					2,
					XmppManager.getInstance().getUserId());
			mCalendarPagerAdapter.setSelectedDate(currentDate);
			mCalendarPager.setAdapter(mCalendarPagerAdapter);
			mCalendarPager.setCurrentItem(currentMonthIndex);
			String title = mCalendarPagerAdapter.getYearMonth(currentMonthIndex);
			String ctitle=title.replace("-", "年")+"月";
			calendar_title_tv.setText(ctitle);
			mCalendarPagerAdapter.setOnCellClickListener(new CalendarPagerFragment.OnCellClickListener() {
				@Override
				public void onCellClick(View v) {
					Object obj = v.getTag();
					if (obj != null && obj instanceof LunarCalendar) {
						LunarCalendar calendar = (LunarCalendar)obj;						
						// The tapped cell's tag carries a LunarCalendar; its Gregorian date
						// becomes the selected day.
						currentDate=calendar.getGregorianCalendar();
						
						//查看上一个选择日期和现在选择日期之间的关系
						int lastMonth=currentMonthIndex%12;
						int lastYear=lastSelectDate.get(Calendar.YEAR);
						
						int selectMonth=currentDate.get(Calendar.MONTH);
						int selectYear=currentDate.get(Calendar.YEAR);
						Log.e("date", currentDate.get(Calendar.YEAR)+"-"+(currentDate.get(Calendar.MONTH)+1)+"-"+currentDate.get(Calendar.DAY_OF_MONTH));
						Log.e("date", lastSelectDate.get(Calendar.YEAR)+"-"+(lastSelectDate.get(Calendar.MONTH)+1)+"-"+lastSelectDate.get(Calendar.DAY_OF_MONTH));
						// Tapping a greyed cell from a neighbouring month moves the pager one page
						// that way. Only the month numbers of the shown page and new selection are
						// compared. The January/December pairs handle the wrap across a year end
						// before the plain less-than/greater-than tests.
						if(lastMonth!=selectMonth)
						{							
							// Example: the shown page is January (0) and a greyed December cell
							// (11) is tapped; a plain comparison would move forward, so this
							// branch moves back one page. Shown March (2) with a greyed April cell
							// (3) falls to the less-than branch and moves forward.
							if(lastMonth==Calendar.JANUARY && selectMonth==Calendar.DECEMBER){
								currentMonthIndex--;
								mCalendarPager.setCurrentItem(currentMonthIndex);
							}
							else if(lastMonth==Calendar.DECEMBER && selectMonth==Calendar.JANUARY)
							{
								currentMonthIndex++;
								mCalendarPager.setCurrentItem(currentMonthIndex);
							}
							else if(lastMonth<selectMonth)
							{
								currentMonthIndex++;
								mCalendarPager.setCurrentItem(currentMonthIndex);
							}
							else if(lastMonth>selectMonth)
							{
								currentMonthIndex--;
								mCalendarPager.setCurrentItem(currentMonthIndex);
							}
						}
						
						// Reloads the list for the new day before lastSelectDate is replaced.
						onDateChange(false);
						// lastSelectDate is updated only after the page move above.
						lastSelectDate=currentDate;
						Log.e("dateend", lastSelectDate.get(Calendar.YEAR)+"-"+(lastSelectDate.get(Calendar.MONTH)+1)+"-"+lastSelectDate.get(Calendar.DAY_OF_MONTH));
					}
				}
			});
			mCalendarPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int state) {
				}

				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixel) {
				}

				@Override
				public void onPageSelected(int position) {
					// Keeps currentMonthIndex equal to the page on screen, which the arrows and
					// the cell-click month comparison rely on.
					currentMonthIndex = position;
					String title = mCalendarPagerAdapter.getYearMonth(currentMonthIndex);
					String ctitle=title.replace("-", "年")+"月";
					calendar_title_tv.setText(ctitle);
				}
			});
		}
	}

	/**
	 * First load only. It asks the server for daily types changed since the stored max time.
	 * onPostExecute then starts the first LoadDailyPlanTask whatever the outcome, so the list
	 * waits for this reply or its timeout.
	 */
	class LoadTypeTask extends AsyncTask<String, Void, List<DailyTypeImpl>> {
		private PacketCollector collector;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			// Stops a pending wait for the type reply.
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<DailyTypeImpl> result) {
			if (mLoadDailyPlanTask != null) {
				mLoadDailyPlanTask.cancel(true);
			}
			mLoadDailyPlanTask = new LoadDailyPlanTask();
			// Runs on DUAL_THREAD_EXECUTOR, unlike the other list loads.
			mLoadDailyPlanTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, false);
			super.onPostExecute(result);
		}

		@Override
		protected List<DailyTypeImpl> doInBackground(String... params) {
			ILoadTimeProvider maxTimeProvider = DBHelper.getInstance().getProvider(ILoadTimeProvider.class);
			// Load-time record 3 holds the type sync time; when none is stored, the epoch date
			// requests all types.
			LoadTimeImpl loadTimeImpl = maxTimeProvider.getLoadTimeImpl(3);
			String maxUpdateTime = null;
			if (loadTimeImpl != null) {
				maxUpdateTime = maxTimeProvider.getLoadTimeImpl(3).getMaxtime();
			}
			if (maxUpdateTime == null) {
				maxUpdateTime = "1970-01-01";
			}
			loadRemoteForumPosts(maxUpdateTime);
			return null;
		}

		private void loadRemoteForumPosts(String maxUpdateTime) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppParams());
			// Without an authenticated, connected session no request is sent.
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				DailyTypePacket seekPacket = new DailyTypePacket();
				seekPacket.setType(IQ.IqType.GET);
				DailyTypesInfo types = new DailyTypesInfo();
				types.setMaxTime(maxUpdateTime);
				seekPacket.setDailies(types);
				// The collector filters on this packet's id, so only the reply to this request is
				// taken.
				collector = conn.createPacketCollector(new PacketIDFilter(
						seekPacket.getPacketID()));
				IQ response = null;
				try {
					try {
						conn.sendPacket(seekPacket);
						// Waits at most the Smack reply timeout; null means no answer arrived.
						response = (IQ) collector.nextResult(SmackConfiguration
								.getPacketReplyTimeout());
					} catch (Exception e) {
						e.printStackTrace();
					}

				} finally {
					// Cancelled in finally so the collector is released on success, timeout or
					// exception.
					if (collector != null) {
						collector.cancel();
					}
				}
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					DailyTypePacket packet = (DailyTypePacket) response;
				}

			}
		}

	}
	
	/**
	 * Builds the per-day markers for the seven days shown in weekView. When connected and the
	 * server answers, counts come from the reply. When the reply is missing or an error, they are
	 * computed from the local database. Without a connection the result is empty and no markers
	 * are given.
	 */
	class LoadDateTipTask extends AsyncTask<Void, Void, SparseArray<CalendarPagerFragment.DailyPlanCountInfo>>{
		private PacketCollector collector;
		
		@Override
		protected void onCancelled() {
			if(collector!=null){
				collector.cancel();
			}
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(SparseArray<CalendarPagerFragment.DailyPlanCountInfo> result) {
			super.onPostExecute(result);
			// Keys are days of the month. A day with both counts gets the combined icon, a day
			// with one kind gets that kind's icon, and a day with neither, or a negative key, gets
			// 0. Example: day 5 with 2 dailies and no plans maps to abc_ic_count_daily.
			mTipViews=new SparseIntArray();
			for(int i=0;i<result.size();i++){
				int j=result.keyAt(i);
				if(j>=0){
					CalendarPagerFragment.DailyPlanCountInfo val=result.get(j);
					if(val.dailyCount>0 && val.planCount>0){
						mTipViews.put(j, R.drawable.abc_ic_count_daily_plan);
					}else if(val.dailyCount>0){
						mTipViews.put(j, R.drawable.abc_ic_count_daily);
					}else if(val.planCount>0){
						mTipViews.put(j, R.drawable.abc_ic_count_plan);
					}else{
						mTipViews.put(j, 0);
					}
				}else{
					mTipViews.put(j, 0);
				}
			}
			weekView.refreshTipView(mTipViews);
		}
		
		
		@Override
		protected SparseArray<CalendarPagerFragment.DailyPlanCountInfo> doInBackground(Void... params) {
			// Keyed by day of month. A seven-day window holds seven distinct days even across a
			// month end, for example 29, 30, 31, 1, 2, 3, 4, so keys do not collide.
			SparseArray<CalendarPagerFragment.DailyPlanCountInfo> _countInfos = new SparseArray<CalendarPagerFragment.DailyPlanCountInfo>();
			XmppManager xmpp = XmppManager.getInstance();
			xmpp.xmppPreExecute(new XmppParams());
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				/**
				 * 指定日期共享人的日志和计划提醒信息
				 */
				XMPPConnection connection = xmpp.getConnection();
				DailyPlanCountPacket packet = new DailyPlanCountPacket();
				DailyPlanCountPacket response = new DailyPlanCountPacket();
				collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				packet.setUserId(xmpp.getUserId());				
				// Positions 0 and 6 of the week view give the first and last day requested.
				Calendar sc=weekView.getPositionCalendar(0);
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
				String startTime=sf.format(sc.getTime());
				
				Calendar ec=weekView.getPositionCalendar(6);
				String endTime=sf.format(ec.getTime());
				
				packet.setSDay(startTime);
				packet.setEDay(endTime);
				packet.setUserId(mSelfId);
				connection.sendPacket(packet);
				// Waits for the reply; the collector is cancelled right after.
				IQ _response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				collector.cancel();
				if (_response != null && _response.getType() != IQ.IqType.ERROR) {
					packet = (DailyPlanCountPacket) _response;
					DailyCountsInfo dailyCountsInfo = packet.getDailyCounts();
					if(dailyCountsInfo!=null){
						// Daily counts create the day entries; days that fail to parse are skipped
						// silently.
						for(DailyCountInfo daily : dailyCountsInfo.getDailyCounts()){
							CalendarPagerFragment.DailyPlanCountInfo dp =new CalendarPagerFragment.DailyPlanCountInfo();
							dp.dailyCount=daily.getCount();										
							try {
								Calendar cc = Calendar.getInstance();								
								cc.setTime(sf.parse(daily.getDay()));
								
								int day=cc.get(Calendar.DAY_OF_MONTH);
								_countInfos.put(day, dp);
							} catch (Exception e) {
							}
						}
					}
					// Plan counts merge into an existing day entry or create a new one, so a day
					// can carry both counts.
					PlanCountsInfo planCountsInfo = packet.getPlanCounts();
					if(planCountsInfo!=null){
						for(PlanCountInfo pc : planCountsInfo.getPlanCounts()){
							try {
								Calendar cc = Calendar.getInstance();								
								cc.setTime(sf.parse(pc.getDay()));
								
								int day=cc.get(Calendar.DAY_OF_MONTH);
								if(_countInfos.indexOfKey(day)>=0){
									_countInfos.get(day).planCount=pc.getCount();
								}else{
									CalendarPagerFragment.DailyPlanCountInfo dp =new CalendarPagerFragment.DailyPlanCountInfo();
									dp.planCount=pc.getCount();										
									_countInfos.put(day, dp);
								}
							} catch (Exception e) {
							}
						}
					}
																			
				}else{
					/*从本地数据库获取数据*/ 
					IDailyProvider dailyProvider = DBHelper.getInstance().getProvider(IDailyProvider.class);
					// Local dailies for the same range; each record's count is stored under its
					// day.
					List<DailyInfoImpl> dailyInfos = dailyProvider.getAllDaily(startTime, endTime, mSelfId).getList();
					if(dailyInfos!=null){
						for(DailyInfoImpl info : dailyInfos){
							CalendarPagerFragment.DailyPlanCountInfo dp =new CalendarPagerFragment.DailyPlanCountInfo();
							dp.dailyCount=info.getDailyCount();										
							try {
								Calendar cc = Calendar.getInstance();								
								cc.setTime(sf.parse(info.getDailyDate()));
								
								int day=cc.get(Calendar.DAY_OF_MONTH);										
								_countInfos.put(day, dp);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}					
					CalendarPlanProviderImpl planProvider = new CalendarPlanProviderImpl();
					// Fetches plans using times from the first day's start to the last day's end.
					List<CalendarPlanInfoImpl> cplans = planProvider.getAllPlan(startTime+" 00:00", endTime+" 23:59", mSelfId).getList();
					if(cplans!=null){
						Calendar sCalendar = Calendar.getInstance();
						Calendar eCalendar = Calendar.getInstance();
						for(CalendarPlanInfoImpl pinfo : cplans){
							// Keeps only the date part before the first space of each start and
							// end time.
							String tstartTime=pinfo.getStartTime().substring(0, pinfo.getStartTime().indexOf(" "));
							String tendTime=pinfo.getEndTime().substring(0, pinfo.getEndTime().indexOf(" "));
							try {
								sCalendar.setTime(sf.parse(tstartTime));
							} catch (ParseException e) {
								e.printStackTrace();
							}
							try {
								eCalendar.setTime(sf.parse(tendTime));
							} catch (Exception e) {
								e.printStackTrace();
							}
							// A plan ending after the shown week is cut at the week's last day.
							if(eCalendar.after(ec)){
								eCalendar.setTime(ec.getTime());
							}
							// Whole days between start and end. Example: start day 2 and end day 4
							// give 2, so the loop below marks days 2, 3 and 4, adding one plan to
							// each.
							long difDay = (eCalendar.getTime().getTime() - sCalendar.getTime().getTime())/ (60 * 60 * 24 * 1000);
							for(int i=0;i<=difDay;i++){
								int day=sCalendar.get(Calendar.DAY_OF_MONTH);
								if(_countInfos.indexOfKey(day)>=0){
									CalendarPagerFragment.DailyPlanCountInfo info=_countInfos.get(day);
									info.planCount=info.planCount+1;
								}else{
									CalendarPagerFragment.DailyPlanCountInfo dp =new CalendarPagerFragment.DailyPlanCountInfo();
									dp.planCount=1;										
									_countInfos.put(day, dp);
								}
								sCalendar.add(Calendar.DAY_OF_MONTH, 1);
							}
						}
					}
				}
			}
			return _countInfos;
		}
		
	}

	/**
	 * Starts a new tip load without cancelling the previous one; each result rebuilds mTipViews
	 * and refreshes weekView.
	 */
	public void loadDateTip(){
		dateTipTask=new LoadDateTipTask();
		dateTipTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Flips the two calendar views: whichever was hidden becomes visible and is initialised, and
	 * the other is hidden. Tips reload after every flip.
	 */
	private void changeDateTable() {
		if (mCalendarPager.getVisibility() == View.GONE) {
			mCalendarPager.setVisibility(View.VISIBLE);
			initAllCalendars();
		} else {
			mCalendarPager.setVisibility(View.GONE);
		}
        
		if (weekView.getVisibility() == View.GONE) {
			weekView.setVisibility(View.VISIBLE);
			initWeekCalendars();
		} else {
			weekView.setVisibility(View.GONE);
		}
		loadDateTip();
	}
	
	/**
	 * Shows the progress bar and starts a load; LoadDailyPlanTask's onPostExecute hides the bar
	 * again. The very first call goes through LoadTypeTask, which starts the list load itself.
	 * Later calls cancel any running load and start a new one with fromLocal as its parameter.
	 */
	private void onDateChange(boolean fromLocal) {
		loading_progressbar.setVisibility(View.VISIBLE);
		if (isFristTime) {
			isFristTime = false;
			
			loadTypeTask = new LoadTypeTask();
			loadTypeTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
			
		} else {
			if(mLoadDailyPlanTask!=null){
				mLoadDailyPlanTask.cancel(true);
			}
			mLoadDailyPlanTask=new LoadDailyPlanTask();
			mLoadDailyPlanTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, fromLocal); 
		}
	}
	
	/**
	 * 获取加载日志类型
	 */
	private void getDailyType(){
		// Builds the map in a local variable and assigns the field at the end, so the field
		// changes only once the map is complete. A later row with the same id overwrites an
		// earlier one.
		HashMap<Integer, String> typeMap=new HashMap<Integer, String>();
		IDailyTypeProvider provider=DBHelper.getInstance().getProvider(IDailyTypeProvider.class);
		DbResult<DailyTypeImpl> dbResult = provider.getAllDaily();
		List<DailyTypeImpl> listTemp=dbResult.getList();
		for (DailyTypeImpl iterable_element : listTemp) {
			typeMap.put(iterable_element.getDailytypeid(), iterable_element.getDailytypename());
		}
		dailyTypeMap=typeMap;
	}

	/**
	 * Loads the list for currentDate on a background thread. When connected it fetches dailies,
	 * then plans, from the server. Otherwise it reads plans, then dailies, from the database, so
	 * the two paths give different item orders. Items carry dailyPlanType 0 for dailies and 1 for
	 * plans.
	 */
	private class LoadDailyPlanTask extends AsyncTask<Boolean , Void, List<DailyPlanItemInfo>>
	{

		/**
		 * Shared by both remote requests; onCancelled cancels whichever collector was set last.
		 */
		private PacketCollector collector=null;
		
		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the background read and gives the adapter the day
			// being loaded.
			mDailyPlanAdapter.setCurrentSelectedDate(currentDate);
			super.onPreExecute();
		}
		
		@Override
		protected void onCancelled() {
			if(collector!=null){ //添加对collector的判空，避免空指针异常
				collector.cancel();
			}
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(List<DailyPlanItemInfo> result) {
			// Hides the progress bar and ends the pull-to-refresh state, then replaces the adapter
			// data. An empty list makes the ListView use the emptyView layout with no padding; a
			// non-empty list clears the ListView background.
			loading_progressbar.setVisibility(View.GONE);
			mListViewDailyPlan.onRefreshComplete();
			mDailyPlanAdapter.setList(result);
			mDailyPlanAdapter.notifyDataSetChanged();
			if(mDailyPlanAdapter.getCount() == 0){
				((ListView)mListViewDailyPlan.getRefreshableView()).setEmptyView(findViewById(R.id.emptyView));
				((ListView)mListViewDailyPlan.getRefreshableView()).setPadding(0, 0, 0, 0);
			}else{
				((ListView)mListViewDailyPlan.getRefreshableView()).setBackgroundResource(0);
			}
			
			// Every finished load reruns the reward checks.
			loadWeilingRedpacketInfos();//这里是加载微领红包活动

			
			super.onPostExecute(result);
		}
		
		@Override
		protected List<DailyPlanItemInfo> doInBackground(Boolean... params) {
			//获取加载日志类型
			getDailyType();
			
			List<DailyPlanItemInfo> dailyPlanList=new ArrayList<DailyPlanItemInfo>();
			
			XmppManager xmpp = XmppManager.getInstance();
			xmpp.xmppPreExecute(new XmppParams());
			// Connection state alone picks the source; a connected request that fails adds nothing
			// and does not fall back to the database.
			if(xmpp.isConnected() && xmpp.isAuthenticated()){
				XMPPConnection connection=xmpp.getConnection();
				loadDailyFromRemote(connection,currentDate,dailyPlanList);
				loadPlanFromRemote(connection,currentDate,dailyPlanList);
			}else{
				loadPlanFromLocal(currentDate,dailyPlanList);
				loadDailyFromLocal(currentDate,dailyPlanList);
			}		
			return dailyPlanList;
		}
		
		/**
		 * Turns each local daily for the day into a list item. The comment count comes from the
		 * local comment table. Types -1, 0 and -2 get fixed labels: 0 adds the commenter's name,
		 * and -2 adds the commenter's name and the create time. Any other type is looked up in
		 * dailyTypeMap. Returns the number of records read.
		 */
		private int loadDailyFromLocal(Calendar calendar,List<DailyPlanItemInfo> dailyList){
			IDailyProvider dailyProvider = DBHelper.getInstance().getProvider(IDailyProvider.class);
			IDailyCommentProvider commentProvider=DBHelper.getInstance().getProvider(IDailyCommentProvider.class);
			StringBuffer attIdsSb=new StringBuffer();
			List<DailyInfoImpl> list = dailyProvider.getAllDaily(dateFormat.format(calendar.getTime()), mSelfId).getList();
			UserProviderImpl userImpl=(UserProviderImpl) DBHelper.getInstance().getProvider(IUserProvider.class);
			for(DailyInfoImpl info:list){
				DailyPlanItemInfo itemInfo = new DailyPlanItemInfo();
				
				// Collects attachment ids so loadAtts can fetch them in one batch request.
				attIdsSb.append(info.attids).append(",");
				int commentCount = commentProvider.getAllDailyComment(info.getDailyId()).getCount();
				itemInfo.daily_comment_count = ""+commentCount;
				itemInfo.daily_content = info.getContent();
				int id=info.getCommentUserId();
				UserInfoImpl userInfoImpl=userImpl.getUserById(id);
				if(userInfoImpl!=null){
					itemInfo.daily_comment_userame = userInfoImpl.getUserName();
				}
				if(info.getType()==-1){
					itemInfo.daily_type="打赏记录";
				}else if(info.getType()==0){
					itemInfo.daily_type="批示人:"+itemInfo.daily_comment_userame;
				}else if(info.getType()==-2){
					itemInfo.daily_type=itemInfo.daily_comment_userame+" \t"+info.getCreateTime()+" \t已阅";
				}else{
					itemInfo.daily_type=dailyTypeMap.get(info.getType());
				}
				itemInfo.daily_id = info.getDailyId();
				itemInfo.daily_userid = info.getUserId();
				itemInfo.daily_data_local = info;
				itemInfo.dailyPlanType = 0;
				itemInfo.type=info.getType();
				itemInfo.createTime=info.getCreateTime();
				itemInfo.attids=info.attids;
				dailyList.add(itemInfo);
			}
			loadAtts(attIdsSb, dailyList);
			return list!=null?list.size():0;
		}
		/**
		 * Drops the trailing comma from the collected ids; for example "12,34," becomes "12,34",
		 * and an empty buffer leaves null. When connected it asks the server for those
		 * attachments, then reads each item's attachments from the local store by its own attids.
		 * In the offline path plan items are already in the list, so the loop visits them too.
		 */
		private void loadAtts(StringBuffer attIdsSb,List<DailyPlanItemInfo> dailyList){
			String attIds = null;
			if(attIdsSb.length()>0)
				attIds=attIdsSb.substring(0, attIdsSb.length()-1);
			PacketCollector collector = null;
			XmppManager xm=XmppManager.getInstance();
			xm.xmppPreExecute(new XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn=xm.getConnection();
				LoadAttachments.loadRemoteAtts(collector, conn, attIds, 8);
			}
			if(dailyList!=null){
				for (DailyPlanItemInfo itemInfo : dailyList) {
					List<Attachment> fatts = LoadAttachments.loadLocalAtts(itemInfo.attids);
					itemInfo.attachments = fatts;
				}
			}
		}
		
		/**
		 * Requests the user's dailies for the selected day and appends them. On timeout, exception
		 * or an error reply nothing is added. Labels follow the same type rules as the local path;
		 * remote items also carry the collect flag and count comments from the reply's comment
		 * list.
		 */
		private void loadDailyFromRemote(XMPPConnection connection,Calendar calendar,List<DailyPlanItemInfo> dailyList){
			IQ response = null;
			DailyPacket packet = new DailyPacket();
			packet.setUserId(mSelfId);
			packet.setDailyDate(dateFormat.format(calendar.getTime()));
			try {
				collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				connection.sendPacket(packet);
				response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(collector!=null)
					collector.cancel();
			}
			if (response != null && response.getType() != IQ.IqType.ERROR) {
				StringBuffer attIdsSb=new StringBuffer();

				packet = (DailyPacket) response;
				List<DailyInfo> list = packet.getDailies();
				UserProviderImpl userImpl=(UserProviderImpl) DBHelper.getInstance().getProvider(IUserProvider.class);
				for(DailyInfo info:list){
					DailyPlanItemInfo itemInfo = new DailyPlanItemInfo();
					
					attIdsSb.append(info.attids).append(",");
					itemInfo.daily_comment_count = ""+info.getComments().size(); 
					itemInfo.daily_content = info.getContent();
					int id=info.getCommentUserId();
					UserInfoImpl userInfoImpl=userImpl.getUserById(id);
					if(userInfoImpl!=null){
						itemInfo.daily_comment_userame = userInfoImpl.getUserName();
					}
					if(info.getType()==-1){
						itemInfo.daily_type="打赏记录";
						
					}else if(info.getType()==0){
						itemInfo.daily_type="批示人:"+itemInfo.daily_comment_userame;
					}else if(info.getType()==-2){
						//日志已阅：评论人，时间，已阅
						itemInfo.daily_type=itemInfo.daily_comment_userame+" \t"+info.getCreateTime()+" \t已阅";
					}else{
						itemInfo.daily_type=dailyTypeMap.get(info.getType());
					}
					itemInfo.daily_id = info.getDailyId();
					itemInfo.daily_userid = info.getUserId();
					itemInfo.daily_data_remote = info;
					itemInfo.dailyPlanType = 0;
					itemInfo.createTime=info.getCreateTime();
					itemInfo.attids=info.attids;
					itemInfo.type=info.getType();
					itemInfo.iscollect=info.getIscollect();
					dailyList.add(itemInfo);
				}
				
				loadAtts(attIdsSb, dailyList);
			}
		}
		
		/**
		 * Turns the local plans for the day into items with dailyPlanType 1; returns the number
		 * read.
		 */
		private int loadPlanFromLocal(Calendar calendar,List<DailyPlanItemInfo> planList){
			CalendarPlanProviderImpl planProvider = new CalendarPlanProviderImpl();
			List<CalendarPlanInfoImpl> list = planProvider.getAllPlan(dateFormat.format(calendar.getTime()),mSelfId).getList();
			for(CalendarPlanInfoImpl info:list){
				DailyPlanItemInfo itemInfo = new DailyPlanItemInfo();
				itemInfo.endtime=info.getEndTime();
				itemInfo.starttime=info.getStartTime();
				itemInfo.isallday=info.getIsAllDay();
				itemInfo.subject=info.getSubject();
				itemInfo.planid=info.getPlanId();
				itemInfo.location=info.getLocation();
				itemInfo.note=info.getDescription();
				itemInfo.planUserId=info.getUserId();
				itemInfo.info_local = info;
				itemInfo.dailyPlanType = 1;
				planList.add(itemInfo);
			}
			return list!=null?list.size():0;
		}
		
		/**
		 * Requests the day's plans and appends them. Each remote plan with attachment ids triggers
		 * its own attachment fetch, passing the plan id, before its local attachments are read;
		 * plans without ids get no attachments here.
		 */
		private void loadPlanFromRemote(XMPPConnection connection,Calendar calendar,List<DailyPlanItemInfo> planList){
			IQ response = null;
			CalendarPlanPacket packet = new CalendarPlanPacket();
			packet.setUserId(mSelfId);
			packet.setDay(dateFormat.format(calendar.getTime()));
			try {
				collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				connection.sendPacket(packet);
				response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(collector!=null)
					collector.cancel();
			}
			if (response != null && response.getType() != IQ.IqType.ERROR) {
				packet = (CalendarPlanPacket) response;
				List<CalendarPlanInfo> list=packet.getPlans();
				
				for(CalendarPlanInfo info:list){
					DailyPlanItemInfo itemInfo = new DailyPlanItemInfo();
					itemInfo.endtime=info.getEndTime();
					itemInfo.starttime=info.getStartTime();
					itemInfo.isallday=info.getIsAllDay();
					itemInfo.subject=info.getSubject();
					itemInfo.planid=info.getPlanId();
					itemInfo.info_remote = info;
					itemInfo.dailyPlanType = 1;
					itemInfo.location=info.getLocation();
					itemInfo.note=info.getDescription();
					itemInfo.planUserId=info.getUserId();
					itemInfo.subordinate=info.getSubordinate();
					itemInfo.subordinatename=info.getSubordinatename();
					itemInfo.atts= info.getAtts();
					itemInfo.uname = info.getUname();
					if(!TextUtils.isEmpty(info.getAtts())){
						LoadAttachments.loadRemoteAtts(null, connection, info.getAtts(), (int)info.getPlanId());
						List<Attachment> datts = LoadAttachments.loadLocalAtts(info.getAtts());
						itemInfo.attachments = datts; 
					}
					planList.add(itemInfo);
				}
				
			}
		}
		
	}

	/**
	 * Assigned once the first list load finishes; onDestroy reads it.
	 */
	WeilingRedPacketInfoTask weilingRedPacketInfoTask;
	/**
	 * Shows the overlay guide only on the first visit. The preference defaults to true and is
	 * saved as false as soon as the guide is shown, so it does not appear again even if it was
	 * never dismissed. Tapping either the image or its container hides both.
	 */
	public void showDayOperationGuide(){
		SharedPreferencesUtils sharedPreferencesUtils=SharedPreferencesUtils.getInstance(this);
		boolean toShow=sharedPreferencesUtils.getParam("FIRST_RUNNING_person_daily", true);
		if(toShow){
			guideContainer.setVisibility(View.VISIBLE);
			ivOperationGuide.setVisibility(View.VISIBLE);
			ivOperationGuide.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ivOperationGuide.setVisibility(View.GONE);
					guideContainer.setVisibility(View.GONE);
				}
			});
			guideContainer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ivOperationGuide.setVisibility(View.GONE);
					guideContainer.setVisibility(View.GONE);
				}
			});
			sharedPreferencesUtils.saveParam("FIRST_RUNNING_person_daily", false);
		}else{
			ivOperationGuide.setVisibility(View.GONE);
			guideContainer.setVisibility(View.GONE);
		}
	}

}
