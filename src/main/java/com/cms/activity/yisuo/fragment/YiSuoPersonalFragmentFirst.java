/*
 * Shows the home page for the user id given to newInstance: a header with avatar, name, sign,
 * department and role, the company title and expiry note, and buttons that open the sea screen,
 * notifications, personal info or the user's space. After the view is created, a handler polls
 * until login has finished and the avatar has been laid out. It then starts LoadUserPhotoTask,
 * which reads the user, sectors, departments, roles and display spaces off the main thread and
 * fills the header in onPostExecute. A receiver registered in onViewCreated reruns that task on
 * refresh broadcasts and toggles the notice dot. onDestroy cancels the task, drops pending handler
 * messages and unregisters both receivers.
 */
package com.cms.activity.yisuo.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.MainActivity;
import com.cms.activity.NotificationActivity;
import com.cms.activity.PersonCenterView;
import com.cms.activity.R;
import com.cms.activity.SignChangeActivity;
import com.cms.activity.activity_myspace.MySpaceActivity;
import com.cms.activity.corporate_club_versign.CorpPersonalInfoViewActivity;
import com.cms.activity.corporate_club_versign.ShowWebViewActivity;
import com.cms.activity.corporate_club_versign.tasks.LoadDisplySpaceTask;
import com.cms.activity.sea.SeaDbManager;
import com.cms.activity.sea.SeaMainActivity;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.base.BaseApplication;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IDepartmentProvider;
import com.cms.db.IRoleProvider;
import com.cms.db.IUserProvider;
import com.cms.db.IUserSectorProvider;
import com.cms.db.model.DepartmentInfoImpl;
import com.cms.db.model.RoleInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.UserSectorInfoImpl;
import com.cms.db.provider.AnnouncementProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.CompanyInfo;
import com.cms.xmpp.packet.model.CorporateDisplySpaceInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 * fragment
 */
public class YiSuoPersonalFragmentFirst extends Fragment {

    /**
     * Written by LoadUserPhotoTask.doInBackground and read on the main thread afterwards; it stays
     * null until the first load finishes, or if no user has iUserId. The sign click returns early
     * while it is null, and the sign receiver reads it to update the description.
     */
    private UserInfoImpl mUserInfoImpl;
    /**
     * Set in loadUserInfo and cleared only in onPostExecute, so the handler path cannot start a
     * second load while one is pending; the refresh receiver does not check it.
     */
    private boolean isLoading = false;
    /**
     * Red dot for unread notices, shown or hidden by the refresh receiver according to the unread
     * announcement count or a prompt broadcast.
     */
    TextView noticenum_tv;

    /**
     * Told once, with the avatar view, after the avatar's first layout pass.
     */
    private OnViewShowListener onViewShowListener;
    /**
     * Receives the same roster flag that loadUserInfo passes to its task.
     */
    private MainActivity.OnLayoutFinishListener onLayoutFinishListener;
    /**
     * Stores the id in a plain field; the header click compares it with the logged-in id read in
     * onCreate.
     */
    public static YiSuoPersonalFragmentFirst newInstance(int userId) {
        YiSuoPersonalFragmentFirst f = new YiSuoPersonalFragmentFirst();
        f.iUserId = userId;
        return f;
    }

    private BroadcastReceiver refreshReceiver;
    private LoadUserPhotoTask loadUserPhotoTask;
    private Context context;
    private ImageView iv_personal_avator;
    private TextView tv_personal_sign;
    ImageView notice_info_iv;
    private ImageView notice_iv;


    private TextView logoImage;
    protected ImageLoader imageLoader;
    private TextView user_used_remaintime_tv;
    private TextView personal_username_tv;
    private TextView personal_duty_tv;
    private TextView center_company_logo_iv;
    private TextView position_tv;
    private SharedPreferencesUtils sharedPrefsUtils;
    /**
     * Rebuilt by each LoadUserPhotoTask run; doInBackground leaves it with one entry for the main
     * department and role.
     */
    private List<DialogUtils.Menu> userDepartRoleListMenu;

    private RelativeLayout top_header_rl;
    private ImageView left_arraw;
    private ImageView right_mos_iv;

    /**
     * Id of the logged-in XMPP user, read in onCreate; it decides whether tapping the header opens
     * the personal info screen.
     */
    private int iSelfUserId;
    private int iUserId;

