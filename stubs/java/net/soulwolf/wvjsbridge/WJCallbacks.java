/*
 * Stand-in for wvjsbridge (net.soulwolf.wvjsbridge, served by no registry): the answer to a call
 * across the bridge. The data is sent as its toString() (a JSON object's text).
 */
package net.soulwolf.wvjsbridge;

public interface WJCallbacks {
	void onCallback(Object data);
}
