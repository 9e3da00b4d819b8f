/*
 * Stand-in for the Baidu map SDK search (com.baidu.mapapi.search), which no registry serves: only the
 * members the app calls. A point of interest.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

	public String name;
	public String address;
	public LatLng location;
}
