/*
 * Saves calendar plans pushed over XMPP. Every plan in a CalendarPlanPacket is copied into a
 * database model, and all of them are written in one updatePlans call. An empty plan list writes
 * nothing, and the packet carries no delete handling here.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.model.CalendarPlanInfoImpl;
import com.cms.db.provider.CalendarPlanProviderImpl;
import com.cms.xmpp.packet.CalendarPlanPacket;
import com.cms.xmpp.packet.model.CalendarPlanInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * <p>
 * Title:CalendarPlanPacketListener
 * </p>
 * <p>
 * Description:
 * 日程包接收器
 * </p>
 */
public class CalendarPlanPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if(packet instanceof CalendarPlanPacket){
			CalendarPlanPacket planPacket = (CalendarPlanPacket) packet;
			List<CalendarPlanInfo> plans = planPacket.getPlans();
			DBHelper.getInstance();
			CalendarPlanProviderImpl planProvider = new CalendarPlanProviderImpl();
			List<CalendarPlanInfoImpl> planList = new ArrayList<CalendarPlanInfoImpl>();
			for(CalendarPlanInfo entry:plans){
				CalendarPlanInfoImpl plan = new CalendarPlanInfoImpl();
				ConvertTo(entry,plan);
				planList.add(plan);
			}
			// All converted plans are saved together, whatever their contents, and no call is made
			// when the packet held no plans.
			if(planList.size()>0)
				planProvider.updatePlans(planList);
		}
	}
	/**
	 * The caller's plan is filled in place rather than returned as a new object. A field added to
	 * CalendarPlanInfo must also be copied here to reach the database.
	 */
	protected void ConvertTo(CalendarPlanInfo entry,CalendarPlanInfoImpl plan){
		plan.setCreateUserId(entry.getCreateUserId());
		plan.setDescription(entry.getDescription());
		plan.setEndTime(entry.getEndTime());
		plan.setIsAllDay(entry.getIsAllDay());
		plan.setLocation(entry.getLocation());
		plan.setPlanId(entry.getPlanId());
		plan.setStartTime(entry.getStartTime());
		plan.setSubject(entry.getSubject());
		plan.setUserId(entry.getUserId());
		plan.setUserIds(entry.getUserIds());
		plan.setClient(entry.getClient());
		plan.setAtts(entry.getAtts());
	}

}
