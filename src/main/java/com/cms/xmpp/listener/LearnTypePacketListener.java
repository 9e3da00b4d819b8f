/*
 * Syncs learning types from an incoming packet into local storage, following the same pattern as
 * the other learning listeners. Only the first item is read, and only when its isread is positive.
 * Entries whose delete flag is exactly 1 are removed by type id. All other entries are copied and
 * updated, after the deletions.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.ILearnTypeProvider;
import com.cms.db.model.LearnTypeInfoImpl;
import com.cms.xmpp.packet.LearnTypePacket;
import com.cms.xmpp.packet.model.LearnTypeInfo;
import com.cms.xmpp.packet.model.LearnTypesInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class LearnTypePacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof LearnTypePacket) {
			saveTask((LearnTypePacket) packet);
		}
	}
	
	/**
	 * A packet with no items, or with isread of zero or less, causes no provider call.
	 */
	private void saveTask(LearnTypePacket packet){
		if (packet.getItemCount() > 0) {
			LearnTypesInfo courses = packet.getItems().get(0);
			if(courses.getIsread()>0){
				List<LearnTypeInfoImpl> typeInfoImpls = new ArrayList<LearnTypeInfoImpl>();
				List<Integer> delIds = new ArrayList<Integer>();
				for(LearnTypeInfo entry : courses.getTypes()){
					// Any delete value other than 1 counts as a record to keep and update.
					if(entry.getIsdel()==1){
						delIds.add(entry.getTypeid());
					}else{
						typeInfoImpls.add(converTo(entry));
					}
				}
				int[] replyIds = convertTo(delIds);
				ILearnTypeProvider courseProvider = DBHelper.getInstance().getProvider(ILearnTypeProvider.class);
				// Deletes run before updates. Both calls are made even when a list is empty.
				courseProvider.deleteLearnTypes(replyIds);
				courseProvider.updateLearnTypes(typeInfoImpls);
			}
		}
	}
	/**
	 * Copies the parent id and the left and right values unchanged, so the stored hierarchy
	 * matches the packet's.
	 */
	private LearnTypeInfoImpl converTo(LearnTypeInfo from){
		LearnTypeInfoImpl to = new LearnTypeInfoImpl();
		to.setIsdel(from.getIsdel());
		to.setLeftvalue(from.getLeftvalue());
		to.setParentid(from.getParentid());
		to.setRightvalue(from.getRightvalue());
		to.setTypeid(from.getTypeid());
		to.setTypename(from.getTypename());
		to.setUpdatetime(from.getUpdatetime());
		return to ;
	}
	private int[] convertTo(List<Integer> from){
		int[] to = new int[from.size()];
		for(int i=0 ;i<from.size();i++){
			to[i] = from.get(i);
		}
		return to ;
	}
}
