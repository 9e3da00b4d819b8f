package org.jivesoftware.smack;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * Stand-in for the app's Smack 3.x fork: what every connection keeps, whatever its transport:
 * the collectors, the packet listeners (one filter each; adding a listener again replaces its
 * filter), the connection listeners (each once) and the chat manager. A read packet goes to the
 * collectors at once and to the listeners on one listener thread, in the order read, so that a
 * listener may itself send and wait for a reply; a reply (result or error) goes to the listeners
 * first, on the reading thread, so that what they store of it is there when its collector returns.
 */
public abstract class Connection {

	private final Collection<PacketCollector> collectors = new ConcurrentLinkedQueue<PacketCollector>();
	private final Map<PacketListener, PacketFilter> packetListeners = new ConcurrentHashMap<PacketListener, PacketFilter>();
	protected final Collection<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
	private final ThreadPoolExecutor listenerExecutor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
				public Thread newThread(Runnable runnable) {
					Thread thread = new Thread(runnable, "Smack Listener Processor");
					thread.setDaemon(true);
					return thread;
				}
			});

	{
		// the thread ends when idle, so a dropped connection leaves none behind
		listenerExecutor.allowCoreThreadTimeOut(true);
	}
	private ChatManager chatManager;

	public ChatManager getChatManager() {
		// not on this connection's lock, which a login holds while it waits for the server
		synchronized (packetListeners) {
			if (chatManager == null) {
				chatManager = new ChatManager(this);
			}
			return chatManager;
		}
	}

	public PacketCollector createPacketCollector(PacketFilter filter) {
		PacketCollector collector = new PacketCollector(this, filter);
		collectors.add(collector);
		return collector;
	}

	void removePacketCollector(PacketCollector collector) {
		collectors.remove(collector);
	}

	public void addPacketListener(PacketListener listener, PacketFilter filter) {
		if (listener == null) {
			throw new NullPointerException("Packet listener is null.");
		}
		packetListeners.put(listener, filter);
	}

	public void addConnectionListener(ConnectionListener listener) {
		if (listener != null && !connectionListeners.contains(listener)) {
			connectionListeners.add(listener);
		}
	}

	public void removeConnectionListener(ConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	public abstract void sendPacket(Packet packet);

	public abstract void disconnect();

	public abstract void login(String username, String password) throws XMPPException;

	/**
	 * Hands a read packet to the collectors whose filter accepts it and to the listeners; a reply
	 * reaches the listeners first.
	 */
	protected void processPacket(final Packet packet) {
		Runnable listeners = new Runnable() {
			public void run() {
				for (Map.Entry<PacketListener, PacketFilter> entry : packetListeners.entrySet()) {
					try {
						if (entry.getValue() == null || entry.getValue().accept(packet)) {
							entry.getKey().processPacket(packet);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		boolean reply = packet instanceof IQ
				&& (((IQ) packet).getType() == IQ.IqType.RESULT || ((IQ) packet).getType() == IQ.IqType.ERROR);
		if (reply) {
			// the listeners store a reply before the task waiting for it reads what they stored
			listeners.run();
		}
		for (PacketCollector collector : collectors) {
			collector.processPacket(packet);
		}
		if (!reply) {
			listenerExecutor.execute(listeners);
		}
	}
}
