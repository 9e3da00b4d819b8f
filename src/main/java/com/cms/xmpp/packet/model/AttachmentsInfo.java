/*
 * Groups attachment entries under an atts element with optional client, id and attachmentids
 * attributes, and nests each entry's own att XML inside it.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class AttachmentsInfo extends BaseModel {
	public static final String ELEMENT_NAME = "atts";
	public static final String ATTRIBUTE_ATTACHMENT_IDS = "attachmentids";
	public static final String ATTRIBUTE_CLIENT = "client";
	public static final String ATTRIBUTE_ID = "id";
	private List<AttachmentInfo> attachments = new ArrayList<AttachmentInfo>();
	private String attachmentids;
	/**
	 * Defaults to 3, so the client attribute is present unless it is set to 0 or below.
	 */
	private int client = 3;
	private int id;
	
	public String getAttachmentids() {
		return attachmentids;
	}

	public void setAttachmentids(String attachmentids) {
		this.attachmentids = attachmentids;
	}
       
	public List<AttachmentInfo> getAttachments() {
		return attachments;
	}
   
	/**
	 * Replaces the list outright; passing null makes addAttachment and toXML throw
	 * NullPointerException, since both use the list without a null check.
	 */
	public void setAttachments(List<AttachmentInfo> attachemnts) {
		this.attachments = attachemnts;
	}
	
	public void addAttachment(AttachmentInfo attachement) {
		this.attachments.add(attachement);
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	public int getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if(client > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, client);
		if(id > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ID, id);
		if(attachmentids != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ATTACHMENT_IDS, attachmentids);
		// An empty list gives a self-closing element; otherwise the children are written in list
		// order, e.g. two entries produce the open tag, two att elements, then the closing atts
		// tag.
		if(attachments.size() > 0){
			sb.append(">");
			for(AttachmentInfo attachment : attachments)
				sb.append(attachment.toXML());
			sb.append(String.format("</%s>", ELEMENT_NAME));
		}
		else
			sb.append("/>");
		return sb.toString();
	}
	
	
}
