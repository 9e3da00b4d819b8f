/*
 * Serializes one tag as a single self-closing XML element whose name the caller picks at
 * construction, with the tag id and name as attributes. An id of zero or less and a null name are
 * left out, so new CardTagInfo("tag") with nothing set gives only the opening name followed by
 * "/>".
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

/**
 * 标签信息
 * 
 */
public class CardTagInfo extends BaseModel implements Serializable {
	public static final long serialVersionUID = 1L;

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", element));

		if (tagid > 0)
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_tagid, tagid);

		if (tagname != null)
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_tagname, tagname);

		sb.append("/>");
		return sb.toString();
	}

	public int tagid;
	public String tagname;

	private String element;

	public static final String ELEMENT_tags_NAME = "tags";
	public static final String ELEMENT_tag_NAME = "tag";
	public static final String ELEMENT_keywords_NAME = "keywords";
	public static final String ELEMENT_keyword_NAME = "keyword";

	public CardTagInfo(String element) {
		this.element = element;
	}

	/** 标签ID */
	public static final String ATTRIBUTE_tagid = "tagid";
	/** 标签名称 */
	public static final String ATTRIBUTE_tagname = "tagname";

}
