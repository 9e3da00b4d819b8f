/*
 * Shows another user's profile page, with name, signature, department and role, avatar, online
 * state and a follow toggle. User, sector, department and role rows are read from the local
 * database on a background task, optionally after a roster refresh over XMPP. A second task then
 * asks the XMPP server who is online and greys the avatar when this user is not listed. Follow
 * status is read and changed through HTTP calls made with NetManager. Data passes between the
 * background and UI threads through mUserInfoImpl and userDepartRoleListMenu, and guanzhu_iv's tag
 * holds the current follow state.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.ShowPersonSignActivity;
import com.cms.activity.activity_myspace.MySpaceActivity;
import com.cms.activity.activity_myspace.MySpaceImageDetailActivity;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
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
import com.cms.xmpp.packet.model.UserOnlineInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;

/**
 * A fragment for one user's profile; the user is chosen by iUserId, which newInstance sets.
 */
@Deprecated
public class PersonalFragmentTwice extends Fragment {
    /**
     * Written by LoadUserPhotoTask on a background thread and read on the UI thread. It stays null
     * until that task finishes, or when the database has no row for iUserId.
     */
    private  UserInfoImpl mUserInfoImpl;
    private ImageView edit_person_info_iv;
    private TextView personal_username_tv;
    private TextView personal_duty_tv,user_used_remaintime_tv;
    private ImageView iv_personal_avator;
    private TextView tv_personal_sign;

    /**
     * Set in onAttach, which runs before onCreate, so the preferences lookup in onCreate gets the
     * activity. NetManager, the progress dialog and the toasts also use it.
     */
    private Context context;
    private BroadcastReceiver refreshReceiver;
    private LoadUserPhotoTask loadUserPhotoTask;
    private LoadOnLineStateTask loadOnLineStateTask;
    private ProgressDialog dialog;
    /**
     * Assigns iUserId straight to the field rather than through a Bundle; no other method here
     * writes it.
     */
    public static PersonalFragmentTwice newInstance(int userId){
        PersonalFragmentTwice contactFragment=new PersonalFragmentTwice();
        contactFragment.iUserId=userId;
        return contactFragment;
    }
    /**
     * Id of the profile shown. It is sent as the "userid" extra, the toUserId and uids request
     * parameters, the database lookup key and the id matched in the online list.
     */
    int iUserId;

    protected ImageLoader imageLoader;//图片加载类
    private SharedPreferencesUtils sharedPrefsUtils;

