/*
 * Shows another user's dailies and calendar plans for one chosen date, with a week strip or a
 * month pager for picking the date and a list of items below. Startup fetches a display config;
 * its callback sets the calendar mode and makes the first onDateChange call, which loads daily
 * types over XMPP before LoadDailyPlanTask gathers plans and dailies from the server or the local
 * database. currentDate is the shared state: calendar clicks, the date picker, the today button
 * and the refresh broadcast set it or read it, then call onDateChange. LoadDateTipTask separately
 * fetches per-day daily counts for the visible week to mark days in the week view, and onDestroy
 * cancels every running task's packet collector.
 */
package com.cms.activity.activity_daily;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.fragment.DailyPlanSearchResultFragment;
import com.cms.adapter.DailyPlanAdapter;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.ViewPagerScroller;
import com.cms.base.widget.calendar.CalendarPagerAdapter;
import com.cms.base.widget.calendar.CalendarPagerFragment;
import com.cms.base.widget.calendar.LunarCalendar;
import com.cms.base.widget.calendar.WeekView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IDailyCommentProvider;
import com.cms.db.IDailyProvider;
import com.cms.db.IDailyTypeProvider;
import com.cms.db.ILoadTimeProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.DailyInfoImpl;
import com.cms.db.model.DailyTypeImpl;
import com.cms.db.model.LoadTimeImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.UserProviderImpl;
import com.cms.xmpp.XmppManager;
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
 * The starting intent is read for MOS_INTENT_OTHER_DAILY_USER_ID and a boolean "canPishi" extra;
 * every request and local query made here is for that user id, never for the signed-in user.
 */
public class DailyAndPlanOtherActivity extends BaseFragmentActivity {

    /**
     * 刷新面板receiver详细action
     */
    public static final String MOS_ACTION_OTHER_DAILY_REFLASH = "MOS_ACTION_OTHER_DAILY_REFLASH";

    /**
     * intent参数：被查看日志的用户id
     */
    public static final String MOS_INTENT_OTHER_DAILY_USER_ID = "MOS_INTENT_OTHER_DAILY_USER_ID";
    /**
     * Id of the user being viewed, read once in onCreate and 0 when the extra is absent; it is
     * sent as the target user in plan, daily and count requests, used in local queries, and passed
     * to the month pager adapter and the search screen.
     */
    private int iUserId = 0;
    private View rootView;
    private PullToRefreshListView mListViewDailyPlan;
    private ViewPager mCalendarPager;
    private WeekView weekView;
    private ImageView mButtonNavPrev;
    private ImageView mButtonNavNext;
    /**
     * Month page index counted from LunarCalendar's minimum year, so index / 12 is the year offset
     * and index % 12 the zero-based month; the arrows and onPageSelected keep it in step with the
     * pager.
     */
    private int currentMonthIndex;
    private UIHeaderBarView mHeader;
    /**
     * While true, the next finished LoadDailyPlanTask discards its result and starts one more
     * remote load, so the list is filled only by the second and later results.
     */
    private boolean isFirstLoad = true;
    private BroadcastReceiver mRefreshOtherDailyReceiver;
    private LoadDailyPlanTask mLoadDailyPlanTask;
    private LoadDateTipTask dateTipTask;
    private FragmentManager fmanger;
    private CalendarPagerAdapter mCalendarPagerAdapter;
    private DailyPlanAdapter mDailyPlanAdapter;
    /**
     * Taken from the "canPishi" intent extra, default true; false hides the comment button in
     * initEvents.
     */
    boolean canPishi = true;

    // 今天 的名字
    private TextView currentday_btn;
    // 日历名字
    private TextView calendar_title_tv;
    private ProgressBar loading_progressbar;
    private TextView tvComment;
    private RadioGroup date_change_rg;
    private DailyPlanSearchResultFragment resultFrg;
    /** 当前选中的日期 **/
    private Calendar currentDate;
    /**
     * Daily type id to type name, replaced at the start of every LoadDailyPlanTask; a daily whose
     * type id is missing from it gets a null label.
     */
    private HashMap<Integer, String> dailyTypeMap;
    private LoadTypeTask loadTypeTask;
    private UserInfoImpl mUserInfoImpl;

    private static final int ANIM_DURATION = 300;

    /**
     * 首次加载时先加载日志类型
     */
    private boolean isFristTime = true;

    private LoadDailyConfigTask loadDailyConfigTask;
    private DailyConfigInfo dailyConfigInfo;

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are read before any view work so the listeners set up below see the final
        // values.
        iUserId = getIntent().getIntExtra(MOS_INTENT_OTHER_DAILY_USER_ID, 0);
        rootView = getLayoutInflater().inflate(R.layout.activity_daily_and_plan_other, null);
        canPishi = getIntent().getBooleanExtra("canPishi", true);
        setContentView(rootView);

        // currentDate starts at now and is replaced, not mutated, by the date-changing handlers.
        currentDate = Calendar.getInstance();
        fmanger = getSupportFragmentManager();
        // initContexts must run before initEvents because the listeners are attached to views it
        // looks up; loadConfig comes last since its callback calls initData, which also needs
        // those views.
        initContexts();
        initEvents();

        loadConfig();

