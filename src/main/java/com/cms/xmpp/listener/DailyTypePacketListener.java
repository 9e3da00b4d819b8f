/*
 * Stores daily-report types from a received packet and records the latest load time for them. The
 * time is taken from the first group of types and saved under load-time type 3 before any type row
 * is written. Each group's types are then converted and passed to the provider as one batch per
 * group.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IDailyTypeProvider;
import com.cms.db.ILoadTimeProvider;
import com.cms.db.model.DailyTypeImpl;
import com.cms.db.model.LoadTimeImpl;
import com.cms.xmpp.packet.DailyTypePacket;
import com.cms.xmpp.packet.model.DailyTypeInfo;
import com.cms.xmpp.packet.model.DailyTypesInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * 保存日报类型
 */
public class DailyTypePacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {

		if (packet instanceof DailyTypePacket) {
			DailyTypePacket dailyPacket = (DailyTypePacket) packet;

			List<DailyTypesInfo> dailies = dailyPacket.getDailies();

			// A null or empty list ends processing without touching the load time.
			if (dailies != null) {
				int size = dailies.size();

				if (size == 0) {
					return;
				}

				DBHelper dbHelper = DBHelper.getInstance();

				ILoadTimeProvider maxTime = dbHelper.getProvider(ILoadTimeProvider.class);

				// 日报类型的加载时间类型为 3
                LoadTimeImpl loadTime = maxTime
                        .getLoadTimeImpl(3);

                // When no row is stored yet for type 3, a fresh one is created and filled in
                // below.
                if (loadTime == null) {
                    loadTime = new LoadTimeImpl();
                }

                // Only the first group's max time is used; the values in later groups are ignored.
                loadTime.setMaxtime(dailies.get(0).getMaxTime());
                loadTime.setType(3);

                maxTime.updateLoadTime(loadTime);

				// Makes one provider call per group, so three groups produce up to three
				// updateDailies calls. A group with no types is skipped.
				for (int i = 0; i < size; i++) {

					IDailyTypeProvider dailyProvider = dbHelper.getProvider(IDailyTypeProvider.class);

					List<DailyTypeImpl> dailyList = new ArrayList<DailyTypeImpl>();

					DailyTypesInfo types = dailies.get(i);


					for (DailyTypeInfo entry : types.getDailies()) {
						DailyTypeImpl daily = new DailyTypeImpl();
						ConvertTo(entry, daily);
						dailyList.add(daily);
					}

					if (dailyList.size() > 0) {
						dailyProvider.updateDailies(dailyList);
					}
				}
			}
		}
	}

	/**
	 * Copies the five type fields. The load time is not part of the type record.
	 */
	protected void ConvertTo(DailyTypeInfo entry, DailyTypeImpl daily) {
		daily.setDailytypeid(entry.getDailytypeid());
		daily.setDailytypename(entry.getDailytypename());
		daily.setDisabled(entry.getDisabled());
		daily.setIsneeded(entry.getIsneeded());
		daily.setIspublic(entry.getIspublic());
	}
}
