/*
 * Shows the users who hold one role (itemUserRoleType) on a subject or, when the type extra is
 * "meeting", on a meeting, and lets permitted users replace that list. onCreate reads the intent,
 * decides whether the header's next button is shown and starts LoadUserTask. That task fills the
 * shared users list from the local database and records the stored ids in oldRelationUsersIds. The
 * next button opens SelectUserNewActivity; its result sets relationUserIds and reruns
 * LoadUserTask, which records the shown ids in newRelationUsersIds and, when they differ from the
 * old ones, starts RequestDetailTask to send an XMPP SET packet with the new ids. Leaving through
 * back or the header's previous button returns the ids, a display name and a count to the caller.
 */
package com.cms.activity.community_versign;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.SelectUserActivity;
import com.cms.activity.SelectUserNewActivity;
import com.cms.activity.community_versign.adapter.SubjectUserAdapter;
import com.cms.activity.community_versign.adapter.SubjectUserAdapter.AskUserAdapterBean;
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
import com.cms.db.DbResult;
import com.cms.db.IDepartmentProvider;
import com.cms.db.IMeetingUserProvider;
import com.cms.db.ISubjectUserProvider;
import com.cms.db.IUserProvider;
import com.cms.db.IUserSectorProvider;
import com.cms.db.model.DepartmentInfoImpl;
import com.cms.db.model.MeetingInfoImpl;
import com.cms.db.model.MeetingUserInfoImpl;
import com.cms.db.model.RequestUserInfoImpl;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.db.model.SubjectUserInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.UserSectorInfoImpl;
import com.cms.db.model.enums.UserLevel;
import com.cms.db.provider.MeetingUserProviderImpl;
import com.cms.db.provider.SubjectUserProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.MeetingPacket;
import com.cms.xmpp.packet.SubjectPacket;
import com.cms.xmpp.packet.model.MeetingDetilInfo;
import com.cms.xmpp.packet.model.MeetingListInfo;
import com.cms.xmpp.packet.model.SubjectsInfo;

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

