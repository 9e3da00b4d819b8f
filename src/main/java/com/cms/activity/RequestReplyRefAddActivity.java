/*
 * Lets the user post a new reply that quotes an existing reply on a request, and sends it to the
 * server over XMPP. onCreate reads the quoted reply from the launching intent. initView then
 * titles the screen and looks up the parent request in the local database; only when the request
 * is missing does it start LoadRequestOtherInfoTask to fetch the request, its alert users, roles
 * and tags. A ContentFragment collects text, @-mentions and attachments, while an SmsView picks
 * SMS reminder recipients, and @-picker results flow back through onActivityResult into
 * selectUsers and the SMS view. Tapping OK validates the input, copies the SMS settings into
 * fields and runs ReplyRefAddTask, which on success broadcasts a reply-refresh action and closes
 * the screen.
 */
package com.cms.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.cms.activity.AtActivity.AtUser;
import com.cms.activity.fragment.AskCommon;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.smss.SmsView;
import com.cms.activity.smss.SmsView.GetSMSUsersListener;
import com.cms.activity.smss.SmsView.OnSmsCheckboxCheckedListener;
import com.cms.adapter.AtUsers;
import com.cms.adapter.PersonInfo;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UIHeaderBarView.OnNavigationButtonClickListener;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IRequestAlertUserProvider;
import com.cms.db.IRequestProvider;
import com.cms.db.IRequestTagProvider;
import com.cms.db.IRequestUserProvider;
import com.cms.db.IRoleProvider;
import com.cms.db.model.RequestAlertUserInfoImpl;
import com.cms.db.model.RequestInfoImpl;
import com.cms.db.model.RequestReplyInfoImpl;
import com.cms.db.model.RequestTagInfoImpl;
import com.cms.db.model.RequestUserInfoImpl;
import com.cms.db.model.RoleInfoImpl;
import com.cms.db.model.enums.RequestUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.XmppManager.XmppParams;
import com.cms.xmpp.packet.RequestAlertUserPacket;
import com.cms.xmpp.packet.RequestPacket;
import com.cms.xmpp.packet.RequestReplyPacket;
import com.cms.xmpp.packet.RequestTagPacket;
import com.cms.xmpp.packet.model.RequestAlertUsersInfo;
import com.cms.xmpp.packet.model.RequestInfo;
import com.cms.xmpp.packet.model.RequestRepliesInfo;
import com.cms.xmpp.packet.model.RequestReplyInfo;
import com.cms.xmpp.packet.model.RequestTagsInfo;
import com.cms.xmpp.packet.model.RequestsInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.IQ.IqType;

/**
 * Hosts the quote-reply form and implements the content-change callback of ContentFragment, which
 * it leaves empty here.
 */
