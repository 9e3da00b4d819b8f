/*
 * Builds the community home screen: a banner of local images, a grid of function tiles, four
 * shortcut panels and a child fragment that shows the user's info at the top. onCreateView looks
 * up the views first. initView then fills the grid and registers two broadcast receivers that
 * update the tile badges, initEvent attaches the click handlers that open other screens, and
 * initConvenientBanner sets the banner pages. Both receivers are registered on the host activity
 * kept from onAttach and are unregistered in onDestroy. A network-state listener is created with
 * the view, registered in onResume and unregistered in onPause.
 */
package com.cms.activity.community_versign;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.cms.activity.EnshrineActivity;
import com.cms.activity.ForumActivity;
import com.cms.activity.R;
import com.cms.activity.activity_announcement.AnnouncementActivity;
import com.cms.activity.activity_colleaguecircle.ColleagueCircleActivity;
import com.cms.activity.activity_myspace.MySpaceActivity;
import com.cms.activity.community_versign.adapter.MainGridAadapter;
import com.cms.activity.community_versign.adapter.MainGridAadapter.CommunityFuncInfo;
import com.cms.activity.community_versign.fragment.CommunityUserInfoFirst;
import com.cms.activity.corporate_club_versign.CorpChatActivity;
import com.cms.activity.corporate_club_versign.ShowWebViewActivity;
import com.cms.activity.corporate_club_versign.activity.CorpBaoXiuActivity;
import com.cms.activity.corporate_club_versign.activity.CorpNeedActivity;
import com.cms.activity.corporate_club_versign.activity.CorporateServiceActivity;
import com.cms.activity.corporate_club_versign.browserfun.GetCookieForNet;
import com.cms.activity.utils.overworktask.OverWorkTask;
import com.cms.base.BaseApplication;
import com.cms.base.BaseConnectionListener;
import com.cms.base.qrcode.CaptureActivity;
import com.cms.common.SerializableUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.GetCompanyInfo;

import java.util.ArrayList;
import java.util.List;

public class CommunityMainFragment extends Fragment {


    /**
     * The fragment takes no arguments; the user id is read from the XMPP manager in onCreate
     * instead.
     */
    public static CommunityMainFragment newInstance() {
        CommunityMainFragment newFrg = new CommunityMainFragment();
        return newFrg;
    }

    // 广播
    public static final String ACTION_REFRESH_USERINFO = "com.mos.activity.fragment.personal.REFRESH_USERINFO";
    public static final String ACTION_REFRESH_TRY_VERSION = "com.mos.activity.fragment.personal.ACTION_REFRESH_TRY_VERSION";
    public static final String ACTION_PUSH_DATA_REFRESH = "com.mos.activity.fragment.personal.ACTION_PUSH_DATA_REFRESH";
    public static final String ACTION_MAIN_REFRESH_NOTIFICATION = "com.mos.activity.fragment.personal.ACTION_MAINREFRESH_NOTIFICATION";
    public static final String ACTION_REFRESH_MESSAGE_MODULE = "com.mos.activity.fragment.personal.ACTION_REFRESH_MESSAGE_MODULE";
    public static final String ACTION_EXPIRED = "com.mos.activity.fragment.personal.ACTION_EXPIRED";
    public static final String ACTION_MAIN_REFRESH_USERINFO = "com.mos.activity.fragment.personal.ACTION_MAIN_REFRESH_USERINFO";
    public static final String ACTION_REFRESH_PERSONALFIRST_PAGE = "com.mos.activity.fragment.personal.PERSONALFIRST_PAGE";
    /**
     * MODULE_YANTAO and MODULE_SUBJECT share 23, and MODULE_FUWU and MODULE_BOARDROOM share 24, so
     * a tile or badge carrying 24 reaches the one case the grid switch has for that value,
     * MODULE_FUWU.
     */
    public static final int MODULE_YANTAO = 23;
    public static final int MODULE_SUBJECT = 23;
    public static final int MODULE_FUWU  = 24;
    public static final int MODULE_BOARDROOM  = 24;
    public static final int MODULE_XUQIU = 26;

