package org.jivesoftware.smack;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

/**
 * Stand-in for the app's Smack 3.x fork: queues the read packets its filter accepts, from its
 * creation until cancel.
 */
public class PacketCollector {

	private final Connection connection;
	private final PacketFilter filter;
	private final LinkedBlockingQueue<Packet> results = new LinkedBlockingQueue<Packet>();

	PacketCollector(Connection connection, PacketFilter filter) {
		this.connection = connection;
		this.filter = filter;
	}

	/**
	 * Waits for the next packet as long as it takes; null if the thread is interrupted.
	 */
	public Packet nextResult() {
		try {
			return results.take();
		} catch (InterruptedException e) {
			return null;
		}
	}

	/**
	 * Waits at most timeout milliseconds; null if no packet came.
	 */
	public Packet nextResult(long timeout) {
		try {
			return results.poll(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			return null;
		}
	}

	/**
	 * Stops collecting; packets read later are no longer queued.
	 */
	public void cancel() {
		connection.removePacketCollector(this);
	}

	void processPacket(Packet packet) {
		if (filter == null || filter.accept(packet)) {
			results.add(packet);
		}
	}
}
