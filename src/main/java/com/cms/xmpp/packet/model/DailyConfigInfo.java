/*
 * Holds calendar settings and writes them as one self-closing dailyconfig element through the XML
 * helpers inherited from BaseModel. The setters fill the fields, and toXML then reads them in a
 * fixed order. Integer settings appear only when above zero, so a 0 or negative value gives the
 * same output as an unset one. viewalluser and hassubuser are public fields with no accessors and
 * are set directly.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class DailyConfigInfo extends BaseModel {
	
	public static final String ELEMENT_NAME = "dailyconfig";
	public static final String ATTRIBUTE_VIEW="calendarview";
	public static final String ATTRIBUTE_ALLOWBEFORENOW="allowbeforenow";
	public static final String ATTRIBUTE_CALENDARSUTOLOAD="calendarsutoload";
	public static final String ATTRIBUTE_CALENDARTHEME="calendartheme";
	public static final String ATTRIBUTE_viewalluser="viewalluser";
	public static final String ATTRIBUTE_hassubuser="hassubuser";
	private String calendarview;// 日历显示视图
	private int allowbeforenow;// 允许添加过去时间事件
	private int calendarsutoload;// 加载日历数目
	private int calendartheme;// 日历样式
	public  int viewalluser;//看到所有人的日程
	public int hassubuser;//看到所有下属日程
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		
		// The test is on the constant, not on calendarview, so the calendarview attribute is
		// appended on every call whatever the field holds.
		if (ATTRIBUTE_VIEW != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_VIEW,
					calendarview);
		}
		if(allowbeforenow>0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ALLOWBEFORENOW,
					 allowbeforenow);
		}
		if(calendarsutoload>0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CALENDARSUTOLOAD,
					 calendarsutoload);
		}
		if(calendartheme>0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CALENDARTHEME,
					 calendartheme);
		}
		if(viewalluser>0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_viewalluser,
					 viewalluser);
		}
		if(hassubuser>0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_hassubuser,
					 hassubuser);
		}
		
		// Nothing is ever written between tags, so the element always closes itself right after
		// its attributes.
		sb.append("/>");
		return sb.toString();
	}
	
	public String getCalendarview() {
		return calendarview;
	}
	
	public void setCalendarview(String calendarview) {
		this.calendarview = calendarview;
	}
	public int getAllowbeforenow() {
		return allowbeforenow;
	}
	public void setAllowbeforenow(int allowbeforenow) {
		this.allowbeforenow = allowbeforenow;
	}
	public int getCalendarsutoload() {
		return calendarsutoload;
	}
	public void setCalendarsutoload(int calendarsutoload) {
		this.calendarsutoload = calendarsutoload;
	}
	public int getCalendartheme() {
		return calendartheme;
	}
	public void setCalendartheme(int calendartheme) {
		this.calendartheme = calendartheme;
	}
	

}
