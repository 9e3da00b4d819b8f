/*
 * Replaces the locally stored ticket exchange entries with the set carried by an incoming
 * TicketExchangePacket. Each TicketExchangeRecord is copied field by field into a
 * TicketExchangeInfoImpl. The provider's existing entries are then all deleted before the new list
 * is added, so the store ends up holding exactly the received snapshot.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.ITicketExchangeProvider;
import com.cms.db.model.TicketExchangeInfoImpl;
import com.cms.xmpp.packet.TicketExchangePacket;
import com.cms.xmpp.packet.model.TicketExchangeRecord;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class TicketExchangePacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof TicketExchangePacket) {
			TicketExchangePacket tickets = (TicketExchangePacket)packet;
			// Packets whose isnow flag equals 1 are ignored entirely. Any other value, including
			// 0, leads to the store being replaced.
			if(tickets.getIsnow()!=1){
			// An empty ticket list leaves the stored entries untouched rather than clearing them.
			if(tickets.getTickets().size() > 0){
				ITicketExchangeProvider dbProvider = DBHelper.getInstance()
						.getProvider(ITicketExchangeProvider.class);
				List<TicketExchangeInfoImpl> infos = new ArrayList<TicketExchangeInfoImpl>();
				TicketExchangeInfoImpl ticket = null;
				for(TicketExchangeRecord entry : tickets.getTickets()){
					ticket = new TicketExchangeInfoImpl();
					ticket.setEnddate(entry.getEnddate());
					ticket.setExchangemoney(entry.getExchangemoney());
					ticket.setExchangeobject(entry.getExchangeobject());
					ticket.setExchangetype(entry.getExchangetype());
					ticket.setExchangevalue(entry.getExchangevalue());
					ticket.setStartdate(entry.getStartdate());
					ticket.setTicketid(entry.getTicketid());
					ticket.setTotalvalue(entry.getTotalvalue());
					ticket.setIsSys(entry.getIsSys());
					infos.add(ticket);
				}
				dbProvider.deleteAllTicketExchanges();
				if(infos.size() > 0){
					dbProvider.addTicketExchanges(infos);
				}
			}
			}
		}
	}
	
	
}