    public static final int MODULE_FORUM = 5;// 论坛
    public static final int MODULE_NEIGHBORPLACE = 6;// 邻居圈
    public static final int MODULE_PERSONAL = 9;// 个人空间
    public static final int MODULE_COLLECT = 10;// 收藏
    public static final int MODULE_ANNOUNCEMENT = 8;// 公告
    public static final int MODULE_SCAN=12;//扫一扫
    public static final int MODULE_MEETING = 25;//会议预定
    /**
     * These ids are used only as grid tile ids; MODULE_ZIXUN is also passed as-is to the web view
     * helper.
     */
    public static final int MODULE_baoxiu = 121;//报修
    public static final int MODULE_ZIXUN = 122;//资讯
    public static final int MODULE_shangcheng = 123;//商城
    public static final int MODULE_xinxigongkai = 124;//信息公开
    /**
     * The list order is the grid order, because the click handler looks a tile up by its grid
     * position, so the adapter must be built from this same list.
     */
    private List<CommunityFuncInfo> mMainFuncList; // 菜单数据

    private BroadcastReceiver noticeNumReceiver;

    /**
     * Read once in onCreate and passed to the child fragment at the top of the screen.
     */
    private int mUserId;
    /**
     * Both receivers are registered and unregistered through this host activity, so it must be the
     * same object for both calls.
     */
    private Context mContext;


    /**
     * Created in onCreateView, which runs before onResume, so the register and unregister calls
     * find it set.
     */
    private BaseConnectionListener baseConnectionListener;

    private GridView gv_personal_myfunc;
    private CommunityUserInfoFirst personalFrg;

    private FrameLayout liaotian_layout;
    private FrameLayout jiaoliu_layout;
    private FrameLayout yishi_layout;
    private FrameLayout huiyi_layout;


    private MainGridAadapter funcAdapter; // 功能适配器

    /**
     * Kept so that a second registration can unregister the previous receiver first, and so that
     * onDestroy can release it.
     */
    private BroadcastReceiver mRefreshReceiver;

    private boolean isLoading = false;
    ConvenientBanner convenientBanner;
    /**
     * Cancelled in onDestroy if it was set.
     */
    private OverWorkTask overWorkTask;

    @Override
    public void onAttach(Activity activity) {
        // Stored before any view work, because initView and the adapter need this context.
        mContext = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before onCreateView, so that the user-info child fragment gets the id when
        // initView builds it.
        mUserId = XmppManager.getInstance().getUserId();
    }

    @Override
    public void onResume() {
        baseConnectionListener.register();
        super.onResume();
    }

    @Override
    public void onPause() {
        baseConnectionListener.unRegister();
        super.onPause();
    }

    /**
     * The null check lets callers ask for a refresh of the network tip before the view, and with
     * it the listener, exists.
     */
    public void upDateNetState() {
        if (baseConnectionListener != null) {
            baseConnectionListener.initNetLayout();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_communitymain, container, false);
        //联系人
        liaotian_layout = (FrameLayout) view.findViewById(R.id.liantan_layout);
        //动态交流
        jiaoliu_layout = (FrameLayout) view.findViewById(R.id.yantao_layout);
        //议事
        yishi_layout = (FrameLayout) view.findViewById(R.id.shangtan_layout);
        //会议
        huiyi_layout = (FrameLayout) view.findViewById(R.id.luntan_layout);

        // The listener is given the network-tip bar from this layout to show or hide.
        baseConnectionListener = new BaseConnectionListener(getActivity(), (RelativeLayout) view.findViewById(R.id.rl_net_tip));

        gv_personal_myfunc = (GridView) view.findViewById(R.id.gv_main_menu);
        // The grid and the four panels must be looked up before initView and initEvent run, since
        // those methods use the fields without null checks.
        initView();
        initEvent();
        initConvenientBanner(view);
        //获取Cookie
        GetCookieForNet item = new GetCookieForNet(mContext);
        // The cookie fetch runs off the main thread on the shared pool, so the view is returned
        // without waiting for it.
        item.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);

