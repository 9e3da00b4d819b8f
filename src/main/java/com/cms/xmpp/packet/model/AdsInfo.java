/*
 * Collects AdInfo entries and renders them nested inside an ads element, with each ad serialised
 * by its own toXML in list order.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class AdsInfo extends BaseModel {
	public static final String ELEMENT_NAME = "ads";
	private List<AdInfo> friends = new ArrayList<AdInfo>();

	public List<AdInfo> getAds() {
		return friends;
	}

	public void setTypes(List<AdInfo> friends) {
		this.friends = friends;
	}

	public void addAd(AdInfo type) {
		friends.add(type);
	}

	@Override
	public String toXML() {

		StringBuilder buffer = new StringBuilder();
		buffer.append(String.format("<%s", ELEMENT_NAME));

		// An empty list gives a self-closing ads element rather than an empty open/close pair. If
		// setTypes has replaced the list with null, this size() call throws.
		if (friends.size() > 0) {
			buffer.append(">");
			for (AdInfo entity : friends) {
				buffer.append(entity.toXML());
			}
			buffer.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			buffer.append("/>");
		}

		return buffer.toString();
	}
}
