/*
 * Shows the people attached to one role of a request as a list and, when the current user may
 * edit, lets them pick a new set through a user picker. onCreate reads the request, the role and
 * the current ids from the intent, decides whether editing is allowed, then runs LoadUserTask on a
 * serial executor, which builds adapter beans from database lookups in the background and binds
 * them on the UI thread. When the picker returns, onActivityResult rebuilds relationUserIds and
 * reloads with isCanSave set, and that load starts RequestDetailTask half a second later with
 * newRelationUsersIds. Leaving by the header back button or the system back button sets the ids,
 * one display name and a count as the activity result. The users list is shared across loads:
 * onPreExecute clears it, doInBackground fills it and onPostExecute hands it to the adapter.
 */
package com.cms.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;

import com.cms.activity.fragment.AskCommon;
import com.cms.activity.fragment.AskCommon.RequestIntentParam;
import com.cms.activity.utils.detailtask.RequestDetailTask;
import com.cms.adapter.AskUserAdapter;
import com.cms.adapter.AskUserAdapter.AskUserAdapterBean;
import com.cms.adapter.PersonInfo;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UIHeaderBarView.OnNavigationButtonClickListener;
import com.cms.common.DepartHeadUsers;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IRequestUserProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.RequestInfoImpl;
import com.cms.db.model.RequestUserInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.enums.RequestUserRole;
import com.cms.db.model.enums.UserLevel;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.RequestState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RequestDetailPersonsActivity extends BaseFragmentActivity {

    private Context mContext;
    private UIHeaderBarView mHeader;

    /**
     * Id of the logged-in user, read before initView because the edit check and the leader lookups
     * compare against it.
     */
    private int iUserId;
    private ListView userlistview_lv;
    private AskUserAdapter askUserAdapter;
    /**
     * The same list instance is reused by every load, so each LoadUserTask must clear it in
     * onPreExecute before doInBackground appends to it.
     */
    private final ArrayList<AskUserAdapterBean> users = new ArrayList<AskUserAdapterBean>();
    private RequestInfoImpl requestInfoImpl;
    /**
     * Role whose people this page shows; it picks the header title, the picker's user level, which
     * other roles are excluded and the key under which ids are stored.
     */
    private int relationUserRoleId;
    /*** 关联用户 */
    private String relationUserIds;
    private RequestDetailTask requestDetailTask;
    private AskCommon.RequestIntentParam paramIntent;
    /**
     * Defaults to -1 when the extra is missing; BEIREQUESTUSER makes the first load show the
     * request's own list and stops the receiver from editing, and REPORTEQUESTUSER makes a picker
     * result also add the request's leaders.
     */
    private int itemUserRoleType;
    /**
     * Set once in initView; it chooses the adapter mode and gates whether the next button can ever
     * be shown.
     */
    private boolean canChange = true;
    /**
     * Both maps are keyed by role id; the old one holds the ids passed in, the new one is
     * rewritten after each load and passed to RequestDetailTask.
     */
    public SparseArray<String> oldRelationUsersIds = new SparseArray<String>();
    public SparseArray<String> newRelationUsersIds = new SparseArray<String>();
    /*** 是否可以撤销 */
    private boolean revocation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_detail_people);

        mContext = this;
        // Must run before initView, since isCanEditUser compares this id with the sender, receiver
        // and max-grade user.
        iUserId = XmppManager.getInstance().getUserId();

        Intent i = getIntent();
        // The parameter object is required; its fields are read on the next lines with no null
        // check.
        paramIntent = (RequestIntentParam) i.getSerializableExtra(RequestIntentParam.ASK_PARAM_INTEN_NAME);

        relationUserRoleId = paramIntent.relationUserRoleId;
        relationUserIds = paramIntent.relationUserIds;
        oldRelationUsersIds.put(relationUserRoleId, paramIntent.relationUserIds);

        // Must be present before initView, because the edit check reads the request state and
        // close flag from it.
        requestInfoImpl = (RequestInfoImpl) i.getSerializableExtra("requestInfoImpl");
        itemUserRoleType = i.getIntExtra("itemUserRoleType", -1);
        revocation = i.getBooleanExtra("revocation", false);

        initView();
        initEvent();

        // The first load passes false so it only displays users and never saves.
        LoadUserTask task = new LoadUserTask(false);
        task.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
    }

    public void initView() {

        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        String roleName = RequestUserRole.getStateName(relationUserRoleId);
        mHeader.setTitle(roleName);
        // Hidden until LoadUserTask confirms that the current user has a record in the request and
        // may edit.
        mHeader.setButtonNextVisible(false);
        userlistview_lv = (ListView) findViewById(R.id.userlistview_lv);
        canChange = isCanEditUser();
        // Adapter mode is 1 when editable and 0 when read-only.
        askUserAdapter = new AskUserAdapter(this, canChange ? 1 : 0);
    }

    /**
     * 已超时不可编辑；
     * 收件人（且条目不是被请示人）、部门领导、请示人或最高级别用户可编辑人员
     */
    private boolean isCanEditUser() {
        // Example: the receiver opening a BEIREQUESTUSER item gets edit rights only if they are
        // also a department leader, the sender or the max-grade user.
        boolean isCanEditUser = false;
        int state = requestInfoImpl.getState();
        if (RequestState.Timeout.getValue() == state) {
            return isCanEditUser;
        }
        if (iUserId == paramIntent.receiverUserId && itemUserRoleType != RequestUserRole.BEIREQUESTUSER.getValue()) {
            isCanEditUser = true;
        } else if (isLeader2("" + iUserId)) {
            isCanEditUser = true;
        } else if (iUserId == paramIntent.senderUserId || iUserId == requestInfoImpl.maxGradeLevelUserId) {
            isCanEditUser = true;
        }
        return isCanEditUser;
    }

    /**
     * 是否为部门领导
     */
    private boolean isLeader2(String id) {
        boolean isLeader = false;
        if (Util.isNullOrEmpty(id)) {
            return isLeader;
        }
        // Checks the app-wide department head list, unlike isLeader, which checks the Leader_USER
        // entries stored on this request.
        List<PersonInfo> leaderUsers = DepartHeadUsers.getInstance().getLeadersUsers();
        if (leaderUsers == null || leaderUsers.size() <= 0) {
            return isLeader;
        }
        for (int i = 0; i < leaderUsers.size(); i++) {
            PersonInfo info = leaderUsers.get(i);
            if (id.equals("" + info.getUserId())) {
                isLeader = true;
                break;
            }
        }
        return isLeader;
    }

    private void initEvent() {
        mHeader.setOnButtonClickListener(new OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View v) {
                // The result has to be set before finish so the caller receives the current ids,
                // name and count.
                setCurrentPageValues();
                finish();
                overridePendingTransition(R.anim.none, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View v) {

                StringBuilder sb = new StringBuilder();
                List<PersonInfo> mLeaders = DepartHeadUsers.getInstance().getLeadersUsers();
                if (mLeaders != null) {
                    for (PersonInfo p : mLeaders) {
                        sb.append(p.getUserId()).append(",");
                    }
                }
                // Users already holding the other roles are sent as the picker's exclusion list,
                // and the ids on screen are sent as the preselection.
                List<RequestUserInfoImpl> tempUsers = getExceptUsersInfos();
                String exceptUserIds = getUserIds(tempUsers);
                Intent i = new Intent();
                i.putExtra("ARGUMENTS_USER_IDS", getAskUserAdapterUserIds());
                i.putExtra("ARGUMENTS_EXCEPT_USER", exceptUserIds);
                // Join and report roles pick from Parent level, the BEIREQUESTUSER role picks a
                // single user from Parent level with its own title, the info-copy role picks from
                // All, and every other role picks from Child.
                if (relationUserRoleId == RequestUserRole.JOINEQUESTUSER.getValue() || relationUserRoleId == RequestUserRole.REPORTEQUESTUSER.getValue()) {
                    i.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.Parent.toInteger());
                } else if (relationUserRoleId == RequestUserRole.BEIREQUESTUSER.getValue()) {
                    i.putExtra("ARGUMENTS_MULTIPLE_SELECTED", false);
                    i.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择被请示人");
                    i.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.Parent.toInteger());
                } else if (relationUserRoleId == RequestUserRole.INFOCOPYEQUESTUSER.getValue()) {
                    i.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.All.toInteger());
                } else {
                    i.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.Child.toInteger());
                }
                i.setClass(mContext, SelectUserNewActivity.class);
                startActivityForResult(i, SelectUserActivity.INTENT_SELECT_USER);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
            }

            @Override
            public void onButtonLastClick(View v) {
            }
        });
    }

    /**
     * Joins ids with commas and no trailing comma, so users 3 and 7 give "3,7"; a null list gives
     * null and an empty list gives an empty string.
     */
    private String getUserIds(List<RequestUserInfoImpl> tempUsers) {
        if (tempUsers == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int size = tempUsers.size();
        for (int i = 0; i < size; i++) {
            RequestUserInfoImpl user = tempUsers.get(i);
            sb.append(user.getUserId());
            if (i < size - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Gathers the users of the four listed roles except the one being edited; for example, editing
     * the join role collects the BEIREQUESTUSER, report and info-copy users. Duplicates across
     * roles are kept, and a role with no list adds nothing.
     */
    private List<RequestUserInfoImpl> getExceptUsersInfos() {
        List<RequestUserInfoImpl> users = new ArrayList<RequestUserInfoImpl>();
        List<RequestUserInfoImpl> tempUsers = new ArrayList<RequestUserInfoImpl>();
        if (relationUserRoleId != RequestUserRole.BEIREQUESTUSER.getValue()) {
            tempUsers = requestInfoImpl.getUsers(RequestUserRole.BEIREQUESTUSER.getValue());
            if (tempUsers != null) {
                users.addAll(tempUsers);
            }
        }
        if (relationUserRoleId != RequestUserRole.JOINEQUESTUSER.getValue()) {
            tempUsers = requestInfoImpl.getUsers(RequestUserRole.JOINEQUESTUSER.getValue());
            if (tempUsers != null) {
                users.addAll(tempUsers);
            }
        }
        if (relationUserRoleId != RequestUserRole.REPORTEQUESTUSER.getValue()) {
            tempUsers = requestInfoImpl.getUsers(RequestUserRole.REPORTEQUESTUSER.getValue());
            if (tempUsers != null) {
                users.addAll(tempUsers);
            }
        }
        if (relationUserRoleId != RequestUserRole.INFOCOPYEQUESTUSER.getValue()) {
            tempUsers = requestInfoImpl.getUsers(RequestUserRole.INFOCOPYEQUESTUSER.getValue());
            if (tempUsers != null) {
                users.addAll(tempUsers);
            }
        }
        return users;
    }

    /**
     * Appends a comma after every id and then cuts the last one, so ids 5 and 9 give "5,9"; an
     * empty adapter list returns null, not an empty string.
     */
    private String getAskUserAdapterUserIds() {
        StringBuffer sb = new StringBuffer();
        List<AskUserAdapterBean> users = askUserAdapter.getList();
        if (users == null) {
            return null;
        }
        for (AskUserAdapterBean user : users) {
            sb.append(user.userId).append(",");
        }
        if (sb.length() > 0) {
            return sb.substring(0, sb.length() - 1);
        } else {
            return null;
        }
    }

    /**
     * userSb must be empty on entry. On the first pass it takes the first user's name; if the
     * current user appears anywhere, the buffer is reset to that user's name and the loop stops.
     * With users A then B where B is the current user, the result is "B" and the count is 2; with
     * an empty list the text is "无".
     */
    private int getAskUserDisplayNames(StringBuffer userSb) {
        List<AskUserAdapterBean> users = askUserAdapter.getList();
        if (users != null) {
            AskUserAdapterBean firstuser = null;
            int i = 0;
            for (AskUserAdapterBean user : users) {
                if (i == 0) {
                    firstuser = user;
                }
                if (user.userId == iUserId) {
                    userSb.setLength(0);
                    userSb.append(user.userName);
                    break;
                }
                if (userSb.length() == 0) {
                    userSb.append(firstuser != null ? firstuser.userName : "");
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
     * relationUserIds may be null when nothing is listed; the caller gets it with the chosen
     * display name and the number of listed users.
     */
    private void setCurrentPageValues() {
        Intent i = new Intent();
        i.putExtra("relationUserIds", getAskUserAdapterUserIds());
        StringBuffer userSb = new StringBuffer();
        int count = getAskUserDisplayNames(userSb);
        i.putExtra("userName", userSb.toString());
        i.putExtra("userCount", count);
        this.setResult(RESULT_OK, i);
    }

    @Override
    protected void onPause() {
        // Cancels a pending save only when the activity is really finishing, so a pause without
        // finishing lets the save continue.
        if (isFinishing() && requestDetailTask != null) {
            requestDetailTask.cancel(true);
        }
        super.onPause();
    }

    /**
     * isCanSave is false for the first display and true after a picker selection, when the new
     * list must also be saved.
     */
    class LoadUserTask extends AsyncTask<String, Void, RequestUserInfoImpl> {
        boolean isCanSave;

        public LoadUserTask(boolean b) {
            this.isCanSave = b;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background fill, so entries from a previous load do
            // not remain.
            users.clear();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(RequestUserInfoImpl result) {

            super.onPostExecute(result);
            askUserAdapter.setList(users);
            userlistview_lv.setAdapter(askUserAdapter);

            // Records the ids now on screen under the current role; RequestDetailTask receives
            // this map.
            newRelationUsersIds.put(relationUserRoleId, getAskUserAdapterUserIds());

            // The next button appears only when the user has a record in this request and
            // canChange is set; the close check below runs afterwards, so a closed request hides
            // it either way.
            if (result != null && canChange) {
                mHeader.setButtonNextVisible(true);
            }
            if (requestInfoImpl.isclose == 1) {
                mHeader.setButtonNextVisible(false);
            }

            if (isCanSave) {
                // The save is posted on the header view with a 500 ms delay rather than started
                // directly.
                mHeader.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        requestDetailTask = new RequestDetailTask(RequestDetailPersonsActivity.this,
                                requestInfoImpl, relationUserRoleId, newRelationUsersIds, 4);
                        requestDetailTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                    }
                }, 500);
            }
        }

        @Override
        protected RequestUserInfoImpl doInBackground(String... params) {
            IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
            IRequestUserProvider requestUserProvider = DBHelper.getInstance().getProvider(IRequestUserProvider.class);

            // For a BEIREQUESTUSER item on the first load, the request's own BEIREQUESTUSER list is
            // shown in stored order, unsorted; after a selection, relationUserIds is used instead.
            if (itemUserRoleType == RequestUserRole.BEIREQUESTUSER.getValue() && !isCanSave) {
                // Takes the BEIREQUESTUSER list straight from the loaded request, so no per-role
                // database lookup or leader marking happens in this branch.
                List<RequestUserInfoImpl> beRequestUsers = requestInfoImpl.getUsers().get(RequestUserRole.BEIREQUESTUSER.getValue());
                for (RequestUserInfoImpl u : beRequestUsers) {
                    UserInfoImpl uii = userProvider.getUserById(u.getUserId());
                    AskUserAdapterBean adbean = converToAdapterBean(u, uii);
                    if (adbean != null) {
                        users.add(adbean);
                    }
                }
            } else if (relationUserIds != null && !"".equals(relationUserIds)) {

                // Each id is handled in its own try block, so any exception for one id skips only
                // that user; for "3,x,7" only users 3 and 7 are listed.
                String[] userIds = relationUserIds.split(",");

                for (int i = 0; i < userIds.length; i++) {
                    try {
                        RequestUserInfoImpl userInfoImpl = requestUserProvider.getSingleRequestUser(paramIntent.requestId,
                                Integer.parseInt(userIds[i]), relationUserRoleId);
                        UserInfoImpl uii = userProvider.getUserById(Integer.parseInt(userIds[i]));
                        AskUserAdapterBean adbean = converToAdapterBean(userInfoImpl, uii);
                        if (adbean != null) {
                            // Leader marking uses the request's own Leader_USER list, not the
                            // department head list.
                            if (isLeader(userIds[i])) {
                                adbean.isLeader = true;
                            }
                            users.add(adbean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // 排序
                Collections.sort(users, new CompareUsers());
            }
            RequestUserInfoImpl userInfo = null;
            // flags[1] stands for the receiver in the code below; the role used for the lookup is
            // REQUESTUSER by default, BEIREQUESTUSER for the receiver, and Leader_USER whenever
            // the user is a department leader, which overrides the other two.
            boolean[] flags = AskCommon.isISenderOrReceiverUser(iUserId, paramIntent.senderUserId, paramIntent.receiverUserId);

            boolean isLeader = isLeader2("" + iUserId);
            if (flags[0] || flags[1] || isLeader) {
                int userRole = RequestUserRole.REQUESTUSER.getValue();
                if (flags[1]) {
                    userRole = RequestUserRole.BEIREQUESTUSER.getValue();
                }
                if (isLeader) {
                    userRole = RequestUserRole.Leader_USER.getValue();
                }
                // Stays null when the user is not sender, receiver or leader, and a null result
                // keeps the next button hidden.
                userInfo = requestUserProvider.getSingleRequestUser(paramIntent.requestId, iUserId, userRole);
            }
            return userInfo;
        }

    }

    class CompareUsers implements Comparator<AskUserAdapterBean> {
        @Override
        public int compare(AskUserAdapterBean lhs, AskUserAdapterBean rhs) {
            // Subtracts the two sort values, so smaller values come first.
            return lhs.sort - rhs.sort;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // The picker returns the chosen people; their ids are joined with commas.
            ArrayList<PersonInfo> personInfos = data.getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");

            StringBuffer sb = new StringBuffer();
            for (PersonInfo user : personInfos) {
                sb.append(user.getUserId()).append(",");
            }
            // For a report item the request's leaders are added after the picked users, so picking
            // 3 and 5 with leader 9 gives "3,5,9".
            if (RequestUserRole.REPORTEQUESTUSER.getValue() == itemUserRoleType) {
                // 添加部门领导
                List<RequestUserInfoImpl> leaderUsers = requestInfoImpl.getUsers().get(RequestUserRole.Leader_USER.getValue());
                if (leaderUsers != null && leaderUsers.size() > 0) {
                    for (int i = 0; i < leaderUsers.size(); i++) {
                        RequestUserInfoImpl info = leaderUsers.get(i);
                        sb.append(info.getUserId()).append(",");
                    }
                }
            }
            // An empty selection sets relationUserIds to null, and the reload then shows an empty
            // list.
            if (sb.length() > 0) {
                relationUserIds = sb.substring(0, sb.length() - 1);
            } else {
                relationUserIds = null;
            }
            // Reloading with true makes onPostExecute start the save after the list is shown.
            LoadUserTask task = new LoadUserTask(true);
            task.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Sets the result before the default back handling finishes the activity.
        setCurrentPageValues();
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
    }

    /**
     * Matches an id string against the Leader_USER entries of this request; an empty id or a
     * missing list gives false.
     */
    private boolean isLeader(String idString) {

        if (Util.isNullOrEmpty(idString)) {
            return false;
        }
        List<RequestUserInfoImpl> leaderUsers = requestInfoImpl.getUsers().get(RequestUserRole.Leader_USER.getValue());
        if (leaderUsers == null || leaderUsers.size() <= 0) {
            return false;
        }
        for (int i = 0; i < leaderUsers.size(); i++) {
            RequestUserInfoImpl info = leaderUsers.get(i);
            String userid = "" + info.getUserId();
            if (idString.equals(userid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * uii is dereferenced first, so it must not be null; with a null reqUser only id, name and
     * avatar are filled. The read flag is skipped for the report role, and sex is set only when
     * reqUser is present.
     */
    private AskUserAdapterBean converToAdapterBean(RequestUserInfoImpl reqUser,
                                                   UserInfoImpl uii) {
        AskUserAdapterBean adapterBean = new AskUserAdapterBean();
        adapterBean.userId = uii.getUserId();
        adapterBean.userName = uii.getUserName();
        adapterBean.avatar = uii.getAvatar();
        if (reqUser != null) {
            adapterBean.requestid = reqUser.getRequestId();
            adapterBean.userstatus = reqUser.getUserStatus();
            adapterBean.ismustreply = reqUser.getIsMustReply();
            if (relationUserRoleId != RequestUserRole.REPORTEQUESTUSER.getValue()) {
                adapterBean.isread = reqUser.getIsRead();
            }
            adapterBean.sort = reqUser.getSort();
            adapterBean.sex = uii.getSex();
        }
        return adapterBean;
    }

}