        return view;
    }

    private void initConvenientBanner(View view) {
        BaseApplication baseApp = BaseApplication.getInstance();
        GetCompanyInfo mGetCompanyInfo = baseApp.getGetCompanyInfo();
        // Falls back to the company info saved under "company"; if that is also missing, the
        // banner keeps only its three default images.
        if (mGetCompanyInfo == null) {
            mGetCompanyInfo = (GetCompanyInfo) SerializableUtils.load("company");
        }
        convenientBanner = (ConvenientBanner) view.findViewById(R.id.convenientBanner);
        //本地图片
        List<Integer> imgList = new ArrayList<>();
        imgList.add(R.drawable.guangao001);
        imgList.add(R.drawable.guangao002);
        imgList.add(R.drawable.guangao003);
        // Three default images are set first, so the banner has pages even when no company info is
        // found.
        convenientBanner.setPages(
                new CBViewHolderCreator<ImageViewHolder>() {
                    @Override
                    public ImageViewHolder createHolder() {
                        return new ImageViewHolder();
                    }
                }, imgList)
                //设置小圆点指示器
                .setPageIndicator(new int[]{R.drawable.dot_page_normal, R.drawable.dot_page_selected})
                        //设置指示器的方向,左对齐，中央对齐，右对齐
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        if (mGetCompanyInfo != null) {
            String companyname = mGetCompanyInfo.getCompanyname();
            if (!Util.isNullOrEmpty(companyname)) {
                int index = companyname.indexOf("示范商会");
                // When the company name contains the fixed marker text, a fourth image is appended
                // and setPages is called again, which replaces the three-image set with four.
                if (index != -1) {
                    imgList.add(R.drawable.relieqingzhuhainanshangxian);
                    convenientBanner.setPages(
                            new CBViewHolderCreator<ImageViewHolder>() {
                                @Override
                                public ImageViewHolder createHolder() {
                                    return new ImageViewHolder();
                                }
                            }, imgList);
                }
            }
        }
        convenientBanner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }
        });
        // With looping off, the banner stops at its first and last pages.
        convenientBanner.setCanLoop(false);
    }

    private void initView() {
        // 功能数组
        getResources().getStringArray(R.array.community_module_name);
        mMainFuncList = new ArrayList<CommunityFuncInfo>();
        mMainFuncList.add(CommunityFuncInfo.newInstance(MODULE_baoxiu, "报修", R.drawable.icon_gerenzhongxin_baoxiu_shequ));
        mMainFuncList.add(CommunityFuncInfo.newInstance(MODULE_FUWU, "服务", R.drawable.icon_gerenzhongxin_fuwu_shequ));
        mMainFuncList.add(CommunityFuncInfo.newInstance(MODULE_XUQIU, "需要", R.drawable.icon_gerenzhongxin_xuyao_shequ));
        mMainFuncList.add(CommunityFuncInfo.newInstance(MODULE_ZIXUN, "小区资讯", R.drawable.icon_gerenzhongxin_xiaoqu_shequ));
        mMainFuncList.add(CommunityFuncInfo.newInstance(MODULE_FORUM, "论坛", R.drawable.icon_gerenzhongxin_luntan_shequ));
        mMainFuncList.add(CommunityFuncInfo.newInstance(MODULE_NEIGHBORPLACE, "邻居圈", R.drawable.icon_gerenzhongxin_linjuquan_shequ));
        mMainFuncList.add(CommunityFuncInfo.newInstance(MODULE_shangcheng, "商城", R.drawable.icon_gerenzhongxin_shangcheng_shequ));
        mMainFuncList.add(CommunityFuncInfo.newInstance(MODULE_xinxigongkai, "信息公开", R.drawable.icon_gerenzhongxin_xinxigongkai_shequ));

        mMainFuncList.add(CommunityFuncInfo.newInstance(MODULE_PERSONAL, "个人空间", R.drawable.icon_gerenzhongxin_gerenkongjian_shequ));
        mMainFuncList.add(CommunityFuncInfo.newInstance(MODULE_COLLECT, "收藏", R.drawable.icon_gerenzhongxin_shoucang_shequ));
        mMainFuncList.add(CommunityFuncInfo.newInstance(MODULE_ANNOUNCEMENT, "公告", R.drawable.icon_gerenzhongxin_gonggao_shequ));
        mMainFuncList.add(CommunityFuncInfo.newInstance(MODULE_SCAN, "扫一扫", R.drawable.icon_gerenzhongxin_saoyisao_shequ));


        // 广播：修改通知icon的数字
        if (noticeNumReceiver != null) {
            // onCreateView can run again on the same fragment instance, so any earlier receiver is
            // unregistered before it is replaced, to avoid two live registrations.
            mContext.unregisterReceiver(noticeNumReceiver);
        }
        noticeNumReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 获取广播数据
                if (intent.getAction().equals("com.mos.action.NOTICE.NUM")
                        && intent.getIntExtra("num_type", 0) == 3) {
                    int mNum = intent.getIntExtra("num_num", 0);
                    int mModuleId = intent.getIntExtra("num_moduleId",
                            -1);
                    int mPlayType = intent.getIntExtra("num_show", 0);
                    // The check covers a broadcast that arrives before the adapter is assigned a
                    // few lines below.
                    if (funcAdapter != null) {
                        funcAdapter.showBadgeNum(mModuleId, mNum,
                                mPlayType);
                    }
                }
            }
        };
        // 注册
        mContext.registerReceiver(noticeNumReceiver, new IntentFilter(
                "com.mos.action.NOTICE.NUM"));
        registRefreshNotificationBroadCastReceiver();
        funcAdapter = new MainGridAadapter(mContext, mMainFuncList);
        gv_personal_myfunc.setAdapter(funcAdapter);

        // The child manager ties the user-info fragment to this fragment's lifecycle; replace
        // swaps out any fragment already in the container.
        FragmentManager fmanger = this.getChildFragmentManager();
        // 添加数据
        personalFrg = CommunityUserInfoFirst.newInstance(mUserId);
        // 获取事务
        FragmentTransaction ft = fmanger.beginTransaction();
        // 开始更换
        ft.replace(R.id.top_userInfo_fl, personalFrg);

        ft.commit();

    }


    private void initEvent() {
        gv_personal_myfunc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Class<?> gotoClass = null;
                Intent intent = new Intent();
                // Position indexes the list the adapter was built from. For example, position 4
                // gives the MODULE_FORUM tile, id 5, which opens ForumActivity.
                CommunityFuncInfo FuncInfo = mMainFuncList.get(position);

                switch (FuncInfo.funcId) {
                    case MODULE_FORUM: // 论坛
                        gotoClass = ForumActivity.class;
                        break;
                    case MODULE_NEIGHBORPLACE: // 同事圈
                        gotoClass = ColleagueCircleActivity.class;
                        // The neighbour-circle screen is reused here and gets told it is opened in
                        // community mode.
                        intent.putExtra("TYPE", "COMMUNITY");
                        break;
                    case MODULE_baoxiu: // 报修
                        gotoClass = CorpBaoXiuActivity.class;
                        break;
                    case MODULE_FUWU: // 服务
                        gotoClass = CorporateServiceActivity.class;
                        break;
                    case MODULE_XUQIU: // 需要
                        gotoClass = CorpNeedActivity.class;
                        break;
                    case MODULE_SCAN:
                        gotoClass = CaptureActivity.class;
                        break;
                    case MODULE_PERSONAL: // 个人空间
                        // This case starts its screen directly and leaves gotoClass null, so the
                        // shared launch code below does not start a second activity.
                        int userId = XmppManager.getInstance().getUserId();
                        intent = new Intent();
                        intent.setClass(getActivity(), MySpaceActivity.class);
                        intent.putExtra("userid", userId);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                        break;
                    case MODULE_COLLECT: // 收藏
                        gotoClass = EnshrineActivity.class;
                        break;
                    case MODULE_ANNOUNCEMENT: // 公告
                        gotoClass = AnnouncementActivity.class;
                        break;
                    case MODULE_ZIXUN: // 资讯
                        // The news and information-disclosure tiles open through the web view
                        // helper, with module ids 122 and 22 respectively, instead of through
                        // gotoClass.
                        ShowWebViewActivity.getInstance(mContext, MODULE_ZIXUN, 0);
                        break;
                    case MODULE_shangcheng:
                        Toast.makeText(getActivity(),"开发中...",Toast.LENGTH_SHORT).show();
                        break;
                    case MODULE_xinxigongkai: // 信息公开
                        ShowWebViewActivity.getInstance(mContext, 22, 0);
                        break;
                    default:
                        break;

                }
                // Only the cases that set gotoClass reach this point; the intent may already carry
                // extras set in the switch.
                if (gotoClass != null) {
                    intent.setClass(mContext, gotoClass);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                }
            }
        });


