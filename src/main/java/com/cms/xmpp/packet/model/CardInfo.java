/*
 * Builds the same "cards"/"card" XML shape for one card's string fields, but produces nothing when
 * no organisation name is set. The cardList it holds is kept for callers and is not read by toXML.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;

public class CardInfo extends BaseModel  {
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
private ArrayList<Card> cardList;
	
	
	public ArrayList<Card> getCardList() {
	return cardList;
}
public void setCardList(ArrayList<Card> cardList) {
	this.cardList = cardList;
}
	@Override
	public String toXML() {
		StringBuilder result = new StringBuilder();
		// An unset orgname makes toXML return an empty string rather than an element, so callers
		// that concatenate the result add nothing for such a card.
		if(orgname==null){
			return "";
		}else{
			result.append(String.format("<%s>", "cards"));
			result.append(String.format("<%s", ELEMENT_NAME));
			if (id != null) {
				GenerateSimpleXmlAttribute(result, "id", id);
			}else{
				// Falls back to 0 so the id attribute is always present once the orgname check has
				// passed; isdel does the same below.
				GenerateSimpleXmlAttribute(result, "id", 0);
			}
			
			// Always true at this point, since the null case has already returned.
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


			result.append(" />");

			result.append(String.format("</%s>", "cards"));
		
		}
		return result.toString();
	}

}
