/*
 * Builds the profile page that one club member sees for another member or for themself, identified
 * by iUserId. Profile text, card status and company text come from three REST calls started in
 * onCreate, and the views are bound in onCreateView. Name, gender icon and department/role come
 * from LoadUserPhotoTask, which can refresh the roster over XMPP and then reads the local
 * database. When the user has an avatar, that task starts LoadOnLineStateTask, which sends an XMPP
 * online query and grays the avatar if the user is offline. The tasks write shared fields such as
 * mUserInfoImpl on a worker thread, and the UI callbacks read them later. A broadcast re-runs the
 * profile load, and the action buttons call REST endpoints or open other screens.
 */
package com.cms.activity.corporate_club_versign.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cms.activity.ChatActivity;
import com.cms.activity.PersonalDetailActivityMore;
import com.cms.activity.R;
import com.cms.activity.activity_myspace.MySpaceActivity;
import com.cms.activity.activity_myspace.MySpaceImageDetailActivity;
import com.cms.activity.community_versign.SubjectListActivity;
import com.cms.activity.corporate_club_versign.CorpShouYeChaKanGengDuoActivity;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.corporate_club_versign.fragment.menus.BaseCorpMenus;
import com.cms.activity.corporate_club_versign.fragment.menus.MenusContant;
import com.cms.activity.corporate_club_versign.fragment.menus.MenusFactory;
import com.cms.activity.jiaoliuhui.JiaoLiuHuiListActivity;
import com.cms.activity.mingpian.DialogCardExChangeConfirm;
import com.cms.activity.mingpian.MyCardDetailActivity;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.activity.zixun.ZiXunActivity;
import com.cms.adapter.FuncAdapter;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.ExpandableGridView;
import com.cms.base.widget.CircularImage2;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.base.widget.pulltorefresh.PullToRefreshMyScrollView;
import com.cms.common.SerializableUtils;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.ToWx;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.IDepartmentProvider;
import com.cms.db.IRoleProvider;
import com.cms.db.IUserProvider;
import com.cms.db.IUserSectorProvider;
import com.cms.db.model.DepartmentInfoImpl;
import com.cms.db.model.RoleInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.UserSectorInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.OnlinePacket;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.cms.xmpp.packet.model.UserOnlineInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class CorpPersonalFragmentTwiceNew20190815 extends Fragment {
    private Context context;

    private CircularImage2 iv_personal_avator;
    private TextView personal_username_tv;
    private LoadOnLineStateTask loadOnLineStateTask;
    private LoadUserPhotoTask loadUserPhotoTask;
    /**
     * iUserId is the member whose profile is shown and iSelfId is the logged-in user from
     * XmppManager. When the two are equal, the page caches the user's real name in preferences.
     */
    private int iUserId, iSelfId;
    private List<FuncAdapter.FuncInfo> mMainFuncList;
    /**
     * Filled in LoadUserPhotoTask.doInBackground. Index 0 always holds the main "department-role"
     * entry with id 0, and the other sectors follow with ids 1, 2, 3 and so on.
     */
    private List<DialogUtils.Menu> userDepartRoleListMenu;
    protected ImageLoader imageLoader;
    boolean isLoading;
    private BroadcastReceiver refreshReceiver;
    LinearLayout yutaliaotian_ll, kongjian_ll;
    private SharedPreferencesUtils sharedPrefsUtils;
    TextView xiaoxi_tv, duties_tv, enterprisename_tv, description_tv;

    private UserInfoImpl mUserInfoImpl;
    ImageView left_arraw;
    RelativeLayout rl_know_him;
    RelativeLayout rl_exchange_mingpian;
    RelativeLayout rl_zanshang_him;
    ImageView xingbie_iv;
    /**
     * Parsed from mUserInfoImpl.ext2 when the profile loads. If the value does not parse, iLevel
     * keeps its previous value, which starts at 0.
     */
    private int iLevel = 0;
    private String pullType = "down";
    ImageView iv_company_banner;
    RelativeLayout biaoqian_rl;
    private GridView gv_personal_myfunc;
    private FuncAdapter funcAdapter;
    private ProgressBar progress_bar_pb;
    private PullToRefreshMyScrollView pullToRefreshScrollView;
    TextView top_chakanggengduo_tv1;
    TextView company_content;

    int page = 1;
    /**
     * Becomes true only when the ishavecard request returns a code above 0. Until that reply
     * arrives it stays false, so the exchange button asks for a card instead of opening the card
     * detail.
     */
    boolean ishavecard = false;
    RelativeLayout top_back_ll;
    TextView top_title_tv;
    ImageView top_left_arraw;
    TextView tv_top_title;

    /**
     * The id is kept in the field and in the arguments Bundle, so a fragment that the framework
     * re-creates with the no-arg constructor reads it back in onCreate.
     */
    public static CorpPersonalFragmentTwiceNew20190815 newInstance(int userId) {
        CorpPersonalFragmentTwiceNew20190815 fragment = new CorpPersonalFragmentTwiceNew20190815();
        fragment.iUserId = userId;
        Bundle args = new Bundle();
        args.putInt("userid", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            // The field value is passed as the default, so a Bundle without "userid" keeps
            // whatever newInstance set.
            iUserId = getArguments().getInt("userid", iUserId);
        }
        imageLoader = ImageLoader.getInstance();
        // context is assigned in onAttach, which the framework calls before onCreate, so it is
        // already set here.
        sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
        iSelfId = XmppManager.getInstance().getUserId();
        // All three requests start here, and their callbacks set text on view fields that are only
        // assigned in onCreateView.
        getCompanyInfo();
        getUserInfo();
        ishavecard();
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onAttach(Activity activity) {
        context = activity;
        super.onAttach(activity);
    }

    /**
     * Sends a GET with no query map, and type chooses how a success reply is reported. A reply
     * with code 0 or below shows nothing. For "askforcard", the integer in data picks the toast:
     * -1 means the other user has no card, -2 means the caller must upload their own card first, 1
     * means the exchange is done, and any other value means it is waiting for the other user to
     * agree.
     */
    private void requestService(String url, String type) {
        NetManager netManager = new NetManager(getActivity());
        netManager.get("", url, new HashMap<String, String>(), new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res1 = new NetManager.JSONResult(response.body());
                int code = res1.getCode();

                if (code > 0) {
                    if (type.equals("askforcard")) {
                        int result = JSONObject.parseObject(response.body()).getInteger("data");
                        String tip = "";
                        if (result == -1) {
                            tip = "对方没有名片";
                        } else if (result == -2) {
                            tip = "您需要先上传自己的名片，才能与他人交换名片！";
                        } else if (result == 1) {
                            tip = "交换成功";
                        } else {
                            tip = "等待对方同意";
                        }
                        Toast.makeText(getActivity(), tip, Toast.LENGTH_SHORT).show();
                    } else if (type.equals("add")) {
                        Toast.makeText(getActivity(), "已标记成功", Toast.LENGTH_SHORT).show();
                    } else if (type.equals("praise")) {
                        Toast.makeText(getActivity(), "赞赏成功", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

    private void ishavecard() {
        NetManager netManager = new NetManager(getActivity());
        // Example: iUserId 42 gives "/api/leader/card/42/ishavecard". Only a positive code
        // matters; any other reply leaves ishavecard unchanged.
        String url = "/api/leader/card/" + iUserId + "/ishavecard";
        HashMap<String, String> map = new HashMap<String, String>();
        netManager.get("", url, map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res1 = new NetManager.JSONResult(response.body());
                int code = res1.getCode();

                if (code > 0) {
                    ishavecard = true;
                }


            }
        });
    }

    /**
     * Each option's position plus one becomes its menu id, which showPublicDialog sends as
     * praiseType. The four options therefore map to ids 1 to 4.
     */
    private String[] priseItem = new String[]{"赞赏带给TA好心情", "喜欢TA的简介", "为TA所在的企业赞赏", "喜欢TA"};

    private void showPublicDialog() {
        List<DialogUtils.Menu> typeData = new ArrayList<>();
        for (int i = 0; i < priseItem.length; i++) {
            // Example: the last option sits at index 3, so it gets id 4 and produces the request
            // "/api/leader/users/praise/42/add?praiseType=4" for user 42.
            DialogUtils.Menu menu = new DialogUtils.Menu(i + 1, priseItem[i]);
            typeData.add(menu);
        }
        // The first option is preselected.
        int checkedItem = 0;
        DialogSingleChoice.getInstance("", typeData, checkedItem, new DialogSingleChoice.OnSubmitClickListener() {
            @Override
            public void onSubmitClick(DialogUtils.Menu obj) {
                int type = obj.id;
                // The chosen menu's id goes straight into the query string, and the "praise" type
                // makes a success reply show the praise toast.
                requestService("/api/leader/users/praise/" + iUserId + "/add?praiseType=" + type, "praise");
            }
        }).show(getFragmentManager(), "DialogSingleChoice");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main_corp_personal_tiwce_new20190815, container, false);
        iv_personal_avator = (CircularImage2) v.findViewById(R.id.iv_personal_avator);
        personal_username_tv = (TextView) v.findViewById(R.id.personal_username_tv);
        left_arraw = (ImageView) v.findViewById(R.id.left_arraw);
        rl_know_him = (RelativeLayout) v.findViewById(R.id.rl_know_him);
        rl_exchange_mingpian = (RelativeLayout) v.findViewById(R.id.rl_exchange_mingpian);
        rl_zanshang_him = (RelativeLayout) v.findViewById(R.id.rl_zanshang_him);
        rl_know_him.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the shown user as known; a success reply shows the "marked" toast.
                requestService("/api/leader/users/know/" + iUserId + "/add", "add");
            }
        });
        rl_exchange_mingpian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When ishavecard is false, which includes the time before its reply arrives, an
                // exchange request is sent. Otherwise the card detail screen opens for this user.
                if (!ishavecard) {
                    requestService("/api/leader/card/" + iUserId + "/askforcard", "askforcard");
                } else {
                    Intent in = new Intent();
                    in.setClass(getActivity(), MyCardDetailActivity.class);
                    in.putExtra("userid", iUserId);
                    startActivity(in);
                }
            }
        });
        rl_zanshang_him.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPublicDialog();
            }
        });
        progress_bar_pb = (ProgressBar) v.findViewById(R.id.progress_bar_pb);
        xingbie_iv = (ImageView) v.findViewById(R.id.xingbie_iv);
        yutaliaotian_ll = (LinearLayout) v.findViewById(R.id.yutaliaotian_ll);
        kongjian_ll = (LinearLayout) v.findViewById(R.id.kongjian_ll);

        xiaoxi_tv = (TextView) v.findViewById(R.id.xiaoxi_tv);
        // Opens the same "view more" screen as the xiaoxi_chakanggengduo_tv1 case in the shared
        // listener.
        xiaoxi_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                final Intent intent = new Intent();
                intent.setClass(context, CorpShouYeChaKanGengDuoActivity.class);
                intent.putExtra("userid", iUserId);
                startActivity(intent);
            }
        });
        // Opens the avatar full screen as a one-item picture list at position 0. Nothing happens
        // until the profile has loaded or when the avatar is empty.
        v.findViewById(R.id.toplll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserInfoImpl != null) {
                    if (!Util.isNullOrEmpty(mUserInfoImpl.getAvatar())) {
                        ArrayList<String> picUrlList = new ArrayList<String>();
                        picUrlList.add(mUserInfoImpl.getAvatar());
                        Intent intent = new Intent(context, MySpaceImageDetailActivity.class);
                        intent.putExtra("pic_position", 0);
                        intent.putExtra("pic_list", picUrlList);
                        context.startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                    }
                }
            }
        });
        left_arraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This back arrow and top_left_arraw both finish the host activity.
                getActivity().finish();
            }
        });
        // Dispatches on the clicked view's id. In this method, only yutaliaotian_ll and
        // kongjian_ll are given this listener.
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                switch (v.getId()) {
                    case R.id.yutaliaotian_ll:
                        Intent intent = new Intent();
                        Bundle extras = new Bundle();
                        // The chat screen gets both ends of the conversation: the receiver is the
                        // shown user and the sender is the logged-in user.
                        extras.putInt("RECEIVER_USERID", iUserId);
                        extras.putInt("USERID", iSelfId);
                        intent.putExtras(extras);
                        intent.setClass(context, ChatActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.kongjian_ll:
                        Intent intent1 = new Intent();
                        intent1.setClass(getActivity(), MySpaceActivity.class);
                        intent1.putExtra("userid", iUserId);
                        if (mUserInfoImpl != null) {
                            intent1.putExtra("username", mUserInfoImpl.getUserName());
                        }
                        startActivity(intent1);
                        break;

                    case R.id.worktask_tv:
                        final Intent intent2 = new Intent();
                        intent2.setClass(context, SubjectListActivity.class);
                        intent2.putExtra("userId", iUserId);
                        intent2.putExtra("MOS_PARAMS_USER_NAME", mUserInfoImpl.getUserName());
                        intent2.putExtra("moduleid", 23);
                        startActivity(intent2);
                        break;
                    case R.id.request_tv:
                        final Intent intent4 = new Intent();
                        intent4.setClass(context, SubjectListActivity.class);
                        intent4.putExtra("userId", iUserId);
                        intent4.putExtra("MOS_PARAMS_USER_NAME", mUserInfoImpl.getUserName());
                        intent4.putExtra("moduleid", 29);
                        startActivity(intent4);
                        break;
                    case R.id.seekhelp_tv:

                        final Intent intent8 = new Intent();
                        intent8.setClass(context, ZiXunActivity.class);

                        intent8.setClass(getActivity(), ZiXunActivity.class);
                        intent8.putExtra("status", 0);
                        intent8.putExtra("fast", 2);
                        intent8.putExtra("userId", iUserId);
                        if (mUserInfoImpl != null) {
                            // The title is the user's name followed by a fixed suffix, and it is
                            // only added once the profile has loaded.
                            intent8.putExtra("title", mUserInfoImpl.getUserName() + "咨询我的");
                        }
                        startActivity(intent8);
                        break;
                    case R.id.worklog_tv:
                        final Intent intent6 = new Intent();
                        intent6.putExtra("userId", iUserId);
                        intent6.putExtra("MOS_PARAMS_USER_NAME", mUserInfoImpl.getUserName());
                        intent6.setClass(context, JiaoLiuHuiListActivity.class);
                        startActivity(intent6);
                        break;
                    case R.id.kongjian_chakanggengduo_tv://我的空间 查看更多
                        Intent intent7 = new Intent();
                        intent7.setClass(getActivity(), MySpaceActivity.class);
                        intent7.putExtra("userid", iUserId);
                        if (mUserInfoImpl != null) {
                            intent7.putExtra("username", mUserInfoImpl.getUserName());
                            // Example: for a user named "Li", the title is "Li" followed by the
                            // fixed "personal updates" suffix.
                            intent7.putExtra("title", mUserInfoImpl.getUserName() + "的个人动态");
                        }
                        startActivity(intent7);
                        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                        break;
                    case R.id.xiaoxi_chakanggengduo_tv1://查看更多 消息
                        final Intent intent0 = new Intent();
                        intent0.setClass(context, CorpShouYeChaKanGengDuoActivity.class);
                        intent0.putExtra("userid", iUserId);
                        startActivity(intent0);
                        break;
                    case R.id.tademingpian_ll://确认交换名片 点击他的名片图标
                        DialogCardExChangeConfirm demo = DialogCardExChangeConfirm.getInstance(iUserId);
                        // The cast requires the host activity to be a BaseFragmentActivity.
                        demo.show(((BaseFragmentActivity) context).getSupportFragmentManager(), "mingpiantag");
                        break;


                }
            }
        };
        yutaliaotian_ll.setOnClickListener(onClickListener);
        kongjian_ll.setOnClickListener(onClickListener);

        BaseApplication baseApplication = BaseApplication.getInstance();
        // The company info comes from the application object, or from the serialized "company"
        // cache when the application has none.
        GetCompanyInfo tap = baseApplication.getGetCompanyInfo();
        if (tap == null) {
            tap = (GetCompanyInfo) SerializableUtils.load("company");
        }
        MenusFactory itemFactory = MenusFactory.getInstance();
        // The grid shows the COMMON menu set's getMenuOther list, built from that company info.
        BaseCorpMenus baseCorpMenus = itemFactory.getCorpMenus(MenusContant.MenuType.COMMON, tap);
        funcAdapter = new FuncAdapter(context, baseCorpMenus.getMenuOther());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The grid is built in code with three columns and 1dp gaps, then added to the myfunc_fl
        // container.
        gv_personal_myfunc = new GridView(context);
        gv_personal_myfunc.setLayoutParams(lp);
        gv_personal_myfunc.setNumColumns(3);
        gv_personal_myfunc.setHorizontalSpacing(Util.dp2Pixel(context, 1));
        gv_personal_myfunc.setVerticalSpacing(Util.dp2Pixel(context, 1));
        gv_personal_myfunc.setAdapter(funcAdapter);
        ExpandableGridView.setGridViewHeightBasedOnChildren(gv_personal_myfunc);
        FrameLayout frameLayout = (FrameLayout) v.findViewById(R.id.myfunc_fl);
        frameLayout.addView(gv_personal_myfunc);
        // tap can be reassigned above, so the listener captures this final copy instead.
        final GetCompanyInfo finalTap = tap;
        gv_personal_myfunc.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long id) {
                // Position 0 opens the subject list for module 23. Position 1 opens a mini-program
                // path, but only once the profile has loaded. Position 2 opens the topic list. Any
                // other position, or position 1 before the profile loads, does nothing.
                if (position == 0) {
                    final Intent intent10 = new Intent();
                    intent10.setClass(context, SubjectListActivity.class);
                    intent10.putExtra("userId", iUserId);
                    if (mUserInfoImpl != null) {
                        intent10.putExtra("MOS_PARAMS_USER_NAME", mUserInfoImpl.getUserName());
                    }

                    intent10.putExtra("moduleid", 23);
                    startActivity(intent10);
                } else if (position == 1 && mUserInfoImpl != null) {
                    // Example: rootid 5, user 42, name "Li" and sex 1 give
                    // "/pages/club/clubmeeting/newList?rootid=5&userid=42&realname=Li&sex=1".
                    String params = "/pages/club/clubmeeting/newList?" +
                            "rootid=" + finalTap.rootid +
                            "&userid=" + iUserId +
                            "&realname=" + mUserInfoImpl.getUserName() +
                            "&sex=" + mUserInfoImpl.getSex();
                    ToWx.getInstance(getActivity()).go(params);
                } else if (position == 2) {
                    String params = "/pages/club/topic/list";
                    ToWx.getInstance(getActivity()).go(params);
                }

            }


        });
        pullToRefreshScrollView = ((PullToRefreshMyScrollView) v.findViewById(R.id.pullToRefreshScrollView));
        biaoqian_rl = (RelativeLayout) v.findViewById(R.id.biaoqian_rl);


        top_chakanggengduo_tv1 = (TextView) v.findViewById(R.id.top_chakanggengduo_tv1);

        top_back_ll = (RelativeLayout) v.findViewById(R.id.top_back_ll);
        top_title_tv = (TextView) v.findViewById(R.id.top_title_tv);
        tv_top_title = (TextView) v.findViewById(R.id.tv_top_title);
        top_left_arraw = (ImageView) v.findViewById(R.id.top_left_arraw);
        top_left_arraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        company_content = (TextView) v.findViewById(R.id.company_content);
        iv_company_banner = (ImageView) v.findViewById(R.id.iv_company_banner);
        enterprisename_tv = (TextView) v.findViewById(R.id.enterprisename_tv);
        duties_tv = (TextView) v.findViewById(R.id.duty_tv);
        description_tv = (TextView) v.findViewById(R.id.description_tv);

        int sbarHeight = Util.getStatusBarHeight(context);
        int i1 = sbarHeight + Util.dp2Pixel(context, 45);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On the REFRESH_USERINFO broadcast, a new LoadUserPhotoTask reloads the profile and may
        // refresh the roster from the server again.
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent intent) {
                if (intent.getAction().equals("com.mos.activity.fragment.personal.REFRESH_USERINFO")) {
                    loadUserPhotoTask = new LoadUserPhotoTask(true);
                    loadUserPhotoTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                }
            }
        };
        // The receiver is registered on the activity, so onDestroyView must unregister it to avoid
        // leaking it past this view.
        getActivity().registerReceiver(refreshReceiver, new IntentFilter("com.mos.activity.fragment.personal.REFRESH_USERINFO"));
        loadUserPhotoTask = new LoadUserPhotoTask(true);
        // This is the first profile load, and it runs on the dual-thread executor.
        loadUserPhotoTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
    }

    @Override
    public void onDestroyView() {
        if (refreshReceiver != null) {
            getActivity().unregisterReceiver(refreshReceiver);
            // Setting the field to null means a later onDestroyView will not unregister the
            // receiver a second time.
            refreshReceiver = null;
        }
        super.onDestroyView();
    }


    @Override
    public void onDestroy() {
        if (loadUserPhotoTask != null) {
            // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so neither task
            // touches the views after this point.
            loadUserPhotoTask.cancel(true);
            loadUserPhotoTask = null;
        }
        if (loadOnLineStateTask != null) {
            loadOnLineStateTask.cancel(true);
        }
        super.onDestroy();
    }


    /**
     * Finds out whether the shown user is online. The Boolean result decides whether the avatar is
     * drawn in color (online) or gray (offline).
     */
    private class LoadOnLineStateTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPostExecute(Boolean result) {
            Drawable defaultAvatar = null;
            // The default drawable is chosen by sex code: 2 gets the female image, 1 gets the male
            // image, and any other value gets the neutral image.
            if (mUserInfoImpl.getSex() == 2) {//女
                defaultAvatar = getResources().getDrawable(R.drawable.sex_woman_default);
            } else if (mUserInfoImpl.getSex() == 1) {
                defaultAvatar = getResources().getDrawable(R.drawable.sex_man_default);
            } else {
                defaultAvatar = getResources().getDrawable(R.drawable.sex_null);
            }
            // When there is an avatar, the grayed default is used for an empty URI and for a
            // failed load. The loaded image itself is only replaced by a gray copy when the user
            // is offline. When there is no avatar, the default image is shown, grayed if the user
            // is offline.
            if (!Util.isNullOrEmpty(mUserInfoImpl.getAvatar())) {
                defaultAvatar
                        = Util.convertoGrayImage(defaultAvatar);
                DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(defaultAvatar)
                        .showImageOnFail(defaultAvatar)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .build();

                // The thumbnail URL is HTTP_BASE, then the avatar key, then ".130.png". Example:
                // the key "abc" gives HTTP_BASE + "abc.130.png".
                imageLoader.displayImage(ImageFetcherFectory.HTTP_BASE + mUserInfoImpl.getAvatar() + ".130.png",
                        iv_personal_avator, options, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String arg0, View arg1) {
                            }

                            @Override
                            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                            }

                            @Override
                            public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                                // Online users keep the colored bitmap the loader has already set.
                                // Only offline users get a gray copy drawn over it.
                                if (!result && arg2 != null) {
                                    Drawable defaultAvatar = new BitmapDrawable(arg2);
                                    defaultAvatar = Util.convertoGrayImage(defaultAvatar);
                                    iv_personal_avator.setImageDrawable(defaultAvatar);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String arg0, View arg1) {
                            }
                        });
            } else {

                if (!result) {
                    defaultAvatar
                            = Util.convertoGrayImage(defaultAvatar);
                    iv_personal_avator.setImageDrawable(defaultAvatar);
                } else {
                    iv_personal_avator.setImageDrawable(defaultAvatar);
                }
            }
            super.onPostExecute(result);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            XmppManager xm = XmppManager.getInstance();
            // xmppPreExecute runs before getConnection so that the connection is prepared for the
            // query.
            xm.xmppPreExecute(new XmppManager.XmppParams());
            return loadOnlineFromRemote(xm.getConnection());
        }

        /**
         * Returns true only if the online list sent back includes iUserId. A timeout reply (null),
         * an exception or a missing id all return false. Example: items for users 3 and 7 with
         * iUserId 7 return true.
         */
        private boolean loadOnlineFromRemote(XMPPConnection connection) {
            IQ packet = new OnlinePacket();
            // The collector is created before the packet is sent, so a fast reply with the same
            // packet id is not missed.
            PacketCollector pc = connection
                    .createPacketCollector(new PacketIDFilter(packet.getPacketID()));
            try {
                connection.sendPacket(packet);
                // Waits at most the Smack reply timeout.
                packet = (IQ) pc.nextResult(SmackConfiguration.getPacketReplyTimeout());
                if (packet != null) {
                    for (UserOnlineInfo item : ((OnlinePacket) packet).getItems()) {
                        if (item.getUserId() == iUserId) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (pc != null) {
                    // Cancelling the collector in finally removes it from the connection on every
                    // path.
                    pc.cancel();
                }
            }
            return false;
        }
    }


    /**
     * doInBackground reads the user, their sectors, departments and roles into fields.
     * onPostExecute then shows them, and it starts the online check when the user has an avatar.
     */
    private class LoadUserPhotoTask extends AsyncTask<Void, Void, Void> {
        private String sDepartName;
        private String sRoleName;
        /**
         * Decides whether doInBackground first refreshes this user from the server. Every caller
         * in this class passes true.
         */
        private boolean canLoadRemoteUserRoster;

        public LoadUserPhotoTask(boolean canLoadRemoteUserRoster) {
            this.canLoadRemoteUserRoster = canLoadRemoteUserRoster;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A user missing from the local database gets the cached USER_REALNAME only when it is
            // the logged-in user's own page; any other user gets no name.
            if (mUserInfoImpl == null) {
                // Example: on the user's own page, 42 == 42, so the cached name is shown; for
                // another user's page the name is blank.
                personal_username_tv.setText(iUserId == iSelfId ? sharedPrefsUtils.getParam("USER_REALNAME", "") : "");
            } else if (isAdded()) {
                Drawable defaultAvatar = null;
                if (mUserInfoImpl.getSex() == 2) {
                    defaultAvatar = getResources().getDrawable(R.drawable.sex_woman_default);
                } else if (mUserInfoImpl.getSex() == 1) {
                    defaultAvatar = getResources().getDrawable(R.drawable.sex_man_default);
                } else {
                    defaultAvatar = getResources().getDrawable(R.drawable.sex_null);
                }
                iv_personal_avator.setImageDrawable(defaultAvatar);
                // The female icon is the default, and only sex code 1 switches it to the male
                // icon.
                Drawable sexd = getResources().getDrawable(R.drawable.nv_zixun_personale);
                if (mUserInfoImpl.getSex() == 1) {
                    sexd = getResources().getDrawable(R.drawable.zxnannv);
                }
                xingbie_iv.setImageDrawable(sexd);
                personal_username_tv.setText(mUserInfoImpl.getUserName());
                // A null name is stored as "". Only the logged-in user's own name is cached.
                if (iUserId == iSelfId) {
                    sharedPrefsUtils.saveParam("USER_REALNAME", mUserInfoImpl.getUserName() == null ? "" : mUserInfoImpl.getUserName());
                }
                // Example: department "Sales" with role "Manager" gives "Sales-Manager". A role
                // with no department gives "".
                String duty = "";
                if (!Util.isNullOrEmpty(sDepartName)) {
                    duty = sDepartName;
                    if (!Util.isNullOrEmpty(sRoleName)) {
                        duty += "-" + sRoleName;
                    }
                }

                try {
                    iLevel = Integer.parseInt(mUserInfoImpl.ext2);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                // Cancelling the older online task first means only the newest one sets the avatar
                // after repeated refreshes.
                if (mUserInfoImpl.getAvatar() != null) {
                    if (loadOnLineStateTask != null) {
                        loadOnLineStateTask.cancel(true);
                    }
                    loadOnLineStateTask = new LoadOnLineStateTask();
                    loadOnLineStateTask
                            .executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                }
                personal_username_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, PersonalDetailActivityMore.class);
                        i.putExtra("bottombtntype", 1);// 显示底部按钮
                        i.putExtra("MOS_PERSONAL_DETAIL_USER_ID", iUserId);
                        startActivity(i);
                    }
                });
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            // The roster is only reloaded from the server while XMPP is connected and
            // authenticated. Otherwise only local data is read.
            if (xm.isConnected() && xm.isAuthenticated()) {
                if (canLoadRemoteUserRoster) {
                    LoadRosterUtil.loadUserInfo(iUserId);
                }
            }
            IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
            // This field is written on the worker thread. The UI-thread readers in onPostExecute
            // run after doInBackground finishes, but click handlers can see it as null before
            // then.
            mUserInfoImpl = userProvider.getUserById(iUserId);
            IUserSectorProvider userSectorProvider = DBHelper.getInstance().getProvider(IUserSectorProvider.class);
            List<UserSectorInfoImpl> mUserSectorInfoList = userSectorProvider.getSectors(iUserId).getList();
            List<Integer> departIds = new ArrayList<Integer>();
            List<Integer> roleIds = new ArrayList<Integer>();
            // Each department and role id is kept once, in first-seen order, before the batched
            // lookups.
            for (UserSectorInfoImpl it : mUserSectorInfoList) {
                if (!departIds.contains(it.getDepartId())) {
                    departIds.add(it.getDepartId());
                }
                if (!roleIds.contains(it.getRoleId())) {
                    roleIds.add(it.getRoleId());
                }
            }
            // The providers take Integer arrays, so the lists are copied into arrays here.
            Integer[] _departIds = new Integer[departIds.size()];
            for (int i = 0; i < departIds.size(); i++) {
                _departIds[i] = departIds.get(i);
            }
            IDepartmentProvider departProvider = DBHelper.getInstance().getProvider(IDepartmentProvider.class);
            List<DepartmentInfoImpl> mDepartInfoList = departProvider.getDepartments(_departIds).getList();
            Integer[] _roleIds = new Integer[roleIds.size()];
            for (int i = 0; i < roleIds.size(); i++) {
                _roleIds[i] = roleIds.get(i);
            }
            IRoleProvider roleProvider = DBHelper.getInstance().getProvider(IRoleProvider.class);
            List<RoleInfoImpl> mRoleInfoList = roleProvider.getRoles(_roleIds).getList();

            userDepartRoleListMenu = new ArrayList<DialogUtils.Menu>();
            for (UserSectorInfoImpl it : mUserSectorInfoList) {
                // A main sector sets sDepartName and sRoleName from the first matching department
                // and role. If several sectors are marked main, a later one overwrites any name it
                // matches.
                if (it.isMain()) {
                    for (DepartmentInfoImpl dt : mDepartInfoList) {
                        if (dt.getDepartId() == it.getDepartId()) {
                            sDepartName = dt.getDepartName();
                            break;
                        }
                    }
                    for (RoleInfoImpl rl : mRoleInfoList) {
                        if (rl.getRoleId() == it.getRoleId()) {
                            sRoleName = rl.getRoleName();
                            break;
                        }
                    }
                } else {
                    // A non-main sector becomes "Department-Role". Without a matching department
                    // it starts with "-", and without a matching role the "-" part is left out.
                    StringBuilder s = new StringBuilder();
                    for (DepartmentInfoImpl dt : mDepartInfoList) {
                        if (dt.getDepartId() == it.getDepartId()) {
                            s.append(dt.getDepartName());
                        }
                    }
                    for (RoleInfoImpl rl : mRoleInfoList) {
                        if (rl.getRoleId() == it.getRoleId()) {
                            s.append("-").append(rl.getRoleName());
                        }
                    }
                    // The id is the list size plus one, so these entries are numbered 1, 2, 3 and
                    // so on before the main entry goes in front.
                    userDepartRoleListMenu.add(new DialogUtils.Menu(userDepartRoleListMenu.size() + 1, s.toString()));
                }
            }
            // Null names become "", so a user with no main sector gets the entry "-" with id 0.
            userDepartRoleListMenu.add(0, new DialogUtils.Menu(0, (sDepartName == null ? "" : sDepartName) + "-" + (sRoleName == null ? "" : sRoleName)));

            return null;
        }
    }

    /**
     * A code above 0 reads the company object and sets company_content to the fixed "no
     * introduction yet" text.
     */
    private void getCompanyInfo() {
        NetManager netManager = new NetManager(getActivity());
        String url = "/api/weixin/getcompanyuserinfo";
        HashMap<String, String> map = new HashMap<String, String>();
        netManager.get("", url, map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res1 = new NetManager.JSONResult(response.body());
                int code = res1.getCode();
                if (code > 0) {
                    JSONObject company = res1.getJSONObject("company");
                    String description = company.getString("description");
                    String banner = company.getString("banner");
                    company_content.setText("企业暂没有填写简介");
                }
            }
        });
    }

    /**
     * Fills work unit, social duty and motto. A null or empty value shows "无" ("none") after its
     * label, because TextUtils.isEmpty treats null as empty.
     */
    private void getUserInfo() {
        NetManager netManager = new NetManager(getActivity());
        String url = "/api/leader/users/get/" + iUserId;
        HashMap<String, String> map = new HashMap<String, String>();
        netManager.get("", url, map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res1 = new NetManager.JSONResult(response.body());
                int code = res1.getCode();
                if (code > 0) {
                    JSONObject user = res1.getJSONObject("data");
                    String description = user.getString("description");
                    String enterprisename = user.getString("enterprisename");
                    String duties = user.getString("duties");
                    // Example: a null enterprisename gives "工作单位: 无", while "Acme" gives "工作单位:
                    // Acme".
                    enterprisename_tv.setText("工作单位: " + (TextUtils.isEmpty(enterprisename) ? "无" : enterprisename));
                    duties_tv.setText("社会职务: " + (TextUtils.isEmpty(duties) ? "无" : duties));
                    description_tv.setText("个人格言: " + (TextUtils.isEmpty(description) ? "无" : description));
                }
            }
        });
    }
}
