/*
 * Wraps a list of RegUserInfo in a users element, appending each entry's toXML output in list
 * order. The open and close tags are always written, so an empty list gives "<users></users>".
 */
package com.cms.xmpp.packet.model;

import java.util.ArrayList;

public class RegUsersInfo extends RegInfo {

	public static final String ELEMENT_NAME = "users";
	private ArrayList<RegUserInfo> infoList;
	
	public RegUsersInfo(){
		infoList = new ArrayList<RegUserInfo>();
	}
	
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
        sb.append(String.format("<%s>", RegUsersInfo.ELEMENT_NAME));
        int size=infoList.size();
        for (int i = 0; i < size; i++) {
           sb.append(infoList.get(i).toXML());
        }
        sb.append(String.format("</%s>", RegUsersInfo.ELEMENT_NAME));
		return sb.toString();
	}
	
	public ArrayList<RegUserInfo> getInfoList() {
		return infoList;
	}

	/**
	 * Replaces the list that toXML reads. Passing null, or a list holding null entries, makes
	 * toXML throw.
	 */
	public void setInfoList(ArrayList<RegUserInfo> infoList) {
		this.infoList = infoList;
	}
	
	/**
	 * A null argument is skipped, so addInfo never adds a null entry.
	 */
	public void addInfo(RegUserInfo RegUserInfo) {
		if (RegUserInfo != null) {
			infoList.add(RegUserInfo);
		}
	}

}
