/*
 * Shows the members of one subject or meeting for one role (attendees, or leaders when
 * itemUserRoleType is 4) and lets a role-1 user change them. LoadUserTask fills the shared users
 * list from the local database, either from the subject's stored members or from ids returned by
 * SelectUserNewActivity, then binds the list and shows read or confirm counts. Each load stores
 * the current id string in newRelationUsersIds, and the first load also stores it in
 * oldRelationUsersIds. On a later load where the two differ, RequestDetailTask sends the new ids
 * over XMPP. Leaving returns the ids, a display name and a count to the caller.
 */
package com.cms.activity.jiaoliuhui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.SelectUserActivity;
import com.cms.activity.SelectUserNewActivity;
import com.cms.activity.community_versign.SubjectListActivity;
import com.cms.activity.community_versign.adapter.SubjectUserAdapter;
import com.cms.activity.fragment.AskCommon;
import com.cms.adapter.PersonInfo;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.ISubjectUserProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.MeetingInfoImpl;
import com.cms.db.model.RequestUserInfoImpl;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.db.model.SubjectUserInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.enums.UserLevel;
import com.cms.db.provider.SubjectUserProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ExchangeMeetingPacket;
import com.cms.xmpp.packet.model.ExchangeMeetingInfo;
import com.cms.xmpp.packet.model.ExchangeMeetingsInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class JiaoLiuHuiDetailPersonsActivity extends BaseFragmentActivity {

    private UIHeaderBarView mHeader;
    /**
     * XMPP id of the signed-in user; used to pick out the user's own entry when loading and naming
     * the list.
     */
    private int iUserId;

    private Context mContext;

    private ListView userlistview_lv;
    /**
     * Filled by LoadUserTask off the UI thread and handed to the adapter afterwards; each load
     * clears it first.
     */
    private final ArrayList<SubjectUserAdapter.AskUserAdapterBean> users = new ArrayList<SubjectUserAdapter.AskUserAdapterBean>();
    private SubjectUserAdapter askUserAdapter;
    private RequestDetailTask requestDetailTask;
    /**
     * Both maps are keyed by itemUserRoleType and hold comma-joined user ids: the old one is set
     * from the stored subject members, the new one after every load; their difference decides
     * whether a save is sent.
     */
    public SparseArray<String> oldRelationUsersIds = new SparseArray<String>();
    public SparseArray<String> newRelationUsersIds = new SparseArray<String>();
    /**
     * Stays null until a selection returns, so the first load reads the subject's stored members;
     * an empty string means the selection was emptied.
     */
    private String relationUserIds;
    /**
     * Keeps the initial load from ever triggering a save, since at that point old and new ids come
     * from the same data.
     */
    private boolean isFirstLoad = true;
     int moduleid;


    private int itemUserRoleType;
     private String type;
     private int myrole;
    TextView read_tv;
    private SharedPreferencesUtils sharedPrefsUtils;
     private MeetingInfoImpl meetingInfoImpl;

    private SubjectInfoImpl subjectInfoImpl;

    /**
     * getAskUserReadState only adds to the read counters, so they must be reset before each
     * reload; the confirm counters are reset inside their own method.
     */
    int isReadCount = 0, notReadCount = 0,isConfirmCount=0,notConfirmCount=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_detail_people);
        this.mContext = this;
        iUserId = XmppManager.getInstance().getUserId();

        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);

        Intent i=getIntent();

         moduleid=i.getIntExtra("moduleid",0);
         myrole=i.getIntExtra("myrole",0);
        mHeader.setButtonNextVisible(false);

        itemUserRoleType=i.getIntExtra("itemUserRoleType",0);
         type=i.getStringExtra("type");
         subjectInfoImpl=(SubjectInfoImpl)i.getSerializableExtra("subjectInfoImpl");
        // Only role 1 gets the button that opens the user picker.
        if (myrole==1){
            mHeader.setButtonNextVisible(true);
        }else {
            mHeader.setButtonNextVisible(false);

        }


        // Role type 4 is the leaders list, titled "leaders attending"; every other value uses the
        // plain "attendees" title.
        if (itemUserRoleType==4){
            //领导
            mHeader.setTitle("参会领导");

        }
        else {
            mHeader.setTitle("参会者");

        }


        initView();
        initEvent();
        // The serial executor makes later reloads from onActivityResult run strictly after this
        // one, so two tasks never fill users at once.
        new LoadUserTask().executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
    }

    public void initView() {
        userlistview_lv = (ListView) findViewById(R.id.userlistview_lv);
        int isCanEditUser = 0;
        // The adapter is built with an edit flag of 0 and is only attached to the ListView when
        // LoadUserTask finishes; subjectInfoImpl comes from the intent and is dereferenced here,
        // so the caller must pass it.
        askUserAdapter = new SubjectUserAdapter(JiaoLiuHuiDetailPersonsActivity.this, isCanEditUser, type);
        askUserAdapter.setIsConfirm(subjectInfoImpl.isconfirm);
        askUserAdapter.setItemUserRoleType(itemUserRoleType);
        read_tv=(TextView)findViewById(R.id.read_tv);
    }

    private void initEvent() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View view) {
                // Sets the result before finishing so the caller receives the current ids, name
                // and count, the same as on the back key.
                setCurrentPageValues();
                JiaoLiuHuiDetailPersonsActivity.this.finish();
                overridePendingTransition(R.anim.none, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View view) {
                Intent i = new Intent();
                // The current list is passed as a comma-joined id string, or null when the adapter
                // has no list.
                i.putExtra("ARGUMENTS_USER_IDS",
                        getAskUserAdapterUserIds());

                // SubjectListActivity.ModID is a static value set elsewhere; 29, 35 and 23 each
                // get different picker arguments, and any other value gets only the user ids.
                if (SubjectListActivity.ModID == 29){
                    // Limits the picker to both the partaking and the launching department, joined
                    // with a comma.
                    i.putExtra("ARGUMENTS_ORG_ID", subjectInfoImpl.getPartakedepartid()+","+ subjectInfoImpl.getLaunchdepartid());
                    i.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.Appoint.toInteger());
                    i.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择参与者");
                    sharedPrefsUtils = SharedPreferencesUtils.getInstance(mContext);

                    sharedPrefsUtils.getCompanyInfo(mContext);
                    String companyName = sharedPrefsUtils.getParam("USER_DUTY", "");
                    String launchdepartName = subjectInfoImpl.getLaunchdepartname();
                    // For role 3 the picker is opened in join-user mode and the current users are
                    // excluded from choice.
                    if (myrole==3){
                        i.putExtra("ARGUMENTS_IS_JOINUSER", true);
                        // The stored USER_DUTY preference is compared with the launching
                        // department name; when they differ the picker is narrowed to the
                        // partaking department only and opened in recipient mode.
                        if (companyName.equals(launchdepartName)){
                            i.putExtra("ARGUMENTS_EXCEPT_USER", getAskUserAdapterUserIds());
                        }else {
                            i.putExtra("ARGUMENTS_ORG_ID", subjectInfoImpl.getPartakedepartid()+"");
                            i.putExtra("ARGUMENTS_IS_RECIPIENT", true);
                            i.putExtra("ARGUMENTS_LAUNCDEPART_HNAME", launchdepartName);
                            i.putExtra("ARGUMENTS_EXCEPT_USER", getAskUserAdapterUserIds());
                        }
                    }

                }
                // Module 35 picks a single consultation receiver, so multiple selection is turned
                // off.
                if (SubjectListActivity.ModID == 35) {
                    i.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择咨询接收人");
                    i.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.ZiXunReceiver.toInteger());
                    i.putExtra("ARGUMENTS_MULTIPLE_SELECTED", false);

                }
                if (SubjectListActivity.ModID == 23) {
                    i.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择参与者");

                }

                i.setClass(mContext, SelectUserNewActivity.class);
                // The chosen people come back through onActivityResult under
                // RESULT_PERSON_ARRAYLIST.
                startActivityForResult(i, SelectUserActivity.INTENT_SELECT_USER);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
            }

            @Override
            public void onButtonLastClick(View view) {

            }
        });
    }


    //是否已读
    private void getAskUserReadState(List<SubjectUserAdapter.AskUserAdapterBean> users) {
        if (users != null) {
            for (SubjectUserAdapter.AskUserAdapterBean user : users) {
                if (user != null) {
                    // A user counts as read if the flag is 1 or a read time is present, so a user
                    // with a read time but flag 0 is still read.
                    if ((user.isread == 1 || Util.isNullOrEmpty(user.readtime) == false)) {
                        isReadCount++;
                    } else {
                        notReadCount++;
                    }
                }
            }
        }
    }

    //是否已确认
    private void getAskUserConfirmState(List<SubjectUserAdapter.AskUserAdapterBean> users) {
        if (users != null) {
            isConfirmCount=0;
            notConfirmCount=0;
            for (SubjectUserAdapter.AskUserAdapterBean user : users) {
                if (user != null) {
                    // needConfirm equal to 1 is counted as confirmed; any other value, including
                    // 0, counts as not confirmed.
                    if (user.needConfirm == 1) {
                        isConfirmCount++;
                    } else {
                        notConfirmCount++;
                    }
                }
            }
        }
    }

    /**
     * Joins adapter user ids with commas and drops the trailing one, for example ids 5 and 9 give
     * "5,9"; a null or empty list gives null.
     */
    private String getAskUserAdapterUserIds() {
        StringBuffer sb = new StringBuffer();
        List<SubjectUserAdapter.AskUserAdapterBean> users = askUserAdapter.getList();
        if (users == null)
            return null;
        for (SubjectUserAdapter.AskUserAdapterBean user : users) {
            sb.append(user.userId).append(",");
        }
        if (sb.length() > 0) {
            return sb.substring(0, sb.length() - 1);
        }
        return null;
    }

    /**
     * Fills userSb with the signed-in user's name if that user is in the list, otherwise with the
     * first user's name, and with "无" when the list is empty; returns the list size or 0 for a
     * null list. Example: users Ann (3) and Bob (7) with iUserId 7 give "Ann" on the first pass,
     * then the match resets it to "Bob", and 2 is returned.
     */
    private int getAskUserDisplayNames(StringBuffer userSb) {
        List<SubjectUserAdapter.AskUserAdapterBean> users = askUserAdapter.getList();
        if (users != null) {
            // 优先寻找本人，然后再默认找第一个
            int i = 0;
            SubjectUserAdapter.AskUserAdapterBean tuser = null;
            for (SubjectUserAdapter.AskUserAdapterBean user : users) {
                if (i == 0) {
                    tuser = user;
                }
                if (user.userId == iUserId) {
                    userSb.setLength(0);
                    userSb.append(user.userName);
                    break;
                } else {
                    if (userSb.length() == 0) {
                        userSb.append(tuser != null ? tuser.userName : "");
                    }
                }
            }
            if (userSb.length() <= 0)
                userSb.append("无");
            return users.size();
        }
        return 0;
    }


    /**
     * Result extras: relationUserIds (comma-joined ids or null), userName (one display name) and
     * userCount (size of the list).
     */
    private void setCurrentPageValues() {
        Intent i = new Intent();
        i.putExtra("relationUserIds", getAskUserAdapterUserIds());
        StringBuffer userSb = new StringBuffer();
        int count = getAskUserDisplayNames(userSb);
        i.putExtra("userName", userSb.toString());
        i.putExtra("userCount", count);
        setResult(RESULT_OK, i);
    }

    @Override
    protected void onPause() {
        // Only a finishing activity cancels the save; cancel(true) leads to onCancelled, which
        // also cancels the packet collector.
        if (isFinishing()) {
            if (requestDetailTask != null)
                requestDetailTask.cancel(true);
        }
        super.onPause();
    }

    public boolean isCanSave() {
        // Delegates the old-versus-new comparison to AskCommon for the maps of this screen; a true
        // result is what lets a reload start a save.
        boolean f = AskCommon.isUserModified(oldRelationUsersIds, newRelationUsersIds);
        return f;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            List<UserInfoImpl> userInfos=new ArrayList<UserInfoImpl>();
            //选择回来的参与者集合
            ArrayList<PersonInfo> personInfos = data.getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");
            StringBuffer sb = new StringBuffer();
            // A non-public meeting (isextend 0) refuses an empty selection: a toast is shown and
            // the current list and ids stay as they were.
            if ((personInfos == null || personInfos.size() == 0)&& subjectInfoImpl.isextend==0){

                Toast.makeText(this,"非公开会议，不能清空参会者",Toast.LENGTH_SHORT).show();
                return;
            }

            if (personInfos != null) {
                for (PersonInfo user : personInfos) {
                    sb.append(user.getUserId()).append(",");
                    UserInfoImpl userInfoImpl= converPersonInfoToUserInfo(user);
                    userInfos.add(userInfoImpl);
                }
            }

            // t becomes "" for an empty selection and the comma-joined ids otherwise, for example
            // users 12 and 15 give "12,15"; the non-null value makes the next load take the
            // selection branch.
            String t = null;
            if (personInfos == null || ((personInfos.size() == 0) )) {
                personInfos = new ArrayList<PersonInfo>();
                t = "";
            }

            if (sb.length() > 0) {
                t = sb.substring(0, sb.length() - 1);
            }
            relationUserIds = t;

            // Read counts accumulate across calls, so they are zeroed before the reload recounts
            // them.
            isReadCount = 0;
            notReadCount = 0;

            //不要直接更新listview，直接重新执行LoadUserTask
            new LoadUserTask().executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);

        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    public UserInfoImpl converPersonInfoToUserInfo(PersonInfo p){
        UserInfoImpl u=new UserInfoImpl();
        u.setUserId(p.getUserId());
        u.setUserName(p.getUserName());
        u.setAvatar(p.getAvator());
        return u;
    }
    @Override
    public void onBackPressed() {
        setCurrentPageValues();
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
    }

    /**
     * Merges the user record (id, name, avatar, sex) with the subject-user record (read time,
     * subject id, role, read flag, sort, state, confirm flag); either may be null, leaving those
     * fields at their defaults.
     */
    private SubjectUserAdapter.AskUserAdapterBean converToAdapterBean(SubjectUserInfoImpl reqUser,
                                                           UserInfoImpl uii) {
        SubjectUserAdapter.AskUserAdapterBean adapterBean = new SubjectUserAdapter.AskUserAdapterBean();
        if (uii != null) {
            adapterBean.userId = uii.getUserId();
            adapterBean.userName = uii.getUserName();
            adapterBean.avatar = uii.getAvatar();
            adapterBean.sex = uii.getSex();
        }

        if (reqUser != null) {
            // A null look time stays null, which matters for the read check that treats any
            // non-empty read time as read.
            adapterBean.readtime = (reqUser.getLooktime() == null) ? null : (getDate(reqUser.getLooktime()));
            adapterBean.requestid = reqUser.getSubjectid();
            adapterBean.userstatus = reqUser.getUserroleid();
            adapterBean.isread = reqUser.getIsRead();
            adapterBean.sort = reqUser.getSort();
            adapterBean.userstate= reqUser.getUserState();
            adapterBean.needConfirm = reqUser.getNeedconfirm();

        }
        return adapterBean;
    }

    /*
    将DB中的字符串转为时间
     */
    public String getDate(String datetime) {
        // Expects database text such as "2020-01-02 03:04:05.678"; if parsing fails the stack
        // trace is printed and the calendar keeps the current time, which is then formatted
        // instead.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(sdf.parse(datetime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return Util.showTime3(cal, "");
    }


    /**
     * Orders adapter beans by ascending sort value; for sorts 2 and 5 compare returns -3, so 2
     * comes first.
     */
    class CompareUsers implements Comparator<SubjectUserAdapter.AskUserAdapterBean> {
        @Override
        public int compare(SubjectUserAdapter.AskUserAdapterBean lhs, SubjectUserAdapter.AskUserAdapterBean rhs) {
            return lhs.sort - rhs.sort;
        }
    }


    /**
     * Sends the current ids of this role to the server as an IQ SET and shows a success or error
     * tip; started only from LoadUserTask after a changed selection.
     */
    class RequestDetailTask extends AsyncTask<Void, Void, Boolean> {
        private PacketCollector collector;
        private CProgressDialog progressDialog;

        private String errormsg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CProgressDialog(mContext, collector);
            progressDialog.setMsg(mContext.getResources().getString(R.string.doing));
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            progressDialog.dismiss();
            // Success shows "修改成功"; failure shows the server's error text when one was read,
            // otherwise the generic "操作失败".
            if (aBoolean) {
                DialogUtils.showTips(((Activity) mContext).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "修改成功");
            } else {
                String error = "操作失败";
                if (!Util.isNullOrEmpty(errormsg))
                    error = errormsg;
                DialogUtils.showTips(((Activity) mContext).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, error);
            }
            super.onPostExecute(aBoolean);
        }

        @Override
        protected void onCancelled() {
            if (collector != null) {
                collector.cancel();
            }
            super.onCancelled();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            XmppManager xmpp = XmppManager.getInstance();
            // When no authenticated connection is available the task returns false without an
            // error message, so the generic failure tip is shown.
            xmpp.xmppPreExecute(new XmppManager.XmppParams());
            XMPPConnection connection = xmpp.getConnection();
            if (connection != null && connection.isAuthenticated()) {
                ExchangeMeetingPacket packet = new ExchangeMeetingPacket();
                packet.setType(IQ.IqType.SET);
                // The collector is filtered on this packet's id so only the reply to this request
                // is read.
                collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
                ExchangeMeetingsInfo requests = new ExchangeMeetingsInfo();
                ExchangeMeetingInfo request = new ExchangeMeetingInfo();
                // Role 3 fills the join-user field and its flag, role 4 the join-leader field and
                // its flag; any other role sends only the subject id.
                if (itemUserRoleType==3){
                    request.setJoinuserid(newRelationUsersIds.get(itemUserRoleType));
                    requests.setIsjoinuser(1);
                }
                else if (itemUserRoleType==4){
                    request.joinleaderuserid = newRelationUsersIds.get(itemUserRoleType);
                    requests.isjoinleaderuser = 1;

                }
                request.setId(subjectInfoImpl.getId());
                requests.addRequest(request);

                packet.addItem(requests);
                IQ response = null;
                try {
                    connection.sendPacket(packet);
                    // Waits at most Smack's packet reply timeout; a timeout or exception leaves
                    // response null and the save counts as failed.
                    response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The collector is released on every path, whether the send succeeded, failed
                    // or timed out.
                    if (collector != null) {
                        collector.cancel();
                    }
                }
                // On success a broadcast with ACTION_REFRESH_REQUEST_STATE goes out for other
                // screens to refresh.
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    Intent intent = new Intent("ACTION_REFRESH_REQUEST_STATE");
                    JiaoLiuHuiDetailPersonsActivity.this.sendBroadcast(intent);
                    return true;
                } else {
                    if (response != null) {
                        // Only an ERROR reply carries a message; a missing reply keeps errormsg
                        // empty.
                        errormsg = response.getError().getMessage();
                    }
                }
            }
            return false;
        }
    }

    /**
     * Loads the member list for this role, binds it, updates counts and id maps, and may start a
     * save; the RequestUserInfoImpl result is always null and unused.
     */
    class LoadUserTask extends AsyncTask<String, Void, RequestUserInfoImpl> {
        @Override
        protected void onPreExecute() {
            // Cleared on the UI thread before doInBackground adds to it, so a reload never shows
            // the previous entries.
            users.clear();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(RequestUserInfoImpl result) {
            super.onPostExecute(result);
            // The adapter is given the same list object each time and reattached to refresh the
            // view.
            askUserAdapter.setList(users);
            userlistview_lv.setAdapter(askUserAdapter);

            getAskUserReadState(users);
            getAskUserConfirmState(users);

            // Subjects that need confirmation show confirmed and unconfirmed attendee counts;
            // others show read and unread counts, and the leaders list hides this line.
            if (subjectInfoImpl.isconfirm==1){
                read_tv.setText("已确认参会"+""+isConfirmCount+"人,未确认参会"+notConfirmCount+"人");
            }
            else {
                read_tv.setText("已读" + "" + isReadCount + "," + "未读" + "" + notReadCount);
            }
            if (itemUserRoleType==4){
                read_tv.setVisibility(View.GONE);
            }

            // Recorded after every load, including the first, so the later comparison sees the
            // current list.
            newRelationUsersIds.put(itemUserRoleType, getAskUserAdapterUserIds());


            // The save waits 500 ms on the header view's queue and runs on the thread pool, apart
            // from the serial executor used for loading.
            if (isCanSave() && !isFirstLoad) {
                mHeader.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestDetailTask = new RequestDetailTask();
                        requestDetailTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                    }
                }, 500);
            }

            isFirstLoad = false;
        }

        @Override
        protected RequestUserInfoImpl doInBackground(String... params) {
            IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
            ISubjectUserProvider requestUserProvider = new SubjectUserProviderImpl();
            // A null id string takes the else branch and loads the list stored on the subject;
            // a selection result is loaded id by id, and an empty one leaves the list empty.
            if (relationUserIds != null) {
                // Example: "12,15" yields two lookups, "" yields none, and each id must parse as
                // an integer.
                String[] userIds = "".equals(relationUserIds) ? new String[0] : relationUserIds.split(",");
                for (int i = 0; i < userIds.length; i++) {
                    // Membership data is looked up by subject id, user id and role type; the
                    // user's name and avatar come from the user table.
                    SubjectUserInfoImpl userInfoImpl = requestUserProvider.getSingleSubjectUser(subjectInfoImpl.getId(), Integer.parseInt(userIds[i]),itemUserRoleType);
                    UserInfoImpl uii = userProvider.getUserById(Integer.parseInt(userIds[i]));
                    SubjectUserAdapter.AskUserAdapterBean adbean = converToAdapterBean(userInfoImpl, uii);
                    if (adbean != null) {
                        users.add(adbean);
                    }
                }
                // Selected users are ordered by their stored sort value; the stored-members branch
                // keeps the subject's own order.
                Collections.sort(users, new CompareUsers()); // 排序
            } else {
                String old_userids = null;
                ArrayList<SubjectUserAdapter.AskUserAdapterBean> iUsers = new ArrayList<SubjectUserAdapter.AskUserAdapterBean>();
                // Stored members of this role build old_userids with a trailing comma, such as
                // "4,8,", and the user's own entries are kept in iUsers.
                List<SubjectUserInfoImpl> dusers = subjectInfoImpl.getUsers(itemUserRoleType);
                if (dusers != null) {

                    for (SubjectUserInfoImpl u : dusers) {
                        UserInfoImpl uii = userProvider.getUserById(u.getUserId());
                        SubjectUserAdapter.AskUserAdapterBean adbean = converToAdapterBean(u, uii);
                        if (adbean != null) {
                            if (u.getUserId() == iUserId) {
                                iUsers.add(adbean);
                            }
                            users.add(adbean);
                            if (old_userids == null) {
                                old_userids =u.getUserId() + ",";
                            } else {
                                old_userids = old_userids + u.getUserId() + ",";
                            }
                        }
                    }
                }
                // For a direct subject seen by role 3, only the user's own entry is shown and
                // taken as the old ids when it is present.
                if (subjectInfoImpl.isdirect==1){
                    if (myrole==3){
                        if (iUsers.size()>0){
                            users.clear();

                            users.addAll(iUsers);
                            old_userids=iUsers.get(0).userId+",";
                        }
                    }
                }

                // A role-1 user not in the list sees an empty list when the subject is public
                // (isextend 1); otherwise the task returns here with the list unchanged, before
                // any old ids are recorded for this role.
                if (myrole == 1 && iUsers.size() == 0) {
                    if (subjectInfoImpl.isextend == 1) {
                        // 可以显示空白

                        users.clear();
                    } else {
                        return null;
                    }
                }
                if (old_userids != null) {
                    // Drops the trailing comma, so "4,8," is stored as "4,8" for later comparison.
                    oldRelationUsersIds.put(itemUserRoleType, old_userids.substring(0, old_userids.length() - 1));
                }
            }
            return null;
        }
    }


}
