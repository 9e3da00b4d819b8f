/*
 * Models the checkin element, with its settings written as attributes and an optional list of
 * SignMarkerInfo entries nested inside a markers wrapper element. The settings are mostly positive
 * ints plus one data string. Callers set the fields, add markers with addSignsMarkerInfos, and
 * then call toXML. SignCheckinInfos holds these objects as its children and appends their toXML
 * output.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SignCheckinInfo extends BaseModel implements Serializable{

	/** 上下班标记详细信息 */
	private static final long	serialVersionUID	= 1L;

	/** 请求根节点 */
	public static final String	ELEMENT_NAME		= "checkin";
	public static final String	ATTRIBUTE_CLIENT	= "client";
	public static final String	ATTRIBUTE_request	= "request";
	public static final String ATTRIBUTE_IS_message	= "message";
	/** 用户签到设置ID */
	public static final String ATTRIBUTE_checkinssetusersid	= "checkinssetusersid";
	public static final String ATTRIBUTE_checkinssetid	= "checkinssetid";
	public static final String ATTRIBUTE_checkinssetusersdata	= "checkinssetusersdata";
	
	public static final String ATTRIBUTE_circletype	= "circletype";
	public static final String ATTRIBUTE_circledays	= "circledays";
	public static final String ATTRIBUTE_isholiday	= "isholiday";
	
	/**
	 * Defaults to 3, so the client attribute is present unless it is set to zero or less.
	 */
	private int client = 3;
	
	private int checkinssetusersid;
	
	/**
	 * toXML only null-checks this value, so an empty string is sent as an empty attribute.
	 */
	private String checkinssetusersdata;
	
	private int checkinssetid;
	
	private int circletype;
	
	private int circledays;
	
	private int isholiday;
	
	/**
	 * Both start at 0 and are written only when above zero, so leaving them unset omits the
	 * request and message attributes.
	 */
	private int message, request;
	
	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}
	
	

	public int getCheckinssetusersid() {
		return checkinssetusersid;
	}

	public void setCheckinssetusersid(int checkinssetusersid) {
		this.checkinssetusersid = checkinssetusersid;
	}

	public String getCheckinssetusersdata() {
		return checkinssetusersdata;
	}

	public void setCheckinssetusersdata(String checkinssetusersdata) {
		this.checkinssetusersdata = checkinssetusersdata;
	}

	public int getCheckinssetid() {
		return checkinssetid;
	}

	public void setCheckinssetid(int checkinssetid) {
		this.checkinssetid = checkinssetid;
	}

	public int getCircletype() {
		return circletype;
	}

	public void setCircletype(int circletype) {
		this.circletype = circletype;
	}

	public int getCircledays() {
		return circledays;
	}

	public void setCircledays(int circledays) {
		this.circledays = circledays;
	}

	public int getRequest() {
		return request;
	}

	public void setRequest(int request) {
		this.request = request;
	}

	public int getMessage() {
		return message;
	}

	public void setMessage(int message) {
		this.message = message;
	}

	//<markers>
	private List<SignMarkerInfo> signsMarkerInfos = new ArrayList<SignMarkerInfo>();
	
	/**
	 * Appends in call order, and toXML writes the markers in that same order.
	 */
	public void addSignsMarkerInfos(SignMarkerInfo signsMarkerInfo) {
		this.signsMarkerInfos.add(signsMarkerInfo);
		
	}

	public List<SignMarkerInfo> getSignsMarkerInfos() {
		return signsMarkerInfos;
	}

	/**
	 * Replaces the list reference. The new list must not be null, because addSignsMarkerInfos and
	 * toXML call methods on it.
	 */
	public void setSignsMarkerInfos(List<SignMarkerInfo> signsMarkerInfos) {
		this.signsMarkerInfos = signsMarkerInfos;
	}

	public int getIsholiday() {
		return isholiday;
	}

	public void setIsholiday(int isholiday) {
		this.isholiday = isholiday;
	}

	/**
	 * Writes the attributes in a fixed order: client, checkinssetusersid, checkinssetusersdata,
	 * checkinssetid, circletype, circledays, request, message, isholiday. It skips ints that are
	 * zero or less and a null data string. A default object with no markers yields the start tag
	 * with only the client attribute (3), then "/>".
	 */
	@Override
	public String toXML() {

		StringBuilder buffer = new StringBuilder();  
		buffer.append(String.format("<%s", ELEMENT_NAME));
		
		if (client > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_CLIENT, client);
		}
		
		if (checkinssetusersid > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_checkinssetusersid, checkinssetusersid);
		}
		
		if (checkinssetusersdata != null) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_checkinssetusersdata, checkinssetusersdata);
		}
		
		if (checkinssetid > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_checkinssetid, checkinssetid);
		}
		
		if (circletype > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_circletype, circletype);
		}
		
		if (circledays > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_circledays, circledays);
		}
		
		if (request > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_request, request);
		}
		
		if (message > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_IS_message, message);
		}
		
		if (isholiday > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_isholiday, isholiday);
		}
		
		 
		// Markers are not placed directly under checkin; they all go inside one markers element.
		// Two markers therefore give checkin, then markers, then the two SignMarkerInfo outputs.
		// With no markers neither wrapper is written and checkin self-closes.
		if (signsMarkerInfos.size() > 0) {
			buffer.append(">");
			
			buffer.append(String.format("<%s>", "markers"));
			
			for (SignMarkerInfo entry : this.signsMarkerInfos) {
				buffer.append(entry.toXML());
			}
			buffer.append(String.format("</%s>", "markers"));

			buffer.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			buffer.append("/>");
		}
		
		return buffer.toString();
	}
}
