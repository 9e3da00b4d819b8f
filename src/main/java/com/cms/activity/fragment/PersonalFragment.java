/*
 * Builds the personal home screen and sends the user on to feature screens. onCreateView inflates
 * the layout, attaches badges to three shortcut text views, fills the grid from a fixed list of
 * module entries, puts a user-header child fragment in place, and wires the click handlers. A
 * tapped grid position is resolved through its entry's funcId to pick the target activity. Badge
 * counts arrive by broadcast: module-count broadcasts update either a shortcut badge or the grid
 * adapter, and announcement prompts raise or clear the announcement badge. An OverWorkTask fetches
 * pending-item counts, and loadOverWork sums them into one line.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.EnshrineActivity;
import com.cms.activity.FileActivity;
import com.cms.activity.ForumActivity;
import com.cms.activity.LivingAreaActivity;
import com.cms.activity.MyFootprintActivity;
import com.cms.activity.MyTicketListNewActivity;
import com.cms.activity.R;
import com.cms.activity.RequestActivity;
import com.cms.activity.SeekHelpActivity;
import com.cms.activity.SettingActivity;
import com.cms.activity.SettingActivity2;
import com.cms.activity.SignNewActivity;
import com.cms.activity.SysMessageActivity;
import com.cms.activity.WorkActivity2;
import com.cms.activity.WorkTaskActivity;
import com.cms.activity.activity_announcement.AnnouncementActivity;
import com.cms.activity.activity_colleaguecircle.ColleagueCircleActivity;
import com.cms.activity.activity_daily.DailyAndPlanSelfActivity;
import com.cms.activity.activity_invite.InviteMemberActivity;
import com.cms.activity.activity_myspace.MySpaceActivity;
import com.cms.activity.community_versign.SubjectListActivity;
import com.cms.activity.community_versign.wlingpan.DiskActivity;
import com.cms.activity.corporate_club_versign.ShowWebViewActivity;
import com.cms.activity.efficiency.EfficiencyAnalysisActivity;
import com.cms.activity.memorandum.MemorandumListActivity;
import com.cms.activity.mingpian.MpMainActivity;
import com.cms.activity.review.activity.ReviewActivity;
import com.cms.activity.tasks.NotificationsManager;
import com.cms.activity.utils.overworktask.OverWorkTask;
import com.cms.adapter.FuncAdapter;
import com.cms.apppersonal.PersonalConfig;
import com.cms.base.BaseApplication;
import com.cms.base.BaseConnectionListener;
import com.cms.base.UserIvSet;
import com.cms.base.filemanager.FileManagerActivity;
import com.cms.base.qrcode.CaptureActivity;
import com.cms.base.widget.BadgeView;
import com.cms.common.DepartHeadUsers;
import com.cms.common.SerializableUtils;
import com.cms.xmpp.NotifyManager;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.cms.xmpp.packet.model.OverWorkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Deprecated home tab for the personal area: a child fragment for the user header, a grid of
 * module entries, four shortcut views with badges, and a line summing pending items. Three
 * broadcast receivers are registered while the view is built, a rebuilt view replaces the earlier
 * ones, and the current ones are unregistered in onDestroy.
 */
@Deprecated
public class PersonalFragment extends Fragment {
    /**
     * Host layout for the header guide overlay; it is passed to UserIvSet together with
     * guideContainer when the child header view reports it is shown.
     */
    private AbsoluteLayout rootView;
    /**
     * Badges for the task, request and seek-help shortcuts, each created on its text view in
     * onCreateView; noticeNumReceiver writes counts into them by module id.
     */
    private BadgeView worktask_num, request_num, seekhelp_num;
    private BroadcastReceiver noticeNumReceiver;

    private boolean isLoading = false;
    /**
     * Current user id, read once in onCreate and passed to the header child fragment.
     */
    private int mUserId;
    /**
     * Shared by onActivityCreated, the overwork receiver and the destroy callbacks;
     * onActivityCreated always replaces it, while the receiver creates one only when none exists
     * yet.
     */
    private OverWorkTask overWorkTask;

    private GridView gv_personal_myfunc;

