/*
 * Registers, for the fragment's lifetime, a broadcast receiver for one notification action and
 * passes matching notifications to a listener. It also gives empty NetResultListener callbacks
 * that subclasses can override. A caller sets the listener, the on/off switch, the module id and
 * an optional data id through setResponseNotification before the fragment is created, because
 * onCreate reads them once to choose the action. onDestroy unregisters the receiver only if
 * onCreate registered it. Each received notification is filtered by data id before it reaches the
 * listener.
 */
package com.cms.activity.community_versign.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.NotificationPromptInfoImpl;
import com.cms.net.NetResultListener;

import java.util.ArrayList;

import org.jivesoftware.smack.PacketCollector;

public class CommunityNotificationBaseFragment extends Fragment implements NetResultListener {
    /**
     * Starts at -1, which matches none of the ids onCreate checks, so no receiver is registered
     * until a setter supplies one of those ids.
     */
    private int notificationModuleId = -1;

    /**
     * -1 turns the filter off, so every notification on the chosen action is passed on. Any other
     * value passes only notifications whose data id equals it.
     */
    private int dataId = -1;

    private NewNotificationListener replyListener;

    private boolean responseNotification;

    /**
     * Lets onDestroy unregister only what onCreate registered: unregistering a receiver that was
     * never registered throws IllegalArgumentException.
     */
    private boolean receiverRegistered;

    public static final String ACTION_NOTIFICATION_EVENT_SUBJECT = "ACTION_NOTIFICATION_EVENT_SUBJECT";

    public static final String ACTION_NOTIFICATION_EVENT_MEETING = "ACTION_NOTIFICATION_EVENT_MEETING";

    public static final String ACTION_NOTIFICATION_EVENT_NOTICE = "ACTION_NOTIFICATION_EVENT_NOTICE";

    public static final String ACTION_NOTIFICATION_EVENT_MINGPIAN = "ACTION_NOTIFICATION_EVENT_MINGPIAN";

    public static final String ACTION_NOTIFICATION_EVENT_BOARDROOM = "ACTION_NOTIFICATION_EVENT_BOARDROOM";

    public static final String ACTION_NOTIFICATION_EVENT_DISCUSS = "ACTION_NOTIFICATION_EVENT_DISCUSS";

    public static final String ACTION_NOTIFICATION_EVENT_jiaoliuhui = "ACTION_NOTIFICATION_EVENT_jiaoliuhui";

    public static final String ACTION_NOTIFICATION_EVENT_CONSULT = "ACTION_NOTIFICATION_EVENT_CONSULT";

    public static final String OPERATION_SUBJECT_ADDSUBJECT = "AddSubject";

    public static final String OPERATION_SUBJECT_EDITSUMMARIZE = "EditSummarize";

    public static final String OPERATION_SUBJECT_SUBMINSUMMARIZE = "SubminSummarize";

    public static final String OPERATION_SUBJECT_AGREESPEAK = "AgreeSpeak";

    public static final String OPERATION_SUBJECT_REJECTSPEAK = "RejectSpeak";

    public static final String OPERATION_SUBJECT_TOTOPREPLY = "ToTopReply";

    public static final String OPERATION_SUBJECT_ADMINTOTOPREPLY = "AdminToTopReply";

    public static final String OPERATION_SUBJECT_DELTOPREPLY = "DelTopReply";

    /** 回复 **/
    public static final String OPERATION_SUBJECT_REPLY = "Reply";

    public static final String OPERATION_SUBJECT_REPLYREF = "ReplyRef";

    /** 删除回复 */
    public static final String OPERATION_SUBJECT_DELETEREPLY = "DeleteReply";

    /** 修改回复 */
    public static final String OPERATION_SUBJECT_EDITREPLY = "EditReply";

    public static final String OPERATION_SUBJECT_REPLYCOMMENT = "ReplyComment";

    public static final String OPERATION_SUBJECT_EDITTIME = "EditTime";

    public static final String OPERATION_SUBJECT_EDITTAG = "EditTag";

    /** 编辑内容 */
    public static final String OPERATION_SUBJECT_EDITCONTENT = "EditContent";

    public static final String OPERATION_SUBJECT_EDITUSER = "EditUser";

    /** 打赏 */
    public static final String OPERATION_SUBJECT_GRATUITY = "Gratuity";

    /** 编辑主题 */
    public static final String OPERATION_SUBJECT_EDITTITLE = "EditTitle";

    public static final String OPERATION_SUBJECT_EDITTYPE = "EditType";

