/*
 * Callbacks NetAskTask drives for a request: setup on the main thread, local loading in the
 * background, then result or error delivery.
 */
package com.cms.net;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.packet.IQ;

public interface NetHandleIm {

	//网络请求回调
	void onNetResult(Object response,int watchAPI);
	
	//请求参数加载
	 void onPreExecute();
	 
	 
	 void onPreExecute(PacketCollector collector);
	 
	 //本地数据请求回调
	 void onLocalResult(Object response,int watchAPI);
	 
	 //本地数据加载
	 Object LoadLocalData();
	 
	 //网络请求错误回调
	 void onError(IQ response);
	 
	void showToast(String massage);
}
