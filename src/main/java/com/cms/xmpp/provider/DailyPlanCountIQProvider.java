/*
 * Parses calendar counts into one DailyPlanCountPacket. The input holds a dailycounts block and a
 * plancounts block, each a list of day/count entries. For each block an inner loop consumes events
 * until the block's own end tag, adding one count object per child element, and then attaches the
 * block to the packet. The outer loop then resumes and stops at the closing query tag or the end
 * of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.DailyPlanCountPacket;
import com.cms.xmpp.packet.model.DailyCountInfo;
import com.cms.xmpp.packet.model.DailyCountsInfo;
import com.cms.xmpp.packet.model.PlanCountInfo;
import com.cms.xmpp.packet.model.PlanCountsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 日历相关数据provider
 */
public class DailyPlanCountIQProvider implements IQProvider {
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		DailyPlanCountPacket dailyPlanCountPacket = new DailyPlanCountPacket();
		DailyCountsInfo dailyCounts = null;
		PlanCountsInfo planCounts = null;
		while (true) {
			int eventType = parser.next();
			String name = parser.getName();
			if (eventType == XmlPullParser.START_TAG) 
			{
				if (name.equalsIgnoreCase("dailycounts")) 
				{
					dailyCounts = new DailyCountsInfo();
					while(true){
						eventType = parser.next();
						name = parser.getName();
						// Only dailycount start tags produce entries; text and other tags inside
						// the block are skipped.
						if((eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("dailycount"))){
							DailyCountInfo exdailycountInfo = new DailyCountInfo();
							int attrCount = parser.getAttributeCount();
							for (int i = 0; i < attrCount; i++) 
							{
								String attrName = parser.getAttributeName(i);
								String attrValue = parser.getAttributeValue(i);
								// day is kept as the given string, while count must be an integer
								// string such as "3", or NumberFormatException propagates.
								if (attrName.equalsIgnoreCase("day")) 
									exdailycountInfo.setDay(attrValue);
								else if (attrName.equalsIgnoreCase("count"))
									exdailycountInfo.setCount(Integer.parseInt(attrValue));
							}
							dailyCounts.addDailyCount(exdailycountInfo);
							
						}else if((eventType == XmlPullParser.END_TAG) && name.equalsIgnoreCase("dailycounts")){
							// The block is attached only when its end tag is reached.
							dailyPlanCountPacket.setDailyCounts(dailyCounts);
							break;
						}
					}
				}
				
				// This check sees name as updated by the inner loop. After a dailycounts block it
				// holds "dailycounts", so one outer event never matches both blocks.
				if (name.equalsIgnoreCase("plancounts")) 
				{ 
					planCounts = new PlanCountsInfo();
					while(true){
						eventType = parser.next();
						name = parser.getName();
						if((eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("plancount"))){
							PlanCountInfo planCountInfo = new PlanCountInfo();
							int attrCount = parser.getAttributeCount();
							for (int i = 0; i < attrCount; i++) 
							{
								String attrName = parser.getAttributeName(i);
								String attrValue = parser.getAttributeValue(i);
								if (attrName.equalsIgnoreCase("day")) 
									planCountInfo.setDay(attrValue);
								else if (attrName.equalsIgnoreCase("count"))
									planCountInfo.setCount(Integer.parseInt(attrValue));
							}
							planCounts.addPlanCount(planCountInfo);
						}else if((eventType == XmlPullParser.END_TAG) && name.equalsIgnoreCase("plancounts")){
							// As with the daily counts, the plan block reaches the packet only at
							// its own end tag.
							dailyPlanCountPacket.setPlanCounts(planCounts);
							break;
						}
					}
				}
			}
			else if (eventType == XmlPullParser.END_TAG) {
				if (name.equalsIgnoreCase("query"))
					break;
			} 
			else if (eventType == XmlPullParser.END_DOCUMENT)
				break;
		}

		return dailyPlanCountPacket;
	}
}
