/*
 * Applies state changes for responsive records pushed over XMPP: the first item of a
 * ResStateInfoPacket is copied into a ResponsiveInfoImpl with its id, state and optional execid,
 * then handed to the responsive provider's updateResponsive.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IResponsiveProvider;
import com.cms.db.model.ResponsiveInfoImpl;
import com.cms.db.provider.ResponsiveProviderImpl;
import com.cms.xmpp.packet.ResStateInfoPacket;
import com.cms.xmpp.packet.model.ResStateInfo;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class ResStateInfoPacketListener implements PacketListener {
	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof ResStateInfoPacket) {
			ResponsiveProviderImpl dbProvider = (ResponsiveProviderImpl) DBHelper.getInstance().getProvider(IResponsiveProvider.class);
			ResStateInfoPacket statePacket = (ResStateInfoPacket)packet;
			// An empty packet or a null first item is skipped without touching the database.
			if(statePacket.getItemCount() > 0){
				ResStateInfo stateInfo = ((ResStateInfoPacket)packet).getItems().get(0);
				if(stateInfo!=null){
					ResponsiveInfoImpl responsiveInfoImpl = new ResponsiveInfoImpl();
					responsiveInfoImpl.setResponsiveid(stateInfo.getResponsiveid());
					responsiveInfoImpl.setResponsivestate(stateInfo.getState());
					// Execid arrives as text. Null or empty leaves it unset, while a non-numeric
					// value makes Integer.parseInt throw NumberFormatException out of
					// processPacket, so nothing is updated.
					if(stateInfo.getExecid() != null &&!"".equals(stateInfo.getExecid())){
						responsiveInfoImpl.setExecid(Integer.parseInt(stateInfo.getExecid()));
					}
					dbProvider.updateResponsive(responsiveInfoImpl);
				}
			}
		}
	}

}
