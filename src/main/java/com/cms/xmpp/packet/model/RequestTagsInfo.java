/*
 * Groups the tags of one request and renders them as a reqeusttags element. Isread, requestid,
 * client, addids and addnames are written as attributes, and each collected RequestTagInfo is
 * nested as a child. Callers add tags with addRequestTag and then call toXML.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 请示标签集合对象
 */
public class RequestTagsInfo extends BaseModel {
	public static final String ELEMENT_NAME = "reqeusttags";

	public static final String ATTRIBUTE_IS_READ = "isread";
	public static final String ATTRIBUTE_REQUESTID = "requestid";
	public static final String ATTRIBUTE_CLIENT = "client";
	public static final String ATTRIBUTE_ADDIDS = "addids";
	public static final String ATTRIBUTE_ADDNAMES = "addnames";

	private int isread;
	private long requestid;
	/**
	 * getRequestTags returns this list itself, so entries added through it are serialized too.
	 */
	private List<RequestTagInfo> requesttags = new ArrayList<RequestTagInfo>();
	private int client = 3;
	private String addids;
	private String addnames;

	public int getIsRead() {
		return isread;
	}

	public void setIsRead(int isread) {
		this.isread = isread;
	}

	public long getRequestId() {
		return requestid;
	}

	public void setRequestId(long requestid) {
		this.requestid = requestid;
	}
	

	/**
	 * @return the requesttags
	 */
	public List<RequestTagInfo> getRequestTags() {
		return requesttags;
	}

	/**
	 * @param requesttag
	 */
	public void addRequestTag(RequestTagInfo requesttag) {
		this.requesttags.add(requesttag);
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	public String getAddids() {
		return addids;
	}

	public void setAddids(String addids) {
		this.addids = addids;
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
		// Numbers are written only above zero, so isread 0 cannot be told apart from unset.
		if (isread > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_READ, isread);
		if (requestid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_REQUESTID, requestid);
		if (client > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, client);
		if (addids != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ADDIDS, addids);
		if (addnames != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ADDNAMES, addnames);
		// Only tags decide whether a body is written; addids and addnames stay attributes, so with
		// an empty list the output is self-closing even when they are set.
		if (this.requesttags.size() > 0) {
			sb.append(">");
			for (RequestTagInfo entry : this.requesttags) {
				// Tags are nested in insertion order, each rendered by its own toXML.
				sb.append(entry.toXML());
			}
			sb.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			sb.append("/>");
		}
		return sb.toString();
	}
}
