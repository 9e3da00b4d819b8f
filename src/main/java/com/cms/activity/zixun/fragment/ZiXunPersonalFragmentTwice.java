/*
 * Shows one user's consultant profile page: a header with name, duty, avatar, company label,
 * rating stars, unit, field, introduction and fee summary, plus short lists of consultations and
 * courses that filter buttons can reload. After the view is created, a Handler polls until login
 * is finished, then starts LoadUserPhotoTask, which refreshes the user from the roster and the
 * local database. That task's completion starts the teacher-detail load that fills most of the
 * header. The chosen filter statuses are kept in fields so the "more" links and a refresh
 * broadcast reuse them, and two broadcast receivers registered on the host activity are removed in
 * the matching teardown callbacks.
 */
package com.cms.activity.zixun.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.ChatActivity;
import com.cms.activity.PlayVideoActivity;
import com.cms.activity.R;
import com.cms.activity.activity_myspace.MySpaceActivity;
import com.cms.activity.activity_myspace.MySpaceImageDetailActivity;
import com.cms.activity.chengguozhanshi.ChengGuoZhanShiActivity;
import com.cms.activity.community_versign.SubjectListActivity;
import com.cms.activity.corporate_club_versign.ShowWebViewActivity;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.activity.zixun.KeChengListActivity;
import com.cms.activity.zixun.KechengxiangqingActivity;
import com.cms.activity.zixun.LingyuDialog;
import com.cms.activity.zixun.LoadKechengListTask;
import com.cms.activity.zixun.LoadTearchDetailTask;
import com.cms.activity.zixun.LoadZixunListTask;
import com.cms.activity.zixun.TextActivity;
import com.cms.activity.zixun.ZiXunActivity;
import com.cms.activity.zixun.ZiXunDetailActivity;
import com.cms.activity.zixun.ZiXunNewActivity;
import com.cms.activity.zixun.bean.KechengListBean;
import com.cms.activity.zixun.bean.TearcherBean;
import com.cms.activity.zixun.bean.ZiXunListBean;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.UserIvSet;
import com.cms.base.widget.DefaultCircleCornerDialog;
import com.cms.base.widget.NoScrollListView;
import com.cms.common.SerializableUtils;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.NotifyManager;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for the profile of the user whose id is iUserId; build it with newInstance so the id
 * survives re-creation through the arguments Bundle.
 */
@Deprecated
public class ZiXunPersonalFragmentTwice extends Fragment {

    /**
     * Id of the profile owner; every load and every screen launched from this page uses it.
     */
    private int iUserId;
    /**
     * Host activity, captured in onAttach; onCreate relies on it being set first to get the
     * preferences instance.
     */
    private Context context;

    protected ImageLoader imageLoader;

    private SharedPreferencesUtils sharedPrefsUtils;

    public static final String BROADCAST_LOGIN_SUCCESS = "broadcast_login_success";
    public static final String MOS_ACTION_refresh_shouye = "mos.action.MOS_ACTION_refresh_shouye";
    private boolean isLayoutFinished;
    private boolean isexpend;
    private OnViewShowListener onViewShowListener;


    private TextView personal_username_tv;
    private TextView personal_duty_tv;
    private ImageView iv_personal_avator;//用户头像
    private ImageView liaotian_iv, yantao_iv;
    /**
     * Local record of the profile owner, written by LoadUserPhotoTask on its background thread and
     * read on the UI thread; null until that task has run or if the database has no such user.
     */
    private UserInfoImpl mUserInfoImpl;
    NoScrollListView zixun_listv;
    NoScrollListView kecheng_listv;
    PersonalZixunAdapter personalZixunAdapter;
    PersonalKechengAdapter personalKechengAdapter;
    TextView kecheng_more_tv;
    TextView zixun_more_tv;
    LinearLayout zixunbtns_ll;
    LinearLayout kechengbtns_ll;
    LinearLayout setting_ll;
    LinearLayout pingji_ll;
    private TextView danwei_tv;
    private TextView lingyu_tv;
    FrameLayout gerendongtai_fl;
    FrameLayout shipinjieshao_fl, gongyijiangzuo_fl;
    TextView introduction_tv;
    TextView zhangkai_tv;
    TextView faqizixun_tv;
    FrameLayout chengguozhanshi_fl;
    private TextView center_company_logo_iv;
    ImageView xingbie_iv, hongbao_iv;
    ImageView bianji_iv;
    private boolean isLoading = false;
    private ImageView left_arraw;

