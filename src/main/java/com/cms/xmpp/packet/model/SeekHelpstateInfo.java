/*
 * Serialises a single self-closing askhelpstate element. Its attributes carry a state value,
 * content, dates, an attachment list and user values, all tied to one askhelpid. Callers fill the
 * fields through setters or the public touserid field and then call toXML, which writes each field
 * that passes its guard.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class SeekHelpstateInfo extends BaseModel {
	/** 请求根节点 */
	public static final String ELEMENT_NAME		= "askhelpstate";
	
	public static final String ATTRIBUTE_STATE	= "state";
	public static final String ATTRIBUTE_CONTENT	= "content";
	public static final String ATTRIBUTE_ASK_HELP_ID	= "askhelpid";
	/** 发送请求端类型 */
	public static final String ATTRIBUTE_CLIENT	= "client";
	public static final String ATTRIBUTE_userstr	= "userstr";
	public static final String ATTRIBUTE_touserid	= "touserid";
	
	public static final String ATTRIBUTE_newdate	= "newdate";
	
	
	public static final String ATTRIBUTE_FINISHDATE	= "finishdate";
	private String content;
	private int askHelpId;
	public int touserid;
	
	private String userstr;
	
	private String newdate;
	private int state;
	/**
	 * Defaults to 3, so a new object sends client=3. Setting it to zero or below drops the
	 * attribute.
	 */
	private int client = 3;
	private String finishdate;
	/**
	 * Sent under the attachmentlist attribute name, not attids.
	 */
	private String attids;
	
	private String replydate;
	
	public static final String ATTRIBUTE_REPLYHDATE	= "replydate";
	
	
	
	
	public String getUserstr() {
		return userstr;
	}

	public void setUserstr(String userstr) {
		this.userstr = userstr;
	}

	public String getNewdate() {
		return newdate;
	}

	public void setNewdate(String newdate) {
		this.newdate = newdate;
	}

	public int getAskHelpId() {
		return askHelpId;
	}

	public void setAskHelpId(int askHelpId) {
		this.askHelpId = askHelpId;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}


	public String getFinishdate() {
		return finishdate;
	}

	public void setFinishdate(String finishdate) {
		this.finishdate = finishdate;
	}

	public String getAttids() {
		return attids;
	}

	public void setAttids(String attids) {
		this.attids = attids;
	}
	
	public String getReplydate() {
		return replydate;
	}

	public void setReplydate(String replydate) {
		this.replydate = replydate;
	}

	public static final String ATTRIBUTE_ATTACHMENT_IDS	= "attachmentlist";
	/**
	 * String fields are only null-checked, so an empty string is still written as an empty
	 * attribute, while ints are written only when above zero. The element never has children and
	 * always ends in "/>". For example, content "ok", askHelpId 7, state 2 and the default client
	 * produce the attributes content, askhelpid, state and client in that order.
	 */
	@Override
	public String toXML() {

		StringBuilder buffer = new StringBuilder();  
		buffer.append(String.format("<%s", ELEMENT_NAME));

			if (content != null) {
				GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_CONTENT, content);
			}
			if (askHelpId > 0) {
				GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_ASK_HELP_ID, askHelpId);
			}
			
			if (state > 0) {
				GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_STATE, state);
			}
			if (client > 0) {
				GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_CLIENT, client);
			}
			
			
			if (finishdate != null) {
				GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_FINISHDATE, finishdate);
			}
			if (replydate != null) {
				
				GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_REPLYHDATE, replydate);
				
			}
			if (attids != null) {
				GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_ATTACHMENT_IDS, attids);
			}
			
			if (touserid > 0) {
				GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_touserid, touserid);
			}
			
			if (newdate != null) {
				GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_newdate, newdate);
			}
			
			
			
			
			
			if (userstr != null) {
				GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_userstr, userstr);
			}
			
			
			
		buffer.append("/>");

		return buffer.toString();
	}
}