    private BaseConnectionListener baseConnectionListener;
    private PersonalFragmentFirst personalFrg;
    private LinearLayout guideContainer;
    private TextView tvOverWork;
    private TextView worktask_tv, request_tv, seekhelp_tv, worklog_tv;
    private Context mContext;
    private List<FuncAdapter.FuncInfo> mMainFuncList;
    /**
     * Runs the pending-item fetch again whenever the overwork action arrives; the result goes to
     * loadOverWork just like the first fetch. initEvent registers it on the activity.
     */
    private BroadcastReceiver overWorkBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (overWorkTask == null) {
                overWorkTask = new OverWorkTask(
                        new OverWorkTask.OnOverWorkTaskCompleteListener() {
                            @Override
                            public void onOverWorkComplete(
                                    ArrayList<OverWorkInfo> owList) {
                                loadOverWork(owList);
                            }
                        });
            }
            overWorkTask.execute();
        }
    };
    private FuncAdapter funcAdapter;
    /**
     * Read once in onCreate; it decides whether the personal-space entry is added to the grid and
     * which settings screen the settings entry opens.
     */
    private boolean isPersonalVersion;

    public PersonalFragment() {
    }

    public static PersonalFragment newInstance() {
        PersonalFragment newFragment = new PersonalFragment();

        return newFragment;
    }

    /**
     * The activity is kept as mContext before anything else runs, because BadgeView construction,
     * receiver registration and intents all use it later.
     */
    @Override
    public void onAttach(Activity activity) {
        this.mContext = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values are captured before onCreateView runs, so initView and the click handlers
        // see fixed values for the life of this instance.
        mUserId = XmppManager.getInstance().getUserId();
        isPersonalVersion = PersonalConfig.getInstance()
                .isPersonalVersion();
    }

    @Override
    public void onResume() {
        // The listener is created in onCreateView, which comes before onResume, so it is
        // registered only while the fragment is in the foreground and unregistered again in
        // onPause.
        baseConnectionListener.register();
        super.onResume();
    }

    @Override
    public void onPause() {
        baseConnectionListener.unRegister();
        super.onPause();
    }

    /**
     * The null check covers calls made before onCreateView has created the listener; in that case
     * nothing happens.
     */
    public void upDateNetState() {
        if (baseConnectionListener != null) {
            baseConnectionListener.initNetLayout();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_main_personal,
                container, false);

        // The network tip bar inside the inflated view is handed to the listener, which shows or
        // hides it as the connection changes.
        baseConnectionListener = new BaseConnectionListener(getActivity(),
                (RelativeLayout) view
                        .findViewById(R.id.rl_net_tip));
        gv_personal_myfunc = (GridView) view
                .findViewById(R.id.gv_personal_myfunc);

        tvOverWork = (TextView) view.findViewById(R.id.tvOverWork);
        worktask_tv = (TextView) view.findViewById(R.id.worktask_tv);
        request_tv = (TextView) view.findViewById(R.id.request_tv);
        seekhelp_tv = (TextView) view.findViewById(R.id.seekhelp_tv);

        worklog_tv = (TextView) view.findViewById(R.id.worklog_tv);
        guideContainer = (LinearLayout) view.findViewById(R.id.guideContainer);
        rootView = (AbsoluteLayout) view.findViewById(R.id.rootView);

        // The badges need their anchor text views, so they are created only after the lookups
        // above; a rebuilt view gets new badges on the new views.
        worktask_num = new BadgeView(mContext, worktask_tv);
        request_num = new BadgeView(mContext, request_tv);
        seekhelp_num = new BadgeView(mContext, seekhelp_tv);

        // initView must run before initEvent: the grid click handler reads mMainFuncList, and that
        // list is built in initView.
        initView();
        initEvent();
        DepartHeadUsers.getInstance().init(mContext);
        return view;
    }

    private void initView() {
        BaseApplication baseApp = BaseApplication.getInstance();
        GetCompanyInfo getCompanyInfo = baseApp.getGetCompanyInfo();
        if (getCompanyInfo == null) {
            GetCompanyInfo info = (GetCompanyInfo) SerializableUtils
                    .load("company");// 读取company
        }

        // Only indices MODULE_TICKET (6) and MODULE_ANNOUNCEMENT (8) are read, so the string array
        // must hold at least nine entries or the lookup throws.
        String[] moduleNames = getResources().getStringArray(R.array.module_name);

        // The list order is the grid order. Clicks are resolved through each entry's funcId, not
        // its position, so omitting an entry does not change where the other entries lead.
        mMainFuncList = new ArrayList<FuncAdapter.FuncInfo>();
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(MODULE_YANTAO,
                "研讨", R.drawable.selector_main_center_yantao));
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(MODULE_TICKET,
                moduleNames[MODULE_TICKET],
                R.drawable.selector_main_center_ticket));
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(MODULE_ANNOUNCEMENT,
                moduleNames[MODULE_ANNOUNCEMENT],
                R.drawable.selector_main_center_notice));
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(101, "考勤",
                R.drawable.selector_main_center_sign));
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(MODULE_REVIEW, "审批",
                R.drawable.selector_main_center_review));
        // In the personal version the personal-space entry (id 105) is left out, and every later
        // entry moves up one grid cell.
        if (!isPersonalVersion) {
            mMainFuncList
                    .add(FuncAdapter.FuncInfo.newInstance(105, "个人空间",
                            R.drawable.selector_main_center_myspace));
        }
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(MODULE_SOCIETY, "同事圈",
                R.drawable.selector_main_center_colleague));
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(MODULE_zhibo, "内部直播",
                R.drawable.selector_main_center_live));
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(MODULE_lingpan, "令盘",
                R.drawable.selector_main_center_lingpan));
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(MODULE_FORUM, "论坛",
                R.drawable.selector_main_center_forum));
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(MODULE_MINGPIAN, "名片",
                R.drawable.selector_main_center_card));
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(104, "足迹",
                R.drawable.selector_main_center_footer));
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(MODULE_ENSHRINE, "收藏",
                R.drawable.selector_main_center_collection));
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(MODULE_MEMORANDUM, "备忘录",
                R.drawable.selector_main_center_memorandum1));
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(MODULE_LIVING, "生活区",
                R.drawable.selector_main_center_living));
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(MODULE_qianbao, "微令钱包",
                R.drawable.selector_main_center_weilingqianbao));
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(MODULE_saoyisao, "扫一扫",
                R.drawable.selector_main_center_saoyisao));
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(10, "设置",
                R.drawable.selector_main_center_setting));
        // The announcement receiver is registered before funcAdapter exists; its handler checks
        // funcAdapter for null, so an early broadcast is ignored instead of failing.
        registRefreshNotificationBroadCastReceiver();
        funcAdapter = new FuncAdapter(mContext, mMainFuncList);
        gv_personal_myfunc.setAdapter(funcAdapter);
        // The header child fragment is placed into top_userInfo_fl through the child manager.
        // commit only schedules the transaction, so the header view is built later.
        FragmentManager fmanger = getChildFragmentManager();
        personalFrg = PersonalFragmentFirst.newInstance(mUserId);
        FragmentTransaction ft = fmanger.beginTransaction();
        ft.replace(R.id.top_userInfo_fl, personalFrg);
        ft.commit();
        // When the header reports its view is shown, the head guide is drawn using that view
        // together with rootView and guideContainer.
        personalFrg.setOnViewShowListener(new PersonalFragmentFirst.OnViewShowListener() {
            @Override
            public void onViewShow(View v) {
                UserIvSet userIvSet = new UserIvSet(getActivity());
                userIvSet.showHeadGuide(v, rootView, guideContainer);
            }
        });
    }

    private void initEvent() {
        gv_personal_myfunc
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        // Looked up on each click so that the ticket case can clear that module's
                        // notifications.
                        NotifyManager notifyManager = NotifyManager
                                .getInstance(getActivity());
                        Class<?> cls = null;
                        Intent intent = new Intent();
                        // Example: in the personal version, position 5 holds 同事圈 with funcId
                        // MODULE_SOCIETY (17), so ColleagueCircleActivity opens even though that
                        // cell holds another entry in the other version.
                        switch (mMainFuncList.get(position).funcId) {
                            case MODULE_REVIEW:// 审批
                                cls = ReviewActivity.class;
                                getActivity().overridePendingTransition(
                                        R.anim.in_from_right,
                                        R.anim.out_of_left_half);
                                break;

                            case MODULE_TICKET:
                                cls = MyTicketListNewActivity.class;
                                // Opening tickets clears that module's notifications.
                                notifyManager.cancelModule(MODULE_TICKET);
                                break;
                            case MODULE_ANNOUNCEMENT: // 公告
                                cls = AnnouncementActivity.class;
                                break;
                            case 10:// 设置
                                if (isPersonalVersion) {
                                    cls = SettingActivity.class;
                                } else {
                                    cls = SettingActivity2.class;
                                }
                                break;

                            case MODULE_ENSHRINE:// 收藏
                                cls = EnshrineActivity.class;
                                break;
                            case MODULE_LEAN:
                                cls = FileManagerActivity.class;
                                break;
                            case MODULE_SOCIETY:// 同事圈
                                cls = ColleagueCircleActivity.class;
                                break;

                            case MODULE_FORUM:// 论坛
                                cls = ForumActivity.class;
                                break;
                            // The personal-space entry starts its activity here with the current
                            // user id, and leaves cls null so that the shared start block below
                            // does not open a second screen.
                            case 105:
                                int uid = XmppManager.getInstance()
                                        .getUserId();
                                intent = new Intent();
                                intent.setClass(getActivity(),
                                        MySpaceActivity.class);
                                intent.putExtra("userid", uid);
                                startActivity(intent);

                                getActivity().overridePendingTransition(
                                        R.anim.in_from_right,
                                        R.anim.out_of_left_half);
                                break;
                            case 101:// 考勤
                                cls = SignNewActivity.class;
                                break;
                            case 103:// 文件管理
                                cls = FileActivity.class;
                                break;

                            case MODULE_LIVING:
                                cls = LivingAreaActivity.class;
                                break;
                            case MODULE_MEMORANDUM:
                                cls = MemorandumListActivity.class;
                                break;
                            case MODULE_YANTAO:
                                cls = SubjectListActivity.class;
                                intent.putExtra("moduleid",
                                        MODULE_YANTAO);
                                break;
                            // The web-view entries open through ShowWebViewActivity and also leave
                            // cls null, so no intent is started below.
                            case MODULE_WEILINGDAXUE:
                                ShowWebViewActivity.getInstance(mContext, MODULE_WEILINGDAXUE, 0);
                                break;
                            case 102:
                                cls = InviteMemberActivity.class;
                                break;
                            case 104:
                                cls = MyFootprintActivity.class;
                                break;
                            case 106:
                                cls = SysMessageActivity.class;
                                break;
                            case 107:
                                cls = EfficiencyAnalysisActivity.class;
                                break;
                            // The internal-live entry.
                            case MODULE_zhibo:
                                ShowWebViewActivity.getInstance(mContext, MODULE_zhibo, 0);
                                break;
                            case MODULE_lingpan:
                                cls = DiskActivity.class;
                                break;
                            case MODULE_MINGPIAN:
                                cls = MpMainActivity.class;
                                break;
                            case MODULE_qianbao:
                                ShowWebViewActivity.getInstance(mContext, MODULE_qianbao, 0);
                                break;
                            case MODULE_saoyisao:
                                cls = CaptureActivity.class;
                                break;
                        }
                        // Only cases that set cls reach this point; the intent keeps any extra a
                        // case added, such as the moduleid for the discussion list.
                        if (cls != null) {
                            intent.setClass(mContext, cls);
                            startActivity(intent);
                            getActivity().overridePendingTransition(
                                    R.anim.in_from_right,
                                    R.anim.out_of_left_half);
                        }
                    }
                });
        // One listener serves all four shortcut views and uses the clicked view's id to choose the
        // screen, the moduleid extra and which notifications to clear.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                NotifyManager notifyManager = NotifyManager
                        .getInstance(getActivity());
                Intent intent = new Intent();
                Class<?> cls = null;
                if (id == R.id.worktask_tv) {
                    cls = WorkTaskActivity.class;
                    intent.putExtra("moduleid", MODULE_TASK);
                    // Each branch clears its own module's notifications; opening seek-help clears nothing.
                    notifyManager.cancelModule(MODULE_TASK);
                } else if (id == R.id.request_tv) {
                    cls = RequestActivity.class;
                    intent.putExtra("moduleid", MODULE_REQUEST);
                    notifyManager.cancelModule(MODULE_REQUEST);
                } else if (id == R.id.seekhelp_tv) {
                    cls = SeekHelpActivity.class;
                    intent.putExtra("moduleid", MODULE_ASKHELP);
                } else if (id == R.id.worklog_tv) {
                    // The work-log shortcut passes no moduleid extra, unlike the three branches
                    // above.
                    cls = DailyAndPlanSelfActivity.class;
                    notifyManager.cancelModule(MODULE_DAILYANDCALENDAR);// 清除日志提醒
                }
                intent.setClass(mContext, cls);
                startActivity(intent);
                getActivity().overridePendingTransition(
                        R.anim.in_from_right, R.anim.out_of_left_half);
            }
        };
        // All four views share the listener, so every click reaching it comes from one of the four
        // ids handled above.
        worktask_tv.setOnClickListener(onClickListener);
        request_tv.setOnClickListener(onClickListener);
        seekhelp_tv.setOnClickListener(onClickListener);
        worklog_tv.setOnClickListener(onClickListener);
        // Registered on the activity here, in initEvent, and unregistered in onDestroy.
        getActivity().registerReceiver(overWorkBroadCastReceiver,
                new IntentFilter("ACTION_NOTIFICATION_OVERWORK"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A rebuilt view on the same instance would otherwise leave the earlier receiver
        // registered, so it is removed before the new one replaces it.
        if (noticeNumReceiver != null)
            mContext.unregisterReceiver(noticeNumReceiver);
        noticeNumReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context mContext, Intent intent) {
                String action = intent.getAction();
                if (action.equals("com.mos.action.NOTICE.NUM")) {
                    // Only num_type 3 is handled; broadcasts with any other type, or with no type
                    // (default 0), change nothing.
                    if (intent.getIntExtra("num_type", 0) == 3) {
                        int num = intent.getIntExtra("num_num", 0);
                        // A missing module id defaults to -1, which matches none of the three
                        // shortcut ids and so reaches the adapter branch.
                        int moduleId = intent.getIntExtra("num_moduleId", -1);
                        int show = intent.getIntExtra("num_show", 0);

                        // Task, request and seek-help counts go to the shortcut badges; every
                        // other module id is passed to the grid adapter with its show flag.
                        if (moduleId == MODULE_TASK) {
                            NotificationsManager.setViewBadge(num, worktask_num);
                        } else if (moduleId == MODULE_REQUEST) {
                            NotificationsManager.setViewBadge(num, request_num);
                        } else if (moduleId == MODULE_ASKHELP) {
                            NotificationsManager.setViewBadge(num, seekhelp_num);
                        } else {
                            if (funcAdapter != null) {
                                funcAdapter.showBadgeNum(moduleId, num, show);
                            }
                        }
                    }
                } else if (action.equals("com.mos.client.SHOW_NOTIFICATION")
                        || action.equals("ACTION_REFRESH_NOTIFICATION")) {
                    // Both notification actions start a NotificationsManager run for this
                    // activity, with no count change made here.
                    NotificationsManager notificationsManager = NotificationsManager
                            .getInstance(getActivity());
                    notificationsManager.execute();
                }
            }
        };
        // One receiver covers the count action and both notification actions, so all three are
        // dispatched by the action checks above.
        final IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.mos.action.NOTICE.NUM");
        mFilter.addAction("com.mos.client.SHOW_NOTIFICATION");
        mFilter.addAction("ACTION_REFRESH_NOTIFICATION");
        mContext.registerReceiver(noticeNumReceiver, mFilter);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Any task already held is replaced by a new one whose result goes to loadOverWork, and
        // the fetch starts straight away.
        overWorkTask = new OverWorkTask(new OverWorkTask.OnOverWorkTaskCompleteListener() {
            @Override
            public void onOverWorkComplete(ArrayList<OverWorkInfo> owList) {
                loadOverWork(owList);
            }
        });
        overWorkTask.execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fetch is cancelled when the view goes away, since loadOverWork writes into
        // tvOverWork.
        if (overWorkTask != null)
            overWorkTask.cancleTask();
    }

    /**
     * 注册 刷新通知消息的 适配器
     */
    private BroadcastReceiver mRefreshReceiver;
    public static final String ACTION_REFRESH_NOTICES_REDDOT = "com.mos.activity.fragment.personal.ACTION_REFRESH_NOTICES_REDDOT";
    public static final String ACTION_PUSH_DATA_REFRESH = "com.mos.activity.fragment.personal.ACTION_PUSH_DATA_REFRESH";
    public static final String ACTION_REFRESH_TRY_VERSION = "com.mos.activity.fragment.personal.ACTION_REFRESH_TRY_VERSION";
    public static final String ACTION_MAIN_REFRESH_NOTIFICATION = "com.mos.activity.fragment.personal.ACTION_MAINREFRESH_NOTIFICATION";
    public static final String ACTION_REFRESH_PERSONALFIRST_PAGE = "com.mos.activity.fragment.personal.PERSONALFIRST_PAGE";
    public static final String ACTION_REFRESH_USERINFO = "com.mos.activity.fragment.personal.REFRESH_USERINFO";
    public static final String ACTION_EXPIRED = "com.mos.activity.fragment.personal.ACTION_EXPIRED";

    /**
     * Re-registering replaces the receiver: the old one is unregistered first so that only one
     * stays registered per instance.
     */
    public void registRefreshNotificationBroadCastReceiver() {
        if (mRefreshReceiver != null)
            mContext.unregisterReceiver(mRefreshReceiver);
        mRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.mos.client.SHOW_NOTIFICATION_PROMPT".equals(action)) {
                    if (funcAdapter != null) {
                        // Raises the announcement badge by one over its current value; for
                        // example, a current count of 2 is shown as 3, with show flag 1.
                        int num = funcAdapter.getFuncNum(MODULE_ANNOUNCEMENT);
                        funcAdapter.showBadgeNum(MODULE_ANNOUNCEMENT, ++num, 1);
                    }
                } else if ("com.mos.client.ACTION_REFRESH_NOTIFICATION_PROMPT".equals(action)) {
                    if (funcAdapter != null) {
                        // The refresh prompt resets the announcement badge to zero.
                        funcAdapter.showBadgeNum(MODULE_ANNOUNCEMENT, 0, 1);
                    }
                }
            }
        };
        final IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.mos.client.SHOW_NOTIFICATION_PROMPT");
        mFilter.addAction("com.mos.client.ACTION_REFRESH_NOTIFICATION_PROMPT");
        mContext.registerReceiver(mRefreshReceiver, mFilter);
    }

    /**
     * An empty list, or a call before tvOverWork exists, hides the summary line; when the view is
     * missing, nothing is changed.
     */
    public void loadOverWork(ArrayList<OverWorkInfo> owList) {
        if (owList.size() > 0 && tvOverWork != null) {
            String start = "待办事项：";
            tvOverWork.setText("");
            tvOverWork.append(start);
            int total = owList.size();
            int totalNum = 0;
            // totalNum adds every entry's count, including zeros; for example, counts 3, 0 and 120
            // give 123.
            for (int i = 0; i < total; i++) {
                OverWorkInfo info = owList.get(i);
                totalNum += info.getNums();
                int num = info.getNums();

                if (num != 0) {
                    if (tvOverWork.getText().length() > start.length())
                            tvOverWork.append(",");
                    tvOverWork.append(OverWorkInfo.moduleName.get(info.getModuleId()));
                    SpannableStringBuilder strBuilder;
                    if (num > 99) {
                        strBuilder = new SpannableStringBuilder("99" + "+");
                        strBuilder.setSpan(new ForegroundColorSpan(0xffe21a1a),
                                0, ("99" + "+").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        strBuilder = new SpannableStringBuilder("" + num);
                        strBuilder.setSpan(new ForegroundColorSpan(0xffe21a1a),
                                0, (num + "").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    tvOverWork.append(strBuilder);
                    tvOverWork.append("个");
                }
            }
            tvOverWork.setText("");
            // The total is shown in full in the colored span, without the 99+ cap; a total of zero
            // or less shows the no-reminders text instead.
            if (totalNum <= 0) {
                tvOverWork.setText("暂无提醒事项需要查看");
            } else {
                tvOverWork.append("您有");
                SpannableStringBuilder strBuilder = new SpannableStringBuilder(totalNum + "");
                strBuilder.setSpan(new ForegroundColorSpan(0xffe21a1a),
                        0, (totalNum + "").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvOverWork.append(strBuilder);
                tvOverWork.append("个提醒事项需要查看");
            }

            tvOverWork.setVisibility(View.VISIBLE);
            // A tap on the summary line opens WorkActivity2; the listener is set again on every
            // non-empty load.
            tvOverWork.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),
                            WorkActivity2.class);
                    startActivity(intent);
                }
            });
        } else {
            if (tvOverWork != null) {
                tvOverWork.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The task is cancelled again here because onDestroyView may not have run on this path.
        super.onDestroy();
        if (overWorkTask != null)
            overWorkTask.cancleTask();
        // The three receivers share one try block: an exception from any unregister call is caught
        // and printed, and the calls after it in the block are skipped.
        try {
            if (noticeNumReceiver != null)
                mContext.unregisterReceiver(noticeNumReceiver);
            if (overWorkBroadCastReceiver != null)
                mContext.unregisterReceiver(overWorkBroadCastReceiver);
            if (mRefreshReceiver != null)
                mContext.unregisterReceiver(mRefreshReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Module ids used as grid funcIds, as the moduleid extras and broadcast module ids, and for
     * cancelModule. The values are not contiguous, and the grid also uses the literal ids 10, 101,
     * 104 and 105.
     */
    public static final int MODULE_LIVING = 100;
    public static final int MODULE_DOCUMENT = 1;// 文档
    public static final int MODULE_TASK = 2;// 任务
    public static final int MODULE_WORKFLOW = 3;// 工作流程
    public static final int MODULE_REQUEST = 4;// 审批
    public static final int MODULE_ATTENDANCE = 5;// 考勤
    public static final int MODULE_TICKET = 6;// 工单
    public static final int MODULE_WEILINGDAXUE = 119;// 维领大学
    public static final int MODULE_ARCHIVES = 7;// 档案
    public static final int MODULE_ANNOUNCEMENT = 8;// 公告
    public static final int MODULE_DAILYANDCALENDAR = 9;// 日志与日程
    public static final int MODULE_CHAT = 10;// 交流
    public static final int MODULE_USERINFO = 11;// 用户信息
    public static final int MODULE_lingpan = 120;// 令盘
    public static final int MODULE_MEETING = 12;// 会议
    public static final int MODULE_ENSHRINE = 13;// 收藏
    public static final int MODULE_FORUM = 14;// 论坛
    public static final int MODULE_ASKHELP = 15;// 求助
    public static final int MODULE_RESPONSIVE = 16;// 最新动态
    public static final int MODULE_SOCIETY = 17;// 同事圈
    public static final int MODULE_LEAN = 18;// 资料学习
    public static final int MODULE_INVITEUSER = 20;// 邀请成员
    public static final int MODULE_REVIEW = 21;// 审批
    public static final int MODULE_MEMORANDUM = 22;// 备忘录
    public static final int MODULE_YANTAO = 23;// 研讨

    public static final int MODULE_MINGPIAN = 123;
    public static final int MODULE_zhibo = 126;
    public static final int MODULE_qianbao = 131;// 微令钱包
    public static final int MODULE_saoyisao = 132;// 扫一扫
}
