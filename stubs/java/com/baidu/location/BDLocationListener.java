/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves and whose native
 * code cannot load here: only the members the app calls. 
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
