/*
 * Builds a screen for writing an annotation comment on one reply to a request, with @-mentioned
 * users, attachments and an optional SMS reminder, then sends it as an XMPP IQ SET packet.
 * onCreate reads the reply and its list position from the intent, and initView looks up the
 * request, builds the mention candidates, adds a ContentFragment for text and attachments, and
 * sets up an SmsView. Mentions chosen through onActivityResult are kept in selectUsers and merged
 * into the SMS recipients, and smsReceiveUserIds follows every recipient change. The OK button
 * checks the input and starts ReplyCommentAddTask, which reads canSendSms and smsReceiveUserIds
 * from the activity, sends the packet and, on success, appends a local comment record, returns the
 * reply to the caller and sends a broadcast.
 */
package com.cms.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.cms.activity.AtActivity.AtUser;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.smss.SmsView;
import com.cms.adapter.AtUsers;
import com.cms.adapter.PersonInfo;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IRequestProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.RequestAlertUserInfoImpl;
import com.cms.db.model.RequestCommentInfoImpl;
import com.cms.db.model.RequestInfoImpl;
import com.cms.db.model.RequestReplyInfoImpl;
import com.cms.db.model.RequestUserInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.enums.RequestUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.RequestCommentPacket;
import com.cms.xmpp.packet.model.RequestCommentInfo;
import com.cms.xmpp.packet.model.RequestCommentsInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class RequestReplyCommentAddActivity extends BaseFragmentActivity
        implements ContentFragment.OnContentChangeListener {
    /**
     * Loaded in initView from the reply's request id and may be null; in that case no mention
     * candidates are built.
     */
    RequestInfoImpl requestInfo;
    IRequestProvider requestProvider;
    /**
     * Reply being annotated, taken from the intent extra "replyInfoImpl"; initView dereferences it
     * without a null check, so the starting intent must carry it.
     */
    private RequestReplyInfoImpl replyInfoImpl;
    private ContentFragment contentFrg;
    private FragmentManager fm;
    SmsView smsView;
    ViewGroup sms_parent_rl;

    /**
     * Users picked through the @ picker, kept unique by userId in add2SelectUsers, and merged into
     * the SMS recipients when the SMS checkbox is checked.
     */
    List<AtActivity.AtUser> selectUsers = new ArrayList<>();

    /**
     * List position from the intent (default -1), sent back unchanged in the result intent so the
     * caller can find the row.
     */
    private int position;

    private UIHeaderBarView mHeader;
    private Button cancelBtn;
    private Button okBtn;

    /**
     * Read from smsView when OK is pressed; the check there treats 1 as SMS enabled, and the value
     * is sent as smsremindreplyer.
     */
    private int canSendSms;
    /**
     * Comma-free id string as returned by smsView.getUserIds, refreshed after each recipient
     * change and sent as smsreminduserids.
     */
    private String smsReceiveUserIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragement_reply_edit);
        fm = getSupportFragmentManager();

        replyInfoImpl = (RequestReplyInfoImpl) getIntent()
                .getSerializableExtra(
                        "replyInfoImpl");
        position = getIntent().getIntExtra("position", -1);
        initView();
        initEvents();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        okBtn = (Button) findViewById(R.id.okBtn);

        // When the reply is nested under a base reply, the title shows the base reply's global
        // number; for example a reply with number 7 whose base is number 3 is titled with 3,
        // matching the base reply that submitComment targets.
        int n = replyInfoImpl.getGlobalNo();
        if (replyInfoImpl.getBaseReplyInfoImpl() != null) {
            n = replyInfoImpl.getBaseReplyInfoImpl().getGlobalNo();
        }
        mHeader.setTitle(String.format("批注第%s条回复", n));


        // Stays null when the request is not in the local database; both ContentFragment and
        // initSmsView accept the null.
        ArrayList<AtUser> atusers = null;
        requestProvider = DBHelper.getInstance().getProvider(
                IRequestProvider.class);
        requestInfo = requestProvider.getRequestById(replyInfoImpl
                .getRequestId());
        if (requestInfo != null) {
            AtUsers au = new AtUsers();
            atusers = au.processRequestInfoImpl(requestInfo);
        }

        // Fragment arguments carry the mention candidates and the hint text for the input field.
        Bundle attBundle = new Bundle();
        attBundle.putInt("intent_from", 11);
        attBundle.putSerializable("atUsers", atusers);
        attBundle.putString("PARAM_ET_HINT", getResources().getString(R.string.et_hint_at));

        contentFrg = new ContentFragment();
        contentFrg.setArguments(attBundle);
        // commit only schedules the transaction, so contentFrg's views exist later; the listeners
        // below use contentFrg only after user actions.
        FragmentTransaction trans = fm.beginTransaction();
        trans.add(R.id.content_ll, contentFrg);
        trans.commit();

        initSmsView(atusers);
    }

    /**
     * Sets up the SMS panel: the listener supplies candidate recipients from the mention list, and
     * the checkbox listener fills in default recipients.
     */
    public void initSmsView(final ArrayList<AtUser> atusers) {
        sms_parent_rl = (ViewGroup) findViewById(R.id.sms_parent_rl);
        smsView = new SmsView(this, sms_parent_rl, new SmsView.GetSMSUsersListener() {
            @Override
            public List<PersonInfo> getSmsUsers() {

                // Returns an empty list when atusers is null; otherwise each mention candidate
                // becomes one PersonInfo with role name, name and id.
                List<PersonInfo> list = new ArrayList<>();
                if (atusers != null) {
                    for (AtUser atUser : atusers) {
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

        smsView.setOnSmsCheckboxCheckedListener(new SmsView.OnSmsCheckboxCheckedListener() {
            @Override
            public void onSmsCheckboxChecked(boolean isChecked) {
                // Only checking the box recomputes recipients; unchecking leaves smsReceiveUserIds
                // as it was.
                if (isChecked) {
                    int iUserId = XmppManager.getInstance().getUserId();

                    List<PersonInfo> list = new ArrayList<>();
                    // Starts from the users already selected in the SMS panel and adds each
                    // @-selected user that isInList reports as absent.
                    list = smsView.getSelectedUsers();
                    for (int i = 0; i < selectUsers.size(); i++) {
                        AtUser user = selectUsers.get(i);
                        if (!contentFrg.isInList(list, user)) {
                            PersonInfo personInfo = new PersonInfo();
                            personInfo.setUserId(user.userId);
                            personInfo.setUserName(user.userName);
                            personInfo.setRoleId(user.roleId);
                            list.add(personInfo);
                        }
                    }

                    // The request is read from the database again here instead of using the
                    // requestInfo field.
                    IRequestProvider requestProvider = DBHelper.getInstance().getProvider(IRequestProvider.class);
                    RequestInfoImpl requestInfo = requestProvider.getRequestById(replyInfoImpl.getRequestId());
                    if (requestInfo != null) {
                        List<RequestUserInfoImpl> authors = requestInfo.getUsers(RequestUserRole.REQUESTUSER.getValue());
                        List<RequestUserInfoImpl> executors = requestInfo.getUsers(RequestUserRole.BEIREQUESTUSER.getValue());
                        List<RequestAlertUserInfoImpl> talertUsers = requestInfo.getAlertUsers();
                        // The author is the first REQUESTUSER entry, or null when that list is
                        // null or empty.
                        RequestUserInfoImpl author = null;
                        if (authors != null && authors.size() > 0) {
                            author = authors.get(0);
                        }

                        // When the current user is the author: if the reply is also the author's,
                        // every executor is added as a recipient; otherwise the reply's writer is
                        // added from each request role list and alert list that contains them.
                        if (author != null) {
                            if (author.getUserId() == iUserId) {
                                if (replyInfoImpl.getUserId() == author.getUserId()) {
                                    // Adds each executor with the role label for the person asked,
                                    // so the author's own reply notifies everyone it was addressed
                                    // to.
                                    for (RequestUserInfoImpl p : executors) {
                                        PersonInfo personInfo = new PersonInfo();
                                        personInfo.setUserName(p.getUsername());
                                        personInfo.setUserId(p.getUserId());
                                        personInfo.setRoleName("被请示人");
                                        list.add(personInfo);
                                    }
                                } else {
                                    // One PersonInfo is added for each matching entry across all
                                    // role lists, then for each matching alert user.
                                    Map<Integer, List<RequestUserInfoImpl>> ruimap = requestInfo.getUsers();
                                    for (Map.Entry<Integer, List<RequestUserInfoImpl>> entry : ruimap.entrySet()) {
                                        List<RequestUserInfoImpl> ruilist = entry.getValue();
                                        for (RequestUserInfoImpl p : ruilist) {
                                            if (replyInfoImpl.getUserId() == p.getUserId()) {
                                                PersonInfo personInfo = new PersonInfo();
                                                personInfo.setUserName(p.getUsername());
                                                personInfo.setUserId(p.getUserId());
                                                personInfo.setRoleName("被批注人");
                                                list.add(personInfo);
                                            }
                                        }
                                    }

                                    if (talertUsers != null) {
                                        for (RequestAlertUserInfoImpl p : talertUsers) {
                                            if (replyInfoImpl.getUserId() == p.getUserId()) {
                                                PersonInfo personInfo = new PersonInfo();
                                                personInfo.setUserName(p.getUserName());
                                                personInfo.setUserId(p.getUserId());
                                                personInfo.setRoleName("被批注人");
                                                list.add(personInfo);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // When someone other than the author annotates their own reply,
                                // the only added recipient is the author.
                                if (replyInfoImpl.getUserId() == iUserId) {

                                    PersonInfo personInfo = new PersonInfo();
                                    personInfo.setUserName(author.getUsername());
                                    personInfo.setUserId(author.getUserId());
                                    personInfo.setRoleName("请示人");
                                    list.add(personInfo);

                                } else {
                                    // Annotating someone else's reply: the reply's writer is
                                    // looked up across role lists and alert users in the same way
                                    // as the author branch.
                                    Map<Integer, List<RequestUserInfoImpl>> ruimap = requestInfo.getUsers();
                                    for (Map.Entry<Integer, List<RequestUserInfoImpl>> entry : ruimap.entrySet()) {
                                        List<RequestUserInfoImpl> ruilist = entry.getValue();
                                        for (RequestUserInfoImpl p : ruilist) {
                                            if (replyInfoImpl.getUserId() == p.getUserId()) {
                                                PersonInfo personInfo = new PersonInfo();
                                                personInfo.setUserName(p.getUsername());
                                                personInfo.setUserId(p.getUserId());
                                                personInfo.setRoleName("被批注人");
                                                list.add(personInfo);
                                            }
                                        }
                                    }

                                    if (talertUsers != null) {
                                        for (RequestAlertUserInfoImpl p : talertUsers) {
                                            if (replyInfoImpl.getUserId() == p.getUserId()) {
                                                PersonInfo personInfo = new PersonInfo();
                                                personInfo.setUserName(p.getUserName());
                                                personInfo.setUserId(p.getUserId());
                                                personInfo.setRoleName("被批注人");
                                                list.add(personInfo);
                                            }
                                        }
                                    }

                                }
                            }
                        } else {
                            // With no author the list is replaced by just the reply's writer; the
                            // lines after the request check then set the same list again and
                            // recompute the ids from the SMS panel.
                            list = new ArrayList<PersonInfo>();
                            PersonInfo pi = new PersonInfo();
                            pi.setUserId(replyInfoImpl.getUserId());
                            pi.setUserName(replyInfoImpl.getUsername());
                            list.add(pi);
                            smsView.setDefaultUsers(list);
                            smsReceiveUserIds = replyInfoImpl.getUserId() + "";
                        }
                    }

                    // Setting the defaults and then reading getUserIds keeps smsReceiveUserIds
                    // equal to what the panel shows.
                    smsView.setDefaultUsers(list);
                    smsReceiveUserIds = smsView.getUserIds();
                }
            }
        });
        smsView.init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the @ picker and the SMS panel's own picker report here. A null data or a result of
        // another type throws inside the try and is caught, and the result is still passed on to
        // smsView below.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            AtUser atUser = (AtUser) data
                    .getSerializableExtra("AT_SELECTED_USER_RESULT");
            if (atUser != null) {
                add2SelectUsers(atUser);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (smsView != null) {
            smsView.onActivityResult(requestCode, resultCode, data);
            // Recipients may have changed in the SMS picker, so the id string is read again.
            smsReceiveUserIds = smsView.getUserIds();
        }
    }

    /**
     * Returns the live list itself, so callers that change it change the activity's selection.
     */
    public List<AtUser> getAllSelectUsers() {
        return selectUsers;
    }

    public void clearAllSelectUsers() {
        selectUsers.clear();
    }

    /**
     * count ends as the index of the first entry with the same userId, or as the list size when
     * there is none. Example: with ids [5, 8], adding 8 gives count 1, which is neither case, so
     * nothing happens; adding 9 gives count 2, equal to the size, so it is added.
     */
    private void add2SelectUsers(AtUser atUser) {

        int count = 0;
        for (AtUser atUser2 : selectUsers) {
            if (atUser2.userId == atUser.userId) {
                break;
            }
            ++count;
        }

        // An empty list gives count 0 equal to size 0, and this branch handles it first.
        if (selectUsers.size() == 0) {

            List<PersonInfo> users = new ArrayList<PersonInfo>();
            PersonInfo p;
            // The all-members entry expands to every mention candidate from contentFrg; the SMS
            // defaults become exactly that list rather than being merged with the current panel
            // selection.
            if (atUser.userName.equals("全体成员")) {

                List<AtUser> allusers = contentFrg.getAtUsers();
                AtUser user;
                for (int i = 0, len = allusers.size(); i < len; ++i) {
                    user = allusers.get(i);
                    p = new PersonInfo();
                    p.setUserId(user.userId);
                    p.setUserName(user.userName);
                    p.setRoleId(user.roleId);
                    users.add(p);
                    selectUsers.add(user);
                }

            } else {
                selectUsers.add(atUser);
                p = new PersonInfo();
                p.setUserId(atUser.userId);
                p.setUserName(atUser.userName);
                p.setRoleId(atUser.roleId);

                // A single user is appended to the panel's current selection, which then becomes
                // the new default list.
                users = smsView.getSelectedUsers();
                users.add(p);
            }

            smsView.setDefaultUsers(users);
        } else if (count == selectUsers.size()) {

            List<PersonInfo> users = new ArrayList<PersonInfo>();
            PersonInfo p;
            // Same expansion as above; every candidate is appended to selectUsers.
            if (atUser.userName.equals("全体成员")) {

                List<AtUser> allusers = contentFrg.getAtUsers();
                AtUser user;
                for (int i = 0, len = allusers.size(); i < len; ++i) {
                    user = allusers.get(i);
                    p = new PersonInfo();
                    p.setUserId(user.userId);
                    p.setUserName(user.userName);
                    p.setRoleId(user.roleId);
                    users.add(p);
                    selectUsers.add(user);
                }

            } else {
                selectUsers.add(atUser);

                // Merges every selected user that is not yet in the panel's selection, so earlier
                // mentions that were removed from the panel are added back.
                users = smsView.getSelectedUsers();
                for (int i = 0; i < selectUsers.size(); ++i) {
                    AtUser user = selectUsers.get(i);
                    if (!contentFrg.isInList(users, user)) {
                        p = new PersonInfo();
                        p.setUserId(user.userId);
                        p.setUserName(user.userName);
                        p.setRoleId(user.roleId);
                        users.add(p);
                    }
                }

            }
            smsView.setDefaultUsers(users);
        }
    }

    private void initEvents() {

        // Back navigation closes the screen with the same slide-out animation as the cancel
        // button; the other header buttons do nothing.
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View view) {
                finish();
                overridePendingTransition(R.anim.none, R.anim.out_of_right);
            }

            @Override
            public void onButtonLastClick(View view) {
            }

            @Override
            public void onButtonNextClick(View view) {
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.none, R.anim.out_of_right);
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order: SMS enabled with no recipients shows a toast; then empty
                // text with no uploaded attachments; then uploads still running; only otherwise is
                // the task started. Example: SMS checked with no recipient ids shows the toast
                // even when text is present.
                String content = contentFrg.getTextContent();
                String attIds = contentFrg.getAllSuccessAttachmentIds();

                canSendSms = smsView.canSendSms();

                if (canSendSms == 1 && Util.isNullOrEmpty(smsReceiveUserIds)) {
                    String tip = getResources().getString(R.string.sms_send_nouser_error_tip);
                    Toast.makeText(RequestReplyCommentAddActivity.this, tip, Toast.LENGTH_SHORT)
                            .show();
                }else if (Util.isNullOrEmpty(content)
                        && attIds.length() <= 0) {
                    DialogUtils.showTips(getWindow().getDecorView(),
                            R.drawable.abc_popupwindow_icon_error, "请填写内容");
                } else if (contentFrg.hasAttUploading()) {
                    DialogUtils.showTips(getWindow().getDecorView(),
                            R.drawable.abc_popupwindow_icon_error,
                            "有文件正在上传!");
                } else {
                    // Runs on ThreadUtils.DUAL_THREAD_EXECUTOR; canSendSms and smsReceiveUserIds
                    // are not passed in but read from the activity fields while the task runs.
                    new ReplyCommentAddTask(replyInfoImpl, content, attIds)
                            .executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                }
            }
        });

    }

    /**
     * Produces a message string; onPostExecute decides success by whether that string contains the
     * success word.
     */
    private class ReplyCommentAddTask extends
            AsyncTask<CharSequence, Void, String> {
        /**
         * Created in submitComment with a filter on the outgoing packet id, so only the reply to
         * this IQ is collected; it is cancelled in the finally block and again in onPostExecute.
         */
        private PacketCollector collector;

        /**
         * Refers to the same reply object as the activity field, so the comment added here is
         * visible to the result intent.
         */
        private RequestReplyInfoImpl replyInfoImpl;
        private String content;
        private String attIds;
        private ProgressDialog dialog;

        public ReplyCommentAddTask(RequestReplyInfoImpl replyInfoImpl,
                                   String content, String attIds) {
            this.replyInfoImpl = replyInfoImpl;
            this.content = content;
            this.attIds = attIds;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            collector.cancel();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable dialog blocks input until onPostExecute dismisses it.
            dialog = new ProgressDialog(RequestReplyCommentAddActivity.this);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("正在提交...");
            dialog.show();
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            if (collector != null)
                collector.cancel();
            dialog.dismiss();
            // "批注成功" contains the checked word and takes the success path; "批注失败 " and "尚未登录" do
            // not and show an error tip.
            if (result.contains("成功")) {
                Util.hideSoftInputWindow(
                        RequestReplyCommentAddActivity.this,
                        contentFrg.getContentEditText());
                DialogUtils.showTips(RequestReplyCommentAddActivity.this
                                .getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_success, result);
                // Waits 1000 ms so the success tip can be seen, then returns the updated reply and
                // position both as the activity result and as a broadcast, and closes the screen.
                mHeader.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent(
                                "MOS_ACTION_REQUEST_REPLY_REFLASH2");
                        intent.putExtra("replyInfoImpl", replyInfoImpl);
                        intent.putExtra("position", position);
                        setResult(RESULT_OK, intent);
                        sendBroadcast(intent);
                        finish();
                    }
                }, 1000);
            } else {
                DialogUtils.showTips(RequestReplyCommentAddActivity.this
                                .getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_error, result);
            }
        }

        @Override
        protected String doInBackground(CharSequence... params) {

            // The params are unused; submission needs both a connected and an authenticated
            // session after xmppPreExecute.
            XmppManager xmpp = XmppManager.getInstance();
            xmpp.xmppPreExecute(new XmppManager.XmppParams());
            if (xmpp.isConnected() && xmpp.isAuthenticated()) {
                return submitComment(xmpp);
            } else {
                return "尚未登录";
            }
        }

        private String submitComment(XmppManager xmpp) {
            RequestReplyInfoImpl reply = replyInfoImpl;
            // The comment is attached to the base reply when there is one, matching the number
            // shown in the title.
            if (replyInfoImpl.getBaseReplyInfoImpl() != null) {
                reply = reply.getBaseReplyInfoImpl();
            }
            XmppManager xm = XmppManager.getInstance();

            // The session is prepared and checked a second time before the packet is built.
            xmpp.xmppPreExecute(new XmppManager.XmppParams());
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                RequestCommentPacket packet = new RequestCommentPacket();
                // The collector must exist before sendPacket so that a fast reply with this packet
                // id is not missed.
                collector = conn.createPacketCollector(new PacketIDFilter(
                        packet.getPacketID()));

                RequestCommentsInfo comments = new RequestCommentsInfo();
                RequestCommentInfo comment = new RequestCommentInfo();
                comments.setComments(comment);
                packet.setType(IQ.IqType.SET);
                comments.setIsAdd(1);
                comment.setReplyId(reply.getId());
                comment.setCommentContent(content);
                comment.setAttIds(attIds);
                comment.smsremindreplyer = canSendSms;
                comment.smsreminduserids = smsReceiveUserIds;
                packet.addItem(comments);

                IQ response = null;
                try {
                    conn.sendPacket(packet);
                    // Waits up to Smack's packet reply timeout; nextResult returns null on
                    // timeout, which leads to the failure message.
                    response = (IQ) collector
                            .nextResult(SmackConfiguration.getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (collector != null)
                        collector.cancel();
                }

                // Any non-null response that is not of type ERROR counts as accepted.
                if (response != null
                        && response.getType() != IQ.IqType.ERROR) {
                    Log.d("RequestCommentPacket", response.toXML());

                    // Attachment data for the uploaded ids is loaded for the target reply, and the
                    // fragment then copies its uploaded files.
                    LoadAttachments.loadRemoteAtts(collector, conn, attIds,
                            reply.getId());
                    contentFrg.copyUploadSuccessAttachments();

                    // The count is raised on the target reply before the new comment id is
                    // checked, so it is raised even when the method then returns failure.
                    reply.setCommentCount(reply.getCommentCount() + 1);

                    packet = (RequestCommentPacket) response;

                    // Takes the id of the last comment in the first item; with no items or no
                    // comments it stays 0 and the method returns failure.
                    int commentId = 0;
                    if (packet.getItemCount() > 0) {

                        RequestCommentsInfo requestComments = packet
                                .getItems().get(0);

                        if (requestComments != null) {
                            List<RequestCommentInfo> requestCommentInfos = requestComments
                                    .getComments();
                            for (RequestCommentInfo entry : requestCommentInfos) {
                                commentId = entry.getId();
                            }
                        }
                    }

                    if (commentId > 0) {
                        // The local record uses the current user's stored profile for name and
                        // avatar.
                        int iUserId = XmppManager.getInstance().getUserId();
                        IUserProvider userProvider = DBHelper
                                .getInstance().getProvider(
                                        IUserProvider.class);
                        UserInfoImpl userInfoImpl = userProvider
                                .getUserById(iUserId);
                        SimpleDateFormat PARSE_DATE = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                        RequestCommentInfoImpl commentInfo = new RequestCommentInfoImpl();
                        commentInfo.setId(commentId);
                        commentInfo.setCommentContent(content);
                        commentInfo.setAttids(attIds);
                        commentInfo.setAttachments(LoadAttachments
                                .loadLocalAtts(attIds));

                        commentInfo.setReplyId(reply.getId());
                        commentInfo.setUserId(iUserId);
                        commentInfo
                                .setUserName(userInfoImpl.getUserName());
                        commentInfo
                                .setAvatar(userInfoImpl.getAvatar());

                        // Device local time at submission is used as both the comment time and the
                        // update time.
                        String datetime = PARSE_DATE.format(new Date());
                        commentInfo.setCommentTime(datetime);
                        commentInfo.setUpdateTime(datetime);
                        commentInfo.setClient(3);

                        // The comment list is created if needed and the record is appended to the
                        // reply passed in, not to the base reply that received the count change.
                        if (replyInfoImpl.getComments() == null) {
                            replyInfoImpl
                                    .setComments(new ArrayList<RequestCommentInfoImpl>());
                        }
                        replyInfoImpl.getComments().add(commentInfo);

                        return "批注成功";
                    }
                }
            }
            // Reached when the session is not ready, when the response is null or an error, or
            // when no comment id came back.
            return "批注失败 ";
        }

    }

    @Override
    public void onContentChange() {
    }

}
