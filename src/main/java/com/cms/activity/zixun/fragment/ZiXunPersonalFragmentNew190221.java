package com.cms.activity.zixun.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cms.activity.R;
import com.cms.activity.SettingActivity2;
import com.cms.activity.activity_myspace.MySpaceActivity;
import com.cms.activity.chengguozhanshi.ChengGuoZhanShiActivity;
import com.cms.activity.community_versign.SubjectListActivity;
import com.cms.activity.corporate_club_versign.ShowWebViewActivity;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.corporate_club_versign.fragment.menus.BaseCorpMenus;
import com.cms.activity.corporate_club_versign.fragment.menus.MenusContant;
import com.cms.activity.corporate_club_versign.fragment.menus.MenusFactory;
import com.cms.activity.jiaoliuhui.HuiListFragment;
import com.cms.activity.jiaoliuhui.JiaoLiuHuiListActivity;
import com.cms.activity.jiaoliuhui.JiaoLiuHuiLivingDetailActivity;
import com.cms.activity.mingpian.MpMainActivity;
import com.cms.activity.sea.SeaDbManager;
import com.cms.activity.sea.SeaMainActivity;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.activity.tasks.NotificationsManager;
import com.cms.activity.zixun.JibenQingkuangYuLanActivity;
import com.cms.activity.zixun.KeChengListActivity;
import com.cms.activity.zixun.KechengxiangqingActivity;
import com.cms.activity.zixun.LingyuDialog;
import com.cms.activity.zixun.LoadKechengListTask;
import com.cms.activity.zixun.LoadMeetingListTask;
import com.cms.activity.zixun.LoadServiceObjectListTask;
import com.cms.activity.zixun.LoadTearchDetailTask;
import com.cms.activity.zixun.LoadYugaoListTask;
import com.cms.activity.zixun.LoadZixunListTask;
import com.cms.activity.zixun.XingjiActivity;
import com.cms.activity.zixun.ZhuanjiaModuleGengDuoActivity;
import com.cms.activity.zixun.ZiXunActivity;
import com.cms.activity.zixun.ZiXunDetailActivity;
import com.cms.activity.zixun.ZiXunNewActivity;
import com.cms.activity.zixun.ZiXunSheZhiActivity;
import com.cms.activity.zixun.bean.ExchangeMeetingListBean;
import com.cms.activity.zixun.bean.KechengListBean;
import com.cms.activity.zixun.bean.ServiceObjectListBean;
import com.cms.activity.zixun.bean.TearcherBean;
import com.cms.activity.zixun.bean.YugaoBean;
import com.cms.activity.zixun.bean.ZiXunListBean;
import com.cms.adapter.FuncAdapter;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.ExpandableGridView;
import com.cms.base.UserIvSet;
import com.cms.base.widget.BadgeView;
import com.cms.base.widget.DefaultCircleCornerDialog;
import com.cms.base.widget.NoScrollListView;
import com.cms.base.widget.pulltorefresh.MyScrollView;
import com.cms.common.SerializableUtils;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class ZiXunPersonalFragmentNew190221 extends Fragment {
    private Context context;
    private LoadUserPhotoTask loadUserPhotoTask;
    /**
     * Guards loadUserInfo against starting a second task while one is running; it is set true in
     * loadUserInfo and cleared in LoadUserPhotoTask.onPostExecute.
     */
    private boolean isLoading = false;
    private boolean isLayoutFinished;
    private boolean isexpend;
    private SharedPreferencesUtils sharedPrefsUtils;
    /**
     * Written by LoadUserPhotoTask on its worker thread and read in onPostExecute on the main
     * thread; it stays null when the local database has no row for iUserId.
     */
    private UserInfoImpl mUserInfoImpl;
    private List<FuncAdapter.FuncInfo> mMainFuncList;
    /**
     * Set only through newInstance; a value of 0 means no id was given, and onCreate then replaces
     * it with iSelfUserId.
     */
    private int iUserId;/*本页所反映的用户id，即当前点击头像出现的页面的用户ID*/
    private int iSelfUserId;/*本人的用户id*/
    private ImageView iv_personal_avator;
    ImageView saoyisao_iv;
    /**
     * 订阅的我的移动应用
     */
    private GridView gv_personal_myfunc;
    /**
     * 咨询news
     */
    NoScrollListView zixun_listv;
    TextView zixun_add_new_tv;
    TextView zixun_more_tv;
    ImageView xingbie_iv;
    private TextView lingyu_tv;
    TextView introduction_tv;
    TextView xingji_gengduo_tv;
    PersonalNewZixunAdapter personalZixunAdapter;
    PersonalServiceObjectAdapter serviceObjectAdapter;
    PersonalExchangeMeetingAdapter meetingAdapter;
    YuGaoAdapter yuGaoAdapter;
    NoScrollListView service_object_listv;
    NoScrollListView yugao_listv;
    TextView meeting_more_tv;
    TextView yugao_more_tv;
    NoScrollListView meeting_listv;
    RadioButton zixun_wode_rb;
    RadioButton zixun_bieren_rb;
    MyScrollView scroll_v;
    TextView center_company_logo_iv;
    private static final int ZIXUN_ADD = 1;
    private static final int ZIXUN_SETTING = 0;
    TextView tvHarvest;
    TextView tvArticle;
    TextView tvLive;
    TextView noreuslt_tv;
    TextView noreuslt2_tv;
    TextView no_service_object_reuslt_tv;
    TextView no_meeting_reuslt_tv;
    TextView no_yugao_reuslt_tv;
    ImageView left_arraw;
    TextView zixun_guanli_tv;
    LinearLayout zixunbtns_ll;
    ImageView shejiao_iv;
    LinearLayout pingji_ll;
    /**
     * 可报名课程
     */
    NoScrollListView kecheng_listv;    //课程列表数据
    TextView kecheng_more_tv;    //更多课程
    TextView mykecheng_tv;
    PersonalNewKechengAdapter personalKechengAdapter;
    DefaultCircleCornerDialog trydialog;
    /**
     * 成果展示
     */
    FrameLayout chengguozhanshi_fl;
    /**
     * 个人动态
     */
    FrameLayout gerendongtai_fl;
    /**
     * 公益讲座
     */
    FrameLayout gongyijiangzuo_fl;
    /**
     * Consultation tab in force: 2 when zixun_wode_rb was tapped and 1 for zixun_bieren_rb. It
     * starts at 2 to match the first tab and is copied into the adapter, LoadZixunListTask and the
     * "fast" extra of ZiXunActivity.
     */
    private int zixunType = 2;
    /**
     * Sent as the "state" extra when the course "more" link is tapped; nothing in this class
     * assigns it, so it keeps its default of 0.
     */
    private int kechengStatus;
    /**
     * Status filter last picked from zixunbtns_ll: 0 all_tv, 1 daijieshou_tv, 2 yijieshou_tv, 3
     * yijujue_tv, 4 yijieshu_tv. Tab switches, refreshZixunList and the "more" link reuse it, so a
     * change of tab keeps the current filter.
     */
    private int zixunSelectStatus;
    private TextView personal_username_tv;


    /**
     * Stores the id in a plain field rather than in the arguments bundle; passing 0 gives the same
     * page as the signed-in user's own.
     */
    public static ZiXunPersonalFragmentNew190221 newInstance(int userId) {
        ZiXunPersonalFragmentNew190221 fragment = new ZiXunPersonalFragmentNew190221();
        fragment.iUserId = userId;
        return fragment;
    }

    protected ImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        imageLoader = ImageLoader.getInstance();
        // context is already set here because Android calls onAttach before onCreate.
        sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
        iSelfUserId = XmppManager.getInstance().getUserId();
        // The fallback must come after iSelfUserId is read, so the default profile is the
        // signed-in user's own.
        if (iUserId == 0) iUserId = iSelfUserId;
        super.onCreate(savedInstanceState);
    }

    /**
     * Keeps the activity as context; adapters, loaders and receiver registration all use this
     * reference.
     */
    @Override
    public void onAttach(Activity activity) {
        context = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All findViewById calls below depend on this layout; the lists are NoScrollListView
        // instances inside scroll_v, and each gets its adapter before any loader callback can call
        // setList on it.
        View view = inflater.inflate(R.layout.fragment_zixun_personal_new190221, container, false);
        kecheng_listv = (NoScrollListView) view.findViewById(R.id.kecheng_listv);
        service_object_listv = (NoScrollListView) view.findViewById(R.id.service_object_listv);
        meeting_listv = (NoScrollListView) view.findViewById(R.id.meeting_listv);
        yugao_listv = (NoScrollListView) view.findViewById(R.id.yugao_listv);
        zixun_listv = (NoScrollListView) view.findViewById(R.id.zixun_listv);
        saoyisao_iv = (ImageView) view.findViewById(R.id.saoyisao_iv);
        personalKechengAdapter = new PersonalNewKechengAdapter(context);
        kecheng_listv.setAdapter(personalKechengAdapter);

        meeting_more_tv = (TextView) view.findViewById(R.id.meeting_more_tv);
        meeting_more_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), JiaoLiuHuiListActivity.class);
                startActivity(intent);

            }
        });
        yugao_more_tv = (TextView) view.findViewById(R.id.yugao_more_tv);

        yugao_more_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        no_yugao_reuslt_tv = (TextView) view.findViewById(R.id.no_yugao_reuslt_tv);
        serviceObjectAdapter = new PersonalServiceObjectAdapter(context);
        service_object_listv.setAdapter(serviceObjectAdapter);
        yuGaoAdapter = new YuGaoAdapter(context);
        yugao_listv.setAdapter(yuGaoAdapter);
        meetingAdapter = new PersonalExchangeMeetingAdapter(context);
        meeting_listv.setAdapter(meetingAdapter);
        // Position i indexes meetingAdapter's list directly, and getExchangeMeetingId must return
        // a numeric string, because Long.parseLong throws NumberFormatException on anything else.
        meeting_listv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                // The meeting detail gets the profile user id (iUserId) together with the meeting
                // id.
                intent.putExtra(HuiListFragment.ASK_USERID_KEY, iUserId);
                intent.putExtra("meetingid", Long.parseLong(meetingAdapter.getList().get(i).getExchangeMeetingId()));
                intent.setClass(getActivity(), JiaoLiuHuiLivingDetailActivity.class);
                startActivity(intent);
            }
        });
        personalZixunAdapter = new PersonalNewZixunAdapter(context);
        zixun_listv.setAdapter(personalZixunAdapter);
        zixunbtns_ll = (LinearLayout) view.findViewById(R.id.zixunbtns_ll);
        zixun_wode_rb = (RadioButton) view.findViewById(R.id.zixun_wode_rb);
        zixun_bieren_rb = (RadioButton) view.findViewById(R.id.zixun_bieren_rb);
        scroll_v = (MyScrollView) view.findViewById(R.id.scroll_v);
        center_company_logo_iv = (TextView) view.findViewById(R.id.center_company_logo_iv);
        left_arraw = (ImageView) view.findViewById(R.id.left_arraw);
        tvArticle = (TextView) view.findViewById(R.id.tvArticle);
        tvHarvest = (TextView) view.findViewById(R.id.tvHarvest);
        tvLive = (TextView) view.findViewById(R.id.tvLive);
        no_service_object_reuslt_tv = (TextView) view.findViewById(R.id.no_service_object_reuslt_tv);
        no_meeting_reuslt_tv = (TextView) view.findViewById(R.id.no_meeting_reuslt_tv);
        shejiao_iv = (ImageView) view.findViewById(R.id.shejiao_iv);
        // Leaves this screen for SeaMainActivity on tab card 0. The NEW_TASK, CLEAR_TOP and
        // CLEAR_TASK flags start it in a cleared task, and the host activity is finished after the
        // transition animation is set. The back arrow in initEvent does the same thing with tab
        // card 3.
        shejiao_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sea database is opened before the activity starts, so SeaMainActivity finds
                // it open.
                SeaDbManager.openSeaDb(getActivity());

                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setClass(getActivity(), SeaMainActivity.class);
                intent.putExtra("isFromInnerCynelin", true);
                intent.putExtra("defaultseltabcard", 0);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
                getActivity().finish();
            }
        });
        // Switches to tab type 2. The zixunType field and the adapter's copy are both set before
        // loadZixunList, so the loader request and the row rendering use the new type. The status
        // filter is kept, and the call to setZixunIconDisp shows the manage link and hides the add
        // link.
        zixun_wode_rb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                zixunType = 2;
                zixun_wode_rb.setTextColor(Color.parseColor("#000000"));
                zixun_wode_rb.setBackgroundColor(Color.parseColor("#F7F7F7"));
                zixun_bieren_rb.setBackgroundColor(Color.TRANSPARENT);
                zixun_bieren_rb.setChecked(false);
                zixun_bieren_rb.setTextColor(Color.parseColor("#999999"));
                ((TextView) view.findViewById(R.id.daijieshou_tv)).setText("待我接受的");
                ((TextView) view.findViewById(R.id.yijieshou_tv)).setText("我已接受的");
                ((TextView) view.findViewById(R.id.yijujue_tv)).setText("我已拒绝的");
                personalZixunAdapter.zixunType = zixunType;
                setZixunIconDisp(0);
                loadZixunList(zixunSelectStatus);
            }
        });
        zixun_bieren_rb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the first tab for type 1: the colours are swapped, the three status
                // labels are renamed, the add link is shown in place of the manage link and the
                // list is reloaded with the current zixunSelectStatus.
                zixunType = 1;
                zixun_wode_rb.setBackgroundColor(Color.TRANSPARENT);
                zixun_wode_rb.setChecked(false);
                zixun_wode_rb.setTextColor(Color.parseColor("#999999"));
                zixun_bieren_rb.setTextColor(Color.parseColor("#000000"));
                zixun_bieren_rb.setBackgroundColor(Color.parseColor("#F7F7F7"));
                personalZixunAdapter.zixunType = zixunType;
                ((TextView) view.findViewById(R.id.daijieshou_tv)).setText("等待接受的");
                ((TextView) view.findViewById(R.id.yijieshou_tv)).setText("已经接受的");
                ((TextView) view.findViewById(R.id.yijujue_tv)).setText("已被拒绝的");
                setZixunIconDisp(1);
                loadZixunList(zixunSelectStatus);
            }
        });
        zixun_more_tv = (TextView) view.findViewById(R.id.zixun_more_tv);
        // Opens the full consultation list with the same filter and tab that this page shows. The
        // title extra is set only for types 2 and 1, so any other zixunType would send no title.
        zixun_more_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ZiXunActivity.class);
                intent.putExtra("status", zixunSelectStatus);
                intent.putExtra("fast", zixunType);
                if (zixunType == 2) {
                    intent.putExtra("title", "别人咨询我的");
                } else if (zixunType == 1) {
                    intent.putExtra("title", "我咨询别人的");
                }
                startActivity(intent);
            }
        });
        kecheng_more_tv = (TextView) view.findViewById(R.id.kecheng_more_tv);
        // Always sends the signed-in user's id (iSelfUserId), not the profile user's, together
        // with kechengStatus.
        kecheng_more_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), KeChengListActivity.class);
                intent.putExtra("userId", iSelfUserId);
                intent.putExtra("state", kechengStatus);
                intent.putExtra("title", "我的课程");
                startActivity(intent);
            }
        });
        gerendongtai_fl = (FrameLayout) view.findViewById(R.id.gerendongtai_fl);
        // The local iUserId shadows the field and is read from XmppManager at tap time, so this
        // link opens the signed-in user's space even on another user's profile.
        gerendongtai_fl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int iUserId = XmppManager.getInstance().getUserId();
                Intent intent = new Intent();
                intent.putExtra("title", "个人动态");
                intent.setClass(getActivity(), MySpaceActivity.class);
                intent.putExtra("userid", iUserId);
                startActivity(intent);
            }
        });
        introduction_tv = (TextView) view.findViewById(R.id.introduction_tv);
        xingji_gengduo_tv = (TextView) view.findViewById(R.id.xingji_gengduo_tv);
        gongyijiangzuo_fl = (FrameLayout) view.findViewById(R.id.gongyijiangzuo_fl);
        gongyijiangzuo_fl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the profile user id (iUserId) to the web view page.
                ShowWebViewActivity.getInstance(context, 134, iUserId);
            }
        });
        chengguozhanshi_fl = (FrameLayout) view.findViewById(R.id.chengguozhanshi_fl);
        // Achievements are opened for the profile user (iUserId), not for the signed-in user.
        chengguozhanshi_fl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ChengGuoZhanShiActivity.class);
                intent.putExtra("userid", iUserId);
                startActivity(intent);
            }
        });
        /**
         * 动态显示移动应用菜单(GridView) 此处选择GridMenu类的菜单集合
         */
        BaseApplication app = BaseApplication.getInstance();
        // Company info is taken from BaseApplication and, if that is null, from the copy
        // serialized under "company"; the menu factory then builds the ZHUAN_JIA menu set from
        // whichever was found.
        GetCompanyInfo getCompanyInfo = app.getGetCompanyInfo();
        if (getCompanyInfo == null) {
            getCompanyInfo = (GetCompanyInfo) SerializableUtils.load("company");
        }
        MenusFactory factory = MenusFactory.getInstance();
        BaseCorpMenus menus = factory.getCorpMenus(MenusContant.MenuType.ZHUAN_JIA, getCompanyInfo);
        // funcAdapter is assigned here, before onViewCreated registers noticeNumReceiver, which
        // pushes module badge numbers into it.
        funcAdapter = new FuncAdapter(context, menus.getGridMenu());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The grid is built in code and added to myfunc_fl. setGridViewHeightBasedOnChildren runs
        // after setAdapter, because sizing by children needs the adapter's items to exist.
        gv_personal_myfunc = new GridView(context);
        gv_personal_myfunc.setLayoutParams(lp);
        gv_personal_myfunc.setNumColumns(4);
        gv_personal_myfunc.setHorizontalSpacing(Util.dp2Pixel(context, 1));
        gv_personal_myfunc.setVerticalSpacing(Util.dp2Pixel(context, 1));
        gv_personal_myfunc.setAdapter(funcAdapter);
        ExpandableGridView.setGridViewHeightBasedOnChildren(gv_personal_myfunc);
        FrameLayout myfunc_fl = (FrameLayout) view.findViewById(R.id.myfunc_fl);
        myfunc_fl.addView(gv_personal_myfunc);

        personal_username_tv = (TextView) view.findViewById(R.id.personal_username_tv);
        iv_personal_avator = (ImageView) view.findViewById(R.id.iv_personal_avator);
        xingbie_iv = (ImageView) view.findViewById(R.id.xingbie_iv);
        lingyu_tv = (TextView) view.findViewById(R.id.lingyu_tv);
        mykecheng_tv = (TextView) view.findViewById(R.id.mykecheng_tv);
        mykecheng_tv.setFocusable(true);
        mykecheng_tv.setFocusableInTouchMode(true);
        mykecheng_tv.requestFocus();
        noreuslt_tv = (TextView) view.findViewById(R.id.noreuslt_tv);
        noreuslt2_tv = (TextView) view.findViewById(R.id.noreuslt2_tv);
        pingji_ll = (LinearLayout) view.findViewById(R.id.pingji_ll);
        // initEvent uses gv_personal_myfunc, zixun_listv, kecheng_listv, service_object_listv,
        // saoyisao_iv, left_arraw and zixunbtns_ll, so it must run after all of them are bound
        // above.
        initEvent();
        // The header opens the basic-info preview only when the page shows the signed-in user's
        // own profile; on anyone else's profile a tap does nothing.
        view.findViewById(R.id.toplll).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iSelfUserId == iUserId) {
                    Intent intent = new Intent();
                    intent.putExtra("userid", iUserId);
                    intent.setClass(getActivity(), JibenQingkuangYuLanActivity.class);
                    startActivity(intent);
                }
            }
        });
        zixun_guanli_tv = (TextView) view.findViewById(R.id.zixun_guanli_tv);
        // Manage link, visible on tab 2 (setZixunIconDisp(0)); it opens the consultation settings
        // screen.
        zixun_guanli_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ZiXunSheZhiActivity.class);
                startActivity(i);
            }
        });
        zixun_add_new_tv = (TextView) view.findViewById(R.id.zixun_add_new_tv);
        // Add link, visible on tab 1 (setZixunIconDisp(1)); it opens the screen for a new
        // consultation.
        zixun_add_new_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ZiXunNewActivity.class);
                getActivity().startActivity(intent);
            }
        });
        // Threshold of 20 dp in pixels, computed once so the scroll callback does not convert
        // again on each event.
        final int dp = Util.dp2Pixel(context, 20);
        // On each scroll, the username's window y is compared with the threshold. When it reaches
        // or passes it, the trimmed name is copied into the centre title, and otherwise the title
        // is cleared. For example, if dp2Pixel returns 60, a name at y = 45 fills the title and
        // one at y = 200 clears it.
        scroll_v.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                int outLocation[] = new int[2];
                personal_username_tv.getLocationInWindow(outLocation);
                if (outLocation[1] <= dp) {
                    String t = personal_username_tv.getText().toString();
                    center_company_logo_iv.setText(t == null ? t : t.trim());
                } else {
                    center_company_logo_iv.setText(null);
                }
            }
        });

        // Runs once per created view; each positive count adds a new BadgeView to its label.
        getBadge();
        return view;
    }

    /**
     * 0 shows the manage link and hides the add link, 1 does the reverse, and any other value
     * leaves both as they are. Before the first tab tap, their visibility comes from the layout.
     */
    private void setZixunIconDisp(int type) {
        if (type == 0) {
            zixun_guanli_tv.setVisibility(View.VISIBLE);
            zixun_add_new_tv.setVisibility(View.GONE);
        } else if (type == 1) {
            zixun_guanli_tv.setVisibility(View.GONE);
            zixun_add_new_tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Relative path and tag handed to NetManager.get for the count request; it is sent with an
     * empty parameter map.
     */
    private String url = "/api/ke/GetListCount";
    String TAG = "GetListCount";

    /**
     * Fetches three counts and puts a badge on each label whose count is above zero. A result code
     * of 0 or more counts as success. All three values are parsed before any badge is made, so a
     * missing or non-numeric value throws, is caught and printed, and leaves no badges at all.
     * Example: Harvest "2", Live "0", Article "5" gives badges 2 on tvHarvest and 5 on tvArticle
     * and none on tvLive.
     */
    private void getBadge() {
        HashMap<String, String> params = new HashMap<>();
        NetManager netManager = new NetManager(getActivity());
        netManager.get(TAG, url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                int code = res.getResult();
                if (code >= 0) {
                    try {
                        JSONObject jsonObject = res.getJSONObject();
                        int HarvestCount = Integer.parseInt(jsonObject.getString("HarvestCount"));
                        int LiveCount = Integer.parseInt(jsonObject.getString("LiveCount"));
                        int ArticleCount = Integer.parseInt(jsonObject.getString("ArticleCount"));
                        if (HarvestCount > 0) {
                            BadgeView harvest_num = new BadgeView(getActivity(), tvHarvest);
                            NotificationsManager.setViewBadge(HarvestCount, harvest_num);
                        }
                        if (LiveCount > 0) {
                            BadgeView live_num = new BadgeView(getActivity(), tvLive);
                            NotificationsManager.setViewBadge(LiveCount, live_num);
                        }
                        if (ArticleCount > 0) {
                            BadgeView article_num = new BadgeView(getActivity(), tvArticle);
                            NotificationsManager.setViewBadge(ArticleCount, article_num);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }


            }

            @Override
            public void onFinish() {
            }
        });
    }

    private FuncAdapter funcAdapter;

    /**
     * Wires the click handlers for views that were bound in onCreateView: the function grid, the
     * list rows, the scan and back icons and the consultation filter buttons.
     */
    private void initEvent() {
        // Maps a grid item's funcId to an activity: 23 opens SubjectListActivity with moduleid 23,
        // 48 JiaoLiuHuiListActivity, 123 MpMainActivity and 888 ZhuanjiaModuleGengDuoActivity. Any
        // other id leaves cls null, so nothing starts and no animation runs.
        OnItemClickListener onItemClickListener = new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is read from the clicked AdapterView rather than from the field, so
                // the handler works on whatever FuncAdapter the grid holds.
                FuncAdapter funcAdapter = (FuncAdapter) parent.getAdapter();
                Class<?> cls = null;
                Intent intent = new Intent();
                switch (funcAdapter.getItem(position).funcId) {
                    case 23:
                        cls = SubjectListActivity.class;
                        intent.putExtra("moduleid", 23);
                        break;
                    case 48:
                        cls = JiaoLiuHuiListActivity.class;
                        break;
                    case 123:
                        cls = MpMainActivity.class;
                        break;
                    case 888:
                        cls = ZhuanjiaModuleGengDuoActivity.class;
                        break;

                }
                if (cls != null) {
                    intent.setClass(context, cls);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                }
            }
        };
        /*订阅的移动应用*/
        gv_personal_myfunc.setOnItemClickListener(onItemClickListener);
        // Clears the row's badge in the adapter's data and redraws before the detail opens, so the
        // row shows no badge on return; the consultation id goes to ZiXunDetailActivity.
        zixun_listv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ZiXunListBean.PageData pageData = personalZixunAdapter.getItem(position);
                pageData.setBadge(0);
                personalZixunAdapter.notifyDataSetChanged();
                Intent intent = new Intent();
                intent.setClass(context, ZiXunDetailActivity.class);
                intent.putExtra("consultId", pageData.getConsultId());
                startActivity(intent);
            }
        });
        // A course row opens its detail with the course id and the teacher's user id taken from
        // the row, not the profile's iUserId.
        kecheng_listv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                KechengListBean.PageData pageData = personalKechengAdapter.getItem(position);
                Intent intent = new Intent();
                intent.setClass(context, KechengxiangqingActivity.class);
                intent.putExtra("courseId", pageData.getCourseId());
                intent.putExtra("userid", pageData.getTeacherUserId());
                startActivity(intent);
            }
        });
        service_object_listv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
        // The saoyisao icon opens SettingActivity2.
        saoyisao_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SettingActivity2.class);
                startActivity(intent);
            }
        });

        // Same exit as shejiao_iv in onCreateView, except that SeaMainActivity is asked to show
        // tab card 3; the task is cleared and the host activity finished.
        OnClickListener fonClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                SeaDbManager.openSeaDb(getActivity());

                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setClass(getActivity(), SeaMainActivity.class);
                intent.putExtra("isFromInnerCynelin", true);
                intent.putExtra("defaultseltabcard", 3);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
                getActivity().finish();
            }
        };
        left_arraw.setOnClickListener(fonClickListener);

        // Maps the clicked filter button's id to a status (all 0, waiting 1, accepted 2, refused
        // 3, finished 4), reloads with it and stores it in zixunSelectStatus for later reloads. An
        // id with no match reloads nothing but is still highlighted by changeBtnsSelector.
        OnClickListener zixunBtnsOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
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
                changeBtnsSelector(zixunbtns_ll, id);
            }
        };
        // Only direct children of zixunbtns_ll that are TextViews get the listener; views nested
        // in inner groups are not reached.
        int childCount = zixunbtns_ll.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = zixunbtns_ll.getChildAt(i);
            if (v instanceof TextView) {
                v.setOnClickListener(zixunBtnsOnClickListener);
            }
        }
    }

    /**
     * Colours the direct TextView child whose id equals currResid blue and every other TextView
     * child grey. Non-TextView children and nested views are left alone, so this matches the set
     * of buttons wired in initEvent.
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
     * Refreshes the user's data off the main thread and then hands off to loadTearchdetail for the
     * header. doInBackground may reload the roster entry and then reads iUserId from the local
     * database into mUserInfoImpl.
     */
    private class LoadUserPhotoTask extends AsyncTask<Void, Void, Void> {
        private boolean canLoadRemoteUserRoster;

        public LoadUserPhotoTask(boolean canLoadRemoteUserRoster) {
            this.canLoadRemoteUserRoster = canLoadRemoteUserRoster;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // isLoading is cleared first, so loadUserInfo can start a new task from here on.
            // loadTearchdetail is called before the null check, so its later network result can
            // replace the name set below.
            isLoading = false;
            loadTearchdetail();
            if (mUserInfoImpl == null) {
                // When the local database has no row for this user, the header falls back to the
                // real name that loadTearchdetail saved earlier in shared preferences, or to an
                // empty string.
                personal_username_tv.setText(sharedPrefsUtils.getParam("USER_REALNAME", ""));

            } else {
                // The else branch stops if the fragment is no longer attached to its activity.
                if (!isAdded())
                    return;
                BaseApplication app = BaseApplication.getInstance();
                GetCompanyInfo cnfo = app.getGetCompanyInfo();
                if (cnfo == null) {
                    cnfo = (GetCompanyInfo) SerializableUtils.load("company");
                }
                GetCompanyInfo getCompanyInfo = cnfo;

                if (getCompanyInfo != null) {
                    Util.isNullOrEmpty(getCompanyInfo.getSmallname());
                }

            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            XmppManager xm = XmppManager.getInstance();
            // The roster reload needs a connected and authenticated session and the caller's
            // permission, and it loads the connection's own user id, not iUserId.
            if (xm.isConnected() && xm.isAuthenticated() && canLoadRemoteUserRoster)
                LoadRosterUtil.loadUserInfo(xm.getConnection().getUserId());

            IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
            // The read runs after any roster reload, so it sees what that reload stored.
            mUserInfoImpl = userProvider.getUserById(iUserId);
            return null;
        }
    }

    public interface OnViewShowListener {
        void onViewShow(View v);
    }

    public static final String BROADCAST_LOGIN_SUCCESS = "broadcast_login_success";
    /**
     * Broadcast action that, like "refresh_zixun_list_action", reloads the consultation list
     * through refreshZixunList.
     */
    public static final String MOS_ACTION_refresh_shouye = "mos.action.MOS_ACTION_refresh_shouye";

    private BroadcastReceiver refreshReceiver;
    private BroadcastReceiver noticeNumReceiver;

    /**
     * Registers the two broadcast receivers and starts the login poll. A receiver left from an
     * earlier view is unregistered first, so a recreated view does not add a second copy. context
     * is the attached activity, so registering through getActivity() and unregistering through
     * context target the same object.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (refreshReceiver != null)
            context.unregisterReceiver(refreshReceiver);
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The three user-info actions start a new LoadUserPhotoTask directly, without the
                // isLoading check or cancelling a running task, on DUAL_THREAD_EXECUTOR rather
                // than the DUAL_MAIN_EXECUTOR used by loadUserInfo.
                if (action.equals("com.mos.activity.fragment.personal.REFRESH_USERINFO") || action.equals("com.mos.activity.fragment.personal.PERSONALFIRST_PAGE")
                        || action.equals("root_refresh_all_datas")) {
                    // Without the extra, the roster may be reloaded from the server (default
                    // true).
                    boolean canLoadRemoteUserRoster = intent.getBooleanExtra("canLoadRemoteUserRoster", true);
                    loadUserPhotoTask = new LoadUserPhotoTask(canLoadRemoteUserRoster);
                    loadUserPhotoTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                } else if (action.equals("refresh_zixun_list_action") || action.equals(MOS_ACTION_refresh_shouye)) {
                    refreshZixunList();
                }
            }
        };
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.mos.activity.fragment.personal.REFRESH_USERINFO");
        mFilter.addAction("com.mos.activity.fragment.personal.PERSONALFIRST_PAGE");
        mFilter.addAction("root_refresh_all_datas");
        mFilter.addAction("refresh_zixun_list_action");
        mFilter.addAction(MOS_ACTION_refresh_shouye);
        getActivity().registerReceiver(refreshReceiver, mFilter);
        if (noticeNumReceiver != null)
            context.unregisterReceiver(noticeNumReceiver);
        // Handles notification counts, notification refreshes, consultation state changes and the
        // expert-introduction refresh.
        noticeNumReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if (action.equals("com.mos.action.NOTICE.NUM")) {
                    int type = intent.getIntExtra("num_type", 0);
                    // Type 3 carries a per-module badge for the function grid; moduleId defaults
                    // to -1 when missing, and the null check covers broadcasts that arrive before
                    // onCreateView built funcAdapter.
                    if (type == 3) {
                        int num = intent.getIntExtra("num_num", 0);
                        int moduleId = intent.getIntExtra("num_moduleId", -1);
                        int show = intent.getIntExtra("num_show", 0);
                        if (funcAdapter != null) {
                            funcAdapter.showBadgeNum(moduleId, num, show);
                        }
                    } else if (type == 2) {
                        int num = intent.getIntExtra("num_num", 0);
                        int show = intent.getIntExtra("num_show", 0);
                        if (num > 0) {
                            String s = num + "";
                        }
                    }
                } else if (action.equals("com.mos.client.SHOW_NOTIFICATION") || action.equals("ACTION_REFRESH_NOTIFICATION")) {
                    // Both notification actions make the shared NotificationsManager for the
                    // activity run execute().
                    NotificationsManager notificationsManager = NotificationsManager.getInstance(getActivity());
                    notificationsManager.execute();
                } else if ("com.mos.client.SHOW_CHAT_NOTIFICATION".equals(action) || "com.mos.client.SHOW_CHAT_refresh".equals(action)) {
                } else if ("ACTION_REFRESH_REQUEST_STATE".equals(action)) {
                    // Finds the first row whose consultId matches and sets its status, then
                    // redraws. If no row matches, the list only redraws; a missing extra defaults
                    // to id 0 and status 0.
                    int zixunstate = intent.getIntExtra("zixunstate", 0);
                    int consultId = intent.getIntExtra("consultId", 0);
                    List<ZiXunListBean.PageData> ps = personalZixunAdapter.getList();
                    for (int i = 0; i < ps.size(); i++) {
                        ZiXunListBean.PageData pageData = ps.get(i);
                        if (pageData.getConsultId() == consultId) {
                            pageData.setStatus(zixunstate);
                            break;
                        }
                    }
                    personalZixunAdapter.notifyDataSetChanged();
                } else if (refresh_zhuanjia_introduction.equals(action)) {
                    // Reloads the header when the expert introduction changes.
                    loadTearchdetail();
                }
            }
        };
        IntentFilter mFilter2 = new IntentFilter();
        mFilter2.addAction("com.mos.action.NOTICE.NUM");
        mFilter2.addAction("com.mos.client.SHOW_NOTIFICATION");
        mFilter2.addAction("ACTION_REFRESH_NOTIFICATION");
        mFilter2.addAction("com.mos.activity.fragment.personal.ACTION_REFRESH_NOTICES_REDDOT");
        mFilter2.addAction("com.mos.client.SHOW_CHAT_NOTIFICATION");
        mFilter2.addAction("com.mos.client.SHOW_CHAT_refresh");
        mFilter2.addAction("ACTION_REFRESH_REQUEST_STATE");
        mFilter2.addAction(refresh_zhuanjia_introduction);
        context.registerReceiver(noticeNumReceiver, mFilter2);
        // Starts the login poll; loadUserInfoHandler overrides dispatchMessage, so the what value
        // 100 matters only for removeMessages in onDestroy.
        loadUserInfoHandler.sendEmptyMessage(100);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (trydialog != null) trydialog.dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (trydialog != null) trydialog.dismiss();
    }

    /**
     * Cancels the running user task, removes pending poll messages so the handler stops
     * rescheduling itself, and unregisters both receivers. unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, so the try block keeps
     * onDestroy going to super.onDestroy.
     */
    @Override
    public void onDestroy() {
        if (loadUserPhotoTask != null) {
            loadUserPhotoTask.cancel(true);
            loadUserPhotoTask = null;
        }
        if (loadUserInfoHandler != null) {
            loadUserInfoHandler.removeMessages(100);
        }
        try {
            if (refreshReceiver != null) {
                context.unregisterReceiver(refreshReceiver);
            }
            if (noticeNumReceiver != null) {
                context.unregisterReceiver(noticeNumReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Public entry for reloading the consultation list with the current tab and filter; the
     * refresh broadcasts call it.
     */
    public void refreshZixunList() {
        loadZixunList(zixunSelectStatus);
    }

    public static final String refresh_zhuanjia_introduction = "refresh_zhuanjia_introduction";

    /**
     * Login poll that handles every message it receives. Once login is finished, it loads the user
     * and all four lists, with consultations and courses at status 0. Otherwise it posts itself
     * again after 200 ms and decrements count. After 100 retries (about 20 seconds), it loads only
     * the user, from local data without the roster reload, and no lists.
     */
    private Handler loadUserInfoHandler = new Handler() {
        private int count = 100;

        @Override
        public void dispatchMessage(Message msg) {
            BaseApplication app = BaseApplication.getInstance();
            if (app.isLoginFinished()) {
                loadUserInfo(true);
                loadZixunList(0);
                loadkechengList(0);
                loadServiceObjectList();
                loadExchangeMeetingList();
            } else {
                if (count <= 0)
                    loadUserInfo(false);
                else {
                    loadUserInfoHandler.sendEmptyMessageDelayed(100, 200);
                    count--;
                }
            }
        }
    };

    /**
     * At most one task is started while isLoading is true; a task that was kept despite that flag
     * is cancelled before the new one replaces it.
     */
    private void loadUserInfo(boolean canLoadRemoteUserRoster) {
        if (!isLoading) {
            isLoading = true;
            if (loadUserPhotoTask != null)
                loadUserPhotoTask.cancel(true);
            loadUserPhotoTask = new LoadUserPhotoTask(canLoadRemoteUserRoster);
            loadUserPhotoTask.executeOnExecutor(ThreadUtils.DUAL_MAIN_EXECUTOR);
        }
    }

    /**
     * 加载咨询列表数据
     *
     * @param status
     */
    private void loadZixunList(final int status) {
        // A null result leaves the previous rows in place, and the empty check runs on whatever
        // the adapter holds afterwards. Example: a first load returning null leaves count 0, so
        // noreuslt2_tv shows and the "more" link hides.
        LoadZixunListTask listTask = new LoadZixunListTask(context, new LoadZixunListTask.OnLoadFinishListener() {
            @Override
            public void onLoadFinish(ZiXunListBean ziXunBean) {
                if (ziXunBean != null) {
                    List<ZiXunListBean.PageData> list = ziXunBean.getPageData();
                    personalZixunAdapter.setList(list);
                    personalZixunAdapter.notifyDataSetChanged();
                }
                if (personalZixunAdapter.getCount() <= 0) {
                    noreuslt2_tv.setVisibility(View.VISIBLE);
                    zixun_more_tv.setVisibility(View.GONE);
                } else {
                    noreuslt2_tv.setVisibility(View.GONE);
                    zixun_more_tv.setVisibility(View.VISIBLE);
                }

            }
        });
        // zixunType is read when the request starts, not when the result comes back, so a tab
        // change before this line changes the request.
        listTask.loadZiXunList(zixunType, 0, status);
    }

    /**
     * 加载课程数据
     *
     * @param status
     */
    private void loadkechengList(final int status) {
        // Company info must already be set in BaseApplication, since rootid is read with no
        // fallback to the serialized copy used in onCreateView.
        BaseApplication app = BaseApplication.getInstance();
        GetCompanyInfo getCompanyInfo = app.getGetCompanyInfo();
        int rootid = getCompanyInfo.rootid;
        LoadKechengListTask listTask = new LoadKechengListTask(context, new LoadKechengListTask.OnLoadFinishListener() {
            @Override
            public void onLoadFinish(KechengListBean ziXunBean) {
                if (ziXunBean != null) {
                    List<KechengListBean.PageData> list = ziXunBean.getPageData();
                    personalKechengAdapter.setList(list);
                    personalKechengAdapter.notifyDataSetChanged();
                }
                // As with consultations, a null result keeps the old rows, and noreuslt_tv shows
                // only when the adapter ends up empty.
                if (personalKechengAdapter.getCount() <= 0) {
                    noreuslt_tv.setVisibility(View.VISIBLE);
                } else {
                    noreuslt_tv.setVisibility(View.GONE);
                }
            }
        });
        // Loads the profile user's courses (iUserId) within the company's rootid, filtered by
        // status.
        listTask.loadkechengList(rootid, iUserId, status);
    }

    /**
     * 加载服务对象信息
     */
    private void loadServiceObjectList() {
        // The request takes no user id or status; the callback fills serviceObjectAdapter and
        // toggles its empty label the same way as the other lists.
        LoadServiceObjectListTask listTask = new LoadServiceObjectListTask(context, new LoadServiceObjectListTask.OnLoadFinishListener() {
            @Override
            public void onLoadFinish(ServiceObjectListBean bean) {
                if (bean != null) {
                    List<ServiceObjectListBean.PageData> list = bean.getPageData();
                    serviceObjectAdapter.setList(list);
                    serviceObjectAdapter.notifyDataSetChanged();
                }
                if (serviceObjectAdapter.getCount() <= 0) {
                    no_service_object_reuslt_tv.setVisibility(View.VISIBLE);
                } else {
                    no_service_object_reuslt_tv.setVisibility(View.GONE);
                }
            }
        });
        listTask.loadServiceObjectList();
    }

    /**
     * 加载交流会数据
     */
    private void loadExchangeMeetingList() {
        // Meetings are requested for the signed-in user (iSelfUserId), not the profile user, and a
        // row tap later sends iUserId to the detail screen.
        LoadMeetingListTask listTask = new LoadMeetingListTask(context, new LoadMeetingListTask.OnLoadFinishListener() {
            @Override
            public void onLoadFinish(ExchangeMeetingListBean bean) {
                if (bean != null) {
                    List<ExchangeMeetingListBean.PageData> list = bean.getPageData();
                    meetingAdapter.setList(list);
                    meetingAdapter.notifyDataSetChanged();
                }
                if (meetingAdapter.getCount() <= 0) {
                    no_meeting_reuslt_tv.setVisibility(View.VISIBLE);
                } else {
                    no_meeting_reuslt_tv.setVisibility(View.GONE);
                }
            }
        });
        listTask.loadExchangeMeetingList(iSelfUserId);
    }

    /**
     * 加载预告数据
     */
    private void loadYugaoList() {
        // Fills the yugao list with the same pattern: setList only on a non-null result, then the
        // empty label follows the adapter's count.
        LoadYugaoListTask listTask = new LoadYugaoListTask(context, new LoadYugaoListTask.OnLoadFinishListener() {
            @Override
            public void onLoadFinish(YugaoBean bean) {
                if (bean != null) {
                    List<YugaoBean.PageData> list = bean.getPageData();
                    yuGaoAdapter.setList(list);
                    yuGaoAdapter.notifyDataSetChanged();
                }
                if (yuGaoAdapter.getCount() <= 0) {
                    no_yugao_reuslt_tv.setVisibility(View.VISIBLE);
                } else {
                    no_yugao_reuslt_tv.setVisibility(View.GONE);
                }
            }
        });
        listTask.loadExchangeMeetingList(iSelfUserId);
    }


    /**
     * Fills the header from the teacher record of iUserId. The same rule on BaseApplication's
     * company info as in loadkechengList applies here.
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
                    if (pageData != null) {
                        // The real name is shown, or the user name when the real name is null or
                        // empty.
                        personal_username_tv.setText(Util.isNullOrEmpty(pageData.getRealName()) ? pageData.getUserName() : pageData.getRealName());
                        // Star rating: the first getGrade() children of pingji_ll get the star
                        // icon. pingji_ll must hold at least that many ImageView children, and
                        // stars already set are never reset. Example: grade 3 sets children 0, 1
                        // and 2.
                        if (ziXunBean.getGrade() > 0) {
                            for (int i = 0; i < ziXunBean.getGrade(); i++) {
                                ((ImageView) pingji_ll.getChildAt(i)).setImageResource(R.drawable.xingji_icon);
                            }
                        }
                        // Field and introduction show "无" when empty, after a fixed prefix.
                        lingyu_tv.setText("专业领域:" + (Util.isNullOrEmpty(pageData.getField()) ? "无" : pageData.getField()));
                        introduction_tv.setText("专家简介:" + (Util.isNullOrEmpty(pageData.getIntroduction()) ? "无" : pageData.getIntroduction()));
                        lingyu_tv.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(!Util.isNullOrEmpty(pageData.getField())) {
                                    LingyuDialog.getInstance(pageData.getField(), "专业课程").show(((BaseFragmentActivity) context).getSupportFragmentManager(), "LingyuDialog");
                                }
                            }
                        });
                        // The rating "more" link opens the rating screen for the profile user.
                        xingji_gengduo_tv.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.putExtra("teacherUserId", iUserId);
                                intent.setClass(getActivity(), XingjiActivity.class);
                                startActivity(intent);
                            }
                        });
                        // Opens the basic-info preview with the profile user's id, position and
                        // introduction; it is set on both the introduction and the field labels.
                        OnClickListener onClickListener=new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.putExtra("userid", iUserId);
                                intent.putExtra("position",pageData.getPosition());
                                intent.putExtra("introduction",pageData.getIntroduction());
                                intent.setClass(getActivity(), JibenQingkuangYuLanActivity.class);
                                startActivity(intent);
                            }
                        };
                        introduction_tv.setOnClickListener(onClickListener);
                        lingyu_tv.setOnClickListener(onClickListener);
                        UserIvSet userIvSet = new UserIvSet(getActivity());
                        // The avatar is chosen from sex and avatar. Sex 2 and 1 each select their
                        // own gender icon, and any other value leaves xingbie_iv as the layout set
                        // it.
                        userIvSet.setUserAvatarIv(iv_personal_avator, pageData.getSex(), pageData.getAvatar());
                        if (pageData.getSex() == 2) {
                            xingbie_iv.setImageResource(R.drawable.nv_zixun_personale);
                        } else if (pageData.getSex() == 1) {
                            xingbie_iv.setImageResource(R.drawable.zxnannv);
                        }

                        // Saved here so LoadUserPhotoTask.onPostExecute can show the real name
                        // when the local database has no row for the user.
                        sharedPrefsUtils.saveParam("USER_REALNAME", pageData.getRealName());
                        sharedPrefsUtils.saveParam("USER_DUTY", pageData.getRoleName());
                    }
                }
            }
        });
        // The request is keyed by the company rootid and the profile user id.
        listTask.loadTearcher(rootid, iUserId);
    }
}
