/*
 * Renders one card's string fields as a "card" element wrapped in a "cards" element, using the
 * inherited attribute helper; callers set the fields and then call toXML.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class Card extends BaseModel  {
	public static final String ELEMENT_NAME = "card";
	
	private String id;
	private String orgname;
	private String title;
	private String isdel;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getOrgname() {
		return orgname;
	}
	public void setOrgname(String orgname) {
		this.orgname = orgname;
	}
	public String getTitle() {
		return title;
	}

	public String getIsdel() {
		return isdel;
	}
	public void setIsdel(String isdel) {
		this.isdel = isdel;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	private String cardimages;
	private String ishide;
	private String cardimageurls;
	public String getCardimages() {
		return cardimages;
	}
	public void setCardimages(String cardimages) {
		this.cardimages = cardimages;
	}
	public String getIshide() {
		return ishide;
	}
	public void setIshide(String ishide) {
		this.ishide = ishide;
	}
	
	public String getCardimageurls() {
		return cardimageurls;
	}
	public void setCardimageurls(String cardimageurls) {
		this.cardimageurls = cardimageurls;
	}
	@Override
	public String toXML() {
		StringBuilder result = new StringBuilder();
	
		result.append(String.format("<%s>", "cards"));
		result.append(String.format("<%s", ELEMENT_NAME));
		// A null id is still written, as the number 0, so the element always carries an id
		// attribute; isdel gets the same fallback below.
		if (id != null) {
			GenerateSimpleXmlAttribute(result, "id", id);
		}else{
			GenerateSimpleXmlAttribute(result, "id", 0);
		}
		
		if (orgname != null) {
			GenerateSimpleXmlAttribute(result, "orgname", orgname);
		}
		if (title != null) {
			GenerateSimpleXmlAttribute(result, "title", title);
		}
		if (cardimages != null) {
			GenerateSimpleXmlAttribute(result, "cardimages", cardimages);
		}
		if (ishide != null) {
			GenerateSimpleXmlAttribute(result, "ishide", ishide);
		}
		
		if (isdel != null) {
			GenerateSimpleXmlAttribute(result, "isdel", isdel);
		}else{
			GenerateSimpleXmlAttribute(result, "isdel", 0);
		}
		if (cardimageurls != null) {
			GenerateSimpleXmlAttribute(result, "cardimageurls", cardimageurls);
		}

		// The card is closed as an empty element, so all its data is in attributes, and the
		// wrapper is closed right after. Example: with only orgname set the output is
		// "<cards><card" with id 0, orgname and isdel 0, then " /></cards>".
		result.append(" />");

		result.append(String.format("</%s>", "cards"));
		return result.toString();
	}

}
