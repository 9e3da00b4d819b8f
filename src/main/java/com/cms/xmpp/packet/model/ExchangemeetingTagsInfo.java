/*
 * Groups tags for one exchange meeting and renders an exchangemeetingtags element that carries
 * meeting-level attributes and wraps each ExchangemeetingTagInfo child's own XML. Callers fill the
 * fields, add children with addSubjecttags, then call toXML. The child list is created here and
 * returned live by getSubjecttags, so changes through either path show up in the output.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class ExchangemeetingTagsInfo extends BaseModel{
	
	public static final String ELEMENT_NAME = "exchangemeetingtags";
	public static final String ATTRIBUTE_IS_READ = "isread";
	public static final String ATTRIBUTE_SUBJECTID = "exchangemeetingid";
	public static final String ATTRIBUTE_ADDIDS = "addids";
	public static final String ATTRIBUTE_ADDNAMES = "addnames";
	public static final String ATTRIBUTE_CLIENT = "client";
	
	private int isread;
	private long subjectid;
	/**
	 * Rendered in insertion order inside the element; when the list is empty, the element is
	 * self-closing.
	 */
	private List<ExchangemeetingTagInfo> subjecttags = new ArrayList<ExchangemeetingTagInfo>();
	private int client = 3;
	/**
	 * addids and addnames are passed through unchanged as attributes when non-null, with no
	 * parsing or validation in this class.
	 */
	private String addids;
	private String addnames;

	public int getIsRead() {
		return isread;
	}

	public void setIsRead(int isRead) {
		this.isread = isRead;
	}

	
	
	public long getSubjectid() {
		return subjectid;
	}

	public void setSubjectid(long subjectid) {
		this.subjectid = subjectid;
	}

	public List<ExchangemeetingTagInfo> getSubjecttags() {
		return subjecttags;
	}

	public void addSubjecttags(ExchangemeetingTagInfo subjectTag) {
		this.subjecttags.add(subjectTag);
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
	

	/**
	 * Attributes come out in the order isread, exchangemeetingid, client, addids, addnames; the
	 * numeric ones must be above zero to appear, and client does by default because it starts at
	 * 3.
	 */
	@Override
	public String toXML() {
		StringBuilder xml = new StringBuilder();
		xml.append(String.format("<%s", ELEMENT_NAME));
		if (isread > 0) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_IS_READ, 
					isread);
		}
		if (subjectid > 0) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_SUBJECTID,
					subjectid);
		}
		if (client > 0) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_CLIENT,
					client);
		}
		if (addids != null) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_ADDIDS,
					addids);
		}
		if (addnames != null) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_ADDNAMES,
					addnames);
		}
		// Chooses between an open tag followed by the children and an end tag, or a single
		// self-closing tag when there are no children.
		if (subjecttags.size() > 0) {
			xml.append(">");
			for (ExchangemeetingTagInfo subjectTag : subjecttags) {
				xml.append(subjectTag.toXML());
			}
			xml.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			xml.append("/>");
		}
		return xml.toString();
	}

}