    /**
     * Set by the global layout listener in getHeadLocation; the handler waits for it together with
     * login before loading.
     */
    private boolean isLayoutFinished;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        imageLoader = ImageLoader.getInstance();
        // context is already set here because onAttach runs before onCreate.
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
        View view = inflater.inflate(R.layout.fragment_main_personal_item_first_yisuo, container, false);



        logoImage = view.findViewById(R.id.left_mos_tv);
        left_arraw =  view.findViewById(R.id.left_arraw);

        iv_personal_avator = view.findViewById(R.id.iv_personal_avator);
        tv_personal_sign = view.findViewById(R.id.tv_personal_sign);

        notice_info_iv = view.findViewById(R.id.notice_info_iv);
        noticenum_tv = view.findViewById(R.id.noticenum_tv);
        notice_iv = view.findViewById(R.id.notice_iv);
        personal_username_tv = view.findViewById(R.id.personal_username_tv);
        personal_duty_tv = view.findViewById(R.id.personal_duty_tv);
        center_company_logo_iv = view.findViewById(R.id.center_company_logo_iv);
        position_tv = view.findViewById(R.id.position_tv);

        space_info_iv = view.findViewById(R.id.space_info_iv);

        user_used_remaintime_tv = view.findViewById(R.id.user_used_remaintime_tv);
        // Hidden by default and shown only when the stored company info has a non-empty expiry
        // text.
        user_used_remaintime_tv.setVisibility(View.GONE);

        top_header_rl = view.findViewById(R.id.top_header_rl);

        CompanyInfo cinfo = sharedPrefsUtils.getCompanyInfo(context);
        if(cinfo != null) {
            if(!Util.isNullOrEmpty(cinfo.getExpiredtext())) {
                user_used_remaintime_tv.setVisibility(View.VISIBLE);
                user_used_remaintime_tv.setText(cinfo.getExpiredtext());
            }
        }

        right_mos_iv = view.findViewById(R.id.right_mos_iv);
        right_mos_iv.setVisibility(View.GONE);

