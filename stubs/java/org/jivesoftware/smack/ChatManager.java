package org.jivesoftware.smack;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * Stand-in for the app's Smack 3.x fork: the chats of a connection, by thread id and by
 * participant. A received message goes to the chat of its thread, else to the chat with its
 * sender; if there is none, a chat is created for it and the chat listeners are told.
 */
public class ChatManager {

	private final Connection connection;
	private final Map<String, Chat> threadChats = new ConcurrentHashMap<String, Chat>();
	private final Map<String, Chat> jidChats = new ConcurrentHashMap<String, Chat>();
	private final Set<ChatManagerListener> chatManagerListeners = new CopyOnWriteArraySet<ChatManagerListener>();

	ChatManager(Connection connection) {
		this.connection = connection;
		connection.addPacketListener(new PacketListener() {
			public void processPacket(Packet packet) {
				Message message = (Message) packet;
				if (message.getType() == Message.Type.error) {
					return;
				}
				Chat chat = message.getThread() != null ? threadChats.get(message.getThread()) : null;
				if (chat == null && message.getFrom() != null) {
					chat = jidChats.get(bareJid(message.getFrom()));
				}
				if (chat == null) {
					String thread = message.getThread() != null ? message.getThread() : Packet.nextID();
					chat = createChat(message.getFrom(), thread, null, false);
				}
				chat.deliver(message);
			}
		}, new PacketTypeFilter(Message.class));
	}

	Connection getConnection() {
		return connection;
	}

	public Chat createChat(String userJID, String thread, MessageListener listener) {
		return createChat(userJID, thread, listener, true);
	}

	private Chat createChat(String userJID, String thread, MessageListener listener, boolean createdLocally) {
		Chat chat = new Chat(this, userJID, thread);
		chat.addMessageListener(listener);
		threadChats.put(thread, chat);
		jidChats.put(bareJid(userJID), chat);
		for (ChatManagerListener chatManagerListener : chatManagerListeners) {
			chatManagerListener.chatCreated(chat, createdLocally);
		}
		return chat;
	}

	public Chat getThreadChat(String thread) {
		return threadChats.get(thread);
	}

	public void addChatListener(ChatManagerListener listener) {
		chatManagerListeners.add(listener);
	}

	public void removeAllChatManagerListener() {
		chatManagerListeners.clear();
	}

	/**
	 * Forgets every chat; a later message or getThreadChat finds none of them.
	 */
	public void removeChat() {
		threadChats.clear();
		jidChats.clear();
	}

	private static String bareJid(String jid) {
		int slash = jid.indexOf('/');
		return slash < 0 ? jid : jid.substring(0, slash);
	}
}
