/*
 * Wraps a list of attachments in an atts element and nests each attachment's own XML inside it, in
 * list order.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息附件列表对象
 * 
 */
public class SeaChatAttsInfo extends BaseModel implements Serializable {

	public static final String ELEMENT_NAME = "atts";

	public List<SeaChatAttInfo> atts = new ArrayList<SeaChatAttInfo>();

	public List<SeaChatAttInfo> getAttss() {
		return atts;
	}

	public void addAtt(SeaChatAttInfo ms) {
		this.atts.add(ms);
	}

	/**
	 * An empty list yields a self-closing atts tag. Otherwise the children go between an opening
	 * and a closing tag, so two attachments give the atts start tag, two att elements, then the
	 * end tag.
	 */
	public String toXML() {
		StringBuilder xmlBuilder = new StringBuilder();
		xmlBuilder.append(String.format("<%s", ELEMENT_NAME));

		if (atts.size() > 0) {
			xmlBuilder.append(">");

			for (SeaChatAttInfo entry : atts) {
				xmlBuilder.append(entry.toXML());
			}

			xmlBuilder.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			xmlBuilder.append("/>");
		}

		return xmlBuilder.toString();
	}
}
