/*
 * Renders a link value and a sign value as two sibling XML elements, with no element wrapping
 * them.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class InviteLinkInfo extends BaseModel {
	
	public static final String ELEMENT_LINK = "link";
	
	private String link;
	
	public static final String ELEMENT_SIGN = "sign";
	
	private String sign;

	/**
	 * Both elements are always written, even when a value is null; a null field just leaves its
	 * element empty, so link set and sign null gives a filled link element followed by an empty
	 * sign element.
	 */
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		
		sb.append(String.format("<%s>", ELEMENT_LINK));
		if (link != null) {
			sb.append(link);
		}
		sb.append(String.format("</%s>", ELEMENT_LINK));
		
		sb.append(String.format("<%s>", ELEMENT_SIGN));
		if (sign != null) {
			sb.append(sign);
		}
		sb.append(String.format("</%s>", ELEMENT_SIGN));
		
		return sb.toString();
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

}
