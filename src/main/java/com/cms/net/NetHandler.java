/*
 * Adapts a NetResultListener to the callbacks NetAskTask calls, forwarding each unchanged except
 * onError, which logs the response before calling the listener's argument-less onError.
 */
package com.cms.net;

import android.util.Log;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.packet.IQ;

class NetHandler implements NetHandleIm {

	
	private NetResultListener listener;
	public  NetHandler(NetResultListener listener)
	{
		this.listener = listener;
	}
	@Override
	public Object LoadLocalData() {
		
		// Called from doInBackground, so the listener loads off the main thread.
		return listener.LoadLocalData();
	}

	@Override
	public void onPreExecute() {
		listener.onPreExecute();
	}
	
	@Override
	public void onPreExecute(PacketCollector collector) {
		listener.onPreExecute(collector);
	}

	@Override
	public void onNetResult(Object response,int watchAPI) {
		listener.onNetResult(response,watchAPI);
	}

	@Override
	public void showToast(String massage) {

	}

	@Override
	public void onError(IQ response) {
		// NetAskTask passes only null here, so the null branch is the one that logs.
		if (response == null) {
			Log.e("Response","null!");
		} else if (response.getType() == IQ.IqType.ERROR) {
			Log.e("Response","IQ_Error!");
		}
		listener.onError();
	}
	@Override
	public void onLocalResult(Object response,int watchAPI) {
		
		listener.onLocalResult(response,watchAPI);
	}
	
	

}
