package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.Message;

/**
 * Stand-in for the app's Smack 3.x fork: receives the messages delivered to a chat.
 */
public interface MessageListener {

	public void processMessage(Chat chat, Message message);
}
