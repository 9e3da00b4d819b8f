/*
 * Builds a CompanyPacket that carries one CompanyInfo from a company-info IQ reply. The loop
 * examines the current event before advancing, so the tag the parser sits on at entry is handled
 * too. rootid goes onto the packet, and the other known child tags go onto the shared CompanyInfo.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.CompanyPacket;
import com.cms.xmpp.packet.model.CompanyInfo;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 公司信息反馈的解析
 * 
 */
public class CompanyProvider implements IQProvider {

	@Override
	public CompanyPacket parseIQ(XmlPullParser parser) throws Exception {
		CompanyPacket packet = new CompanyPacket();
		// A single CompanyInfo collects every field and is added once, at the query end tag or at
		// document end, so a repeated tag overwrites the earlier value.
		CompanyInfo info = new CompanyInfo();
		while (true) {
			int eventType = parser.getEventType();
			String name = "";
			switch (eventType) {
			case XmlPullParser.START_TAG:
				name = parser.getName();
				if (name.equalsIgnoreCase("rootid")) {
					packet.setRootId(Integer.parseInt(parser.nextText()));
				} else if (name.equalsIgnoreCase("bannerimg")) {
					info.setBannerimg(parser.nextText());
				} else if (name.equalsIgnoreCase("companyname")) {
					info.setCompanyname(parser.nextText());
				} else if (name.equalsIgnoreCase("sloganimage")) {
					info.setSloganimage(parser.nextText());
				} else if (name.equalsIgnoreCase("smallname")) {
					info.setSmallname(parser.nextText());
				} else if (name.equalsIgnoreCase("updatetime")) {
					info.setUpdatetime(parser.nextText());
				}

				break;

			case XmlPullParser.END_TAG:
				// 取到一个完整的item后加入到packet中
				if (parser.getName().equals("query")) {
					packet.addItem(info);
					return packet;
				}
				break;
			case XmlPullParser.END_DOCUMENT:
				packet.addItem(info);
				return packet;
			}
			parser.next();
		}
	}
}
