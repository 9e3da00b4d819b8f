/*
 * Parses an organisation-creation IQ reply into a CreateOrgPacket. The query tag's attributes set
 * the result, audit, industry and usefor values. The loop after that adds an OrgInfo for each org
 * element. For an industryinfos element it hands the parser to parseIndustrys, which collects
 * SeaIndustryinfo entries until that element closes. The shared parser is the only cursor, so each
 * step leaves it at a point where the loop's next() can carry on; parsing stops at the query end
 * tag or at the end of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.CreateOrgPacket;
import com.cms.xmpp.packet.model.OrgInfo;
import com.cms.xmpp.packet.model.SeaIndustryinfo;
import com.cms.xmpp.packet.model.SeaIndustrysInfo;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class CreateOrgProvider implements IQProvider {
	@Override
	public CreateOrgPacket parseIQ(XmlPullParser parser) throws Exception {

		CreateOrgPacket corporateOrgPacket = new CreateOrgPacket();
		int eventType = parser.getEventType();
		String tagName = parser.getName();
		// Top-level attributes are taken only when entry is on the query start tag. The numeric
		// ones use Integer.valueOf, so non-numeric text throws NumberFormatException.
		if (eventType == XmlPullParser.START_TAG
				&& tagName.equalsIgnoreCase("query")) {
			int count = parser.getAttributeCount();
			for (int i = 0; i < count; i++) {
				tagName = parser.getAttributeName(i);
				if (tagName.equalsIgnoreCase("result")) {
					corporateOrgPacket.setResult(parser.getAttributeValue(i));
				} else if (tagName.equalsIgnoreCase("needaudit")) {
					corporateOrgPacket.setNeedAudit(Integer.valueOf(parser
							.getAttributeValue(i)));
				}else if (tagName.equalsIgnoreCase("industryinfo")) {
					corporateOrgPacket.industryinfo = Integer.valueOf(parser
							.getAttributeValue(i));
				} else if (tagName.equalsIgnoreCase("industry")) {
					corporateOrgPacket.industry = Integer.valueOf(parser
							.getAttributeValue(i));
				}else if (tagName.equalsIgnoreCase("usefor")) {
					corporateOrgPacket.setUsefor(Integer.valueOf(parser
							.getAttributeValue(i)));
				}
			}
		}
		while (true) {
			eventType = parser.next();
			tagName = parser.getName();
			if (eventType == XmlPullParser.START_TAG
					&& tagName.equalsIgnoreCase("org")) {
				OrgInfo org = new OrgInfo();
				int count = parser.getAttributeCount();
				for (int i = 0; i < count; i++) {
					tagName = parser.getAttributeName(i);
					if (tagName.equalsIgnoreCase("rootid")) {
						int rootid = Integer.parseInt(parser
								.getAttributeValue(i));
						org.setRootId(rootid);
					} else if (tagName.equalsIgnoreCase("companyname")) {
						org.setCompanyName(parser.getAttributeValue(i));
					} else if (tagName.equalsIgnoreCase("smallname")) {
						org.setSmallName(parser.getAttributeValue(i));
					} else if (tagName.equalsIgnoreCase("expiredtime")) {
						org.setExpiredTime(parser.getAttributeValue(i));
					} else if (tagName.equalsIgnoreCase("limituser")) {
						org.setLimitUser(parser.getAttributeValue(i));
					} else if (tagName.equalsIgnoreCase("companyno")) {
						org.setCompanyno(parser.getAttributeValue(i));
					} else if (tagName.equalsIgnoreCase("usefor")) {
						// rootid and usefor are parsed as int, while expiredtime, limituser and
						// companyno are stored as raw strings.
						org.setUsefor(Integer.parseInt(parser.getAttributeValue(i)));
					} 

				}
				corporateOrgPacket.addItem(org);
				
				// This extra next() consumes the event right after the org start tag, so the
				// loop's own next() starts one event further on.
				parser.next();

				continue;
			} else if (eventType == XmlPullParser.START_TAG
					&& tagName.equalsIgnoreCase("industryinfos")) {
				
				SeaIndustrysInfo seaIndustrysInfo = new SeaIndustrysInfo();
				
				parseIndustrys(seaIndustrysInfo, parser);
				
				// The field is assigned, not merged, so a second industryinfos element replaces
				// the first.
				corporateOrgPacket.seaIndustrysInfo=seaIndustrysInfo;
				continue;
			}
			else if (eventType == XmlPullParser.END_TAG
					&& tagName.equalsIgnoreCase("org")) {
				// When an org end tag is seen, one more event is consumed before the loop advances
				// again.
				parser.next();
				continue;
			} else if (eventType == XmlPullParser.END_TAG
					&& tagName.equalsIgnoreCase("query")
					|| eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
		return corporateOrgPacket;
	}


	/**
	 * Called with the parser on the industryinfos start tag. It reads each industryinfo child's id
	 * and name and adds one SeaIndustryinfo per child, in document order. It returns on the
	 * industryinfos end tag, leaving the parser there for the caller's next().
	 */
	private void parseIndustrys( SeaIndustrysInfo seaNewsGroupInfo, XmlPullParser parser) throws Exception {
		while (true) {
			int eventType = parser.next();
			String tagName = parser.getName();
			SeaIndustryinfo seaNewsInfo = new SeaIndustryinfo();
			if (eventType == XmlPullParser.START_TAG
					&& tagName.equalsIgnoreCase("industryinfo")) {
				int count = parser.getAttributeCount();
				for (int i = 0; i < count; i++) {
					tagName = parser.getAttributeName(i);
					if (tagName.equalsIgnoreCase("industryid")) {
						// industryid uses Integer.parseInt, so non-numeric text throws out of
						// parseIQ.
						seaNewsInfo.industryid = Integer.parseInt(parser
								.getAttributeValue(i));
						
					} else if (tagName.equalsIgnoreCase("industryname")) {
						seaNewsInfo.industryname = parser
								.getAttributeValue(i);
						
					}
				}
				// Only the object built at an industryinfo start tag is added; objects made on
				// other events are dropped.
				seaNewsGroupInfo.addIndustryinfo(seaNewsInfo);
				continue;
			} else if (eventType == XmlPullParser.END_TAG
					&& tagName.equalsIgnoreCase("industryinfos")) {
				break;
			}
		}
	}
}
