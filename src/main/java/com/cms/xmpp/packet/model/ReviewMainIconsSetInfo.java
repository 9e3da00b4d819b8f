/*
 * Carries one flow entry shown on the review main page and writes it as a self-closing flowset
 * element. The two ids are written only above zero and the text fields, including sort, only when
 * non-null.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

/**
 * One flow of the review main page.
 */
public class ReviewMainIconsSetInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	public static final String ELEMENT_NAME = "flowset";
	public static final String ATTRIBUTE_FLOWID = "flowid";
	public static final String ATTRIBUTE_TEMPLATEID = "templateid";
	public static final String ATTRIBUTE_TITLE = "title";
	public static final String ATTRIBUTE_DESCRIBE = "describe";
	public static final String ATTRIBUTE_ICON = "icon";
	public static final String ATTRIBUTE_SORT = "sort";

	private int flowId;
	private int templateId;
	private String title;
	private String describe;
	private String icon;
	/**
	 * The sort value is a String, so toXML tests it for null rather than for a positive number,
	 * and a sort of "0" is still written.
	 */
	private String sort;

	public int getFlowId() {
		return flowId;
	}

	public void setFlowId(int flowId) {
		this.flowId = flowId;
	}

	public int getTemplateId() {
		return templateId;
	}

	public void setTemplateId(int templateId) {
		this.templateId = templateId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	/**
	 * Attributes appear in the order flowid, templateid, title, describe, icon, sort. For example,
	 * flowId 3 with templateId 0 writes flowid and leaves out templateid.
	 */
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if (flowId > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_FLOWID, flowId);
		if (templateId > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TEMPLATEID, templateId);
		if (title != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TITLE, title);
		if (describe != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_DESCRIBE, describe);
		if (icon != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ICON, icon);
		if (sort != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SORT, sort);
		sb.append("/>");
		return sb.toString();
	}
}
