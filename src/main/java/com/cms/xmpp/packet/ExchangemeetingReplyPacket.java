/*
 * Builds an IQ query in the mos:iq:exchangemeetingreply namespace that holds at most one
 * SubjectRepliesInfo instead of a list. The constructor maps a module id to mod, and
 * getAttributesXML turns mod into an attribute. getChildElementXML writes the query wrapper
 * itself, with those attributes and the single item's XML.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.SubjectRepliesInfo;

import java.util.ArrayList;

public class ExchangemeetingReplyPacket extends
		BaseIQ<SubjectRepliesInfo> {

	public static final String NAME_SPACE = "mos:iq:exchangemeetingreply";
	public static final String ELEMENT_NAME = "query";

	public static final String ATTRIBUTE_MOD = "mod";

	private int mod;

	public int getMod() {
		return mod;
	}

	public void setMod(int mod) {
		this.mod = mod;
	}
	
	public ExchangemeetingReplyPacket(int moduleid) {
		super(ELEMENT_NAME, NAME_SPACE);
		if (moduleid == 29) {
			setMod(1);
		} else if (moduleid == 35) {
			setMod(2);
		}
	}

	@Override
	public String getChildElementXML() {
		StringBuilder sb = new StringBuilder();
		// For mod 1 and no item this gives <query xmlns="mos:iq:exchangemeetingreply"
		// mod="1"></query>; the attribute string supplies its own leading space.
		sb.append(String.format("<%s xmlns=\"%s\"%s>", elementName, nameSpace, getAttributesXML()));
		if (info != null) {
			sb.append(info.toXML());
		}
		sb.append(String.format("</%s>", elementName));
		return sb.toString();
	}

	@Override
	public String getAttributesXML() {
		StringBuilder sb = new StringBuilder();
		if (mod != 0) {
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_MOD, mod));
		}
		return sb.toString();
	}
	
	private SubjectRepliesInfo info;
	
	@Override
	public void addItem(SubjectRepliesInfo item) {
		// Replaces any earlier item, so only the last one added is serialized.
		info=item;
	}
	
	@Override
	public ArrayList<SubjectRepliesInfo> getItems() {
		// Builds a new list on each call, holding zero or one element; adding to the returned list
		// does not change the packet.
		ArrayList<SubjectRepliesInfo> list = new ArrayList<SubjectRepliesInfo>();
		if (info != null) {
			list.add(info);
		}
		return list;
	}

	public SubjectRepliesInfo getInfo() {
		return info;
	}

	public void setInfo(SubjectRepliesInfo info) {
		this.info = info;
	}

}
