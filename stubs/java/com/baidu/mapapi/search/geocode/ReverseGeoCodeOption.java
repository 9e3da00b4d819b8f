/*
 * Stand-in for the Baidu map SDK search (com.baidu.mapapi.search), which no registry serves: only the
 * members the app calls. 
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {

	LatLng location;

	public ReverseGeoCodeOption location(LatLng location) {
		this.location = location;
		return this;
	}
}
