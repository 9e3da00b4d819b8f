/*
 * Wraps LoadConfigTask for one user. loadData can show a progress dialog, lets the config callback
 * record whether the teacher config is enabled, and on the finish callback closes the dialog and
 * passes that flag to the listener.
 */
package com.cms.activity.tasks;

import android.content.Context;

import com.cms.activity.zixun.LoadConfigTask;
import com.cms.activity.zixun.bean.TeachConfigDataBean;
import com.cms.base.widget.CProgressDialog;

/**
 * 是否智库专家: asks for a user's consultation (teacher) settings; the user takes consultations
 * when they are enabled. A failed request counts as not an expert.
 */
public class LoadZhuanJiaTask {

	public interface OnCheckUserIsZhuanJiaListener {
		void onLoadFinish(boolean canAcceptConsultation);
	}

	/**
	 * Only loadData reads this, so it must be set before that call.
	 */
	public boolean isShowProgressDialog;
	private Context context;
	private OnCheckUserIsZhuanJiaListener listener;
	private boolean canAcceptConsultation;
	private CProgressDialog dialog;

	public LoadZhuanJiaTask(Context context, OnCheckUserIsZhuanJiaListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void loadData(int userId) {
		if (isShowProgressDialog) {
			dialog = new CProgressDialog(context);
			dialog.show();
		}
		// The flag is reset on each call so an earlier result is not reported if the config
		// callback does not run this time.
		canAcceptConsultation = false;
		LoadConfigTask task = new LoadConfigTask(context, null, null, userId);
		task.setOnLoadTeacheConfigFinishListener(new LoadConfigTask.OnLoadTeacheConfigFinishListener() {
			@Override
			public void onLoadTeacherConfigFinish(TeachConfigDataBean dataBean) {
				// A missing bean or teacher config counts as false.
				canAcceptConsultation = dataBean != null && dataBean.getTeacherConfig() != null
						&& dataBean.getTeacherConfig().getIsEnable();
			}
		});
		task.setOnLoadFinishListener(new LoadConfigTask.OnLoadFinishListener() {
			@Override
			public void onFinish() {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (listener != null) {
					listener.onLoadFinish(canAcceptConsultation);
				}
			}
		});
		task.loadTeacherConfig();
	}
}
