/*
 * Saves the departments carried by a department packet. processPacket only filters by packet type.
 * saveDepartments converts every entry and passes the whole list to the provider in one
 * updateDepartments call.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IDepartmentProvider;
import com.cms.db.model.DepartmentInfoImpl;
import com.cms.xmpp.packet.DepartmentPacket;
import com.cms.xmpp.packet.model.DepartmentInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class DepartmentPacketListener implements PacketListener{

	@Override
	public void processPacket(Packet packet) {
		if(packet instanceof DepartmentPacket){
			saveDepartments((DepartmentPacket)packet);
		}
	}
	
	/**
	 * 保存部门到数据库中
	 * @param departPacket
	 */
	protected void saveDepartments(DepartmentPacket departPacket){
		// An empty list returns before the provider is fetched, so no write call is made.
		if(departPacket.getDepartments().size()==0){
			return;
		}
		IDepartmentProvider dbProvider = DBHelper.getInstance().getProvider(IDepartmentProvider.class);
		
		List<DepartmentInfoImpl> list = new ArrayList<DepartmentInfoImpl>();
		for(DepartmentInfo entry:departPacket.getDepartments()){
			DepartmentInfoImpl depart = new DepartmentInfoImpl();
			convertTo(entry, depart);
			list.add(depart);
		}
		// All departments go in one call, including those flagged as deleted or disabled. Those
		// flags are stored as fields rather than causing removal here.
		dbProvider.updateDepartments(list);		
	}
	
	/**
	 * Copies eleven fields one to one, including the deletion flag and the left and right values,
	 * so the record mirrors the packet entry.
	 */
	private void convertTo(DepartmentInfo from,DepartmentInfoImpl to){
        to.setDepartId(from.getDepartId());
        to.setParentId(from.getParentId());
        to.setDepartName(from.getDepartName());
        to.setTotalUser(from.getTotalUser());
        to.setTotalChild(from.getTotalChild());
        to.setSort(from.getSort());
        to.setLeftValue(from.getLeftValue());
        to.setRightValue(from.getRightValue());
        to.setDisabled(from.isDisabled());
        to.setUpdateTime(from.getUpdateTime());
        to.setIsDel(from.getIsDel());
	}

}
