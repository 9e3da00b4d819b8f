/*
 * Carries one user's read record for a request and serializes it as a single self-closing userread
 * element with no children.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class AssemblyUserReadInfo extends BaseModel {
	public static final String ELEMENT_NAME = "userread";
	public static final String ATTRIBUTE_REQUEST_ID = "requestid";
	public static final String ATTRIBUTE_USER_ID = "userid";
	public static final String ATTRIBUTE_IS_NEW = "isnew";
	public static final String ATTRIBUTE_UPDATETIME = "updatetime";

	private long requestid;
	private int userid;
	private int isNew;
	private String updatetime;
    
	public long getRequestId() {
		return requestid;
	}

	public void setRequestId(long requestId) {
		this.requestid = requestId;
	}

	public int getUserId() {
		return userid;
	}

	public void setUserId(int userId) {
		this.userid = userId;
	}

	public int getIsNew() {
		return isNew;
	}
	
	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}
	
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		// Numeric fields of 0 or less and null strings are left out, so an isNew of 0 produces no
		// isnew attribute rather than isnew 0.
		if (requestid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_REQUEST_ID, requestid);
		if(userid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USER_ID, userid);
		if(updatetime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_UPDATETIME, updatetime);
		// isnew is written after updatetime; the attribute order follows the order of these
		// checks, not the order of the constants.
		if(isNew > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_NEW, isNew);
		sb.append("/>");
		return sb.toString();
	}
}