    /** 编辑留言内容 */
    public static final String OPERATION_SUBJECT_EDITCOMMENT = "EditComment";

    /** 删除留言 */
    public static final String OPERATION_SUBJECT_DELETECOMMENT = "DeleteComment";

    public static final String OPERATION_SUBJECT_CANCELSUBJECT = "CancelSubject";

    /**
     * 接受咨询
     */
    public static final String OPERATION_AcceptConsult = "AcceptConsult";

    /**
     * 咨询回复
     */
    public static final String OPERATION_CONSULT_REPLY = "ConsultReply";

    private ArrayList<NotificationPromptInfoImpl> notificationPromptInfoArrayList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The switch and module id are read only here, so a later setResponseNotification call
        // never changes the action. For example, id 35 or 47 registers for
        // ACTION_NOTIFICATION_EVENT_CONSULT, while an id such as 26 registers nothing and leaves
        // receiverRegistered false.
        if (responseNotification) {
            if (notificationModuleId == 23) {
                getActivity().registerReceiver(notificationReceiver, new IntentFilter(ACTION_NOTIFICATION_EVENT_SUBJECT));
                receiverRegistered = true;
            } else if (notificationModuleId == 25) {
                getActivity().registerReceiver(notificationReceiver, new IntentFilter(ACTION_NOTIFICATION_EVENT_MEETING));
                receiverRegistered = true;
            } else if (notificationModuleId == 24) {
                getActivity().registerReceiver(notificationReceiver, new IntentFilter(ACTION_NOTIFICATION_EVENT_BOARDROOM));
                receiverRegistered = true;
            } else if (notificationModuleId == 29) {
                getActivity().registerReceiver(notificationReceiver, new IntentFilter(ACTION_NOTIFICATION_EVENT_DISCUSS));
                receiverRegistered = true;
            } else if (notificationModuleId == 35) {
                getActivity().registerReceiver(notificationReceiver, new IntentFilter(ACTION_NOTIFICATION_EVENT_CONSULT));
                receiverRegistered = true;
            } else if (notificationModuleId == 47) {
                getActivity().registerReceiver(notificationReceiver, new IntentFilter(ACTION_NOTIFICATION_EVENT_CONSULT));
                receiverRegistered = true;
            }
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * 设置响应通知
     */
    public void setResponseNotification(NewNotificationListener replyListener, boolean responseNotification, int moduleId) {
        this.replyListener = replyListener;
        this.responseNotification = responseNotification;
        this.notificationModuleId = moduleId;
    }

    /**
     * 设置响应通知
     */
    public void setResponseNotification(NewNotificationListener replyListener, boolean responseNotification, int moduleId,
            int dataId) {
        this.replyListener = replyListener;
        this.responseNotification = responseNotification;
        this.notificationModuleId = moduleId;
        this.dataId = dataId;
    }

    @Override
    public void onDestroy() {
        // Release the receiver registered in onCreate
        if (receiverRegistered && getActivity() != null) {
            getActivity().unregisterReceiver(notificationReceiver);
            receiverRegistered = false;
        }
        super.onDestroy();
    }

    /**
     * These NetResultListener callbacks do nothing and LoadLocalData returns null, so subclasses
     * override only the ones they use.
     */
    @Override
    public void onPreExecute(PacketCollector collector) {
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public Object LoadLocalData() {
        return null;
    }

    @Override
    public void onLocalResult(Object response, int watchAPI) {
    }

    @Override
    public void onNetResult(Object response, int watchAPI) {
    }

    @Override
    public void onError() {
    }

    /**
     * Registered without a Handler, so onReceive runs on the main thread. The intent is expected
     * to carry a NotificationInfoImpl under the extra key "ACTION_NOTIFICATION_EVENT_INFO".
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationInfoImpl notificationInfo = (NotificationInfoImpl) intent.getSerializableExtra("ACTION_NOTIFICATION_EVENT_INFO");
            int dataId = (int) notificationInfo.getDataId();
            // With the field at -1 every notification passes. Otherwise the data id cast to int
            // must equal it exactly.
            if (CommunityNotificationBaseFragment.this.dataId == -1 || CommunityNotificationBaseFragment.this.dataId == dataId) {
                // A null listener makes the receiver drop the notification quietly.
                if (replyListener != null) {
                    replyListener.onNewNotification(notificationInfo);
                }
            }

        }
    };

    /**
     * Called on the main thread with each notification that passes the data id filter.
     */
    public interface NewNotificationListener {
        public void onNewNotification(NotificationInfoImpl notificationInfo);
    }

}
