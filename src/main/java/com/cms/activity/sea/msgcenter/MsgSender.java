/*
 * Broadcasts one Serializable payload under a chosen action, tagged with an int type and limited
 * to this app's package. It sends either at once or after one second.
 */
package com.cms.activity.sea.msgcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.io.Serializable;

public class MsgSender<T extends Serializable>{
	private Context mContext;
	private T t;
	
	/**
	 * Stays 0 unless setType is called, and is sent under the "type" extra.
	 */
	private int type ;

	public MsgSender(Context mContext, T t){
		this.mContext = mContext;
		this.t = t;
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void send(String action) {
		Intent intentChangeTitle = new Intent(action);
		intentChangeTitle.putExtra(MsgAction.EXTRADATA, t);
		intentChangeTitle.putExtra("type", type);
		intentChangeTitle.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intentChangeTitle);
	}
	
	public void postDelaySend(final OnSendListener onSendListener, final String action) {
		
		// The Handler binds to the calling thread's Looper, so this must be called on a thread
		// that has one, such as the main thread.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	send(action);
				// The listener runs after the broadcast is sent, not after it is delivered.
				if (onSendListener != null)
					onSendListener.onSend();
            }
        }, 1000);
	}
	public void postDelaySend(final String action) {
	   postDelaySend(null, action);
	}
	
	public interface OnSendListener {
		public void onSend();
	} 
}
