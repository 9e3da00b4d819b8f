package org.jivesoftware.smack;

/**
 * Stand-in for the app's Smack 3.x fork: told when a connection closes, by disconnect or on an
 * error. The stand-in does not reconnect by itself, so the reconnection calls come only from the
 * app.
 */
public interface ConnectionListener {

	public void connectionClosed();

	public void connectionClosedOnError(Exception e);

	public void reconnectingIn(int seconds);

	public void reconnectionFailed(Exception e);

	public void reconnectionSuccessful();
}
