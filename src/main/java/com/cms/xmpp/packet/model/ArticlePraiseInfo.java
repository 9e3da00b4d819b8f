/*
 * Carries a praise action for one article as add and delete flags plus the article id, rendered as
 * a self-closing praise element. Each value is written only when positive, so a default instance
 * produces a bare praise element.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class ArticlePraiseInfo extends BaseModel {
	public static final String ELEMENT_NAME = "praise";
	public static final String ATTRIBUTE_ISADD = "isadd";
	public static final String ATTRIBUTE_ISDEL = "isdel";
	public static final String ATTRIBUTE_ARTICLEID = "articleid";

	private int isadd;
	private int isdel;
	private int articleid;

	public int getIsadd() {
		return isadd;
	}

	public void setIsadd(int isadd) {
		this.isadd = isadd;
	}

	public int getIsdel() {
		return isdel;
	}

	public void setIsdel(int isdel) {
		this.isdel = isdel;
	}

	public int getArticleid() {
		return articleid;
	}

	public void setArticleid(int articleid) {
		this.articleid = articleid;
	}

	@Override
	public String toXML() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(String.format("<%s", ELEMENT_NAME));
		// isadd and isdel are checked independently: setting both to 1 emits both attributes, and
		// toXML does not reconcile them.
		if (isadd > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_ISADD, isadd);
		}
		if (isdel > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_ISDEL, isdel);
		}
		if (articleid > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_ARTICLEID, articleid);
		}
		buffer.append("/>");
		return buffer.toString();
	}
}
