/*
 * Query IQ under mos:iq:subjectreply holding at most one SubjectRepliesInfo, with a mod attribute
 * mapped from a module id. It overrides serialization and item handling so that the single model
 * is nested in the element body.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.SubjectRepliesInfo;

import java.util.ArrayList;

public class SubjectReplyPacket extends BaseIQ<SubjectRepliesInfo> {
	public static final String NAME_SPACE = "mos:iq:subjectreply";
	public static final String ELEMENT_NAME = "query";

	public static final String ATTRIBUTE_MOD = "mod";
	// 增值模块标识 1 安全 2 门户
	private int mod;

	public int getMod() {
		return mod;
	}

	public void setMod(int mod) {
		this.mod = mod;
	}

	/**
	 * 29 becomes mod 1 and 35 becomes mod 2; any other module id leaves mod at 0, so the attribute
	 * is omitted.
	 */
	public SubjectReplyPacket(int moduleId) {
		super(ELEMENT_NAME, NAME_SPACE);
		if (moduleId == 29) {
			this.setMod(1);
		} else if (moduleId == 35) {
			this.setMod(2);
		}
	}

	private SubjectRepliesInfo info;

	/**
	 * Always emits an explicit end tag, even with no info, e.g. <query xmlns="mos:iq:subjectreply"
	 * mod="1"></query>.
	 */
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s xmlns=\"%s\"%s>", ELEMENT_NAME,
				NAME_SPACE, this.getAttributesXML()));
		if (info != null) {
			buf.append(this.info.toXML());
		}
		buf.append(String.format("</%s>", ELEMENT_NAME));

		return buf.toString();
	}

	@Override
	public String getAttributesXML() {
		StringBuilder buf = new StringBuilder();
		if (mod != 0)
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_MOD, mod));
		return buf.toString();
	}

	/**
	 * Overwrites any earlier item, so only the latest one is kept.
	 */
	@Override
	public void addItem(SubjectRepliesInfo item) {
		this.info = item;
	}

	/**
	 * Returns a new list holding the single info, or an empty list when none is set.
	 */
	@Override
	public ArrayList<SubjectRepliesInfo> getItems() {
		ArrayList<SubjectRepliesInfo> list = new ArrayList<SubjectRepliesInfo>();
		if (info != null) {
			list.add(this.info);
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
