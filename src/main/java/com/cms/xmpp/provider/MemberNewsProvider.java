/*
 * Builds a MemberNewsPacket from a member-news IQ reply. parseIQ steps through parser events until
 * the closing "query" or the end of the document. Each "membernews" element becomes a
 * MemberNewsInfo filled from its attributes, and each "membernew" element after it becomes a
 * MemberNewInfo added to that group. One packet can therefore carry several groups, each listing
 * its news entries in document order.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.MemberNewsPacket;
import com.cms.xmpp.packet.model.MemberNewInfo;
import com.cms.xmpp.packet.model.MemberNewsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MemberNewsProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		MemberNewsPacket iq = new MemberNewsPacket();
		boolean done = false;
		while (!done) {
			int eventType= parser.next();
			// Despite its name, namespace holds the element name; it is null on text events, so
			// every test checks the event type first.
			String namespace = parser.getName();
			if (eventType == XmlPullParser.START_TAG && namespace.equalsIgnoreCase("membernews")) {
				MemberNewsInfo item=new MemberNewsInfo();
				int attrCount = parser.getAttributeCount();
				for(int i=0;i<attrCount;i++){
					String attrName = parser.getAttributeName(i);
					String attrValue=parser.getAttributeValue(i);
					// minid, nums and industryid are parsed as ints, while sheng, shi and keyword
					// stay strings; for example minid="120" nums="20" stores 120 and 20.
					if(attrName.equalsIgnoreCase("minid"))
						item.setMinid(Integer.parseInt(attrValue));
					else if(attrName.equalsIgnoreCase("nums"))
						item.setNums(Integer.parseInt(attrValue));
					else if(attrName.equalsIgnoreCase("sheng"))
						item.setSheng(attrValue);
					else if(attrName.equalsIgnoreCase("shi"))
						item.setShi(attrValue);
					else if(attrName.equalsIgnoreCase("industryid"))
						item.setIndustryId(Integer.parseInt(attrValue));
					else if(attrName.equalsIgnoreCase("keyword"))
						item.setKeyword(attrValue);
				}
				boolean itemFlag=false;
				// The inner loop reads on to the closing "membernews" and consumes it, so the
				// outer loop resumes after the group; text and "membernew" end tags are passed
				// over.
				while(!itemFlag){
					eventType= parser.next();
					namespace = parser.getName();
					if (eventType == XmlPullParser.START_TAG && namespace.equalsIgnoreCase("membernew")) {
						MemberNewInfo  subItem=new MemberNewInfo();
						int subAttrCount = parser.getAttributeCount();
						for(int i=0;i<subAttrCount;i++){
							String subAttrName = parser.getAttributeName(i);
							String subAttrValue=parser.getAttributeValue(i);
							// Only enterpriseid, industryid and newsid are parsed as numbers;
							// createtime and collectcount stay strings, so they cannot cause a
							// parse error.
							if(subAttrName.equalsIgnoreCase("enterpriseid"))
								subItem.setEnterpriseid(Integer.parseInt(subAttrValue));
							else if(subAttrName.equalsIgnoreCase("enterprisename"))
								subItem.setEnterprisename(subAttrValue);
							else if(subAttrName.equalsIgnoreCase("industryid"))
								subItem.setIndustryid(Integer.parseInt(subAttrValue));
							else if(subAttrName.equalsIgnoreCase("industrytext"))
								subItem.setIndustrytext(subAttrValue);
							else if(subAttrName.equalsIgnoreCase("icon"))
								subItem.setIcon(subAttrValue);
							else if(subAttrName.equalsIgnoreCase("newsid"))
								subItem.setNewsid(Integer.parseInt(subAttrValue));
							else if(subAttrName.equalsIgnoreCase("title"))
								subItem.setTitle(subAttrValue);
							else if(subAttrName.equalsIgnoreCase("describe"))
								subItem.setDescribe(subAttrValue);
							else if(subAttrName.equalsIgnoreCase("createtime"))
								subItem.setCreatetime(subAttrValue);
							else if(subAttrName.equalsIgnoreCase("collectcount"))
								subItem.setCollectcount(subAttrValue);
						}
						item.addNews(subItem);
					}else if (eventType == XmlPullParser.END_TAG && namespace.equalsIgnoreCase("membernews")){
						itemFlag=true;
					}
				}
				
				// The group is added only after its inner loop ends, so by then it holds all of
				// its news entries.
				iq.addItem(item);
			}else if (eventType == XmlPullParser.END_TAG && namespace.equalsIgnoreCase("query")) {
				done = true;
			}else if(eventType == XmlPullParser.END_DOCUMENT){
				done = true;
			}
		}
		return iq;
	}

}
