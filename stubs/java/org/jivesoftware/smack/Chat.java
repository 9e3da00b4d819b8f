package org.jivesoftware.smack;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jivesoftware.smack.packet.Message;

/**
 * Stand-in for the app's Smack 3.x fork: a conversation with one participant (a user's or a
 * group's JID) under a thread id. Messages sent through it carry both; messages the manager
 * delivers to it go to its listeners.
 */
public class Chat {

	private final ChatManager chatManager;
	private final String participant;
	private final String threadID;
	private final Set<MessageListener> listeners = new CopyOnWriteArraySet<MessageListener>();

	Chat(ChatManager chatManager, String participant, String threadID) {
		this.chatManager = chatManager;
		this.participant = participant;
		this.threadID = threadID;
	}

	public String getParticipant() {
		return participant;
	}

	String getThreadID() {
		return threadID;
	}

	public void addMessageListener(MessageListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	public void removeAllMessageListener() {
		listeners.clear();
	}

	/**
	 * Sends a message of type chat to the participant.
	 */
	public void sendMessage(Message message) throws XMPPException {
		send(message, Message.Type.chat);
	}

	/**
	 * Sends a message of type groupchat to the participant, a group's JID.
	 */
	public void sendGroupMessage(Message message) throws XMPPException {
		send(message, Message.Type.groupchat);
	}

	private void send(Message message, Message.Type type) {
		message.setTo(participant);
		message.setType(type);
		message.setThread(threadID);
		chatManager.getConnection().sendPacket(message);
	}

	void deliver(Message message) {
		for (MessageListener listener : listeners) {
			listener.processMessage(this, message);
		}
	}
}
