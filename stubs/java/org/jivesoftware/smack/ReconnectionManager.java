package org.jivesoftware.smack;

/**
 * Stand-in for the app's Smack 3.x fork. The stand-in does not reconnect by itself; only the
 * broadcast action the app sends under this name is kept.
 */
public class ReconnectionManager {

	public static final String ACTION_RECONNECTION_MANAGER_DISRECONNECTION = "org.jivesoftware.smack.action.DISRECONNECTION";
}