// 联系人
liaotian_layout.

setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        // The chat panel starts its screen without the slide transition that the other panels use.
        Intent intent = new Intent(getActivity(), CorpChatActivity.class);
        startActivity(intent);
    }
});
// 动态交流
jiaoliu_layout.

setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        // The discussion panel opens the subject list with module id 23, the same value as
        // MODULE_SUBJECT.
        intent.putExtra("moduleid", 23);
        intent.setClass(getActivity(), SubjectListActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);

    }
});
//议事
yishi_layout.

setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {

        Intent intent = new Intent();
        // The proceedings panel opens its screen with no extras.
        intent.setClass(getActivity(), CmtAssemblyActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);

    }
});
//会议
huiyi_layout.

setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {

        Intent intent = new Intent();
        // The meetings panel opens its list with no extras.
        intent.setClass(getActivity(), MeetingListActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);

    }
});

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

    }


    /**
     * Public, so it can be called more than once; each call unregisters the previous receiver
     * before registering a new one.
     */
    public void registRefreshNotificationBroadCastReceiver() {
        if (mRefreshReceiver != null) {
            mContext.unregisterReceiver(mRefreshReceiver);
        }
        mRefreshReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.mos.client.SHOW_NOTIFICATION".equals(action)
                        || "ACTION_REFRESH_NOTIFICATION".equals(action)) {
                    // Only the prompt action is added to the filter below, so that is the branch
                    // registration actually delivers.
                    if (!isLoading) {
                    }
                } else if (ACTION_MAIN_REFRESH_NOTIFICATION.equals(action)) {
                } else if ("com.mos.client.SHOW_NOTIFICATION_PROMPT"
                        .equals(action)) {
                    if (funcAdapter != null) {
                        // 公告加一
                        int num = funcAdapter.getFuncNum(MODULE_ANNOUNCEMENT);
                        // The announcement badge is raised by one from the adapter's current
                        // count, for example from 2 to 3, and then shown with display type 1.
                        num += 1;
                        funcAdapter.showBadgeNum(MODULE_ANNOUNCEMENT, num, 1);
                    }
                }
            }
        };

        // 新建广播
        IntentFilter mFilter = new IntentFilter();
        // 小红点
        mFilter.addAction("com.mos.client.SHOW_NOTIFICATION_PROMPT");
        mContext.registerReceiver(mRefreshReceiver, mFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the background task if one was set.
        if (overWorkTask != null)
            overWorkTask.cancleTask();
        // unregisterReceiver throws if a receiver is no longer registered, so the catch stops that
        // from failing the destroy.
        try {
            if (noticeNumReceiver != null) {
                mContext.unregisterReceiver(noticeNumReceiver);
            }
            if (mRefreshReceiver != null) {
                mContext.unregisterReceiver(mRefreshReceiver);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holder for banner pages: each page is a full-bleed ImageView whose image is the drawable id
     * at that position in the page list.
     */
    public class ImageViewHolder implements Holder<Integer> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            //可以通过layout文件来创建，也可以用代码创建，不一定是Image，任何控件都可以进行翻页
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, Integer data) {
            imageView.setImageResource(data);
        }
    }
}
