/*
 * Reads an enterprise space application result straight from the attributes of a query element
 * into the public fields of a CorporateSpaceApplyPacket.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.CorporateSpaceApplyPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * 企业空间申请查询回执解析类
 */
public class CorporateSpaceApplyProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser p) throws Exception {
		
		CorporateSpaceApplyPacket  pk = new CorporateSpaceApplyPacket ();
		
		// The parser is never advanced: only the event it currently sits on is inspected, and the
		// method returns with the cursor still there.
		int eventType = p.getEventType();
		String name = p.getName();
		
		if (eventType == XmlPullParser.START_TAG){
			
			// If the current event is not a query start tag, the packet comes back with its fields
			// untouched.
			if (name.equalsIgnoreCase("query")){
					
					int attributtCount = p.getAttributeCount();
					for (int i = 0; i < attributtCount; i ++){
						String attrName = p.getAttributeName(i);
						String attrValue = p.getAttributeValue(i);
						
						// The else-if chain lets each attribute set at most one field.
						// enterprisetype, industryid, sheng, shi, isread, applyid and applystate
						// must be whole numbers, or Integer.parseInt throws NumberFormatException
						// out of parseIQ.
						if (attrName.equalsIgnoreCase("enterprisetype")){
							pk.enterprisetype = Integer.parseInt(attrValue);
						} else if (attrName.equalsIgnoreCase("industryid")){
							pk.industryid = Integer.parseInt(attrValue);
						} else if (attrName.equalsIgnoreCase("sheng")){
							pk.sheng = Integer.parseInt(attrValue);
						} else if (attrName.equalsIgnoreCase("shi")){
							pk.shi = Integer.parseInt(attrValue);
						} else if (attrName.equalsIgnoreCase("enterprisename")){
							// The enterprisename attribute is stored in the field enterpriseeame.
							pk.enterpriseeame = attrValue;
						} else if (attrName.equalsIgnoreCase("shortname")){
							pk.shortname = attrValue;
						} else if (attrName.equalsIgnoreCase("logo")){
							pk.logo = attrValue;
						} else if (attrName.equalsIgnoreCase("describe")){
							pk.describe = attrValue;
						} else if (attrName.equalsIgnoreCase("contact")){
							pk.contact = attrValue;
						} else if (attrName.equalsIgnoreCase("isread")){
							pk.isread = Integer.parseInt(attrValue);
						} else if(attrName.equalsIgnoreCase("applyid")){
							pk.applyid = Integer.parseInt(attrValue);
						} else if (attrName.equalsIgnoreCase("applystate")){
							pk.applystate = Integer.parseInt(attrValue);
						} else if (attrName.equalsIgnoreCase("applyreason")){
							pk.applyreason = attrValue;
						}
					}
			}
		}
		// Attribute names outside the ones listed are skipped, and any field whose attribute is
		// absent keeps the value the packet was created with.
		return pk;
	}
}
