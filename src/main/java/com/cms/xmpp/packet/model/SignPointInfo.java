/*
 * Describes one patrol point on a map and writes it as a self-closing signpoint element. The
 * element carries the point's own id, the ids of the points before and after it, its kind, its
 * coordinates and the allowed check-in distance. SignsInfo nests these elements when it lists
 * patrol points.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

/**
 * @ClassName: SignPointInfo
 * @Description:巡检打卡 所有的打卡列表
 * 
 */
public class SignPointInfo extends BaseModel implements Serializable {

private static final long serialVersionUID = 1L;

@Override
public String toXML() {
	 StringBuilder xml = new StringBuilder();
	    xml.append(String.format("<%s", ELEMENT_NAME));
	   
	    // Each value is written only when above zero, so a first point with no predecessor has no
	    // prevpoint attribute, and coordinates at or below zero are omitted.
	    if(workpoint > 0)
	    	GenerateSimpleXmlAttribute(xml, ATTRIBUTE_WORKPOINT, workpoint);
	    if(prevpoint > 0)
	    	GenerateSimpleXmlAttribute(xml, ATTRIBUTE_PREVPOINT, prevpoint);
	    if(nextpoint > 0)
	    	GenerateSimpleXmlAttribute(xml, ATTRIBUTE_NEXTPOINT, nextpoint);
	    if(types > 0)
	    	GenerateSimpleXmlAttribute(xml, ATTRIBUTE_TYPES, types);
	    if(longitude > 0)
	    	GenerateSimpleXmlAttribute(xml, ATTRIBUTE_LONGITUDE, longitude);
	    if(latitude > 0)
	    	GenerateSimpleXmlAttribute(xml, ATTRIBUTE_LATITUDE, latitude);
	    if(limitdistince > 0)
	    	GenerateSimpleXmlAttribute(xml, ATTRIBUTE_LIMITDISTINCE, limitdistince);
	   
	    // Always self-closing, since this element never has children.
	    xml.append("/>");
	 
	    return xml.toString();
}

public static final String ELEMENT_NAME = "signpoint"; 
 
public static final String ATTRIBUTE_WORKPOINT    = "workpoint";//地图上的巡更点ID
public static final String ATTRIBUTE_PREVPOINT    = "prevpoint";//地图上的巡更点ID
public static final String ATTRIBUTE_NEXTPOINT    = "nextpoint";//地图上的巡更点ID
public static final String ATTRIBUTE_TYPES   = "types";//巡更点 中点1、起点2、终点3
public static final String ATTRIBUTE_LONGITUDE   = "longitude";//地图上的巡更点经度值
public static final String ATTRIBUTE_LATITUDE   = "latitude";//地图上的巡更点纬度值
public static final String ATTRIBUTE_LIMITDISTINCE   = "limitdistince";//打卡范围距离

 
 
 
 public int workpoint;//地图上的巡更点ID
 public int prevpoint;//前一个巡更点
 public int nextpoint;//后一个巡更点
 public int types;   //巡更点 中点1、起点2、终点3
 /**
  * Coordinates are float here, so they carry less precision than the double coordinates in
  * SignMarkerInfo.
  */
 public float longitude;//地图上的巡更点经度值
 public float latitude;//地图上的巡更点纬度值
 public int limitdistince;//打卡范围距离

 
}
