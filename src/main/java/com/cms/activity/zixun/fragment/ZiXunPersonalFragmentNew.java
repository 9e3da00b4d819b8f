/*
 * Shows an expert's personal page inside a fragment: a header with name, sex icon, star grade and
 * field, a grid of function shortcuts built from the company menu, a consult list with two
 * direction tabs and five status filters, and a course list. onCreateView finds the views and
 * wires click handlers, then onViewCreated registers two broadcast receivers and starts
 * loadUserInfoHandler, which polls every 200 ms until login finishes before starting the user,
 * consult and course loads. LoadUserPhotoTask reads the user row in the background and then calls
 * loadTearchdetail, which fills the header and caches the real name in shared preferences as a
 * later fallback. zixunType and zixunSelectStatus are shared by the tab buttons, the filter
 * buttons, the more link and broadcast-driven refreshes, so every consult reload uses the current
 * pair. onDestroy cancels the task, drops pending handler messages and unregisters both receivers.
 */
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
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.cms.activity.zixun.LoadTearchDetailTask;
import com.cms.activity.zixun.LoadZixunListTask;
import com.cms.activity.zixun.XingjiActivity;
import com.cms.activity.zixun.ZhuanjiaModuleGengDuoActivity;
import com.cms.activity.zixun.ZiXunActivity;
import com.cms.activity.zixun.ZiXunDetailActivity;
import com.cms.activity.zixun.ZiXunNewActivity;
import com.cms.activity.zixun.ZiXunSheZhiActivity;
import com.cms.activity.zixun.bean.KechengListBean;
import com.cms.activity.zixun.bean.TearcherBean;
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
import com.cms.common.ToWx;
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

public class ZiXunPersonalFragmentNew extends Fragment {
    public static final String BROADCAST_LOGIN_SUCCESS = "broadcast_login_success";
    /**
     * Action that the refresh receiver matches, besides refresh_zixun_list_action, to reload the
     * consult list with the currently selected type and status.
     */
    public static final String MOS_ACTION_refresh_shouye = "mos.action.MOS_ACTION_refresh_shouye";


    /**
     * Arguments to setZixunIconDisp: ZIXUN_SETTING shows the manage link and hides the add link,
     * ZIXUN_ADD does the reverse, and any other value changes nothing.
     */
    private final static int ZIXUN_ADD = 1;
    private final static int ZIXUN_SETTING = 0;
    /**
     * Broadcast action on which noticeNumReceiver reloads the header through loadTearchdetail.
     */
    public static final String refresh_zhuanjia_introduction = "refresh_zhuanjia_introduction";

    public static interface OnViewShowListener {
        public void onViewShow(View v);
    }

    /**
     * The id goes straight into the field; a value of 0 makes onCreate fall back to the logged-in
     * user's id.
     */
    public static ZiXunPersonalFragmentNew newInstance(int userId) {
        ZiXunPersonalFragmentNew fragment = new ZiXunPersonalFragmentNew();
        fragment.iUserId = userId;
        return fragment;
    }

    private Context context;
    private BroadcastReceiver refreshReceiver;
    /**
     * Set by loadUserInfo and cleared in LoadUserPhotoTask.onPostExecute, so a second loadUserInfo
     * call while that task runs is dropped.
     */
    private boolean isLoading = false;
    protected ImageLoader imageLoader;

    /**
     * Title-bar text that the scroll listener fills with the user name once the name line scrolls
     * near the top of the window.
     */
    TextView center_company_logo_iv;


    private ImageView saoyisao_iv;
    private ImageView iv_personal_avator;
    private TextView personal_username_tv;
    private LinearLayout pingji_ll;
    private TextView lingyu_tv;

    private SharedPreferencesUtils sharedPrefsUtils;

