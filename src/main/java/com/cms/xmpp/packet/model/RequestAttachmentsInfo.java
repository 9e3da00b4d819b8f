/*
 * Builds the XML for a request-attachments packet. A few flag and id fields become optional
 * attributes, and a list of attachment entries becomes the element body, each entry rendered by
 * its own toXML.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class RequestAttachmentsInfo extends BaseModel {
	public static final String ELEMENT_NAME = "requestatts";

	public static final String ATTRIBUTE_IS_READ = "isread";
	public static final String ATTRIBUTE_IS_DEL = "isdel";
	public static final String ATTRIBUTE_REQUEST_ID = "requestid";
	public static final String ATTRIBUTE_ID = "id";
	
	public static final String ATTRIBUTE_CLIENT = "client";
	
	public int getIsRead() {
		return isread;
	}
	public void setIsRead(int isread) {
		this.isread = isread;
	}
	private int isread;
	
	public int getIsDel() {
		return isdel;
	}
	public void setIsDel(int isdel) {
		this.isdel = isdel;
	}
	private int isdel;
	
	public long getRequestId() {
		return requestid;
	}
	public void setRequestId(long requestid) {
		this.requestid = requestid;
	}
	private long requestid;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	private int id;
	
	/**
	 * getRequestAtts returns this live list, and addRequestAtt grows it. Nothing here removes
	 * entries.
	 */
	private List<RequestAttachmentInfo> requestatts = new ArrayList<RequestAttachmentInfo>();
	
	public List<RequestAttachmentInfo> getRequestAtts() {
		return requestatts;
	}
	public void addRequestAtt(RequestAttachmentInfo requestatt) {
		requestatts.add(requestatt);
	}
	
	/**
	 * Defaults to 3, so the client attribute is present unless it is set to zero or below.
	 */
	private int client = 3;
	
	public int getClient() {
		return client;
	}
	public void setClient(int _client) {
		client = _client;
	}
	
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
	    sb.append(String.format("<%s", ELEMENT_NAME));

		// Each numeric attribute is skipped at zero or below, so an id of 0 looks the same in the
		// output as an id that was never set.
		if (isread > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_READ, isread);
		}
		if (isdel > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_DEL, isdel);
		}
		if (requestid > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_REQUEST_ID, requestid);
		}
		if (id > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ID, id);
		}
		if (client > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, client);
		}
		// An empty list gives a self-closing element. Otherwise the entries are appended in
		// insertion order between the start and end tags.
		if (requestatts.size() > 0) {
			 sb.append(">");
			
			 for(RequestAttachmentInfo entry : requestatts) {			
					sb.append(entry.toXML());
				}
			 
			 sb.append(String.format("</%s>", ELEMENT_NAME));
		} else {
	        sb.append("/>");
		}
		
		return sb.toString();
	}
}
