/*
 * Runs the start-up chain and then broadcasts badge counts. doInBackground calls doExc, which
 * reads cached push messages to get a starting new-friend count. It then runs login followed by
 * user details, or user details alone, and copies the circle news fields from UserDetailProcess.
 * When that returns, onPostExecute notifies the listener and adds the user's pending friend count.
 * It then sends the badge, settings-refresh and circle-news broadcasts, each limited to this app's
 * package.
 */
package com.cms.activity.sea.main.init;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.cms.activity.sea.msgcenter.MsgAction;
import com.cms.activity.sea.request.ChatPushMsgCache;
import com.cms.base.BaseApplication;
import com.cms.common.Util;
import com.cms.db.model.UserInfoImpl;

/**
 * 登录服务器处理模块
 * 无论登录或未登录情况，都再加载用户基本信息
 */
public class MainInitExectutor extends AsyncTask<Void, Void, Integer>{
	public String circleavatar;
	public String circlenewavatar;
	public int circlenewnums;
	protected  Context context;
	/**
	 * Starts as the number of cached system messages and gains the user's seaNewFriendCount before
	 * it is broadcast.
	 */
	private int newFriendCount;
	private boolean isNeedLogin;
	private OnMainInitFinishListener onMainInitFinishListener;
	
	/**
	 * Kept so that onCancelled can cancel the user detail load.
	 */
	UserDetailProcess udp;
	
	public MainInitExectutor(Context context){
		this.context = context;
	}
	
	public void setNeedLogin(boolean isNeedLogin)
	{
		this.isNeedLogin = isNeedLogin;
	}
	
	public void setOnMainInitFinishListener(OnMainInitFinishListener onMainInitFinishListener){
		this.onMainInitFinishListener = onMainInitFinishListener;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		
		if (udp != null)
			udp.cancel();
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		
		if (onMainInitFinishListener != null)
			onMainInitFinishListener.onMainInitFinish();
		
		//发送未处理请求数量通知
		UserInfoImpl userinfo = BaseApplication.getInstance().getSeaUserDetailInfoImpl();
		// Example: 2 cached system messages plus a seaNewFriendCount of 3 give a badge of 5. With
		// no user info, the badge stays at 2.
		if (userinfo != null) 
		{
			newFriendCount += userinfo.seaNewFriendCount;
			
		}
		
		
		Intent i = new Intent("com.mos.action.SEA_MAINTAB_NOTICE_NUM");
		i.putExtra("num_num", newFriendCount);
		i.putExtra("num_show", 1);
		i.putExtra("num_type", 3);
		i.setPackage(BaseApplication.getContext().getPackageName());
		BaseApplication.getContext().sendBroadcast(i);
		
		Intent i1 = new Intent("action_refresh_setting_values");
		i1.setPackage(BaseApplication.getContext().getPackageName());
		BaseApplication.getContext().sendBroadcast(i1);
		
		// Circle news is announced when there are new items, or when an avatar is set even with
		// zero items.
		boolean canSendPersonalNotice = false;
		if (circlenewnums > 0 )
		{
			canSendPersonalNotice = true;
		}
		
		if (!Util.isNullOrEmpty(circleavatar))
		{
			canSendPersonalNotice = true;
		}
		
		if (canSendPersonalNotice)
		{
			Intent i2 = new Intent("com.mos.action.SEA_MAINTAB_NOTICE_NUM");
			i2.putExtra("num_num", circlenewnums);
			i2.putExtra("num_show", 1);
			i2.putExtra("num_type", 4);
			i2.setPackage(BaseApplication.getContext().getPackageName());
			BaseApplication.getContext().sendBroadcast(i2);
			
			Intent i3 = new Intent(MsgAction.ACTION_CIRCLE_NEWS_NOTICIE);
			i3.putExtra("circlenewavatar", circlenewavatar);
			i3.putExtra("circleavatar", circleavatar);
			i3.putExtra("circlenewnums", circlenewnums);
			i3.setPackage(BaseApplication.getContext().getPackageName());
			BaseApplication.getContext().sendBroadcast(i3);
		}
		super.onPostExecute(result);
	}
	
	public void doExc(){	
		
		ChatPushMsgCache chatPushMsgCache = new ChatPushMsgCache(context);
		ChatPushMsgCache.PushMsg pmsg = chatPushMsgCache.get();
		if(pmsg!=null && pmsg.sysmsgInfos!=null)
		{
			newFriendCount = pmsg.sysmsgInfos.size();
		}
		
		LoginProcess lp = new LoginProcess();
		lp.setContext(context);
	
		udp = new UserDetailProcess(context);
		lp.setProcess(udp);
		
		if (isNeedLogin)
			lp.process();
		else
			udp.process();
		// The chain has returned by this point, so the fields that udp filled in can be copied.
		this.circlenewavatar = udp.circlenewavatar;
		this.circlenewnums = udp.circlenewnums;
		this.circleavatar = udp.circleavatar;
		
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		doExc();
		// The result is unused, because onPostExecute reads only this object's fields.
		return null;
	}
	
	public interface OnMainInitFinishListener {
		public void onMainInitFinish();
	}
}
