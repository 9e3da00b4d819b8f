/*
 * Describes one daily category and serialises it as a dailytype element whose data lies entirely
 * in attributes. toXML writes the id, the name and the flag values in a fixed order, skipping any
 * int at zero or below and a null name.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class DailyTypeInfo extends BaseModel{
	
	public static final String ELEMENT_NAME = "dailytype";
	
	public static final String ATTRIBUTE_ID			= "dailytypeid";
	
	public static final String ATTRIBUTE_NAME			= "dailytypename";
	
	/**
	 * Same text as ATTRIBUTE_NAME; toXML uses only ATTRIBUTE_NAME.
	 */
	public static final String ELEMENT_TYPE_NAME			= "dailytypename";
	
	public static final String ATTRIBUTE_DISABLED			= "disabled";
	
	public static final String ATTRIBUTE_PUBLIC			= "ispublic";
	
	public static final String ATTRIBUTE_NEED			= "isneeded";
	
	public static final String ATTRIBUTE_CLIENT			= "client";
	
	private int dailytypeid;
	
	/**
	 * With this default a new instance emits client=3 unless the value is changed.
	 */
	private int client = 3;// 客户端
	
	private int isneeded;
	
	private int disabled;
	
	private String dailytypename;
	
	private int ispublic;

	public int getDailytypeid() {
		return dailytypeid;
	}

	public void setDailytypeid(int dailytypeid) {
		this.dailytypeid = dailytypeid;
	}

	public String getDailytypename() {
		return dailytypename;
	}

	public void setDailytypename(String dailytypename) {
		this.dailytypename = dailytypename;
	}

	public int getDisabled() {
		return disabled;
	}

	public void setDisabled(int disabled) {
		this.disabled = disabled;
	}

	public int getIspublic() {
		return ispublic;
	}

	public void setIspublic(int ispublic) {
		this.ispublic = ispublic;
	}

	public int getIsneeded() {
		return isneeded;
	}

	public void setIsneeded(int isneeded) {
		this.isneeded = isneeded;
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if (dailytypeid > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ID,dailytypeid);
		}
		
		if (dailytypename!=null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_NAME,dailytypename);
		}
		
		// disabled, ispublic and isneeded are ints used as flags. Only values above zero are
		// written, so a cleared flag is sent by leaving its attribute out.
		if (disabled>0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_DISABLED,disabled);
		}
		
		if (ispublic>0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_PUBLIC,ispublic);
		}
		if (isneeded>0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_NEED,isneeded);
		}
		if (client>0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT,client );
		}
		// The start tag is closed and the end tag added straight away. The result is an empty
		// element with an explicit end tag, not a self-closing one.
		sb.append(">");
		sb.append(String.format("</%s>", ELEMENT_NAME));
		return sb.toString();
	}
	

}
