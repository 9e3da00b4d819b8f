/*
 * Replaces the stored announcement types with the list carried by a type packet. Each packet entry
 * is converted to an AnnouncementTypeInfoImpl. Only when at least one exists are all stored types
 * deleted and the new ones added.
 */
package com.cms.xmpp.listener;

import com.cms.db.model.AnnouncementTypeInfoImpl;
import com.cms.db.provider.AnnouncementTypeProviderImpl;
import com.cms.xmpp.packet.AnnouncementTypePacket;
import com.cms.xmpp.packet.model.AnnouncementTypeInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class AnnouncementTypePacketListener implements PacketListener{

    @Override
    public void processPacket(Packet packet) {
    	if(packet instanceof AnnouncementTypePacket){
	    	AnnouncementTypeProviderImpl dbTypeProvider = new AnnouncementTypeProviderImpl();
	    	AnnouncementTypePacket annt = (AnnouncementTypePacket) packet;
	    	List<AnnouncementTypeInfoImpl> infoImpls = new ArrayList<AnnouncementTypeInfoImpl>();
	    	// A null or empty type list leaves infoImpls empty.
	    	if(annt.getAnnouncementTypes() != null && annt.getAnnouncementTypes().size() > 0){
		        for(AnnouncementTypeInfo info : annt.getAnnouncementTypes()){
		        	infoImpls.add(conversion(info));
		        }
	    	}
	        // An empty packet keeps the stored types instead of wiping them. Deleting before
	        // adding makes the stored set match the packet exactly.
	        if(infoImpls.size() > 0){
	        	dbTypeProvider.deleteAllAnnouncemntTypes();//本地删除存在的维护
	        	dbTypeProvider.addAnnouncementTypes(infoImpls);//本地更新
	        }
    	}
    }
    
    private AnnouncementTypeInfoImpl conversion(AnnouncementTypeInfo info){
    	AnnouncementTypeInfoImpl annImpl = new AnnouncementTypeInfoImpl();
    	annImpl.setAnnouncementTypeId(info.getTypeId());
    	annImpl.setAnnouncementTypeName(info.getTypeName());
    	annImpl.setUpdateTime(info.getUpdatetime());
    	return annImpl;
    }
}
