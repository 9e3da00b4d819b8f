/*
 * Stand-in for wvjsbridge (net.soulwolf.wvjsbridge, served by no registry): the bridge between the
 * app and the page's script. Handlers registered here are called from the page; callHandler calls
 * a handler the page registered.
 */
package net.soulwolf.wvjsbridge;

public interface WebViewJavascriptBridge {
	void registerHandler(String name, WJBridgeHandler handler);

	/** Answers the page's calls to names no handler is registered under. */
	void setDefaultHandler(WJBridgeHandler handler);

	void callHandler(String name, String data, WJCallbacks callbacks);
}
