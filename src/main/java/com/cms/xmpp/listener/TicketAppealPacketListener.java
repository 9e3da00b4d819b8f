/*
 * Adds or updates ticket appeals from a TicketAppealPacket. Each item is copied into a
 * TicketAppealInfoImpl, which is updated when its appeal id already exists and added otherwise.
 * When the item carries both a ticket state and an appeal state, both are mapped through their
 * enum getValue methods and written to the ticket.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.ITicketAppealProvider;
import com.cms.db.model.TicketAppealInfoImpl;
import com.cms.xmpp.packet.TicketAppealPacket;
import com.cms.xmpp.packet.model.TicketAppealInfo;
import com.cms.xmpp.packet.model.TicketAppealState;
import com.cms.xmpp.packet.model.TicketState;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class TicketAppealPacketListener implements PacketListener{

	@Override
	public void processPacket(Packet packet) {
		if(packet instanceof TicketAppealPacket){
			TicketAppealPacket appeals = (TicketAppealPacket)packet;
			ITicketAppealProvider dbProvider = DBHelper.getInstance().getProvider(ITicketAppealProvider.class);
			for(TicketAppealInfo entry : appeals.getItems()){
				TicketAppealInfoImpl ap = new TicketAppealInfoImpl();
				ap.setTicketId(entry.getTicketId());
				ap.setAppealId(entry.getAppealId());
				ap.setPercents(entry.getPercents());
				ap.setReplyuserid(entry.getReplyuserid());
				ap.setReplytypeid(entry.getReplytypeid());
				// The appeal date and content fields of the packet are stored as the create date
				// and content.
				ap.setCreateDate(entry.getAppealdatetime());
				ap.setContent(entry.getAppealcontent());
				ap.setClient(entry.getClient());			
				// The existence check is by appeal id, so an appeal that arrives again replaces
				// the stored row instead of adding a second one.
				if(dbProvider.existsTicketAppeal(entry.getAppealId())){
					dbProvider.updateTicketAppeal(ap);
				}else{
					dbProvider.addTicketAppeal(ap);
				}
				// States are written only when both are present; a single state on its own is
				// ignored.
				if(entry.getTicketState() != null && entry.getAppealState() != null){
					// Any exception from the state mapping or the update is printed, and the loop
					// continues with the next appeal, whose row is already saved.
					try {
						dbProvider.updateState(entry.getTicketId(),TicketState.getValue(entry.getTicketState()), TicketAppealState.getValue(entry.getAppealState()));
					} catch (Exception e) {

						e.printStackTrace();
					}
				}

			}
			
		}
	}

}
