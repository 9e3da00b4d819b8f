/*
 * Turns a calendar-plan IQ payload into a CalendarPlanPacket by pulling parser events until
 * </query> or the end of the document. Each <plan> start tag yields one CalendarPlanInfo. Its
 * attributes are copied first. An inner loop then reads the <subject>, <description> and <uname>
 * children until </plan>, and at that point the plan is added to the packet. Unknown attributes
 * and elements are skipped.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.CalendarPlanPacket;
import com.cms.xmpp.packet.model.CalendarPlanInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * 功能描述: 获取日程
 *
 */
public class CalendarPlanIQProvider  implements IQProvider {

	public IQ parseIQ(XmlPullParser xmlpp) throws Exception {
		boolean done = false;
		CalendarPlanPacket cpp = new CalendarPlanPacket();
		while(!done){
			int parserEvent = xmlpp.next();	// 获取下一个元素
			String name = xmlpp.getName();	// 获取标签名称
			// The event type is tested before the name because getName() returns null for text and
			// end-of-document events. The && short-circuit keeps equalsIgnoreCase from being
			// called on null.
			if(parserEvent==XmlPullParser.START_TAG && name.equalsIgnoreCase("plan")){
				// 解析每个日程实体
				CalendarPlanInfo cpi = new CalendarPlanInfo();
				// Attributes must be read now, while the parser still sits on the <plan> start
				// tag; the next call to next() moves past them.
				int attrsCount = xmlpp.getAttributeCount();
				for (int i = 0; i < attrsCount; i++) {
					String attrName = xmlpp.getAttributeName(i);		// 获取属性名称
					if(attrName.equalsIgnoreCase("uids")){	// 参与人id列表
						cpi.setUserIds(xmlpp.getAttributeValue(i));
					}
					else if(attrName.equalsIgnoreCase("etime")){	// 结束时间
						cpi.setEndTime(xmlpp.getAttributeValue(i));
					}
					else if(attrName.equalsIgnoreCase("id")){	// 日程id
						// id, isallday, uid, c_uid and client are parsed as numbers, so a
						// non-numeric value throws NumberFormatException out of parseIQ and no
						// packet is returned. The time and id-list fields stay as raw strings.
						cpi.setPlanId(Long.parseLong(xmlpp.getAttributeValue(i)));
					}
					else if(attrName.equalsIgnoreCase("isallday")){	// 是否是全天
						cpi.setIsAllDay(Integer.parseInt(xmlpp.getAttributeValue(i)));
					}
					else if(attrName.equalsIgnoreCase("location")){	// 地点
						cpi.setLocation(xmlpp.getAttributeValue(i));
					}
					else if(attrName.equalsIgnoreCase("stime")){	// 开始时间
						cpi.setStartTime(xmlpp.getAttributeValue(i));
					} else if(attrName.equalsIgnoreCase("uid")){	// 参与人
						cpi.setUserId(Integer.parseInt(xmlpp.getAttributeValue(i)));
					}else if(attrName.equalsIgnoreCase("c_uid")){ 	// 创建者ID
						cpi.setCreateUserId(Integer.parseInt(xmlpp.getAttributeValue(i)));
					}else if(attrName.equalsIgnoreCase("client")){	// 客户端类型 
						cpi.setClient(Integer.parseInt(xmlpp.getAttributeValue(i)));
					}else if(attrName.equalsIgnoreCase("subordinatename")){	// 下属名称
						cpi.setSubordinatename(xmlpp.getAttributeValue(i));
					}else if(attrName.equalsIgnoreCase("atts")){	// 日程得附件
						cpi.setAtts(xmlpp.getAttributeValue(i));
					}else if(attrName.equalsIgnoreCase("subordinate")){	// 收件人
						cpi.setSubordinate(xmlpp.getAttributeValue(i));
					}
				}
				// 读取日程的子元素，直到该日程结束
				boolean planDone = false;
				while(!planDone){
					parserEvent = xmlpp.next();
					name = xmlpp.getName();
					// nextText() leaves the parser on the child's end tag, so the following next()
					// moves on to the next sibling instead of rereading the text.
					if(parserEvent==XmlPullParser.START_TAG &&name.equalsIgnoreCase("subject")){
						// 日程主题
						cpi.setSubject(xmlpp.nextText());
					}
					else if(parserEvent==XmlPullParser.START_TAG &&name.equalsIgnoreCase("description")){
						// 日程描述
						cpi.setDescription(xmlpp.nextText());
					} 
					else if(parserEvent==XmlPullParser.START_TAG &&name.equalsIgnoreCase("uname")){
						// 参与人：
						cpi.setUname(xmlpp.nextText());
					}
					else if(parserEvent==XmlPullParser.END_TAG &&name.equalsIgnoreCase("plan")){
						// 一个日程结束
						cpp.addPlans(cpi);
						planDone = true;
					}
				}
			}
			else if(parserEvent==XmlPullParser.END_TAG &&name.equalsIgnoreCase("query")){
				done = true;
			}  
			else if(parserEvent==XmlPullParser.END_DOCUMENT){
				done = true;
			}
		}
		// A payload with no <plan> elements still returns a packet, just with no plans added.
		return cpp;
	}
}
