/*
 * Upserts tickets received in a TicketPacket into the local ticket store. Only the first
 * TicketsInfo item of the packet is read. Each TicketInfo in it is mapped onto a TicketInfoImpl,
 * with penalty, type, state and appeal codes turned into their enum types through each enum's
 * getValue, and then written by id one at a time.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.ITicketProvider;
import com.cms.db.model.TicketInfoImpl;
import com.cms.xmpp.packet.TicketPacket;
import com.cms.xmpp.packet.model.PenaltyType;
import com.cms.xmpp.packet.model.TicketAppealState;
import com.cms.xmpp.packet.model.TicketInfo;
import com.cms.xmpp.packet.model.TicketState;
import com.cms.xmpp.packet.model.TicketType;
import com.cms.xmpp.packet.model.TicketsInfo;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class TicketPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof TicketPacket) {
			TicketPacket tickets = (TicketPacket)packet;
			if(tickets.getItems().size() > 0){
				ITicketProvider dbProvider = DBHelper.getInstance()
						.getProvider(ITicketProvider.class);
				// Items after index 0 are never looked at. The size check above keeps get(0) from
				// throwing on an empty list.
				TicketsInfo ticketsInfo = tickets.getItems().get(0);
				TicketInfoImpl ticket = null;
				for(TicketInfo entry : ticketsInfo.getTickets()){
					ticket = new TicketInfoImpl();
					ticket.setCreateDate(entry.getCreateDate());
					ticket.setPenalty(PenaltyType.getValue(entry.getPenaltyType()));
					ticket.setReason(entry.getReason());
					ticket.setTicketId(entry.getId());
					ticket.setTicketNo(entry.getTicketNo());
					ticket.setTicketType(TicketType.getValue(entry.getTicketType()));
					ticket.setValue(entry.getPvalue());
					ticket.setTicketState(TicketState.getValue(entry.getState()));
					ticket.setAppealState(TicketAppealState.getValue(entry.getAppeal()));
					ticket.setUserId(entry.getUserId());
					ticket.setUpdateTime(entry.getUpdateTime());
					ticket.setExecReason(entry.getExecReason());
					ticket.setIsover(entry.getIsover());
					ticket.setFromId(entry.getFromId());
					ticket.setExecpercent(entry.getExecpercent());
					// The existence check per id chooses update over insert, so a ticket received
					// twice is updated in place rather than added again.
					if(dbProvider.existsTicket(entry.getId())){
						dbProvider.updateTicket(ticket);
					}else{
						dbProvider.addTicket(ticket);
					}
				}
			}
		}
	}

}
