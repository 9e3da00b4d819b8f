/*
 * Implemented by callers to receive a request's setup, local-load, result and error callbacks,
 * with each result tagged by its watchAPI code.
 */
package com.cms.net;

import org.jivesoftware.smack.PacketCollector;

public interface NetResultListener {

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
	 void onError();
	 
}
