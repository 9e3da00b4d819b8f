/*
 * Wraps a list of SeaCollectionInfo items in a "seacollections" element, appending each item's XML
 * in list order, or writes a self-closing tag when the list is empty.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class SeaCollectionsInfo extends BaseModel {

	public static final String ELEMENT_NAME = "seacollections";
	private List<SeaCollectionInfo> friends = new ArrayList<SeaCollectionInfo>();



	public List<SeaCollectionInfo> getCollections() {
		return friends;
	}

	/**
	 * Replaces the held list reference instead of copying it. Passing null makes the next toXML
	 * throw a NullPointerException at size().
	 */
	public void setTypes(List<SeaCollectionInfo> friends) {
		this.friends = friends;
	}

	public void addCollection(SeaCollectionInfo type) {
		this.friends.add(type);
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s",ELEMENT_NAME));

		if(friends.size() > 0){
			buf.append(">");
			for (SeaCollectionInfo entry : friends) {
				buf.append(entry.toXML());
			}
			buf.append(String.format("</%s>", ELEMENT_NAME));
		}else{
			buf.append("/>");
		}
		return buf.toString();
	}

}
