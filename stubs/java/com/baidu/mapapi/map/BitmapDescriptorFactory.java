/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map), which no registry serves and whose native
 * renderer cannot load here: only the members the app calls. 
 */
package com.baidu.mapapi.map;

import android.view.View;

public final class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId, null);
	}

	public static BitmapDescriptor fromView(View view) {
		if (view == null) {
			return null;
		}
		return new BitmapDescriptor(0, view);
	}
}
