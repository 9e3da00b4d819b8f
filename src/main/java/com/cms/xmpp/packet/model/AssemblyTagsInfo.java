/*
 * Holds a list of tag entries together with a read flag, request id, client code and added ids and
 * names, and serializes them as a tags element. Attributes appear only when their field is set,
 * and the children are each tag's own XML in list order.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class AssemblyTagsInfo extends BaseModel {
	public static final String ELEMENT_NAME = "tags";
	public static final String ATTRIBUTE_IS_READ = "isread";
	/**
	 * The requestid field is written under this procedureid attribute name.
	 */
	public static final String ATTRIBUTE_PROCEDURETID = "procedureid";
	public static final String ATTRIBUTE_CLIENT = "client";
	public static final String ATTRIBUTE_ADDIDS = "addids";
	public static final String ATTRIBUTE_ADDNAMES = "addnames";

	private int isread;
	private long requestid;
	private List<AssemblyTagInfo> requesttags = new ArrayList<AssemblyTagInfo>();
	/**
	 * Defaults to 3, so the client attribute is emitted unless it is set to 0 or below.
	 */
	private int client = 3;
	private String addids;
	private String addnames;
    
	public int getIsRead() {
		return isread;
	}

	public void setIsRead(int isRead) {
		this.isread = isRead;
	}

	public long getRequestId() {
		return requestid;
	}

	public void setRequestId(long requestid) {
		this.requestid = requestid;
	}

	/**
	 * Returns the live list, so entries added through it also show up in toXML.
	 */
	public List<AssemblyTagInfo> getRequestTags() {
		return requesttags;
	}
      
	public void addRequestTag(AssemblyTagInfo requesttag) {
		requesttags.add(requesttag);
	}

	public int getClient() {
		return this.client;
	}

	public void setClient(int client) {
		this.client = client;
	}


	public String getAddids() {
		return addids;
	}

	public void setAddids(String ids) {
		this.addids = ids;
	}

	public String getAddnames() {
		return addnames;
	}

	public void setAddnames(String addnames) {
		this.addnames = addnames;
	}



	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		// Numbers of 0 or less count as unset and are omitted; e.g. an isread of 0 never appears
		// in the output.
		if (isread > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_READ, isread);
		if (requestid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_PROCEDURETID, requestid);
		if(client > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, client);
		if(addids != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ADDIDS, addids);
		if(addnames != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ADDNAMES, addnames);
		// With no tags the element is closed with />; otherwise the open tag is finished and each
		// child is appended in list order before the closing tag.
		if(requesttags.size() > 0){
			sb.append(">");
			for(AssemblyTagInfo entry : requesttags)
				sb.append(entry.toXML());
			sb.append(String.format("</%s>", ELEMENT_NAME));
		}
		else
			sb.append("/>");
		return sb.toString();
	}
}
