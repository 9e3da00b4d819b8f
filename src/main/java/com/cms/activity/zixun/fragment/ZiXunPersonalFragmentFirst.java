/*
 * Builds the logged-in user's personal consultation page: a header filled from the teacher record
 * and company info, a grid of function shortcuts, and two short filtered lists, one of
 * consultations and one of courses. onCreateView inflates the layout, builds the grid from cached
 * company info and wires the clicks through initEvent. onViewCreated registers two broadcast
 * receivers and starts a handler that polls login state every 200 ms for up to 100 retries. Once
 * login has finished, the handler starts LoadUserPhotoTask, the red packet lookup and both list
 * loads, and the photo task's completion calls loadTearchdetail to fill the header. The callbacks
 * share zixunType, the two status filters, the isLoading flag and the last user row read from the
 * database; broadcasts keep the badges, the chat count and individual consultation statuses
 * current until onDestroy unregisters everything.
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
import android.widget.Toast;

import com.cms.activity.EmptyActivity;
import com.cms.activity.EnshrineActivity;
import com.cms.activity.PersonalInfoViewActivity;
import com.cms.activity.PlayVideoActivity;
import com.cms.activity.R;
import com.cms.activity.SettingActivity2;
import com.cms.activity.activity_announcement.AnnouncementActivity;
import com.cms.activity.activity_colleaguecircle.ColleagueCircleActivity;
import com.cms.activity.activity_myspace.MySpaceActivity;
import com.cms.activity.chengguozhanshi.ChengGuoZhanShiActivity;
import com.cms.activity.community_versign.SubjectListActivity;
import com.cms.activity.community_versign.wlingpan.DiskActivity;
import com.cms.activity.corporate_club_versign.CorpChatActivity;
import com.cms.activity.corporate_club_versign.CorpShopActivity;
import com.cms.activity.corporate_club_versign.ShowWebViewActivity;
import com.cms.activity.corporate_club_versign.ZhiboJianTangActivity;
import com.cms.activity.corporate_club_versign.activity.CorpBaoXiuActivity;
import com.cms.activity.corporate_club_versign.activity.CorpNeedActivity;
import com.cms.activity.corporate_club_versign.activity.CorporateServiceActivity;
import com.cms.activity.corporate_club_versign.activity.FancyIdeasActivity;
import com.cms.activity.corporate_club_versign.activity.TogetherActivity;
import com.cms.activity.jiaoliuhui.JiaoLiuHuiListActivity;
import com.cms.activity.mingpian.MpMainActivity;
import com.cms.activity.redpacket2.WeilingRedPacketInfoTask;
import com.cms.activity.sea.SeaDbManager;
import com.cms.activity.sea.SeaMainActivity;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.activity.tasks.NotificationsManager;
import com.cms.activity.zixun.KeChengListActivity;
import com.cms.activity.zixun.KechengxiangqingActivity;
import com.cms.activity.zixun.LingyuDialog;
import com.cms.activity.zixun.LoadKechengListTask;
import com.cms.activity.zixun.LoadTearchDetailTask;
import com.cms.activity.zixun.LoadZixunListTask;
import com.cms.activity.zixun.TextActivity;
import com.cms.activity.zixun.ZiXunActivity;
import com.cms.activity.zixun.ZiXunDetailActivity;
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
import com.cms.xmpp.packet.model.CompanyInfo;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class ZiXunPersonalFragmentFirst extends Fragment {

    /**
     * Set to the host activity in onAttach, which the fragment lifecycle runs before onCreate, so
     * onCreate can already use it for SharedPreferencesUtils. It is also the context every
     * receiver is registered with and unregistered from.
     */
    private Context context;
    private SharedPreferencesUtils sharedPrefsUtils;
    /**
     * Profile user whose data is shown: it keys the local database lookup, the course list and the
     * teacher record. The header click handlers compare it with iSelfUserId, the logged-in XMPP
     * user id.
     */
    private int iUserId;
    private int iSelfUserId;
    /**
     * Written by LoadUserPhotoTask.doInBackground on a worker thread and read in onPostExecute on
     * the main thread. Null there means there is no local user row, so the header falls back to
     * values cached in shared preferences.
     */
    private UserInfoImpl mUserInfoImpl;
    private LoadUserPhotoTask loadUserPhotoTask;
    private boolean isLayoutFinished;
    public static final String BROADCAST_LOGIN_SUCCESS = "broadcast_login_success";

    private ImageView iv_personal_avator;
    private TextView center_company_logo_iv;
    private TextView danwei_tv;
    private TextView lingyu_tv;
    private TextView personal_username_tv;
    private TextView personal_duty_tv;
    private ImageView yantao_iv;
    private ImageView liaotian_iv;
    ImageView xingbie_iv;
    private ImageView left_arraw;
    ImageView hongbao_iv;
    TextView mykecheng_tv;
    /**
     * Badges attached to the chat and discussion icons. chat_num's text also serves as the running
     * unread count: the notice receiver parses it back to an int before incrementing it.
     */
    private BadgeView chat_num;
    private BadgeView subject_num;
    LinearLayout zixunbtns_ll;
    LinearLayout kechengbtns_ll;
    private TextView tv_personal_sign;

    RadioButton zixun_wode_rb;
    RadioButton zixun_bieren_rb;
    TextView zixun_shezhi_tv;
    TextView zixun_more_tv;
    TextView kecheng_more_tv;
    NoScrollListView kecheng_listv;
    NoScrollListView zixun_listv;

    private FuncAdapter funcAdapter;

    /**
     * List order is the grid order. Each entry's funcId is the key the item click switch in
     * initEvent uses to choose what to open.
     */
    private List<FuncAdapter.FuncInfo> mMainFuncList;
    private GridView gv_personal_myfunc;

    // 广播接收器 动态加载数据
    private BroadcastReceiver refreshReceiver;
    /**
     * Copies the "sign" extra into the user row and shows it, with "-" when it is empty, and then
     * unregisters itself so that it handles one broadcast. It dereferences mUserInfoImpl, so it
     * relies on the photo task having loaded a row first.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mUserInfoImpl.setDescription(intent.getStringExtra("sign"));
            tv_personal_sign.setText(!Util.isNullOrEmpty(mUserInfoImpl.getDescription()) ? mUserInfoImpl.getDescription() : "-");
            getActivity().unregisterReceiver(receiver);
        }
    };
    private BroadcastReceiver noticeNumReceiver;

    /**
     * Guards loadUserInfo against starting a second task; onPostExecute of LoadUserPhotoTask sets
     * it back to false.
     */
    private boolean isLoading = false;
    LinearLayout pingji_ll;
    protected ImageLoader imageLoader;
    private OnViewShowListener onViewShowListener;
    TextView introduction_tv, zhangkai_tv;

    FrameLayout gerendongtai_fl, shipinjieshao_fl, gongyijiangzuo_fl, chengguozhanshi_fl;
    ImageView bianji_iv;

    private int zixunType = 2; // 1：我咨询别人的，2：别人咨询我的

    private int zixunSelectStatus; // 0:全部,1:待接收，2：已接受，3：已拒绝，4：已结束

    private int kechengStatus; // 0:全部,1:视频课程，2：正在直播，3：预告，

    /**
     * Stores userId in iUserId, but onCreate later assigns iUserId the logged-in user's id, so
     * after onCreate both ids start out equal.
     */
    public static ZiXunPersonalFragmentFirst newInstance(int userId) {
        ZiXunPersonalFragmentFirst f = new ZiXunPersonalFragmentFirst();
        f.iUserId = userId;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The XMPP user id is read here, before any view exists, so the header edit checks and
        // later loads all see it.
        imageLoader = ImageLoader.getInstance();
        sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
        iSelfUserId = XmppManager.getInstance().getUserId();
        iUserId = iSelfUserId;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        context = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything in this method runs before onViewCreated, so the lists, adapters and badges
        // exist by the time the receivers and the login handler can touch them.
        final View view = inflater.inflate(R.layout.fragment_zixun_personal_first, container, false);
        kecheng_listv = (NoScrollListView) view.findViewById(R.id.kecheng_listv);
        zixun_listv = (NoScrollListView) view.findViewById(R.id.zixun_listv);
        zixun_shezhi_tv = (TextView) view.findViewById(R.id.zixun_shezhi_tv);
        zixun_shezhi_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ZiXunSheZhiActivity.class);
                startActivity(i);
            }
        });

        // The adapters are created before initEvent runs, because the list item click listeners it
        // installs read items straight from these adapters.
        personalKechengAdapter = new PersonalKechengAdapter(context);
        kecheng_listv.setAdapter(personalKechengAdapter);

        personalZixunAdapter = new PersonalZixunAdapter(context);
        zixun_listv.setAdapter(personalZixunAdapter);
        yantao_iv = (ImageView) view.findViewById(R.id.yantao_iv);
        liaotian_iv = (ImageView) view.findViewById(R.id.liaotian_iv);

        // BadgeView takes the icon as its target. Setting position 2 on both badges places them
        // the same way relative to their icons.
        chat_num = new BadgeView(context, liaotian_iv);
        chat_num.setBadgePosition(2);
        subject_num = new BadgeView(context, yantao_iv);
        subject_num.setBadgePosition(2);

        zixun_wode_rb = (RadioButton) view.findViewById(R.id.zixun_wode_rb);
        zixun_bieren_rb = (RadioButton) view.findViewById(R.id.zixun_bieren_rb);

        // Switches to the "others consult me" direction (zixunType 2), restyles both buttons and
        // relabels the status filters in first person. The list is then reloaded with the current
        // status filter, so the chosen filter survives a direction switch.
        zixun_wode_rb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                zixunType = 2;
                zixun_wode_rb.setTextColor(Color.WHITE);
                zixun_wode_rb.setBackgroundColor(Color.parseColor("#5084D2"));
                zixun_bieren_rb.setBackgroundColor(Color.TRANSPARENT);
                zixun_bieren_rb.setChecked(false);
                zixun_bieren_rb.setTextColor(Color.parseColor("#555555"));
                ((TextView) view.findViewById(R.id.yijieshou_tv)).setText("我已接受的");
                ((TextView) view.findViewById(R.id.daijieshou_tv)).setText("待我接受的");
                ((TextView) view.findViewById(R.id.yijujue_tv)).setText("我已拒绝的");
                // loadZixunList reads zixunType from the field, so the field must be set before
                // this call.
                loadZixunList(zixunSelectStatus);
            }
        });

        zixun_bieren_rb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                zixunType = 1;
                zixun_wode_rb.setBackgroundColor(Color.TRANSPARENT);
                zixun_wode_rb.setChecked(false);
                zixun_wode_rb.setTextColor(Color.parseColor("#555555"));
                zixun_bieren_rb.setTextColor(Color.WHITE);
                zixun_bieren_rb.setBackgroundColor(Color.parseColor("#5084D2"));
                ((TextView) view.findViewById(R.id.yijieshou_tv)).setText("他已接受的");
                ((TextView) view.findViewById(R.id.daijieshou_tv)).setText("待他接受的");
                ((TextView) view.findViewById(R.id.yijujue_tv)).setText("他已拒绝的");
                loadZixunList(zixunSelectStatus);
            }
        });

        zixun_more_tv = (TextView) view.findViewById(R.id.zixun_more_tv);
        // Opens the full consultation list with the same filter and direction as the inline list.
        // The direction goes in as "fast", and the title follows the type: 2 gives the "others
        // consult me" title and 1 gives the other one.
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
        kecheng_more_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), KeChengListActivity.class);
                // The full course list is opened for iSelfUserId, not iUserId, with kechengStatus
                // as the starting state filter.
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
                // This local iUserId hides the field and is read fresh from XmppManager on each
                // click.
                int iUserId = XmppManager.getInstance().getUserId();
                Intent intent = new Intent();
                intent.putExtra("title", "个人动态");
                intent.setClass(getActivity(), MySpaceActivity.class);
                intent.putExtra("userid", iUserId);
                startActivity(intent);

            }
        });
        shipinjieshao_fl = (FrameLayout) view.findViewById(R.id.shipinjieshao_fl);

        introduction_tv = (TextView) view.findViewById(R.id.introduction_tv);

        gongyijiangzuo_fl = (FrameLayout) view.findViewById(R.id.gongyijiangzuo_fl);
        gongyijiangzuo_fl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the web view with code 134 and the profile user's id, unlike the grid
                // items, which pass 0.
                ShowWebViewActivity.getInstance(context, 134, iUserId);
            }
        });

        zhangkai_tv = (TextView) view.findViewById(R.id.zhangkai_tv);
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

        // Company info comes from the in-memory copy on BaseApplication first and then from the
        // serialized "company" object. Both can be missing, so every use below checks for null.
        BaseApplication app = BaseApplication.getInstance();
        GetCompanyInfo getCompanyInfo = app.getGetCompanyInfo();
        if (getCompanyInfo == null) {
            getCompanyInfo = (GetCompanyInfo) SerializableUtils.load("company");
        }

        // 功能菜单
        mMainFuncList = new ArrayList<FuncAdapter.FuncInfo>();
        // A missing company info or an empty clubinfoname both fall back to the fixed label. The
        // collagename and newsname entries below follow the same rule.
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(118,
                Util.isNullOrEmpty(getCompanyInfo == null ? null : getCompanyInfo.clubinfoname) ? "俱乐部园地"
                        : getCompanyInfo.clubinfoname, R.drawable.icon_geren_julebu));
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(32, "一起吧", R.drawable.icon_geren_yiqiba));
        // Only a company whose config is exactly 0 gets item 7. Any other value, or no company
        // info at all, gets item 130 in this slot.
        if (getCompanyInfo != null && getCompanyInfo.config == 0) {
            mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(7, "会员圈", R.drawable.icon_huiyuanquan));
        } else {
            mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(130, "挂钩联系卡", R.drawable.abc_yn_gglxr));
        }
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(119,
                Util.isNullOrEmpty(getCompanyInfo == null ? null : getCompanyInfo.collagename) ? "示例大学" : getCompanyInfo.collagename, R.drawable.icon_geren_daxue));
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(126, "专家讲座直播", R.drawable.icon_zhibo));
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(24, "服务", R.drawable.icon_fuwu));
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(26, "需要", R.drawable.icon_xuqiu));
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(110, "展示", R.drawable.icon_zhanshi));
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(120, "会员动态", R.drawable.huiyuandongtai_icon));
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(123, "名片", R.drawable.icon_mingpian));
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(125, "签到有奖", R.drawable.corp_qiandao_icon));
        // The animated icon is the default. The static icon is used only when company info exists
        // and welfarenumber is 0 or less; for example, a welfarenumber of 0 gives the static icon,
        // and null company info keeps the animated one.
        int resid = R.drawable.anim_qiangful;
        if (getCompanyInfo != null && getCompanyInfo.welfarenumber <= 0) {
            resid = R.drawable.qiangfuli_icon;
        }
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(122, "抢福利", resid));
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(31, "每日一聚", R.drawable.icon_meiriyiju));
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(19,
                Util.isNullOrEmpty(getCompanyInfo == null ? null : getCompanyInfo.newsname) ? "资讯" : getCompanyInfo.newsname, R.drawable.icon_zixuan));
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(117, "个人空间", R.drawable.icon_kongjian));
        // rootid stays 0 when company info is missing, which leads to the same grid as any rootid
        // other than 8495.
        int rootid = 0;
        if (getCompanyInfo != null) {
            rootid = getCompanyInfo.getRootid();
            // For rootid 8495 this slot holds item 128, and item 124 moves further down, after
            // 131. All other roots get item 124 here.
            if (rootid == 8495) {
                mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(128, "金普课程", R.drawable.icon_jinpukecheng));
            } else {
                mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(124, "令盘", R.drawable.icon_lingpan));
            }
        } else {
            mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(124, "令盘", R.drawable.icon_lingpan));
        }

        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(8, "公告", R.drawable.icon_gonggao));
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(21, "品质生活", R.drawable.icon_pinzhishenghuo));
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(113, "收藏", R.drawable.icon_shoucang));

        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(131, "示例钱包", R.drawable.weiling_qiaobao));
        // The grid has 22 entries normally and 23 for rootid 8495. With four columns that makes 6
        // rows in both cases, the last row holding 2 or 3 items.
        if (rootid == 8495) {
            mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(124, "令盘", R.drawable.icon_lingpan));
        }
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(132, "培训", R.drawable.icon_zhibojiangtang));
        mMainFuncList.add(FuncAdapter.FuncInfo.newInstance(133, "会议", R.drawable.jiaoliuhui_icon));
        funcAdapter = new FuncAdapter(context, mMainFuncList);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The grid is built in code rather than inflated: it gets four columns and 1 dp spacing
        // converted to pixels, and it is then placed into the myfunc_fl container below.
        gv_personal_myfunc = new GridView(context);
        gv_personal_myfunc.setLayoutParams(lp);
        gv_personal_myfunc.setNumColumns(4);
        gv_personal_myfunc.setHorizontalSpacing(Util.dp2Pixel(context, 1));
        gv_personal_myfunc.setVerticalSpacing(Util.dp2Pixel(context, 1));
        gv_personal_myfunc.setAdapter(funcAdapter);
        ExpandableGridView.setGridViewHeightBasedOnChildren(gv_personal_myfunc);

        FrameLayout myfunc_fl = (FrameLayout) view.findViewById(R.id.myfunc_fl);
        myfunc_fl.addView(gv_personal_myfunc);

        center_company_logo_iv = (TextView) view.findViewById(R.id.center_company_logo_iv);

        personal_username_tv = (TextView) view.findViewById(R.id.personal_username_tv);
        personal_duty_tv = (TextView) view.findViewById(R.id.personal_duty_tv);
        iv_personal_avator = (ImageView) view.findViewById(R.id.iv_personal_avator);
        xingbie_iv = (ImageView) view.findViewById(R.id.xingbie_iv);
        danwei_tv = (TextView) view.findViewById(R.id.danwei_tv);
        lingyu_tv = (TextView) view.findViewById(R.id.lingyu_tv);
        left_arraw = (ImageView) view.findViewById(R.id.left_arraw);
        mykecheng_tv = (TextView) view.findViewById(R.id.mykecheng_tv);
        // Makes mykecheng_tv focusable in touch mode and gives it focus once the layout is
        // inflated.
        mykecheng_tv.setFocusable(true);
        mykecheng_tv.setFocusableInTouchMode(true);
        mykecheng_tv.requestFocus();
        zixunbtns_ll = (LinearLayout) view.findViewById(R.id.zixunbtns_ll);
        kechengbtns_ll = (LinearLayout) view.findViewById(R.id.kechengbtns_ll);

        pingji_ll = (LinearLayout) view.findViewById(R.id.pingji_ll);

        // initEvent attaches listeners to gv_personal_myfunc, the two icons, both button rows and
        // both lists, so it has to run after all of them are assigned above. Moving it earlier
        // would throw a NullPointerException.
        initEvent();

        bianji_iv = (ImageView) view.findViewById(R.id.bianji_iv);

        // The header and the edit icon below open the profile editor only when the shown user is
        // the logged-in user. Otherwise a click does nothing.
        view.findViewById(R.id.toplll).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (iSelfUserId == iUserId) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PersonalInfoViewActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                }
            }
        });

        bianji_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (iSelfUserId == iUserId) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PersonalInfoViewActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                }
            }
        });

        // Leaves this module for SeaMainActivity and finishes the current activity.
        left_arraw.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SeaDbManager.openSeaDb(getActivity());// 打开数据库
                // 清空企业信息
                BaseApplication.getInstance().setGetCompanyInfo(null);

                Intent intent = new Intent();
                // Starts the main screen on tab 3 with the flag that marks a return from inside
                // this module, then plays the reverse slide animation.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setClass(getActivity(), SeaMainActivity.class);
                intent.putExtra("isFromInnerCynelin", true);
                intent.putExtra("defaultseltabcard", 3);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
                getActivity().finish();
            }
        });

        return view;
    }

    /**
     * Wires the grid, the icons, both filter button rows and both lists. Every listener either
     * opens a screen or calls one of the loaders, which keep their own state in the fields.
     */
    private void initEvent() {
        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is read from the clicked parent, so the funcId comes from the same
                // list the grid shows.
                FuncAdapter funcAdapter = (FuncAdapter) parent.getAdapter();
                Class<?> cls = null;
                Intent intent = new Intent();
                // Most cases only choose an activity class and leave the launch to the shared code
                // after the switch. Web-based items call ShowWebViewActivity right away and leave
                // cls null, so nothing else starts.
                switch (funcAdapter.getItem(position).funcId) {
                case 7:
                    cls = ColleagueCircleActivity.class;
                    break;
                case 8:
                    cls = AnnouncementActivity.class;
                    break;
                case 10:
                    cls = SettingActivity2.class;
                    break;
                case 19:
                    ShowWebViewActivity.getInstance(context, 19, 0);
                    break;
                case 21:
                    ShowWebViewActivity.getInstance(context, 21, 0);
                    break;
                case 22:
                    ShowWebViewActivity.getInstance(context, 22, 0);
                    break;
                case 24:
                    cls = CorporateServiceActivity.class;
                    break;
                case 26:
                    cls = CorpNeedActivity.class;
                    break;
                case 31:
                    cls = FancyIdeasActivity.class;
                    break;
                case 32:
                    cls = TogetherActivity.class;
                    break;
                case 110:
                    ShowWebViewActivity.getInstance(context, 110, 0);
                    break;
                case 113:
                    cls = EnshrineActivity.class;
                    break;
                case 114:
                    cls = CorpShopActivity.class;
                    break;
                case 117:
                    // Personal space starts its own intent with the logged-in id and its own
                    // transition, and leaves cls null so that the shared launch is skipped.
                    int iUserId = XmppManager.getInstance().getUserId();
                    intent = new Intent();
                    intent.setClass(getActivity(), MySpaceActivity.class);
                    intent.putExtra("userid", iUserId);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                    break;
                case 118:
                    // Item 118 opens the web view with code 105, not with its own id.
                    ShowWebViewActivity.getInstance(context, 105, 0);
                    break;
                case 119:
                    ShowWebViewActivity.getInstance(context, 119, 0);
                    break;
                case 120:
                    cls = EmptyActivity.class;
                    // The title extra is added now; the intent only gets its target class in the
                    // shared launch below.
                    intent.putExtra("title", "会员动态");
                    break;
                case 121:
                    cls = CorpBaoXiuActivity.class;
                    break;
                case 122:
                    ShowWebViewActivity.getInstance(context, 122, 0);
                    break;
                case 123:
                    cls = MpMainActivity.class;
                    break;
                case 124:
                    cls = DiskActivity.class;
                    break;
                case 125:
                    ShowWebViewActivity.getInstance(context, 125, 0);
                    break;
                case 126:
                    ShowWebViewActivity.getInstance(context, 126, 0);
                    break;
                case 127:
                    ShowWebViewActivity.getInstance(context, 127, 0);
                    break;
                case 128:
                    ShowWebViewActivity.getInstance(context, 128, 0);
                    break;
                case 130:
                    ShowWebViewActivity.getInstance(context, 130, 0);
                    break;
                case 131:
                    ShowWebViewActivity.getInstance(context, 131, 0);
                    break;
                case 132:
                    cls = ZhiboJianTangActivity.class;
                    break;
                case 133:
                    cls = JiaoLiuHuiListActivity.class;
                    break;
                default:
                    break;
                }
                // Shared launch for class-based items: the intent may already carry extras from
                // the case above, and it always gets the right-to-left slide.
                if (cls != null) {
                    intent.setClass(context, cls);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                }
            }
        };
        gv_personal_myfunc.setOnItemClickListener(onItemClickListener);

        // Clears pending notifications for module 23 before opening the discussion list for that
        // module. Module 23 is also the module whose count the notice receiver puts on
        // subject_num.
        yantao_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NotifyManager notifyManager = NotifyManager.getInstance(getActivity());
                notifyManager.cancelModule(23);
                Intent intent = new Intent();
                intent.putExtra("moduleid", 23);
                intent.setClass(context, SubjectListActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
            }
        });

        liaotian_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CorpChatActivity.class);
                startActivity(intent);
            }
        });

        // Maps each filter button to a status code (0 all, 1 pending, 2 accepted, 3 rejected, 4
        // finished) and loads with that code. The load takes the code as an argument, so storing
        // zixunSelectStatus afterwards does not change which list is fetched.
        View.OnClickListener zixunBtnsOnClickListener = new View.OnClickListener() {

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
                }

                else if (id == R.id.yijieshu_tv) {
                    loadZixunList(4);
                    zixunSelectStatus = 4;
                }

                else if (id == R.id.yijujue_tv) {
                    loadZixunList(3);
                    zixunSelectStatus = 3;
                }
                // Recolors the whole row, so the clicked button is highlighted and every other
                // TextView in the row is reset to grey.
                changeBtnsSelector(zixunbtns_ll, id);
            }
        };
        // Only TextView children get the listener, so other views in the row, such as spacers,
        // stay inert.
        int childCount = zixunbtns_ll.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = zixunbtns_ll.getChildAt(i);
            if (v instanceof TextView) {
                v.setOnClickListener(zixunBtnsOnClickListener);
            }
        }

        // Same scheme for courses: 0 all, 1 video courses, 2 live now, 3 upcoming. The code is
        // passed to loadkechengList and kept in kechengStatus for the "more" button.
        View.OnClickListener kechengBtnsOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.kechengall_tv) {
                    loadkechengList(0);
                    kechengStatus = 0;
                } else if (id == R.id.yugao_tv) {
                    loadkechengList(3);
                    kechengStatus = 3;
                } else if (id == R.id.zhengzaizhibo_tv) {
                    loadkechengList(2);
                    kechengStatus = 2;
                } else if (id == R.id.shipinkecheng_tv) {
                    loadkechengList(1);
                    kechengStatus = 1;
                }
                changeBtnsSelector(kechengbtns_ll, id);
            }
        };

        childCount = kechengbtns_ll.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = kechengbtns_ll.getChildAt(i);
            if (v instanceof TextView) {
                v.setOnClickListener(kechengBtnsOnClickListener);
            }
        }

        // Opens the detail screen for the tapped consultation, keyed by its consultId from the
        // adapter's current list.
        zixun_listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ZiXunListBean.PageData pageData = personalZixunAdapter.getItem(position);
                Intent intent = new Intent();
                intent.setClass(context, ZiXunDetailActivity.class);
                intent.putExtra("consultId", pageData.getConsultId());
                startActivity(intent);
            }
        });

        kecheng_listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A course detail needs both the course id and the teacher's user id from the
                // tapped item.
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
     * Colors the TextView whose id equals currResid in the highlight blue and every other TextView
     * child in grey. Children that are not TextViews are left as they are.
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
     * Only starts a task when none is marked as running. A task still referenced from a previous
     * run is cancelled before the new one replaces it, and isLoading stays true until that new
     * task's onPostExecute.
     */
    private void loadUserInfo(boolean canLoadRemoteUserRoster) {
        if (!isLoading) {
            isLoading = true;
            if (loadUserPhotoTask != null) {
                loadUserPhotoTask.cancel(true);
            }
            loadUserPhotoTask = new LoadUserPhotoTask(canLoadRemoteUserRoster);
            // Runs on the project's DUAL_MAIN_EXECUTOR rather than AsyncTask's default executor.
            loadUserPhotoTask.executeOnExecutor(ThreadUtils.DUAL_MAIN_EXECUTOR);
        }
    }

    /**
     * Polls login state: dispatchMessage is overridden, so every message sent to this handler runs
     * this check whatever its what value is.
     */
    private Handler loadUserInfoHandler = new Handler() {
        // Retry budget. At 200 ms per retry, 100 retries wait about 20 seconds before the fallback
        // branch runs.
        private int count = 100;

        @Override
        public void dispatchMessage(Message msg) {
            BaseApplication app = BaseApplication.getInstance();
            // After login, the user info load may fetch the remote roster, and both lists load
            // with filter 0, matching the default field values.
            if (app.isLoginFinished()) {
                loadUserInfo(true);
                loadWeilingRedpacketInfos();
                loadZixunList(0);
                loadkechengList(0);
            } else {
                // Once the budget is used up, only local user info (no remote roster) and the red
                // packet info are loaded. Both lists stay empty until a filter button or
                // refreshZixunList triggers a load.
                if (count <= 0) {
                    loadUserInfo(false);
                    loadWeilingRedpacketInfos();
                } else {
                    // Resends message 100 after 200 ms and spends one retry. onDestroy removes
                    // message 100 to end this loop.
                    loadUserInfoHandler.sendEmptyMessageDelayed(100, 200);
                    count--;
                }
            }
        }
    };
    WeilingRedPacketInfoTask weilingRedPacketInfoTask;

    /**
     * Reloads the consultation list with the current direction and status filter, for callers
     * outside this class.
     */
    public void refreshZixunList() {
        loadZixunList(zixunSelectStatus);
    }

    PersonalZixunAdapter personalZixunAdapter;

    private void loadZixunList(int status) {
        // The listener runs when the task finishes. A null result leaves the adapter and the count
        // label as they were.
        LoadZixunListTask listTask = new LoadZixunListTask(context, new LoadZixunListTask.OnLoadFinishListener() {

            @Override
            public void onLoadFinish(ZiXunListBean ziXunBean) {
                if (ziXunBean != null) {
                    List<ZiXunListBean.PageData> list = ziXunBean.getPageData();
                    personalZixunAdapter.setList(list);
                    personalZixunAdapter.notifyDataSetChanged();
                    // Shows the total count reported by the server, not the size of the page just
                    // loaded. For example, 42 gives "共42条咨询,查看更多".
                    zixun_more_tv.setText("共" + ziXunBean.getRecoedCount() + "条咨询,查看更多");
                }
            }
        });
        // Passes the current direction from zixunType, 0 as the second argument, and the requested
        // status.
        listTask.loadZiXunList(zixunType, 0, status);
    }

    PersonalKechengAdapter personalKechengAdapter;

    /**
     * Reads rootid from BaseApplication, then from the serialized "company" copy; with neither,
     * nothing is loaded. The handler calls this only after login has finished.
     */
    private void loadkechengList(int status) {
        BaseApplication app = BaseApplication.getInstance();
        GetCompanyInfo getCompanyInfo = app.getGetCompanyInfo();
        if (getCompanyInfo == null) {
            getCompanyInfo = (GetCompanyInfo) SerializableUtils.load("company");
        }
        if (getCompanyInfo == null) {
            return;
        }
        // Courses are scoped to the company's rootid and to iUserId.
        int rootid = getCompanyInfo.rootid;
        LoadKechengListTask listTask = new LoadKechengListTask(context, new LoadKechengListTask.OnLoadFinishListener() {

            @Override
            public void onLoadFinish(KechengListBean ziXunBean) {
                if (ziXunBean != null) {
                    List<KechengListBean.PageData> list = ziXunBean.getPageData();
                    personalKechengAdapter.setList(list);
                    personalKechengAdapter.notifyDataSetChanged();
                    // The course total comes from getResult. For example, 5 gives "共5门课程,查看更多".
                    kecheng_more_tv.setText("共" + ziXunBean.getResult() + "门课程,查看更多");
                }
            }
        });
        listTask.loadkechengList(rootid, iUserId, status);
    }

    /**
     * Looks up red packet state. If any user has sent a packet, hongbao_iv is shown; whether the
     * packet has been grabbed chooses between the yellow and the red image. Each step checks
     * hongbao_iv for null first.
     */
    private void loadWeilingRedpacketInfos() {
        weilingRedPacketInfoTask = new WeilingRedPacketInfoTask(context, new WeilingRedPacketInfoTask.OnLoadRedPacketInfoListener() {

            @Override
            public void onLoadFinish() {

            }

            @Override
            public void onLoadRedPacketInfoFinish(WeilingRedPacketInfoTask.RedPacketInfoBean redPacketInfoBean) {
                if (redPacketInfoBean != null) {
                    if (redPacketInfoBean.getSendRedPacketUser() != null && redPacketInfoBean.getSendRedPacketUser().size() > 0) {
                        if (hongbao_iv != null) {
                            hongbao_iv.setVisibility(View.VISIBLE);
                        }
                    }
                    if (hongbao_iv != null) {
                        // This image choice runs for every non-null result, even when there are no
                        // senders and the view stays hidden.
                        if (redPacketInfoBean.isGrabRedPacket()) {
                            hongbao_iv.setImageResource(R.drawable.weiling_xiaowawa_huang);
                        } else {
                            hongbao_iv.setImageResource(R.drawable.weiling_xiaowawa_hong);
                        }
                    }
                }
            }
        });
        weilingRedPacketInfoTask.loadRedpacketInfos();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Registers both receivers and starts login polling. The view is already created, so the
        // receivers can safely update the widgets.
        super.onViewCreated(view, savedInstanceState);
        // If the view is created again while the fragment still holds a receiver, the old one is
        // unregistered first so that one refresh broadcast does not start two tasks.
        if (refreshReceiver != null)
            context.unregisterReceiver(refreshReceiver);
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The filter below only admits these three actions, so every broadcast reaching
                // here passes this test.
                if (action.equals("com.mos.activity.fragment.personal.REFRESH_USERINFO") || action.equals("com.mos.activity.fragment.personal.PERSONALFIRST_PAGE") || action.equals("root_refresh_all_datas")) {
                    // When the sender leaves the extra out, it defaults to true, which allows a
                    // remote roster fetch.
                    boolean canLoadRemoteUserRoster = intent.getBooleanExtra("canLoadRemoteUserRoster", true);
                    loadUserPhotoTask = new LoadUserPhotoTask(canLoadRemoteUserRoster);
                    // Starts a task directly instead of going through loadUserInfo, so the
                    // isLoading check is skipped here. This one runs on DUAL_THREAD_EXECUTOR.
                    loadUserPhotoTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                }
            }
        };
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.mos.activity.fragment.personal.REFRESH_USERINFO");
        mFilter.addAction("com.mos.activity.fragment.personal.PERSONALFIRST_PAGE");
        mFilter.addAction("root_refresh_all_datas");
        // Registered through getActivity(), which is the same activity stored in context, so the
        // unregister calls through context match it.
        getActivity().registerReceiver(refreshReceiver, mFilter);

        if (noticeNumReceiver != null)
            context.unregisterReceiver(noticeNumReceiver);
        noticeNumReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // num_type picks the target: 3 is a per-module count and 2 is the chat total.
                // Other types fall through without any change.
                if (action.equals("com.mos.action.NOTICE.NUM")) {
                    int type = intent.getIntExtra("num_type", 0);
                    if (type == 3) {
                        int num = intent.getIntExtra("num_num", 0);
                        int moduleId = intent.getIntExtra("num_moduleId", -1);
                        int show = intent.getIntExtra("num_show", 0);
                        // Module 23 goes to the discussion badge; other modules go to the grid
                        // adapter, which receives the module id, the count and the show flag.
                        if (moduleId == 23) {
                            NotificationsManager.setViewBadge(num, subject_num);
                        } else {
                            if (funcAdapter != null) {
                                funcAdapter.showBadgeNum(moduleId, num, show);
                            }
                        }
                    } else if (type == 2) {
                        int num = intent.getIntExtra("num_num", 0);
                        int show = intent.getIntExtra("num_show", 0);
                        // The chat total is capped for display. 7 shows "7", 150 shows "99+", and
                        // 0 or less sets "0" and hides the badge.
                        if (num > 0) {
                            String tipCount = num + "";
                            if (num > 99) {
                                tipCount = "99+";
                            }
                            chat_num.setText(tipCount);
                            chat_num.show();
                        } else {
                            chat_num.setText("0");
                            chat_num.hide();
                        }
                    }
                } else if (action.equals("com.mos.client.SHOW_NOTIFICATION") || action.equals("ACTION_REFRESH_NOTIFICATION")) {
                    NotificationsManager notificationsManager = NotificationsManager.getInstance(getActivity());
                    notificationsManager.execute();
                } else if ("com.mos.client.SHOW_CHAT_NOTIFICATION".equals(action) || "com.mos.client.SHOW_CHAT_refresh".equals(action)) {
                    // Each new chat message adds one to the displayed count. Capped texts ending
                    // in "+" and empty text are skipped, so after "99+" from a type 2 broadcast
                    // the count stops growing.
                    String n = chat_num.getText().toString();

                    // 已封顶的计数（如 "99+"）不再累加
                    if (!Util.isNullOrEmpty(n) && !"999+".equals(n) && !n.endsWith("+")) {
                        // For example, "5" becomes "6" and "999" becomes 1000, which is shown as
                        // "999+". Text "0" left by a hidden badge becomes "1", and the badge is
                        // shown again.
                        int num = Integer.parseInt(n);
                        num++;
                        String tipCount = num + "";
                        if (num > 999) {
                            tipCount = "999+";
                        }
                        chat_num.setText(tipCount);
                        chat_num.show();
                    }

                } else if ("ACTION_REFRESH_REQUEST_STATE".equals(action)) {// 刷新咨询状态
                    // Updates the status of one consultation in place without reloading. The loop
                    // stops at the first item with a matching consultId; if none matches, nothing
                    // changes apart from the redraw.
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
        // Registered with context, the same activity as getActivity(), so the unregister calls in
        // onViewCreated and onDestroy match.
        context.registerReceiver(noticeNumReceiver, mFilter2);

        // Starts the login polling loop in loadUserInfoHandler with an immediate first check.
        loadUserInfoHandler.sendEmptyMessage(100);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the dialog if one is held; onDetach does the same.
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
        // Cancels a running user info task so that its onPostExecute does not write to views of a
        // destroyed fragment.
        if (loadUserPhotoTask != null) {
            loadUserPhotoTask.cancel(true);
            loadUserPhotoTask = null;
        }
        if (loadUserInfoHandler != null) {
            // Removing message 100 ends the polling loop, since the handler only ever reposts that
            // message.
            loadUserInfoHandler.removeMessages(100);
        }

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The catch keeps that from stopping super.onDestroy.
        try {
            if (refreshReceiver != null) {
                context.unregisterReceiver(refreshReceiver);
            }
            if (noticeNumReceiver != null) {
                context.unregisterReceiver(noticeNumReceiver);
            }
            if (receiver != null) {
                context.unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Refreshes the user row in the background and then fills the header on the main thread. Its
     * outcome reaches the views through mUserInfoImpl and isLoading.
     */
    private class LoadUserPhotoTask extends AsyncTask<Void, Void, Void> {
        private boolean canLoadRemoteUserRoster;

        public LoadUserPhotoTask(boolean canLoadRemoteUserRoster) {
            this.canLoadRemoteUserRoster = canLoadRemoteUserRoster;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Clearing isLoading here lets the next loadUserInfo call start a new task.
            isLoading = false;
            // The teacher record is requested on every completion, whether or not a local user row
            // was found.
            loadTearchdetail();
            if (mUserInfoImpl == null) {// 无本地用户信息，使用缓存
                // These preference values are the ones loadTearchdetail saves, so a user with no
                // local row sees the name and duty from the last successful teacher load.
                personal_username_tv.setText(sharedPrefsUtils.getParam("USER_REALNAME", ""));
                personal_duty_tv.setText(sharedPrefsUtils.getParam("USER_DUTY", ""));

                CompanyInfo getCompanyInfo = sharedPrefsUtils.getCompanyInfo(context);
                if (getCompanyInfo != null) {
                    Util.isNullOrEmpty(getCompanyInfo.getSmallname());
                    center_company_logo_iv.setText(getCompanyInfo.getCompanyname());
                }
            }

            else {

                // Skips the company header once the fragment is no longer attached to its
                // activity, since the click handler needs the fragment to start activities.
                if (ZiXunPersonalFragmentFirst.this.isAdded()) {
                    BaseApplication app = BaseApplication.getInstance();
                    GetCompanyInfo cnfo = app.getGetCompanyInfo();
                    if (cnfo == null) {
                        cnfo = (GetCompanyInfo) SerializableUtils.load("company");
                    }
                    // A final copy so the click listener can read the company info after this
                    // method returns.
                    final GetCompanyInfo getCompanyInfo = cnfo;
                    if (getCompanyInfo != null) {
                        Util.isNullOrEmpty(getCompanyInfo.getSmallname());
                        center_company_logo_iv.setText(getCompanyInfo.getCompanyname());
                        center_company_logo_iv.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                String cn = getCompanyInfo.getCompanyname();
                                // A company name containing the marker text opens a fixed address.
                                // Otherwise a non-empty website is opened; with neither, the click
                                // does nothing.
                                if (cn != null && cn.indexOf("示例信息") != -1) {
                                    Uri uri = Uri.parse("http://m.vendor.example");
                                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(i);
                                } else if (!Util.isNullOrEmpty(getCompanyInfo.website)) {
                                    Uri uri = Uri.parse(getCompanyInfo.website);
                                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(i);
                                }

                            }
                        });
                    }
                }

            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            XmppManager xm = XmppManager.getInstance();
            // The remote fetch runs only when the connection is up, authenticated, and the caller
            // allowed it. The fallback path after the login timeout passes false.
            if (xm.isConnected() && xm.isAuthenticated() && canLoadRemoteUserRoster) {
                LoadRosterUtil.loadUserInfo(xm.getConnection().getUserId());
            }
            IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
            // Reads the local user row for iUserId. A null row is handled in onPostExecute.
            mUserInfoImpl = userProvider.getUserById(iUserId);

            return null;
        }
    }

    DefaultCircleCornerDialog trydialog;

    /**
     * Fills the header from the teacher record. Reads rootid the same way as loadkechengList, so
     * without company info nothing is loaded.
     */
    private void loadTearchdetail() {
        BaseApplication app = BaseApplication.getInstance();
        GetCompanyInfo getCompanyInfo = app.getGetCompanyInfo();
        if (getCompanyInfo == null) {
            getCompanyInfo = (GetCompanyInfo) SerializableUtils.load("company");
        }
        if (getCompanyInfo == null) {
            return;
        }
        // Like the course list, the teacher record is scoped to the company's rootid and iUserId.
        int rootid = getCompanyInfo.rootid;
        LoadTearchDetailTask listTask = new LoadTearchDetailTask(context, new LoadTearchDetailTask.OnLoadFinishListener() {

            @Override
            public void onLoadFinish(TearcherBean ziXunBean) {
                if (ziXunBean != null) {

                    final TearcherBean.PageData pageData = ziXunBean.getTeacherInfo();

                    if (pageData != null) {

                        personal_username_tv.setText(pageData.getRealName());
                        personal_duty_tv.setText(pageData.getRoleName());
                        // Sets the first getGrade() children of pingji_ll to the star image. A
                        // grade of 3 changes children 0, 1 and 2; a grade of 0 or less changes
                        // none.
                        if (ziXunBean.getGrade() > 0) {
                            for (int i = 0; i < ziXunBean.getGrade(); i++) {
                                ((ImageView) pingji_ll.getChildAt(i)).setImageResource(R.drawable.xingji_icon);
                            }
                        }
                        danwei_tv.setText("所在单位:" + pageData.getDepartName());
                        // An empty field shows "无", and then the click below does nothing.
                        lingyu_tv.setText("专业领域:" + (Util.isNullOrEmpty(pageData.getField()) ? "无" : pageData.getField()));

                        lingyu_tv.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (!Util.isNullOrEmpty(pageData.getField())) {
                                    // The cast requires the host activity to be a
                                    // BaseFragmentActivity, because the dialog is shown with its
                                    // support fragment manager.
                                    LingyuDialog.getInstance(pageData.getField()).show(((BaseFragmentActivity) context).getSupportFragmentManager(), "LingyuDialog");
                                }

                            }
                        });
                        shipinjieshao_fl.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // An empty video URL only shows a toast; otherwise the stored
                                // relative path is joined to the base HTTP address from
                                // ImageFetcherFectory before it is passed to the player.
                                if (Util.isNullOrEmpty(pageData.getVideoUrl())) {
                                    Toast.makeText(context, "暂无视频", Toast.LENGTH_SHORT).show();
                                } else {

                                    String httpBase = ImageFetcherFectory.getHttpBase(context);
                                    Intent i = new Intent(context, PlayVideoActivity.class);
                                    i.putExtra("VEDIO_PATH", httpBase + pageData.getVideoUrl());
                                    i.putExtra("title", "视频介绍");
                                    startActivity(i);

                                }

                            }
                        });

                        // The full introduction is set first. The width check below may then
                        // replace it with a shortened version.
                        introduction_tv.setText(Util.isNullOrEmpty(pageData.getIntroduction()) ? "无" : pageData.getIntroduction());
                        UserIvSet userIvSet = new UserIvSet(getActivity());
                        userIvSet.setUserAvatarIv(iv_personal_avator, pageData.getSex(), pageData.getAvatar());
                        // Sex 2 and 1 each get their own icon. Any other value keeps whatever
                        // image the view already has.
                        if (pageData.getSex() == 2) {
                            xingbie_iv.setImageResource(R.drawable.nv_zixun_personale);
                        } else if (pageData.getSex() == 1) {
                            xingbie_iv.setImageResource(R.drawable.zxnannv);
                        }

                        // Cached so that onPostExecute can fill the header from preferences when
                        // no local user row exists.
                        sharedPrefsUtils.saveParam("USER_REALNAME", pageData.getRealName());
                        sharedPrefsUtils.saveParam("USER_DUTY", pageData.getRoleName());
                        if (!Util.isNullOrEmpty(pageData.getIntroduction())) {
                            // Shortens the introduction when its measured width exceeds the view's
                            // width. If the view has not been laid out yet, getWidth returns 0, so
                            // any non-empty introduction takes the shortening branch.
                            float textWidth = Util.measureTextWidth(introduction_tv, pageData.getIntroduction());
                            int textViewWidth = introduction_tv.getWidth();
                            if (textWidth > textViewWidth) {
                                // Keeps at most 36 characters plus "...": a 50-character
                                // introduction shows its first 36 characters, and a 20-character
                                // one that is still too wide shows all 20 with "...". "查看" then
                                // opens the full text in TextActivity.
                                String temp = pageData.getIntroduction().substring(0, Math.min(36, pageData.getIntroduction().length()));
                                String ftemp = temp + "...";
                                introduction_tv.setText(ftemp);
                                zhangkai_tv.setVisibility(View.VISIBLE);
                                zhangkai_tv.setText("查看");
                                zhangkai_tv.setOnClickListener(new View.OnClickListener() {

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
                    }
                }
            }
        });
        // Requests the teacher record. The listener above fills the header when it arrives, and a
        // null result leaves the header unchanged.
        listTask.loadTearcher(rootid, iUserId);
    }

    /**
     * Callback type for receiving the page's content view, set through setOnViewShowListener.
     */
    public interface OnViewShowListener {
        public void onViewShow(View contentView);
    }

    /**
     * Stores the listener in onViewShowListener, replacing any earlier one.
     */
    public void setOnViewShowListener(OnViewShowListener onViewShowListener) {
        this.onViewShowListener = onViewShowListener;
    }
}
