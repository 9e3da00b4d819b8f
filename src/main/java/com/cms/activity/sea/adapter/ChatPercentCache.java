/*
 * Stores strings keyed by send time in one static table that all instances share.
 */
package com.cms.activity.sea.adapter;

import java.util.Hashtable;

public class ChatPercentCache {

	/**
	 * Hashtable rejects null keys and values, so put and get need a non-null send time.
	 */
	private static final Hashtable<String, String> percentCache = new Hashtable<String, String>();

	public void put(String sendTime, String path) {
		percentCache.put(sendTime, path);
	}

	public String get(String sendTime) {
		return percentCache.get(sendTime);
	}
	
	public void remove(String sendTime){		
		percentCache.remove(sendTime);
	}

	public void clear() {
		percentCache.clear();
	}
	
	

}