    /**
     * Written by LoadUserPhotoTask.doInBackground on a worker thread and read in onPostExecute on
     * the main thread; null when the database has no row for iUserId.
     */
    private UserInfoImpl mUserInfoImpl;
    private BroadcastReceiver noticeNumReceiver;
    ImageView left_arraw;
    private ImageView xingbie_iv;
    /**
     * Latest user-info task; loadUserInfo cancels and replaces it, the refresh receiver replaces
     * it, and onDestroy cancels it.
     */
    private LoadUserPhotoTask loadUserPhotoTask;

    DefaultCircleCornerDialog trydialog;
    RadioButton zixun_wode_rb;
    RadioButton zixun_bieren_rb;
    ImageView shejiao_iv;
    NoScrollListView zixun_listv;
    NoScrollListView kecheng_listv;
    private FuncAdapter funcAdapter;
    private GridView gv_personal_myfunc;
    PersonalNewKechengAdapter personalKechengAdapter;
    PersonalNewZixunAdapter personalZixunAdapter;
    TextView zixun_more_tv;
    TextView kecheng_more_tv;
    TextView xingji_gengduo_tv;
    MyScrollView scroll_v;
    FrameLayout chengguozhanshi_fl;
    FrameLayout gongyijiangzuo_fl;
    FrameLayout gerendongtai_fl;
    TextView mykecheng_tv;
    LinearLayout zixunbtns_ll;
    TextView tvArticle;
    TextView tvHarvest;
    TextView tvLive;
    /**
     * iUserId is the profile being shown and iSelfUserId the logged-in user; when they are equal
     * the header click opens the basic-info preview.
     */
    private int iUserId;
    private int iSelfUserId;
    TextView noreuslt_tv;
    TextView noreuslt2_tv;
    TextView introduction_tv;
    TextView zixun_guanli_tv;
    TextView zixun_add_new_tv;
    private List<FuncAdapter.FuncInfo> mMainFuncList;
    private boolean isLayoutFinished;
    private boolean isexpend;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        imageLoader = ImageLoader.getInstance();
        // context is already set here because onAttach runs before onCreate.
        sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
        iSelfUserId = XmppManager.getInstance().getUserId();
        // 0 means no user was passed through newInstance, so the page shows the logged-in user.
        if (iUserId == 0) {
            iUserId = iSelfUserId;
        }
        super.onCreate(savedInstanceState);


    }

    @Override
    public void onAttach(Activity activity) {
        // Kept as the Context for adapters, tasks, dialogs and receiver registration; it is the
        // host activity itself.
        this.context = activity;
        super.onAttach(activity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters below: the views initEvent touches (both lists, saoyisao_iv, left_arraw,
        // zixunbtns_ll and the function grid) must be assigned before initEvent is called.
        View view = inflater.inflate(R.layout.fragment_zixun_personal_new, container, false);
        kecheng_listv = (NoScrollListView) view.findViewById(R.id.kecheng_listv);
        zixun_listv = (NoScrollListView) view.findViewById(R.id.zixun_listv);
        saoyisao_iv = (ImageView) view.findViewById(R.id.saoyisao_iv);


        // Both adapters start empty and are filled by loadkechengList and loadZixunList once the
        // login poll succeeds.
        personalKechengAdapter = new PersonalNewKechengAdapter(context);
        kecheng_listv.setAdapter(personalKechengAdapter);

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
        shejiao_iv = (ImageView) view.findViewById(R.id.shejiao_iv);
        shejiao_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the sea database before switching to SeaMainActivity; the flags clear the
                // task so that activity becomes the only one, and this host activity is finished.
                // This path asks for tab card 0, while left_arraw uses the same path with tab card
                // 3.
                SeaDbManager.openSeaDb(getActivity());

                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setClass(getActivity(), SeaMainActivity.class);
                intent.putExtra("isFromInnerCynelin", true);
                intent.putExtra("defaultseltabcard", 0);
                startActivity(intent);

                getActivity().overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
                getActivity().finish();
            }
        });

        // The wode tab sets zixunType 2, relabels three status filters for requests made to the
        // user, shows the manage link and reloads with the status filter already selected; the
        // adapter is given the same type before the reload.
        zixun_wode_rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zixunType = 2;
                zixun_wode_rb.setTextColor(Color.parseColor("#000000"));
                zixun_wode_rb.setBackgroundColor(Color.parseColor("#F7F7F7"));
                zixun_bieren_rb.setBackgroundColor(Color.TRANSPARENT);
                zixun_bieren_rb.setChecked(false);
                zixun_bieren_rb.setTextColor(Color.parseColor("#999999"));

                TextView daijieshou_tv = (TextView) view.findViewById(R.id.daijieshou_tv);
                daijieshou_tv.setText("待我接受的");
                TextView yijieshou_tv = (TextView) view.findViewById(R.id.yijieshou_tv);
                yijieshou_tv.setText("我已接受的");
                TextView yijujue_tv = (TextView) view.findViewById(R.id.yijujue_tv);
                yijujue_tv.setText("我已拒绝的");
                personalZixunAdapter.zixunType = zixunType;


                setZixunIconDisp(ZIXUN_SETTING);
                loadZixunList(zixunSelectStatus);
            }
        });
        // Mirror of the wode tab: zixunType 1, labels for requests the user sent, the add link
        // instead of the manage link, and a reload that keeps the selected status filter.
        zixun_bieren_rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                zixunType = 1;
                zixun_wode_rb.setBackgroundColor(Color.TRANSPARENT);
                zixun_wode_rb.setChecked(false);
                zixun_wode_rb.setTextColor(Color.parseColor("#999999"));
                zixun_bieren_rb.setTextColor(Color.parseColor("#000000"));

                zixun_bieren_rb.setBackgroundColor(Color.parseColor("#F7F7F7"));

                personalZixunAdapter.zixunType = zixunType;

                TextView daijieshou_tv = (TextView) view.findViewById(R.id.daijieshou_tv);
                daijieshou_tv.setText("等待接受的");
                TextView yijieshou_tv = (TextView) view.findViewById(R.id.yijieshou_tv);
                yijieshou_tv.setText("已经接受的");
                TextView yijujue_tv = (TextView) view.findViewById(R.id.yijujue_tv);
                yijujue_tv.setText("已被拒绝的");

                setZixunIconDisp(ZIXUN_ADD);
                loadZixunList(zixunSelectStatus);
            }
        });
        zixun_more_tv = (TextView) view.findViewById(R.id.zixun_more_tv);
        // Opens the full consult list with the current status and type; the title extra is set
        // only for types 2 and 1, which are the only values the two tabs assign.
        zixun_more_tv.setOnClickListener(new View.OnClickListener() {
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
        // Shows the logged-in user's courses (iSelfUserId, not iUserId) with kechengStatus, which
        // nothing in this class moves from its default 0.
        kecheng_more_tv.setOnClickListener(new View.OnClickListener() {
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
        gerendongtai_fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The local variable shadows the field, so the activity always shows the logged-in
                // user's space rather than the shown profile.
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
        gongyijiangzuo_fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a web page through ShowWebViewActivity with the fixed value 134 and the
                // shown user's id.
                ShowWebViewActivity.getInstance(context, 134, iUserId);
            }
        });

        chengguozhanshi_fl = (FrameLayout) view.findViewById(R.id.chengguozhanshi_fl);
        chengguozhanshi_fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();

                intent.setClass(getActivity(), ChengGuoZhanShiActivity.class);
                intent.putExtra("userid", iUserId);
                startActivity(intent);
            }
        });

        // Company info comes from the application first and otherwise from the serialized copy
        // saved under "company"; loadkechengList, loadTearchdetail and LoadUserPhotoTask repeat
        // the same fallback.
        BaseApplication app = BaseApplication.getInstance();
        GetCompanyInfo getCompanyInfo = app.getGetCompanyInfo();
        if (getCompanyInfo == null) {
            getCompanyInfo = (GetCompanyInfo) SerializableUtils.load("company");
        }
        MenusFactory factory = MenusFactory.getInstance();
        // The grid entries come from the ZHUAN_JIA menu type combined with the company info.
        BaseCorpMenus menus = factory.getCorpMenus(MenusContant.MenuType.ZHUAN_JIA, getCompanyInfo);

        funcAdapter = new FuncAdapter(context, menus.getGridMenu());

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The grid is created in code with 4 columns and 1 dp spacing, its height is set from its
        // children by ExpandableGridView, and only then is it added to myfunc_fl, because the
        // whole page scrolls inside scroll_v.
        gv_personal_myfunc = new GridView(context);
        gv_personal_myfunc.setLayoutParams(lp);
        gv_personal_myfunc.setNumColumns(4);
        gv_personal_myfunc.setHorizontalSpacing(Util.dp2Pixel(context, 1.0F));
        gv_personal_myfunc.setVerticalSpacing(Util.dp2Pixel(context, 1.0F));
        gv_personal_myfunc.setAdapter(funcAdapter);
        ExpandableGridView.setGridViewHeightBasedOnChildren(gv_personal_myfunc);

        FrameLayout myfunc_fl = (FrameLayout) view.findViewById(R.id.myfunc_fl);
        myfunc_fl.addView(gv_personal_myfunc);


        personal_username_tv = (TextView) view
                .findViewById(R.id.personal_username_tv);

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

        initEvent();

        // Header click opens the basic-info preview only on the user's own page; on another user's
        // page the click does nothing.
        view.findViewById(R.id.toplll).setOnClickListener(new View.OnClickListener() {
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
        zixun_guanli_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ZiXunSheZhiActivity.class);
                startActivity(i);
            }
        });
        zixun_add_new_tv = (TextView) view.findViewById(R.id.zixun_add_new_tv);
        zixun_add_new_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ZiXunNewActivity.class);
                getActivity().startActivity(intent);
            }
        });



        // 用户名滚出顶部后显示在标题栏
        final int dp = Util.dp2Pixel(context, 20.0F);
        scroll_v.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {

                // Each scroll reads the name's y position in the window; at or above 20 dp from
                // the top (60 px at density 3) the trimmed name goes into the title, otherwise the
                // title is cleared.
                int[] outLocation = new int[2];
                personal_username_tv.getLocationInWindow(outLocation);
                if (outLocation[1] <= dp) {
                    String t = personal_username_tv.getText().toString();
                    center_company_logo_iv.setText(t == null ? null : t.trim());
                } else {
                    center_company_logo_iv.setText(null);
                }

            }
        });
        // Badge counts are requested right away and do not wait for the login poll.
        getBadge();


        return view;
    }

    private void setZixunIconDisp(int type) {
        if (type==ZIXUN_SETTING){
            zixun_guanli_tv.setVisibility(View.VISIBLE);
            zixun_add_new_tv.setVisibility(View.GONE);
        }else if (type == ZIXUN_ADD){
            zixun_guanli_tv.setVisibility(View.GONE);
            zixun_add_new_tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * TAG and url are passed together to NetManager.get by getBadge; url is the path of the count
     * request.
     */
    String TAG = "GetListCount";
    private String url = "/api/ke/GetListCount";

    /**
     * Requests three counts with no parameters and, on a result code of 0 or more, attaches a
     * BadgeView with each positive count to the article, harvest and live labels; zero or negative
     * counts add no badge. All three values are parsed before any badge is made, so one missing or
     * non-numeric field throws, is only logged, and leaves all three labels without badges. Each
     * call creates new BadgeView objects.
     */
    private void getBadge() {
        HashMap<String, String> params = new HashMap<>();
        NetManager netManager = new NetManager(getActivity());

        netManager.get(TAG, url, params, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                int code = res.getResult();

                if (code >= 0) {   //code >= 0 为成功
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

                    } catch (Exception e2) {
                        e2.printStackTrace();

                    }

                }


            }

            @Override
            public void onFinish() {
            }
        });
    }


    /**
     * Must run after onCreateView has assigned the views it touches. Registers the function-grid
     * handler, item handlers for both lists, the scan and back-arrow clicks, and one shared
     * handler for the TextView children of zixunbtns_ll.
     */
    private void initEvent() {


        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // funcId picks the target: 23, 123 and 888 open activities with a right-to-left
                // transition, 48 hands off to ToWx with "clubmeeting" and leaves cls null so no
                // activity starts here, and any other id does nothing.
                FuncAdapter funcAdapter = (FuncAdapter) parent.getAdapter();
                Class<?> cls = null;
                Intent intent = new Intent();
                switch (funcAdapter.getItem(position).funcId) {
                    case 48:
                        ToWx.getInstance(getActivity()).go("clubmeeting",null,null);
                        break;
                    case 23:
                        cls = SubjectListActivity.class;
                        intent.putExtra("moduleid", 23);
                        break;
                    case 123:
                        cls = MpMainActivity.class;
                        break;

                    case 888:
                        cls = ZhuanjiaModuleGengDuoActivity.class;

                        break;
                    default:
                        break;
                }
                if (cls != null) {
                    intent.setClass(context, cls);

                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                }
            }

        };
        gv_personal_myfunc.setOnItemClickListener(onItemClickListener);


        //zixun item
        zixun_listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's badge is cleared locally and the list redrawn before the detail opens,
                // so the badge is gone when the user comes back; no server call is made here for
                // it.
                ZiXunListBean.PageData pageData = personalZixunAdapter.getItem(position);
                pageData.setBadge(0);
                personalZixunAdapter.notifyDataSetChanged();
                Intent intent = new Intent();
                intent.setClass(context, ZiXunDetailActivity.class);
                intent.putExtra("consultId", pageData.getConsultId());
                startActivity(intent);
            }
        });
        kecheng_listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the course detail with the row's course id and the teacher's user id, not
                // the shown profile's id.
                KechengListBean.PageData pageData = personalKechengAdapter.getItem(position);
                Intent intent = new Intent();
                intent.setClass(context, KechengxiangqingActivity.class);
                intent.putExtra("courseId", pageData.getCourseId());
                intent.putExtra("userid", pageData.getTeacherUserId());
                startActivity(intent);
            }
        });
        saoyisao_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SettingActivity2.class);
                startActivity(intent);
            }
        });

        // Same hand-off to SeaMainActivity as shejiao_iv, but with tab card 3; the host activity
        // is finished after the switch.
        View.OnClickListener fonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //openSeaDb
                SeaDbManager.openSeaDb(getActivity());
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setClass(getActivity(), SeaMainActivity.class);
                intent.putExtra("isFromInnerCynelin", true);
                intent.putExtra("defaultseltabcard", 3);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
                getActivity().finish();

            }
        };

        left_arraw.setOnClickListener(fonClickListener);


        View.OnClickListener zixunBtnsOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps each filter to a status code: all_tv 0, daijieshou_tv 1, yijieshou_tv 2,
                // yijujue_tv 3, yijieshu_tv 4. The code is stored so tab switches, the more link
                // and refresh broadcasts reuse it; a child with any other id loads nothing but is
                // still highlighted.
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

                // Colors the clicked filter blue and every other filter in the row dark grey.
                changeBtnsSelector(zixunbtns_ll, id);

            }
        };


        // Only direct children that are TextViews get the shared handler; other child views are
        // skipped.
        int childCount = zixunbtns_ll.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = zixunbtns_ll.getChildAt(i);
            if (v instanceof TextView) {
                v.setOnClickListener(zixunBtnsOnClickListener);
            }

        }
    }

    /**
     * Shared list state: zixunSelectStatus starts at 0 (all), zixunType at 2 (the wode tab), and
     * kechengStatus stays 0.
     */
    private int zixunSelectStatus;
    private int zixunType = 2;
    private int kechengStatus;

    /**
     * Walks direct children only; a TextView nested inside a child layout is not recolored.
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
     * While a task started here is running, the call is dropped; otherwise any older task, such as
     * one started by the refresh receiver, is cancelled first. canLoadRemoteUserRoster decides
     * whether the background step refreshes the roster from the server before reading the local
     * database.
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
     * Public entry for reloading the consult list with the currently selected status and type.
     */
    public void refreshZixunList() {
        loadZixunList(zixunSelectStatus);
    }

    /**
     * Starts a consult load for the current zixunType and the given status. A null result keeps
     * the old rows but still updates the empty state: no rows shows noreuslt2_tv and hides the
     * more link, and any rows do the reverse.
     */
    private void loadZixunList(int status) {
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
        listTask.loadZiXunList(zixunType, 0, status);
    }

    /**
     * Loads the shown user's courses under the company rootid. The callback replaces the rows only
     * on a non-null result and then shows noreuslt_tv whenever the adapter is empty.
     */
    private void loadkechengList(int status) {
        BaseApplication app = BaseApplication.getInstance();
        GetCompanyInfo getCompanyInfo = app.getGetCompanyInfo();
        // rootid is taken from the in-memory company info, falling back to the saved copy.
        if (getCompanyInfo == null) {
            getCompanyInfo = (GetCompanyInfo) SerializableUtils.load("company");
        }
        int rootid = getCompanyInfo.rootid;
        LoadKechengListTask listTask = new LoadKechengListTask(context, new LoadKechengListTask.OnLoadFinishListener() {
            @Override
            public void onLoadFinish(KechengListBean ziXunBean) {
                if (ziXunBean != null) {
                    List<KechengListBean.PageData> list = ziXunBean.getPageData();
                    personalKechengAdapter.setList(list);
                    personalKechengAdapter.notifyDataSetChanged();
                }
                if (personalKechengAdapter.getCount() <= 0) {
                    noreuslt_tv.setVisibility(View.VISIBLE);
                } else {
                    noreuslt_tv.setVisibility(View.GONE);
                }
            }
        });
        listTask.loadkechengList(rootid, iUserId, status);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On a recreated view the receivers from the previous onViewCreated are unregistered
        // first, so each action is handled once.
        if (refreshReceiver != null)
            context.unregisterReceiver(refreshReceiver);
        // User-info actions start a LoadUserPhotoTask directly, bypassing the isLoading guard in
        // loadUserInfo; the extra defaults to true, so the roster is refreshed unless the sender
        // says otherwise. Consult actions reload the list with the current filter.
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("com.mos.activity.fragment.personal.REFRESH_USERINFO")
                        || action.equals("com.mos.activity.fragment.personal.PERSONALFIRST_PAGE")
                        || action.equals("root_refresh_all_datas")) {

                    boolean canLoadRemoteUserRoster = intent.getBooleanExtra("canLoadRemoteUserRoster", true);
                    loadUserPhotoTask = new LoadUserPhotoTask(canLoadRemoteUserRoster);
                    loadUserPhotoTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                } else if (action.equals("refresh_zixun_list_action")
                        || action.equals(MOS_ACTION_refresh_shouye)) {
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
        // 角标数量、通知及咨询状态刷新
        noticeNumReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("com.mos.action.NOTICE.NUM")) {// 从通知中心获取数量
                    // num_type 3 updates the badge of the grid item whose module id matches;
                    // moduleId defaults to -1 and num and show to 0 when the extras are missing.
                    int type = intent.getIntExtra("num_type", 0);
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
                            String s = "" + num;
                        }
                    }
                } else if (action.equals("com.mos.client.SHOW_NOTIFICATION") ||
                        action.equals("ACTION_REFRESH_NOTIFICATION")) {
                    // Both notification actions make NotificationsManager run its refresh for this
                    // activity.
                    NotificationsManager notificationsManager = NotificationsManager.getInstance(getActivity());
                    notificationsManager.execute();
                } else if ("com.mos.client.SHOW_CHAT_NOTIFICATION".equals(action) || "com.mos.client.SHOW_CHAT_refresh".equals(action)) {

                } else if ("ACTION_REFRESH_REQUEST_STATE".equals(action)) {
                    // Updates the status of the first row whose consultId matches, without a
                    // server reload; if none matches, the list is only redrawn. Missing extras
                    // default both consultId and zixunstate to 0.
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
        // Registered on context, the same activity object as getActivity() above, so the two
        // unregister calls in onDestroy match both registrations.
        context.registerReceiver(noticeNumReceiver, mFilter2);


        // Message code 100 starts the login poll; onDestroy removes pending messages with that
        // code.
        loadUserInfoHandler.sendEmptyMessage(100);
    }

    // 等待登录完成后加载数据，最多重试 100 次
    private Handler loadUserInfoHandler = new Handler() {
        // Retries left; the counter is never reset, so a later onViewCreated on the same fragment
        // gets only the retries that remain.
        private int count = 100;

        @Override
        public void dispatchMessage(Message msg) {
            BaseApplication app = BaseApplication.getInstance();
            if (app.isLoginFinished()) {
                loadUserInfo(true);
                loadZixunList(0);
                loadkechengList(0);
            } else if (count <= 0) {
                loadUserInfo(false);
            } else {
                loadUserInfoHandler.sendEmptyMessageDelayed(100, 200);
                count--;
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses trydialog when the view is destroyed; onDetach repeats the same dismissal.
        if (trydialog != null) {
            trydialog.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (trydialog != null) {
            trydialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // cancel(true) interrupts doInBackground and makes AsyncTask skip onPostExecute, so no
        // view is touched after destroy.
        if (loadUserPhotoTask != null) {
            loadUserPhotoTask.cancel(true);
            loadUserPhotoTask = null;
        }
        if (loadUserInfoHandler != null) {
            loadUserInfoHandler.removeMessages(100);
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch lets onDestroy finish and reach super.onDestroy.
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
     * Fetches the teacher record for iUserId under the company rootid and, on a non-null result
     * with teacher info, fills the header and wires its click handlers. Each call sets the
     * listeners again, so they capture the latest pageData.
     */
    private void loadTearchdetail() {
        BaseApplication app = BaseApplication.getInstance();
        GetCompanyInfo getCompanyInfo = app.getGetCompanyInfo();
        if (getCompanyInfo == null) {
            getCompanyInfo = (GetCompanyInfo) SerializableUtils.load("company");
        }
        int rootid = getCompanyInfo.rootid;
        LoadTearchDetailTask listTask = new LoadTearchDetailTask(context, new LoadTearchDetailTask.OnLoadFinishListener() {
            @Override
            public void onLoadFinish(TearcherBean ziXunBean) {

                if (ziXunBean != null) {

                    final TearcherBean.PageData pageData = ziXunBean.getTeacherInfo();
                    if (pageData != null) {

                        // Shows the real name, or the user name when the real name is null or
                        // empty.
                        personal_username_tv.setText(Util.isNullOrEmpty(pageData.getRealName()) ? pageData.getUserName() : pageData.getRealName());


                        //设置星级
                        if (ziXunBean.getGrade() > 0) {
                            // Lights the first grade stars in pingji_ll, e.g. grade 3 sets
                            // children 0, 1 and 2; every child up to the grade must be an
                            // ImageView.
                            for (int i = 0; i < ziXunBean.getGrade(); i++) {
                                ((ImageView) pingji_ll.getChildAt(i)).setImageResource(R.drawable.xingji_icon);
                            }
                        }
                        // A null or empty field or introduction is shown as the fallback text
                        // after the label.
                        lingyu_tv.setText("专业领域:" + (Util.isNullOrEmpty(pageData.getField()) ? "无" : pageData.getField()));
                        introduction_tv.setText("专家简介:" + (Util.isNullOrEmpty(pageData.getIntroduction()) ? "无" : pageData.getIntroduction()));

                        lingyu_tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!Util.isNullOrEmpty(pageData.getField())) {
                                    // The dialog opens only when a field exists and needs the host
                                    // to be a BaseFragmentActivity for its fragment manager.
                                    LingyuDialog.getInstance(pageData.getField(), "专业课程").show(((BaseFragmentActivity) context).getSupportFragmentManager(), "LingyuDialog");
                                }
                            }
                        });
                        xingji_gengduo_tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                // Opens the rating list for the shown user.
                                intent.putExtra("teacherUserId", iUserId);
                                intent.setClass(getActivity(), XingjiActivity.class);
                                startActivity(intent);
                            }
                        });

                        // Opens the basic-info preview with the shown user's id, position and
                        // introduction; set on both the introduction and the field text.
                        View.OnClickListener onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.putExtra("userid", iUserId);
                                intent.putExtra("position", pageData.getPosition());
                                intent.putExtra("introduction", pageData.getIntroduction());
                                intent.setClass(getActivity(), JibenQingkuangYuLanActivity.class);
                                startActivity(intent);
                            }
                        };
                        introduction_tv.setOnClickListener(onClickListener);
                        lingyu_tv.setOnClickListener(onClickListener);


                        UserIvSet userIvSet = new UserIvSet(getActivity());
                        // Sex 2 and 1 pick the two sex icons; any other value leaves the icon as
                        // it was.
                        userIvSet.setUserAvatarIv(iv_personal_avator, pageData.getSex(), pageData.getAvatar());
                        if (pageData.getSex() == 2) {
                            xingbie_iv.setImageResource(R.drawable.nv_zixun_personale);
                        } else if (pageData.getSex() == 1) {
                            xingbie_iv.setImageResource(R.drawable.zxnannv);
                        }

                        // The cached real name is what LoadUserPhotoTask shows when the database
                        // has no row for the user.
                        sharedPrefsUtils.saveParam("USER_REALNAME", pageData.getRealName());
                        sharedPrefsUtils.saveParam("USER_DUTY", pageData.getRoleName());
                    }
                }
            }
        });
        listTask.loadTearcher(rootid, iUserId);
    }

    /**
     * 加载个人信息
     */
    private class LoadUserPhotoTask extends AsyncTask<Void, Void, Void> {
        /**
         * True to refresh the logged-in user's roster from the server before the database read.
         */
        private boolean canLoadRemoteUserRoster;

        public LoadUserPhotoTask(boolean canLoadRemoteUserRoster) {
            super();
            this.canLoadRemoteUserRoster = canLoadRemoteUserRoster;
        }

        /**
         * Runs on the main thread. The header always reloads through loadTearchdetail; with no
         * database row the name is first set to the cached USER_REALNAME from the last detail
         * load, and the network result overwrites it when it arrives. With a row, the method stops
         * if the fragment is no longer added.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Cleared first so a new loadUserInfo call can start even when the rest of this method
            // returns early.
            isLoading = false;
            loadTearchdetail();
            if (mUserInfoImpl == null) {
                personal_username_tv.setText(sharedPrefsUtils.getParam("USER_REALNAME", ""));
            } else {
                if (!isAdded()) {
                    return;
                }

                BaseApplication app = BaseApplication.getInstance();
                GetCompanyInfo getCompanyInfo = app.getGetCompanyInfo();
                if (getCompanyInfo == null) {
                    getCompanyInfo = (GetCompanyInfo) SerializableUtils.load("company");
                }

                if (getCompanyInfo != null) {
                    String smallName = getCompanyInfo.getSmallname();
                    Util.isNullOrEmpty(smallName);
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // 获取个人基本信息
            XmppManager xm = XmppManager.getInstance();
            // The roster refresh needs a connected, authenticated session and the flag; it uses
            // the connection's own user id, not iUserId.
            if (xm.isConnected() && xm.isAuthenticated()) {
                if (canLoadRemoteUserRoster) {
                    LoadRosterUtil.loadUserInfo(xm.getConnection().getUserId());
                }
            }
            // The local row for iUserId is read every time, so a skipped roster refresh still
            // yields whatever the database holds.
            IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
            mUserInfoImpl = userProvider.getUserById(iUserId);
            return null;
        }

    }

}
