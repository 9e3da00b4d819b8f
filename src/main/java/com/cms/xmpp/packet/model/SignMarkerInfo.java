/*
 * Holds one check-in marker together with, optionally, one check-in record made against it, and
 * renders both as a single marker XML element. Setters fill the fields, then toXML writes an
 * attribute only for numbers above zero and for strings that are not null, so unset values leave
 * no trace in the output. Any SignRemindUser objects placed in the public signRemindUsers list are
 * nested inside a remindusers child; with an empty list the element is self-closing.
 * SignsMarkerInfos collects these objects and calls toXML on each in turn.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: SignMarkerInfo
 * @Description: 打卡定位信息
 */
public class SignMarkerInfo extends BaseModel implements Serializable {

private static final long serialVersionUID = 1L;

/**
 * Tag name that toXML opens and, when reminder users are present, closes again after the
 * remindusers child, so both uses must stay the same constant.
 */
public static final String ELEMENT_NAME = "marker"; //打卡地标信息

private int markerid; //打卡地标id

private int days;     //有效天数

/**
 * Written only when above zero, so a state of 0 looks the same in the XML as one never set.
 */
private int markerstate;     //打卡生效状态  签到后1启用，2关闭

private String markername; //打卡名称

private String location; //打卡地址

/**
 * Longitude and latitude are emitted only when strictly positive; a coordinate of 0.0 or any
 * negative value (west of Greenwich or south of the equator) does not appear in the XML.
 */
private double lng ;   //经度

private double lat ;   //纬度

private int bandrange ; //范围

private String description; //描述

private int current; //是否是当前选中的打卡点 1 是 0 否

/**
 * Minute of the day, so values run from 0 to 1439; for example 8:30 is 8 * 60 + 30 = 510. A time
 * of 0 (midnight) is not written, because toXML only emits values above zero.
 */
private int checkintime; //打卡时间 是一天的第几分钟

private int checkbeforetime; //提前打卡时间

private int checkendtime; //下班打卡时间

private String createtime; //最近更新时间

private int ticketvalue; //打卡获得积分

/**
 * Fields from here on describe a recorded check-in rather than the marker settings; their
 * attribute names carry a checkins prefix so both sets can share one element.
 */
private int checkinsid;  //打卡记录id

private int checkinsuserid; //用户id

private int checkinscheckintime;  //打卡时间 是一天的第几分钟

private int checkinsdays; //打卡生效天数

private String checkinsaddress ;//打卡地址

private String checkindate; //打卡日期

private double checkinslng;  //打卡地点经度

private double checkinslat; //打卡地点纬度

private int checkinssetmarkerId; //打卡设置的打卡点id

private String checkinsattachmentids; //打卡上传的附件ids

private String checkinsdescription ; //打卡说明

/**
 * The field name starts with a capital letter, so the setter assigns it without this; the
 * attribute name keeps the same capitalisation.
 */
private int IsMatchingHoliday; //打卡点是否匹配节假日

/**
 * Public and without accessors, so callers set it directly; toXML emits it only when above zero.
 */
public int isuploadphoto; //是否需要照片

/**
 * Initialised here so toXML can call size() without a null check; there is no add method, so
 * callers add entries to the list directly, and the list must not be replaced with null.
 */
public List<SignRemindUser> signRemindUsers = new ArrayList<SignRemindUser>();

/**
 * Attribute names written by toXML; changing any value here changes the XML that is produced.
 */
public static final String ATTRIBUTE_markerstate = "markerstate"; //打卡生效状态  签到后1启用，2关闭

public static final String ATTRIBUTE_createtime = "createtime"; //最近更新时间

public static final String ATTRIBUTE_markerid = "markerid"; //打卡点id

public static final String ATTRIBUTE_days = "days"; //有效天数

public static final String ATTRIBUTE_markername = "markername"; //打卡名称

public static final String ATTRIBUTE_location = "location"; //打卡地址

public static final String ATTRIBUTE_lng = "lng"; //经度

public static final String ATTRIBUTE_lat     = "lat";  //纬度

public static final String ATTRIBUTE_bandrange     = "bandrange";  //范围

public static final String ATTRIBUTE_description     = "description";  //描述

public static final String ATTRIBUTE_current     = "current";  //当前打卡点

public static final String ATTRIBUTE_checkintime = "checkintime";  //打卡时间

public static final String ATTRIBUTE_checkbeforetime     = "checkbeforetime"; //上班提前打卡时间

public static final String ATTRIBUTE_checkendtime     = "checkendtime"; //下班打卡时间

public static final String ATTRIBUTE_ticketvalue      = "ticketvalue"; //打卡获得积分

/**
 * The sign_ part appears only in the constant names; the attribute text itself has no such prefix.
 */
public static final String ATTRIBUTE_sign_checkinsid = "checkinsid";  //打卡记录id

public static final String ATTRIBUTE_sign_checkinsuserid ="checkinsuserid"; //用户id

public static final String ATTRIBUTE_sign_checkinscheckintime ="checkinscheckintime";  //打卡时间 是一天的第几分钟

public static final String ATTRIBUTE_sign_checkinsdays ="checkinsdays"; //打卡生效天数

public static final String ATTRIBUTE_sign_checkinsaddress = "checkinsaddress" ;//打卡地址

public static final String ATTRIBUTE_sign_checkinslng = "checkinslng";  //打卡地点经度

public static final String ATTRIBUTE_sign_checkinslat = "checkinslat"; //打卡地点纬度

public static final String ATTRIBUTE_sign_checkinsattachmentids ="checkinsattachmentids"; //打卡上传的附件ids

public static final String ATTRIBUTE_sign_checkinsdescription ="checkinsdescription"; //打卡说明

public static final String ATTRIBUTE_checkinssetmarkerId= "checkinssetmarkerId"; //打卡设置的打卡点id

public static final String ATTRIBUTE_IsMatchingHoliday= "IsMatchingHoliday"; //打卡点是否匹配节假日

public static final String ATTRIBUTE_isuploadphoto= "isuploadphoto"; //是否需要照片

public int getCurrent() {
	return current;
}

public void setCurrent(int current) {
	this.current = current;
}

public int getCheckinssetmarkerId() {
	return checkinssetmarkerId;
}

public void setCheckinssetmarkerId(int checkinssetmarkerId) {
	this.checkinssetmarkerId = checkinssetmarkerId;
}

public String getCreatetime() {
	return createtime;
}

public void setCreatetime(String createtime) {
	this.createtime = createtime;
}

public int getMarkerstate() {
	return markerstate;
}

public void setMarkerstate(int markerstate) {
	this.markerstate = markerstate;
}

public int getMarkerid() {
	return markerid;
}

public void setMarkerid(int markerid) {
	this.markerid = markerid;
}

public int getDays() {
	return days;
}

public void setDays(int days) {
	this.days = days;
}

public String getMarkername() {
	return markername;
}

public void setMarkername(String markername) {
	this.markername = markername;
}

public String getLocation() {
	return location;
}

public void setLocation(String location) {
	this.location = location;
}

public double getLng() {
	return lng;
}

public void setLng(double lng) {
	this.lng = lng;
}

public double getLat() {
	return lat;
}

public void setLat(double lat) {
	this.lat = lat;
}

public int getBandrange() {
	return bandrange;
}

public void setBandrange(int bandrange) {
	this.bandrange = bandrange;
}

public String getDescription() {
	return description;
}

public void setDescription(String description) {
	this.description = description;
}

public int getCheckintime() {
	return checkintime;
}

public void setCheckintime(int checkintime) {
	this.checkintime = checkintime;
}

public int getCheckbeforetime() {
	return checkbeforetime;
}

public void setCheckbeforetime(int checkbeforetime) {
	this.checkbeforetime = checkbeforetime;
}

public int getCheckendtime() {
	return checkendtime;
}

public void setCheckendtime(int checkendtime) {
	this.checkendtime = checkendtime;
}

public int getTicketvalue() {
	return ticketvalue;
}

public void setTicketvalue(int ticketvalue) {
	this.ticketvalue = ticketvalue;
}

public int getCheckinsid() {
	return checkinsid;
}

public void setCheckinsid(int checkinsid) {
	this.checkinsid = checkinsid;
}

public int getCheckinsuserid() {
	return checkinsuserid;
}

public void setCheckinsuserid(int checkinsuserid) {
	this.checkinsuserid = checkinsuserid;
}

public int getCheckinscheckintime() {
	return checkinscheckintime;
}

public void setCheckinscheckintime(int checkinscheckintime) {
	this.checkinscheckintime = checkinscheckintime;
}

public int getCheckinsdays() {
	return checkinsdays;
}

public void setCheckinsdays(int checkinsdays) {
	this.checkinsdays = checkinsdays;
}

public String getCheckinsaddress() {
	return checkinsaddress;
}

public void setCheckinsaddress(String checkinsaddress) {
	this.checkinsaddress = checkinsaddress;
}

public double getCheckinslng() {
	return checkinslng;
}

public void setCheckinslng(double checkinslng) {
	this.checkinslng = checkinslng;
}

public double getCheckinslat() {
	return checkinslat;
}

public void setCheckinslat(double checkinslat) {
	this.checkinslat = checkinslat;
}

public String getCheckinsattachmentids() {
	return checkinsattachmentids;
}

public void setCheckinsattachmentids(String checkinsattachmentids) {
	this.checkinsattachmentids = checkinsattachmentids;
}

public String getCheckinsdescription() {
	return checkinsdescription;
}

public void setCheckinsdescription(String checkinsdescription) {
	this.checkinsdescription = checkinsdescription;
}

public String getCheckindate() {
	return checkindate;
}

public void setCheckindate(String checkindate) {
	this.checkindate = checkindate;
}

public int getIsMatchingHoliday() {
	return IsMatchingHoliday;
}

public void setIsMatchingHoliday(int isMatchingHoliday) {
	IsMatchingHoliday = isMatchingHoliday;
}

@Override
public String toXML() {
    // The start tag is left open so attributes can be appended one by one, and it is closed only
    // at the end with either > or />.
    StringBuilder xml = new StringBuilder();
    xml.append(String.format("<%s", ELEMENT_NAME));
     // Each check applies the same rule: numbers must be above zero and strings non-null to be
     // written, so an empty string is still emitted while a zero is not.
     if(markerstate > 0)
		GenerateSimpleXmlAttribute(xml, ATTRIBUTE_markerstate, markerstate);
     if(markerid > 0)
		GenerateSimpleXmlAttribute(xml, ATTRIBUTE_markerid, markerid);
     if(days > 0)
		GenerateSimpleXmlAttribute(xml, ATTRIBUTE_days, days);
     if(markername != null)
		GenerateSimpleXmlAttribute(xml, ATTRIBUTE_markername, markername);
     if(location != null)
		GenerateSimpleXmlAttribute(xml, ATTRIBUTE_location, location);
     if(lng > 0)
		GenerateSimpleXmlAttribute(xml, ATTRIBUTE_lng, lng);
     if(lat  > 0)
		GenerateSimpleXmlAttribute(xml, ATTRIBUTE_lat, lat);
     if(bandrange  > 0)
		GenerateSimpleXmlAttribute(xml, ATTRIBUTE_bandrange, bandrange);
     if(description != null)
		GenerateSimpleXmlAttribute(xml, ATTRIBUTE_description, description);
     if(checkintime > 0)
		GenerateSimpleXmlAttribute(xml, ATTRIBUTE_checkintime, checkintime);
     if(checkbeforetime > 0)
		GenerateSimpleXmlAttribute(xml, ATTRIBUTE_checkbeforetime, checkbeforetime);
     if(checkendtime > 0)
		GenerateSimpleXmlAttribute(xml, ATTRIBUTE_checkendtime, checkendtime);
     if(createtime != null)
		GenerateSimpleXmlAttribute(xml, ATTRIBUTE_createtime, createtime);
     if(ticketvalue > 0)
		GenerateSimpleXmlAttribute(xml, ATTRIBUTE_ticketvalue, ticketvalue);
     if(checkinsid > 0)
		GenerateSimpleXmlAttribute(xml, ATTRIBUTE_sign_checkinsid, checkinsid);
     if(checkinsuserid > 0)
		GenerateSimpleXmlAttribute(xml, ATTRIBUTE_sign_checkinsuserid, checkinsuserid);
     if(checkinscheckintime > 0)
		GenerateSimpleXmlAttribute(xml, ATTRIBUTE_sign_checkinscheckintime, checkinscheckintime);
     if(checkinsdays > 0)
		GenerateSimpleXmlAttribute(xml, ATTRIBUTE_sign_checkinsdays, checkinsdays);
     if(checkinsaddress != null)
		GenerateSimpleXmlAttribute(xml, ATTRIBUTE_sign_checkinsaddress, checkinsaddress);
     if(checkinslng > 0)
		GenerateSimpleXmlAttribute(xml, ATTRIBUTE_sign_checkinslng, checkinslng);
     if(checkinslat > 0)
		GenerateSimpleXmlAttribute(xml, ATTRIBUTE_sign_checkinslat, checkinslat);
     if(checkinsattachmentids != null)
		GenerateSimpleXmlAttribute(xml, ATTRIBUTE_sign_checkinsattachmentids, checkinsattachmentids);
     if(checkinsdescription != null)
		GenerateSimpleXmlAttribute(xml, ATTRIBUTE_sign_checkinsdescription, checkinsdescription);
     // current comes after the check-in fields; the order of these checks fixes the attribute
     // order in the XML.
     if(current > 0)
 		GenerateSimpleXmlAttribute(xml, ATTRIBUTE_current, current);
     if(checkinssetmarkerId > 0)
  		GenerateSimpleXmlAttribute(xml, ATTRIBUTE_checkinssetmarkerId, checkinssetmarkerId);
     if(IsMatchingHoliday > 0)
   		GenerateSimpleXmlAttribute(xml, ATTRIBUTE_IsMatchingHoliday, IsMatchingHoliday);
     if(isuploadphoto > 0)
    	GenerateSimpleXmlAttribute(xml, ATTRIBUTE_isuploadphoto, isuploadphoto);
     
     // With reminder users, the start tag is closed with >, a remindusers wrapper holds one
     // reminduser element per entry in list order, and then the wrapper and the marker are closed.
     // For example, one user with userid 7 yields the marker attributes, a remindusers child
     // containing a single self-closing reminduser with userid 7, and then the closing marker tag.
     if(signRemindUsers.size()>0){
    	 xml.append(">");
    	 xml.append(String.format("<%s>", SignRemindUser.ELEMENT_NAME_remindusers));
    	 for(SignRemindUser s:signRemindUsers){
    		 xml.append(s.toXML());
    	 }
    	 xml.append(String.format("</%s>", SignRemindUser.ELEMENT_NAME_remindusers));
    	 xml.append(String.format("</%s>", ELEMENT_NAME));
     }else{
    	 // Without reminder users the element is self-closing, so no remindusers wrapper appears,
    	 // not even an empty one.
    	 xml.append("/>");
     }
    return xml.toString();
}

}
