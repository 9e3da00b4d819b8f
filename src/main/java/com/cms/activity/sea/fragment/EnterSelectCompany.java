/*
 * Switches the user into a chosen company by running a SetSelectCompanyTask on an executor owned
 * by this object, then reacts to the task's outcome. On success it sets the connection's
 * family-account flag from the company info, saves whether the user is a family user under a
 * per-user preferences key, and opens MainFamilyActivity or MainActivity with extras marking a
 * company change. It then notifies the finish listener. On failure it only notifies the error
 * listener. The callbacks read the listener fields when they fire, so set the listeners before the
 * task completes.
 */
package com.cms.activity.sea.fragment;

import android.content.Context;
import android.content.Intent;

import com.cms.activity.MainActivity;
import com.cms.activity.MainFamilyActivity;
import com.cms.activity.utils.companytask.SetSelectCompanyTask;
import com.cms.base.BaseApplication;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.GetCompanyInfo;

import java.util.concurrent.ExecutorService;

public class EnterSelectCompany {

	private SetSelectCompanyTask setSelectCompanyTask;
	private Context context;
	private GetCompanyInfo info;
	private int rootId;
	OnEnterCompanyErrorListener onEnterCompanyErrorListener;
	OnEnterCompanyFinishListener onEnterCompanyFinishListener;
	ExecutorService companyExecutorService ;
	public EnterSelectCompany(Context context) {
		this.context = context;
		// Each instance creates its own pool, so tasks started through one EnterSelectCompany are
		// not queued behind those of another instance.
		companyExecutorService =new ThreadUtils.DefaultThreadPool(1, 1, 1L,new ThreadUtils.DefaultThreadFactory("companyExecutorService"));
	}
	
	public interface OnEnterCompanyFinishListener {
		void onFinish();
	}
	
	public void setOnEnterCompanyFinishListener(OnEnterCompanyFinishListener onEnterCompanyFinishListener){
		this.onEnterCompanyFinishListener = onEnterCompanyFinishListener;
	}
	
	public interface OnEnterCompanyErrorListener {
		void error();
	}
	public void setOnEnterCompanyErrorListener(OnEnterCompanyErrorListener onEnterCompanyErrorListener){
		this.onEnterCompanyErrorListener = onEnterCompanyErrorListener;
	}

	public void setSelectCompany(GetCompanyInfo info) {
		// Uses the root id carried by the company info itself.
		setSelectCompany(info.getRootid(), info);
	}

	public void setSelectCompany(int rootId, final GetCompanyInfo info) {
		setSelectCompanyTask = new SetSelectCompanyTask(
				context, rootId, info,true);
		setSelectCompanyTask
				.setOnSetCompanyFinishListener(new SetSelectCompanyTask.OnSetCompanyFinishListener() {
					@Override
					public void onSuccess() {
						XmppManager xmppManager = XmppManager.getInstance();
						// A failure while setting or saving the flag is only printed. Navigation
						// below still runs and reads isFamliyUser again.
						try {
							com.cms.common.SharedPreferencesUtils sharedPrefsUtils = com.cms.common.SharedPreferencesUtils
									.getInstance(BaseApplication.getContext());
							xmppManager.getConnection().setFamilyAccount(
									info.normal);
							// The key includes the current user id, so each account on the device
							// keeps its own flag.
							sharedPrefsUtils.saveParam("USER_NORMAL_"
									+ xmppManager.getUserId(),
									xmppManager.isFamliyUser());
						} catch (Exception e) {
							e.printStackTrace();
						}
						boolean isfamilyuser = xmppManager.isFamliyUser();
						final Intent intent;
						// The activity is chosen from the family-user state read after the flag
						// above was applied.
						if (isfamilyuser) {
							intent = new Intent(
									context,
									MainFamilyActivity.class);
						} else {
							intent = new Intent(context,
									MainActivity.class);
						}
						intent.putExtra("intentFrom",
								"sea");
						intent.putExtra("changedCompany", true);
						intent.putExtra("isRelayoutViewPager",
								true);
						context.startActivity(intent);
						if(onEnterCompanyFinishListener!=null){
							onEnterCompanyFinishListener.onFinish();
						}
					}

					@Override
					public void onFail(String result) {
						if(onEnterCompanyErrorListener!=null){
							onEnterCompanyErrorListener.error();
						}
					}
				});
		// Asks the task to show its own error message on entry failure, in addition to the error
		// listener.
		setSelectCompanyTask.setShowEnterErrorMsg(true);
		setSelectCompanyTask.executeOnExecutor(companyExecutorService, new Void[0]);
	}

}
