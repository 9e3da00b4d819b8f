/*
 * Wraps a dynamically registered BroadcastReceiver that forwards each matching Intent to a
 * listener. Each regist call builds a new receiver and filter and registers them with the context.
 * It also replaces the stored reference, so the field keeps only the latest receiver.
 */
package com.cms.activity.sea.msgcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

public class MsgReceiver {
	
	private Context mContext;		
	private BroadcastReceiver broadcastReceiver;
	private OnMsgReceivedListener onMsgReceivedListener;
	
	public MsgReceiver(Context mContext, OnMsgReceivedListener onMsgReceivedListener){
		this.mContext = mContext;
		this.onMsgReceivedListener = onMsgReceivedListener;
	}
	
	public void regist(String action) {
		List<String> actions = new ArrayList<String>();
		actions.add(action);
		
		registReceivers(actions);
	}
	
	public void regist(List<String> actions) {
		registReceivers(actions);
	}
	
	/**
	 * 注册广播监听
	 * @param actions
	 */
	private void registReceivers(List<String> actions) {
		// getBroadcastReceiver already assigns the field, and this assignment repeats it.
		broadcastReceiver = getBroadcastReceiver();
		IntentFilter filter = getIntentFilter(actions);
		
		mContext.registerReceiver(broadcastReceiver, filter);
	}

	/**
	 * 获取广播监听器
	 * @return
	 */
	private BroadcastReceiver getBroadcastReceiver() {
		
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// With a null listener, the receiver ignores broadcasts rather than failing.
				if (onMsgReceivedListener != null)
					onMsgReceivedListener.onReceive(context, intent);
			}
		};
		
		return broadcastReceiver;
	}

	/**
	 * 获得意图的接收动作
	 * @return
	 */
	private IntentFilter getIntentFilter(List<String> actions) {
		IntentFilter filter = new IntentFilter();
		
		// A null list yields a filter with no actions, so the receiver matches nothing.
		if (actions != null) {
			for(String action : actions) {
				filter.addAction(action);
			}
		}
		return filter;
	}

	public interface OnMsgReceivedListener {
		public void onReceive(Context context, Intent intent);
	}
}
