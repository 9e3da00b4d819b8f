/*
 * Fetches the auto-restart schedule of a work task from the server and turns it into RestartModel
 * rows. load sends a GET request carrying the task ID, waits for the reply matched by packet ID
 * and hands the reply's first item to getRestartModels. getRestartModels copies each schedule
 * entry and derives its week and month names through the week and month builders. Every failure
 * path yields an empty list rather than null.
 */
package com.cms.activity.utils;

import com.cms.activity.WorkTaskAutoMonthActivity;
import com.cms.activity.WorkTaskAutoRestartActivity;
import com.cms.activity.WorkTaskAutoWeekActivity;
import com.cms.xmpp.packet.WorkTaskAutorestartPacket;
import com.cms.xmpp.packet.model.AutorestartInfo;
import com.cms.xmpp.packet.model.AutorestartsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class LoadAutoRestartInfos {

	/**
	 * Numbers models across all load calls on this instance: if the first call yields three
	 * entries they get 1, 2 and 3, and a second call continues at 4.
	 */
	private int restartId = 1;

	public ArrayList<WorkTaskAutoRestartActivity.RestartModel> load(PacketCollector mCollector, XMPPConnection connection,
			long taskId) {

		ArrayList<WorkTaskAutoRestartActivity.RestartModel> restartModels = new ArrayList<WorkTaskAutoRestartActivity.RestartModel>();

		WorkTaskAutorestartPacket autoRestartPacket = new WorkTaskAutorestartPacket();
		autoRestartPacket.setType(IQ.IqType.GET);
		// Created before the packet is sent so the reply cannot arrive unobserved; it is cancelled
		// in finally on every path.
		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(autoRestartPacket
				.getPacketID()));
		AutorestartsInfo autorestartsInfo = new AutorestartsInfo();
		autorestartsInfo.taskid = taskId;
		autoRestartPacket.addItem(autorestartsInfo);
		try {
			connection.sendPacket(autoRestartPacket);
			// Blocks for up to the Smack reply timeout; a timeout gives null and the empty list is
			// returned.
			IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			if (response != null && response.getType() != IQ.IqType.ERROR) {
				autoRestartPacket = (WorkTaskAutorestartPacket) response;
				int count = autoRestartPacket.getItemCount();
				if(count> 0){
					autorestartsInfo = autoRestartPacket.getItems().get(0);
					restartModels = getRestartModels(autorestartsInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (collector != null)
				collector.cancel();
		}
		return restartModels;
	}

	private ArrayList<WorkTaskAutoRestartActivity.RestartModel> getRestartModels(AutorestartsInfo autorestartsInfo) {
		ArrayList<WorkTaskAutoRestartActivity.RestartModel> restartModels = new ArrayList<WorkTaskAutoRestartActivity.RestartModel>();
		
		
		List<AutorestartInfo> rs = autorestartsInfo.autorestartInfos;
		// A null entry list gives an empty result.
		if(rs != null){
			for (AutorestartInfo r : rs) {

				WorkTaskAutoRestartActivity.RestartModel restartModel = new WorkTaskAutoRestartActivity.RestartModel();
				restartModel.localId = restartId++;
				restartModel.sd1 = r.sd1;
				restartModel.ed1 = r.ed1;
				restartModel.rd = r.rd;
				restartModel.fd = r.fd;
				restartModel.startDate = r.autodate1Val;
				restartModel.endDate = r.autodate2Val;
				restartModel.replyDay = r.autoreplydays;
				restartModel.finishDay = r.autofinishidays;
				restartModel.day = r.atuodayval;
				restartModel.weeks = r.weeks;
				WorkTaskAutoWeekActivity.WeekBuilder builder = new WorkTaskAutoWeekActivity.WeekBuilder();
				// Week and month names are derived from the raw weeks and months values, which are
				// also kept on the model.
				restartModel.weekNames = builder.getWeekNames(r.weeks);
				restartModel.months = r.months;
				WorkTaskAutoMonthActivity.MonthBuilder mBuilder = new WorkTaskAutoMonthActivity.MonthBuilder();
				restartModel.monthNames = mBuilder.getMonthNames(r.months);
				restartModel.note = r.txt;
				
				restartModels.add(restartModel);
			}
		}		
		
		return restartModels;
	}
}
