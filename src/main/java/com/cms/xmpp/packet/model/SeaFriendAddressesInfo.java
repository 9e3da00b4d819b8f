/*
 * Serializable list wrapper that writes an "addresses" element holding each SeaFriendAddressInfo's
 * XML in list order, or "<addresses/>" when the list is empty.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SeaFriendAddressesInfo extends BaseModel  implements Serializable{
	private static final long serialVersionUID = 1L;
	public static final String ELEMENT_NAME = "addresses";
	private List<SeaFriendAddressInfo> addressesInfo = new ArrayList<SeaFriendAddressInfo>();



	/**
	 * Returns the live list, so entries added through it are included in later toXML output.
	 */
	public List<SeaFriendAddressInfo> getFriendAddressInfos() {
		return addressesInfo;
	}

	/**
	 * Stores the given list itself; a null argument makes toXML throw a NullPointerException at
	 * size().
	 */
	public void setFriendAddressInfos(List<SeaFriendAddressInfo> sysmsgInfo) {
		this.addressesInfo = sysmsgInfo;
	}

	public void addFriendAddressInfo(SeaFriendAddressInfo type) {
		this.addressesInfo.add(type);
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s",ELEMENT_NAME));

		if(addressesInfo.size() > 0){
			buf.append(">");
			for (SeaFriendAddressInfo entry : addressesInfo) {
				buf.append(entry.toXML());
			}
			buf.append(String.format("</%s>", ELEMENT_NAME));
		}else{
			buf.append("/>");
		}
		return buf.toString();
	}

}
