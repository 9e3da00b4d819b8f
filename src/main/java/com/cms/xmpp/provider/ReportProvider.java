/*
 * Collects report entries into a ReportPacket. After advancing, each reports start tag becomes one
 * ReportInfo built from its userid, reporteduserid, address, contents and reporttype attributes,
 * and these are added in document order. Parsing stops at the query end tag or at the end of the
 * document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.ReportPacket;
import com.cms.xmpp.packet.model.ReportInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class ReportProvider implements IQProvider {
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		ReportPacket reportPacket = new ReportPacket();
		while(true) {
			// next() is called before reading, so any attributes on the start tag the parser is on
			// at entry are not read.
			int eventType = parser.next();
			String tag = parser.getName();
			if(eventType==XmlPullParser.START_TAG && tag.equalsIgnoreCase("reports")){
				ReportInfo reportInfo = new ReportInfo();
				int cnt=parser.getAttributeCount();
				for(int i=0;i<cnt;i++)
				{
					String key=parser.getAttributeName(i);
					String value=parser.getAttributeValue(i);
					if(key.equalsIgnoreCase("userid")){
						reportInfo.setUserid(Integer.parseInt(value));
					} else if (key.equalsIgnoreCase("reporteduserid")) {
						reportInfo.setReporteduserid(Integer.parseInt(value));
					} else if (key.equalsIgnoreCase("address")) {
						reportInfo.setAddress(value);
					} else if (key.equalsIgnoreCase("contents")) {
						reportInfo.setContents(value);
					} else if (key.equalsIgnoreCase("reporttype")) {
						// reporttype is stored through setType; userid, reporteduserid and
						// reporttype all throw on non-numeric text.
						reportInfo.setType(Integer.parseInt(value));
					}
				}
				reportPacket.addItem(reportInfo);
			}else if(eventType==XmlPullParser.END_TAG && tag.equalsIgnoreCase("query") || eventType==XmlPullParser.END_DOCUMENT){
				break;
			}
		}
		return reportPacket;
	}
	
}
