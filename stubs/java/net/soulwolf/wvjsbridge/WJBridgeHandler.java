/*
 * Stand-in for wvjsbridge (net.soulwolf.wvjsbridge, served by no registry): a handler the page's
 * script calls by name.
 */
package net.soulwolf.wvjsbridge;

public interface WJBridgeHandler {
	void handler(String data, WJCallbacks callbacks);
}
