/*
 * Applies attachment changes pushed over XMPP. The first AttachmentsInfo of an AttachmentPacket is
 * split into attachments to save and ids to delete. Each non-empty group then goes to the
 * attachment provider in one batch call.
 */
package com.cms.xmpp.listener;

import com.cms.db.model.AttachmentInfoImpl;
import com.cms.db.provider.AttachmentProviderImpl;
import com.cms.xmpp.packet.AttachmentPacket;
import com.cms.xmpp.packet.model.AttachmentInfo;
import com.cms.xmpp.packet.model.AttachmentsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class AttachmentPacketListener implements PacketListener{

	@Override
	public void processPacket(Packet packet) {
		if(packet instanceof AttachmentPacket){
			saveAttachment((AttachmentPacket)packet);
		}		
	}

	protected void saveAttachment(AttachmentPacket attPacket){
		if(attPacket.getItemCount() > 0){
			AttachmentsInfo requestAtts = attPacket.getItems().get(0);
			// A null item or an empty attachment list stops here with no database access.
			if(requestAtts!=null&&requestAtts.getAttachments().size()>0){
				List<AttachmentInfoImpl> attImpls = new ArrayList<AttachmentInfoImpl>();
				List<Integer> delIds = new ArrayList<Integer>();
				List<AttachmentInfo> atts = requestAtts.getAttachments();
				for(AttachmentInfo entry : atts){
					// Only an isDeleted value of exactly 1 deletes. Any other value, including 2,
					// saves the row with that value copied into isDel.
					if(entry.getIsDeleted() == 1){
						delIds.add(entry.getAttid());
					}else{
						attImpls.add(convertTo(entry));
					}			
				}
				AttachmentProviderImpl dbProvider = new AttachmentProviderImpl();
				if(attImpls.size() > 0)
					dbProvider.updateAtts(attImpls);
				
				if(delIds.size() > 0){
					int[] delGroupIds = convertTo(delIds);
					dbProvider.deleteAtts(delGroupIds);
				}	
			}					
		}
	}
	
	/**
	 * Each field is copied into the database model, mapping the packet's attachmentFile to the
	 * file name and isDeleted to isDel.
	 */
	private AttachmentInfoImpl convertTo(AttachmentInfo from){
		AttachmentInfoImpl to = new AttachmentInfoImpl();
		to.setAttachmentFileName(from.getAttachmentFile());
		to.setAttId(from.getAttid());
		to.setClient(from.getClient());
		to.setContentType(from.getContenttype());
		to.setCreateTime(from.getCreatetime());
		to.setFileExt(from.getFileext());
		to.setFileId(from.getFileid());
		to.setIsDel(from.getIsDeleted());
		to.setModule(from.getModule());
		to.setName(from.getName());
		to.setOrigin(from.getOrigin());
		to.setPath(from.getPath());
		to.setSize(from.getSize());
		to.setUserId(from.getUserid());
		to.setUserName(from.getUserName());		
		return to;
	}
	
	/**
	 * The id list is unboxed into an int array for the provider's batch delete.
	 */
	private int[] convertTo(List<Integer> from){
		int[] to = new int[from.size()];
		for(int i = 0 ; i<from.size() ; i++){
			to[i] = from.get(i);
		}
		return to;
	}
}
