/*
 * Fetches the favorited ids for a model and parent id with one GET request, then lets callers test
 * single ids against the returned list.
 */
package com.cms.activity.utils;

import com.cms.xmpp.packet.EnshrineInfoPacket;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class EnshrineInfoTask {

	public static List<Integer> getEnshrinedInfos(PacketCollector collector,
			XMPPConnection connection, int modelid, long parentid) {
		List<Integer> listids = new ArrayList<Integer>();
		try {
			EnshrineInfoPacket enshrinePacket = new EnshrineInfoPacket();
			enshrinePacket.setType(IQ.IqType.GET);

			enshrinePacket.setModelid(modelid);
			enshrinePacket.setPrentid(parentid);
			// The collector argument is replaced here, so whatever the caller passed is neither
			// used nor cancelled; the new collector is cancelled in finally.
			collector = connection.createPacketCollector(new PacketIDFilter(
					enshrinePacket.getPacketID()));
			connection.sendPacket(enshrinePacket);
			IQ response = (IQ) collector.nextResult(SmackConfiguration
					.getPacketReplyTimeout());

			if (response != null && response.getType() != IQ.IqType.ERROR) {
				enshrinePacket = (EnshrineInfoPacket) response;

				// Comma-separated ids of the enshrined items
				String ids = enshrinePacket.getEnshrineids();
				// Empty parts are skipped, so "3,,7" gives [3, 7]. A part that Integer.parseInt
				// rejects, such as " 7", ends parsing, and the ids gathered so far are returned.
				if (ids != null) {
					String[] parts = ids.split(",");
					if (parts != null) {
						for (int i = 0; i < parts.length; i++) {
							String id = parts[i];
							if (id != null && !"".equals(id)) {
								int value = Integer.parseInt(id);
								listids.add(value);
							}
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (collector != null) {
				collector.cancel();
			}
		}
		return listids;
	}
	public static boolean isEnshrined(long dataId,List<Integer> listids){
		boolean found=false;
		if (listids!=null) {
			for (Integer id : listids) {
				// The Integer is unboxed and widened to long, so the values are compared
				// numerically rather than by reference.
				if (id==dataId) {
					found=true;
					break;
				}
			}
		}
		return found;
		
	}
}
