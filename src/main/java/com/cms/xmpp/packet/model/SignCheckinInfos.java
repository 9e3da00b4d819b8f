/*
 * Builds the checkins element. It carries lng/lat coordinates, address, text, time and user
 * attributes, and can wrap several SignCheckinInfo elements as children. Callers set the fields
 * through setters or the public reminduserids field, add children with addSignCheckins, and then
 * call toXML. toXML asks each child for its own XML and nests it directly inside the element.
 * Numbers are written only when positive, and strings only when non-null.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SignCheckinInfos extends BaseModel implements Serializable{

	/** 上下班标记详细信息 */
	private static final long	serialVersionUID	= 1L;

	public static final String	ELEMENT_NAME		= "checkins";

	public static final String	ATTRIBUTE_LONGITUDE	= "lng";

	public static final String	ATTRIBUTE_LATITUDE	= "lat";
	/** 签到地址 签到位置 */
	public static final String	ATTRIBUTE_ADDRESS	= "address";
	/** 备注 */
	public static final String ATTRIBUTE_REMARK	= "description";
	/** 附件 */
	public static final String ATTRIBUTE_ATTIDS	= "attids";
	public static final String ATTRIBUTE_STATE	= "state";
	public static final String ATTRIBUTE_START_TIME	= "starttime";
	public static final String ATTRIBUTE_END_TIME	= "endtime";
	
	public static final String ATTRIBUTE_USERID	= "userid";
	
	public static final String ATTRIBUTE_CLIENT	= "client";
	/** 标记时间 */
	public static final String ATTRIBUTE_checkindate	= "checkindate";
	public static final String ATTRIBUTE_checkinssetmarkerId	= "checkinssetmarkerId";
	public static final String ATTRIBUTE_reminduserids	= "reminduserids";
	
	/**
	 * This public field has no accessors. It is written as the reminduserids attribute whenever it
	 * is not null, even when empty.
	 */
	public String reminduserids;

	/**
	 * toXML compares these doubles with > 0, so a zero or negative coordinate, such as a longitude
	 * of -73.9, is never sent.
	 */
	private double lng, lat;
	/**
	 * Sent under the description attribute name.
	 */
	private String description;
	private String address;
	
	private	String	attids;
	private	int	userid;
	private	int	state;
	private String starttime;
	
	
	private String endtime;
	
	private String checkindate;
	
	private	int	checkinssetmarkerId;
	/**
	 * Defaults to 3, so client is sent unless it is set to zero or below.
	 */
	private int client = 3;
	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAttids() {
		return attids;
	}

	public void setAttids(String attids) {
		this.attids = attids;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	/**
	 * Holds the child check-ins. It starts empty and must stay non-null, since toXML and
	 * addSignCheckins call methods on it directly.
	 */
	private List<SignCheckinInfo> signCheckins = new ArrayList<SignCheckinInfo>();
	
	

	public List<SignCheckinInfo> getSignCheckins() {
		return signCheckins;
	}

	public void setSignCheckins(List<SignCheckinInfo> signCheckins) {
		this.signCheckins = signCheckins;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}
	
	/**
	 * Appends in call order, which is the order in which toXML writes the children.
	 */
	public void addSignCheckins(SignCheckinInfo SignCheckinInfo) {
		this.signCheckins.add(SignCheckinInfo);
		
	}

	public String getCheckindate() {
		return checkindate;
	}

	public void setCheckindate(String checkindate) {
		this.checkindate = checkindate;
	}

	public int getCheckinssetmarkerId() {
		return checkinssetmarkerId;
	}

	public void setCheckinssetmarkerId(int checkinssetmarkerId) {
		this.checkinssetmarkerId = checkinssetmarkerId;
	}

	

	/**
	 * Attributes follow the order of the checks below, not the order of the constants: lng, lat,
	 * description, address, attids, state, userid, starttime, endtime, client, checkindate,
	 * checkinssetmarkerId, reminduserids. For example, a default object with lng 121.5 and lat
	 * 31.2 gets lng, lat and client attributes, then "/>" because it has no children.
	 */
	@Override
	public String toXML() {

		StringBuilder buffer = new StringBuilder();  
		buffer.append(String.format("<%s", ELEMENT_NAME));
		
		if (lng > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_LONGITUDE, lng);
		}
		if (lat > 0 ) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_LATITUDE, lat);
		}
		if (description != null) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_REMARK, description);
		}
		
		if (address != null) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_ADDRESS, address);
		}
		
		if ( attids != null ) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_ATTIDS, attids);
		}
		
		if (state > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_STATE, state);
		}
		
		if (userid > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_USERID, userid);
		}
		
		if (starttime != null) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_START_TIME, starttime);
		}
		
		if (endtime != null) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_END_TIME, endtime);
		}
		
		if (client > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_CLIENT, client);
		}
		
		if (checkindate != null) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_checkindate, checkindate);
		}
		
		if (checkinssetmarkerId > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_checkinssetmarkerId, checkinssetmarkerId);
		}
		
		if (reminduserids != null) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_reminduserids, reminduserids);
		}
		
		
		 
		 
		// Children are appended directly, with no wrapper element, unlike the markers inside
		// SignCheckinInfo. Each child's toXML may itself include its own markers wrapper.
		if (signCheckins.size() > 0) {
			buffer.append(">");
			
			for (SignCheckinInfo entry : this.signCheckins) {
				buffer.append(entry.toXML());
			}
			
			buffer.append(String.format("</%s>", ELEMENT_NAME));

		} else {
			buffer.append("/>");
		}
		
		
		return buffer.toString();
	}
	
	
	
	
}
