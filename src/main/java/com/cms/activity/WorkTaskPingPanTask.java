/*
 * Sends one string as the "data" parameter in a GET to the task completion-rate endpoint through
 * NetManager, with a progress dialog shown while it runs. onSuccess parses the body and stores its
 * result code in a field. onFinish then closes the dialog and passes that field to the listener.
 */
package com.cms.activity;

import android.content.Context;

import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.base.widget.CProgressDialog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class WorkTaskPingPanTask {

	private Context context = null;
	private OnSendFinishListener onSendFinishListener = null;
	/**
	 * Stays 0 on a fresh instance when onSuccess never runs, so the listener then receives 0.
	 * Later sends reuse whatever value is left from an earlier one.
	 */
	private int result = 0;
	private CProgressDialog dialog;
	
	private String url = "/Api/Task/TaskCompletionRateJson";
	private String TAG = "TaskCompletionRateJson";

	NetManager netManager;

	public WorkTaskPingPanTask(Context context,
			OnSendFinishListener onSendFinishListener) {
		this.context = context;
		this.onSendFinishListener = onSendFinishListener;
	}
	
	public void send(String data) {
		
		dialog = new CProgressDialog(context);
		dialog.setMsg("正在提交...");
		dialog.show();
		
		HashMap<String, String> params = new HashMap<>();
		params.put("data", data);
        netManager = new NetManager(context);
        netManager.get(TAG, url, params, new StringCallback() {

			@Override
			public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				// Stored in a field because onFinish runs after this and reads it from there.
				WorkTaskPingPanTask.this.result = res.getResult();
			}

			@Override
            public void onFinish() {
                dialog.dismiss();
                // The dialog is dismissed first, so the listener runs after the progress UI has
                // closed.
                onSendFinishListener.onSendFinish(result);
            }
		});
	}

	public interface OnSendFinishListener {
		public void onSendFinish(int result);
	}

}