        // Runs on the serial executor; the user it loads fills mUserInfoImpl, which both comment
        // screens read for the target id and name.
        new LoadUserInfoTask().executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
        mRefreshOtherDailyReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // A refresh broadcast reloads the list for currentDate from the server (false) and
                // reloads the week markers.
                onDateChange(false);
                // 加载标记
                loadDateTip();

            }
        };
        // Registered here and unregistered first in onDestroy, so the receiver lives exactly as
        // long as this activity instance.
        registerReceiver(mRefreshOtherDailyReceiver, new IntentFilter(MOS_ACTION_OTHER_DAILY_REFLASH));
    }

    private void loadConfig() {
        // The callback picks the calendar mode: only a non-null config whose calendarview is
        // exactly "week" selects the week view; a null config, a null value or any other string
        // selects the month pager.
        loadDailyConfigTask = new LoadDailyConfigTask(new LoadDailyConfigTask.OnLoadDialyConfigFinishListener() {

            @Override
            public void onFinish(DailyConfigInfo result) {
                // The config is kept in dailyConfigInfo before the mode decision so it stays
                // available after the callback.
                dailyConfigInfo = result;
                if (result != null) {
                    String calendarview = result.getCalendarview();
                    if (calendarview != null && calendarview.equals("week")) {
                        initData("week");
                    } else {
                        initData("month");
                    }
                } else {
                    initData("month");
                }
                // onDateChange runs only after initData has created mDailyPlanAdapter, which
                // LoadDailyPlanTask.onPreExecute uses; as the first call it starts LoadTypeTask.
                onDateChange(false);
            }
        });
        loadDailyConfigTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        // The receiver goes first so a late refresh broadcast cannot start new tasks while the
        // running ones are being stopped.
        unregisterReceiver(mRefreshOtherDailyReceiver);
        if (mLoadDailyPlanTask != null) {
            // Calling onCancelled directly releases each task's packet collector, and cancel(true)
            // keeps onPostExecute from running after destroy.
            mLoadDailyPlanTask.cancel(true);
            mLoadDailyPlanTask.onCancelled();
        }
        mLoadDailyPlanTask = null;
        if (dateTipTask != null) {
            dateTipTask.cancel(true);
            dateTipTask.onCancelled();
        }
        dateTipTask = null;
        if (loadTypeTask != null) {
            loadTypeTask.cancel(true);
            loadTypeTask.onCancelled();
        }
        loadTypeTask = null;
        if (loadDailyConfigTask != null) {
            loadDailyConfigTask.cancel(true);
            loadDailyConfigTask.onCancelled();
        }
        super.onDestroy();
    }

    /**
     * Builds a fresh list adapter, then sets the two calendar views to the opposite of the wanted
     * mode, because changeDateTable flips both. Trace: "week" leaves the pager VISIBLE and the
     * week view GONE, and changeDateTable then hides the pager and shows and initialises the week
     * view; "month" ends with the pager shown and initialised and the week view hidden.
     */
    private void initData(String string) {
        mDailyPlanAdapter = new DailyPlanAdapter(this, true, false, 0);
        mListViewDailyPlan.setAdapter(mDailyPlanAdapter);
        initTitleCalendar();
        // The listener is removed first because RadioGroup.check fires onCheckedChanged, which
        // would call changeDateTable a second time and flip the views back.
        date_change_rg.setOnCheckedChangeListener(null);
        if (string.equals("week")) {
            mCalendarPager.setVisibility(View.VISIBLE);
            weekView.setVisibility(View.GONE);
            date_change_rg.check(R.id.week_rb);
        } else {
            mCalendarPager.setVisibility(View.GONE);
            weekView.setVisibility(View.VISIBLE);
            date_change_rg.check(R.id.month_rb);
        }
        changeDateTable();

        /** 月切换 周切换 */
        date_change_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                changeDateTable();
            }
        });

    }

    private void initContexts() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mCalendarPager = (ViewPager) findViewById(R.id.viewpager_calendar_pager);
        // Keeps up to three month pages on each side of the current one alive instead of
        // rebuilding them while paging.
        mCalendarPager.setOffscreenPageLimit(3);
        ViewPagerScroller.attachTo(mCalendarPager);
        mButtonNavPrev = (ImageView) findViewById(R.id.button_month_prev);
        mButtonNavNext = (ImageView) findViewById(R.id.button_month_next);
        mListViewDailyPlan = (PullToRefreshListView) findViewById(R.id.listview_daily_plan);
        calendar_title_tv = (TextView) findViewById(R.id.calendar_title_tv);
        weekView = (WeekView) findViewById(R.id.week_calendar_pager);
        loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
        date_change_rg = (RadioGroup) findViewById(R.id.date_change_rg);
        // One colour selector gives both the week and month radio buttons their text colours for
        // each state.
        ColorStateList cList = getResources().getColorStateList(R.drawable.daily_and_plan_radio_text_selector);

        RadioButton rBtnWeek = (RadioButton) findViewById(R.id.week_rb);
        rBtnWeek.setTextColor(cList);

        RadioButton month_rb = (RadioButton) findViewById(R.id.month_rb);
        month_rb.setTextColor(cList);
        currentday_btn = (TextView) findViewById(R.id.currentday_btn);
        currentday_btn.setText("今日");
        LayoutTransition transitioner = new LayoutTransition();

        Animator appearingAnim = transitioner.getAnimator(LayoutTransition.APPEARING);
        transitioner.setAnimator(LayoutTransition.APPEARING, appearingAnim);
        Animator disappAnim = transitioner.getAnimator(LayoutTransition.DISAPPEARING);
        transitioner.setAnimator(LayoutTransition.DISAPPEARING, disappAnim);
        // Editing is not offered on another user's page, while the comment button is shown;
        // initEvents hides it again when canPishi is false.
        findViewById(R.id.show_edit_btn).setVisibility(View.GONE);
        tvComment = (TextView) findViewById(R.id.tvComment);
        tvComment.setVisibility(View.VISIBLE);
    }

    private void initEvents() {
        // Left header button closes with a slide-out animation, right button opens the search
        // screen for the same user id under "userid", and the third button does nothing.
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View v) {
                DailyAndPlanOtherActivity.this.finish();
                overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View v) {
                Intent intent = new Intent(DailyAndPlanOtherActivity.this, DailyAndPlanSearchActivity.class);
                intent.putExtra("userid", iUserId);
                startActivity(intent);

            }

            @Override
            public void onButtonLastClick(View v) {
            }
        });

        mListViewDailyPlan.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull to refresh always reloads from the server (false) and replaces any running
                // list task.
                if (mLoadDailyPlanTask != null) {
                    mLoadDailyPlanTask.cancel(true);
                }
                mLoadDailyPlanTask = new LoadDailyPlanTask();
                mLoadDailyPlanTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, new Boolean[] { false });
            }
        });

        mListViewDailyPlan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is indexed with position - 1, so list position 1 maps to the first
                // adapter item.
                DailyPlanAdapter.DailyPlanItemInfo info = mDailyPlanAdapter
                        .getItem(position - 1);
                XmppManager xm = XmppManager.getInstance();
                // Only dailies (dailyPlanType 0; plans are 1) whose commenter is the signed-in
                // XMPP user open the comment screen; every other row ignores the click.
                if (info.dailyPlanType == 0 && info.commentUserId == xm.getUserId()) {
                    Intent intent = new Intent();
                    intent.setClass(DailyAndPlanOtherActivity.this, DailyAndPlanCommentActivity.class);
                    intent.putExtra("intent_dailyinfo", info);
                    intent.putExtra("comment_toid", mUserInfoImpl.getUserId());
                    // daily_date is currentDate as yyyy-MM-dd, the date the list currently shows.
                    intent.putExtra("daily_date", formatDate(currentDate));
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                }
            }
        });

        // 返回今日
        currentday_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets to now, reloads the list from the server and re-initialises whichever
                // calendar is visible; only the week mode reloads markers here.
                currentDate = Calendar.getInstance();
                onDateChange(false);
                if (mCalendarPager.getVisibility() == View.VISIBLE) {
                    initAllCalendars();
                }
                if (weekView.getVisibility() == View.VISIBLE) { // 周
                    initWeekCalendars();
                    // 刷新标记
                    loadDateTip();
                }

            }
        });

        /** 月切换 周切换 */
        date_change_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Same toggle as the one installed by initData, which overwrites this listener
                // once the mode is known.
                changeDateTable();
            }
        });
        // Runs after initContexts made tvComment visible, so a false canPishi wins.
        if (!canPishi) {
            tvComment.setVisibility(View.GONE);
        }
        tvComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the add-comment screen addressed to the viewed user for currentDate.
                Intent intent = new Intent();
                intent.setClass(DailyAndPlanOtherActivity.this, DailyAddCommentActivity.class);
                intent.putExtra("comment_toname", mUserInfoImpl.getUserName());
                intent.putExtra("comment_toid", mUserInfoImpl.getUserId());
                intent.putExtra("daily_date", formatDate(currentDate));
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
            }
        });
    }

    /**
     * 加载当前日期的日志与日程
     */
    private void onDateChange(boolean fromLocal) {
        // fromLocal true makes the list task try the local database before the server; false goes
        // straight to the server when connected. The progress bar shown here is hidden only when a
        // list result is applied.
        loading_progressbar.setVisibility(View.VISIBLE);
        if (isFristTime) {
            isFristTime = false;
            loadTypeTask = new LoadTypeTask();
            loadTypeTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
        } else {
            // The replaced task is stopped the same way as in onDestroy, so only the newest task
            // fills the list.
            if (mLoadDailyPlanTask != null) {
                mLoadDailyPlanTask.cancel(true);
                mLoadDailyPlanTask.onCancelled();
            }
            mLoadDailyPlanTask = new LoadDailyPlanTask();
            mLoadDailyPlanTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, fromLocal);
        }
    }

    /**
     * 格式化 Calendar 为 yyyy-MM-dd 字符
     */
    private String formatDate(Calendar calendar) {
        // A new SimpleDateFormat per call, since SimpleDateFormat is not thread-safe and this runs
        // on both the UI thread and task threads; the fifth of March gives year-03-05.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return format.format(calendar.getTime());
    }

    /***
     * 初始化日历
     */
    private void initTitleCalendar() {
        // Title is computed from today's month index: an index of 25 gives the minimum year plus 2
        // and month 25 % 12 + 1 = 2; the "year-MM" string then has "-" replaced by 年 and 月
        // appended.
        currentMonthIndex = CalendarPagerAdapter.getMonthIndexOfToday();
        int year = LunarCalendar.getMinYear() + currentMonthIndex / 12;
        int month = currentMonthIndex % 12 + 1;
        String ym = year + "-" + Util.pad(month);
        String ctitle = ym.replace("-", "年") + "月";
        calendar_title_tv.setText(ctitle);
        calendar_title_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogUtils.showTaskRequestDatePickerDialog(DailyAndPlanOtherActivity.this, "选择跳转日期",
                        currentDate, null, null, new DialogUtils.DefaultOnDialogListener<Calendar>() {

                            @Override
                            public void onDialogSubmit(Calendar t) {
                                // Calendar.MONTH is zero-based, hence + 1; both dates are compared
                                // field by field.
                                int currentYear = t.get(Calendar.YEAR);
                                int currentMonth = t.get(Calendar.MONTH) + 1;
                                int currentDay = t.get(Calendar.DATE);

                                int oldYear = currentDate.get(Calendar.YEAR);
                                int oldMonth = currentDate.get(Calendar.MONTH) + 1;
                                int oldDay = currentDate.get(Calendar.DATE);

                                // Only a different day triggers work; the visible calendar is then
                                // re-positioned on the picked date.
                                if (currentYear != oldYear || currentMonth != oldMonth || currentDay != oldDay) {
                                    currentDate = t;
                                    if (weekView.getVisibility() == View.VISIBLE) {// 周
                                        initWeekCalendars();
                                    } else {
                                        initAllCalendars();
                                    }
                                }

                            }
                        });
            }
        });
        mButtonNavPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In week mode the week view steps back one week and its onShowPreviousWeek
                // listener updates the title and markers; in month mode the index drops by one and
                // moving the pager fires onPageSelected, which updates the title.
                if (weekView.getVisibility() == View.VISIBLE) {// 周
                    weekView.previousWeek();
                } else {

                    currentMonthIndex--;
                    mCalendarPager.setCurrentItem(currentMonthIndex);
                }
            }
        });
        mButtonNavNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the previous button: one week or one month forward.
                if (weekView.getVisibility() == View.VISIBLE) {// 周
                    weekView.nextWeek();
                } else {

                    currentMonthIndex++;
                    mCalendarPager.setCurrentItem(currentMonthIndex);
                }

            }
        });

    }

    private void setCalendarTitle(int year, int month, int week) {
        // Month and week are printed as given, without padding: year y, month 5, week 3 gives
        // y年5月第3周.
        calendar_title_tv.setText(year + "年" + month + "月" + "第" + week + "周");
    }

    /**
     * 初始化周日历
     */
    private void initWeekCalendars() {

        // The week view is positioned on currentDate, and the title is then read back from the
        // week view rather than from currentDate.
        if (currentDate != null) {
            weekView.setCalendar(currentDate);
        }
        // 设置当前时间 年月日 名字
        setCalendarTitle(weekView.getYear(), weekView.getMonth(), weekView.getWeek());

        // 周切换与日期点击事件
        weekView.setOnWeekListener(new WeekView.WeekEvent() {
            @Override
            public void onShowNextWeek(int year, int month, int week) {
                // Moving to another week changes only the title and markers; currentDate and the
                // list stay as they were.
                setCalendarTitle(year, month, week);
                // 加载标记
                loadDateTip();
            }

            @Override
            public void onShowPreviousWeek(int year, int month, int week) {
                setCalendarTitle(year, month, week);
                // 加载标记
                loadDateTip();
            }

            @Override
            public void onDayClicked(Calendar calendar) {
                currentDate = calendar;
                // A day click loads with fromLocal true: local dailies first, and the server only
                // when none are stored for that day.
                onDateChange(true);
            }

            @Override
            public void onDaySelected(Calendar calendar) {

                // Selection only records the date; no reload happens until a click or another
                // trigger.
                currentDate = calendar;
            }
        });
    }

    private void initAllCalendars() {
        // currentDate decides the page; an existing adapter is reused and only its title, selected
        // date and page are updated.
        currentMonthIndex = CalendarPagerAdapter.getMonthIndex(currentDate);
        if (mCalendarPagerAdapter != null) {
            String title = mCalendarPagerAdapter.getYearMonth(currentMonthIndex);
            String ctitle = title.replace("-", "年") + "月";
            calendar_title_tv.setText(ctitle);
            mCalendarPagerAdapter.setSelectedDate(currentDate);
            mCalendarPager.setCurrentItem(currentMonthIndex);
        } else {
            // First use creates the adapter for the viewed user; setCurrentItem runs before the
            // page listener is attached, so the title is set directly below.
            mCalendarPagerAdapter = new CalendarPagerAdapter(getSupportFragmentManager(), 2, iUserId);
            mCalendarPagerAdapter.setSelectedDate(currentDate);
            mCalendarPager.setAdapter(mCalendarPagerAdapter);
            mCalendarPager.setCurrentItem(currentMonthIndex);
            String title = mCalendarPagerAdapter.getYearMonth(currentMonthIndex);
            String ctitle = title.replace("-", "年") + "月";
            calendar_title_tv.setText(ctitle);
            mCalendarPagerAdapter.setOnCellClickListener(new CalendarPagerFragment.OnCellClickListener() {
                @Override
                public void onCellClick(View v) {
                    // Cell views carry a LunarCalendar tag; cells with any other tag are ignored,
                    // and a tagged cell loads its date from the server.
                    Object obj = v.getTag();
                    if (obj != null && (obj instanceof LunarCalendar)) {
                        LunarCalendar calendar = (LunarCalendar) obj;
                        currentDate = calendar.getGregorianCalendar();

                        // 请求日志数据
                        onDateChange(false);

                    }
                }
            });
            mCalendarPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float xFloat, int xInt) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Paging by swipe or arrows updates only the index and title; the list stays
                    // on currentDate until a cell is clicked.
                    currentMonthIndex = position;
                    String title = mCalendarPagerAdapter.getYearMonth(position);
                    String ctitle = title.replace("-", "年") + "月";
                    calendar_title_tv.setText(ctitle);
                }
            });
        }
    }

    /**
     * 切换日历
     */
    private void changeDateTable() {
        // Each view is flipped on its own: the one being shown is initialised, and the week view
        // also reloads its markers, so one call switches from one mode to the other.
        if (mCalendarPager.getVisibility() == View.GONE) {
            mCalendarPager.setVisibility(View.VISIBLE);
            initAllCalendars();
        } else {
            mCalendarPager.setVisibility(View.GONE);
        }
        if (weekView.getVisibility() == View.GONE) {
            weekView.setVisibility(View.VISIBLE);
            initWeekCalendars();
            loadDateTip();
        } else {
            weekView.setVisibility(View.GONE);
        }
    }

    /**
     * Day of month to marker drawable id, or 0 for no marker, rebuilt from each LoadDateTipTask
     * result.
     */
    private SparseIntArray mTipViews = null;

    /**
     * Called from the refresh receiver, the week listeners, the today button and changeDateTable.
     */
    public void loadDateTip() {
        if (dateTipTask != null) {
            dateTipTask.cancel(true);
        }
        dateTipTask = new LoadDateTipTask();
        // Each call cancels the previous task, starts a new one and replaces the stored reference.
        dateTipTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
    }

    /**
     * Asks the server for daily types changed since the stored max time; doInBackground always
     * returns null and onPostExecute starts the list load whatever happened.
     */
    class LoadTypeTask extends AsyncTask<String, Void, List<DailyTypeImpl>> {

        private PacketCollector collector;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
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
            // This first list load runs on the dual-thread executor with fromLocal false.
            mLoadDailyPlanTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new Boolean[] { false });
            super.onPostExecute(result);
        }

        @Override
        protected List<DailyTypeImpl> doInBackground(String... params) {
            String maxUpdateTime = null;
            ILoadTimeProvider maxTimeProvider = DBHelper.getInstance().getProvider(ILoadTimeProvider.class);
            // The stored max time comes from load time record 3; with no record or no time,
            // "1970-01-01" is sent so every type is requested.
            LoadTimeImpl loadTimeImpl = maxTimeProvider.getLoadTimeImpl(3);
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
            xm.xmppPreExecute(new XmppManager.XmppParams());

            // The request is sent only when authenticated and connected; otherwise the task
            // finishes without contacting the server.
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();

                DailyTypePacket seekPacket = new DailyTypePacket();
                seekPacket.setType(IQ.IqType.GET);
                DailyTypesInfo types = new DailyTypesInfo();
                types.setMaxTime(maxUpdateTime);
                seekPacket.setDailies(types);

                collector = conn.createPacketCollector(new PacketIDFilter(seekPacket.getPacketID()));
                IQ response = null;
                try {
                    conn.sendPacket(seekPacket);
                    // Waits at most Smack's packet reply timeout; the finally block cancels the
                    // collector after a reply, a timeout or an exception.
                    response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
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
     * 当前周每天的日志标记
     */
    class LoadDateTipTask extends AsyncTask<Void, Void, SparseArray<CalendarPagerFragment.DailyPlanCountInfo>> {

        private PacketCollector collector;

        @Override
        protected void onPostExecute(SparseArray<CalendarPagerFragment.DailyPlanCountInfo> result) {
            super.onPostExecute(result);
            // Rebuilt from empty, so days missing from the result get no entry; negative keys and
            // zero counts map to 0 and positive counts to the count icon before the week view is
            // refreshed.
            mTipViews = new SparseIntArray();
            for (int i = 0; i < result.size(); i++) {
                int j = result.keyAt(i);
                if (j >= 0) {
                    CalendarPagerFragment.DailyPlanCountInfo val = result.get(j);
                    if (val.dailyCount > 0) {
                        // 设置显示图标
                        mTipViews.put(j, R.drawable.abc_ic_count_daily);
                    } else {
                        mTipViews.put(j, 0);
                    }
                } else {
                    mTipViews.put(j, 0);
                }

            }
            weekView.refreshTipView(mTipViews);

        }

        @Override
        protected void onCancelled() {
            if (collector != null) {
                collector.cancel();
            }
            super.onCancelled();
        }

        @Override
        protected SparseArray<CalendarPagerFragment.DailyPlanCountInfo> doInBackground(Void... params) {
            SparseArray<CalendarPagerFragment.DailyPlanCountInfo> _countInfos = new SparseArray<CalendarPagerFragment.DailyPlanCountInfo>();
            XmppManager xmpp = XmppManager.getInstance();
            xmpp.xmppPreExecute(new XmppManager.XmppParams());
            if (xmpp.isConnected() && xmpp.isAuthenticated()) {
                XMPPConnection connection = xmpp.getConnection();
                // 处理远程数据
                DailyPlanCountPacket packet = new DailyPlanCountPacket();
                new DailyPlanCountPacket();

                collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
                packet.setUserId(xmpp.getUserId());

                Calendar sc = weekView.getPositionCalendar(0);
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String startTime = sf.format(sc.getTime());
                String endTime = sf.format(weekView.getPositionCalendar(6).getTime());
                packet.setSDay(startTime);
                packet.setEDay(endTime);
                // The count request is sent for the viewed user, iUserId.
                packet.setUserId(iUserId);
                connection.sendPacket(packet);
                // Waits up to the reply timeout, then cancels the collector at once.
                IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                collector.cancel();
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    // 服务器返回的原始数据
                    DailyPlanCountPacket packet2 = (DailyPlanCountPacket) response;
                    // 日志数量
                    DailyCountsInfo dailyCountsInfo = packet2.getDailyCounts();
                    if (dailyCountsInfo != null) {
                        for (DailyCountInfo daily : dailyCountsInfo.getDailyCounts()) {
                            CalendarPagerFragment.DailyPlanCountInfo dp = new CalendarPagerFragment.DailyPlanCountInfo();
                            dp.dailyCount = daily.getCount();
                            try {
                                // 获取时间
                                Calendar cc = Calendar.getInstance();
                                cc.setTime(sf.parse(daily.getDay()));
                                int day = cc.get(Calendar.DAY_OF_MONTH);
                                // Keyed by day of month: seven consecutive days never share a day
                                // number, so a week crossing months, such as 29, 30, 31, 1, 2, 3,
                                // 4, still gets distinct keys; a day string that fails to parse is
                                // skipped.
                                _countInfos.put(day, dp);
                            } catch (Exception ex) {
                            }
                        }
                    }
                } else {
                    // With no reply or an error reply, counts come from the local database for the
                    // same date range and user.
                    IDailyProvider dailyProvider = DBHelper.getInstance().getProvider(
                            IDailyProvider.class);
                    List<DailyInfoImpl> dailyInfos = dailyProvider.getAllDaily(startTime, endTime, iUserId)
                            .getList();
                    if (dailyInfos != null) {
                        for (DailyInfoImpl daily : dailyInfos) {
                            CalendarPagerFragment.DailyPlanCountInfo dp = new CalendarPagerFragment.DailyPlanCountInfo();
                            dp.dailyCount = daily.getDailyCount();
                            try {
                                Calendar cc = Calendar.getInstance();
                                cc.setTime(sf.parse(daily.getDailyDate()));
                                int day = cc.get(Calendar.DAY_OF_MONTH);
                                _countInfos.put(day, dp);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
            return _countInfos;
        }
    }

    /**
     * 请求日志 日程 data
     * 
     */
    private class LoadDailyPlanTask extends AsyncTask<Boolean, Void, List<DailyPlanAdapter.DailyPlanItemInfo>> {

        /**
         * Each remote helper assigns its own collector to this field before waiting, so
         * onCancelled cancels whichever request is in flight.
         */
        private PacketCollector collector = null;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work, telling the adapter which date the
            // coming list belongs to.
            mDailyPlanAdapter.setCurrentSelectedDate(currentDate);
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            if (collector != null) {
                collector.cancel();
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(List<DailyPlanAdapter.DailyPlanItemInfo> result) {
            // The first result is dropped and a remote reload started, leaving the progress bar
            // visible until that reload finishes.
            if (isFirstLoad) {
                isFirstLoad = false;
                mLoadDailyPlanTask = new LoadDailyPlanTask();
                mLoadDailyPlanTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, new Boolean[] { false });
            } else {
                // Ends any pull-refresh animation, hides the progress bar and replaces the
                // adapter's items with this result.
                mListViewDailyPlan.onRefreshComplete();
                loading_progressbar.setVisibility(View.GONE);
                mDailyPlanAdapter.setList(result);
                mDailyPlanAdapter.notifyDataSetChanged();
                // 设置空时的数据显示
                if (mDailyPlanAdapter.getCount() == 0) {
                    ((ListView) mListViewDailyPlan.getRefreshableView()).setEmptyView(findViewById(R.id.emptyView));
                    ((ListView) mListViewDailyPlan.getRefreshableView()).setPadding(0, 0, 0, 0);
                } else {
                    ((ListView) mListViewDailyPlan.getRefreshableView()).setBackgroundResource(0);
                }
                super.onPostExecute(result);
            }
        }

        @Override
        protected List<DailyPlanAdapter.DailyPlanItemInfo> doInBackground(Boolean... params) {
            // Fills dailyTypeMap first, since both daily loaders label items with it.
            getDailyType();
            List<DailyPlanAdapter.DailyPlanItemInfo> dailyPlanList = new ArrayList<DailyPlanAdapter.DailyPlanItemInfo>();
            XmppManager xmpp = XmppManager.getInstance();
            xmpp.xmppPreExecute(new XmppManager.XmppParams());
            if (xmpp.isConnected() && xmpp.isAuthenticated()) {
                XMPPConnection connection = xmpp.getConnection();

                // params[0] is the fromLocal flag passed by executeOnExecutor.
                if (params[0]) {
                    // 先从本地获取
                    int n2 = loadDailyFromLocal(currentDate, dailyPlanList);
                    // The local count decides: 0 stored dailies for the day means the server is
                    // asked instead.
                    if (n2 == 0) {
                        // 从远程获取
                        loadDailyFromRemote(connection, currentDate, dailyPlanList);
                    }
                } else {
                    // 从远程获取
                    loadPlanFromRemote(connection, currentDate, dailyPlanList);
                    // Plans are added before dailies, so plans lead the list; offline, only local
                    // dailies are loaded and no plans.
                    loadDailyFromRemote(connection, currentDate, dailyPlanList);
                }
            } else {
                // 从本地获取
                loadDailyFromLocal(currentDate, dailyPlanList);
            }

            return dailyPlanList;
        }

        private void loadPlanFromRemote(XMPPConnection connection, Calendar calendar,
                List<DailyPlanAdapter.DailyPlanItemInfo> planList) {
            IQ response = null;
            // Requests the viewed user's plans for the given day; the finally block cancels the
            // collector in every case.
            CalendarPlanPacket packet = new CalendarPlanPacket();
            packet.setUserId(iUserId);
            packet.setDay(formatDate(calendar));
            try {
                collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
                connection.sendPacket(packet);
                response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (collector != null) {
                    collector.cancel();
                }
            }

            if (response != null && response.getType() != IQ.IqType.ERROR) {
                List<CalendarPlanInfo> list = ((CalendarPlanPacket) response).getPlans();
                StringBuffer attIdsSb = new StringBuffer();
                // Each plan becomes an item with dailyPlanType 1, and its attachment ids are
                // appended with a trailing comma, e.g. "3" then "5,6" build "3,5,6,".
                for (CalendarPlanInfo info : list) {
                    DailyPlanAdapter.DailyPlanItemInfo itemInfo = new DailyPlanAdapter.DailyPlanItemInfo();
                    attIdsSb.append(info.getAtts()).append(",");
                    itemInfo.endtime = info.getEndTime();
                    itemInfo.starttime = info.getStartTime();
                    itemInfo.isallday = info.getIsAllDay();
                    itemInfo.subject = info.getSubject();
                    itemInfo.planid = info.getPlanId();
                    itemInfo.info_remote = info;
                    itemInfo.dailyPlanType = 1;
                    itemInfo.location = info.getLocation();
                    itemInfo.note = info.getDescription();
                    itemInfo.attids = info.getAtts();
                    itemInfo.subordinatename = info.getSubordinatename();
                    planList.add(itemInfo);
                }
                loadAtts(attIdsSb, planList);
            }
        }

        /**
         * Returns the number of stored dailies for the user and day; the caller treats 0 as a
         * signal to fetch from the server.
         */
        private int loadDailyFromLocal(Calendar calendar, List<DailyPlanAdapter.DailyPlanItemInfo> dailyList) {
            IDailyProvider dailyProvider = DBHelper.getInstance().getProvider(IDailyProvider.class);
            IDailyCommentProvider commentProvider = DBHelper.getInstance().getProvider(
                    IDailyCommentProvider.class);
            StringBuffer attIdsSb = new StringBuffer();
            List<DailyInfoImpl> list = dailyProvider.getAllDaily(formatDate(calendar), iUserId).getList();
            UserProviderImpl userImpl = (UserProviderImpl) DBHelper.getInstance()
                    .getProvider(IUserProvider.class);
            for (DailyInfoImpl info : list) {
                DailyPlanAdapter.DailyPlanItemInfo itemInfo = new DailyPlanAdapter.DailyPlanItemInfo();
                attIdsSb.append(info.attids).append(",");
                // The comment count comes from the local comment store, not from the daily record.
                int commentCount = commentProvider.getAllDailyComment(info.getDailyId()).getCount();
                itemInfo.daily_comment_count = commentCount + "";
                itemInfo.daily_content = info.getContent();
                if (userImpl.getUserById(info.getCommentUserId()) != null) {
                    // 批示人用户名
                    itemInfo.daily_comment_userame = userImpl.getUserById(info.getCommentUserId()).getUserName();
                }
                // Labels: -1 gives the reward record label, 0 gives "批示人:" plus the commenter
                // name, -2 gives the name, a tab, the create time, a tab and "已阅", and any other
                // type the name from dailyTypeMap.
                if (info.getType() == -1) {
                    itemInfo.daily_type = "打赏记录";
                } else if (info.getType() == 0) {
                    itemInfo.daily_type = "批示人:" + itemInfo.daily_comment_userame;
                } else if (info.getType() == -2) {
                    // 若审批人已读,批示人:xxx 已阅
                    itemInfo.daily_type = itemInfo.daily_comment_userame + " \t" + info.getCreateTime() + " \t已阅";

                } else {
                    // A type id not in dailyTypeMap leaves the label null.
                    itemInfo.daily_type = dailyTypeMap.get(info.getType());
                }
                itemInfo.commentUserId = info.getCommentUserId();
                itemInfo.daily_id = info.getDailyId();
                itemInfo.daily_userid = info.getUserId();
                itemInfo.daily_data_local = info;
                itemInfo.dailyPlanType = 0;
                itemInfo.createTime = info.getCreateTime();
                itemInfo.attids = info.attids;
                dailyList.add(itemInfo);
            }
            loadAtts(attIdsSb, dailyList);
            // A null list yields 0 here.
            return list != null ? list.size() : 0;
        }

        /**
         * Drops the trailing comma, so "3,5,6," becomes "3,5,6"; an empty buffer leaves attIds
         * null. When online, LoadAttachments fetches the remote attachments for those ids, then
         * each item gets its attachments from the local store by its own attids.
         */
        private void loadAtts(StringBuffer attIdsSb, List<DailyPlanAdapter.DailyPlanItemInfo> dailyList) {
            String attIds = null;
            if (attIdsSb.length() > 0) {
                attIds = attIdsSb.substring(0, attIdsSb.length() - 1);
            }
            PacketCollector collector = null;
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                LoadAttachments.loadRemoteAtts(collector, conn, attIds, 8);
            }

            if (dailyList != null) {
                // Walks the whole list it is given, which in the remote path already holds the
                // plan items attached earlier.
                for (DailyPlanAdapter.DailyPlanItemInfo info : dailyList) {
                    List<Attachment> fatts = LoadAttachments.loadLocalAtts(info.attids);
                    info.attachments = fatts;
                }
            }
        }

        /**
         * Requests the viewed user's dailies for the day; items are labelled as in the local path,
         * but the comment count is the size of the reply's comment list and the item type is
         * recorded too.
         */
        private void loadDailyFromRemote(XMPPConnection connection, Calendar calendar,
                List<DailyPlanAdapter.DailyPlanItemInfo> dailyList) {
            IQ response = null;
            DailyPacket packet = new DailyPacket();
            packet.setUserId(iUserId);
            packet.setDailyDate(formatDate(calendar));
            try {
                collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
                connection.sendPacket(packet);
                response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (collector != null) {
                    collector.cancel();
                }
            }

            if (response != null) {
                StringBuffer attIdsSb = new StringBuffer();
                List<DailyInfo> list = ((DailyPacket) response).getDailies();
                UserProviderImpl userImpl = (UserProviderImpl) DBHelper.getInstance()
                        .getProvider(IUserProvider.class);
                for (DailyInfo info : list) {
                    DailyPlanAdapter.DailyPlanItemInfo itemInfo = new DailyPlanAdapter.DailyPlanItemInfo();
                    attIdsSb.append(info.attids).append(",");
                    itemInfo.daily_comment_count = info.getComments().size() + "";
                    itemInfo.daily_content = info.getContent();
                    // The commenter name is looked up in the local user store; a user missing
                    // there leaves the name unset and the type 0 and -2 labels show null for it.
                    if (userImpl != null && info != null && userImpl.getUserById(info.getCommentUserId()) != null) {
                        // 批示人用户名
                        itemInfo.daily_comment_userame = userImpl.getUserById(info.getCommentUserId()).getUserName();
                    }
                    if (info.getType() == -1) {
                        itemInfo.daily_type = "打赏记录";
                    } else if (info.getType() == 0) {
                        itemInfo.daily_type = "批示人:" + itemInfo.daily_comment_userame;
                    } else if (info.getType() == -2) {
                        // 若审批人已读,批示人:xxx 已阅
                        itemInfo.daily_type = itemInfo.daily_comment_userame + " \t" + info.getCreateTime() + " \t已阅";
                    } else { // 日志类型 typename
                        itemInfo.daily_type = dailyTypeMap.get(info.getType());
                    }
                    itemInfo.commentUserId = info.getCommentUserId();
                    itemInfo.daily_id = info.getDailyId();
                    itemInfo.daily_userid = info.getUserId();
                    itemInfo.daily_data_remote = info;
                    itemInfo.dailyPlanType = 0;
                    itemInfo.createTime = info.getCreateTime();
                    itemInfo.attids = info.attids;
                    itemInfo.type = info.getType();
                    dailyList.add(itemInfo);
                }
                loadAtts(attIdsSb, dailyList);
            }
        }
    }

    /**
     * 获取 DailyType 类型
     */
    private void getDailyType() {
        // A new map is filled and only then replaces the old one, so another task never reads a
        // half-filled map.
        HashMap<Integer, String> typeMap = new HashMap<Integer, String>();
        // Types come only from the local database here, so the map reflects whatever was stored
        // before this load.
        IDailyTypeProvider provider = DBHelper.getInstance().getProvider(IDailyTypeProvider.class);
        DbResult<DailyTypeImpl> dbResult = provider.getAllDaily();
        List<DailyTypeImpl> listTemp = dbResult.getList();
        for (DailyTypeImpl iterable_element : listTemp) {
            typeMap.put(iterable_element.getDailytypeid(), iterable_element.getDailytypename());
        }
        dailyTypeMap = typeMap;

    }

    private class LoadUserInfoTask extends AsyncTask<Void, Void, UserInfoImpl> {

        @Override
        protected void onPostExecute(UserInfoImpl result) {
            super.onPostExecute(result);
            mUserInfoImpl = result;
            if (mUserInfoImpl != null) {
                // The header title becomes the trimmed user name, then 的, then the existing title;
                // a null user leaves the title unchanged.
                mHeader.setTitle(mUserInfoImpl.getUserName().trim() + "的" + mHeader.getTitle());
            }
        }

        @Override
        protected UserInfoImpl doInBackground(Void... params) {
            IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
            // A local lookup only, keyed by the viewed user id.
            return userProvider.getUserById(iUserId);
        }

    }
}