    private PersonalFragmentFirst.OnViewShowListener onViewShowListener;
    /**
     * Built by LoadUserPhotoTask. Entry 0 is always the main sector as "department-role", and the
     * entries after it are the other sectors. The duty arrow and the chooser appear only when it
     * holds more than one entry.
     */
    private List<DialogUtils.Menu> userDepartRoleListMenu;
    public void onCreate(Bundle savedInstanceState) {
        //首先获取ImageLoader的实例
        imageLoader=ImageLoader.getInstance();
        sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onAttach(Activity activity) {
        // Stored before super.onAttach so it is ready for onCreate.
        this.context=activity;

        super.onAttach(activity);
    }
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_main_personal_item_twice2, container, false);
        iv_personal_avator=(ImageView) view.findViewById(R.id.iv_personal_avator);
        tv_personal_sign=(TextView) view.findViewById(R.id.tv_personal_sign);
        edit_person_info_iv = (ImageView) view.findViewById(R.id.edit_person_info_iv);
        personal_username_tv = (TextView) view.findViewById(R.id.personal_username_tv);
        personal_duty_tv = (TextView) view.findViewById(R.id.personal_duty_tv);
        user_used_remaintime_tv = (TextView) view.findViewById(R.id.user_used_remaintime_tv);
        // The remaining-time line is always hidden in this layout.
        user_used_remaintime_tv.setVisibility(View.GONE);
        guanzhu_iv   =(ImageView)view.findViewById(R.id.guanzhu_iv);
        guanzhu_tv = (TextView) view.findViewById(R.id.guanzhu_tv);
        // Starts at 0, so a tap before loadGuanzhu's reply arrives sends an add request.
        guanzhu_iv.setTag(0);
        edit_person_info_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), MySpaceActivity.class);
                intent.putExtra("userid", iUserId);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
            }
        });
        tv_personal_sign.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShowPersonSignActivity.class);
                intent.putExtra("person_sign", tv_personal_sign.getText().toString());
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
            }
        });
        // Opens the image viewer on a one-item list holding the avatar; taps do nothing until
        // mUserInfoImpl is loaded with a non-null avatar.
        view.findViewById(R.id.toplll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserInfoImpl != null && mUserInfoImpl.getAvatar() != null) {
                    ArrayList<String> picUrlList = new ArrayList<>();
                    // Appends the same ".130.png" suffix that LoadOnLineStateTask uses, but
                    // without the ImageFetcherFectory.HTTP_BASE prefix.
                    picUrlList.add(mUserInfoImpl.getAvatar() + ".130.png");
                    Intent intent = new Intent(context,
                            MySpaceImageDetailActivity.class);
                    intent.putExtra("pic_position", 0);
                    intent.putExtra("pic_list", picUrlList);
                    context.startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                }
            }
        });
        guanzhu_iv.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
              // The tag holds the follow state: 0 means not followed and sends an add request (1),
              // and any other value sends a delete request (2). The status query stores only 0 or 1.
              int tt=(Integer) guanzhu_iv.getTag();
                guanzhu((tt==0)?1:2);
            }
        });
        return view;
    }
    NetManager netManager;
    ImageView guanzhu_iv;
    TextView guanzhu_tv;

    /**
     * url is the status query used by loadGuanzhu; guanzhu sends to aaurl for an add and to delurl
     * for a delete.
     */
    String url = "/Api/Users/IsFollowUserJson";
    String aaurl = "/personal/AddFollowUserJson";
    String delurl = "/personal/DeleteFollowUserJson";

    private String TAG="IsFollowUserJson";
    private String adTAG="AddFollowUserJsonIsFollowUserJson";
    /**
     * Sends a GET with toUserId and turns the reply code into the tag, the label and the icon;
     * onViewCreated calls it once per view.
     */
    private void loadGuanzhu() {
        HashMap<String, String> params = new HashMap<>();
        params.put("toUserId", iUserId + "");
        // Each request makes a new NetManager and overwrites the field.
        netManager = new NetManager(context);
        netManager.get(TAG, url,params , new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Status is read from getCode here, while guanzhu judges its replies by getResult.
                NetManager.JSONResult res=new NetManager.JSONResult(response.body());
                int code=res.getCode();
                // Only code 1 counts as followed; any other code is stored as 0 (not followed).
                guanzhu_iv.setTag(code == 1 ? 1 : 0);
                guanzhu_tv.setText(code == 1 ? R.string.personal_twice_unfollow : R.string.sys_msg_follow);
                if(code==1) {
                    guanzhu_iv.setImageResource(R.drawable.yiguanzhu_icon);
                }else{
                    guanzhu_iv.setImageResource(R.drawable.jiaguanzhu_icon);
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }
    /**
     * isadd 1 posts uids to aaurl and any other value posts to delurl. Example: tag 0 gives isadd
     * 1, and a reply result of 1 sets tag 1, the unfollow label and yiguanzhu_icon. A result of 0
     * or less leaves the state as it was and shows the server message.
     */
    private void guanzhu(final  int isadd) {
        // A progress dialog covers the request and is dismissed in onFinish, which runs after both
        // success and failure.
        dialog=new ProgressDialog(context);
        dialog.setMessage("正在提交...");
        dialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("uids", iUserId + "");
       String  url=(isadd==1)?aaurl:delurl;
        netManager = new NetManager(context);
        // The post also passes TAG as its request tag.
        netManager.post(TAG, url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res=new NetManager.JSONResult(response.body());
                int code=res.getResult();
                // Only a positive result counts as success; the view changes only then, so it
                // matches what the server accepted.
                if(code>0){
                    if(isadd==1) {
                        guanzhu_iv.setTag(1);
                        guanzhu_tv.setText(R.string.personal_twice_unfollow);
                        guanzhu_iv.setImageResource(R.drawable.yiguanzhu_icon);
                    }else {
                        guanzhu_iv.setTag(0);
                        guanzhu_tv.setText(R.string.sys_msg_follow);
                        guanzhu_iv.setImageResource(R.drawable.jiaguanzhu_icon);
                    }
                }else{
                    Toast.makeText(context,res.getMessage2(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                if(dialog!=null){
                    dialog.dismiss();
                }
            }
        });
    }
    /**
     * Registers the refresh receiver, then loads the profile with remote refresh off (false) and
     * queries follow status. A later refresh broadcast reloads with remote refresh on.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        //注册刷新用户资料广播接收者
        refreshReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // The filter already limits delivery to this action; the check repeats it.
                if (intent.getAction().equals("com.mos.activity.fragment.personal.REFRESH_USERINFO")) {
                    // Each broadcast replaces the task reference, so onDestroy cancels only the
                    // most recent task.
                    loadUserPhotoTask = new LoadUserPhotoTask(true);
                    loadUserPhotoTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new Void[0]);
                }
            }
        };
        getActivity().registerReceiver(refreshReceiver, new IntentFilter("com.mos.activity.fragment.personal.REFRESH_USERINFO"));

        loadUserPhotoTask = new LoadUserPhotoTask(false);
        loadUserPhotoTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new Void[0]);
        super.onViewCreated(view, savedInstanceState);
        loadGuanzhu();
    }
    @Override
    public void onDestroyView() {
        // Pairs with the register in onViewCreated. Setting the field to null prevents a second
        // unregister if onDestroyView runs again.
        if (refreshReceiver != null) {
            getActivity().unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
        super.onDestroyView();
    }
    @Override
    public void onDestroy() {
        // cancel(true) interrupts the background work, and by AsyncTask rules a cancelled task
        // skips onPostExecute, so no views are touched after destruction.
        if (loadUserPhotoTask != null) {
            loadUserPhotoTask.cancel(true);
            loadUserPhotoTask = null;
        }
        if (loadOnLineStateTask != null) {
            loadOnLineStateTask.cancel(true);
        }
        super.onDestroy();
    }
    /**
     * Gathers the profile in the background and fills the views in onPostExecute, starting the
     * presence check when there is an avatar.
     */
    private class  LoadUserPhotoTask extends AsyncTask<Void, Void, Void> {
        private boolean canLoadRemoteUserRoster;

        public LoadUserPhotoTask(boolean canLoadRemoteUserRoster) {
            this.canLoadRemoteUserRoster = canLoadRemoteUserRoster;
        }

        @Override
        protected Void doInBackground(Void... params) {
            //从服务器加载最新用户资料并刷新到本地数据库
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            // The server roster is fetched only if the refresh flag is set and XMPP is both
            // connected and authenticated; otherwise the cached rows are used as they are.
            if (xm.isConnected() && xm.isAuthenticated() && canLoadRemoteUserRoster) {
                LoadRosterUtil.loadUserInfo(iUserId);
            }
            IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
            // Always reads the local database, so an offline device still shows the last stored
            // profile.
            mUserInfoImpl = userProvider.getUserById(iUserId);

            IUserSectorProvider userSectorProvider = DBHelper.getInstance().getProvider(IUserSectorProvider.class);
            List<UserSectorInfoImpl> mUserSectorInfoList = userSectorProvider.getSectors(iUserId).getList();

            List<Integer> departIds = new ArrayList<>();
            List<Integer> roleIds = new ArrayList<>();
            // Collects distinct ids in first-seen order. Example: sectors (dept 3, role 7) and
            // (dept 3, role 9) give departIds [3] and roleIds [7, 9].
            for (UserSectorInfoImpl it : mUserSectorInfoList) {
                if (!departIds.contains(it.getDepartId()))
                    departIds.add(it.getDepartId());
                if (!roleIds.contains(it.getRoleId()))
                    roleIds.add(it.getRoleId());
            }
            // The providers take Integer arrays, so the lists are copied over element by element.
            Integer[] _departIds = new Integer[departIds.size()];
            for (int i = 0; i < departIds.size(); i++)
                _departIds[i] = departIds.get(i);

            IDepartmentProvider departProvider = DBHelper.getInstance().getProvider(IDepartmentProvider.class);
            List<DepartmentInfoImpl> mDepartInfoList = departProvider.getDepartments(_departIds).getList();

            Integer[] _roleIds = new Integer[roleIds.size()];
            for (int i = 0; i < roleIds.size(); i++)
                _roleIds[i] = roleIds.get(i);
            IRoleProvider roleProvider = DBHelper.getInstance().getProvider(IRoleProvider.class);
            List<RoleInfoImpl> mRoleInfoList = roleProvider.getRoles(_roleIds).getList();

            // Main sectors set sDepartName and sRoleName from the first matching department and
            // role; a later main sector overwrites them. Other sectors become "dept-role" entries
            // numbered 1, 2 and on in list order.
            userDepartRoleListMenu = new ArrayList<>();
            for (UserSectorInfoImpl it : mUserSectorInfoList) {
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
                    // A missing department yields "-role", and a missing role yields just the
                    // department name.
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
                    userDepartRoleListMenu.add(new DialogUtils.Menu(userDepartRoleListMenu.size() + 1, s.toString()));
                }
            }
            // Inserted last at index 0 with id 0. Example: main Sales/Manager plus one other
            // sector HR/Clerk gives [0 "Sales-Manager", 1 "HR-Clerk"]. With no main sector the
            // first entry is "-".
            userDepartRoleListMenu.add(0,new DialogUtils.Menu(0, (sDepartName == null ? "" : sDepartName) + "-" + (sRoleName == null ? "" : sRoleName)));
            return null;
        }

        /**
         * Fields of the task and not of the fragment, so each reload starts with both at null.
         */
        private String sDepartName;
        private String sRoleName;

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            //没有更新到或者服务器没有
            if (mUserInfoImpl == null) {
                personal_username_tv.setText(sharedPrefsUtils.getParam("USER_REALNAME", ""));
            } else {
                // Guards getResources and getFragmentManager, which need the fragment to be
                // attached.
                if (isAdded()) {
                    Drawable defaultAvatar;
                    // Sex code 2 uses the woman default, 1 the man default, and any other value
                    // the neutral image; LoadOnLineStateTask repeats this mapping.
                    if (mUserInfoImpl.getSex() == 2) {
                        defaultAvatar = getResources().getDrawable(R.drawable.sex_woman_default);
                    } else if (mUserInfoImpl.getSex() == 1) {
                        defaultAvatar = getResources().getDrawable(R.drawable.sex_man_default);
                    } else {
                        defaultAvatar = getResources().getDrawable(R.drawable.sex_null);
                    }
                    iv_personal_avator.setImageDrawable(defaultAvatar);
                    tv_personal_sign.setText(mUserInfoImpl.getDescription() != null ? mUserInfoImpl.getDescription() : "这个人很懒，什么都没写。");
                    personal_username_tv.setText(mUserInfoImpl.getUserName());
                    // Saves the name under USER_REALNAME, with null stored as an empty string, for
                    // the no-row case on later loads.
                    sharedPrefsUtils.saveParam("USER_REALNAME", mUserInfoImpl.getUserName() == null ? "" : mUserInfoImpl.getUserName());
                    // Shows "无" when there is no main department. The role is appended only after
                    // a department, so Sales with an empty role gives "Sales".
                    String duty="无";
                    if(!Util.isNullOrEmpty(sDepartName)) {
                        duty = sDepartName;
                        if(!Util.isNullOrEmpty(sRoleName)) duty+="-"+sRoleName;
                    }
                    personal_duty_tv.setText(duty);
                        //头像
                        // 获取用户头像地址
                        String photoURL = mUserInfoImpl.getAvatar();
                        // With a null avatar the default image set above stays and no presence
                        // query runs; an empty avatar still runs the query and gets the default
                        // image, greyed when offline.
                        if (photoURL != null) {//有图片
                            loadOnLineStateTask=new LoadOnLineStateTask();
                            loadOnLineStateTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,new Void[0]);
                        }
                    // More than one entry means at least one non-main sector exists.
                    if (userDepartRoleListMenu != null && userDepartRoleListMenu.size() > 1) {
                        Drawable drawable = getResources().getDrawable(R.drawable.abc_list_item_arrow_down_light);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        personal_duty_tv.setCompoundDrawables(null, null, drawable, null);
                        personal_duty_tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (userDepartRoleListMenu != null) {
                                    // The chooser only displays the sectors; its submit handler
                                    // does nothing.
                                    DialogSingleChoice.getInstance("ta的部门和职位", userDepartRoleListMenu, new DialogSingleChoice.OnSubmitClickListener() {
                                        @Override
                                        public void onSubmitClick(DialogUtils.Menu obj) {

                                        }
                                    }, false).show(getFragmentManager(), "DialogSingleChoice");
                                }
                            }
                        });
                    }
                }
            }
        }
    }
    /**
     * Returns whether iUserId is online, then sets the avatar and greys it when the user is
     * offline.
     */
    private class LoadOnLineStateTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPostExecute(final Boolean result) {
            Drawable defaultAvatar;
            final int headResid;
            // headResid feeds the image loader's empty and failure placeholders; defaultAvatar is
            // used when there is no avatar path.
            if (mUserInfoImpl.getSex() == 2){
                headResid = R.drawable.sex_woman_default;
                defaultAvatar = getResources().getDrawable(R.drawable.sex_woman_default);
            }else if (mUserInfoImpl.getSex() == 1){
                headResid = R.drawable.sex_man_default;
                defaultAvatar = getResources().getDrawable(R.drawable.sex_man_default);
            }else{
                headResid = R.drawable.sex_null;
                defaultAvatar = getResources().getDrawable(R.drawable.sex_null);
            }
            if (!Util.isNullOrEmpty(mUserInfoImpl.getAvatar())) {
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(headResid) // 设置图片Uri为空或者错误的时候显示的图片
                        .showImageOnFail(headResid)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)   //缓存到磁盘
                        .considerExifParams(true)   //是否考虑JPEG图像EXIF参数（旋转，翻转）
                        .build();
                Calendar cal = Calendar.getInstance();
                String s=""+cal.getTimeInMillis();
                // Loads HTTP_BASE + avatar + ".130.png" with memory and disk caching; if loading
                // fails, the placeholder is shown in colour even when the user is offline.
                imageLoader.displayImage(ImageFetcherFectory.HTTP_BASE + mUserInfoImpl.getAvatar() + ".130.png", iv_personal_avator, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        // Offline users get a greyed copy of the loaded bitmap in place of the
                        // loader's own display; online users keep that display.
                        if (!result) {
                            if (loadedImage != null) {
                                Drawable drawable = new
                                        BitmapDrawable(loadedImage);
                                drawable = Util.convertoGrayImage(drawable);
                                iv_personal_avator.setImageDrawable(drawable);
                            }
                        }

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

                } else {
                    // With no avatar path, the default image is shown, greyed when the result is
                    // false.
                    if (!result) {
                        defaultAvatar = Util.convertoGrayImage(defaultAvatar);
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
            xm.xmppPreExecute(new XmppManager.XmppParams());
            // Runs the same XMPP preparation as the profile task, then queries presence on its
            // connection.
            return loadOnlineFromRemote(xm.getConnection());
        }
        /**
         * 获取用户上下线状态
         */
        private boolean loadOnlineFromRemote(XMPPConnection connection) {
            OnlinePacket packet = new OnlinePacket();
            //创建数据包收集器
            PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
            try {
                connection.sendPacket(packet);
                OnlinePacket response = (OnlinePacket) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                if (response != null) {
                    //查找该用户是否在线
                    for (UserOnlineInfo value : response.getItems()) {
                        if (value.getUserId() == iUserId) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Cancelling in finally detaches the collector from the connection on every path,
                // including early return and exception.
                if (collector != null)
                    collector.cancel();
            }
            return false;
        }
    }
}