public class SubjectDetailPersonsActivity extends BaseFragmentActivity {
    private ListView userlistview_lv;
    /**
     * Filled by LoadUserTask.doInBackground on a worker thread and cleared in its onPreExecute;
     * the same list object is handed to the adapter, so it backs the visible rows.
     */
    private final ArrayList<SubjectUserAdapter.AskUserAdapterBean> users = new ArrayList<>();
    private SubjectUserAdapter askUserAdapter;
    /**
     * Comma-separated ids returned by the user picker; null until a selection comes back, and
     * while null LoadUserTask reads the role's stored users instead.
     */
    private String relationUserIds;
    /**
     * Kept so onPause can cancel an in-flight save when the activity is finishing.
     */
    private RequestDetailTask requestDetailTask;
    private UIHeaderBarView mHeader;
    // 记录旧的参数
    public SparseArray<String> oldRelationUsersIds = new SparseArray<>();
    // 记录新的参数
    public SparseArray<String> newRelationUsersIds = new SparseArray<>();
    private int iUserId;
    /**
     * Suppresses the save after the initial load; LoadUserTask.onPostExecute clears it, so only
     * later loads, which follow a picker result, can start RequestDetailTask.
     */
    private boolean isFirstLoad = true;
    private int myrole;
    /**
     * Role whose users this page lists; it is the key into both id SparseArrays and the role
     * passed to the user providers.
     */
    private int itemUserRoleType;
    private String type;
    private Context mContext;
    private MeetingInfoImpl meetingInfoImpl;
    private SubjectInfoImpl subjectInfoImpl;
    private SharedPreferencesUtils sharedPrefsUtils;
    /**
     * Module id from the intent; the header button and read-count logic read this value, while
     * onButtonNextClick reads SubjectListActivity.ModID instead.
     */
    int moduleid;
    TextView read_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_detail_people);
        mContext = this;
        // Current user's id, used to find the caller's own rows in the lists and to load their
        // sectors.
        this.iUserId = XmppManager.getInstance().getUserId();
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        Intent i = this.getIntent();
        moduleid = i.getIntExtra("moduleid", 0);
        myrole = i.getIntExtra("myrole", 0);
        mHeader.setButtonNextVisible(false);
        itemUserRoleType = i.getIntExtra("itemUserRoleType", 0);
        type = i.getStringExtra("type");
        String roleName;
        // Any type other than "meeting", including null, takes the subject path.
        if (type != null && type.equals("meeting")) {
            meetingInfoImpl = (MeetingInfoImpl) i.getSerializableExtra("meetingInfoImpl");
            subjectInfoImpl = (SubjectInfoImpl) i.getSerializableExtra("subjectInfoImpl");
            roleName = MeetingInfoImpl.getUserRoleName(itemUserRoleType);
            // In the meeting path the next button is shown only when the current role id is 1, the
            // listed role is 3, the meeting state is 0 or 1 and the subject state is not 3;
            // otherwise it stays hidden as set above.
            if (meetingInfoImpl.getCurroleid() == 1 && itemUserRoleType == 3 && (meetingInfoImpl.getState() == 0 || meetingInfoImpl.getState() == 1)) {
                if (subjectInfoImpl.getState() == 3) {
                    mHeader.setButtonNextVisible(false);
                } else {
                    mHeader.setButtonNextVisible(true);
                }
            }
        } else {
            subjectInfoImpl = (SubjectInfoImpl) i.getSerializableExtra("subjectInfoImpl");
            roleName = SubjectInfoImpl.getUserRoleName(itemUserRoleType);
            // Module 35 uses its own set of role names.
            if (moduleid == 35) {
                roleName = SubjectInfoImpl.getUserRoleNameZX(itemUserRoleType);
            }
            // For myrole 1 the button shows while the subject state is neither 2 nor 3, except in
            // module 35, where the subject path never turns it on.
            if (myrole == 1) {
                if (subjectInfoImpl.getState() == 3 || subjectInfoImpl.getState() == 2) {
                    mHeader.setButtonNextVisible(false);
                } else {
                    if (moduleid != 35) {
                        mHeader.setButtonNextVisible(true);
                    }
                }
            }
            // Module 29 also lets role 3 edit while the subject state is not 3.
            if (moduleid == 29 && myrole == 3) {
                if (subjectInfoImpl.getState() == 3) {
                    mHeader.setButtonNextVisible(false);
                } else {
                    mHeader.setButtonNextVisible(true);
                }
            }
        }
        mHeader.setTitle(roleName);
        this.initView();
        this.initEvent();
        // The first load runs with relationUserIds null, so it reads the stored users and records
        // the old ids.
        new LoadUserTask().executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
    }

    public void initView() {
        this.userlistview_lv = (ListView) this.findViewById(R.id.userlistview_lv);
        this.askUserAdapter = new SubjectUserAdapter(this, 0, type);
        read_tv = (TextView) findViewById(R.id.read_tv);
        read_tv.setVisibility(View.GONE);
        // Only role 3 in module 23 sees the read and unread counts taken from the subject.
        if (moduleid == 23 && myrole == 3) {
            read_tv.setVisibility(View.VISIBLE);
            read_tv.setText("已读" + subjectInfoImpl.readusersnum + "人,未读" + subjectInfoImpl.unreadusersnum + "人");
        }
    }

    private void initEvent() {
        this.mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View view) {
                // The result is set before finish so the caller receives the current ids, name and
                // count.
                setCurrentPageValues();
                SubjectDetailPersonsActivity.this.finish();
                SubjectDetailPersonsActivity.this.overridePendingTransition(R.anim.none, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View view) {
                Intent i = new Intent();
                // The ids now shown are passed so the picker can start from them.
                i.putExtra("ARGUMENTS_USER_IDS", getAskUserAdapterUserIds());
                // These module checks read the static SubjectListActivity.ModID, not this
                // activity's moduleid extra.
                if (SubjectListActivity.ModID == 29) {
                    i.putExtra("ARGUMENTS_ORG_ID", subjectInfoImpl.getPartakedepartid() + "," + subjectInfoImpl.getLaunchdepartid());
                    i.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择参与者");
                    sharedPrefsUtils = SharedPreferencesUtils.getInstance(mContext);
                    sharedPrefsUtils.getCompanyInfo(mContext);
                    String userName = sharedPrefsUtils.getParam("USER_DUTY", "");
                    String departName = "";
                    boolean isJoinuser = true;
                    String launchdepartName = subjectInfoImpl.getLaunchdepartname();
                    StringBuffer sDepartName = new StringBuffer();
                    // Collects the current user's distinct department ids from their sectors and
                    // copies them into an array for the department query.
                    IUserSectorProvider userSectorProvider = DBHelper.getInstance().getProvider(IUserSectorProvider.class);
                    List<UserSectorInfoImpl> mUserSectorInfoList = userSectorProvider.getSectors(iUserId).getList();
                    List<Integer> departIds = new ArrayList<>();
                    for (UserSectorInfoImpl it : mUserSectorInfoList) {
                        if (!departIds.contains(it.getDepartId())) {
                            departIds.add(it.getDepartId());
                        }
                    }
                    Integer[] _departIds = new Integer[departIds.size()];
                    for (int j = 0; j < departIds.size(); j++) {
                        _departIds[j] = departIds.get(j);
                    }
                    IDepartmentProvider departProvider = DBHelper.getInstance().getProvider(IDepartmentProvider.class);
                    List<DepartmentInfoImpl> mDepartInfoList = departProvider.getDepartments(_departIds).getList();
                    ArrayList<String> ds = new ArrayList<>();
                    ArrayList<Integer> ids = new ArrayList<>();
                    // Builds the user's department names in sector order: a main sector takes only
                    // the first matching department, any other sector takes every match.
                    for (UserSectorInfoImpl it : mUserSectorInfoList) {
                        if (it.isMain()) {
                            for (DepartmentInfoImpl dt : mDepartInfoList) {
                                if (dt.getDepartId() == it.getDepartId()) {
                                    ds.add(dt.getDepartName());
                                    ids.add(dt.getDepartId());
                                    break;
                                }
                            }
                        } else {
                            for (DepartmentInfoImpl dt : mDepartInfoList) {
                                if (dt.getDepartId() == it.getDepartId()) {
                                    ds.add(dt.getDepartName());
                                    ids.add(dt.getDepartId());
                                }
                            }
                        }
                    }

                    // Joins the names with commas and drops the trailing comma; with no
                    // departments departName stays empty. For departments named A and B the result
                    // is "A,B".
                    for (String name : ds) {
                        sDepartName.append(name).append(",");
                    }
                    if (sDepartName.length() > 0) {
                        sDepartName.setLength(sDepartName.length() - 1);
                        departName = sDepartName.toString();
                    }
                    // For role 3, an exact string match with the launching department's name lets
                    // the picker offer both the partaking and launching departments; otherwise
                    // only the partaking department is offered, flagged as recipient, with the
                    // launching name passed along. In both cases the current users are excluded. A
                    // user in two departments matches only if the launch name equals the whole
                    // joined string.
                    if (myrole == 3) {
                        if (departName.equals(launchdepartName)) {
                            i.putExtra("ARGUMENTS_IS_JOINUSER", isJoinuser);
                            i.putExtra("ARGUMENTS_EXCEPT_USER", getAskUserAdapterUserIds());
                            i.putExtra("ARGUMENTS_ORG_ID", subjectInfoImpl.getPartakedepartid() + "," + subjectInfoImpl.getLaunchdepartid());
                        } else {
                            i.putExtra("ARGUMENTS_ORG_ID", subjectInfoImpl.getPartakedepartid() + "");
                            i.putExtra("ARGUMENTS_IS_JOINUSER", isJoinuser);
                            i.putExtra("ARGUMENTS_IS_RECIPIENT", true);
                            i.putExtra("ARGUMENTS_LAUNCDEPART_HNAME", launchdepartName);
                            i.putExtra("ARGUMENTS_EXCEPT_USER", getAskUserAdapterUserIds());
                        }
                    }
                }
                if (SubjectListActivity.ModID == 35) {
                    i.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择咨询接收人");
                    // Module 35 picks a single consulting receiver of the given user level.
                    i.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.ZiXunReceiver.toInteger());
                    i.putExtra("ARGUMENTS_MULTIPLE_SELECTED", false);
                }
                if (SubjectListActivity.ModID == 23) {
                    i.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择参与者");
                }
                i.setClass(mContext, SelectUserNewActivity.class);
                // The result arrives in onActivityResult, which reloads the list from the chosen
                // ids.
                startActivityForResult(i, SelectUserActivity.INTENT_SELECT_USER);
                SubjectDetailPersonsActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
            }

            @Override
            public void onButtonLastClick(View view) {
            }
        });
    }

    /**
     * Joins the adapter's user ids with commas in list order, e.g. users 5 and 9 give "5,9";
     * returns null when the list is null or empty, never an empty string.
     */
    private String getAskUserAdapterUserIds() {
        StringBuffer sb = new StringBuffer();
        List<SubjectUserAdapter.AskUserAdapterBean> users = SubjectDetailPersonsActivity.this.askUserAdapter.getList();
        if (users == null) return null;
        for (SubjectUserAdapter.AskUserAdapterBean user : users) {
            sb.append(user.userId).append(",");
        }
        String t = null;
        if (sb.length() > 0)
            t = sb.substring(0, sb.length() - 1);
        return t;
    }

    /**
     * Fills userSb with the current user's name when they are in the list, else with the first
     * user's name, else with "无", and returns the list size; a null list returns 0 and leaves
     * userSb untouched. For users 7 then 3 with iUserId 3, the first pass writes 7's name and the
     * second replaces it with 3's. userSb is expected to be empty on entry.
     */
    private int getAskUserDisplayNames(StringBuffer userSb) {
        List<SubjectUserAdapter.AskUserAdapterBean> users = SubjectDetailPersonsActivity.this.askUserAdapter.getList();
        if (users != null) {
            int i = 0;
            SubjectUserAdapter.AskUserAdapterBean tuser = null;
            for (SubjectUserAdapter.AskUserAdapterBean user : users) {
                if (i == 0) {
                    tuser = user;
                }
                // Finding the current user clears any earlier name and stops the scan.
                if (user.userId == iUserId) {
                    userSb.setLength(0);
                    userSb.append(user.userName);
                    break;
                } else {
                    // Only the first name is written while the current user has not been found.
                    if (userSb.length() == 0) {
                        userSb.append(tuser != null ? tuser.userName : "");
                    }
                }
            }
            if (userSb.length() <= 0) {
                userSb.append("无");
            }
            return users.size();
        }
        return 0;
    }

    /**
     * Sets RESULT_OK with relationUserIds, userName and userCount; both exit paths call it before
     * finishing.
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
        // Only cancels when the activity is leaving, so a save survives an ordinary pause;
        // cancelling leads to onCancelled, which stops the packet collector.
        if (this.isFinishing() && this.requestDetailTask != null) {
            requestDetailTask.cancel(true);
        }
        super.onPause();
    }

    /**
     * Loads the listed users into the shared users list off the UI thread and returns null;
     * onPostExecute then binds the list and decides whether to save.
     */
    class LoadUserTask extends AsyncTask<String, Void, RequestUserInfoImpl> {

        @Override
        protected void onPreExecute() {
            // Cleared on the UI thread before the background fill, so each load replaces rather
            // than appends.
            users.clear();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(RequestUserInfoImpl result) {
            super.onPostExecute(result);
            SubjectDetailPersonsActivity.this.askUserAdapter.setList(users);
            SubjectDetailPersonsActivity.this.userlistview_lv.setAdapter(SubjectDetailPersonsActivity.this.askUserAdapter);
            // Records the ids now shown for this role; isCanSave compares them with the old ones.
            SubjectDetailPersonsActivity.this.newRelationUsersIds.put(itemUserRoleType, getAskUserAdapterUserIds());
            // A save is sent only when the ids differ from those recorded at the first load or the
            // last successful save and
            // this is not the first load. The 500 ms delay is posted on the header view, so the
            // task starts on the UI thread.
            if (isCanSave() && !isFirstLoad) {
                mHeader.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SubjectDetailPersonsActivity.this.requestDetailTask = new RequestDetailTask();
                        SubjectDetailPersonsActivity.this.requestDetailTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                    }
                }, 500);
            }
            // Cleared after the check, so the first load never saves even when the ids differ.
            isFirstLoad = false;
        }

        @Override
        protected RequestUserInfoImpl doInBackground(String... params) {
            IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
            if (type != null && type.equals("meeting")) {
                IMeetingUserProvider requestUserProvider = new MeetingUserProviderImpl();
                // A non-empty picker result is resolved id by id: each id must parse as an int,
                // and the rows are then sorted by their sort field. This path leaves
                // oldRelationUsersIds unchanged.
                if (relationUserIds != null && !"".equals(relationUserIds)) {
                    String[] userIds = relationUserIds.split(",");
                    for (int i = 0; i < userIds.length; i++) {
                        // The role row may be absent; converToAdapterBean then fills only the user
                        // fields.
                        MeetingUserInfoImpl userInfoImpl = requestUserProvider.getSingleMeetingUser(meetingInfoImpl.getConferenceid(), Integer.parseInt(userIds[i]), itemUserRoleType);
                        UserInfoImpl uii = userProvider.getUserById(Integer.parseInt(userIds[i]));
                        AskUserAdapterBean adbean = converToAdapterBean(userInfoImpl, uii);
                        if (adbean != null) {
                            users.add(adbean);
                        }
                    }
                    Collections.sort(users, new CompareUsers());
                } else {
                    // Without a selection, the stored users of this role are loaded in provider
                    // order and their ids, comma-joined, become the old ids for comparison.
                    String old_userids = null;
                    DbResult<MeetingUserInfoImpl> dbres = requestUserProvider.getMeetingUsers(meetingInfoImpl.getConferenceid(), itemUserRoleType);
                    List<MeetingUserInfoImpl> dusers = dbres.getList();
                    for (MeetingUserInfoImpl u : dusers) {
                        UserInfoImpl uii = userProvider.getUserById(u.getUserid());
                        AskUserAdapterBean adbean = converToAdapterBean(u, uii);
                        if (adbean != null) {
                            users.add(adbean);
                            if (old_userids == null)
                                old_userids = u.getUserid() + ",";
                            else
                                old_userids += u.getUserid() + ",";
                        }
                        // The entry is rewritten after each row, so after the loop it holds all
                        // collected ids without the trailing comma.
                        if (old_userids != null) {
                            oldRelationUsersIds.put(itemUserRoleType, old_userids.substring(0, old_userids.length() - 1));
                        }
                    }
                }
            } else {
                ISubjectUserProvider requestUserProvider = new SubjectUserProviderImpl();

                if (relationUserIds != null && !"".equals(relationUserIds)) {
                    String[] userIds = relationUserIds.split(",");
                    for (int i = 0; i < userIds.length; i++) {
                        SubjectUserInfoImpl userInfoImpl = requestUserProvider.getSingleSubjectUser(subjectInfoImpl.getId(), Integer.parseInt(userIds[i]), itemUserRoleType);
                        UserInfoImpl uii = userProvider.getUserById(Integer.parseInt(userIds[i]));
                        AskUserAdapterBean adbean = converToAdapterBean(userInfoImpl, uii);
                        if (adbean != null) {
                            users.add(adbean);
                        }
                    }
                    Collections.sort(users, new CompareUsers());
                } else {
                    String old_userids = null;
                    ArrayList<AskUserAdapterBean> iUsers = new ArrayList<AskUserAdapterBean>();
                    DbResult<SubjectUserInfoImpl> dbres = requestUserProvider.getSubjectUsers(subjectInfoImpl.getId(), itemUserRoleType);
                    List<SubjectUserInfoImpl> dusers = dbres.getList();
                    for (SubjectUserInfoImpl u : dusers) {
                        UserInfoImpl uii = userProvider.getUserById(u.getUserId());
                        AskUserAdapterBean adbean = converToAdapterBean(u, uii);
                        if (adbean != null) {
                            // Rows of the current user are also kept aside for the directed case
                            // below.
                            if (u.getUserId() == iUserId)
                                iUsers.add(adbean);
                            users.add(adbean);
                            if (old_userids == null)
                                old_userids = u.getUserId() + ",";
                            else
                                old_userids += u.getUserId() + ",";
                        }
                    }
                    //如果为定向添加，并且是参与者
                    if (moduleid == 23 && subjectInfoImpl.isdirect == 1 && myrole == 3) {
                        // When the current user has rows, the list shrinks to them and the old ids
                        // become the first such row's user id alone; if they have none the full
                        // list is kept.
                        if (iUsers.size() > 0) {
                            users.clear();
                            users.addAll(iUsers);
                            old_userids = iUsers.get(0).userId + ",";
                        }
                    }
                    // With no stored rows nothing is written, so any earlier entry for this role
                    // stays.
                    if (old_userids != null) {
                        oldRelationUsersIds.put(itemUserRoleType, old_userids.substring(0, old_userids.length() - 1));
                    }
                }
            }
            return null;
        }
    }

    /**
     * Sends the new id list for this role to the server as an XMPP SET request and waits for the
     * matching reply; on success oldRelationUsersIds catches up so the same list is not sent
     * again.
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
            if (aBoolean) {
                // Copying the saved ids into the old map makes the next comparison see no change
                // until the list changes again.
                oldRelationUsersIds.put(itemUserRoleType, newRelationUsersIds.get(itemUserRoleType));
                DialogUtils.showTips(SubjectDetailPersonsActivity.this.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "修改成功");
            } else {
                String error = "操作失败";
                // A server error text from the subject path replaces the generic message; the
                // meeting path never sets errormsg.
                if (!Util.isNullOrEmpty(errormsg))
                    error = errormsg;
                DialogUtils.showTips(SubjectDetailPersonsActivity.this.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, error);
            }
            super.onPostExecute(aBoolean);
        }

        @Override
        protected void onCancelled() {
            // Stops waiting for the reply when the task is cancelled from onPause.
            if (collector != null) collector.cancel();
            super.onCancelled();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            XmppManager xmpp = XmppManager.getInstance();
            xmpp.xmppPreExecute(new XmppManager.XmppParams());
            XMPPConnection connection = xmpp.getConnection();
            // Without an authenticated connection nothing is sent and the task reports failure.
            if (connection != null && connection.isAuthenticated()) {
                if (type != null && type.equals("meeting")) {
                    MeetingPacket packet = new MeetingPacket();
                    packet.setType(IQ.IqType.SET);
                    // The collector is created before sending and filtered on the packet id, so
                    // only the reply to this request is caught.
                    collector = connection.createPacketCollector(new PacketIDFilter(
                            packet.getPacketID()));
                    MeetingListInfo requests = new MeetingListInfo();
                    // Meeting requests always carry the join-user flag; the subject request below
                    // sets it only for role 3.
                    requests.setIsjoinuser(1);
                    MeetingDetilInfo request = new MeetingDetilInfo();
                    request.setJoinuserid(newRelationUsersIds.get(itemUserRoleType));
                    request.setConferenceid(meetingInfoImpl.getConferenceid());
                    requests.setmDetilInfos(request);
                    packet.addItem(requests);
                    IQ response = null;
                    try {
                        connection.sendPacket(packet);
                        // Waits up to Smack's reply timeout; a timeout leaves response null, which
                        // counts as failure.
                        response = (IQ) collector.nextResult(SmackConfiguration
                                .getPacketReplyTimeout());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The collector is released whether or not a reply came.
                        if (collector != null)
                            collector.cancel();
                    }
                    // Any reply that is not of type ERROR counts as success; the broadcast then
                    // lets registered receivers refresh.
                    if (response != null && response.getType() != IQ.IqType.ERROR) {
                        Intent intent = new Intent("ACTION_REFRESH_REQUEST_STATE");
                        sendBroadcast(intent);
                        return true;
                    }
                } else {
                    // The subject packet is built for the module held in
                    // SubjectListActivity.ModID.
                    SubjectPacket packet = new SubjectPacket(SubjectListActivity.ModID);
                    packet.setType(IQ.IqType.SET);
                    collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
                    SubjectsInfo requests = new SubjectsInfo();
                    if (itemUserRoleType == 3) {
                        requests.setIsjoinuser(1);
                    }
                    com.cms.xmpp.packet.model.SubjectInfo request = new com.cms.xmpp.packet.model.SubjectInfo();
                    request.setJoinuserid(newRelationUsersIds.get(itemUserRoleType));
                    request.setId(subjectInfoImpl.getId());
                    requests.addRequest(request);
                    packet.addItem(requests);
                    IQ response = null;
                    try {
                        connection.sendPacket(packet);
                        response = (IQ) collector.nextResult(SmackConfiguration
                                .getPacketReplyTimeout());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (collector != null)
                            collector.cancel();
                    }
                    if (response != null && response.getType() != IQ.IqType.ERROR) {
                        Intent intent = new Intent("ACTION_REFRESH_REQUEST_STATE");
                        sendBroadcast(intent);
                        return true;
                    } else if (response != null) {
                        errormsg = response.getError().getMessage();
                    }
                }
            }
            return false;
        }
    }

    public boolean isCanSave() {
        // Compares the ids recorded at the first load or last successful save with the current
        // ones, per role.
        boolean f = AskCommon.isUserModified(oldRelationUsersIds, newRelationUsersIds);

        return f;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code is accepted as long as the result is RESULT_OK.
        if (resultCode == RESULT_OK) {
            List<UserInfoImpl> userInfos = new ArrayList<UserInfoImpl>();
            ArrayList<PersonInfo> personInfos = data.getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");
            StringBuffer sb = new StringBuffer();
            // Selected ids are joined with commas in picker order; an empty selection leaves
            // relationUserIds null, so the reload shows the stored users again and re-records the
            // old ids.
            for (PersonInfo user : personInfos) {
                sb.append(user.getUserId()).append(",");
                userInfos.add(converPersonInfoToUserInfo(user));
            }
            String t = null;
            if (sb.length() > 0)
                t = sb.substring(0, sb.length() - 1);
            relationUserIds = t;
            // Reloading recomputes the new ids and may start a save.
            new LoadUserTask().executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Copies only id, name and avatar from the picker entry.
     */
    public UserInfoImpl converPersonInfoToUserInfo(PersonInfo p) {
        UserInfoImpl u = new UserInfoImpl();
        u.setUserId(p.getUserId());
        u.setUserName(p.getUserName());
        u.setAvatar(p.getAvator());

        return u;
    }

    @Override
    public void onBackPressed() {
        // Setting the result before super.onBackPressed ensures the caller gets it when the
        // activity finishes.
        setCurrentPageValues();
        super.onBackPressed();
        SubjectDetailPersonsActivity.this.overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
    }

    /**
     * Builds a row from the user record and the subject role row; either may be null, leaving its
     * fields at their defaults. A null look time stays null, otherwise getDate formats it.
     */
    private AskUserAdapterBean converToAdapterBean(SubjectUserInfoImpl reqUser, UserInfoImpl uii) {
        AskUserAdapterBean adapterBean = new AskUserAdapterBean();
        if (uii != null) {
            adapterBean.userId = uii.getUserId();
            adapterBean.userName = uii.getUserName();
            adapterBean.avatar = uii.getAvatar();
            adapterBean.sex = uii.getSex();
        }
        if (reqUser != null) {
            adapterBean.readtime = reqUser.getLooktime() == null ? null : getDate(reqUser.getLooktime());
            adapterBean.requestid = reqUser.getSubjectid();
            adapterBean.userstatus = reqUser.getUserroleid();
            adapterBean.isread = reqUser.getIsRead();
            adapterBean.sort = reqUser.getSort();
            adapterBean.userstate = reqUser.getUserState();
        }
        return adapterBean;
    }

    /**
     * Meeting variant: readtime and isread come from the check-in time and check-in flag, and
     * userstate is not set.
     */
    private AskUserAdapterBean converToAdapterBean(MeetingUserInfoImpl reqUser, UserInfoImpl uii) {
        AskUserAdapterBean adapterBean = new AskUserAdapterBean();
        adapterBean.userId = uii.getUserId();
        adapterBean.userName = uii.getUserName();
        adapterBean.avatar = uii.getAvatar();
        adapterBean.sex = uii.getSex();
        if (reqUser != null) {
            adapterBean.readtime = reqUser.getChecktime() == null ? null : getDate(reqUser.getChecktime());
            adapterBean.requestid = reqUser.getConferenceid();
            adapterBean.userstatus = reqUser.getUserroleid();
            adapterBean.isread = reqUser.getIscheckin();
            adapterBean.sort = reqUser.getSort();
        }
        return adapterBean;
    }


    /**
     * Parses text in the form yyyy-MM-dd HH:mm:ss.SSS; if parsing fails the calendar keeps the
     * current time, and the result is whatever Util.showTime3 makes of that calendar.
     */
    public String getDate(String datetime) {
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(sdf.parse(datetime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return Util.showTime3(cal, "");
    }

    /**
     * Orders rows by ascending sort value; Collections.sort is stable, so equal values keep their
     * load order.
     */
    class CompareUsers implements Comparator<AskUserAdapterBean> {

        @Override
        public int compare(AskUserAdapterBean lhs, AskUserAdapterBean rhs) {

            return lhs.sort - rhs.sort;
        }

    }
}
