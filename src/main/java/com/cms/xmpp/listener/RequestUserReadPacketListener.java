/*
 * Listens for incoming XMPP packets and, for each RequestUserReadPacket, takes the first
 * read-request item it carries, while packets of any other type are ignored.
 */
package com.cms.xmpp.listener;

import com.cms.db.model.RequestUserReadInfoImpl;
import com.cms.xmpp.packet.RequestUserReadPacket;
import com.cms.xmpp.packet.model.RequestUserReadInfo;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class RequestUserReadPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof RequestUserReadPacket) {
			saveRequestUserRead((RequestUserReadPacket)packet);
		}
	}
	
	protected void saveRequestUserRead(RequestUserReadPacket readPacket){
		// An empty packet is skipped, and only the first item is read even when more are present.
		if(readPacket.getItemCount() > 0){
			RequestUserReadInfo info = readPacket.getItems().get(0);
		}
	}
	private RequestUserReadInfoImpl convertTo(RequestUserReadInfo from){
		RequestUserReadInfoImpl to = new RequestUserReadInfoImpl();
		return to;
	}
}
