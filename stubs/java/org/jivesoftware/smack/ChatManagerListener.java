package org.jivesoftware.smack;

/**
 * Stand-in for the app's Smack 3.x fork: told of each chat a ChatManager creates, locally or for
 * an incoming message.
 */
public interface ChatManagerListener {

	public void chatCreated(Chat chat, boolean createdLocally);
}
