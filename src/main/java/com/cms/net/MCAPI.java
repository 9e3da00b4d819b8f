/*
 * Entry points for background requests: NetRequest sends an XMPP IQ packet and LoadLocalData runs
 * the listener's local loader. Each wraps the listener in a NetHandler and starts a NetAskTask,
 * returning the task so the caller can cancel it. API holds the codes passed back as watchAPI.
 */
package com.cms.net;

import com.cms.common.ThreadUtils;

import org.jivesoftware.smack.packet.IQ;

public class MCAPI {

	
	/************访问网络和读取本地缓存********************/
	public static NetAskTask NetRequest(NetResultListener netResult, IQ packet,int watchAPI) {
		NetAskTask Task = new NetAskTask(packet,new NetHandler(netResult),watchAPI);
		Task.execute(ThreadUtils.THREAD_POOL_EXECUTOR);
		return Task;
	}
	public static NetAskTask LoadLocalData(NetResultListener netResult,int watchAPI) {
		NetAskTask Task = new NetAskTask(new NetHandler(netResult),watchAPI);
		Task.execute(ThreadUtils.THREAD_POOL_EXECUTOR);
		return Task;
	}
	/**********************************************/
	
public static class API {

	
	/**
	 * Read codes start above 1000000 and write codes above 2000000, so GET_ROSTER_LIST is 1000004
	 * and SET_SUBJECT_ADD is 2000003.
	 */
	private static final  int GET = 1000000;
	private static final  int SET = 2000000;
	public static final int GET_MEMORANDUM_LIST = GET + 1;
	public static final int GET_MEMORANDUM_DETAILS = GET + 2 ;
	public static final int GET_SUBJECTUSER_LIST = GET+3;
	public static final int GET_ROSTER_LIST = GET + 4;
	
	
	
	public static final int SET_MEMORANDUM_ADD = SET + 1 ;
	public static final int SET_MEMORANDUM_DELETE = SET + 2 ;
	public static final int SET_SUBJECT_ADD = SET + 3 ;
	
	
	
}


	
}