    /**
     * Stores the id both in the arguments and directly in the field; onCreate reads it back from
     * the arguments with the field as default, so a fragment recreated by the system without this
     * factory still gets the id.
     */
    public static ZiXunPersonalFragmentTwice newInstance(int userId) {
        ZiXunPersonalFragmentTwice fragment = new ZiXunPersonalFragmentTwice();
        Bundle args = new Bundle();
        args.putInt("userId", userId);
        fragment.setArguments(args);

        fragment.iUserId = userId;
        return fragment;
    }


    /**
     * Listens for MOS_ACTION_refresh_shouye and reloads the consultation list with whatever filter
     * status is currently selected; registered in onCreateView and removed in onDestroyView.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("", "");
            loadZixunList(zixunSelectStatus);
        }
    };
    TextView mykecheng_tv;
    /**
     * Last consultation filter status chosen by a button; 0 until one is pressed, matching the
     * initial load with status 0.
     */
    private int zixunSelectStatus;
    /**
     * Last course status chosen, passed to the full course list; the bought-courses button also
     * stores 1, so that screen cannot tell it apart from the video-course button.
     */
    private int kechengStatus;
    /**
     * Id of the logged-in user, taken once from XmppManager and sent to the chat screen as the
     * sender.
     */
    private int iSelfUserId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        imageLoader = ImageLoader.getInstance();
        if (getArguments() != null) {
            iUserId = getArguments().getInt("userId", iUserId);
        }
        // Works because onAttach runs before onCreate and has already set context.
        sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
        iSelfUserId = XmppManager.getInstance().getUserId();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {

        this.context = activity;
        super.onAttach(activity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zixun_personal_twice, container, false);

        kecheng_listv = (NoScrollListView) view.findViewById(R.id.kecheng_listv);

        zixun_listv = (NoScrollListView) view.findViewById(R.id.zixun_listv);

        // Adapters start empty; the list tasks fill them later through setList, so the item click
        // handlers assume a row exists for every position clicked.
        personalKechengAdapter = new PersonalKechengAdapter(context);
        kecheng_listv.setAdapter(personalKechengAdapter);
        personalZixunAdapter = new PersonalZixunAdapter(context);
        zixun_listv.setAdapter(personalZixunAdapter);
        yantao_iv = (ImageView) view.findViewById(R.id.yantao_iv);
        liaotian_iv = (ImageView) view.findViewById(R.id.liaotian_iv);

        zixun_more_tv = (TextView) view.findViewById(R.id.zixun_more_tv);
        zixun_more_tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ZiXunActivity.class);
                intent.putExtra("status", zixunSelectStatus);
                intent.putExtra("userId", iUserId);
                // Sends status, user id, a fixed -1 under "fast" and, only when the user record is
                // loaded, a title containing the user's name.
                intent.putExtra("fast", -1);
                if (mUserInfoImpl != null) {
                    intent.putExtra("title", "我咨询" + mUserInfoImpl.getUserName() + "的");
                }

