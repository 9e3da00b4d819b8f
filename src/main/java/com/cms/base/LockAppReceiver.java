/*
 * Lets an activity react to lock broadcasts: regist registers a new receiver on that activity, and
 * each matching broadcast passes its int extra to the callback, or 0 when the extra is absent.
 */
package com.cms.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 程序加锁广播：附件、拍照等界面打开前发出，extra(与action同名)为加锁类型，2 表示本次不加锁
 */
public class LockAppReceiver extends BroadcastReceiver {

	public static final String ACTION_LOCKAPP = "com.mos.base.action.LOCKAPP";

	private final LockAppInterface lockAppInterface;

	/**
	 * Private, so receivers are created only through regist.
	 */
	private LockAppReceiver(LockAppInterface lockAppInterface) {
		this.lockAppInterface = lockAppInterface;
	}

	/**
	 * 在activity上注册，随activity销毁时注销
	 */
	public static void regist(Activity activity, LockAppInterface lockAppInterface) {
		IntentFilter filter = new IntentFilter(ACTION_LOCKAPP);
		activity.registerReceiver(new LockAppReceiver(lockAppInterface), filter);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_LOCKAPP.equals(intent.getAction())) {
			lockAppInterface.onLockApp(intent.getIntExtra(ACTION_LOCKAPP, 0));
		}
	}

	public interface LockAppInterface {
		void onLockApp(int type);
	}
}