        // The three buttons that leave for SeaMainActivity differ only in the tab extra: this one
        // passes defaultseltabcard 0, logoImage passes none, and left_arraw passes 3.
        ImageView shejiao_iv = view.findViewById(R.id.shejiao_iv);
        shejiao_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sea database is opened before the sea screen starts, and this activity is
                // finished so the back stack does not return here.
                SeaDbManager.openSeaDb(getActivity());
                Intent backintent = new Intent();
                backintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                backintent.setClass(getActivity(),SeaMainActivity.class);
                backintent.putExtra("isFromInnerCynelin",true);
                backintent.putExtra("defaultseltabcard",0);
                startActivity(backintent);
                getActivity().overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
                getActivity().finish();
            }
        });



        // 通知图标点击
        notice_info_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // 点击头部，跳转至个人信息页
        view.findViewById(R.id.toplll).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the owner of the shown profile can open the personal info screen; for any
                // other user id the tap does nothing.
                if (iSelfUserId == iUserId) {
                    Intent i = new Intent();
                    i.setClass(getActivity(), CorpPersonalInfoViewActivity.class);
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                }
            }
        });

        //切换通知展示
        notice_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(getActivity(), NotificationActivity.class);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
            }
        });

        tv_personal_sign.setOnClickListener(new  View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (mUserInfoImpl == null) {
                    return;
                }
                // The sign receiver is registered just before SignChangeActivity starts, so it can
                // catch the edited sign that screen broadcasts; it unregisters itself after one
                // update.
                IntentFilter filter = new IntentFilter("broadcast_change_sign");
                getActivity().registerReceiver(receiver, filter);
                Intent intent = new Intent(getActivity(), SignChangeActivity.class);
                intent.putExtra("sign", mUserInfoImpl.getDescription());
                startActivity(intent);
            }
        });

        // 空间图标点击,跳转到我的空间
        space_info_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This local id shadows the iUserId field, so the space opened is always the
                // logged-in user's, not the profile's owner.
                int iUserId = XmppManager.getInstance().getUserId();
                Intent intent = new Intent();
                intent.setClass(getActivity(), MySpaceActivity.class);
                intent.putExtra("userid", iUserId);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
            }
        });

        logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SeaDbManager.openSeaDb(getActivity());
                Intent backintent = new Intent();
                backintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                backintent.setClass(getActivity(), SeaMainActivity.class);
                backintent.putExtra("isFromInnerCynelin", true);
                startActivity(backintent);
                getActivity().overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
                getActivity().finish();
            }
        });
        left_arraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SeaDbManager.openSeaDb(getActivity());
                Intent backintent = new Intent();
                backintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                backintent.setClass(getActivity(), SeaMainActivity.class);
                backintent.putExtra("isFromInnerCynelin", true);
                backintent.putExtra("defaultseltabcard", 3);
                startActivity(backintent);
                getActivity().overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
                getActivity().finish();
            }
        });

        // Must run after iv_personal_avator is bound; the layout callback it installs is what lets
        // the polling handler proceed.
        getHeadLocation();

        return view;
    }

    /**
     * Polls by re-posting message 100 every 200 ms. For example, if login never finishes, count
     * drops from 100 to 0 over 100 retries, about 20 seconds, and the 101st dispatch loads with
     * canLoadRemoteUserRoster false. Because dispatchMessage is overridden, every message reaches
     * this logic whatever its what value; onDestroy removes pending 100 messages.
     */
    private Handler loadUserInfoHandler = new Handler() {
        private int count = 100;

        @Override
        public void dispatchMessage(Message msg) {
            BaseApplication app = BaseApplication.getInstance();
            if (app.isLoginFinished() && isLayoutFinished) {
                loadUserInfo(true);//可以加载好友列表时
            } else {
                if(count <= 0){//超过时间后不加载好友列表
                    loadUserInfo(false);
                } else {
                    loadUserInfoHandler.sendEmptyMessageDelayed(100, 200);
                    count--;
                }
            }
        }
    };

    /**
     * Any earlier task is cancelled before the new one starts, so onPostExecute only fills the
     * header from the latest run.
     */
    private void loadUserInfo(boolean canLoadRemoteUserRoster) {
        //防止多次加载用户数据
        if(!isLoading) {
            isLoading = true;
            if (loadUserPhotoTask != null)
                loadUserPhotoTask.cancel(true);

            loadUserPhotoTask = new LoadUserPhotoTask(
                    canLoadRemoteUserRoster);
            loadUserPhotoTask.executeOnExecutor(ThreadUtils.DUAL_MAIN_EXECUTOR);
            // The listener is told whether the remote roster may be loaded, at the moment the load
            // starts, not when it ends.
            if(onLayoutFinishListener!=null){
                onLayoutFinishListener.onLayoutFinish(canLoadRemoteUserRoster);
            }
        }
    }

    public void setOnLayoutFinishListener(MainActivity.OnLayoutFinishListener onLayoutFinishListener) {
        this.onLayoutFinishListener = onLayoutFinishListener;
    }

    /**
     * 监听头像布局完成
     */
    private void getHeadLocation() {
        // Installs a one-shot global layout listener: it flags the layout as done, removes itself
        // so later layouts do not fire it again, and hands the laid-out avatar view to
        // onViewShowListener.
        ViewTreeObserver vto2 = iv_personal_avator.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                isLayoutFinished = true;
                iv_personal_avator.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if(onViewShowListener!=null){
                    onViewShowListener.onViewShow(iv_personal_avator);
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onViewCreated can run again for the same fragment instance when its view is recreated,
        // while onDestroy runs only once; unregistering the previous receiver first keeps just one
        // registered.
        if (refreshReceiver != null)
            context.unregisterReceiver(refreshReceiver);
        // 注册广播
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The three refresh actions share one path; the dot action recounts unread
                // announcements, and the prompt action only shows the dot.
                if (action.equals("com.mos.activity.fragment.personal.REFRESH_USERINFO") ||
                        action.equals("com.mos.activity.fragment.personal.PERSONALFIRST_PAGE") || action.equals("root_refresh_all_datas")) {
                    boolean canLoadRemoteUserRoster = intent.getBooleanExtra("canLoadRemoteUserRoster", true);
                    // Refresh broadcasts start a new task directly, outside the isLoading guard.
                    // The earlier task is cancelled and the new one runs on the single-thread
                    // DUAL_MAIN_EXECUTOR like loadUserInfo, so two loads never run at once. The
                    // extra defaults to true, so the remote roster is fetched unless the sender
                    // passes false.
                    if (loadUserPhotoTask != null) {
                        loadUserPhotoTask.cancel(true);
                    }
                    loadUserPhotoTask = new LoadUserPhotoTask(canLoadRemoteUserRoster);
                    loadUserPhotoTask.executeOnExecutor(
                            ThreadUtils.DUAL_MAIN_EXECUTOR);
                } else if (action.equals("com.mos.activity.fragment.personal.ACTION_REFRESH_NOTICES_REDDOT")) {
                	//根据未读公告数显示红点
                	AnnouncementProviderImpl announcementProvider = new AnnouncementProviderImpl();
		             // Any count above zero shows the dot and zero or less hides it; the null
		             // checks cover a broadcast that arrives before the view is bound.
		             int announcementUnReadMsg = announcementProvider.getUnReadAnnouncementCount();
		             if (announcementUnReadMsg > 0) {
		            	 if(noticenum_tv==null){
		 	           }else{
		 	              noticenum_tv.setVisibility(View.VISIBLE);
		 	           }
		             } else {
		            	 if(noticenum_tv==null){
		 	           }else{
		 	              noticenum_tv.setVisibility(View.GONE);
		 	           }
		             }
                } else if(action.equals("com.mos.client.SHOW_NOTIFICATION_PROMPT")) {
                    if(noticenum_tv!=null){
                        noticenum_tv.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.mos.activity.fragment.personal.REFRESH_USERINFO");
        mFilter.addAction("com.mos.activity.fragment.personal.PERSONALFIRST_PAGE");
        mFilter.addAction("root_refresh_all_datas");
        mFilter.addAction("com.mos.activity.fragment.personal.ACTION_REFRESH_NOTICES_REDDOT");
        mFilter.addAction("com.mos.client.SHOW_NOTIFICATION_PROMPT");
        // Registered on the activity that onAttach stored as context, which is why onDestroy can
        // unregister it through context.
        getActivity().registerReceiver(refreshReceiver, mFilter);

        // Repeats the expiry-text display from onCreateView and may also show the blocking dialog.
        checkCompanyExpire();
        // Starts the polling handler; the first message is handled right away, and later ones wait
        // 200 ms each.
        loadUserInfoHandler.sendEmptyMessage(100);
    }
    /** 加载用户头像的类 */
    private class LoadUserPhotoTask extends AsyncTask<Void, Void, Void> {

        private boolean canLoadRemoteUserRoster;
        /**
         * Id of the department in the user's main sector, 0 if no sector is marked main;
         * onPostExecute uses it to look up a display space.
         */
        private int mdepartId;

        private String sDepartName;
        private String sRoleName;

        public LoadUserPhotoTask(boolean canLoadRemoteUserRoster) {
            this.canLoadRemoteUserRoster = canLoadRemoteUserRoster;
        }

        /**
         * Replaced in doInBackground with the display spaces from LoadDisplySpaceTask; the click
         * listeners search it by department id.
         */
        public List<CorporateDisplySpaceInfo> spaces = new ArrayList();

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The loading guard is released before any view is touched, so a later handler-driven
            // load is allowed even if this fragment is no longer added.
            isLoading = false;

            PersonCenterView personCenterView = new PersonCenterView(context, mUserInfoImpl);
            //当前用户的个人信息为空
            if (null == mUserInfoImpl) {
                // A missing user fills the fields with PersonCenterView's empty state; that call
                // is not guarded by isAdded.
                personCenterView.setEmptyUserInfo(personal_username_tv,position_tv,
                        personal_duty_tv,
                        center_company_logo_iv);
            } else {
                // The remaining updates use getResources and start activities, so they run only
                // while the fragment is attached.
                if(isAdded()) {
                    //设置用户头像和用户名称
                    personCenterView.setUserInfo(personal_username_tv,
                            iv_personal_avator);

                    //设置用户的签名
                    personCenterView.setSign(tv_personal_sign);

                    //设置登录用户的角色和职务信息
                    personCenterView.setRoleDutyInfo(sDepartName, sRoleName, position_tv
                            , personal_duty_tv);

                    //获取企业名称
                    CompanyInfo getCompanyInfo = sharedPrefsUtils.getCompanyInfo(context);
                    if(getCompanyInfo!=null) {
                        personCenterView.setTitle(center_company_logo_iv, getCompanyInfo.getCompanyname(), top_header_rl);
                        right_mos_iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Uri uri = Uri.parse("http://www.corp-site.example");
                                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(i);
                            }
                        });
                    }

                    // When the main department has a display space, the duty text gets a right
                    // arrow and opens ShowWebViewActivity with module 110 and that space's
                    // enterprise id.
                    if(mdepartId>0) {
                        CorporateDisplySpaceInfo spaceInfo = LoadDisplySpaceTask.getCorporateDisplySpaceInfo(spaces, mdepartId);
                        if(spaceInfo!=null){

                            Drawable drawableRight =getResources().getDrawable(R.drawable.jiantou_icon);
                            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(),drawableRight.getMinimumHeight());
                            personal_duty_tv.setCompoundDrawables(null, null, drawableRight, null);
                            personal_duty_tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent();
                                    i.putExtra("moduleid",110);
                                    i.putExtra("id",spaceInfo.enterpriseid);
                                    i.setClass(getActivity(),ShowWebViewActivity.class);
                                    startActivity(i);
                                }
                            });
                        }
                    }

                    // Any click listener set below replaces the one set for the display space
                    // above, since a view keeps only its last listener.
                    if(userDepartRoleListMenu!=null && userDepartRoleListMenu.size()>1){
                        personal_duty_tv.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if(userDepartRoleListMenu!=null)
                                {
                                    // With several department and role entries, a single-choice
                                    // dialog lets the user pick one; a pick with a positive id
                                    // opens that department's display space, if one exists.
                                    DialogSingleChoice.getInstance("我的部门和职位", userDepartRoleListMenu, new DialogSingleChoice.OnSubmitClickListener() {
                                        @Override
                                        public void onSubmitClick(DialogUtils.Menu obj) {
                                            int departid = obj.id;
                                            if(departid>0) {
                                                CorporateDisplySpaceInfo spaceInfo = LoadDisplySpaceTask.getCorporateDisplySpaceInfo(spaces, departid);
                                                if(spaceInfo!=null){
                                                    Intent i = new Intent();
                                                    i.putExtra("moduleid",110);
                                                    i.putExtra("id",spaceInfo.enterpriseid);
                                                    i.setClass(getActivity(),ShowWebViewActivity.class);
                                                    startActivity(i);
                                                }
                                            }
                                        }
                                    }, false).show(getFragmentManager(), "DialogSingleChoice");
                                }
                            }
                        });
                    }else if(userDepartRoleListMenu.size()==1){
                        DialogUtils.Menu menu = userDepartRoleListMenu.get(0);
                        if(menu.otherid>0) {
                            Drawable drawableRight = getResources().getDrawable(R.drawable.jiantou_icon);
                            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
                            personal_duty_tv.setCompoundDrawables(null, null, drawableRight, null);
                            personal_duty_tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent();
                                    i.putExtra("moduleid", 110);
                                    i.putExtra("id", menu.otherid);
                                    i.setClass(getActivity(), ShowWebViewActivity.class);
                                    startActivity(i);
                                }
                            });
                        }
                    }
                }
            }
        }

		@Override
		protected Void doInBackground(Void... params) {
			XmppManager xmpp = XmppManager.getInstance();
			//网络不可用或用户未登录时不加载用户列表
			if(xmpp.isConnected() && xmpp.isAuthenticated() && canLoadRemoteUserRoster){
				LoadRosterUtil.loadUserInfo(xmpp.getConnection()
						.getUserId());
			}
			spaces = LoadDisplySpaceTask.getDisplySpaceInfos();

			IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
			mUserInfoImpl = userProvider.getUserById(iUserId);

            IUserSectorProvider userSectorProvider =  DBHelper.getInstance().getProvider(IUserSectorProvider.class);
            // Sectors pair a department with a role; the two loops below collect each distinct
            // department id and role id once. For example, sectors (5, 2 main) and (7, 2) give
            // departIds [5, 7] and roleIds [2].
            List<UserSectorInfoImpl> mUserSectorInfoList = userSectorProvider.getSectors(iUserId).getList();
            List<Integer> departIds = new ArrayList();
            List<Integer> roleIds = new ArrayList<>();

            for(UserSectorInfoImpl it:mUserSectorInfoList){
                if(!departIds.contains(it.getDepartId())){
                    departIds.add(it.getDepartId());
                }
                if(!roleIds.contains(it.getRoleId())){
                    roleIds.add(it.getRoleId());
                }
            }

            // The department and role providers take Integer arrays, so the lists are copied
            // element by element.
            Integer[] _departIds = new Integer[departIds.size()];
            for(int i=0;i<departIds.size();i++){
                _departIds[i] = departIds.get(i);
            }
            IDepartmentProvider departProvider = DBHelper.getInstance().getProvider(IDepartmentProvider.class);
            List<DepartmentInfoImpl> mDepartInfoList = departProvider.getDepartments(_departIds).getList();

            Integer[] _roleIds = new Integer[roleIds.size()];
            for(int i=0;i<roleIds.size();i++){
                _roleIds[i] = roleIds.get(i);
            }
            IRoleProvider roleProvider = DBHelper.getInstance().getProvider(IRoleProvider.class);
            List<RoleInfoImpl> mRoleInfoList = roleProvider.getRoles(_roleIds).getList();

            userDepartRoleListMenu = new ArrayList<>();

            int departid =0;
            int enterpriseids =0;
            // Each main sector overwrites the names and ids found so far, so if several sectors
            // are main, the last one wins. Continuing the example, department 5's name, id and
            // enterpriseid plus role 2's name are kept.
            for(UserSectorInfoImpl it:mUserSectorInfoList){
                if(it.isMain()){
                    for(DepartmentInfoImpl dt:mDepartInfoList){
                        if(dt.getDepartId() != it.getDepartId()){continue;}
                        sDepartName = dt.getDepartName();
                        departid = dt.getDepartId();
                        mdepartId= departid;
                        enterpriseids = dt.enterpriseid;
                        break;
                    }
                    for(RoleInfoImpl rl:mRoleInfoList){
                        if(rl.getRoleId()== it.getRoleId()){
                            sRoleName = rl.getRoleName();
                            break;
                        }
                    }
                }
            }

            // The label joins department and role names with a hyphen; if no sector is main, the
            // id and otherid stay 0 and both names stay null.
            DialogUtils.Menu menu = new DialogUtils.Menu(departid,sDepartName +"-"+sRoleName);
            menu.otherid = enterpriseids;

            // The list is freshly created above, so this is its only entry and onPostExecute sees
            // a size of one.
            userDepartRoleListMenu.add(0,menu);

			return null;
		}
	}
    /**
     * One-shot receiver for the edited sign: it stores the new description on the loaded user and
     * shows it after the motto prefix, or the prefix followed by "-" when empty, then unregisters
     * itself.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            mUserInfoImpl.setDescription(intent.getStringExtra("sign"));
            tv_personal_sign.setText(!Util.isNullOrEmpty(mUserInfoImpl.getDescription())?"人生格言："+mUserInfoImpl.getDescription():"人生格言：-");

            getActivity().unregisterReceiver(receiver);
        }

    };



    /**
     * Shows the company's expiry text when present; if the text contains the same marker as the
     * comment below, it also shows a dialog that cannot be dismissed by back or an outside touch,
     * and whose OK button opens SeaMainActivity with the task-clearing flags.
     */
    private void checkCompanyExpire()
    {
        CompanyInfo cinfo = sharedPrefsUtils.getCompanyInfo(context);
        if(cinfo != null)
        {
            if(!Util.isNullOrEmpty(cinfo.getExpiredtext()))
            {
                user_used_remaintime_tv.setVisibility(View.VISIBLE);
                user_used_remaintime_tv.setText(cinfo.getExpiredtext());

                if(cinfo.getExpiredtext().indexOf("禁止使用")!=-1)
                {
                    //禁止使用
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
                    builder.setTitle("提示信息");
                    builder.setMessage(cinfo.getExpiredtext());
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Unlike the header buttons, this path does not call finish on the
                            // activity.
                            SeaDbManager.openSeaDb(getActivity());
                            Intent backintent = new Intent();
                            backintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            backintent.setClass(getActivity(), SeaMainActivity.class);
                            startActivity(backintent);
                            getActivity().overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
                        }
                    });
                    builder.setCancelable(false);
                    android.app.AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling the task stops a late onPostExecute from writing into views of a destroyed
        // fragment.
        if (loadUserPhotoTask != null) {
            loadUserPhotoTask.cancel(true);
            loadUserPhotoTask = null;
        }
        if(loadUserInfoHandler != null){
            loadUserInfoHandler.removeMessages(100);
        }
        // The sign receiver is registered only after a sign tap and unregisters itself after one
        // update, so unregistering it here can throw; the catch keeps that from skipping
        // super.onDestroy.
        try {
            if (refreshReceiver != null) {
                context.unregisterReceiver(refreshReceiver);
            }
            if (receiver != null) {
                context.unregisterReceiver(receiver);
            }
        } catch (Exception e) {
           e.printStackTrace();
        }

        super.onDestroy();
    }
    public void setOnViewShowListener(OnViewShowListener onViewShowListener) {
        this.onViewShowListener = onViewShowListener;
    }
    /**
     * Lets the host learn when the avatar view has been laid out, for example to read its position
     * on screen.
     */
    public interface OnViewShowListener{
        void onViewShow(View view);
    }
    /**
     * Bound in onCreateView; its click opens MySpaceActivity for the logged-in user.
     */
    ImageView space_info_iv;
}
