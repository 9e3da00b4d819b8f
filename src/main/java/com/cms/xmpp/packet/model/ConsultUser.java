/*
 * Serializes paging and read-state query parameters as one self-closing <us> element. All values
 * are strings, and TextUtils.isEmpty skips both null and empty ones, so an attribute set to "" is
 * dropped rather than written empty.
 */
package com.cms.xmpp.packet.model;

import android.text.TextUtils;

import com.cms.xmpp.packet.BaseModel;

public class ConsultUser extends BaseModel {
	public static final String ELEMENT_NAME = "us";
	
	public static final String ATTRIBUTE_COUNT = "count";
	public static final String ATTRIBUTE_ISREAD = "isread";
	public static final String ATTRIBUTE_PAGE = "page";
	public static final String ATTRIBUTE_PAGESIZE = "pagesize";
	public static final String ATTRIBUTE_USERIDS = "userids";
	
	public String count;
	public String isread;
	public String page;
	public String pagesize;
	public String userids;
	
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		
		// Attributes go out in the order pagesize, page, isread, count, userids; with nothing set
		// the result is "<us/>".
		if (!TextUtils.isEmpty(this.pagesize))
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_PAGESIZE, this.pagesize);
		if (!TextUtils.isEmpty(this.page))
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_PAGE, this.page);
		if (!TextUtils.isEmpty(this.isread))
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ISREAD, this.isread);
		if (!TextUtils.isEmpty(this.count))
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_COUNT, this.count);
		if (!TextUtils.isEmpty(this.userids))
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USERIDS, this.userids);
		
		sb.append("/>");
		return sb.toString();
	}
}