public class RequestReplyRefAddActivity extends BaseFragmentActivity implements
        ContentFragment.OnContentChangeListener
{
    private UIHeaderBarView mHeader;
    private Button cancelBtn;
    private Button okBtn;

    private FragmentManager fm;
    private ContentFragment contentFrg;

    /**
     * Users picked through the @ picker, kept without duplicate userIds by add2SelectUsers and
     * mirrored into the SMS view's default recipients.
     */
    List<AtUser> selectUsers = new ArrayList<AtUser>();
    /**
     * The reply being quoted, taken from the intent extra "replyInfoImpl"; initView dereferences
     * it straight away, so the extra must be present.
     */
    private RequestReplyInfoImpl replyInfoImpl;
    /**
     * Parent request of the quoted reply. It is set from the local database in initView or by
     * LoadRequestOtherInfoTask on a background thread, and the SMS checkbox listener reads it
     * later.
     */
    RequestInfoImpl requestInfo;

    private LoadRequestOtherInfoTask loadRequestAttachTask;
    SmsView smsView;
    ViewGroup sms_parent_rl;
    /**
     * SMS flag and recipient ids copied from smsView on the UI thread before ReplyRefAddTask
     * starts, so the background submit reads these fields instead of touching the view.
     */
    private int canSendSms;
    private String smsReceiveUserIds;
    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragement_reply_edit);

        fm = getSupportFragmentManager();

        // initView runs after this and depends on replyInfoImpl being set.
        replyInfoImpl = (RequestReplyInfoImpl) getIntent().getSerializableExtra(
                "replyInfoImpl");

        initView();

        initEvents();
    }

    /**
     * Builds the header, the content fragment and the SMS view, and chooses between the local
     * request and a server fetch.
     */
    private void initView()
    {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);

        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        okBtn = (Button) findViewById(R.id.okBtn);

        replyInfoImpl.getContent();

        // When the quoted reply itself quotes another, the title shows the base reply's number,
        // matching the reply that submitReference actually references.
        int globalNo = replyInfoImpl.getGlobalNo();
        if (replyInfoImpl.getBaseReplyInfoImpl() != null)
        {
            globalNo = replyInfoImpl.getBaseReplyInfoImpl().getGlobalNo();
        }

        String title = String.format("引用第%s条回复", globalNo);
        mHeader.setTitle(title);

        // Stays null when the request is not in the local database, so both the fragment's
        // "atUsers" argument and the SMS candidate list start empty in that case.
        ArrayList<AtUser> atusers=null;
        // 获取本地rquest
        IRequestProvider requestProvider = DBHelper.getInstance().getProvider(
                IRequestProvider.class);
        requestInfo = requestProvider.getRequestById(replyInfoImpl
                .getRequestId());
        if (requestInfo != null)
        {
            AtUsers au = new AtUsers();
            atusers = au.processRequestInfoImpl(requestInfo);
        }
        else
        {
            // Runs on the shared thread pool. It fills requestInfo asynchronously, but it does not
            // rebuild the fragment's @ users.
            loadRequestAttachTask = new LoadRequestOtherInfoTask();
            loadRequestAttachTask.executeOnExecutor(
                    ThreadUtils.THREAD_POOL_EXECUTOR, new Integer[0]);
        }

        // The extras "intent_from" = 11, "atUsers" and "PARAM_ET_HINT" are read by
        // ContentFragment, so it must get them before it is added.
        Bundle attBundle = new Bundle();
        attBundle.putInt("intent_from", 11);
        attBundle.putSerializable("atUsers", atusers);
        contentFrg = new ContentFragment();
        attBundle.putString("PARAM_ET_HINT", getResources().getString(R.string.et_hint_at));
        contentFrg.setArguments(attBundle);
        FragmentTransaction trans = fm.beginTransaction();
        trans.add(R.id.content_ll, contentFrg);
        trans.commit();

        // Called last so that smsView exists before add2SelectUsers or onActivityResult can use
        // it.
        initSmsView(atusers);
    }

    /**
     * Returns the live list rather than a copy, so the caller's changes affect this activity's
     * selection.
     */
    public List<AtUser> getAllSelectUsers()
    {
        return selectUsers;
    }

    public void clearAllSelectUsers()
    {
        selectUsers.clear();
    }

    /**
     * Adds a picked @ user to selectUsers and pushes the matching recipients into the SMS view,
     * ignoring a user whose userId is already selected.
     */
    private void add2SelectUsers(AtUser atUser)
    {
        // count ends up as the index of the first entry with the same userId, or as the list size
        // when there is none. For example, with [A(1), B(2)], picking B gives count 1 and nothing
        // is added, while picking C(3) gives count 2, which equals the size, so C is added.
        int count = 0;
        for (AtUser user : selectUsers)
        {
            if (user.userId == atUser.userId)
            {
                break;
            }
            else
            {
                count++;
            }
        }

        List<PersonInfo> users;
        // First pick: the all-members entry expands to every user the fragment offers, and any
        // other user is appended to the SMS view's current selection.
        if (selectUsers.size() == 0)
        {
            users = new ArrayList<PersonInfo>();
            if (atUser.userName.equals("全体成员"))
            {
                List<AtUser> allusers = contentFrg.getAtUsers();
                for (int i = 0; i < allusers.size(); i++)
                {
                    AtUser user = allusers.get(i);
                    PersonInfo personInfo = new PersonInfo();
                    personInfo.setUserId(user.userId);
                    personInfo.setUserName(user.userName);
                    personInfo.setRoleId(user.roleId);
                    users.add(personInfo);
                    selectUsers.add(user);
                }
            }
            else
            {
                selectUsers.add(atUser);
                PersonInfo personInfo = new PersonInfo();
                personInfo.setUserId(atUser.userId);
                personInfo.setUserName(atUser.userName);
                personInfo.setRoleId(atUser.roleId);
                users = smsView.getSelectedUsers();
                users.add(personInfo);
            }
            smsView.setDefaultUsers(users);
        }
        else if (count == selectUsers.size())
        {
            // New user on a non-empty list. The all-members entry replaces the SMS defaults with
            // every fragment user; otherwise every selected user that isInList says is not yet in
            // the SMS selection is appended, so earlier picks are merged too.
            users = new ArrayList<PersonInfo>();
            if (atUser.userName.equals("全体成员"))
            {
                List<AtUser> allusers = contentFrg.getAtUsers();
                for (int i = 0; i < allusers.size(); i++)
                {
                    AtUser user = allusers.get(i);
                    PersonInfo personInfo = new PersonInfo();
                    personInfo.setUserId(user.userId);
                    personInfo.setUserName(user.userName);
                    personInfo.setRoleId(user.roleId);
                    users.add(personInfo);
                    selectUsers.add(user);
                }
            }
            else
            {
                selectUsers.add(atUser); 
                users = smsView.getSelectedUsers();
                for (int i = 0; i < selectUsers.size(); i++)
                {
                    AtUser user = selectUsers.get(i);
                    if (!contentFrg.isInList(users, user))
                    {
                        PersonInfo personInfo = new PersonInfo();
                        personInfo.setUserId(user.userId);
                        personInfo.setUserName(user.userName);
                        personInfo.setRoleId(user.roleId);
                        users.add(personInfo);
                    }
                }
            }
            smsView.setDefaultUsers(users);
        }
    }

    /**
     * Creates the SMS panel inside sms_parent_rl; its candidate list comes from the request's @
     * users captured when the view is built.
     */
    public void initSmsView(final ArrayList<AtUser> atusers)
    {
        sms_parent_rl = (ViewGroup) findViewById(R.id.sms_parent_rl);
        // Converts each captured AtUser into a PersonInfo carrying role name, user name and id; it
        // returns an empty list when atusers is null.
        smsView = new SmsView(this, sms_parent_rl, new GetSMSUsersListener()
        {

            @Override
            public List<PersonInfo> getSmsUsers()
            {
                List<PersonInfo> list = new ArrayList<PersonInfo>();
                if (atusers != null)
                {
                    for (AtUser atUser : atusers)
                    {
                        PersonInfo p = new PersonInfo();
                        p.setRoleName(atUser.role);
                        p.setUserName(atUser.userName);
                        p.setUserId(atUser.userId);
                        list.add(p);
                    }
                }
                return list;
            }
        });
        smsView.init();
        // Only a check proposes default recipients; unchecking leaves the current selection in
        // place.
        smsView.setOnSmsCheckboxCheckedListener(new OnSmsCheckboxCheckedListener()
        {

            @Override
            public void onSmsCheckboxChecked(boolean isChecked)
            {
                if (isChecked)
                {
                    List<RequestUserInfoImpl> forRequestUsers = new ArrayList<RequestUserInfoImpl>();
                    int iUserId = XmppManager.getInstance().getUserId();
                    List<PersonInfo> list = new ArrayList<PersonInfo>();
                    // When someone else wrote the quoted reply, that author alone is proposed.
                    if (iUserId != replyInfoImpl.getUserId())
                    {
                        PersonInfo personInfo = new PersonInfo();
                        personInfo.setUserId(replyInfoImpl.getUserId());
                        personInfo.setUserName(replyInfoImpl.getUsername());
                        list.add(personInfo);
                    }
                    else
                    {
                        // The current user wrote the quoted reply, so recipients come from the
                        // request, and nothing is added if the request has not loaded yet.
                        if (requestInfo != null)
                        {
                            forRequestUsers = requestInfo.getUsers(RequestUserRole.BEIREQUESTUSER
                                    .getValue());
                            // Takes the first REQUESTUSER entry as the request's author; this
                            // needs that role list to be non-empty.
                            RequestUserInfoImpl author = requestInfo
                                    .getUsers(
                                            RequestUserRole.REQUESTUSER
                                                    .getValue()).get(0);
                            if (author != null)
                            {
                                // The request's author quoting their own reply gets every
                                // BEIREQUESTUSER entry, labelled with the assignee role name.
                                // Anyone else gets the request's author, labelled with the issuer
                                // role name.
                                if (author.getUserId() == iUserId)
                                {
                                    if (forRequestUsers != null)
                                    {
                                        for (RequestUserInfoImpl p : forRequestUsers)
                                        {
                                            PersonInfo personInfo = new PersonInfo();
                                            personInfo.setUserName(p
                                                    .getUsername());
                                            personInfo.setUserId(p.getUserId());
                                            personInfo.setRoleName("承担者");
                                            list.add(personInfo);
                                        }
                                    }
                                }
                                else
                                {
                                    PersonInfo personInfo = new PersonInfo();
                                    personInfo.setUserName(author.getUsername());
                                    personInfo.setUserId(author.getUserId());
                                    personInfo.setRoleName("下达者");
                                    list.add(personInfo);
                                }
                            }

                        }
                    }
                    smsView.setDefaultUsers(list);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data Intent or a missing or wrong-typed extra throws here; the exception is
        // caught and logged, so the SMS view below still receives the result.
        try
        {
            AtUser atUser = (AtUser) data
                    .getSerializableExtra("AT_SELECTED_USER_RESULT");
            if (atUser != null)
            {
                add2SelectUsers(atUser);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (smsView != null)
        {
            smsView.onActivityResult(requestCode, resultCode, data);
            // Refreshed after every result so the submit task sends the latest SMS recipients. It
            // is read again when OK is tapped.
            smsReceiveUserIds = smsView.getUserIds();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Wires the header back button, Cancel and OK; the header's other two buttons do nothing.
     */
    private void initEvents()
    {
        mHeader.setOnButtonClickListener(new OnNavigationButtonClickListener()
        {
            @Override
            public void onButtonPrevClick(View view)
            {
                finish();
                overridePendingTransition(R.anim.none, R.anim.out_of_right);
            }

            @Override
            public void onButtonLastClick(View view)
            {
            }

            @Override
            public void onButtonNextClick(View view)
            {
            }
        });

        // Hides the soft keyboard before finishing so it does not stay over the previous screen.
        cancelBtn.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // 隐藏键盘
                View view = getWindow().peekDecorView();
                if (view != null)
                {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
                            0);
                }
                finish();
                overridePendingTransition(R.anim.none, R.anim.out_of_right);
            }
        });

        okBtn.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                String content = contentFrg.getTextContent();

                String attIds = contentFrg.getAllSuccessAttachmentIds();
                // Read when OK is tapped, so the checkbox state and recipients at that moment are
                // what gets sent.
                canSendSms = smsView.canSendSms();
                smsReceiveUserIds = smsView.getUserIds();
                // Input must have text or at least one uploaded attachment; whitespace handling
                // depends on Util.isNullOrEmpty.
                if (Util.isNullOrEmpty(content) && attIds.length() <= 0)
                {
                    DialogUtils
                            .showTips(getWindow().getDecorView(),
                                    R.drawable.abc_popupwindow_icon_error,
                                    "请填写内容");
                }
                else
                {
                    // Submitting waits until every attachment upload has finished, so attIds lists
                    // only completed uploads.
                    if (contentFrg.hasAttUploading())
                    {
                        DialogUtils.showTips(getWindow().getDecorView(),
                                R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
                    }
                    else
                    {
                        // The task gets its own copies of the reply, text and attachment ids; the
                        // SMS values travel through the activity fields set just above.
                        new ReplyRefAddTask(replyInfoImpl, content, attIds)
                                .executeOnExecutor(
                                        ThreadUtils.DUAL_THREAD_EXECUTOR, new CharSequence[0]);
                    }
                }
            }
        });
    }

    @Override
    public void onContentChange()
    {
    }

    /**
     * Fetches the parent request and its side data when the local database lacks it. It runs four
     * XMPP exchanges in sequence and re-reads the database after each one.
     */
    class LoadRequestOtherInfoTask extends AsyncTask<Integer, Void, String>
    {
        /**
         * Reassigned for each exchange in doInBackground, so onCancelled cancels whichever one is
         * current.
         */
        private PacketCollector collector;
        private int isNewRead;

        @Override
        protected void onCancelled()
        {
            if (collector != null)
            {
                collector.cancel();
            }
            super.onCancelled();
        }

        /**
         * Runs on the UI thread. If no request could be loaded, it shows an error tip and closes
         * the screen after 1000 ms.
         */
        @Override
        protected void onPostExecute(String result)
        {
            mHeader.setButtonNextVisible(true);
            if (requestInfo == null)
            {
                DialogUtils.showTips(getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_error, "获取请示数据错误");

                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        finish();
                        overridePendingTransition(R.anim.in_from_left_half,
                                R.anim.out_of_right);
                    }
                }, 1000);
            }
            else
            {
                super.onPostExecute(result);
            }
        }

        /**
         * Always returns null; results are written into requestInfo. Nothing happens unless the
         * connection is both authenticated and connected after xmppPreExecute.
         */
        @Override
        protected String doInBackground(Integer... params)
        {
            IRequestProvider requestProvider = DBHelper.getInstance()
                    .getProvider(IRequestProvider.class);
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppParams());
            if (xm.isAuthenticated() && xm.isConnected())
            {
                XMPPConnection conn = xm.getConnection();

                // The collector filters on this packet's id, so it is created before sending in
                // order to catch the reply.
                RequestPacket packet = new RequestPacket();
                collector = conn.createPacketCollector(new PacketIDFilter(
                        packet.getPacketID()));

                RequestsInfo requests = new RequestsInfo();
                requests.setId(replyInfoImpl.getRequestId());
                // Asks for the detailed form of the single request whose id is the quoted reply's
                // request id.
                requests.setIsdetail(1);
                packet.addItem(requests);
                RequestPacket response = null;
                try
                {
                    conn.sendPacket(packet);
                    // Waits at most Smack's configured reply timeout; a timeout leaves response
                    // null, and only the database reload below still applies.
                    response = (RequestPacket) collector
                            .nextResult(SmackConfiguration
                                    .getPacketReplyTimeout());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if (collector != null)
                    {
                        collector.cancel();
                    }
                }

                // The request is re-read from the database after the exchange, not built from the
                // response.
                requestInfo = requestProvider.getRequestById(replyInfoImpl
                        .getRequestId());
                // @功能 加载请求上的附件
                if (requestInfo != null && requestInfo.getMediaStr() != null)
                {
                    // Loads the request's own attachments from its media string, using the request
                    // id as the owner.
                    LoadAttachments.loadRemoteAtts(collector, conn,
                            requestInfo.getMediaStr(),
                            (int) requestInfo.getId());
                }

                // Only projectInfos is taken from the response, from the first RequestInfo of the
                // first item; the loop breaks after one entry.
                if (response != null && response.getType() != IqType.ERROR
                        && response.getItemCount() > 0)
                {
                    RequestsInfo requestsInfo = response
                            .getItems().get(0);
                    Iterator<RequestInfo> iterator = requestsInfo
                            .getRequests().iterator();
                    while (iterator.hasNext())
                    {
                        RequestInfo entry = iterator
                                .next();
                        if (requestInfo != null)
                        {
                            requestInfo.projectInfos = entry.getProjectInfos();
                        }
                        break;
                    }
                }
                // @功能 获取请示提醒人

                RequestAlertUserPacket alertPacket = new RequestAlertUserPacket();
                // Alert-user fetch: the reply itself is discarded, and the alert users are then
                // read back from the database with their names.
                alertPacket.setType(IqType.GET);
                RequestAlertUsersInfo alertUser = new RequestAlertUsersInfo();
                alertUser.setRequestId(replyInfoImpl.getRequestId());
                alertPacket.addItem(alertUser);
                collector = conn.createPacketCollector(new PacketIDFilter(
                        alertPacket.getPacketID()));
                try
                {
                    conn.sendPacket(alertPacket);
                    collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if (collector != null)
                    {
                        collector.cancel();
                    }
                }
                IRequestAlertUserProvider alertProvider = DBHelper
                        .getInstance().getProvider(
                                IRequestAlertUserProvider.class);
                List<RequestAlertUserInfoImpl> talertUsers = alertProvider
                        .getRequestAlertUsersAndUserName(replyInfoImpl
                                .getRequestId());
                if (requestInfo != null)
                {
                    requestInfo.setAlertUsers(talertUsers);
                }

                // Works out two reference users, and any exception, including a null requestInfo,
                // is caught so that tag loading still runs.
                try
                {
                    IRequestUserProvider requestUserProvider = DBHelper
                            .getInstance().getProvider(
                                    IRequestUserProvider.class);
                    IRoleProvider roleProvider = DBHelper.getInstance()
                            .getProvider(IRoleProvider.class);
                    DbResult<RequestUserInfoImpl> users = requestUserProvider
                            .getRequestUsers(replyInfoImpl.getRequestId());
                    // Pools alert users and request users. A user in both groups appears twice,
                    // which does not change the minimum found below.
                    ArrayList<Integer> userIds = new ArrayList<Integer>();
                    for (RequestAlertUserInfoImpl u : talertUsers)
                    {
                        userIds.add(u.getUserId());
                    }
                    for (RequestUserInfoImpl u : users.getList())
                    {
                        userIds.add(u.getUserId());
                    }
                    Integer[] userIdArray = new Integer[userIds.size()];
                    userIds.toArray(userIdArray);

                    List<RoleInfoImpl> roles = roleProvider
                            .getRolesByUserId(userIdArray);
                    // Keeps the user whose role has the lowest level value; on ties the first one
                    // wins. For example, levels A:3, B:1, C:2 give B, and no roles leave muserId
                    // at 0.
                    int min = Integer.MAX_VALUE;
                    int muserId = 0;
                    for (RoleInfoImpl r : roles)
                    {
                        if (r.getLevel() < min)
                        {
                            min = r.getLevel();
                            muserId = r.getUserId();
                        }
                    }

                    int userid = AskCommon.getMaxLevelUser(requestInfo);

                    requestInfo.maxHighLevelUserId = muserId;
                    requestInfo.maxGradeLevelUserId = userid;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // @功能 获取标签
                IRequestTagProvider dbProvider = DBHelper.getInstance()
                        .getProvider(IRequestTagProvider.class);
                // delete exist tags
                dbProvider.deleteRequestTags(replyInfoImpl.getRequestId(),
                        conn.getUserId());
                // get from server
                RequestTagPacket tagPacket = new RequestTagPacket();
                // Local tags for this request and user were deleted first, so the database read
                // afterwards holds only what this fetch returned.
                tagPacket.setType(IqType.GET);
                collector = conn.createPacketCollector(new PacketIDFilter(
                        tagPacket.getPacketID()));

                RequestTagsInfo tags = new RequestTagsInfo();
                tags.setRequestId(replyInfoImpl.getRequestId());
                tagPacket.addItem(tags);
                try
                {
                    conn.sendPacket(tagPacket);
                    RequestPacket packet1 = (RequestPacket) collector
                            .nextResult(SmackConfiguration
                                    .getPacketReplyTimeout());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if (collector != null)
                    {
                        collector.cancel();
                    }
                }
                // Tags are read from the database rather than from the reply; after a failed fetch
                // the list reflects the deletion above.
                DbResult<RequestTagInfoImpl> tgs = dbProvider
                        .getRequestTags(replyInfoImpl.getRequestId(),
                                conn.getUserId());
                List<RequestTagInfoImpl> ttags = tgs.getList();
                if (requestInfo != null)
                {
                    requestInfo.setTags(ttags);
                }
                // @功能 重新加载本地数据库
                IRequestProvider requestProvider1 =  DBHelper.getInstance().getProvider(
                        IRequestProvider.class);
                // Last try at the database when every earlier read came back null; onPostExecute
                // treats a null result as a failure.
                if (requestInfo == null)
                {
                    requestInfo = requestProvider1.getRequestById(replyInfoImpl.getRequestId());
                }
            }
            return null;
        }
    }

    /**
     * Submits the quote reply over XMPP behind a modal progress dialog and reports the outcome as
     * a user-facing message string.
     */
    private class ReplyRefAddTask extends AsyncTask<CharSequence, Void, String>
    {
        private PacketCollector collector;
        /**
         * Shadows the activity field of the same name and holds the reply passed in by the OK
         * handler.
         */
        private RequestReplyInfoImpl replyInfoImpl;
        private ProgressDialog dialog;
        private String content;
        private String attIds;

        public ReplyRefAddTask(RequestReplyInfoImpl replyInfoImpl,
                String content, String attIds)
        {
            super();
            this.replyInfoImpl = replyInfoImpl;
            this.content = content;
            this.attIds = attIds;
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            collector.cancel();
        }

        /**
         * The dialog cannot be cancelled by back or outside touches, so the screen stays blocked
         * until onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            dialog = new ProgressDialog(RequestReplyRefAddActivity.this);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("正在提交...");
            dialog.show();
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            if (collector != null)
            {
                collector.cancel();
            }
            dialog.dismiss();
            // Success is recognised by a substring that only submitReference's success message
            // contains; both the not-logged-in and failure messages take the else branch.
            if (result.contains("成功"))
            {
                Util.hideSoftInputWindow(RequestReplyRefAddActivity.this,
                        contentFrg.getContentEditText());
                DialogUtils.showTips(getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_success, result);
                // After 1000 ms, asks reply lists to reload through the
                // "MOS_ACTION_REQUEST_REPLY_REFLASH" broadcast with isNeedReloadReply = true, then
                // closes; the delay lets the success tip show.
                mHeader.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // 加入回复列表
                        Intent intent = new Intent(
                                "MOS_ACTION_REQUEST_REPLY_REFLASH");
                        intent.putExtra(
                                "isNeedReloadReply",
                                true);
                        sendBroadcast(intent);
                        finish();
                    }
                }, 1000);
                // 隐藏键盘
                View view = getWindow().peekDecorView();
                if (view != null)
                {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
                            0);
                }
            }
            else
            {
                DialogUtils.showTips(getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_error, result);
            }
        }

        @Override
        protected String doInBackground(CharSequence... params)
        {
            XmppManager xmpp = XmppManager.getInstance();
            xmpp.xmppPreExecute(new XmppParams());

            // This message is returned unchanged when the connection is not connected and
            // authenticated after xmppPreExecute.
            String msg = "尚未登录";
            if (xmpp.isConnected() && xmpp.isAuthenticated())
            {
                msg = submitReference(xmpp);
            }
            return msg;
        }

        /**
         * Builds and sends one SET packet that marks the reply as a reference, and returns the
         * success message only on a non-error response within the timeout.
         */
        private String submitReference(XmppManager xmpp)
        {
            String msg = "引用失败";

            // Like the title in initView, a reply that itself quotes another is swapped for its
            // base reply, so the new reference points at the base.
            RequestReplyInfoImpl reply = replyInfoImpl;
            if (replyInfoImpl.getBaseReplyInfoImpl() != null)
            {
                reply = reply.getBaseReplyInfoImpl();
            }

            XmppManager xm = XmppManager.getInstance();
            if (xm.isAuthenticated() && xm.isConnected())
            {
                XMPPConnection conn = xm.getConnection();
                IQ response = null;

                RequestReplyPacket packet = new RequestReplyPacket();
                collector = conn.createPacketCollector(new PacketIDFilter(
                        packet.getPacketID()));

                RequestRepliesInfo replies = new RequestRepliesInfo();
                packet.setType(IqType.SET);
                // setIsRef(1) marks this as a quote; the id field names the quoted reply, not a
                // new one.
                replies.setIsRef(1);
                RequestReplyInfo replyInfo = new RequestReplyInfo();
                replyInfo.setId(reply.getId());
                replyInfo.setContent(content);
                replyInfo.setAttIds(attIds);
                // smsreminduserids is what was read from the SMS view when OK was tapped.
                replyInfo.smsremindreplyer = canSendSms;
                replyInfo.smsreminduserids = smsReceiveUserIds;
                replies.setReply(replyInfo);

                packet.addItem(replies);
                try
                {
                    conn.sendPacket(packet);
                    response = (IQ) collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if (collector != null)
                    {
                        collector.cancel();
                    }
                }
                // A null response (timeout or send failure) and an ERROR type both keep the
                // failure message.
                if (response != null && response.getType() != IqType.ERROR)
                {
                    Log.d("RequestReplyPacket", response.toXML());
                    msg = "引用成功";
                    // On success, attachments named in attIds are loaded under the quoted reply's
                    // id, and the fragment copies its uploaded attachments.
                    LoadAttachments.loadRemoteAtts(collector, conn, attIds,
                            reply.getId());
                    contentFrg.copyUploadSuccessAttachments();
                }
            }
            return msg;
        }
    }
}
