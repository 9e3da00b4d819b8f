/*
 * Wraps one server call that updates a user's schedule state and sends reminders, with a modal
 * progress dialog shown while it runs. A caller builds it with a context and a finish listener,
 * then calls send. The listener receives the server's result code after the request ends, and the
 * caller decides from that code whether the send succeeded.
 */
package com.cms.activity;

import android.content.Context;
import android.widget.Toast;

import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.base.widget.CProgressDialog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class WorkTaskPingPanSendSmsTask {
    private Context context;
    private CProgressDialog dialog;

    public interface OnSendFinishListener {
        void onSendFinish(int result);
    }

    private OnSendFinishListener onSendFinishListener;

    public WorkTaskPingPanSendSmsTask(Context context, OnSendFinishListener onSendFinishListener) {
        this.context = context;
        this.onSendFinishListener = onSendFinishListener;
    }
    NetManager netManager;
    private String url = "/Api/Task/UpdateUserScheduleStateJson";
    private String TAG = "UpdateUserScheduleStateJson";
    /**
     * Starts at 0 and keeps that value when onSuccess does not run, so after a failed request the
     * listener receives 0.
     */
    private int result;
    
    public void send(long id, String remindUserIds, boolean smsRemindReplyer, boolean sysRemindReplyer) {
        dialog = new CProgressDialog(context);
        dialog.setMsg("正在提交...");
        dialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", "" + id);
        params.put("remindUserIds", remindUserIds);
        // The flags are sent as the literal strings "true" or "false", and sysRemindReplyer goes
        // under the isSendSystemMessage key.
        params.put("smsRemindReplyer", smsRemindReplyer ? "true" : "false");
        params.put("isSendSystemMessage", sysRemindReplyer ? "true" : "false");
        netManager = new NetManager(context);
        netManager.get(TAG, url, params,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                    	final NetManager.JSONResult res =new NetManager.JSONResult(response.body());
                         result = res.getResult();
                        // The server's message is shown whatever the result code is.
                        Toast.makeText(context, res.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFinish() {

                        // The dialog is dismissed before the listener runs, because the listener
                        // may finish the hosting activity.
                        dialog.dismiss();
                        onSendFinishListener.onSendFinish(result);
                    }
                });



    }
}
