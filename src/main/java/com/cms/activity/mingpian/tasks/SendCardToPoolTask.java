/*
 * Calls the DeliveryCardPoolJson endpoint with a GET request and shows a progress dialog while it
 * runs. The listener must be set before execute; on success it receives the parsed result code and
 * message. onFinish dismisses the dialog, and cancel stops the request by its TAG.
 */
package com.cms.activity.mingpian.tasks;

import android.content.Context;

import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.base.widget.CProgressDialog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class SendCardToPoolTask{
	NetManager netManager;
	private String url = "/Api/Card/DeliveryCardPoolJson";
	private String TAG = "SendCardToPoolTask";
	OnSendCardFinishListener onSendCardFinishListener;
	private Context context;
	CProgressDialog cdialog;
	public SendCardToPoolTask(Context ctx){
		this.context = ctx;
		netManager = new NetManager(this.context);
	}
	public void setOnSendCardFinishListener(OnSendCardFinishListener l){
		this.onSendCardFinishListener = l;
	}
	public void execute(){
		cdialog = new CProgressDialog(context);
		cdialog.show();
		
		HashMap<String, String> params = new HashMap<String, String>();
		netManager.get(TAG, url, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				// Skipped quietly when no listener was set; the dialog is still dismissed in
				// onFinish.
				if(onSendCardFinishListener!=null)
					onSendCardFinishListener.onSendFinish(res.getResult(),res.getMessage());
			}
			
			@Override
			public void onFinish() {
				
				// Dismissed in onFinish so that the dialog closes whether the request succeeded or
				// failed.
				cdialog.dismiss();
			}
		});
	}
	public void cancel() {
			netManager.cancel(TAG);
	}
	public interface OnSendCardFinishListener{
		void onSendFinish(int result,String message);
	}
}
