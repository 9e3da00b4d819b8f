/*
 * Stand-in for the Baidu map SDK search (com.baidu.mapapi.search), which no registry serves: only the
 * members the app calls. The outcome of a search.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

	public ERRORNO error = ERRORNO.RESULT_NOT_FOUND;

	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND, NETWORK_ERROR
	}
}