                startActivity(intent);
            }
        });
        kecheng_more_tv = (TextView) view.findViewById(R.id.kecheng_more_tv);
        kecheng_more_tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(getActivity(), KeChengListActivity.class);
                intent.putExtra("userId", iUserId);
                if (mUserInfoImpl != null) {
                    // Title is added only if the user record has loaded; otherwise the course list
                    // screen receives no title extra.
                    intent.putExtra("title", mUserInfoImpl.getUserName() + "的课程列表");
                }
                intent.putExtra("state", kechengStatus);
                startActivity(intent);
            }
        });
        gerendongtai_fl = (FrameLayout) view.findViewById(R.id.gerendongtai_fl);
        gerendongtai_fl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), MySpaceActivity.class);
                intent.putExtra("title", "个人动态");
                intent.putExtra("userid", iUserId);
                startActivity(intent);
            }
        });
        shipinjieshao_fl = (FrameLayout) view.findViewById(R.id.shipinjieshao_fl);
        introduction_tv = (TextView) view.findViewById(R.id.introduction_tv);
        gongyijiangzuo_fl = (FrameLayout) view.findViewById(R.id.gongyijiangzuo_fl);
        gongyijiangzuo_fl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens a web page screen for this user; the 134 is passed unchanged to
                // ShowWebViewActivity.getInstance.
                ShowWebViewActivity.getInstance(context, 134, iUserId);
            }
        });
        zhangkai_tv = (TextView) view.findViewById(R.id.zhangkai_tv);
        faqizixun_tv = (TextView) view.findViewById(R.id.faqizixun_tv);
        chengguozhanshi_fl = (FrameLayout) view.findViewById(R.id.chengguozhanshi_fl);
        chengguozhanshi_fl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ChengGuoZhanShiActivity.class);
                intent.putExtra("userid", iUserId);
                if (mUserInfoImpl != null) {
                    intent.putExtra("username", mUserInfoImpl.getUserName());
                }
                startActivity(intent);
            }
        });
        center_company_logo_iv = (TextView) view.findViewById(R.id.center_company_logo_iv);
        personal_username_tv = (TextView) view.findViewById(R.id.personal_username_tv);
        personal_duty_tv = (TextView) view.findViewById(R.id.personal_duty_tv);
        iv_personal_avator = (ImageView) view.findViewById(R.id.iv_personal_avator);
        xingbie_iv = (ImageView) view.findViewById(R.id.xingbie_iv);
        danwei_tv = (TextView) view.findViewById(R.id.danwei_tv);
        lingyu_tv = (TextView) view.findViewById(R.id.lingyu_tv);
        left_arraw = (ImageView) view.findViewById(R.id.left_arraw);
        mykecheng_tv = (TextView) view.findViewById(R.id.mykecheng_tv);
        // Making the view focusable in touch mode is needed for requestFocus to succeed while the
        // device is in touch mode.
        mykecheng_tv.setFocusable(true);
        mykecheng_tv.setFocusableInTouchMode(true);
        mykecheng_tv.requestFocus();
        zixunbtns_ll = (LinearLayout) view.findViewById(R.id.zixunbtns_ll);
        kechengbtns_ll = (LinearLayout) view.findViewById(R.id.kechengbtns_ll);
        teacher_setting_tv = (TextView) view.findViewById(R.id.teacher_setting_tv);
        setting_ll = (LinearLayout) view.findViewById(R.id.setting_ll);
        // Fee panel stays hidden until loadTearchdetail has both configuration objects and fills
        // teacher_setting_tv.
        setting_ll.setVisibility(View.GONE);
        pingji_ll = (LinearLayout) view.findViewById(R.id.pingji_ll);
        // Must come after all the findViewById calls above, because initEvent attaches listeners
        // to yantao_iv, liaotian_iv, both button rows and both lists.
        initEvent();
        view.findViewById(R.id.toplll).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing happens until the user record has an avatar; the viewer gets a one-item
                // list made of the avatar path plus the ".130.png" suffix, opened at index 0.
                if (mUserInfoImpl != null && mUserInfoImpl.getAvatar() != null) {
                    ArrayList<String> picUrlList = new ArrayList<String>();
                    picUrlList.add(mUserInfoImpl.getAvatar() + ".130.png");
                    Intent intent = new Intent(context, MySpaceImageDetailActivity.class);
                    intent.putExtra("pic_position", 0);// 0 第一张图片
                    intent.putExtra("pic_list", picUrlList);
                    context.startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                }

            }
        });
        left_arraw.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }


        });

        // Registered on the activity, so it lives until onDestroyView unregisters it; a second
        // onCreateView without that call would register the same receiver again.
        IntentFilter filter = new IntentFilter(MOS_ACTION_refresh_shouye);
        getActivity().registerReceiver(receiver, filter);  //注册监听
        return view;

    }

    /**
     * Wires the click handlers of the action icons, both filter button rows and both lists; it
     * expects the views to be already bound.
     */
    private void initEvent() {
        yantao_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotifyManager notifyManager = NotifyManager.getInstance(getActivity());
                // Clears pending notifications of module 23 before opening the subject list for
                // that same module id.
                notifyManager.cancelModule(23);
                Intent intent = new Intent();
                intent.putExtra("moduleid", 23);
                intent.setClass(context, SubjectListActivity.class);
                startActivity(intent);

                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);

            }
        });

        // Fetched once here and captured by the chat click handler below.
        final NotifyManager notifyManager = NotifyManager.getInstance(context);
        liaotian_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent5 = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("RECEIVER_USERID", iUserId);
                bundle.putInt("USERID", iSelfUserId);
                intent5.putExtras(bundle);
                intent5.setClass(context, ChatActivity.class);
                startActivity(intent5);
                // Runs after the chat screen is launched and clears the message notifications from
                // this profile's user.
                notifyManager.cancelMessage(iUserId, false);
            }


        });

        //咨询 按钮
        OnClickListener zixunBtnsOnClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each button id maps to one status code: all_tv 0, daijieshou_tv 1, yijieshou_tv
                // 2, yijujue_tv 3, yijieshu_tv 4; an id not listed leaves the status unchanged but
                // still recolours the row.
                int id = v.getId();
                if (id == R.id.all_tv) {
                    loadZixunList(0);
                    zixunSelectStatus = 0;
                } else if (id == R.id.yijieshou_tv) {
                    loadZixunList(2);
                    zixunSelectStatus = 2;
                } else if (id == R.id.daijieshou_tv) {
                    loadZixunList(1);
                    zixunSelectStatus = 1;
                } else if (id == R.id.yijieshu_tv) {
                    loadZixunList(4);
                    zixunSelectStatus = 4;
                } else if (id == R.id.yijujue_tv) {
                    loadZixunList(3);
                    zixunSelectStatus = 3;
                }
                // Highlights the pressed button and resets the rest, so exactly one child of the
                // row shows the selected colour.
                changeBtnsSelector(zixunbtns_ll, id);

            }
        };
        // Only TextView children become filter buttons; other children of the row, such as
        // dividers, get no listener.
        int childCount = zixunbtns_ll.getChildCount();
        View v;
        for (int i = 0; i < childCount; i++) {
            v = zixunbtns_ll.getChildAt(i);
            if (v instanceof TextView) {
                v.setOnClickListener(zixunBtnsOnClickListener);
            }
        }
        OnClickListener kechengBtnsOnClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                // Course buttons map to statuses 0, 3, 2 and 1; wogoumaide_tv also uses status 1
                // but asks the task for bought courses only by passing "true" as isBuy.
                if (id == R.id.kechengall_tv) {
                    loadkechengList(0, "false");
                    kechengStatus = 0;
                } else if (id == R.id.yugao_tv) {
                    loadkechengList(3, "false");
                    kechengStatus = 3;
                } else if (id == R.id.zhengzaizhibo_tv) {
                    loadkechengList(2, "false");
                    kechengStatus = 2;
                } else if (id == R.id.shipinkecheng_tv) {
                    loadkechengList(1, "false");
                    kechengStatus = 1;
                } else if (id == R.id.wogoumaide_tv) {
                    loadkechengList(1, "true");
                    kechengStatus = 1;
                }
                changeBtnsSelector(kechengbtns_ll, id);

            }
        };
        childCount = kechengbtns_ll.getChildCount();
        for (int i = 0; i < childCount; i++) {
            v = kechengbtns_ll.getChildAt(i);
            if (v instanceof TextView) {
                v.setOnClickListener(kechengBtnsOnClickListener);
            }
        }
        // Reads the bean from the adapter at the clicked position and opens its detail by
        // consultId.
        zixun_listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int itemPosition,
                                    long id) {

                int position = itemPosition;
                ZiXunListBean.PageData pageData = personalZixunAdapter.getItem(position);
                Intent intent = new Intent();
                intent.setClass(context, ZiXunDetailActivity.class);
                intent.putExtra("consultId", pageData.getConsultId());
                startActivity(intent);
            }
        });
        kecheng_listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int itemPosition,
                                    long id) {
                int position = itemPosition;
                // The course detail screen receives both the course id and the teacher's user id
                // taken from the row, not iUserId.
                KechengListBean.PageData pageData = personalKechengAdapter.getItem(position);
                Intent intent = new Intent();
                intent.setClass(context, KechengxiangqingActivity.class);
                intent.putExtra("courseId", pageData.getCourseId());
                intent.putExtra("userid", pageData.getTeacherUserId());
                startActivity(intent);
            }
        });
    }

    /**
     * Walks the direct children of parent and colours the TextView whose id equals currResid with
     * #0069BA and every other TextView with #333333; children that are not TextViews are skipped.
     */
    private void changeBtnsSelector(ViewGroup parent, int currResid) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = parent.getChildAt(i);
            if (v instanceof TextView) {
                int id = v.getId();
                if (id == currResid) {
                    ((TextView) v).setTextColor(Color.parseColor("#0069BA"));
                } else {
                    ((TextView) v).setTextColor(Color.parseColor("#333333"));
                }
            }
        }
    }


    /**
     * The single running user-info task; kept so it can be cancelled by a new request or in
     * onDestroy.
     */
    private LoadUserPhotoTask loadUserPhotoTask;

    /**
     * isLoading lets only one request through until onPostExecute clears it; a call made while a
     * task runs is dropped, not queued. The flag parameter decides whether the task may ask the
     * server roster before reading the local database.
     */
    private void loadUserInfo(boolean canLoadRemoteUserRoster) {
        if (!isLoading) {
            isLoading = true;
            if (loadUserPhotoTask != null) {
                loadUserPhotoTask.cancel(true);
            }
            loadUserPhotoTask = new LoadUserPhotoTask(canLoadRemoteUserRoster);
            loadUserPhotoTask.executeOnExecutor(ThreadUtils.DUAL_MAIN_EXECUTOR);
        }
    }

    /**
     * Starts an asynchronous consultation load for this user with the given status, passing 0 as
     * the first argument; the callback replaces the adapter list and updates the "more" label with
     * getRecoedCount, and does nothing when the bean is null.
     */
    private void loadZixunList(int status) {
        LoadZixunListTask listTask = new LoadZixunListTask(context, new LoadZixunListTask.OnLoadFinishListener() {

            @Override
            public void onLoadFinish(ZiXunListBean ziXunBean) {
                if (ziXunBean != null) {
                    List<ZiXunListBean.PageData> list = ziXunBean
                            .getPageData();
                    personalZixunAdapter.setList(list);
                    personalZixunAdapter.notifyDataSetChanged();
                    zixun_more_tv.setText("共" + ziXunBean.getRecoedCount() + "条咨询,查看更多");
                }
            }
        });
        listTask.loadZiXunList(0, iUserId, status);
    }

    /**
     * Starts an asynchronous course load; rootid comes from the application's company info, so
     * that info must already be present or getCompanyInfo.rootid throws a NullPointerException.
     */
    private void loadkechengList(int status, String isBuy) {
        BaseApplication app = BaseApplication.getInstance();
        GetCompanyInfo getCompanyInfo = app.getGetCompanyInfo();
        int rootid = getCompanyInfo.rootid;
        LoadKechengListTask listTask = new LoadKechengListTask(context, new LoadKechengListTask.OnLoadFinishListener() {

            @Override
            public void onLoadFinish(KechengListBean ziXunBean) {
                if (ziXunBean != null) {
                    List<KechengListBean.PageData> list = ziXunBean
                            .getPageData();
                    personalKechengAdapter.setList(list);
                    personalKechengAdapter.notifyDataSetChanged();
                    // The course count in the label comes from getResult, not from the size of the
                    // returned list.
                    kecheng_more_tv.setText("共" + ziXunBean.getResult() + "门课程,查看更多");
                }
            }
        });
        // Set before loadkechengList so the task sees it when the request is built; "false" means
        // all courses of the status and "true" bought courses only.
        listTask.isBuy = isBuy;
        listTask.loadkechengList(rootid, iUserId, status);
    }

    /**
     * Receiver for the three user-info refresh actions; created in onViewCreated and unregistered
     * in onDestroy, so it outlives a destroyed view until the fragment itself is destroyed.
     */
    private BroadcastReceiver refreshReceiver;


    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A view can be created again for the same fragment instance, so any receiver from the
        // previous view is removed before a new one is registered.
        if (refreshReceiver != null)
            context.unregisterReceiver(refreshReceiver);
        refreshReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("com.mos.activity.fragment.personal.REFRESH_USERINFO")
                        || action.equals("com.mos.activity.fragment.personal.PERSONALFIRST_PAGE")
                        || action.equals("root_refresh_all_datas")
                        ) {

                    // The extra defaults to true, so a broadcast without it allows the remote
                    // roster fetch.
                    boolean canLoadRemoteUserRoster = intent.getBooleanExtra("canLoadRemoteUserRoster", true);
                    // Starts a task directly rather than through loadUserInfo, so the isLoading
                    // check does not apply here and the previous task is not cancelled.
                    loadUserPhotoTask = new LoadUserPhotoTask(canLoadRemoteUserRoster);
                    loadUserPhotoTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                }
            }
        };

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.mos.activity.fragment.personal.REFRESH_USERINFO");
        mFilter.addAction("com.mos.activity.fragment.personal.PERSONALFIRST_PAGE");
        mFilter.addAction("root_refresh_all_datas");

        getActivity().registerReceiver(refreshReceiver, mFilter);

        // Starts the login poll below; the message what value 100 is also the one removed in
        // onDestroy to stop polling.
        loadUserInfoHandler.sendEmptyMessage(100);
    }


    DefaultCircleCornerDialog trydialog;

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dismissing here and again in onDetach keeps a dialog from outliving the view or the
        // activity.
        if (trydialog != null) trydialog.dismiss();
        // Pairs with the registration in onCreateView.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (trydialog != null) trydialog.dismiss();
    }

    public void onDestroy() {
        // Cancelling the task and removing queued poll messages keeps callbacks from touching
        // views after the fragment is gone.
        if (loadUserPhotoTask != null) {
            loadUserPhotoTask.cancel(true);
            loadUserPhotoTask = null;
        }
        if (loadUserInfoHandler != null) {
            loadUserInfoHandler.removeMessages(100);
        }
        // Wrapped in try because unregisterReceiver throws IllegalArgumentException when the
        // receiver is not registered.
        try {
            if (refreshReceiver != null) {
                context.unregisterReceiver(refreshReceiver);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }


    /**
     * Polls until login has finished, then loads the user info and both lists;
     * after too many retries loads the user info without the remote roster.
     */
    private Handler loadUserInfoHandler = new Handler() {
        // Retry budget: the first message is sent at once and each retry waits 200 ms, so login is
        // awaited for 100 retries, about 20 seconds, before the fallback runs.
        private int count = 100;

        @Override
        public void dispatchMessage(Message msg) {
            BaseApplication app = BaseApplication.getInstance();
            if (app.isLoginFinished()) {
                // Once login is done, user info is loaded with the remote roster allowed and both
                // lists load with status 0, matching the default selections.
                loadUserInfo(true);
                loadZixunList(0);
                loadkechengList(0, "false");
            } else {
                if (count <= 0) {
                    // When the budget is spent only user info is loaded, without the roster, and
                    // the lists are not loaded; no further message is posted, so polling stops.
                    loadUserInfo(false);
                } else {
                    loadUserInfoHandler.sendEmptyMessageDelayed(100, 200);
                    // count is decremented only on a retry, so with 100 the fallback branch runs
                    // on the 101st dispatch.
                    count--;
                }
            }
        }
    };


    /**
     * Background step refreshes and reads the owner's record; the UI step fills the fallback
     * header text, the company label, and starts the teacher-detail load.
     */
    private class LoadUserPhotoTask extends AsyncTask<Void, Void, Void> {
        private boolean canLoadRemoteUserRoster;

        public LoadUserPhotoTask(boolean canLoadRemoteUserRoster) {
            this.canLoadRemoteUserRoster = canLoadRemoteUserRoster;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Clearing the flag here lets the next loadUserInfo call start a task; a cancelled
            // task never reaches onPostExecute.
            isLoading = false;
            // Runs whether or not the record was found, so the teacher details always follow a
            // completed user load.
            loadTearchdetail();
            if (mUserInfoImpl == null) {
                // With no local record, shows the name and duty that loadTearchdetail saved to
                // preferences on an earlier run, or empty text if none were saved.
                personal_username_tv.setText(sharedPrefsUtils.getParam("USER_REALNAME", ""));
                personal_duty_tv.setText(sharedPrefsUtils.getParam("USER_DUTY", ""));

            } else if (isAdded()) {

                BaseApplication app = BaseApplication.getInstance();
                GetCompanyInfo cnfo = app.getGetCompanyInfo();
                if (cnfo == null) {
                    // When the application has no company info in memory, the copy serialized
                    // under "company" is used; if both are missing the company label is left
                    // untouched.
                    cnfo = (GetCompanyInfo) SerializableUtils.load("company");
                }
                final GetCompanyInfo getCompanyInfo = cnfo;

                if (getCompanyInfo != null) {
                    boolean f = Util.isNullOrEmpty(getCompanyInfo.getSmallname());
                    // Shows the short company name when it has one, otherwise the full name.
                    center_company_logo_iv.setText(f ? getCompanyInfo.getCompanyname() : getCompanyInfo.getSmallname());
                    center_company_logo_iv.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            String cn = getCompanyInfo.getCompanyname();
                            // A company name containing that fixed text opens a fixed web address;
                            // any other company opens its own website, and a click does nothing
                            // when the website is empty.
                            if (cn != null && cn.indexOf("微令信息") != -1
                                    ) {
                                Uri uri = Uri.parse("http://m.vendor-site.example");
                                Intent i = new Intent("android.intent.action.VIEW", uri);
                                startActivity(i);
                            } else {
                                if (!Util.isNullOrEmpty(getCompanyInfo.website)) {
                                    Uri uri = Uri.parse(getCompanyInfo.website);
                                    Intent i = new Intent("android.intent.action.VIEW", uri);
                                    startActivity(i);
                                }
                            }
                        }
                    });
                }

            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            XmppManager xm = XmppManager.getInstance();
            // The roster is asked only when the connection is both up and authenticated and the
            // caller allowed it; in every case the record is then read from the local database.
            if (xm.isConnected() && xm.isAuthenticated()) {
                if (canLoadRemoteUserRoster) {
                    LoadRosterUtil.loadUserInfo(iUserId);
                }
            }

            IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
            // Assigned on the background thread; onPostExecute reads it after this method returns.
            mUserInfoImpl = userProvider.getUserById(iUserId);

            return null;
        }
    }

    TextView teacher_setting_tv;

    /**
     * Loads the teacher profile for iUserId and fills the header, rating, field, video,
     * introduction, consult button and fee summary from it; like loadkechengList, it needs the
     * application's company info to be non-null for rootid.
     */
    private void loadTearchdetail() {
        BaseApplication app = BaseApplication.getInstance();
        GetCompanyInfo getCompanyInfo = app.getGetCompanyInfo();
        int rootid = getCompanyInfo.rootid;
        LoadTearchDetailTask listTask = new LoadTearchDetailTask(context, new LoadTearchDetailTask.OnLoadFinishListener() {

            @Override
            public void onLoadFinish(TearcherBean ziXunBean) {
                if (ziXunBean != null) {

                    final TearcherBean.PageData pageData = ziXunBean.getTeacherInfo();
                    // Prefers the real name and falls back to the user name when the real name is
                    // null or empty.
                    personal_username_tv.setText(Util.isNullOrEmpty(pageData.getRealName()) ? pageData.getUserName() : pageData.getRealName());

                    personal_duty_tv.setText(pageData.getRoleName());
                    // pingji_ll must have at least getGrade() ImageView children, since the loop
                    // casts each of the first that many children; a grade of 3 sets the star
                    // drawable on children 0, 1 and 2.
                    if (ziXunBean.getGrade() > 0) {
                        pingji_ll.setVisibility(View.VISIBLE);
                        for (int i = 0; i < ziXunBean.getGrade(); i++) {
                            ((ImageView) pingji_ll.getChildAt(i)).setImageResource(R.drawable.xingji_icon);
                        }
                    }
                    danwei_tv.setText("所在单位:" + (Util.isNullOrEmpty(pageData.getDepartName()) ? "无" : pageData.getDepartName()));
                    lingyu_tv.setText("专业领域:" + (Util.isNullOrEmpty(pageData.getField()) ? "无" : pageData.getField()));
                    lingyu_tv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!Util.isNullOrEmpty(pageData.getField())) {
                                // The dialog is shown only when the field text is non-empty, and
                                // needs the host to be a BaseFragmentActivity for the cast.
                                LingyuDialog.getInstance(pageData.getField()).show(((BaseFragmentActivity) context).getSupportFragmentManager(), "LingyuDialog");
                            }
                        }
                    });
                    shipinjieshao_fl.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (Util.isNullOrEmpty(pageData.getVideoUrl())) {
                                Toast.makeText(context, "暂无视频", Toast.LENGTH_SHORT).show();
                            } else {
                                String httpBase = ImageFetcherFectory.getHttpBase(context);
                                Intent i = new Intent(context, PlayVideoActivity.class);
                                // The stored video path is relative, so the HTTP base from
                                // ImageFetcherFectory is put in front of it.
                                i.putExtra("VEDIO_PATH", httpBase + pageData.getVideoUrl());
                                i.putExtra("title", "视频介绍");

                                startActivity(i);
                            }
                        }
                    });
                    introduction_tv.setText(Util.isNullOrEmpty(pageData.getIntroduction()) ? "无" : pageData.getIntroduction());
                    UserIvSet userIvSet = new UserIvSet(getActivity());
                    userIvSet.setUserAvatarIv(iv_personal_avator, pageData.getSex(), pageData.getAvatar());
                    // The sex icon comes from the local record, not from the teacher data: 2 and 1
                    // each pick a drawable, and any other value or a missing record leaves the
                    // icon unchanged.
                    if (mUserInfoImpl != null && mUserInfoImpl.getSex() == 2) {
                        xingbie_iv.setImageResource(R.drawable.nv_zixun_personale);
                    } else if (mUserInfoImpl != null && mUserInfoImpl.getSex() == 1) {
                        xingbie_iv.setImageResource(R.drawable.zxnannv);
                    }

                    // Saves name and duty so the fallback in onPostExecute can show them when no
                    // local record exists later.
                    if (!Util.isNullOrEmpty(pageData.getRealName())) {
                        sharedPrefsUtils.saveParam("USER_REALNAME", pageData.getRealName());
                    } else if (!Util.isNullOrEmpty(pageData.getUserName())) {
                        sharedPrefsUtils.saveParam("USER_REALNAME", pageData.getUserName());
                    }
                    if (!Util.isNullOrEmpty(pageData.getRoleName())) {
                        sharedPrefsUtils.saveParam("USER_DUTY", pageData.getRoleName());
                    }

                    if (!Util.isNullOrEmpty(pageData.getIntroduction())) {
                        // Compares the full text width with the view width; if the view is not
                        // laid out yet its width is 0, so any non-empty introduction takes the
                        // shortened branch.
                        float textWidth = Util.measureTextWidth(introduction_tv, pageData
                                .getIntroduction());
                        int textViewWidth = introduction_tv.getWidth();
                        if (textWidth > textViewWidth) {
                            String temp = pageData.getIntroduction();
                            // Keeps at most the first 36 characters plus "...": a 50-character
                            // text shows 36 characters and the ellipsis, a 20-character text keeps
                            // all 20; the "查看" link then opens the full text.
                            temp = temp.substring(0, Math.min(36, temp.length()));
                            String ftemp = temp + "...";
                            introduction_tv.setText(ftemp);
                            zhangkai_tv.setVisibility(View.VISIBLE);
                            zhangkai_tv.setText("查看");
                            zhangkai_tv.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(context, TextActivity.class);
                                    i.putExtra("info", pageData.getIntroduction());
                                    startActivity(i);
                                }
                            });
                        } else {
                            zhangkai_tv.setVisibility(View.GONE);

                        }
                    } else {
                        zhangkai_tv.setVisibility(View.GONE);

                    }
                    final TearcherBean.CorConfig corConfig = ziXunBean.getConfig();
                    final TearcherBean.TeaConfig teaConfig = ziXunBean.getTeacherConfig();
                    // The click handler reads mUserInfoImpl when pressed, not when attached, so it
                    // picks up a record loaded later.
                    faqizixun_tv.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(context, ZiXunNewActivity.class);
                            intent.putExtra("userid", iUserId);
                            if (teaConfig != null) {
                                intent.putExtra("isEnable", teaConfig.isEnable());
                            }
                            if (mUserInfoImpl != null) {
                                intent.putExtra("username", mUserInfoImpl.getUserName());
                            }

                            startActivity(intent);
                        }
                    });
                    // The fee panel is built and shown only when both configurations are present;
                    // otherwise setting_ll stays hidden.
                    if (corConfig != null && teaConfig != null) {
                        StringBuffer sb = new StringBuffer();
                        sb.append("收费标准：");

                        // A null amount counts as 0 and shows the free label; a positive amount is
                        // divided by 100 and formatted with 2 as the second argument, so 1500 with
                        // 30 slots gives "15.00元30分钟; ".
                        float m = teaConfig.getSlotMoney() == null ? 0 : teaConfig.getSlotMoney();
                        String tip = "免费; ";
                        if (m > 0) {
                            String money = Util.fromatNumber(m * 1F / 100, 2);
                            int slotf = corConfig.getSlots();

                            tip = money + "元" + slotf + "分钟; ";
                        }
                        String str = "实时互动咨询: " + tip;
                        sb.append(str);
                        // The text-message rate is shown per getWords() words, for example amount
                        // 200 with 100 words gives "2.00元/100字; ".
                        int baseWord = corConfig.getWords();
                        m = teaConfig.getWordMoney() == null ? 0 : teaConfig.getWordMoney();
                        tip = "免费; ";
                        if (m > 0) {
                            String money = Util.fromatNumber(m * 1F / 100, 2);

                            tip = money + "元/" + baseWord + "字; ";
                        }
                        str = "文字留言咨询: " + tip;
                        sb.append(str);
                        // The voice rate uses getAudios() minutes per charge, built the same way
                        // as the real-time rate.
                        baseWord = corConfig.getAudios();
                        m = teaConfig.getAudioMoney() == null ? 0 : teaConfig.getAudioMoney();
                        tip = "免费; ";
                        if (m > 0) {
                            String money = Util.fromatNumber(m * 1F / 100, 2);

                            tip = money + "元" + baseWord + "分钟; ";
                        }
                        str = "语音留言咨询: " + tip;
                        sb.append(str);
                        baseWord = corConfig.getVideos();
                        m = teaConfig.getVideoMoney() == null ? 0 : teaConfig.getVideoMoney();
                        tip = "免费; ";
                        if (m > 0) {
                            String money = Util.fromatNumber(m * 1F / 100, 2);
                            // The video part is the last segment, so it carries no trailing
                            // separator.
                            tip = money + "元" + baseWord + "分钟";
                        }
                        str = "视频留言咨询: " + tip;
                        sb.append(str);
                        setting_ll.setVisibility(View.VISIBLE);
                        teacher_setting_tv.setText(sb.toString());
                    }
                }

            }
        });
        // Starts the request; the callback above does nothing if the returned bean is null.
        listTask.loadTearcher(rootid, iUserId);
    }

    public interface OnViewShowListener {
        void onViewShow(View view);
    }

    /**
     * Stores the listener in onViewShowListener.
     */
    public void setOnViewShowListener(OnViewShowListener onViewShowListener) {
        this.onViewShowListener = onViewShowListener;
    }
}
