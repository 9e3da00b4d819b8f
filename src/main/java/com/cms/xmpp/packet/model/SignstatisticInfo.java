/*
 * Holds one user's sign-in record for a sign-in statistics view and renders it as a single
 * self-closing signstatistic XML element. Callers fill the public fields directly. toXML reads
 * them in a fixed order and hands each present value to the inherited GenerateSimpleXmlAttribute
 * helper. Display-side fields such as itemType, loadingState and imgs stay out of the XML.
 */
package com.cms.xmpp.packet.model;

import com.cms.attachment.Attachment;
import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;
import java.util.List;

//应用签到统计对象sign统计里面用户的签到信息
public class SignstatisticInfo extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String ELEMENT_NAME = "signstatistic";
	public static final String ATTRIBUTE_DATE = "date";//签到初始日期
	public static final String ATTRIBUTE_REALNAME = "realname";// 真实姓名
	public static final String ATTRIBUTE_PREPOINT = "prevpoint";// 上一个签到点
	public static final String ATTRIBUTE_NEXTPOINT = "nextpoint";// 下一个签到点
	public static final String ATTRIBUTE_LANDMARK = "landmark"; //签到坐标
	public static final String ATTRIBUTE_LIMITDISTINCE = "limitdistince";// 签到半径
	public static final String ATTRIBUTE_SIGNADDRESS = "signaddress";// 签到地点
	public static final String ATTRIBUTE_RECORDTIME = "recordtime";// 签到时间
	public static final String ATTRIBUTE_ATTIDS = "attids";//多附件id
	public static final String ATTRIBUTE_DEMO = "demo";// 签到备注
	public static final String ATTRIBUTE_SIGNTYPE = "signtype";// 签到类型
	public static final String ATTRIBUTE_SIGNSTATE = "signstate";// 签到状态
	public static final String ATTRIBUTE_LONGITUDE = "longitude";// 经度
	public static final String ATTRIBUTE_LATITUDE = "latitude";// 纬度
	/**
	 * These seven fields, up to userAvator, have no attribute constant and toXML never reads them,
	 * so they exist only on the Java object.
	 */
	public int itemType;
	public int loadingState;
	public String loadingText;
	public int sex;
	public List<Attachment> imgs;
	public String userName;
	public String userAvator;
	public String date;
	public String prevpoint;
	public String nextpoint;
	public String landmark;
	public int limitdistince;
	public String signaddress;
	public String attids;
	public String demo;
	public String recordtime;
	public String signtype;
	public String signstate;
	public double longitude;
	public double latitude;
	public String realname;

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s", ELEMENT_NAME));
		if (date != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_DATE, date);
		}
		if (realname != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_REALNAME, realname);
		}
		if (prevpoint != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_PREPOINT, prevpoint);
		}
		if (nextpoint != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_NEXTPOINT, nextpoint);
		}
		if (landmark != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_LANDMARK, landmark);
		}
		if (limitdistince > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_LIMITDISTINCE, limitdistince);
		}
		if (signaddress != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_SIGNADDRESS, signaddress);
		}
		if (recordtime != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_RECORDTIME, recordtime);
		}
		if (attids != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ATTIDS, attids);
		}
		if (demo != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_DEMO, demo);
		}
		if (signtype != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_SIGNTYPE, signtype);
		}
		if (signstate != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_SIGNSTATE, signstate);
		}
		// Zero or negative coordinates fail this test, so a longitude of -74.0 produces no
		// longitude attribute at all.
		if (longitude > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_LONGITUDE, longitude);
		}
		if (latitude > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_LATITUDE, latitude);
		}
		buf.append("/>");
		return buf.toString();
	}
}
